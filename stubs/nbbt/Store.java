// Stand-in for the company's NBBT server: the state kept for the process's life and its rules.
package nbbt;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Seeded from the data file with what the company's staff enter (care types, nurses, equipment,
 * notices, FAQ, version); everything else is made by the calls. Callers hold the store's lock.
 */
final class Store {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Set<String> ACTIVE = Set.of("0", "1", "2");

    final List<Obj> careTypes, nurses, devices, notices, faq;
    final Obj version;
    final String shareText;
    final int newCustomerFreeDays;
    final Map<String, Obj> customers = new LinkedHashMap<>();   // by customerid
    final Map<String, String> sessions = new HashMap<>();        // token -> customerid
    final Map<String, String> smsCodes = new HashMap<>();        // phone -> last code sent
    final Map<String, Obj> elders = new LinkedHashMap<>();      // by oldid
    final Map<String, Obj> orders = new LinkedHashMap<>();      // by orderid
    final List<Obj> slips = new ArrayList<>(), feedback = new ArrayList<>(), shares = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();           // served path -> bytes
    private final Map<String, Integer> seq = new HashMap<>();
    private final Random random = new SecureRandom();
    private LocalDate fixedToday;

    Store(Path dataFile) throws IOException {
        Obj d = new Obj(Json.obj(Files.readString(dataFile, StandardCharsets.UTF_8)));
        careTypes = d.objs("careTypes");
        nurses = d.objs("nurses");
        devices = d.objs("devices");
        notices = d.objs("notices");
        faq = d.objs("faq");
        @SuppressWarnings("unchecked") Map<String, Object> v = (Map<String, Object>) d.get("version");
        version = new Obj(v);
        shareText = d.s("shareText");
        newCustomerFreeDays = d.i("newCustomerFreeDays");
        for (Obj n : nurses) placeholder(n.s("photo"));
        for (Obj dev : devices) for (Object p : dev.l("pictures")) placeholder(String.valueOf(p));
        files.put(version.s("downloadpath"), apk());
    }

    // ---- clock, ids, codes ----

    LocalDate today() { return fixedToday != null ? fixedToday : LocalDate.now(); }

    void setToday(LocalDate d) { fixedToday = d; }

    String now() { return LocalDateTime.of(today(), java.time.LocalTime.now()).format(TS); }

    String next(String kind, int first) {
        return String.valueOf(seq.merge(kind, first, (a, b) -> a + 1));
    }

    String token() { return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()); }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The client sends MD5 hex; anything that is not 32 hex digits is taken as the plain password. */
    static String pwd(String s) { return s.matches("[0-9a-fA-F]{32}") ? s.toLowerCase() : md5(s); }

    /** The SMS gateway's stand-in: the message goes to the log. */
    void sms(String phone, String text) { System.out.println("[NBBT SMS] to " + phone + ": " + text); }

    String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        sms(phone, "您的验证码是" + code + "，10分钟内有效。【青禾家护】");
        return code;
    }

    boolean codeOk(String phone, String code) {
        return !phone.isEmpty() && !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    /** True when code is the one last sent to phone; a code works once. */
    boolean useCode(String phone, String code) {
        if (!codeOk(phone, code)) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ---- customers ----

    Obj customerByLogin(String name) {
        if (name == null || name.isEmpty()) return null;
        for (Obj c : customers.values()) if (name.equals(c.s("loginname"))) return c;
        for (Obj c : customers.values()) if (name.equals(c.s("mobilephone"))) return c;
        return null;
    }

    Obj byPhone(String phone) {
        for (Obj c : customers.values()) if (!phone.isEmpty() && phone.equals(c.s("mobilephone"))) return c;
        return null;
    }

    boolean nameTaken(String name) { return customerByLogin(name) != null; }

    Obj newCustomer(String loginName, String password, String phone) {
        String id = next("customer", 1001);
        Obj c = Obj.of("customerid", id, "loginname", loginName, "password", pwd(password), "mobilephone", phone,
                "xm", "", "isrz", "0", "customerlevel", "0", "sfzh", "", "yhkh", "", "bankname", "",
                "avatar", "", "idfront", "", "idback", "", "cash", 0.0, "voucher", 0.0,
                "discount", newCustomerFreeDays, "code", "NB" + id, "regdate", now());
        c.l("chargeList");
        c.l("consumeList");
        c.l("tocashList");
        customers.put(id, c);
        return c;
    }

    static Obj info(Obj c) {
        return Obj.of("customerid", c.s("customerid"), "loginname", c.s("loginname"), "xm", c.s("xm"),
                "mobilephone", c.s("mobilephone"), "isrz", c.s("isrz"), "customerlevel", c.s("customerlevel"));
    }

    static Obj wallet(Obj c) {
        return Obj.of("cash_value", Obj.money(c.d("cash")), "voucher_value", Obj.money(c.d("voucher")));
    }

    void credit(Obj c, double amount) {
        c.put("cash", c.d("cash") + amount);
        c.l("chargeList").add(0, Obj.of("charge_date", today().toString(), "charge_value", Obj.money(amount)));
    }

    // ---- files ----

    static String url(String base, String path) { return path.startsWith("/") ? base + path : path; }

    String saveImage(byte[] bytes) {
        String path = "/NBBT/upload/u" + next("file", 1) + ".jpg";
        files.put(path, bytes);
        return path;
    }

    private void placeholder(String path) {
        if (!path.startsWith("/") || files.containsKey(path)) return;
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (path.hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "jpg", out); } catch (IOException e) { throw new IllegalStateException(e); }
        files.put(path, out.toByteArray());
    }

    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("assets/nbbt.txt"));
            z.write("NBBT stand-in download".getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    // ---- catalogue views ----

    Obj care(String careId) {
        for (Obj c : careTypes) if (c.s("care_id").equals(careId)) return c;
        return null;
    }

    Obj careView(Obj c) {
        return Obj.of("care_id", c.s("care_id"), "care_name", c.s("care_name"), "name", c.s("care_name"),
                "care_type", c.s("care_type"), "price", c.s("price"), "carecontent", c.s("carecontent"),
                "frontpercent", c.s("frontpercent"));
    }

    Obj nurse(String id) {
        for (Obj n : nurses) if (n.s("nurseid").equals(id)) return n;
        return null;
    }

    static Obj nurseView(String base, Obj n) {
        Obj v = new Obj(n);
        v.remove("photo");
        v.put("fileInfoList", Obj.list(Obj.of("filetype", "02", "fileAdress", url(base, n.s("photo")))));
        return v;
    }

    Obj device(String id) {
        for (Obj d : devices) if (d.s("deviceid").equals(id)) return d;
        return null;
    }

    /** With an order, numperorder is what that order may still rent. */
    static Obj deviceView(String base, Obj d, Obj order) {
        Obj v = new Obj(d);
        v.remove("pictures");
        List<Object> pics = d.l("pictures");
        List<Object> fl = new ArrayList<>();
        for (int k = 0; k < pics.size(); k++)
            fl.add(Obj.of("filetype", k == 0 ? "08" : "07", "fileAdress", url(base, String.valueOf(pics.get(k)))));
        v.put("fileInfoList", fl);
        if (order != null) v.put("numperorder", String.valueOf(Math.max(0, d.i("numperorder") - rented(order, d.s("deviceid")))));
        return v;
    }

    static int rented(Obj order, String deviceId) {
        int n = 0;
        for (Obj r : order.objs("rentList")) if (r.s("deviceid").equals(deviceId)) n += r.i("count");
        return n;
    }

    // ---- quotes and nurses ----

    /** Daily price x (days - free days); the deposit is the care type's percentage of that. */
    static Obj quote(Obj care, LocalDate from, LocalDate to, int freeDays) {
        long days = ChronoUnit.DAYS.between(from, to) + 1;
        long free = Math.min(Math.max(freeDays, 0), days);
        double total = care.d("price") * (days - free);
        double front = Math.round(total * care.d("frontpercent"));
        return Obj.of("totalValue", Obj.money(total), "frontValue", Obj.money(front), "day", String.valueOf(days),
                "customerDisCount", free > 0 ? Obj.of("sl", String.valueOf(free)) : null,
                "price", care.s("price"), "free", (int) free);
    }

    boolean nurseFree(String nurseId, LocalDate from, LocalDate to) {
        for (Obj o : orders.values()) {
            refresh(o);
            if (!o.s("nursrid").equals(nurseId) || !ACTIVE.contains(o.s("status"))) continue;
            if (!begin(o).isAfter(to) && !end(o).isBefore(from)) return false;
        }
        return true;
    }

    // ---- orders: life, bills, payment ----

    static LocalDate begin(Obj o) { return LocalDate.parse(o.s("orderbegin").substring(0, 10)); }

    static LocalDate end(Obj o) { return LocalDate.parse(o.s("orderend").substring(0, 10)); }

    /**
     * 0 placed -> 1 accepted (deposit paid, or staff accepted) -> 2 in service from the first day
     * -> 7 done after the last day -> 8 ended once every bill is paid. A placed order still not
     * accepted on its first day is cancelled (9). Each month served gets its monthly bill.
     */
    void refresh(Obj o) {
        String st = o.s("status");
        LocalDate t = today();
        if (st.equals("0") && !t.isBefore(begin(o))) st = "9";
        if (st.equals("1") && !t.isBefore(begin(o))) st = "2";
        if (st.equals("2") || st.equals("7")) monthlyBills(o, t.isAfter(end(o)) ? end(o) : t);
        if (st.equals("2") && t.isAfter(end(o))) st = "7";
        if (st.equals("7") && allPaid(o)) st = "8";
        o.put("status", st);
    }

    static boolean allPaid(Obj o) {
        for (Obj b : o.objs("billList")) if (!b.s("paystatus").equals("02")) return false;
        return true;
    }

    Obj bill(Obj o, String type, String month) {
        for (Obj b : o.objs("billList"))
            if (b.s("billtype").equals(type) && b.s("paystatus").equals("01") && (month.isEmpty() || b.s("monthday").equals(month)))
                return b;
        for (Obj b : o.objs("billList"))
            if (b.s("billtype").equals(type) && (month.isEmpty() || b.s("monthday").equals(month))) return b;
        return null;
    }

    Obj newBill(String name, String type, double total, double dj, String month, String ks, String js, List<Object> detail) {
        double due = Math.max(0, total - dj);
        Obj b = Obj.of("billid", next("bill", 1), "billname", name, "billtype", type, "totalpay", Obj.money(total),
                "paystatus", due > 0 ? "01" : "02", "monthday", month, "paydate", due > 0 ? "" : now(),
                "paytype", due > 0 ? "" : "01", "ksrq", ks, "jsrq", js, "voucherValue", Obj.money(due),
                "djValue", Obj.money(dj), "billDetilInfo", detail);
        return b;
    }

    /** One bill per month from the order's first month to upTo; the paid deposit is set against them. */
    private void monthlyBills(Obj o, LocalDate upTo) {
        Obj care = o.objs("care").get(0);
        double price = care.d("price");
        LocalDate b = begin(o), e = end(o), freeEnd = b.plusDays(o.i("freedays") - 1L);
        for (YearMonth m = YearMonth.from(b); !m.isAfter(YearMonth.from(upTo)); m = m.plusMonths(1)) {
            String month = m.toString();
            if (bill(o, "01", month) != null) continue;
            LocalDate ks = b.isAfter(m.atDay(1)) ? b : m.atDay(1);
            LocalDate js = e.isBefore(m.atEndOfMonth()) ? e : m.atEndOfMonth();
            long days = ChronoUnit.DAYS.between(ks, js) + 1;
            long free = freeEnd.isBefore(ks) ? 0 : ChronoUnit.DAYS.between(ks, freeEnd.isAfter(js) ? js : freeEnd) + 1;
            double total = price * (days - free);
            List<Object> detail = Obj.list(Obj.of("name", care.s("care_name") + " " + (days - free) + "天×" + care.s("price") + "元", "totalpay", Obj.money(total)));
            if (free > 0) detail.add(Obj.of("name", "免单" + free + "天", "totalpay", "0"));
            o.l("billList").add(newBill(m.getMonthValue() + "月账单", "01", total, 0, month,
                    ks + " 00:00:00", js + " 23:59:59", detail));
        }
        settleDeposit(o);
    }

    /** The paid deposit is set against the monthly bills still open, in order (djValue; voucherValue = due). */
    private void settleDeposit(Obj o) {
        Obj dep = bill(o, "04", "");
        double left = dep != null && dep.s("paystatus").equals("02") ? dep.d("totalpay") : 0;
        for (Obj b : o.objs("billList")) {
            if (!b.s("billtype").equals("01")) continue;
            if (b.s("paystatus").equals("02")) { left -= b.d("djValue"); continue; }
            double dj = Math.min(Math.max(left, 0), b.d("totalpay"));
            left -= dj;
            b.with("djValue", Obj.money(dj)).with("voucherValue", Obj.money(b.d("totalpay") - dj));
            if (b.d("voucherValue") <= 0) b.with("paystatus", "02").with("paydate", now()).with("paytype", "01");
        }
    }

    /** Pays a bill's due amount, vouchers first then cash; false if the balance is short. */
    boolean pay(Obj c, Obj o, Obj b) {
        double due = b.d("voucherValue");
        double v = Math.min(c.d("voucher"), due), cash = due - v;
        if (c.d("cash") + 1e-9 < cash) return false;
        c.put("voucher", c.d("voucher") - v);
        c.put("cash", c.d("cash") - cash);
        b.put("paystatus", "02");
        b.put("paydate", now());
        b.put("paytype", "01");
        c.l("consumeList").add(0, Obj.of("consume_date", today().toString(), "voucher_value", Obj.money(v),
                "dj_value", b.s("djValue"), "cash_value", Obj.money(cash), "ordercode", o.s("ordercode"),
                "billname", b.s("billname")));
        if (b.s("billtype").equals("04") && o.s("status").equals("0")) o.put("status", "1");
        refresh(o);
        return true;
    }

    List<Obj> ordersOf(String customerId) {
        List<Obj> l = new ArrayList<>();
        for (Obj o : orders.values()) {
            if (!o.s("customerid").equals(customerId)) continue;
            refresh(o);
            l.add(0, o);
        }
        return l;
    }
}

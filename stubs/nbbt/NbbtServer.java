// Stand-in for the company's NBBT server, which cannot be had: a small working replacement on the
// JDK's own HTTP server (com.sun.net.httpserver), bound to 127.0.0.1 only, with no other dependency.
package nbbt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers every /NBBT/rest/... path the app calls (whichever of the hosts .10, .1, .209 the code
 * named: the app rewrites them to this server and keeps the path), plus uploaded images and the
 * APK download at the /NBBT/... paths it hands out. State lives for the process's life, seeded
 * from stubs/nbbt-data.json. The public methods below are the staff side and test helpers.
 */
public final class NbbtServer {
    private final Store store;
    private final Api api;
    private final HttpServer http;
    private final ExecutorService workers;
    private final Front front;
    private final List<String> failing = new ArrayList<>();

    private NbbtServer(int port, Path data) throws IOException {
        store = new Store(data);
        api = new Api(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        workers = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "nbbt-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::handle);
        // started from a daemon thread so its dispatcher is a daemon too: a test that forgets stop() still exits
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        try {
            front = new Front(port, http.getAddress().getPort());
        } catch (IOException e) {
            http.stop(0);
            workers.shutdownNow();
            throw e;
        }
    }

    /** Starts on 127.0.0.1:port (0 = a free port), loading the data file. */
    public static NbbtServer start(int port) throws IOException {
        return new NbbtServer(port, dataFile());
    }

    public int port() { return front.port(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        front.close();
        http.stop(0);
        workers.shutdownNow();
    }

    /** Port from args[0] or 8081; prints the base URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        NbbtServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println(s.baseUrl());
        new CountDownLatch(1).await();
    }

    /** System property nbbt.data, else stubs/nbbt-data.json in the working directory or above it. */
    static Path dataFile() throws FileNotFoundException {
        String p = System.getProperty("nbbt.data");
        if (p != null && !p.isBlank()) return Path.of(p);
        for (Path d = Path.of("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path f = d.resolve("stubs").resolve("nbbt-data.json");
            if (Files.isRegularFile(f)) return f;
        }
        throw new FileNotFoundException("stubs/nbbt-data.json (set -Dnbbt.data=...)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Req r = new Req(ex, baseUrl());
            if (r.path.startsWith("/NBBT/rest/")) {
                Obj out;
                boolean fault;
                synchronized (store) {
                    fault = failing.remove(r.path.substring("/NBBT/rest/".length()));
                    out = fault ? Api.fail("服务器异常") : api.call(r.path.substring("/NBBT/rest/".length()), r);
                }
                int code = fault ? 500 : out == null ? 404 : 200;
                if (out == null) out = Api.fail("接口不存在：" + r.path);
                System.out.println("[NBBT] " + ex.getRequestMethod() + " " + r.path + " -> " + out.s("result") + " " + out.s("message"));
                send(ex, code, "application/json;charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] file;
            synchronized (store) { file = store.files.get(r.path); }
            if (file != null) send(ex, 200, r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", file);
            else send(ex, 404, "application/json;charset=UTF-8", Json.write(Api.fail("文件不存在")).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", Json.write(Api.fail("服务器异常")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    // ---- staff side and test helpers ----

    private Obj customer(String loginName) {
        Obj c = store.customerByLogin(loginName);
        if (c == null) throw new IllegalArgumentException("no customer " + loginName);
        return c;
    }

    private Obj order(String orderId) {
        Obj o = store.orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        store.refresh(o);
        return o;
    }

    /** A customer made as registration would make it (password in plain text); returns the customer id. */
    public String addCustomer(String loginName, String password, String phone) {
        synchronized (store) { return store.newCustomer(loginName, password, phone).s("customerid"); }
    }

    /** Logs the customer in as clientLogin.action does; returns that call's "response" object as JSON text. */
    public String loginJson(String loginName) {
        synchronized (store) {
            Obj c = customer(loginName);
            String token = store.token();
            store.sessions.put(token, c.s("customerid"));
            return Json.write(Obj.of("sessiontoken", token, "tCustomerInfo", Store.info(c), "tVoucher", Store.wallet(c)));
        }
    }

    /** The last SMS code sent to phone (null if none is pending). */
    public String lastSmsCode(String phone) {
        synchronized (store) { return store.smsCodes.get(phone); }
    }

    /** Staff confirm a transfer: the customer's oldest pending slip (if any) is confirmed and cash credited. */
    public void creditBalance(String loginName, double amount) {
        synchronized (store) {
            Obj c = customer(loginName);
            for (Obj s : store.slips)
                if (s.s("customerid").equals(c.s("customerid")) && s.s("state").equals("pending")) {
                    s.with("state", "confirmed").with("chargevalue", Obj.money(amount));
                    break;
                }
            store.credit(c, amount);
        }
    }

    /** Staff accept an order: status 0 -> 1 (nothing if it is already past 0). */
    public void acceptOrder(String orderId) {
        synchronized (store) {
            Obj o = order(orderId);
            if (o.s("status").equals("0")) o.put("status", "1");
            store.refresh(o);
        }
    }

    /** The version versionInfo answers (data file: 1, so an app at versionCode 1 sees no update). */
    public void setVersion(int code, int isprompt) {
        synchronized (store) {
            store.version.put("versioncode", code);
            store.version.put("isprompt", String.valueOf(isprompt));
        }
    }

    /** The next call of this path below /NBBT/rest/ fails as a server fault does (status 500). */
    public void failNext(String route) {
        synchronized (store) { failing.add(route); }
    }

    /** Moves the server's date (yyyy-MM-dd) that drives order status and monthly bills; null = real date. */
    public void setToday(String date) {
        synchronized (store) { store.setToday(date == null ? null : LocalDate.parse(date)); }
    }

    /** Free days the customer's next order gets (shown as customerDisCount.sl); 0 by default. */
    public void setDiscount(String loginName, int freeDays) {
        synchronized (store) { customer(loginName).put("discount", freeDays); }
    }

    public double cash(String loginName) {
        synchronized (store) { return customer(loginName).d("cash"); }
    }

    public double voucher(String loginName) {
        synchronized (store) { return customer(loginName).d("voucher"); }
    }

    /** The customer as tCustomerInfo plus wallet, discount and verified identity, as JSON text. */
    public String customerJson(String loginName) {
        synchronized (store) {
            Obj c = customer(loginName);
            Obj v = Store.info(c);
            v.putAll(Store.wallet(c));
            for (String k : new String[]{"discount", "sfzh", "yhkh", "bankname", "code"}) v.put(k, c.s(k));
            return Json.write(v);
        }
    }

    public String orderStatus(String orderId) {
        synchronized (store) { return order(orderId).s("status"); }
    }

    /** The order exactly as currentOrder/billOrder send it. */
    public String orderJson(String orderId) {
        synchronized (store) { return Json.write(order(orderId)); }
    }

    /** The customer's order ids, oldest first. */
    public List<String> orderIds(String loginName) {
        synchronized (store) {
            String id = customer(loginName).s("customerid");
            List<String> l = new ArrayList<>();
            for (Obj o : store.orders.values()) if (o.s("customerid").equals(id)) l.add(o.s("orderid"));
            return l;
        }
    }

    public int elderCount(String loginName) {
        synchronized (store) {
            String id = customer(loginName).s("customerid");
            return (int) store.elders.values().stream().filter(e -> e.s("customerid").equals(id)).count();
        }
    }

    /** Offline-payment slips (xxAccount) of the customer still awaiting staff confirmation. */
    public int pendingSlips(String loginName) {
        synchronized (store) {
            String id = customer(loginName).s("customerid");
            return (int) store.slips.stream().filter(s -> s.s("customerid").equals(id) && s.s("state").equals("pending")).count();
        }
    }

    /** Feedback texts received (userComment), oldest first. */
    public List<String> feedbackTexts() {
        synchronized (store) {
            List<String> l = new ArrayList<>();
            for (Obj f : store.feedback) l.add(f.s("content"));
            return l;
        }
    }
}

// Stand-in for the company's NBBT server: every /NBBT/rest endpoint the client calls.
package nbbt;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/** Handlers answer the envelope {"result","status","message","response","isEnd"}; callers hold the store lock. */
final class Api {
    /** A refusal: answered as {"result":"failure","status":0,"message":...,"response":{}}. */
    static final class Fail extends RuntimeException {
        Fail(String message) { super(message, null, false, false); }
    }

    private final Store st;
    private final Map<String, Function<Req, Obj>> routes = new HashMap<>();

    Api(Store st) {
        this.st = st;
        // user and account
        routes.put("client/user/clientLogin.action", this::login);
        routes.put("client/users/clientRegister.action", this::register);
        routes.put("admin/users/usersRegister.action", this::nameCheck);
        routes.put("client/users/registerPhoneConfirm.action", this::registerCode);
        routes.put("client/user/updatePhoneConfirm.action", this::phoneCode);
        routes.put("client/user/updateCustomer.action", this::changePassword);
        routes.put("admin/user/updateCustomer.action", this::resetPassword);
        routes.put("client/user/userInfo.action", this::userInfo);
        routes.put("client/user/changeCoustomer.action", this::changeProfile);
        routes.put("client/user/realNameAuthenticationAndrow.action", this::realName);
        routes.put("client/user/realNameInfo.action", this::realNameInfo);
        routes.put("client/user/shareInfo.action", this::shareInfo);
        routes.put("client/user/userComment.action", this::feedback);
        // wallet and payments
        routes.put("client/user/userBills.action", this::userBills);
        routes.put("client/user/saveToCash.action", this::withdraw);
        routes.put("client/user/findAccount.action", this::findAccount);
        routes.put("client/orders/xxAccount.action", this::offlineSlip);
        routes.put("admin/users/payOrder.action", this::payOrder);
        routes.put("client/alipay/alipayWxAction.action", this::prepay);
        // catalogue, prices, nurses
        routes.put("client/service/serviceInfo.action", this::serviceInfo);
        routes.put("client/service/careContent.action", r -> ok(views(st.careTypes)));
        routes.put("client/user/priceUser.action", this::price);
        routes.put("client/nurses/nurseInfo.action", r -> page(r, nurseViews(r, st.nurses)));
        routes.put("client/nurses/nurseOrder.action", this::freeNurses);
        routes.put("client/nurses/findNurseInfoHistory.action", this::nurseHistory);
        routes.put("client/equipmentInfoClient.action", this::equipment);
        // elders
        routes.put("client/old/oldInfo.action", this::elders);
        routes.put("client/old/oldOne.action", r -> ok(elder(r, user(r))));
        routes.put("client/old/oldAdd.action", r -> ok("保存成功", saveElder(r, user(r), null)));
        routes.put("client/old/oldModify.action", r -> ok("修改成功", saveElder(r, user(r), elder(r, user(r)))));
        routes.put("client/old/oldDelet.action", this::deleteElder);
        // orders
        routes.put("client/orders/interruptOrder.action", this::careTypesFor);
        routes.put("client/orders/addOrder.action", this::addOrder);
        routes.put("client/orders/currentOrder.action", this::currentOrders);
        routes.put("client/orders/billOrder.action", this::billOrders);
        routes.put("client/orders/evaluateOrder.action", this::evaluate);
        routes.put("client/orders/shareOrder.action", this::share);
        routes.put("client/equipment/rentEquipment.action", this::rent);
        // messages and version
        routes.put("messages/messagesQuestion.action", r -> ok(new ArrayList<>(st.faq)));
        routes.put("messages/messagesCompanyNews.action", r -> ok(new ArrayList<>(st.notices)));
        routes.put("client/version/versionInfo.action", this::versionInfo);
    }

    /** The answer for a path below /NBBT/rest/, or null when there is no such endpoint. */
    Obj call(String route, Req r) {
        Function<Req, Obj> h = routes.get(route);
        if (h == null) return null;
        try {
            return h.apply(r);
        } catch (Fail f) {
            return fail(f.getMessage());
        }
    }

    // ---- envelope ----

    static Obj ok(Object response) { return ok("操作成功", response); }

    static Obj ok(String message, Object response) {
        return Obj.of("result", "success", "status", 1, "message", message, "response", response, "isEnd", 1);
    }

    static Obj fail(String message) {
        return Obj.of("result", "failure", "status", 0, "message", message, "response", new Obj(), "isEnd", 1);
    }

    /** Accepted but refused (the client shows message when status is 0). */
    static Obj soft(String message) {
        return Obj.of("result", "success", "status", 0, "message", message, "response", new Obj(), "isEnd", 1);
    }

    /** pageIndex is a 0-based page number; isEnd 0 means more pages follow. A page without rows is "nodata". */
    static Obj page(Req r, List<?> all) {
        int size = Math.max(1, num(r.p("pageSize"), 10));
        int from = Math.max(0, num(r.p("pageIndex"), 0)) * size;
        List<Object> part = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        Obj p = ok(part).with("isEnd", from + size >= all.size() ? 1 : 0);
        return part.isEmpty() ? p.with("result", "nodata").with("status", 0).with("message", "暂无数据") : p;
    }

    private static int num(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static double amount(String s, String what) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { throw new Fail(what + "不正确"); }
    }

    private static LocalDate date(String s, String what) {
        try { return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s); }
        catch (DateTimeParseException e) { throw new Fail(what + "格式不正确（yyyy-MM-dd）"); }
    }

    private static void need(boolean ok, String message) { if (!ok) throw new Fail(message); }

    // ---- identity ----

    /** The logged-in customer from the userId/token headers (or query/form params). */
    Obj user(Req r) {
        String uid = r.header("userId").isEmpty() ? r.p("userId") : r.header("userId");
        String tok = r.header("token").isEmpty() ? r.p("token") : r.header("token");
        String owner = st.sessions.get(tok);
        if (owner == null || (!uid.isEmpty() && !uid.equals(owner)))
            throw new Fail(uid.isEmpty() ? "用户id不可为空！" : "登录已失效，请重新登录");
        return st.customers.get(owner);
    }

    Obj userOrNull(Req r) {
        try { return user(r); } catch (Fail f) { return null; }
    }

    private Obj order(Req r, Obj c) {
        Obj o = st.orders.get(r.any("orderId", "orderid"));
        need(o != null && o.s("customerid").equals(c.s("customerid")), "订单不存在");
        st.refresh(o);
        return o;
    }

    // ---- user and account ----

    private Obj login(Req r) {
        Obj c = st.customerByLogin(r.any("loginName", "phoneNo", "loginname"));
        String pwd = r.any("loginPwd", "password");
        need(c != null && !pwd.isEmpty() && c.s("password").equalsIgnoreCase(Store.pwd(pwd)), "用户名或密码错误");
        String token = st.token();
        st.sessions.put(token, c.s("customerid"));
        return ok("登录成功", Obj.of("sessiontoken", token, "tCustomerInfo", Store.info(c), "tVoucher", Store.wallet(c)));
    }

    private Obj register(Req r) {
        String name = r.p("loginName"), pwd = r.p("loginPwd"), phone = r.any("phoneNO", "phoneNo", "phone", "sj");
        need(!name.isEmpty() && !pwd.isEmpty() && !phone.isEmpty(), "请填写用户名、密码和手机号");
        need(!st.nameTaken(name), "用户名已存在");
        need(!st.nameTaken(phone), "该手机号已注册");
        need(st.useCode(phone, r.any("confirmCode", "yzm")), "验证码错误");
        Obj c = st.newCustomer(name, pwd, phone);
        return ok("注册成功", Store.info(c));
    }

    private Obj nameCheck(Req r) {
        String name = r.any("userName", "loginName");
        need(!name.isEmpty(), "请输入用户名");
        need(!st.nameTaken(name), "用户名已存在");
        return ok("用户名可用", new Obj());
    }

    private Obj registerCode(Req r) {
        String phone = r.any("sj", "phoneNo");
        need(phone.matches("\\d{6,15}"), "手机号码格式不正确");
        need(!st.nameTaken(phone), "该手机号已注册");
        st.sendCode(phone);
        return ok("验证码已发送", new Obj());
    }

    /** isyz=0: a new phone, which must be unused; otherwise the phone must be a customer's. */
    private Obj phoneCode(Req r) {
        String phone = r.any("sj", "phoneNo");
        need(phone.matches("\\d{6,15}"), "手机号码格式不正确");
        if (r.p("isyz").equals("0")) need(!st.nameTaken(phone), "该手机号已被使用");
        else need(st.byPhone(phone) != null, "手机号码不存在");
        st.sendCode(phone);
        return ok("验证短信已发送", new Obj());
    }

    private Obj changePassword(Req r) {
        Obj c = userOrNull(r);
        String phone = r.p("phone").isEmpty() && c != null ? c.s("mobilephone") : r.p("phone");
        if (c == null) c = st.byPhone(phone);
        need(c != null && c.s("mobilephone").equals(phone), "手机号码与账户不符");
        need(!r.p("password").isEmpty(), "请输入新密码");
        need(st.useCode(phone, r.p("confirmCode")), "验证码错误");
        c.put("password", Store.pwd(r.p("password")));
        return ok("密码修改成功", new Obj());
    }

    /** Forgot password: the new password comes as "password" (MD5 in the query, plain in the body) or as the second "phone". */
    private Obj resetPassword(Req r) {
        List<String> phones = r.all("phone");
        String phone = r.any("phoneNo").isEmpty() ? (phones.isEmpty() ? "" : phones.get(0).trim()) : r.p("phoneNo");
        String pwd = !r.p("password").isEmpty() ? r.p("password") : phones.size() > 1 ? phones.get(1).trim() : "";
        Obj c = st.byPhone(phone);
        // "result":"failure" makes this screen show nothing, so refusals are "error" with status 0
        if (c == null || pwd.isEmpty() || !st.useCode(phone, r.p("confirmCode")))
            return Obj.of("result", "error", "status", 0, "message", c == null ? "手机号码不存在" : "验证码错误", "response", new Obj());
        c.put("password", Store.pwd(pwd));
        return ok("修改成功", new Obj());
    }

    private Obj userInfo(Req r) {
        Obj c = user(r);
        List<Object> avatar = c.s("avatar").isEmpty() ? new ArrayList<>()
                : Obj.list(Obj.of("filetype", "01", "fileAdress", Store.url(r.base, c.s("avatar"))));
        return ok(Obj.of("tCustomerInfo", Store.info(c), "tVoucher", Store.wallet(c), "fileInfo", avatar));
    }

    private Obj changeProfile(Req r) {
        Obj c = user(r);
        String phone = c.s("mobilephone"), newPhone = r.p("newphone"), login = r.p("loginname");
        boolean phoneChange = !newPhone.isEmpty() && !newPhone.equals(phone);
        if (phoneChange) {
            need(r.p("oldphone").isEmpty() || r.p("oldphone").equals(phone), "原手机号码不正确");
            need(!st.nameTaken(newPhone), "该手机号已被使用");
            need(st.codeOk(phone, r.p("oldyzm")), "原手机验证码错误");
            need(st.codeOk(newPhone, r.p("newyzm")), "新手机验证码错误");
        }
        need(login.isEmpty() || login.equals(c.s("loginname")) || !st.nameTaken(login), "用户名已存在");
        if (phoneChange) {
            st.useCode(phone, r.p("oldyzm"));
            st.useCode(newPhone, r.p("newyzm"));
            c.put("mobilephone", newPhone);
        }
        if (!login.isEmpty()) c.put("loginname", login);
        if (!r.p("name").isEmpty() && !c.s("isrz").equals("1")) c.put("xm", r.p("name"));
        byte[] img = r.image("file1");
        if (img != null) c.put("avatar", st.saveImage(img));
        return ok("修改成功", Store.info(c));
    }

    private Obj realName(Req r) {
        Obj c = user(r);
        need(!c.s("isrz").equals("1"), "您已通过实名认证");
        String name = r.p("name"), sfzh = r.p("sfzh"), yhkh = r.p("yhkh").replace(" ", "");
        String phone = r.p("sj").isEmpty() ? c.s("mobilephone") : r.p("sj");
        need(!name.isEmpty() && !sfzh.isEmpty() && !yhkh.isEmpty(), "请填写姓名、身份证号和银行卡号");
        need(sfzh.matches("\\d{15}|\\d{17}[0-9Xx]"), "身份证号码格式不正确");
        need(yhkh.matches("\\d{12,19}"), "银行卡号格式不正确");
        need(phone.equals(c.s("mobilephone")), "手机号码与账户不符");
        need(st.useCode(phone, r.any("yzm", "confirmCode")), "验证码错误");
        byte[] front = r.image("file1"), back = r.image("file2");
        if (front != null) c.put("idfront", st.saveImage(front));
        if (back != null) c.put("idback", st.saveImage(back));
        c.with("isrz", "1").with("xm", name).with("sfzh", sfzh.toUpperCase()).with("yhkh", yhkh).with("bankname", r.p("bankname"));
        return ok("认证成功", Store.info(c));
    }

    private Obj realNameInfo(Req r) {
        Obj c = user(r);
        need(c.s("isrz").equals("1"), "尚未实名认证");
        List<Object> pics = new ArrayList<>();
        for (String k : new String[]{"idfront", "idback"})
            if (!c.s(k).isEmpty()) pics.add(Obj.of("filetype", "03", "fileAdress", Store.url(r.base, c.s(k))));
        return ok(Obj.of("name", c.s("xm"), "xm", c.s("xm"), "sfzh", c.s("sfzh"), "yhkh", c.s("yhkh"),
                "bankname", c.s("bankname"), "fileInfo", pics));
    }

    private Obj shareInfo(Req r) {
        Obj c = user(r);
        return ok(Obj.of("code", c.s("code"), "content", st.shareText.replace("{code}", c.s("code"))));
    }

    private Obj feedback(Req r) {
        Obj c = user(r);
        String text = r.p("feedbackcontent");
        need(!text.isEmpty(), "请输入反馈内容");
        st.feedback.add(Obj.of("customerid", c.s("customerid"), "content", text, "date", st.now()));
        return ok("感谢您的反馈！", new Obj());
    }

    // ---- wallet and payments ----

    private Obj userBills(Req r) {
        Obj c = user(r);
        return ok(Obj.of("cash_value", Obj.money(c.d("cash")), "voucher_value", Obj.money(c.d("voucher")),
                "tCustomerInfo", Store.info(c), "tocashList", c.l("tocashList"), "consumeList", c.l("consumeList"),
                "chargeList", c.l("chargeList")));
    }

    /** The client shows message only on success, so refusals are success with status 0. */
    private Obj withdraw(Req r) {
        Obj c = user(r);
        if (!c.s("isrz").equals("1")) return soft("请先完成实名认证再提现");
        double cash = c.d("cash");
        if (cash <= 0) return soft("账户余额为0，无法提现");
        c.put("cash", 0.0);
        c.l("tocashList").add(0, Obj.of("tocash_date", st.today().toString(), "cash_value", Obj.money(cash),
                "bankname", c.s("bankname"), "yhkh", c.s("yhkh")));
        String card = c.s("yhkh");
        return ok("提现申请已提交，" + Obj.money(cash) + "元将转入尾号" + card.substring(Math.max(0, card.length() - 4))
                + "的银行卡", Store.wallet(c));
    }

    private Obj findAccount(Req r) {
        String phone = r.p("sj");
        need(!phone.isEmpty(), "手机号码不能为空");
        st.sms(phone, r.p("content").isEmpty() ? "青禾家护收款账户信息" : r.p("content"));
        return ok("发送成功", new Obj());
    }

    /** An offline-payment slip (04 bank transfer, 05 receipt collected by the nurse) awaiting staff. */
    private Obj offlineSlip(Req r) {
        Obj c = user(r);
        String type = r.p("type");
        need(type.equals("04") || type.equals("05"), "付款方式不正确");
        byte[] img = r.image("file1");
        need(img != null, "请上传凭证照片");
        String orderId = r.any("orderId", "orderid");
        if (!orderId.isEmpty()) order(r, c);
        Obj slip = Obj.of("slipid", st.next("slip", 1), "customerid", c.s("customerid"), "type", type,
                "chargevalue", r.p("chargevalue"), "orderid", orderId, "month", r.p("month"),
                "fileAdress", st.saveImage(img), "state", "pending", "date", st.now());
        st.slips.add(slip);
        Obj view = new Obj(slip).with("fileAdress", Store.url(r.base, slip.s("fileAdress")));
        return ok(type.equals("04") ? "汇款凭证已提交，等待工作人员确认" : "收据已提交，等待工作人员确认", view);
    }

    /** Pays the bill named by billType (04 deposit, 01 month, 03 equipment) [+ month] from the balance. */
    private Obj payOrder(Req r) {
        Obj c = user(r);
        Obj o = order(r, c);
        String type = r.p("billType").isEmpty() ? "04" : r.p("billType");
        Obj b = st.bill(o, type, type.equals("04") ? "" : r.p("month"));
        if (b == null) return soft("账单不存在");
        if (b.s("paystatus").equals("02")) return soft("该账单已支付");
        if (!r.p("yzf").isEmpty() && Math.abs(amount(r.p("yzf"), "支付金额") - b.d("voucherValue")) > 0.005)
            return soft("支付金额与账单金额不符，应付" + b.s("voucherValue") + "元");
        if (!st.pay(c, o, b)) return soft("账户余额不足，请先充值");
        return ok("支付成功", Obj.of("tVoucher", Store.wallet(c), "bill", b, "status", o.s("status")));
    }

    /** A WeChat-style prepay record. */
    private Obj prepay(Req r) {
        double amount = amount(r.any("amount", "total_fee", "totalFee", "money", "payvalue", "yzf", "value"), "支付金额");
        need(amount > 0, "支付金额不正确");
        String id = "wx" + st.today().toString().replace("-", "") + st.next("prepay", 100001);
        Obj p = Obj.of("prepayid", id, "amount", Obj.money(amount), "appid", "YOUR_WECHAT_APP_ID",
                "partnerid", "1900000109", "noncestr", st.token(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "package", "Sign=WXPay");
        StringBuilder sign = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(p).entrySet()) sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
        p.put("sign", Store.md5(sign + "key=nbbt").toUpperCase());
        return ok(p);
    }

    // ---- catalogue, prices, nurses ----

    private List<Object> views(List<Obj> cares) {
        List<Object> l = new ArrayList<>();
        for (Obj c : cares) l.add(st.careView(c));
        return l;
    }

    private Obj serviceInfo(Req r) {
        String t = r.any("caretype", "careType");
        String type = t.length() == 1 ? "0" + t : t;
        List<Obj> l = new ArrayList<>();
        for (Obj c : st.careTypes) if (type.isEmpty() || c.s("care_type").equals(type)) l.add(c);
        return ok(views(l));
    }

    private Obj price(Req r) {
        Obj care = st.care(r.p("careId"));
        need(care != null, "护理类型不存在");
        LocalDate from = date(r.p("startDate"), "开始日期"), to = date(r.p("endDate"), "结束日期");
        need(!to.isBefore(from), "结束日期不能早于开始日期");
        Obj c = userOrNull(r);
        Obj q = Store.quote(care, from, to, c == null ? 0 : c.i("discount"));
        q.remove("free");
        return ok(q);
    }

    private List<Object> nurseViews(Req r, List<Obj> nurses) {
        List<Object> l = new ArrayList<>();
        for (Obj n : nurses) l.add(Store.nurseView(r.base, n));
        return l;
    }

    private Obj freeNurses(Req r) {
        LocalDate from = date(r.p("startDate"), "开始日期"), to = date(r.p("endDate"), "结束日期");
        need(!to.isBefore(from), "结束日期不能早于开始日期");
        List<Obj> free = new ArrayList<>();
        for (Obj n : st.nurses) if (st.nurseFree(n.s("nurseid"), from, to)) free.add(n);
        return ok(nurseViews(r, free));
    }

    private Obj nurseHistory(Req r) {
        String id = r.any("nurseId", "nurseid");
        List<Object> l = new ArrayList<>();
        for (Obj o : st.orders.values()) {
            st.refresh(o);
            if (!o.s("nursrid").equals(id) || !List.of("2", "7", "8").contains(o.s("status"))) continue;
            Obj rating = null;
            for (Obj ci : o.objs("commentInfo")) if (rating == null && !ci.s("ax").isEmpty()) rating = ci;
            Obj h = Obj.of("orderid", o.s("orderid"), "ordercode", o.s("ordercode"), "caretype", o.s("caretype"),
                    "ts", o.s("ts"), "orderbegin", o.s("orderbegin"), "orderend", o.s("orderend"));
            for (String k : new String[]{"ax", "xx", "nx", "hl", "jz", "memo"}) h.put(k, rating == null ? "" : rating.s(k));
            l.add(0, h);
        }
        return page(r, l);
    }

    private Obj equipment(Req r) {
        Obj c = userOrNull(r);
        Obj o = c != null && !r.any("orderId", "orderid").isEmpty() ? order(r, c) : null;
        List<Object> l = new ArrayList<>();
        for (Obj d : st.devices) l.add(Store.deviceView(r.base, d, o));
        return page(r, l);
    }

    // ---- elders ----

    private Obj elders(Req r) {
        Obj c = user(r);
        List<Object> l = new ArrayList<>();
        for (Obj e : st.elders.values()) if (e.s("customerid").equals(c.s("customerid"))) l.add(e);
        return ok(l);
    }

    private Obj elder(Req r, Obj c) {
        Obj e = st.elders.get(r.any("oldId", "oldid"));
        need(e != null && e.s("customerid").equals(c.s("customerid")), "受护人不存在");
        return e;
    }

    /** Request names (callName, gender, age, area, disease, other) -> stored names (callname, xb, csrq, ...). */
    private static final String[][] ELDER_FIELDS = {{"callName", "callname"}, {"name", "name"}, {"gender", "xb"},
            {"age", "csrq"}, {"religion", "religion"}, {"area", "ssdq"}, {"address", "address"},
            {"communicateability", "communicateability"}, {"movementability", "movementability"},
            {"eatability", "eatability"}, {"defecationstate", "defecationstate"}, {"disease", "diseasestate"},
            {"other", "otherdeiease"}};

    private Obj saveElder(Req r, Obj c, Obj existing) {
        Obj e = existing != null ? new Obj(existing) : Obj.of("oldid", "", "customerid", c.s("customerid"),
                "callname", "", "name", "", "xb", "0", "csrq", "", "religion", "无", "ssdq", "", "address", "",
                "communicateability", "1", "movementability", "1", "eatability", "1", "defecationstate", "1",
                "diseasestate", "0000000000", "otherdeiease", "");
        for (String[] f : ELDER_FIELDS) if (!r.p(f[0]).isEmpty()) e.put(f[1], r.p(f[0]));
        need(!e.s("callname").isEmpty(), "请填写受护人称呼");
        need(!e.s("csrq").isEmpty(), "请选择受护人出生日期");
        e.put("csrq", date(e.s("csrq"), "出生日期").toString());
        if (e.s("name").isEmpty()) e.put("name", e.s("callname"));
        need(e.s("xb").matches("[01]"), "性别不正确");
        for (String k : new String[]{"communicateability", "movementability", "eatability", "defecationstate"})
            need(e.s(k).matches("[123]"), "自理能力选项不正确");
        need(e.s("diseasestate").matches("[01]{10}"), "疾病选项不正确");
        if (existing != null) {
            existing.putAll(e);
            return existing;
        }
        e.put("oldid", st.next("old", 2001));
        st.elders.put(e.s("oldid"), e);
        return e;
    }

    private Obj deleteElder(Req r) {
        Obj c = user(r);
        Obj e = elder(r, c);
        for (Obj o : st.ordersOf(c.s("customerid")))
            if (o.s("oldid").equals(e.s("oldid")) && Store.ACTIVE.contains(o.s("status")))
                return soft("该受护人正在服务中，不可删除");
        st.elders.remove(e.s("oldid"));
        return ok("删除成功", new Obj());
    }

    // ---- orders ----

    /** Care types that fit the elder: any ability at "3" needs full care (01), else the half-care pair (02). */
    private Obj careTypesFor(Req r) {
        String[] abilities = {"communicateability", "movementability", "defecationstate", "eatability"};
        Obj ab = new Obj();
        for (String k : abilities) ab.put(k, r.p(k));
        String oldId = r.any("oldId", "oldid");
        if (!oldId.isEmpty()) {
            ab = st.elders.get(oldId);
            need(ab != null, "受护人不存在");
        }
        boolean full = false;
        for (String k : abilities) full |= ab.s(k).equals("3");
        List<Obj> l = new ArrayList<>();
        for (Obj c : st.careTypes) if (c.s("care_type").equals(full ? "01" : "02")) l.add(c);
        return ok(views(l));
    }

    private Obj addOrder(Req r) {
        Obj c = user(r);
        Obj e = elder(r, c);
        Obj care = st.care(r.p("careId"));
        need(care != null, "护理类型不存在");
        Obj nurse = st.nurse(r.p("nurseId"));
        need(nurse != null, "请选择家护师");
        LocalDate from = date(r.any("from", "startDate"), "开始日期"), to = date(r.any("to", "endDate"), "结束日期");
        need(!to.isBefore(from), "结束日期不能早于开始日期");
        need(from.isAfter(st.today()), "服务开始日期须晚于今天");
        need(ChronoUnit.DAYS.between(from, to) < 180, "服务时间不能超过180天");
        need(st.nurseFree(nurse.s("nurseid"), from, to), "该家护师在所选日期已有安排，请重新选择");
        int free = c.i("discount");
        Obj q = Store.quote(care, from, to, free);
        free = q.i("free");
        if (free > 0) c.put("discount", 0);
        if (c.s("xm").isEmpty() && !r.p("xm").isEmpty()) c.put("xm", r.p("xm"));
        String id = st.next("order", 10001);
        String address = r.p("address").isEmpty() ? e.s("ssdq") + e.s("address") : r.p("address");
        Obj o = Obj.of("orderid", id, "ordercode", "NB" + st.today().toString().replace("-", "") + id, "status", "0",
                "customerid", c.s("customerid"), "careid", care.s("care_id"), "caretype", care.s("care_type"),
                "care", Obj.list(Obj.of("care_id", care.s("care_id"), "care_name", care.s("care_name"), "price", care.s("price"))),
                "oldid", e.s("oldid"), "callname", e.s("callname"), "nursrid", nurse.s("nurseid"), "name", nurse.s("name"),
                "orderbegin", from + " 00:00:00", "orderend", to + " 00:00:00", "orderdate", st.now(),
                "ts", q.s("day"), "area", r.p("area").isEmpty() ? e.s("ssdq") : r.p("area"), "hldz", address,
                "phone", r.p("phone").isEmpty() ? c.s("mobilephone") : r.p("phone"), "ordersource", "01",
                "relatedorderid", r.p("relatedOrderId"), "totleamount", q.s("totalValue"), "frontmoney", q.s("frontValue"),
                "frontpercent", care.s("frontpercent"), "freedays", String.valueOf(free), "hasdevicerent", "",
                "ispj", "0", "isfx", "0", "commentInfo", new ArrayList<>(), "billList", new ArrayList<>(), "rentList", new ArrayList<>());
        if (free > 0) o.l("commentInfo").add(comment(o, null));
        double front = q.d("frontValue");
        if (front > 0) o.l("billList").add(st.newBill("定金", "04", front, 0, YearMonth.from(st.today()).toString(),
                from + " 00:00:00", to + " 23:59:59", Obj.list(Obj.of("name", "定金", "totalpay", Obj.money(front)))));
        st.orders.put(id, o);
        return ok("下单成功", o);
    }

    /** A commentInfo entry: the five ratings + memo, and "sl" (free days) that the deposit screen reads. */
    private Obj comment(Obj o, Req r) {
        Obj ci = Obj.of("sl", o.s("freedays"));
        for (String k : new String[]{"ax", "xx", "nx", "jz", "hl", "memo", "month"}) ci.put(k, r == null ? "" : r.p(k));
        if (r != null) ci.put("date", st.now());
        return ci;
    }

    private Obj currentOrders(Req r) {
        Obj c = user(r);
        List<String> types = Arrays.asList(r.p("type").split("\\s*,\\s*"));
        List<Object> l = new ArrayList<>();
        for (Obj o : st.ordersOf(c.s("customerid")))
            if (r.p("type").isEmpty() || types.contains(o.s("status"))) l.add(o);
        return page(r, l);
    }

    private Obj billOrders(Req r) {
        Obj c = user(r);
        List<Object> l = new ArrayList<>();
        for (Obj o : st.ordersOf(c.s("customerid"))) if (!o.l("billList").isEmpty()) l.add(o);
        Obj p = page(r, l), bills = Obj.of("tVoucher", Store.wallet(c));
        if (p.s("result").equals("success")) bills.put("orderInfo", p.get("response")); // no rows: no orderInfo
        return ok(bills).with("isEnd", p.get("isEnd"));
    }

    private Obj evaluate(Req r) {
        Obj c = user(r);
        Obj o = order(r, c);
        need(r.p("nurseId").isEmpty() || r.p("nurseId").equals(o.s("nursrid")), "家护师与订单不符");
        need(List.of("2", "7", "8").contains(o.s("status")), "服务开始后才能评价");
        for (String k : new String[]{"ax", "xx", "nx", "jz", "hl"}) need(r.p(k).matches("[1-5]"), "请为每一项打分（1-5星）");
        Obj ci = comment(o, r);
        o.objs("commentInfo").removeIf(x -> x.s("ax").isEmpty());
        o.l("commentInfo").add(0, ci);
        o.put("ispj", "1");
        return ok("评价成功", ci);
    }

    private Obj share(Req r) {
        Obj c = user(r);
        Obj o = order(r, c);
        o.put("isfx", "1");
        st.shares.add(Obj.of("orderid", o.s("orderid"), "customerid", c.s("customerid"), "date", st.now()));
        return ok("分享成功", new Obj());
    }

    /**
     * devices=[{deviceid,count}]: each within its per-order limit; rentable (01) cost price x count x
     * days left in the order, consumables price x count; the cost is one bill of its own (type 03).
     */
    @SuppressWarnings("unchecked")
    private Obj rent(Req r) {
        Obj c = user(r);
        Obj o = order(r, c);
        need(Store.ACTIVE.contains(o.s("status")), "订单已结束，不能租用器材");
        Map<String, Integer> want = new LinkedHashMap<>();
        try {
            for (Object x : (List<?>) Json.parse(r.p("devices"))) {
                Obj item = new Obj((Map<String, ?>) x);
                want.merge(item.s("deviceid"), Integer.parseInt(item.s("count")), Integer::sum);
            }
        } catch (RuntimeException bad) {
            throw new Fail("器材清单格式不正确");
        }
        need(!want.isEmpty(), "请选择器材");
        LocalDate start = st.today().isAfter(Store.begin(o)) ? st.today() : Store.begin(o);
        long days = Math.max(1, ChronoUnit.DAYS.between(start, Store.end(o)) + 1);
        for (Map.Entry<String, Integer> w : want.entrySet()) {
            Obj d = st.device(w.getKey());
            need(d != null, "器材不存在");
            need(w.getValue() >= 1, "器材数量不正确");
            need(Store.rented(o, w.getKey()) + w.getValue() <= d.i("numperorder"),
                    d.s("devicename") + "每单最多" + d.s("numperorder") + "件");
        }
        double total = 0;
        List<Object> detail = new ArrayList<>();
        for (Map.Entry<String, Integer> w : want.entrySet()) {
            Obj d = st.device(w.getKey());
            boolean rentable = d.s("devicetype").equals("01");
            double cost = d.d("price") * w.getValue() * (rentable ? days : 1);
            total += cost;
            String name = d.s("devicename") + "×" + w.getValue() + (rentable ? "（" + days + "天）" : "");
            detail.add(Obj.of("name", name, "totalpay", Obj.money(cost)));
            o.l("rentList").add(Obj.of("deviceid", d.s("deviceid"), "devicename", d.s("devicename"),
                    "devicetype", d.s("devicetype"), "count", String.valueOf(w.getValue()), "price", d.s("price"),
                    "days", String.valueOf(rentable ? days : 0), "totalpay", Obj.money(cost), "date", st.now()));
        }
        Obj bill = st.newBill("器材费用", "03", total, 0, YearMonth.from(st.today()).toString(),
                start + " 00:00:00", Store.end(o) + " 23:59:59", detail);
        o.l("billList").add(bill);
        o.put("hasdevicerent", "1");
        return ok("器材租用成功", bill);
    }

    private Obj versionInfo(Req r) {
        Obj v = new Obj(st.version);
        v.put("versioncode", st.version.i("versioncode"));
        v.put("isprompt", st.version.s("isprompt").isEmpty() ? "0" : st.version.s("isprompt"));
        v.put("downloadpath", Store.url(r.base, st.version.s("downloadpath")));
        return ok(v);
    }
}

/*
 * Stand-in for the platform server (accounts, sign-in, SMS codes, orders, payment, notices, reports):
 * a JDK HttpServer on 127.0.0.1 that answers the SDK's requests from its own state and the request.
 * SMS codes are printed on stdout. Tests change its answers only through the public methods.
 */
package com.eltator.standin;

import com.eltator.gamesdk.net.utilss.MD5;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PlatformServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String API = "/sdk/api", PAY = "/sdk/pay";

    interface Fn {
        Object on(Map<String, String> p) throws Exception;
    }

    static class Acc {
        String uname, pwd, uid, phone, session, fcm = "0";
        boolean verify;
    }

    static class Order {
        String id, uname, product, date, price;
        boolean paid;
    }

    private final HttpServer http;
    private final String host;
    private final Random rnd = new Random();
    private final Map<String, Fn> fns = new HashMap<>();
    private final Map<String, Acc> accounts = new LinkedHashMap<>();
    /** sessionid → uname, phone → uname, phone → last SMS code, uname → phone being bound. */
    private final Map<String, String> sessions = new HashMap<>(), phones = new HashMap<>(),
            codes = new HashMap<>(), binding = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<String, Object> gifts = new HashMap<>();
    /** The kf answer's data and its game_circle. */
    private final Map<String, Object> kf, circle;
    private final AtomicInteger busy = new AtomicInteger();
    private volatile long lastAnswer;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private int onceLoginStatus, accountUp, passportCheck, bindSwitch, news, newsType = 1;
    private int nextUid = 100001, nextOrder = 1;
    private boolean userOnceDetail = true;
    private String newsUrl, platform = "1", payDo = "w_a", userdata = "";

    public static PlatformServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new PlatformServer(port);
    }

    private PlatformServer(int port) throws IOException {
        host = "http://127.0.0.1:" + port;
        newsUrl = host + "/page/notice";
        addNotice("开服公告", "新服「一区」已开启，欢迎进入游戏。");
        addNotice("充值说明", "充值成功后元宝即时到账，如有问题请联系客服。");
        circle = m("download_url", host + "/page/website", "game_url", host + "/page/forum");
        kf = m("contactURL", host + "/page/kf", "cssType", "1", "game_circle", circle, "gzh", "eltator_game",
                "phone", "4008001234", "pyq", "", "qq", "800012345", "qq_url", host + "/page/qq", "scanSwitch", 1,
                "u_qq", "mqqapi://card/show_pslcard?uin=800012345&card_type=group");
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test controls ----
    public synchronized void setUserOnceDetail(boolean on) { userOnceDetail = on; }
    public synchronized void setOnceLoginStatus(int v) { onceLoginStatus = v; }
    public synchronized void setPassportCheck(int v) { passportCheck = v; }
    public synchronized void setBindPhoneSwitch(int v) { bindSwitch = v; }
    public synchronized void setPlatform(String v) { platform = v; }
    public synchronized void setPayDo(String v) { payDo = v; }
    /** The state the account-upgrade check answers (1: an upgrade is waiting). */
    public synchronized void setAccountUp(int v) { accountUp = v; }
    /** A field of the kf answer (download_url and game_url are game_circle's); "" or "0" = not offered. */
    public synchronized void setKf(String key, Object v) { (circle.containsKey(key) ? circle : kf).put(key, v); }
    /** The order answer's "userdata" (the pay dialog's ExtensionBean blocks as JSON); "" by default. */
    public synchronized void setUserdata(String json) { userdata = json; }

    public synchronized void setNews(int show, int showType, String url) {
        news = show;
        newsType = showType;
        newsUrl = url;
    }

    /** The account must pass real-name verification (fcm "0", is_verify 1, is_force all 1). */
    public synchronized void setVerifyRequired(String uname) {
        Acc a = accounts.get(uname);
        a.verify = true;
        a.fcm = "0";
    }

    public synchronized void registerAccount(String uname, String pwd) {
        newAcc(uname, pwd);
    }

    public synchronized void bindPhone(String uname, String phone) {
        accounts.get(uname).phone = phone;
        phones.put(phone, uname);
    }

    /** A paid order in the account's pay records; date "yyyy-MM-dd HH:mm:ss". Returns the order id. */
    public synchronized String addPaidOrder(String uname, String product, double price, String date) {
        Order o = newOrder(uname, product, String.valueOf(price));
        o.date = date;
        o.paid = true;
        return o.id;
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    public synchronized String lastSmsCode(String phone) { return codes.get(phone); }
    public synchronized boolean hasAccount(String uname) { return accounts.containsKey(uname); }
    public synchronized String password(String uname) { return accounts.get(uname).pwd; }
    public synchronized boolean isPaid(String orderId) { return orders.get(orderId).paid; }
    public synchronized List<String> orderIds() { return new ArrayList<>(orders.keySet()); }

    /** "path do" of every request received, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- the wire ----
    private void routes() {
        on(API, "init_before", p -> ok("data", userOnceDetail ? m("userOnceDetail", m("winSwitch", 1,
                "gameSecret", m("url", host + "/page/privacy"), "gameService", m("url", host + "/page/service"))) : m()));
        on(API, "login_init", p -> ok("onceLoginStatus", onceLoginStatus, "regHidden", 0,
                "passportCheck", passportCheck, "check", 0));
        on(API, "login", p -> {
            Acc a = accounts.get(p.get("uname"));
            String pwd = p.get("pwd");
            boolean good = a != null && ("2".equals(p.get("type")) ? MD5.getMD5String(a.pwd).equalsIgnoreCase(pwd) : a.pwd.equals(pwd));
            return good ? login(a, 0) : fail("账号或密码错误");
        });
        on(API, "get_account", p -> {
            String u;
            do u = "tw" + digits(6); while (accounts.containsKey(u));
            return ok("data", m("uname", u, "pwd", pwd()));
        });
        on(API, "reg", p -> {
            String u = p.get("uname"), pw = p.get("pwd");
            if (u.isEmpty() || pw.length() < 6) return fail("账号或密码格式不正确");
            if (accounts.containsKey(u)) return fail("该账号已被注册");
            return login(newAcc(u, pw), 1);
        });
        on(API, "phone_code", p -> {
            String ph = p.get("phone");
            if (!ph.matches("1\\d{10}")) return fail("请输入正确的手机号");
            sms(ph);
            return ok("msg", "验证码已发送");
        });
        on(API, "phone_login", p -> {
            String ph = p.get("phone"), c = codes.get(ph);
            if (c == null || !c.equals(p.get("code"))) return fail("验证码错误");
            codes.remove(ph);
            return login(phoneAcc(ph), 0);
        });
        on(API, "once_login", p -> {
            String t = p.get("token");
            return t.matches("tok-.+") ? login(phoneAcc(t.substring(4)), 0) : fail("一键登录验证失败");
        });
        on(API, "unlogin", p -> ok("msg", "注销成功"));
        on(API, "accountUp", p -> ok("state", accountUp));
        on(API, "news", p -> ok("show", news, "show_type", newsType, "url", newsUrl, "aspect_ratio", 0));
        on(API, "extLogin", p -> {
            JsonObject extension;
            try {
                extension = JsonParser.parseString(p.get("extension")).getAsJsonObject();
            } catch (Exception e) {
                return fail("渠道登录验证失败");
            }
            String id = str(extension, "userId", "userID", "uid", "id"), name = str(extension, "username", "uname", "name");
            if (id == null) return fail("渠道登录验证失败");
            if (name == null) name = id;
            String u = "c" + p.get("mtype") + "_" + id;
            Acc a = accounts.containsKey(u) ? accounts.get(u) : newAcc(u, pwd());
            session(a);
            return ok("username", a.uname, "userID", a.uid, "token", a.session, "sessionid", a.session,
                    "sdkUserID", id, "sdkUsername", name);
        });
        on(API, "searchUserByGame", p -> {
            List<Object> found = new ArrayList<>();
            JsonElement list = JsonParser.parseString(p.get("userList"));
            for (JsonElement el : list.isJsonArray() ? list.getAsJsonArray() : new com.google.gson.JsonArray()) {
                String u = el.getAsJsonObject().get("uname").getAsString();
                if (accounts.containsKey(u)) found.add(m("uname", u, "pwd", ""));
            }
            return ok("data", found);
        });
        on(API, "setFcm", p -> {
            Acc a = user(p);
            if (a == null) return fail("请先登录");
            if (p.get("truename").isEmpty() || !p.get("idcard").matches("\\d{17}[\\dXx]")) return fail("身份信息有误，请重新输入");
            a.fcm = "1";
            return ok("msg", "认证成功");
        });
        on(API, "password", p -> {
            Acc a = user(p);
            if (a == null || !a.pwd.equals(p.get("pwd"))) return fail("原密码错误");
            if (p.get("newpwd").length() < 6) return fail("新密码至少6位");
            a.pwd = p.get("newpwd");
            return ok("msg", "修改密码成功");
        });
        on(API, "bind_phone_code", p -> {
            Acc a = user(p);
            String ph = p.get("phone");
            if (a == null) return fail("请先登录");
            if (!ph.matches("1\\d{10}")) return fail("请输入正确的手机号");
            if (phones.containsKey(ph) && !phones.get(ph).equals(a.uname)) return fail("该手机号已绑定其他账号");
            binding.put(a.uname, ph);
            sms(ph);
            return ok("msg", "验证码已发送");
        });
        on(API, "bind_phone", p -> {
            Acc a = user(p);
            String ph = a == null ? null : binding.get(a.uname);
            if (ph == null || !p.get("code").equals(codes.get(ph))) return fail("验证码错误");
            binding.remove(a.uname);
            codes.remove(ph);
            a.phone = ph;
            phones.put(ph, a.uname);
            return ok("msg", "手机绑定成功");
        });
        on(API, "bind_phone_switch", p -> ok("data", m("open", bindSwitch)));
        on(API, "kf", p -> ok("data", kf));
        on(API, "get_gg,pmd", p -> ok("data", notices));
        on(API, "read_gg", p -> {
            for (Map<String, Object> n : notices) if (n.get("id").equals(p.get("id"))) n.put("read", 1);
            return ok();
        });
        on(API, "gift_list", p -> {
            String u = p.get("uname");
            if (!gifts.containsKey(u)) gifts.put(u, java.util.Arrays.asList(
                    m("name", "新手礼包", "content", "元宝x100，金币x10000", "code", giftCode()),
                    m("name", "每日礼包", "content", "体力x50，经验药水x2", "code", giftCode())));
            return ok("data", gifts.get(u));
        });
        on(API, "get_yb_list", p -> {
            String date = p.get("date"), month = "";
            if (!date.isEmpty()) {
                String[] ym = date.split("-");
                month = String.format("%04d-%02d", Integer.parseInt(ym[0]), Integer.parseInt(ym[1]));
            }
            List<Object> list = new ArrayList<>();
            BigDecimal all = BigDecimal.ZERO;
            for (Order o : orders.values()) {
                if (!o.paid || !o.uname.equals(p.get("uname")) || !o.date.startsWith(month)) continue;
                all = all.add(new BigDecimal(o.price));
                list.add(m("productName", o.product, "date", o.date, "money", money(new BigDecimal(o.price))));
            }
            return ok("date", date.isEmpty() ? "全部" : date, "allmoney", money(all), "data", list);
        });
        on(API, "pChange", p -> ok("payWay", m("payDo", payDo)));
        on("/sdk/event", "event_info", p -> ok("data", m("event", m("status", true, "icon", host + "/img/hongbao.gif",
                "address", host + "/page/event"), "game", m("gameUrl", host + "/page/forum", "downloadUrl", host + "/page/website"))));
        on("/sdk/platform", "login,pay", p -> ok("platform", platform));
        on("/sdk/domain", "", p -> ok("data", m("domain", host)));
        on("/sdk/log", "install", p -> ok());
        on("/sdk/errorlog,/sdk/simulator", "", p -> ok());
        on("/sdk/syslog", "up_info,up_error,async_error", p -> ok());
        on("/sdk/gameinfo", "game_info", p -> ok());
        on("/sdk/order", "order", p -> {
            String price = p.get("price");
            try {
                if (Double.parseDouble(price) <= 0) return fail("充值金额错误");
            } catch (NumberFormatException x) {
                return fail("充值金额错误");
            }
            Order o = newOrder(p.get("uname"), p.get("productname"), price);
            return ok("data", m("orderID", o.id), "userdata", userdata);
        });
        on(PAY, "w_a,scanA,w_w,scanW", p -> {
            Order o = orders.get(p.get("orderid"));
            if (o == null) return fail("订单不存在");
            return ok("orderid", o.id, "pay_url", host + "/pay/page?orderid=" + o.id,
                    "qrcode", host + "/pay/qr?orderid=" + o.id, "token_id", MD5.getMD5String(o.id), "agent_id", "1", "agent_bill_id", o.id);
        });
        on(PAY, "unionpay", p -> orders.containsKey(p.get("ext")) ? ok("orderid", p.get("ext")) : fail("订单不存在"));
        on(PAY, "*", p -> {
            Order o = orders.get(p.get("orderid"));
            return o == null ? fail("订单不存在") : ok("orderString", "orderid=" + o.id + "&total_amount=" + o.price + "&subject=" + o.product);
        });
        on("/sdk/payquery", "Payquery", p -> {
            Order o = orders.get(p.get("orderid"));
            return o == null ? fail("订单不存在") : o.paid ? ok("msg", "支付成功") : fail("订单未支付");
        });
    }

    private void on(String paths, String dos, Fn f) {
        for (String path : paths.split(",")) for (String d : dos.split(",", -1)) fns.put(path + " " + d, f);
    }

    private void handle(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<String, String>() {
                @Override
                public String get(Object k) {
                    String v = super.get(k);
                    return v == null ? "" : v;
                }
            };
            parse(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parse(new String(readAll(in), StandardCharsets.UTF_8), p);
            }
            String d = p.get("do");
            requests.add(path + " " + d);
            if (path.startsWith("/pay/qr") || path.startsWith("/img/")) {
                String fmt = path.endsWith(".gif") ? "gif" : "png";
                send(ex, 200, "image/" + fmt, image(fmt));
            } else if (path.startsWith("/pay/page") || path.startsWith("/page/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path, p).getBytes(StandardCharsets.UTF_8));
            } else {
                Object r;
                synchronized (this) {
                    Fn f = fns.get(path + " " + d);
                    if (f == null) f = fns.get(path + " *");
                    r = f == null ? fail("未知请求: " + path + " " + d) : f.on(p);
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            lastAnswer = Instant.now().toEpochMilli();
            busy.decrementAndGet();
        }
    }

    /** True when no request is being answered and none was answered in the last ms milliseconds (real time). */
    public boolean quietFor(long ms) {
        return busy.get() == 0 && Instant.now().toEpochMilli() - lastAnswer >= ms;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String page(String path, Map<String, String> p) {
        String title, body;
        if (path.startsWith("/pay/page")) {
            Order o = orders.get(p.get("orderid"));
            title = "收银台";
            body = o == null ? "订单不存在" : "订单 " + o.id + "：" + o.product + "，" + o.price + " 元" + (o.paid ? "（已支付）" : "（待支付）");
        } else {
            String[][] names = {{"privacy", "隐私政策"}, {"service", "用户协议"}, {"notice", "公告"}, {"kf", "在线客服"},
                    {"website", "官网"}, {"forum", "论坛"}, {"event", "活动"}, {"qq", "QQ客服"}};
            title = path.substring(6);
            for (String[] n : names) if (n[0].equals(title)) title = n[1];
            body = "这是" + title + "页面。";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>";
    }

    private static byte[] image(String fmt) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, fmt, out);
        return out.toByteArray();
    }

    // ---- state helpers (called with the lock held) ----
    private void addNotice(String title, String content) {
        notices.add(m("id", String.valueOf(notices.size() + 1), "title", title, "content", content,
                "time", now().substring(0, 10), "read", 0));
    }

    private Acc newAcc(String uname, String pwd) {
        Acc a = new Acc();
        a.uname = uname;
        a.pwd = pwd;
        a.uid = String.valueOf(nextUid++);
        accounts.put(uname, a);
        return a;
    }

    private Acc phoneAcc(String phone) {
        if (phones.containsKey(phone)) return accounts.get(phones.get(phone));
        Acc a = newAcc("p" + phone, pwd());
        a.phone = phone;
        phones.put(phone, a.uname);
        return a;
    }

    /** The account named by uname, else by phpsessid. */
    private Acc user(Map<String, String> p) {
        String u = p.get("uname");
        if (u.isEmpty()) u = sessions.get(p.get("phpsessid"));
        return u == null ? null : accounts.get(u);
    }

    private void session(Acc a) {
        sessions.remove(a.session);
        a.session = MD5.getMD5String(a.uname + rnd.nextLong());
        sessions.put(a.session, a.uname);
    }

    private Map<String, Object> login(Acc a, int reg) {
        session(a);
        int v = a.verify ? 1 : 0;
        return ok("msg", "登录成功", "uid", a.uid, "uname", a.uname, "pwd", a.pwd, "sessionid", a.session,
                "bindPhone", a.phone == null ? "0" : "1", "fcm", a.fcm, "is_verify", v,
                "is_force", m("login", v, "p", v, "reg", v), "is_account_up", 0, "reg", reg);
    }

    private Order newOrder(String uname, String product, String price) {
        Order o = new Order();
        o.id = "TW" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", nextOrder++);
        o.uname = uname;
        o.product = product;
        o.price = price;
        o.date = now();
        orders.put(o.id, o);
        return o;
    }

    private void sms(String phone) {
        String c = digits(6);
        codes.put(phone, c);
        System.out.println("SMS to " + phone + ": " + c);
        System.out.flush();
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(rnd.nextInt(10));
        return b.toString();
    }

    private String pwd() {
        return Integer.toString(10 + rnd.nextInt(26), 36) + digits(7);
    }

    private String giftCode() {
        return MD5.getMD5String(String.valueOf(rnd.nextLong())).substring(0, 10).toUpperCase();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String money(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static String str(JsonObject o, String... keys) {
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull() && !o.get(k).getAsString().isEmpty()) return o.get(k).getAsString();
        return null;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> r = m("ret", 1, "msg", "成功");
        r.putAll(m(kv));
        return r;
    }

    private static Map<String, Object> fail(String msg) {
        return m("ret", 0, "msg", msg);
    }
}

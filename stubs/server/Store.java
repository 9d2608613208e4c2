// Back-end replacement, a stand-in for the app's server, which cannot be had: its state.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The back-end replacement's state, one per started server: members, verification codes, picture
 * codes, trips, inbox messages, addresses and IM messages; and its fixed tables (cities, vehicles,
 * countries, texts in English and Chinese).
 */
class Store {
    static final String[] LANGS = {"en", "ja", "ko", "ru", "zh_tw", "zh_cn"};
    static final double RMB_PER_USD = 7.06;
    static final long MINUTE = 60000L;
    /** The customer-service IM id (config "ra"); answers a trip's chat until a driver is assigned. */
    static final String SERVICE_ID = "Customer_Service1";

    /** Chinese name as the app's city list writes it, pinyin, city code, full name, centre, fare factor. */
    static final String[][] CITIES = {
            {"深圳", "Shenzhen", "0755", "深圳市", "22.5431", "114.0579", "1.0"},
            {"广州", "Guangzhou", "020", "广州市", "23.1291", "113.2644", "0.95"}};
    /** Recommended destinations per city (same order as CITIES), as in the AMap stand-in's places: English, Chinese, latitude, longitude. */
    static final String[][][] PLACES = {
            {{"Shenzhen Bao'an International Airport", "深圳宝安国际机场", "22.6393", "113.8107"},
                    {"Shenzhen North Railway Station", "深圳北站", "22.6094", "114.0290"},
                    {"Window of the World", "世界之窗", "22.5361", "113.9735"}},
            {{"Guangzhou Baiyun International Airport", "广州白云国际机场", "23.3924", "113.2988"},
                    {"Guangzhou South Railway Station", "广州南站", "22.9893", "113.2695"},
                    {"Canton Tower", "广州塔", "23.1064", "113.3245"}}};
    /** Code, names, seats, advance minutes, base, per km, per minute (USD), car, colour, driver names, plate. */
    static final String[][] VEHICLES = {
            {"1", "Economy", "经济型", "4", "30", "4", "0.9", "0.2", "Toyota Corolla", "White", "Li Wei", "李伟", "D1024"},
            {"2", "Comfort", "舒适型", "4", "60", "6", "1.2", "0.25", "Toyota Camry", "Black", "Chen Jie", "陈杰", "D2048"},
            {"3", "Business", "商务型", "6", "60", "9", "1.6", "0.3", "Buick GL8", "Grey", "Wang Fang", "王芳", "D3072"},
            {"4", "Luxury", "豪华型", "4", "120", "14", "2.2", "0.4", "Mercedes-Benz E-Class", "Black", "Zhao Min", "赵敏", "D4096"}};
    /** Phone area code, English and Chinese country name. */
    static final String[][] COUNTRIES = {
            {"86", "China", "中国"}, {"852", "Hong Kong", "香港"}, {"853", "Macau", "澳门"}, {"886", "Taiwan", "台湾"},
            {"1", "United States", "美国"}, {"44", "United Kingdom", "英国"}, {"81", "Japan", "日本"},
            {"82", "South Korea", "韩国"}, {"7", "Russia", "俄罗斯"}, {"65", "Singapore", "新加坡"},
            {"61", "Australia", "澳大利亚"}, {"49", "Germany", "德国"}};
    /** Service names by use_type code 0-7. */
    static final String[][] USE_TYPES = {{"Ride now", "立即用车"}, {"Airport pick-up", "接机"},
            {"Airport drop-off", "送机"}, {"Station pick-up", "接站"}, {"Station drop-off", "送站"},
            {"Ride now", "立即用车"}, {"Reservation", "预约用车"}, {"Day charter", "包车"}};
    /** Trip state names by trip code 0-13. */
    static final String[][] STATES = {{"Awaiting payment", "待支付"}, {"Arranging a car", "正在安排车辆"},
            {"In progress", "进行中"}, {"Driver arrived", "司机已到达"}, {"Car assigned", "已派车"},
            {"Driver on the way", "司机正在赶来"}, {"On the trip", "行程中"}, null, null,
            {"Completed", "已完成"}, null, {"Cancelled", "已取消"}, {"Refunding", "退款中"}, {"Refunded", "已退款"}};
    static final String[][] CANCEL_BEFORE = {{"My plans changed", "行程有变"}, {"I booked by mistake", "订错了"},
            {"The price is too high", "价格太高"}, {"I found another ride", "已找到其他交通方式"}};
    static final String[][] CANCEL_AFTER = {{"The driver is too far away", "司机距离太远"},
            {"The driver asked me to cancel", "司机要求取消"}, {"I waited too long", "等待时间太长"},
            {"My plans changed", "行程有变"}};
    static final String[][] REASON_SERVICE = {{"Slow response", "响应慢"}, {"Unfriendly staff", "服务态度差"},
            {"Wrong order details", "订单信息有误"}, {"Hard to reach customer service", "联系不上客服"}};
    static final String[][] REASON_CAR = {{"Late arrival", "迟到"}, {"Car not clean", "车内不整洁"},
            {"Unsafe driving", "驾驶不安全"}, {"Detour", "绕路"}, {"Rude driver", "司机态度差"}};
    /** Texts of the waiting screen: key, English, Chinese. */
    static final String[][] ALERTS = {{"wait_Title", "Waiting for a car", "等待派车"},
            {"wait_passTime", "Time waited", "已等待"}, {"wait_nowAlert", "We are finding a driver for you.", "正在为您安排司机"},
            {"wait_nowBtn", "Cancel order", "取消订单"}, {"wait_reserveBtn", "View order", "查看订单"},
            {"wait_reserveAlert", "Your reservation is confirmed.", "预约成功"},
            {"wait_reserveDetail", "A driver will be assigned before your pick-up time.", "我们将在用车前为您安排司机"},
            {"wait_cancelMsg", "Cancel this order?", "确定取消订单吗？"}, {"wait_cancelConfirm", "Cancel order", "取消订单"},
            {"wait_notCanceled", "Keep waiting", "继续等待"}};

    static class Member {
        int id;
        String area = "", number = "", email = "", password = "", fullname = "", gender = "1", nationality = "";
        String face = "", token = "", rcToken = "", whatsapp = "", facebook = "", lang = "en";
        byte[] faceImage;
        boolean mobileChecked, deleted;
        String[] card; // number, first name, last name, month, year

        String phone() {
            return area + number;
        }
    }

    static class Trip {
        String no, useType, vehicle, startTime, payMethod = "", cancelReason = "", discount = "";
        int memberId, code, payState, passengers;
        double days, kilo, minute, usd, rmb, originUsd;
        JsonObject origin, destination, passenger, flight, train;
        long created, stateTime;
        String[] driver; // IM id, name, plate, brand, colour
        double[] driverStart;
        String rankCar = "0", rankService = "0", reasonCar = "", reasonService = "";
        boolean hidden;

        /** Pay within 30 minutes of booking, and before the trip starts. */
        long latestPay() {
            Date start = parseTime(startTime);
            return start != null ? Math.min(start.getTime(), created + 30 * MINUTE) : created + 30 * MINUTE;
        }
    }

    static class Msg {
        int id, memberId;
        String title, content;
        long time;
        boolean read;
    }

    static class Addr {
        int id, memberId;
        String type, city, address;
        double lat, lng;
    }

    static class ImMsg {
        long id, time;
        String from, to, content, extra;
    }

    final Random mRandom = new Random();
    final Map<Integer, Member> mMembers = new LinkedHashMap<>();
    final Map<String, Trip> mTrips = new LinkedHashMap<>();
    final List<Msg> mMsgs = new ArrayList<>();
    final List<Addr> mAddrs = new ArrayList<>();
    final List<ImMsg> mIm = new ArrayList<>();
    /** purpose + ":" + who → {code, expiry millis}. */
    final Map<String, String[]> mCodes = new HashMap<>();
    final Map<String, String> mLastCodes = new HashMap<>();
    /** client uuid → {text, expiry millis}. */
    final Map<String, String[]> mCaptchas = new HashMap<>();
    final Set<String> mVerifiedEmails = new HashSet<>();
    final Map<String, String> mSchoolPositions = new HashMap<>();
    int mNextMember = 1, mNextMsg = 1, mNextAddr = 1, mNextTrip = 1;
    long mNextIm = 1;

    // ---- members ----

    Member auth(BackendServer.Req r) {
        return auth(r.s("member_id"), r.s("token"));
    }

    Member auth(String memberId, String token) {
        Member m = mMembers.get(num(memberId).intValue());
        return m != null && !m.deleted && !token.isEmpty() && token.equals(m.token) ? m : null;
    }

    /** By e-mail (with '@'), else by the digits of area + number, or of the number alone. */
    Member find(String username) {
        String digits = digits(username);
        for (Member m : mMembers.values()) {
            if (m.deleted) {
                continue;
            }
            if (username.contains("@") ? username.equalsIgnoreCase(m.email)
                    : !digits.isEmpty() && !m.number.isEmpty() && (digits.equals(m.phone()) || digits.equals(m.number))) {
                return m;
            }
        }
        return null;
    }

    Member memberByRcToken(String rcToken) {
        for (Member m : mMembers.values()) {
            if (!m.deleted && !rcToken.isEmpty() && rcToken.equals(m.rcToken)) {
                return m;
            }
        }
        return null;
    }

    Member newMember(String area, String number, String email, String password) {
        Member m = new Member();
        m.id = mNextMember++;
        m.area = area;
        m.number = number;
        m.email = email;
        m.password = hash(password);
        m.rcToken = randomHex(24);
        mMembers.put(m.id, m);
        return m;
    }

    String signIn(Member m, String lang) {
        m.token = randomHex(32);
        m.lang = lang;
        return m.token;
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("maitexi:" + password).getBytes(StandardCharsets.UTF_8));
            return hex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(mRandom.nextInt(16)));
        }
        return sb.toString();
    }

    // ---- verification and picture codes ----

    /** Issues a 6-digit code; no SMS or mail goes out, so it is printed and kept for /test/last_code. */
    String issueCode(String purpose, String who) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(purpose + ":" + who, new String[]{code, String.valueOf(System.currentTimeMillis() + 10 * MINUTE)});
        mLastCodes.put(who, code);
        System.out.println("[server] " + purpose + " code for " + who + ": " + code);
        return code;
    }

    boolean checkCode(String purpose, String who, String code, boolean consume) {
        String[] c = mCodes.get(purpose + ":" + who);
        boolean ok = c != null && c[0].equals(code) && Long.parseLong(c[1]) > System.currentTimeMillis();
        if (ok && consume) {
            mCodes.remove(purpose + ":" + who);
        }
        return ok;
    }

    String lastCode(String who) {
        for (Map.Entry<String, String> e : mLastCodes.entrySet()) {
            if (e.getKey().equals(who) || (!who.isEmpty() && e.getKey().endsWith(who))) {
                return e.getValue();
            }
        }
        return null;
    }

    /** A picture code is good for one check. */
    boolean checkCaptcha(String client, String text) {
        String[] c = mCaptchas.remove(client);
        return c != null && c[0].equalsIgnoreCase(text) && Long.parseLong(c[1]) > System.currentTimeMillis();
    }

    // ---- messages ----

    void inbox(int memberId, String title, String content) {
        Msg msg = new Msg();
        msg.id = mNextMsg++;
        msg.memberId = memberId;
        msg.title = title;
        msg.content = content;
        msg.time = System.currentTimeMillis();
        mMsgs.add(msg);
    }

    long imSend(String from, String to, String content, String extra) {
        ImMsg msg = new ImMsg();
        msg.id = mNextIm++;
        msg.from = from;
        msg.to = to;
        msg.content = content;
        msg.extra = extra;
        msg.time = System.currentTimeMillis();
        mIm.add(msg);
        return msg.id;
    }

    // ---- tables ----

    static boolean zh(String lang) {
        return lang.startsWith("zh");
    }

    static String t(String lang, String[] enZh) {
        return zh(lang) ? enZh[1] : enZh[0];
    }

    static String t(String lang, String en, String zh) {
        return zh(lang) ? zh : en;
    }

    /** The served city a name stands for: pinyin or Chinese, with or without 市 / "City"; null if none. */
    static String[] city(String name) {
        String n = name.trim().toLowerCase().replaceAll("(市| city)$", "");
        for (String[] c : CITIES) {
            if (!n.isEmpty() && (n.equals(c[1].toLowerCase()) || n.equals(c[0]))) {
                return c;
            }
        }
        return null;
    }

    static int cityIndex(String[] city) {
        for (int i = 0; i < CITIES.length; i++) {
            if (CITIES[i] == city) {
                return i;
            }
        }
        return -1;
    }

    static String[] vehicle(String code) {
        for (String[] v : VEHICLES) {
            if (v[0].equals(code)) {
                return v;
            }
        }
        return null;
    }

    static String useTypeName(String useType, String lang) {
        int i = num(useType).intValue();
        return t(lang, USE_TYPES[i >= 0 && i < USE_TYPES.length ? i : 0]);
    }

    static String stateName(int code, String lang) {
        return t(lang, STATES[code]);
    }

    // ---- numbers, times, places ----

    static Double num(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return 0d;
        }
    }

    static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    static double round2(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String money(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm" in this machine's zone, as the app writes it; null when unreadable. */
    static Date parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    static int hour(String startTime) {
        Calendar c = Calendar.getInstance();
        Date d = parseTime(startTime);
        if (d != null) {
            c.setTime(d);
        }
        return c.get(Calendar.HOUR_OF_DAY);
    }

    static boolean night(int hour) {
        return hour >= 23 || hour < 6;
    }

    static boolean peak(int hour) {
        return (hour >= 7 && hour < 9) || (hour >= 17 && hour < 19);
    }

    /** {latitude, longitude} of a location {city_pyname, address, position{...}}; null when absent. */
    static double[] latLng(JsonObject location) {
        JsonObject p = location != null && location.has("position") && location.get("position").isJsonObject()
                ? location.getAsJsonObject("position") : location;
        if (p == null) {
            return null;
        }
        JsonElement lat = p.has("latitude") ? p.get("latitude") : p.get("lat");
        JsonElement lng = p.has("longitude") ? p.get("longitude") : p.get("lng");
        return lat == null || lng == null ? null : new double[]{lat.getAsDouble(), lng.getAsDouble()};
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Great-circle distance in km. */
    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Compass bearing in degrees from a to b. */
    static double bearing(double[] a, double[] b) {
        double y = Math.sin(Math.toRadians(b[1] - a[1])) * Math.cos(Math.toRadians(b[0]));
        double x = Math.cos(Math.toRadians(a[0])) * Math.sin(Math.toRadians(b[0]))
                - Math.sin(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.cos(Math.toRadians(b[1] - a[1]));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}

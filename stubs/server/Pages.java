// Back-end replacement, a stand-in for the app's server, which cannot be had: config files, pages and images.
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static server.BackendServer.Reply;
import static server.BackendServer.Req;
import static server.BackendServer.m;
import static server.BackendServer.ok;

/** The config files, the web pages the app's web views open, and the images it loads. */
class Pages {
    private static final Pattern PAGE = Pattern.compile(
            "(?:/api)?/html/(privacy|assist|terms_condition|termsUse|about_us|service)_?(ja|ko|tw|zh|ru|Ja|Ko|Tw|Zh|Ru)?\\.html");
    private static final Pattern CAR = Pattern.compile("/img/car(\\d+)\\.png");
    private static final Pattern FACE = Pattern.compile("/face/(\\d+)");
    private static final Pattern ADVERT = Pattern.compile("/img/advert(\\d+)\\.png");
    /** The home carousel's adverts: caption and colour. */
    private static final String[][] ADVERTS = {{"Airport transfers", "C62828"}, {"Day charter", "1565C0"},
            {"Hong Kong fixed fares", "2E7D32"}};
    /** Page name, English title and text, Chinese title and text. */
    private static final String[][] PAGES = {
            {"privacy", "Privacy policy", "We keep your name, phone number, e-mail address, trips and bound card only to arrange"
                    + " your rides, take your payments and answer you. We share your name and phone number with the driver of"
                    + " your trip and with no one else.", "隐私政策", "我们仅为安排行程、收取费用和答复您而保存您的姓名、电话、邮箱、行程和绑定的银行卡。"
                    + "您的姓名和电话只提供给本次行程的司机。"},
            {"assist", "Help", "Book a ride: choose the start, the destination and the car, then pay. A driver is assigned"
                    + " and you can follow the car on the map and chat with the driver. Cancel a trip from its detail page"
                    + " before you are on board.", "帮助", "预订：选择起点、终点和车型，然后支付。派车后可在地图上查看车辆并与司机聊天。"
                    + "上车前可在订单详情页取消行程。"},
            {"terms_condition", "Terms and conditions", "Fares are quoted before you book and depend on distance, time,"
                    + " car type and time of day; night and peak hours cost more. A trip cancelled before the driver sets"
                    + " off is refunded in full.", "服务条款", "下单前即报价，价格取决于距离、时间、车型和时段，夜间和高峰时段价格更高。"
                    + "司机出发前取消的行程全额退款。"},
            {"termsUse", "Terms of use", "By registering you agree to give true contact details, to pay for the trips you"
                    + " book and to treat drivers with respect.", "使用条款", "注册即表示您同意提供真实的联系方式、支付所订行程的费用并尊重司机。"},
            {"about_us", "About us", "MaiTexi books private cars in Shenzhen and Guangzhou and airport transfers in"
                    + " Hong Kong.", "关于我们", "MaiTexi 提供深圳、广州的专车预订及香港机场接送服务。"},
            {"service", "Terms of service", "Fares are quoted before you book. A trip cancelled before the driver sets"
                    + " off is refunded in full.", "服务条款", "下单前即报价。司机出发前取消的行程全额退款。"}};
    private static final Color[] CAR_COLOURS = {new Color(0x2E7D32), new Color(0x1565C0), new Color(0x6A1B9A),
            new Color(0x212121)};

    private final Store mStore;

    Pages(Store store) {
        mStore = store;
    }

    void register(Map<String, BackendServer.Route> routes) {
        // "v" changes with "u", so an app that stored another address takes this one
        routes.put("/config/app_base.json", r -> m("v", Store.hash(r.base()).substring(0, 8), "u", r.base()));
        routes.put("/api/v_2_0_0/config", r -> ok(m("version", Integer.toHexString(BackendServer.GSON.toJson(configFile(r)).hashCode()),
                "config_url", r.base() + "/config/config.json")));
        routes.put("/config/config.json", this::configFile);
        routes.put("/html/tickets.html", r -> page("air".equals(r.s("type")) ? "Air tickets" : "Train tickets",
                "Ticket booking is not offered by this service. Member " + escape(r.s("member_id")) + "."));
        routes.put("/api/v_2_1_0/GetPromationInfos_new", r -> {
            List<Object> out = new ArrayList<>();
            for (int i = 1; i <= ADVERTS.length; i++) {
                out.add(m("image", r.base() + "/img/advert" + i + ".png"));
            }
            return ok(out);
        });
        routes.put("/api/v_2_0_0/code", r -> {
            String text = captchaText();
            mStore.mCaptchas.put(r.s("client"), new String[]{text, String.valueOf(System.currentTimeMillis() + 10 * Store.MINUTE)});
            return Reply.png(captcha(text));
        });
    }

    /** Paths that carry a name: /html/*.html pages, car icons, faces. */
    Object other(Req r) throws IOException {
        Matcher page = PAGE.matcher(r.path);
        if (page.matches()) {
            for (String[] p : PAGES) {
                if (p[0].equals(page.group(1))) {
                    boolean zh = page.group(2) != null && page.group(2).matches("(?i)zh|tw");
                    return page(zh ? p[3] : p[1], zh ? p[4] : p[2]);
                }
            }
        }
        Matcher car = CAR.matcher(r.path);
        if (car.matches() && Store.vehicle(car.group(1)) != null) {
            return Reply.png(carIcon(CAR_COLOURS[(Integer.parseInt(car.group(1)) - 1) % CAR_COLOURS.length]));
        }
        Matcher advert = ADVERT.matcher(r.path);
        int n = advert.matches() ? Integer.parseInt(advert.group(1)) : 0;
        if (n >= 1 && n <= ADVERTS.length) {
            return Reply.png(advert(ADVERTS[n - 1]));
        }
        Matcher face = FACE.matcher(r.path);
        Store.Member m = face.matches() ? mStore.mMembers.get(Integer.parseInt(face.group(1))) : null;
        if (m != null && m.faceImage != null) {
            return new Reply(200, m.faceImage[0] == (byte) 0x89 ? "image/png" : "image/jpeg", m.faceImage);
        }
        return Reply.notFound();
    }

    /** Every key the app reads from the config file: co, ci, a, ve, wx, em, ra, st, ac, tt, at, lc, ost, alm. */
    private Object configFile(Req r) {
        List<Object> co = new ArrayList<>(), a = new ArrayList<>(), ci = new ArrayList<>(), ve = new ArrayList<>();
        List<Object> ost = new ArrayList<>(), alm = new ArrayList<>();
        for (String[] c : Store.COUNTRIES) {
            co.add(m("c", c[2], "n", c[1]));
            a.add(m("c", c[0], "n", c[1]));
        }
        for (String[] c : Store.CITIES) {
            ci.add(m("label", c[0] + c[1] + c[2], "n", c[0], "p", c[1], "c", c[2]));
        }
        for (String[] v : Store.VEHICLES) {
            ve.add(m("c", v[0], "i", r.base() + "/img/car" + v[0] + ".png"));
        }
        for (String lang : Store.LANGS) {
            for (int code = 0; code < Store.STATES.length; code++) {
                if (Store.STATES[code] != null) {
                    ost.add(m("Language", lang, "Message", Store.stateName(code, lang),
                            "OrderStatus", Collections.singletonList(String.valueOf(code))));
                }
            }
            for (String[] text : Store.ALERTS) {
                alm.add(m("Key", text[0], "Message", Store.t(lang, text[1], text[2]), "Language", lang));
            }
        }
        String tickets = r.base() + "/html/tickets.html?member_id=@Cookie&type=";
        return m("co", co, "ci", ci, "a", a, "ve", ve, "wx", "maitexi_service", "em", "service@maitexi.example",
                "ra", Store.SERVICE_ID, "st", "Book private cars and airport transfers with MaiTexi.", "ac", "1",
                "tt", tickets + "train", "at", tickets + "air", "lc", "1", "ost", ost, "alm", alm);
    }

    static Reply page(String title, String text) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\""
                + " content=\"width=device-width\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2><p>" + text + "</p></body></html>");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String captchaText() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(letters.charAt(mStore.mRandom.nextInt(letters.length())));
        }
        return sb.toString();
    }

    private byte[] captcha(String text) throws IOException {
        Random random = mStore.mRandom;
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
            g.drawString(String.valueOf(text.charAt(i)), 8 + i * 22, 28 + random.nextInt(6) - 3);
        }
        g.dispose();
        return png(image);
    }

    /** A plain car shape, one solid colour per car type. */
    private static byte[] carIcon(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(96, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colour);
        g.fillRoundRect(4, 18, 88, 18, 10, 10);
        g.fillRoundRect(24, 6, 46, 20, 12, 12);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(16, 30, 16, 16);
        g.fillOval(64, 30, 16, 16);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(2));
        g.drawLine(47, 8, 47, 24);
        g.dispose();
        return png(image);
    }

    /** A solid panel in the advert's colour with its caption. */
    private static byte[] advert(String[] advert) throws IOException {
        BufferedImage image = new BufferedImage(280, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(Integer.parseInt(advert[1], 16)));
        g.fillRect(0, 0, 280, 360);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        g.drawString(advert[0], (280 - g.getFontMetrics().stringWidth(advert[0])) / 2, 180);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

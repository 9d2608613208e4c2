// Back-end replacement, a stand-in for the app's server, which cannot be had: payments.
package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Map;

import static server.BackendServer.Reply;
import static server.BackendServer.Req;
import static server.BackendServer.fail;
import static server.BackendServer.m;
import static server.BackendServer.ok;
import static server.BackendServer.relogin;

/**
 * Payments that move a trip from unpaid (0, pay_state 0) to paid (1, pay_state 1): the bound card
 * (bind, unbind, iPayLinks pages, legacy pay page), the EECPay card form, cash, PayPal's success
 * call and the manual HandPaySuccess. The WeChat and Alipay answers are the signed order strings
 * their SDKs take; those SDKs find no wallet here, so such a payment stays unpaid.
 */
class Payments {
    private static final String API = "/api/v_2_0_0";
    /** Where the iPayLinks page's "back" link points; the app closes its pay screen on this address. */
    private static final String APP_HOME = "https://www.taxi-app.example/index.html";
    private final Store mStore;

    Payments(Store store) {
        mStore = store;
    }

    void register(Map<String, BackendServer.Route> routes) {
        routes.put(API + "/pay/method", r -> ok("DH,PP,EECPay,PW-WX,PW-ZFB"));
        routes.put(API + "/wxpay", this::wxpay);
        routes.put("/api/v2_0/wxpay", this::wxpay);
        routes.put(API + "/alipay", this::alipay);
        routes.put("/api/v2_0/alipay", this::alipay);
        routes.put(API + "/pay/success", r -> payBy(r, "PayPal"));
        routes.put(API + "/pay/cashpayment", r -> payBy(r, "cash"));
        routes.put("/api/v_2_1_0/HandPaySuccess", r -> {
            Store.Trip t = mStore.mTrips.get(r.s("orderNumber"));
            String why = unpayable(t);
            if (why == null) {
                paid(t, "by hand");
            }
            return why == null ? ok("") : fail(0, why);
        });
        routes.put(API + "/trip/is_bind", r -> {
            Store.Member m = mStore.auth(r);
            if (m == null) {
                return relogin();
            }
            return m.card == null ? fail(0, "No card is bound.")
                    : expired(m.card) ? fail(2, "Your card has expired. Please bind a new card.") : ok("");
        });
        routes.put(API + "/trip/get_cardnumber", r -> {
            Store.Member m = mStore.auth(r);
            if (m == null) {
                return relogin();
            }
            return m.card == null ? fail(2, "No card is bound.")
                    : ok(m("CardHolderNumber", "**** **** **** " + m.card[0].substring(m.card[0].length() - 4)));
        });
        routes.put(API + "/trip/bind_card", this::bindCard);
        routes.put(API + "/trip/cancel_card", r -> {
            Store.Member m = mStore.auth(r);
            if (m == null) {
                return relogin();
            }
            if (m.card == null) {
                return fail(2, "No card is bound.");
            }
            m.card = null;
            return ok("Your card has been removed.");
        });
        routes.put("/EECPAY/Payment", this::eecPay);
        routes.put("/ipaylinks/payment_new", r -> payPage(r, r.s("member_id"), r.s("token"), r.s("order_number"), "ipay"));
        routes.put("/api/zhif_dh.asp", r -> payPage(r, r.s("memberid"), r.s("membercid"), r.s("ordernumber"), "legacy"));
        routes.put("/ipaylinks/pay", this::payWithCard);
        routes.put("/ipaylinks/success", r -> Pages.page("1".equals(r.s("pay_state")) ? "Payment successful" : "Payment failed",
                "Order " + Pages.escape(r.s("order_number")) + "."));
        routes.put("/api/pay-ok", r -> Pages.page("1".equals(r.s("isok")) ? "Payment successful" : "Payment failed",
                "Order " + Pages.escape(r.s("ordernumber")) + "."));
    }

    /** Why the trip cannot be paid, or null. Rides "now" may be paid any time while unpaid. */
    static String unpayable(Store.Trip t) {
        if (t == null) {
            return "Order not found.";
        }
        if (t.payState == 1) {
            return "This order has already been paid.";
        }
        if (t.code != 0) {
            return "This order can no longer be paid.";
        }
        if (!"0".equals(t.useType) && !"5".equals(t.useType) && System.currentTimeMillis() > t.latestPay()) {
            return "The time to pay for this order has passed.";
        }
        return null;
    }

    private void paid(Store.Trip t, String method) {
        t.payState = 1;
        t.payMethod = method;
        t.code = 1;
        t.stateTime = System.currentTimeMillis();
        Store.Member m = mStore.mMembers.get(t.memberId);
        String lang = m != null ? m.lang : "en";
        mStore.inbox(t.memberId, Store.t(lang, "Payment received", "支付成功"), Store.t(lang, "We received $"
                + Store.money(t.usd) + " (" + method + ") for order " + t.no + ". We are arranging your car.",
                "订单" + t.no + "已收到$" + Store.money(t.usd) + "（" + method + "），正在为您安排车辆。"));
    }

    /** PayPal (after its SDK confirmed) and cash: the amount must be the order's USD price. */
    private Object payBy(Req r, String method) {
        Store.Trip t = mStore.mTrips.get(r.s("ordernumber"));
        String why = unpayable(t);
        if (why == null && Math.abs(Store.num(r.s("total_fee")) - t.usd) > 0.005) {
            why = "The amount does not match the order.";
        }
        if (why != null) {
            return fail(0, why);
        }
        paid(t, method);
        return ok("Payment successful.");
    }

    private Object wxpay(Req r) throws Exception {
        Store.Trip t = mStore.mTrips.get(r.s("ordernumber"));
        String why = unpayable(t);
        if (why != null) {
            return fail(0, why);
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> req = m("appid", "wxmaitexi0standin", "noncestr", mStore.randomHex(32), "package", "Sign=WXPay",
                "partnerid", "1900000109", "prepayid", "wx" + Store.format(System.currentTimeMillis(), "yyyyMMddHHmmss")
                        + Store.hash(t.no + time).substring(0, 18), "timestamp", time);
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> e : req.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // The sign here is the MD5 of the sorted-looking query string with key= set to the trip
        // number, where WeChat Pay signs with the merchant's API key, so it would not pass
        // WeChat's own check.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + "key=" + t.no).getBytes(StandardCharsets.UTF_8));
        req.put("sign", Store.hex(md5).toUpperCase());
        return ok(req);
    }

    private Object alipay(Req r) throws Exception {
        Store.Trip t = mStore.mTrips.get(r.s("ordernumber"));
        String why = unpayable(t);
        if (why != null) {
            return fail(0, why);
        }
        String content = BackendServer.GSON.toJson(m("out_trade_no", t.no, "total_amount", Store.money(t.rmb),
                "subject", "MaiTexi " + t.no, "product_code", "QUICK_MSECURITY_PAY"));
        String info = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(content, "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + URLEncoder.encode(Store.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "UTF-8") + "&version=1.0";
        // The sign is a hex SHA-256 digest from Store.hash, not the base64 RSA signature that
        // sign_type=RSA2 names and that Alipay verifies.
        return ok(info + "&sign=" + Store.hash(info));
    }

    // ---- cards ----

    /** Why a card is refused, or null: Luhn check, expiry, 3-4 digit security code. */
    static String cardError(String number, String month, String year, String cvv) {
        number = Store.digits(number);
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        if (number.length() < 12 || number.length() > 19 || sum % 10 != 0) {
            return "The card number is not valid.";
        }
        int mm = Store.num(Store.digits(month)).intValue();
        if (mm < 1 || mm > 12 || expired(new String[]{number, "", "", month, year})) {
            return "The card has expired.";
        }
        return cvv.matches("\\d{3,4}") ? null : "The security code is not valid.";
    }

    /** A card is good to the end of its expiry month; card = {number, first name, last name, month, year}. */
    static boolean expired(String[] card) {
        int year = Store.num(Store.digits(card[4])).intValue();
        year = year < 100 ? 2000 + year : year;
        Calendar now = Calendar.getInstance();
        return year * 12 + Store.num(Store.digits(card[3])).intValue() < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    private Object bindCard(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        String why = cardError(r.s("card_holder_number"), r.s("card_expirationmonth"), r.s("card_expirationyear"), r.s("security_code"));
        if (why == null && (r.s("card_holder_firstname").isEmpty() || r.s("card_holder_lastname").isEmpty())) {
            why = "Please enter the card holder's name.";
        }
        if (why != null) {
            return fail(2, why);
        }
        m.card = new String[]{Store.digits(r.s("card_holder_number")), r.s("card_holder_firstname"),
                r.s("card_holder_lastname"), r.s("card_expirationmonth"), r.s("card_expirationyear")};
        return ok("Your card has been bound.");
    }

    /** Code 1 paid, 0 the card was refused, 2 the order or the member was refused; only a POST is taken (405 otherwise). */
    private Object eecPay(Req r) {
        if (!"POST".equals(r.method)) {
            return new Reply(405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
        }
        Store.Member m = mStore.auth(r);
        Store.Trip t = mStore.mTrips.get(r.s("order_number"));
        String why = m == null ? "Please sign in again." : t == null || t.memberId != m.id ? "Order not found." : unpayable(t);
        if (why != null) {
            return fail(2, why);
        }
        // No card network is contacted: a card passes only on the local Luhn, expiry and
        // security-code checks in cardError, and any card passing them pays the trip.
        String refused = cardError(r.s("card_no"), r.s("card_expire_month"), r.s("card_ecpire_year"), r.s("card_security_code"));
        if (refused != null) {
            return fail(0, "The card was declined: " + refused);
        }
        paid(t, "EECPay");
        return m("code", 1, "message", "Payment successful.", "data", t.no);
    }

    /** The card-payment page of iPayLinks ("ipay") and of the legacy API ("legacy"): pays with the bound card. */
    private Object payPage(Req r, String memberId, String token, String orderNumber, String done) {
        Store.Member m = mStore.auth(memberId, token);
        Store.Trip t = mStore.mTrips.get(orderNumber);
        String why = m == null ? "Please sign in again." : t == null || t.memberId != m.id ? "Order not found." : unpayable(t);
        String back = "<p><a href=\"" + ("ipay".equals(done) ? APP_HOME : "/api/pay-ok?isok=0") + "\">Back</a></p>";
        if (why != null) {
            return Pages.page("Payment", Pages.escape(why) + back);
        }
        String card = m.card == null ? "No card is bound." : "Card **** " + m.card[0].substring(m.card[0].length() - 4);
        return Pages.page("Payment", "Order " + t.no + ": $" + Store.money(t.usd) + "<br>" + card
                + "<form action=\"/ipaylinks/pay\" method=\"get\"><input type=\"hidden\" name=\"member_id\" value=\"" + m.id
                + "\"><input type=\"hidden\" name=\"token\" value=\"" + m.token + "\"><input type=\"hidden\" name=\"order_number\" value=\""
                + t.no + "\"><input type=\"hidden\" name=\"done\" value=\"" + done + "\"><p><button type=\"submit\">Pay $"
                + Store.money(t.usd) + "</button></p></form>" + back);
    }

    /** Charges the bound card and hands the result back at the address each pay screen watches. */
    private Reply payWithCard(Req r) {
        Store.Member m = mStore.auth(r);
        Store.Trip t = mStore.mTrips.get(r.s("order_number"));
        // Nothing is charged to a card network: a bound card that has not expired is enough to
        // mark the trip paid with code 0000.
        String code = m == null ? "0009" : t == null || t.memberId != m.id || unpayable(t) != null ? "0002"
                : m.card == null || expired(m.card) ? "0001" : "0000";
        if ("0000".equals(code)) {
            paid(t, "iPayLinks");
        }
        String state = "0000".equals(code) ? "1" : "0";
        return "legacy".equals(r.s("done")) ? Reply.redirect("/api/pay-ok?ordernumber=" + r.s("order_number") + "&isok=" + state)
                : Reply.redirect("/ipaylinks/success?order_number=" + r.s("order_number") + "&pay_state=" + state + "&amp;code=" + code);
    }
}

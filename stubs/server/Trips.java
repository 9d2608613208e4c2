// Back-end replacement, a stand-in for the app's server, which cannot be had: cars, quotes, trips, dispatch, addresses and messages.
package server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.BackendServer.Req;
import static server.BackendServer.fail;
import static server.BackendServer.legacyFail;
import static server.BackendServer.m;
import static server.BackendServer.ok;
import static server.BackendServer.relogin;
import static server.Store.t;

/**
 * Cars, quotes and trips (create, list, detail, cancel, review, hide, driver position), the
 * driver and dispatch side (/dispatch/next with its IM pushes, /dispatch/inbox), addresses, inbox
 * messages and the translated reason lists.
 */
class Trips {
    private static final String API = "/api/v_2_0_0";
    /** Speed of the driver's car on the map, km/h. */
    private static final double SPEED = 30;
    private static final double[] HK_AIRPORT = {22.303701, 113.922992};
    /** Hong Kong airport transfers at fixed fares, USD by day and 00:00-06:00: Island, Kowloon, Disneyland. */
    private static final double[][] HK_ZONES = {{22.251453, 113.914921, 200, 220}, {22.293057, 114.177129, 180, 200},
            {22.305431, 114.048950, 180, 200}};

    private final Store mStore;

    Trips(Store store) {
        mStore = store;
    }

    void register(Map<String, BackendServer.Route> routes) {
        routes.put(API + "/vehicle", this::vehicles);
        routes.put(API + "/quote_new2", this::quote);
        routes.put(API + "/quote", this::quote);
        routes.put(API + "/create_new_night_post", this::nightPost);
        routes.put(API + "/trip/create_new", this::create);
        routes.put(API + "/trip/get_repeat", r -> {
            for (Store.Trip t : mStore.mTrips.values()) {
                if (t.memberId == Store.num(r.s("member_id")).intValue() && t.code <= 6 && !t.hidden) {
                    return ok("true");
                }
            }
            return ok("false");
        });
        routes.put(API + "/trip/list", this::list);
        routes.put(API + "/trip/detail", this::detail);
        routes.put(API + "/trip/trip_state", this::cancelCheck);
        routes.put(API + "/trip/cancel_real_trip", this::cancel);
        routes.put(API + "/trip/cancel_trip", this::cancel);
        routes.put(API + "/trip/Userdelete", this::hide);
        routes.put("/api/v_2_1_0/QueryDriverPositon", this::driverPosition);
        routes.put(API + "/trip/get_assess", r -> {
            Store.Trip t = mStore.mTrips.get(r.s("order_number"));
            return t == null ? fail(0, "Order not found.") : ok(m("AssessmentCar", t.rankCar,
                    "AssessmentService", t.rankService, "ReasonCar", t.reasonCar, "ReasonService", t.reasonService));
        });
        routes.put(API + "/trip/assess_one", this::review);
        routes.put("/api/v_2_1_0/GetTranslations", this::reasons);
        routes.put("/api/v_2_1_0/GetTranslations_New", this::reasons);
        routes.put(API + "/member/origin_address", r -> recent(r, true));
        routes.put(API + "/member/destination_address", r -> recent(r, false));
        routes.put(API + "/CommonCity/get_commonCity", r -> {
            List<Object> out = new ArrayList<>();
            int city = Store.cityIndex(Store.city(r.s("city_name")));
            for (String[] p : city < 0 ? new String[0][] : Store.PLACES[city]) {
                out.add(m("address", t(r.lang(), p[0], p[1]), "latitude", Store.num(p[2]), "longitude", Store.num(p[3])));
            }
            return ok(out);
        });
        routes.put(API + "/homecompanyaddress/get_home_company_address", this::addresses);
        routes.put(API + "/homecompanyaddress/create_home_company_address", this::addAddress);
        routes.put(API + "/homecompanyaddress/delete_home_company_address", this::deleteAddress);
        routes.put(API + "/message/list", this::messages);
        routes.put(API + "/message/unread_count", r -> {
            Store.Member m = mStore.auth(r);
            int unread = 0;
            for (Store.Msg msg : mStore.mMsgs) {
                unread += m != null && msg.memberId == m.id && !msg.read ? 1 : 0;
            }
            return m == null ? relogin() : ok(unread);
        });
        routes.put(API + "/message/read", r -> {
            Store.Member m = mStore.auth(r);
            for (Store.Msg msg : mStore.mMsgs) {
                if (m != null && msg.memberId == m.id && String.valueOf(msg.id).equals(r.s("message_id"))) {
                    msg.read = true;
                    return ok("");
                }
            }
            return m == null ? relogin() : fail(0, "Message not found.");
        });
        routes.put("/dispatch/next", this::next);
        routes.put("/dispatch/inbox", r -> {
            // The operator's system message to a member (member_id, title, content).
            Store.Member m = mStore.mMembers.get(Store.num(r.s("member_id")).intValue());
            if (m == null) {
                return fail(0, "Member not found.");
            }
            mStore.inbox(m.id, r.s("title"), r.s("content"));
            return ok("");
        });
        routes.put("/api/get_order_list.asp", this::legacyList);
        routes.put("/api/get_price.asp", r -> {
            Quote q = price(r.s("cartype"), r.s("service_type"), Store.num(r.s("distance")), Store.num(r.s("alltime")),
                    r.s("starttime"), r.s("startcity"), null, null, mStore.mMembers.get(Store.num(r.s("memberid")).intValue()), r.lang());
            return q.error != null ? legacyFail(q.error, false)
                    : m("status", 1, "zongjia", Store.money(q.usd), "price_rmb", Store.money(q.rmb));
        });
        routes.put("/EmosAPI/api/Emos/UpdateLongLat", r -> {
            mStore.mSchoolPositions.put(r.s("id"), r.s("longlat"));
            return m("code", true, "msg", "ok");
        });
    }

    // ---- cars and prices ----

    private Object vehicles(Req r) {
        List<Object> out = new ArrayList<>();
        if (Store.city(r.s("city_pyname")) != null) {
            for (String[] v : Store.VEHICLES) {
                if (!("7".equals(r.s("use_type")) && "1".equals(v[0]))) {
                    out.add(m("code", v[0], "name", t(r.lang(), v[1], v[2]), "site_count", Integer.parseInt(v[3]),
                            "advance_time", Integer.parseInt(v[4])));
                }
            }
        }
        return ok(out);
    }

    static class Quote {
        double originUsd, usd, rmb;
        String discount = "", error;
    }

    /**
     * Base + per km + per minute of the car type, times the city's factor, 1.2 at night (23:00-06:00)
     * and 1.15 at peak hours (07:00-09:00, 17:00-19:00); 10% off a member's first paid ride. Hong
     * Kong airport transfers have fixed fares instead.
     */
    private Quote price(String vehicle, String useType, double kilo, double minute, String startTime, String city,
                        JsonObject origin, JsonObject destination, Store.Member m, String lang) {
        Quote q = new Quote();
        String[] v = Store.vehicle(vehicle);
        String[] c = Store.city(city);
        double[] fixed = hkFare(origin, destination);
        int hour = Store.hour(startTime);
        if (v == null) {
            q.error = "Unknown car type.";
        } else if (fixed != null) {
            q.originUsd = q.usd = fixed[hour < 6 ? 1 : 0];
        } else if (c == null) {
            q.error = "There is no service in this city yet.";
        } else if ("7".equals(useType) && "1".equals(v[0])) {
            q.error = "This car type is not available for a day charter.";
        } else {
            double fare = (Store.num(v[5]) + Store.num(v[6]) * kilo + Store.num(v[7]) * minute) * Store.num(c[6])
                    * (Store.night(hour) ? 1.2 : Store.peak(hour) ? 1.15 : 1);
            q.originUsd = q.usd = Store.round2(fare);
            if (m != null && firstRide(m)) {
                q.usd = Store.round2(fare * 0.9);
                q.discount = t(lang, "First ride [10% off]", "首单[9折]");
            }
        }
        q.rmb = Store.round2(q.usd * Store.RMB_PER_USD);
        return q;
    }

    private boolean firstRide(Store.Member m) {
        for (Store.Trip t : mStore.mTrips.values()) {
            if (t.memberId == m.id && t.payState == 1) {
                return false;
            }
        }
        return true;
    }

    /** {day fare, night fare} when the trip runs from Hong Kong airport to a fixed-fare zone. */
    private static double[] hkFare(JsonObject origin, JsonObject destination) {
        double[] o = Store.latLng(origin), d = Store.latLng(destination);
        if (o == null || d == null || Store.km(o, HK_AIRPORT) > 3) {
            return null;
        }
        for (double[] zone : HK_ZONES) {
            if (Store.km(d, zone) < 3) {
                return new double[]{zone[2], zone[3]};
            }
        }
        return null;
    }

    private Object quote(Req r) {
        Quote q = price(r.s("vehicle_code"), r.s("use_type"), Store.num(r.s("kilo")), Store.num(r.s("minute")),
                r.s("start_time"), r.s("city_pyname"), r.obj("origin"), r.obj("destination"),
                mStore.mMembers.get(Store.num(r.s("member_id")).intValue()), r.lang());
        return q.error != null ? fail(0, q.error) : ok(m("total_currency_fee", Store.money(q.usd),
                "total_fee", Store.money(q.rmb), "origin_currency_fee", Store.money(q.originUsd), "discountDesc", q.discount));
    }

    /** Code 2 asks the member to confirm a night (Identification "0") or peak ("1") fare. */
    private Object nightPost(Req r) {
        int hour = Store.hour(r.s("start_time"));
        String lang = r.lang();
        if (Store.night(hour)) {
            return m("code", 2, "message", "", "data", m("title", t(lang, "Night service", "夜间服务"),
                    "message", t(lang, "Fares between 23:00 and 06:00 are 20% higher. Book anyway?", "23:00至06:00车费上浮20%，是否继续预订？"),
                    "buttonNo", t(lang, "Not now", "暂不"), "buttonYes", t(lang, "Book", "继续预订"), "Identification", "0"));
        }
        if (Store.peak(hour)) {
            return m("code", 2, "message", "", "data", m("title", t(lang, "Peak hours", "高峰时段"),
                    "message", t(lang, "Fares at peak hours (07:00-09:00, 17:00-19:00) are 15% higher. Book anyway?",
                            "高峰时段（07:00-09:00、17:00-19:00）车费上浮15%，是否继续预订？"),
                    "buttonNo", t(lang, "Another car", "换个车型"), "buttonYes", t(lang, "Book", "继续预订"), "Identification", "1"));
        }
        return ok("");
    }

    // ---- trips ----

    /** The location as sent, with the percent-encoded address decoded. */
    private static JsonObject decoded(JsonObject location) {
        if (location == null) {
            return null;
        }
        JsonObject copy = location.deepCopy();
        copy.addProperty("address", Req.decode(Store.str(location, "address")));
        return copy;
    }

    /** 1 for a trip from or to an airport, 2 for a railway station, booked under another service; else 0. */
    private static int otherService(String useType, String from, String to) {
        String airport = "(?is).*(airport|机场).*", station = "(?is).*(railway station|train station|火车站|高铁站).*|.*站\\s*";
        if ("7".equals(useType)) {
            return 0;
        }
        if ((from.matches(airport) && !"1".equals(useType)) || (to.matches(airport) && !"1".equals(useType) && !"2".equals(useType))) {
            return 1;
        }
        if ((from.matches(station) && !"3".equals(useType)) || (to.matches(station) && !"3".equals(useType) && !"4".equals(useType))) {
            return 2;
        }
        return 0;
    }

    private Object create(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        String lang = r.lang(), useType = r.s("use_type");
        JsonObject origin = decoded(r.obj("origin")), destination = decoded(r.obj("destination"));
        if (origin == null) {
            return fail(0, "Please choose where to start.");
        }
        if (destination == null) {
            destination = origin.deepCopy();
        }
        Quote q = price(r.s("vehicle"), useType, Store.num(r.s("kilo")), Store.num(r.s("minute")), r.s("start_time"),
                Store.str(origin, "city_pyname"), origin, destination, m, lang);
        if (q.error != null) {
            return fail(0, q.error);
        }
        int other = hkFare(origin, destination) != null ? 0
                : otherService(useType, Store.str(origin, "address"), Store.str(destination, "address"));
        if (other != 0) {
            return ok(m("data_type", other, "data_type_message", other == 1
                    ? t(lang, "Trips from or to an airport are booked as an airport transfer, with the flight number.", "往返机场请使用接送机服务预订。")
                    : t(lang, "Trips from or to a railway station are booked as a station transfer, with the train number.", "往返火车站请使用接送站服务预订。")));
        }
        String[] v = Store.vehicle(r.s("vehicle"));
        Date start = Store.parseTime(r.s("start_time"));
        if (start == null) {
            return fail(0, "Please choose the time of the trip.");
        }
        int lead = "7".equals(useType) ? 1440 : Integer.parseInt(v[4]);
        if (!"0".equals(useType) && !"5".equals(useType)
                && (start.getTime() - System.currentTimeMillis()) / Store.MINUTE < lead - 2) {
            return fail(0, "Please book this car at least " + lead + " minutes ahead.");
        }
        int passengers = Math.max(1, Store.num(r.s("passenger_count")).intValue());
        if (passengers > Integer.parseInt(v[3])) {
            return fail(0, "This car takes at most " + v[3] + " passengers.");
        }
        Store.Trip t = new Store.Trip();
        t.created = t.stateTime = System.currentTimeMillis();
        t.no = "MT" + Store.format(t.created, "yyyyMMdd") + String.format("%04d", mStore.mNextTrip++);
        t.memberId = m.id;
        t.useType = useType;
        t.vehicle = v[0];
        t.startTime = r.s("start_time");
        t.days = Store.num(r.s("days"));
        t.kilo = Store.num(r.s("kilo"));
        t.minute = Store.num(r.s("minute"));
        t.origin = origin;
        t.destination = destination;
        t.passenger = r.obj("passenger");
        t.flight = r.obj("flight");
        t.train = r.obj("train");
        t.passengers = passengers;
        t.usd = q.usd;
        t.rmb = q.rmb;
        t.originUsd = q.originUsd;
        t.discount = q.discount;
        mStore.mTrips.put(t.no, t);
        return ok(m("data_type", 0, "order_number", t.no, "vehicle", t(lang, v[1], v[2]), "start_time", t.startTime,
                "use_type", Store.useTypeName(useType, lang), "days", plain(t.days),
                "total_currency_fee", Store.money(t.usd), "total_fee", Store.money(t.rmb)));
    }

    static String plain(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    /** The member's own trip, or null. */
    private Store.Trip own(Store.Member m, String orderNumber) {
        Store.Trip t = mStore.mTrips.get(orderNumber);
        return t != null && t.memberId == m.id ? t : null;
    }

    /** Keys of a trip that every list and the detail read. */
    private static Map<String, Object> row(Store.Trip t, String lang) {
        String[] v = Store.vehicle(t.vehicle), d = t.driver;
        return m("order_number", t.no, "vehicle", t(lang, v[1], v[2]), "start_time", t.startTime,
                "use_type", Store.useTypeName(t.useType, lang), "use_type_code", t.useType,
                "car_details", t(lang, v[3] + " seats, " + v[8] + " or similar", v[3] + "座，" + v[8] + "或同级车型"),
                "trip_code", String.valueOf(t.code), "trip_state", Store.stateName(t.code, lang),
                "trip_status", Store.stateName(t.code, lang), "days", plain(t.days),
                "latest_pay_time", Store.format(t.latestPay(), "yyyy-MM-dd HH:mm:ss"),
                "vehicle_number", d != null ? d[2] : "", "vehicle_colour", d != null ? d[4] : "", "vehicle_brand", d != null ? d[3] : "",
                "origin_address_en", Store.str(t.origin, "address"), "destination_address_en", Store.str(t.destination, "address"),
                "total_fee_currency", Store.money(t.usd), "total_fee_rmb", Store.money(t.rmb));
    }

    private Object list(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        Set<String> codes = new HashSet<>(Arrays.asList(r.s("trip_state").split(",")));
        List<Store.Trip> found = new ArrayList<>();
        for (Store.Trip t : mStore.mTrips.values()) {
            if (t.memberId == m.id && !t.hidden && codes.contains(String.valueOf(t.code))) {
                found.add(0, t);
            }
        }
        return ok(m("total", found.size(), "rows", page(found, r.s("page_index"), r.s("page_size"), t -> row(t, r.lang()))));
    }

    interface Row<T> {
        Object of(T item);
    }

    static <T> List<Object> page(List<T> items, String index, String size, Row<T> row) {
        int pageSize = Math.max(1, Store.num(size).intValue() > 0 ? Store.num(size).intValue() : 10);
        int from = (Math.max(1, Store.num(index).intValue()) - 1) * pageSize;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < Math.min(items.size(), from + pageSize); i++) {
            out.add(row.of(items.get(i)));
        }
        return out;
    }

    private Object detail(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        Store.Trip t = own(m, r.s("order_number"));
        if (t == null) {
            return fail(0, "Order not found.");
        }
        Map<String, Object> out = row(t, r.lang());
        out.put("ry_adminid", t.driver != null ? t.driver[0] : Store.SERVICE_ID);
        out.put("kilo", plain(t.kilo));
        out.put("minute", plain(t.minute));
        out.put("total_fee", Store.money(t.rmb));
        out.put("total_currency_fee", Store.money(t.usd));
        out.put("pay_state", t.payState);
        out.put("pay_method", t.payMethod);
        out.put("cancel_reason", t.cancelReason);
        out.put("passenger_count", t.passengers);
        out.put("origin", t.origin);
        out.put("destination", t.destination);
        out.put("passenger", t.passenger != null ? t.passenger : new JsonObject());
        out.put("flight", t.flight != null ? t.flight : new JsonObject());
        out.put("train", t.train != null ? t.train : new JsonObject());
        return ok(out);
    }

    /** Unpaid trips and trips not yet on board may be cancelled. */
    private static boolean cancellable(Store.Trip t) {
        return t.code == 0 || t.code == 1 || t.code == 3 || t.code == 4 || t.code == 5;
    }

    /** A driver already on the way keeps $5 (at most the fare). */
    private static double cancelFee(Store.Trip t) {
        return t.code == 3 || t.code == 5 ? Math.min(5, t.usd) : 0;
    }

    private Object cancelCheck(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        Store.Trip t = own(m, r.s("order_number"));
        if (t == null || !cancellable(t)) {
            return fail(2, t == null ? "Order not found." : "This trip can no longer be cancelled.");
        }
        String lang = r.lang(), fee = Store.money(cancelFee(t)), back = Store.money(t.usd - cancelFee(t));
        if (t.payState == 0) {
            return ok(t(lang, "Cancel this unpaid order?", "确定取消这个未支付的订单吗？"));
        }
        return ok(cancelFee(t) == 0 ? t(lang, "$" + back + " will be refunded in full. Cancel this trip?", "将全额退款$" + back + "，确定取消行程吗？")
                : t(lang, "Your driver is on the way: $" + fee + " is kept and $" + back + " refunded. Cancel this trip?",
                "司机已出发，将收取$" + fee + "，退款$" + back + "，确定取消行程吗？"));
    }

    /** Unpaid: cancelled (11). Paid: refunded at once (13), or refunding less the fee (12) once a driver set off. */
    private Object cancel(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        Store.Trip t = own(m, r.s("order_number"));
        if (t == null || !cancellable(t)) {
            return fail(2, t == null ? "Order not found." : "This trip can no longer be cancelled.");
        }
        String lang = m.lang, back = Store.money(t.usd - cancelFee(t));
        t.code = t.payState == 0 ? 11 : cancelFee(t) > 0 ? 12 : 13;
        t.stateTime = System.currentTimeMillis();
        t.cancelReason = r.s("cancel_reason");
        String text = t.payState == 0 ? t(lang, "Order " + t.no + " has been cancelled.", "订单" + t.no + "已取消。")
                : t(lang, "Order " + t.no + " has been cancelled; $" + back + " will be refunded.", "订单" + t.no + "已取消，将退款$" + back + "。");
        mStore.inbox(m.id, t(lang, "Order cancelled", "订单已取消"), text);
        return ok(text);
    }

    private Object hide(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        Store.Trip t = own(m, r.s("order_number"));
        if (t == null || (t.code >= 1 && t.code <= 6)) {
            return fail(0, t == null ? "Order not found." : "A trip in progress cannot be deleted.");
        }
        if (t.code == 0) {
            t.code = 11;
            t.cancelReason = "deleted";
        }
        t.hidden = true;
        return ok("The order has been deleted.");
    }

    private Object review(Req r) {
        Store.Trip t = mStore.mTrips.get(r.s("order_number"));
        String car = r.s("rank_car"), service = r.s("rank_service");
        if (t == null || t.code != 9) {
            return fail(0, "Only completed trips can be rated.");
        }
        if (!"0".equals(t.rankCar) && !"0".equals(t.rankService)) {
            return fail(0, "This trip has already been rated.");
        }
        if (!car.matches("[123]") || !service.matches("[123]")) {
            return fail(0, "Please rate the driver and the service.");
        }
        if (("3".equals(car) && r.s("reason_car").isEmpty()) || ("3".equals(service) && r.s("reason_service").isEmpty())) {
            return fail(0, "Please tell us what went wrong.");
        }
        t.rankCar = car;
        t.rankService = service;
        t.reasonCar = r.s("reason_car");
        t.reasonService = r.s("reason_service");
        return ok("Thank you for your review.");
    }

    private Object reasons(Req r) {
        boolean pairs = r.path.endsWith("_New");
        String name = r.s("name");
        String[][] texts = pairs ? ("reason_service".equals(name) ? Store.REASON_SERVICE : "reason_car".equals(name) ? Store.REASON_CAR : null)
                : ("cancellation_reason_before".equals(name) ? Store.CANCEL_BEFORE : "cancellation_reason_after".equals(name) ? Store.CANCEL_AFTER : null);
        if (texts == null) {
            return fail(0, "Unknown list " + name + ".");
        }
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            out.add(pairs ? m("m_Item1", String.valueOf(i + 1), "m_Item2", t(r.lang(), texts[i])) : t(r.lang(), texts[i]));
        }
        return ok(out);
    }

    // ---- the driver ----

    /** Where the driver is: waiting (4), driving to the start (5), at the start (3), driving the member (6). */
    private Object driverPosition(Req r) {
        Store.Trip t = mStore.mTrips.get(r.s("orderNumber"));
        double[] o = t != null ? Store.latLng(t.origin) : null, d = t != null ? Store.latLng(t.destination) : null;
        if (t == null || t.driverStart == null || o == null || d == null || t.code < 3 || t.code > 6) {
            return fail(0, "No driver is on this trip.");
        }
        double[] from = t.code == 6 ? o : t.code == 3 ? o : t.driverStart, to = t.code == 6 ? d : o;
        double total = Store.km(from, to);
        double done = t.code == 5 || t.code == 6 ? (System.currentTimeMillis() - t.stateTime) / 3600000.0 * SPEED : 0;
        double f = total == 0 ? 1 : Math.min(1, done / total);
        return ok(m("latitude", from[0] + (to[0] - from[0]) * f, "longitude", from[1] + (to[1] - from[1]) * f,
                "direction", Math.round(Store.bearing(from, to)), "duration", Math.round(total * (1 - f) / SPEED * 3600)));
    }

    /**
     * Dispatch: paid (1) → car assigned (4, reservations) or driver on the way (5, DS) → arrived (3,
     * DA) → on board (6, CS) → completed (9, CA); refunding (12) → refunded (13). Each step pushes
     * {"PushFlag","order_number"} to the member over IM; "flag" replaces the pushed flag (e.g. HO).
     */
    private Object next(Req r) {
        Store.Trip t = mStore.mTrips.get(r.s("order_number"));
        if (t == null) {
            return fail(0, "Order not found.");
        }
        Store.Member m = mStore.mMembers.get(t.memberId);
        String lang = m != null ? m.lang : "en", flag = "";
        int before = t.code;
        if (t.code == 1) {
            assign(t, lang);
            t.code = "0".equals(t.useType) || "5".equals(t.useType) ? 5 : 4;
        } else if (t.code == 4 || t.code == 5 || t.code == 3 || t.code == 6 || t.code == 12) {
            t.code = t.code == 4 ? 5 : t.code == 5 ? 3 : t.code == 3 ? 6 : t.code == 6 ? 9 : 13;
        } else {
            return fail(0, "Order " + t.no + " cannot move on from \"" + Store.stateName(t.code, "en") + "\".");
        }
        t.stateTime = System.currentTimeMillis();
        String[] d = t.driver;
        if (t.code == 4) {
            mStore.imSend(d[0], String.valueOf(t.memberId), t(lang, "Hello, I am " + d[1] + ", your driver. See you at "
                    + t.startTime + ".", "您好，我是您的司机" + d[1] + "，" + t.startTime + "见。"), "");
        } else if (t.code == 5) {
            flag = "DS";
        } else if (t.code == 3) {
            flag = "DA";
        } else if (t.code == 6) {
            flag = "CS";
        } else if (t.code == 9) {
            flag = "CA";
            mStore.inbox(t.memberId, t(lang, "Trip completed", "行程已完成"), t(lang, "Order " + t.no
                    + " is completed. Thank you for riding with us.", "订单" + t.no + "已完成，感谢您的乘坐。"));
        } else {
            mStore.inbox(t.memberId, t(lang, "Refund completed", "退款完成"), t(lang, "The refund of order " + t.no
                    + " has been paid back to you.", "订单" + t.no + "的退款已退回。"));
        }
        if (!flag.isEmpty()) {
            flag = r.s("flag").isEmpty() ? flag : r.s("flag");
            mStore.imSend("system", String.valueOf(t.memberId), pushText(flag, d, lang),
                    BackendServer.GSON.toJson(m("PushFlag", flag, "order_number", t.no)));
        }
        return ok(m("order_number", t.no, "from", String.valueOf(before), "trip_code", String.valueOf(t.code),
                "trip_state", Store.stateName(t.code, "en"), "PushFlag", flag));
    }

    private static String pushText(String flag, String[] d, String lang) {
        switch (flag) {
            case "DS":
                return t(lang, "Your driver " + d[1] + " is on the way: " + d[4] + " " + d[3] + ", " + d[2] + ".",
                        "司机" + d[1] + "正在赶来：" + d[3] + "，" + d[2] + "。");
            case "DA":
                return t(lang, "Your driver has arrived at the pick-up point.", "司机已到达上车地点。");
            case "CS":
                return t(lang, "You are on board. Have a good trip.", "您已上车，祝您旅途愉快。");
            default:
                return t(lang, "You have arrived. Please rate your trip.", "您已到达目的地，请评价本次行程。");
        }
    }

    /** The car type's driver, with a plate of the trip's city, starting 1.5 km from the pick-up point. */
    private void assign(Store.Trip t, String lang) {
        String[] v = Store.vehicle(t.vehicle), c = Store.city(Store.str(t.origin, "city_pyname"));
        String plate = (c != null && "020".equals(c[2]) ? "粤A·" : "粤B·") + v[12];
        t.driver = new String[]{"driver" + v[0], t(lang, v[10], v[11]), plate, v[8], v[9]};
        double[] o = Store.latLng(t.origin);
        if (o != null) {
            double angle = Math.toRadians(Math.abs(t.no.hashCode()) % 360);
            t.driverStart = new double[]{o[0] + 1.5 / 111 * Math.cos(angle),
                    o[1] + 1.5 / (111 * Math.cos(Math.toRadians(o[0]))) * Math.sin(angle)};
        }
        mStore.inbox(t.memberId, t(lang, "Car assigned", "已派车"), t(lang, "Order " + t.no + ": " + t.driver[1]
                + " will drive you in a " + v[9] + " " + v[8] + ", plate " + plate + ".", "订单" + t.no + "：司机" + t.driver[1]
                + "，" + v[8] + "，车牌" + plate + "。"));
    }

    // ---- addresses ----

    /** The member's latest distinct start (or destination) addresses in a city, newest first. */
    private Object recent(Req r, boolean starts) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        int size = Store.num(r.s("size")).intValue() > 0 ? Store.num(r.s("size")).intValue() : 10;
        List<Object> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Store.Trip> trips = new ArrayList<>(mStore.mTrips.values());
        for (int i = trips.size() - 1; i >= 0 && out.size() < size; i--) {
            Store.Trip t = trips.get(i);
            JsonObject loc = starts ? t.origin : t.destination;
            double[] p = Store.latLng(loc);
            String address = Store.str(loc, "address");
            if (t.memberId == m.id && p != null && sameCity(Store.str(loc, "city_pyname"), r.s("city")) && seen.add(address)) {
                out.add(m("address", address, "latitud", p[0], "longitude", p[1]));
            }
        }
        return ok(out);
    }

    private static boolean sameCity(String a, String b) {
        String[] ca = Store.city(a), cb = Store.city(b);
        return ca != null ? ca == cb : a.equalsIgnoreCase(b);
    }

    private Object addresses(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        List<Object> out = new ArrayList<>();
        for (Store.Addr a : mStore.mAddrs) {
            if (a.memberId == m.id && a.type.equals(r.s("type"))) {
                out.add(m("ID", a.id, "AddressEn", a.address, "CityEn", a.city, "Latitude", a.lat, "Longitude", a.lng));
            }
        }
        return ok(out);
    }

    private Object addAddress(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        if (r.s("address_en").isEmpty() || !r.s("type").matches("[12]")) {
            return fail(0, "Please choose an address.");
        }
        Store.Addr a = new Store.Addr();
        a.id = mStore.mNextAddr++;
        a.memberId = m.id;
        a.type = r.s("type");
        a.city = r.s("city_en");
        a.address = r.s("address_en");
        a.lat = Store.num(r.s("latitud"));
        a.lng = Store.num(r.s("longitude"));
        mStore.mAddrs.add(a);
        return ok(m("ID", a.id));
    }

    private Object deleteAddress(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        for (Iterator<Store.Addr> it = mStore.mAddrs.iterator(); it.hasNext(); ) {
            Store.Addr a = it.next();
            if (a.memberId == m.id && String.valueOf(a.id).equals(r.s("home_company_address_id"))) {
                it.remove();
                return ok("The address has been deleted.");
            }
        }
        return fail(0, "Address not found.");
    }

    private Object messages(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        List<Store.Msg> mine = new ArrayList<>();
        for (Store.Msg msg : mStore.mMsgs) {
            if (msg.memberId == m.id) {
                mine.add(0, msg);
            }
        }
        return ok(m("total", mine.size(), "rows", page(mine, r.s("page_index"), r.s("page_size"), msg -> m("id", msg.id,
                "send_time", Store.format(msg.time, "yyyy-MM-dd HH:mm:ss"), "title", msg.title, "content", msg.content,
                "is_read", msg.read))));
    }

    // ---- legacy order list: ostate 1 unpaid, 2 paid, 3 in progress, 4 completed, 5 cancelled or refunded ----

    private Object legacyList(Req r) {
        Store.Member m = mStore.auth(r.s("memberid"), r.s("membercid"));
        if (m == null) {
            Map<String, Object> out = legacyFail("Please sign in again.", true);
            out.put("pagecount", 0);
            return out;
        }
        String codes = new String[]{",0,1,2,3,4,5,6,9,11,12,13,", ",0,", ",1,", ",1,2,3,4,5,6,", ",9,", ",11,12,13,"}
                [Math.max(0, Math.min(5, Store.num(r.s("ostate")).intValue()))];
        List<Store.Trip> found = new ArrayList<>();
        for (Store.Trip t : mStore.mTrips.values()) {
            if (t.memberId == m.id && !t.hidden && codes.contains("," + t.code + ",")) {
                found.add(0, t);
            }
        }
        String lang = r.lang();
        List<Object> rows = page(found, r.s("page"), "10", t -> {
            String[] v = Store.vehicle(t.vehicle), d = t.driver;
            return m("cartype", t(lang, v[1], v[2]), "starttime", t.startTime, "flight_startdate", t.startTime,
                    "time_type", "0".equals(t.useType) || "5".equals(t.useType) ? "0" : "1", "service_type", t.useType,
                    "service_type_txt", Store.useTypeName(t.useType, lang), "order_state_txt", Store.stateName(t.code, lang),
                    "flightno", Store.str(t.flight, "number"), "ordernumber", t.no,
                    "start_location_en", Store.str(t.origin, "address"), "end_location_en", Store.str(t.destination, "address"),
                    "zongjia", Store.money(t.usd), "ucode", d != null ? d[0] : "", "car_color", d != null ? d[4] : "",
                    "car_number", d != null ? d[2] : "", "car_brand", d != null ? d[3] : "");
        });
        return m("status", 1, "pagecount", (found.size() + 9) / 10, "orderlist", rows);
    }
}

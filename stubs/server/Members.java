// Back-end replacement, a stand-in for the app's server, which cannot be had: members and their codes.
package server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;

import static server.BackendServer.Reply;
import static server.BackendServer.Req;
import static server.BackendServer.fail;
import static server.BackendServer.legacyFail;
import static server.BackendServer.m;
import static server.BackendServer.ok;
import static server.BackendServer.relogin;

/**
 * Members: sign-up with an SMS code (web page or API), sign-in, profile, phone and password
 * changes, deletion; and the legacy .asp member calls. No SMS or mail can be sent: each code is
 * printed and readable at /test/last_code.
 */
class Members {
    private static final String API = "/api/v_2_0_0";
    private final Store mStore;

    Members(Store store) {
        mStore = store;
    }

    void register(Map<String, BackendServer.Route> routes) {
        routes.put("/memberpage/register", r -> registerPage(r, ""));
        routes.put("/memberpage/register/send", this::registerSend);
        routes.put("/memberpage/signup/ok", r -> Pages.page("Code sent", "Enter the code sent to +"
                + Pages.escape(r.s("areacode") + " " + r.s("phone")) + "."));
        routes.put(API + "/member/signup/send_mobile_code", r -> sendCode(r, "signup", false));
        routes.put(API + "/member/getback_password/send_mobile_code", r -> sendCode(r, "getback", true));
        routes.put(API + "/member/update_mobile/send_mobile_code", r -> {
            if (mStore.auth(r) == null) {
                return relogin();
            }
            return sendCode(r, "update_mobile", false);
        });
        routes.put(API + "/member/signup/checked_mobile_code", r -> checkCode(r, "signup"));
        routes.put(API + "/member/getback_password/checked_mobile_code", r -> checkCode(r, "getback"));
        routes.put(API + "/member/signup", this::signUp);
        routes.put(API + "/member/signin", this::signIn);
        routes.put(API + "/member/signin/state", this::state);
        routes.put(API + "/member/details", this::details);
        routes.put(API + "/member/update", this::update);
        routes.put(API + "/member/upload_face", r -> {
            Store.Member m = mStore.auth(r);
            return m == null ? relogin() : ok(saveFace(r, m, Base64.getMimeDecoder().decode(r.s("face_img").replaceAll("^data:[^,]*,", ""))));
        });
        routes.put(API + "/member/delete", this::delete);
        routes.put(API + "/getback_password/update_password", this::forgottenPassword);
        routes.put(API + "/member/update_mobile", this::updateMobile);
        routes.put(API + "/member/reset_password", this::resetPassword);
        registerLegacy(routes);
    }

    private static String[] phone(Req r) {
        JsonObject p = r.obj("phone_number");
        return new String[]{Store.digits(Store.str(p, "area")), Store.digits(Store.str(p, "number"))};
    }

    private static boolean validPassword(String password) {
        return password.length() >= 6 && password.length() <= 20;
    }

    private Reply registerPage(Req r, String error) {
        StringBuilder options = new StringBuilder();
        for (String[] c : Store.COUNTRIES) {
            options.append("<option value=\"").append(c[0]).append("\">").append(c[1]).append(" +").append(c[0]).append("</option>");
        }
        return Pages.page("Register", "<form action=\"/memberpage/register/send\" method=\"get\">"
                + "<input type=\"hidden\" name=\"language\" value=\"" + Pages.escape(r.lang()) + "\">"
                + "<p><select name=\"areacode\">" + options + "</select></p>"
                + "<p><input name=\"phone\" type=\"tel\" placeholder=\"Mobile number\"></p>"
                + "<p><button type=\"submit\">Send code</button></p></form><p style=\"color:#c00\">" + error + "</p>");
    }

    /** Sends the sign-up code, then hands the number back to the app through /signup/ok. */
    private Reply registerSend(Req r) throws Exception {
        String area = Store.digits(r.s("areacode")), number = Store.digits(r.s("phone"));
        if (area.isEmpty() || number.length() < 5 || number.length() > 15) {
            return registerPage(r, "Please enter a valid mobile number.");
        }
        if (mStore.find(area + number) != null) {
            return registerPage(r, "This number is already registered. Please sign in.");
        }
        mStore.issueCode("signup", area + number);
        String areaName = area;
        for (String[] c : Store.COUNTRIES) {
            if (c[0].equals(area)) {
                areaName = c[1];
            }
        }
        return Reply.redirect("/memberpage/signup/ok?areacode=" + area + "&areaname="
                + URLEncoder.encode(areaName, "UTF-8").replace("+", "%20") + "&phone=" + number);
    }

    private Object sendCode(Req r, String purpose, boolean mustExist) {
        String[] p = phone(r);
        if (p[0].isEmpty() || p[1].length() < 5) {
            return fail(0, "Please enter a valid mobile number.");
        }
        if (!mStore.checkCaptcha(r.s("client"), r.s("img_code"))) {
            return fail(0, "The picture code is wrong. Please try again.");
        }
        Store.Member owner = mStore.find(p[0] + p[1]);
        if (mustExist && owner == null) {
            return fail(0, "This number is not registered.");
        }
        if (!mustExist && owner != null) {
            return fail(0, "This number is already registered.");
        }
        mStore.issueCode(purpose, p[0] + p[1]);
        return ok("The verification code has been sent.");
    }

    private Object checkCode(Req r, String purpose) {
        String[] p = phone(r);
        return mStore.checkCode(purpose, p[0] + p[1], r.s("code"), false) ? ok("")
                : fail(0, "The verification code is wrong or has expired.");
    }

    private Object signUp(Req r) {
        String[] p = phone(r);
        if (mStore.find(p[0] + p[1]) != null) {
            return fail(0, "This number is already registered.");
        }
        if (!validPassword(r.s("password")) || r.s("full_name").isEmpty()) {
            return fail(0, "Please enter your name and a password of 6 to 20 characters.");
        }
        if (!mStore.checkCode("signup", p[0] + p[1], r.s("mobile_code"), true)) {
            return fail(0, "The verification code is wrong or has expired.");
        }
        Store.Member m = mStore.newMember(p[0], p[1], "", r.s("password"));
        m.fullname = r.s("full_name");
        m.nationality = r.s("nationality");
        m.gender = r.s("gender").isEmpty() ? "1" : r.s("gender");
        m.mobileChecked = true;
        welcome(m, r.lang());
        return ok("Registered");
    }

    private void welcome(Store.Member m, String lang) {
        mStore.inbox(m.id, Store.t(lang, "Welcome", "欢迎"), Store.t(lang, "Welcome to MaiTexi, " + m.fullname
                + ". Bind a card to pay for your rides in one tap.", "欢迎使用 MaiTexi，" + m.fullname + "。绑定银行卡即可一键支付车费。"));
    }

    private Object signIn(Req r) {
        String username = r.s("username");
        Store.Member m = mStore.find(username);
        if (m == null || !m.password.equals(Store.hash(r.s("password")))) {
            return fail(0, "The user name or password is wrong.");
        }
        return ok(m("id", String.valueOf(m.id), "token", mStore.signIn(m, r.lang()), "face", m.face,
                "fullname", m.fullname, "ry_token", m.rcToken, "username", username.contains("@") ? m.email : m.phone(),
                "ismobile_checked", m.mobileChecked ? "1" : "0"));
    }

    /** bindcode "2": the bound card has expired and a new one must be bound before paying. */
    private Object state(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        if (m.card == null) {
            return ok(m("bindcode", "0", "message", ""));
        }
        return Payments.expired(m.card) ? ok(m("bindcode", "2", "message", "Your card has expired. Please bind a new card."))
                : ok(m("bindcode", "1", "message", ""));
    }

    private Object details(Req r) {
        Store.Member m = mStore.auth(r);
        return m == null ? relogin() : ok(m("phone", m("area", m.area, "number", m.number), "nationality", m.nationality,
                "fullname", m.fullname, "face", m.face, "gender", m.gender, "email", m.email));
    }

    private Object update(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        Store.Member other = r.s("email").isEmpty() ? null : mStore.find(r.s("email"));
        if (other != null && other != m) {
            return fail(0, "This e-mail address is used by another account.");
        }
        if (r.s("fullname").isEmpty()) {
            return fail(0, "Please enter your name.");
        }
        m.fullname = r.s("fullname");
        // the app sends the whole record from its stored user, which a phone sign-in leaves
        // without these three: an empty one stays as it was
        m.gender = r.s("gender").isEmpty() ? m.gender : r.s("gender");
        m.email = r.s("email").isEmpty() ? m.email : r.s("email");
        m.nationality = r.s("nationality").isEmpty() ? m.nationality : r.s("nationality");
        return ok("Saved");
    }

    private String saveFace(Req r, Store.Member m, byte[] image) {
        m.faceImage = image;
        m.face = r.base() + "/face/" + m.id + "?v=" + mStore.randomHex(6);
        return m.face;
    }

    private Object delete(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        m.deleted = true;
        m.token = "";
        return ok("Your account has been deleted.");
    }

    private Object forgottenPassword(Req r) {
        String[] p = phone(r);
        Store.Member m = mStore.find(p[0] + p[1]);
        if (m == null) {
            return fail(0, "This number is not registered.");
        }
        if (!validPassword(r.s("new_password"))) {
            return fail(0, "The password must have 6 to 20 characters.");
        }
        if (!mStore.checkCode("getback", p[0] + p[1], r.s("mobile_code"), true)) {
            return fail(0, "The verification code is wrong or has expired.");
        }
        m.password = Store.hash(r.s("new_password"));
        m.token = "";
        return ok("Your password has been changed.");
    }

    private Object updateMobile(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        String[] p = phone(r);
        Store.Member owner = mStore.find(p[0] + p[1]);
        if (owner != null && owner != m) {
            return fail(0, "This number is used by another account.");
        }
        if (!mStore.checkCode("update_mobile", p[0] + p[1], r.s("mobile_code"), true)) {
            return fail(0, "The verification code is wrong or has expired.");
        }
        m.area = p[0];
        m.number = p[1];
        m.mobileChecked = true;
        return ok("Your mobile number has been changed.");
    }

    private Object resetPassword(Req r) {
        Store.Member m = mStore.auth(r);
        if (m == null) {
            return relogin();
        }
        if (!m.password.equals(Store.hash(r.s("old_password")))) {
            return fail(0, "The old password is wrong.");
        }
        if (!validPassword(r.s("new_password"))) {
            return fail(0, "The password must have 6 to 20 characters.");
        }
        m.password = Store.hash(r.s("new_password"));
        m.token = "";
        return ok("Your password has been changed. Please sign in again.");
    }

    // ---- legacy .asp API: {status:1,...} or {status:0, errors, is_must_relogin} ----

    private void registerLegacy(Map<String, BackendServer.Route> routes) {
        routes.put("/api/getnowtime.asp", r -> m("status", 1, "t", Store.format(System.currentTimeMillis(), "yyyyMMddHHmmss")));
        routes.put("/api/send_verification_code.asp", r -> legacySend(r.s("username"), "legacy_reg"));
        routes.put("/api/reg_send_email_code.asp", r -> legacySend(r.s("email"), "email"));
        routes.put("/api/reg_comp_email_code.asp", r -> {
            if (!mStore.checkCode("email", r.s("email").toLowerCase(), r.s("checkcode"), false)) {
                return legacyFail("The verification code is wrong or has expired.", false);
            }
            mStore.mVerifiedEmails.add(r.s("email").toLowerCase());
            return m("status", 1);
        });
        routes.put("/api/reg.asp", this::legacyRegister);
        routes.put("/api/reg_save.asp", this::legacyRegSave);
        routes.put("/api/login.asp", this::legacyLogin);
        routes.put("/api/member_infor_save.asp", this::legacyEdit);
        routes.put("/api/sendpwd_link.asp", r -> {
            Store.Member m = mStore.find(r.s("username"));
            if (m == null || m.email.isEmpty()) {
                return legacyFail("No account uses this e-mail address.", false);
            }
            mStore.issueCode("getback", m.email.toLowerCase());
            return m("status", 1);
        });
        routes.put("/api/is_must_relogin.asp", r -> m("status", 1,
                "is_must_relogin", mStore.auth(r.s("memberid"), r.s("membercid")) == null ? "1" : "0"));
        routes.put("/api/save_head_pic.asp", r -> {
            Store.Member m = mStore.auth(r.s("memberid"), r.s("membercid"));
            if (m == null) {
                return legacyFail("Please sign in again.", true);
            }
            byte[] image = r.s("head_pic").isEmpty() ? r.body : Base64.getMimeDecoder().decode(r.s("head_pic"));
            return m("status", 1, "head_pic", saveFace(r, m, image));
        });
        routes.put("/v_2_0_0/invitationcode", r -> {
            for (Store.Member m : mStore.mMembers.values()) {
                if (!m.deleted && String.format("MT%04d", m.id).equalsIgnoreCase(r.s("code"))) {
                    return ok("");
                }
            }
            return fail(0, "This invitation code is not valid.");
        });
    }

    private Object legacySend(String who, String purpose) {
        if (who.isEmpty()) {
            return legacyFail("Please enter your e-mail address or mobile number.", false);
        }
        if (mStore.find(who) != null) {
            return legacyFail("This account is already registered.", false);
        }
        mStore.issueCode(purpose, who.contains("@") ? who.toLowerCase() : Store.digits(who));
        return m("status", 1);
    }

    private Object legacyRegister(Req r) {
        String who = r.s("username").contains("@") ? r.s("username").toLowerCase() : Store.digits(r.s("username"));
        if (mStore.find(r.s("username")) != null) {
            return legacyFail("This account is already registered.", false);
        }
        if (!validPassword(r.s("pwd")) || !mStore.checkCode("legacy_reg", who, r.s("checkcode"), true)) {
            return legacyFail("The verification code or the password is not valid.", false);
        }
        Store.Member m = who.contains("@") ? mStore.newMember("", "", who, r.s("pwd")) : mStore.newMember("", who, "", r.s("pwd"));
        welcome(m, r.lang());
        return m("status", 1);
    }

    private Object legacyRegSave(Req r) {
        String email = r.s("email").toLowerCase(), area = Store.digits(r.s("mobile_area")), number = Store.digits(r.s("mobile"));
        if (!mStore.mVerifiedEmails.contains(email)) {
            return legacyFail("Please verify your e-mail address first.", false);
        }
        if (mStore.find(email) != null || (!number.isEmpty() && mStore.find(area + number) != null)) {
            return legacyFail("This account is already registered.", false);
        }
        if (!validPassword(r.s("pwd")) || r.s("fullname").isEmpty()) {
            return legacyFail("Please enter your name and a password of 6 to 20 characters.", false);
        }
        Store.Member m = mStore.newMember(area, number, email, r.s("pwd"));
        m.fullname = r.s("fullname");
        m.nationality = r.s("country_name");
        mStore.mVerifiedEmails.remove(email);
        welcome(m, r.lang());
        return m("status", 1);
    }

    private Object legacyLogin(Req r) {
        Store.Member m = mStore.find(r.s("username"));
        if (m == null || !m.password.equals(Store.hash(r.s("pwd")))) {
            return legacyFail("The user name or password is wrong.", false);
        }
        return m("status", 1, "memberid", String.valueOf(m.id), "membercid", mStore.signIn(m, r.lang()),
                "ismobile_checked", m.mobileChecked ? "1" : "0", "username", m.email, "head_pic", m.face,
                "app_alias", "member" + m.id, "area_code", m.area, "fullname", m.fullname, "mobile", m.phone(),
                "token_infor", m("token", m.rcToken, "code", "200"), "errors", "");
    }

    private Object legacyEdit(Req r) {
        Store.Member m = mStore.auth(r.s("memberid"), r.s("membercid"));
        if (m == null) {
            return legacyFail("Please sign in again.", true);
        }
        String field = r.s("fieldname"), value = r.s(field);
        if ("username".equals(field)) {
            Store.Member other = mStore.find(value);
            if (!value.contains("@") || (other != null && other != m)) {
                return legacyFail("This e-mail address cannot be used.", false);
            }
            m.email = value;
        } else if ("fullname".equals(field) && !value.isEmpty()) {
            m.fullname = value;
        } else if ("whatsapp".equals(field)) {
            m.whatsapp = value;
        } else if ("facebook".equals(field)) {
            m.facebook = value;
        } else {
            return legacyFail("This field cannot be changed.", false);
        }
        return m("status", 1);
    }
}

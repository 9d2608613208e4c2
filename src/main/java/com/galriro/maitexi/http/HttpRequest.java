/*
 * Builds and sends the app's HTTP calls through xUtils. Each method creates fresh RequestParams,
 * attaches the verifier from HostnameVerifier, and passes the request with the caller's
 * ServerCallback to x.http(), so results arrive later on that callback. Three patterns appear
 * here: POST calls put fields into a TreeMap, sign it and send it as a url-encoded body with a
 * timestamp supplied by the caller; GET calls add body parameters directly, stamp the local time
 * and sign the collected parameters; and alipay and invitationcode target absolute HttpUrl
 * addresses and sign with sortKeyXu over a UTC timestamp. In every signed call the sign field is
 * computed last, over all the other fields.
 */
package com.galriro.maitexi.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.galriro.maitexi.util.ComparatorUtil;
import com.galriro.maitexi.util.Data;
import com.galriro.maitexi.util.DateUtil;
import com.galriro.maitexi.util.Hash256;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.Url;

import java.io.IOException;
import java.util.TreeMap;

import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 请求
 */
public class HttpRequest {

    /**
     * Created lazily as the single instance; the class keeps no other state, so callers share
     * nothing but this reference.
     */
    private static HttpRequest httpRequest;

    private HttpRequest() {
    }

    /**
     * Marked synchronized so that two threads calling at the same time cannot each create an
     * instance; every later call returns the same object.
     */
    public static synchronized HttpRequest getInstence() {
        if (httpRequest == null) {
            httpRequest = new HttpRequest();
        }
        return httpRequest;
    }


    /**
     * 获取服务器时间
     */
    public void getNowTime(Context context, ServerCallback<String> callback) {
        // Unsigned request that carries only the comefrom field, with no timestamp and no sign.
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.getNowTime);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params.addBodyParameter("comefrom", "android");
        x.http().get(params, callback);

    }

    /**
     * 支付成功通知
     */
    public void pay(String ordernumber, ServerCallback<String> callback) {
        // pay1 is an absolute address, so no base URL is prefixed, and the body carries
        // orderNumber alone, with no comefrom, timestamp or sign.
        TreeMap<String, String> params_= new TreeMap<>();
        RequestParams params = new RequestParams(HttpUrl.pay1);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params_.put("orderNumber", ordernumber);
        // If building the encoded body throws, the error is only printed and the post still goes
        // out without that body.
        try {
            params.setRequestBody(new UrlEncodeParamsBody(params_, "utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        x.http().post(params, callback);

    }


    /**
     * 获取价格
     */
    public void getPrice(Context context, String servertype, String tripType, String time_type, String time, String kilometer, String starttime, String memberid, String is_onecity, ServerCallback<String> callback) {
        // Fields are added straight to the RequestParams body list, and params2TreeMap gathers
        // them later for signing, so a field added after the sign line would not be covered by the
        // signature.
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.getPrice);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params.addBodyParameter("comefrom", "android");
        params.addBodyParameter("cartype", servertype);
        params.addBodyParameter("time_type", time_type);

        params.addBodyParameter("service_type", tripType);
        params.addBodyParameter("alltime", time);
        params.addBodyParameter("distance", kilometer);
        // startcity and endcity are read from the shared static fields Data.province and
        // Data.end_province, so whatever those fields hold at call time is sent.
        params.addBodyParameter("startcity", Data.province);

        params.addBodyParameter("endcity", Data.end_province);
        params.addBodyParameter("ver", SystemUtil.getVersionName(context));
        params.addBodyParameter("starttime", starttime);
        params.addBodyParameter("memberid", memberid);
        params.addBodyParameter("isonecity", is_onecity);
        params.addBodyParameter("lg", getDefaultLanguage(context));
        // Local clock formatted as fourteen digits: four for the year, then two each for month,
        // day, hour, minute and second, with no separators.
        params.addBodyParameter("timestap", DateUtil.format(System.currentTimeMillis(), "yyyyMMddHHmmss"));

        // params2TreeMap runs before sign is added, so the signature covers every other body field
        // in key order and never includes itself.
        params.addBodyParameter("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params2TreeMap(params))));
        x.http().get(params, callback);
    }


    /**
     * 获取验证码
     */
    public void sendCode(Context context, String username, String timestap, ServerCallback<String> callback) {
        // A TreeMap keeps its keys in natural string order, so the map handed to sortKey is
        // already sorted whatever order the puts happen in.
        TreeMap<String, String> params_ = new TreeMap<>();
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.sendCode);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params_.put("comefrom", "android");
        params_.put("username", username);
        // The caller supplies the timestamp; unlike the GET methods, this method does not stamp
        // the local time itself.
        params_.put("timestap", timestap);
        params_.put("lg", getDefaultLanguage(context));

        // Sign is put into the same map after the other fields, so it is computed from them and
        // then sent alongside them in the body.
        params_.put("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params_)));
        try {
            params.setRequestBody(new UrlEncodeParamsBody(params_, "utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        x.http().post(params, callback);
    }

    /**
     * 获取邮箱验证码
     */
    public void sendEmailCode(Context context, String email, String timestap, ServerCallback<String> callback) {
        TreeMap<String, String> params_ = new TreeMap<>();
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.sendEmailCode);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params_.put("comefrom", "android");
        params_.put("email", email);
        params_.put("timestap", timestap);
        params_.put("lg", getDefaultLanguage(context));
        // Unlike sendCode, this request also signs and sends the app version.
        params_.put("ver", SystemUtil.getVersionName(context));

        params_.put("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params_)));
        try {
            params.setRequestBody(new UrlEncodeParamsBody(params_, "utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        x.http().post(params, callback);
    }


    /**
     * 忘记密码
     */
    public void forgetPwd(Context context, String username, String timestap, ServerCallback<String> callback) {
        TreeMap<String, String> params_ = new TreeMap<>();
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.forgetPwd);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params_.put("comefrom", "android");
        params_.put("username", username);
        // The order of the puts does not matter, because the TreeMap sorts the keys to comefrom,
        // lg, timestap, username.
        params_.put("lg", getDefaultLanguage(context));
        params_.put("timestap", timestap);

        params_.put("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params_)));
        try {
            params.setRequestBody(new UrlEncodeParamsBody(params_, "utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        x.http().post(params, callback);
    }


    /**
     * 保存更改的用户信息
     */
    public void editInfo(Context context, String memberid, String membercid, String field, String value, String timestap, ServerCallback<String> callback) {
        TreeMap<String, String> params_ = new TreeMap<>();
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.editUserInfo);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params_.put("comefrom", "android");
        params_.put("memberid", memberid);
        params_.put("membercid", membercid);
        params_.put("lg", getDefaultLanguage(context));
        // fieldname is always sent, but a value is added only under one of the four recognised
        // names, so any other field sends no value; for example, field "whatsapp" with value "x"
        // adds fieldname=whatsapp and whatsapp=x.
        params_.put("fieldname", field);
        if ("fullname".equals(field)) {
            params_.put("fullname", value);
        }
        if ("whatsapp".equals(field)) {
            params_.put("whatsapp", value);
        }
        if ("facebook".equals(field)) {
            params_.put("facebook", value);
        }
        if ("username".equals(field)) {
            params_.put("username", value);
        }
        params_.put("timestap", timestap);

        params_.put("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params_)));
        try {
            params.setRequestBody(new UrlEncodeParamsBody(params_, "utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        x.http().post(params, callback);
    }


    /**
     * Posts the email and checkcode with language, app version and the caller's timestamp, signed
     * in the same way as the other TreeMap requests.
     */
    public void compRegisterEmailCode(Context context, String email, String checkcode, String timestap, ServerCallback<String> callback) {
        TreeMap<String, String> params_ = new TreeMap<>();
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.compRegisterEmailCode);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params_.put("comefrom", "android");
        params_.put("email", email);
        params_.put("checkcode", checkcode);
        params_.put("lg", getDefaultLanguage(context));
        params_.put("ver", SystemUtil.getVersionName(context));
        params_.put("timestap", timestap);

        params_.put("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params_)));
        try {
            params.setRequestBody(new UrlEncodeParamsBody(params_, "utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        x.http().post(params, callback);
    }


    /**
     * 注册保存
     */
    public void regSave(Context context, String email, String pwd, String country, String mobile, String mobile_area, String fullname, String timestap, ServerCallback<String> callback) {
        TreeMap<String, String> params_ = new TreeMap<>();
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.regSave);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params_.put("comefrom", "android");
        params_.put("email", email);
        // The password goes into the signed map as given, so the sign covers it along with the
        // profile fields.
        params_.put("pwd", pwd);
        params_.put("country_name", country);
        params_.put("mobile", mobile);
        params_.put("mobile_area", mobile_area);
        params_.put("fullname", fullname);
        params_.put("lg", getDefaultLanguage(context));
        params_.put("ver", SystemUtil.getVersionName(context));
        params_.put("timestap", timestap);

        params_.put("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params_)));
        try {
            params.setRequestBody(new UrlEncodeParamsBody(params_, "utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        x.http().post(params, callback);
    }


    /**
     * 订单列表
     */
    public void orderList(Context context, String memberid, String membercid, String oType, int page, ServerCallback<String> callback) {
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.orderList);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params.addBodyParameter("comefrom", "android");
        params.addBodyParameter("memberid", memberid);
        params.addBodyParameter("membercid", membercid);
        params.addBodyParameter("ostate", oType);
        // The page number becomes text through string concatenation; for example, page 2 is sent
        // as "2".
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("lg", getDefaultLanguage(context));
        params.addBodyParameter("timestap", DateUtil.format(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        params.addBodyParameter("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params2TreeMap(params))));
        x.http().get(params, callback);
    }

    /**
     * 获取阿里支付订单
     */
    public void alipay(String ordernumber, Context context, String ip, ServerCallback<String> callback) {
        // Absolute alipay address with no base URL; the fields differ from the other calls
        // (terminal, version, client_ip, client_device_id, UTC timestamp), and no comefrom or lg
        // is sent.
        RequestParams params = new RequestParams(HttpUrl.alipay);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params.addBodyParameter("terminal", "3");
        params.addBodyParameter("version", SystemUtil.getVersionName(context));
        params.addBodyParameter("client_ip", ip);
        params.addBodyParameter("client_device_id", SystemUtil.getDeviceId(context));
        params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
        params.addBodyParameter("ordernumber", ordernumber);
        // sortKeyXu produces the sign directly, without the Hash256 step that the other signed
        // calls apply.
        params.addBodyParameter("sign", ComparatorUtil.sortKeyXu(params2TreeMap(params)));
        x.http().get(params, callback);
    }

    /**
     * 邀请码
     */
    public void invitationcode(String code, Context context, String ip, ServerCallback<String> callback) {
        RequestParams params = new RequestParams(HttpUrl.invitationcode);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params.addBodyParameter("terminal", "3");
        params.addBodyParameter("version", SystemUtil.getVersionName(context));
        params.addBodyParameter("client_ip", ip);
        // Sends the same device id as alipay, but under the name device_info.
        params.addBodyParameter("device_info", SystemUtil.getDeviceId(context));
        params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
        params.addBodyParameter("code", code);
        // nonce_str is a fixed literal, so every call sends the same value, and the language goes
        // under "language" rather than "lg".
        params.addBodyParameter("nonce_str", "abcdef");
        params.addBodyParameter("language", getDefaultLanguage(context));
        params.addBodyParameter("sign", ComparatorUtil.sortKeyXu(params2TreeMap(params)));
        x.http().get(params, callback);
    }


    /**
     * 退出
     */
    public void logout(Context context, String memberid, String membercid, ServerCallback<String> callback) {
        // Signs memberid, membercid, comefrom and the local timestamp; no language is sent.
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.logout);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params.addBodyParameter("comefrom", "android");
        params.addBodyParameter("memberid", memberid);
        params.addBodyParameter("membercid", membercid);
        params.addBodyParameter("timestap", DateUtil.format(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        params.addBodyParameter("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params2TreeMap(params))));
        x.http().get(params, callback);
    }

    /**
     * 更新
     */
    public void update(String url, ServerCallback<String> callback) {
        // The URL is used exactly as given, with no base prefix, no parameters and no sign.
        RequestParams params = new RequestParams(url);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        x.http().get(params, callback);
    }


    /**
     * Posts username, password and checkcode with the language and the caller's timestamp, signed
     * over all of them.
     */
    public void register(final Context context, String username, String pwd, String checkcode, String timestap, ServerCallback<String> callback) {
        TreeMap<String, String> params_ = new TreeMap<String, String>();
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.register);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params_.put("comefrom", "android");
        params_.put("username", username);
        params_.put("pwd", pwd);
        params_.put("checkcode", checkcode);
        params_.put("lg", getDefaultLanguage(context));
        params_.put("timestap", timestap);

        params_.put("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params_)));
        try {
            params.setRequestBody(new UrlEncodeParamsBody(params_, "utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        x.http().post(params, callback);
    }


    /**
     * Uses the same signed POST pattern as register, without the checkcode.
     */
    public void login(final Context context, String username, String pwd, String timestap, ServerCallback<String> callback) {
        TreeMap<String, String> params_ = new TreeMap<String, String>();
        RequestParams params = new RequestParams(Url.getInstance().getBaseUrl() + HttpUrl.login);
        params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
        params_.put("comefrom", "android");
        params_.put("username", username);
        params_.put("pwd", pwd);
        params_.put("lg", getDefaultLanguage(context));
        params_.put("timestap", timestap);

        params_.put("sign", Hash256.shaEncrypt(ComparatorUtil.sortKey(params_)));
        try {
            params.setRequestBody(new UrlEncodeParamsBody(params_, "utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        x.http().post(params, callback);
    }


    /**
     * Copies every body parameter except Content-Type into a sorted map and turns a null value
     * into an empty string, so signing sees only the request fields; if a key appears twice, the
     * later value replaces the earlier one.
     */
    private TreeMap<String, String> params2TreeMap(RequestParams rp) {
        TreeMap<String, String> params_ = new TreeMap<>();
        for (KeyValue kv : rp.getBodyParams()) {
            if (!"Content-Type".equals(kv.key)) {
                params_.put(kv.key, kv.getValueStrOrEmpty());
            }
        }
        return params_;
    }

    /**
     * Reads the saved "language" entry from the private LanguageSetting preferences and falls back
     * to "en" when none is saved; for example, "ja" is returned unchanged, while "zh" or "TW"
     * gives "en".
     */
    private String getDefaultLanguage(Context context) {
        SharedPreferences languageSettings = context.getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE);
        String result = "en";
        if (languageSettings != null) {
            String language = languageSettings.getString("language", "en");
            // Chinese settings are sent as "en"
            if (!"TW".equals(language) && !"zh".equals(language)) {
                result = language;
            }
        }
        return result;
    }

}

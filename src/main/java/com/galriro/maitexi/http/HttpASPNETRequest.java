/*
 * Builds and sends the app's HTTP requests to a back end whose address is
 * Url.getInstance().getBaseASPNETUrl() plus a path constant from HttpASPNETUrl. Each request goes
 * through the xUtils x.http() client, and the caller's ServerCallback receives the response as a
 * string. Most methods follow one recipe: add the endpoint's own fields, add the common client
 * fields (terminal, version, client_ip, device_info, nonce_str, timestamp, language), compute a
 * sign over everything added so far, then send. Parameters travel in one of three forms: xUtils
 * body parameters signed through params2TreeMap, a signed TreeMap sent as a UTF-8 form body, or a
 * signed TreeMap copied into a JSON body. The single shared instance keeps no per-request state,
 * so every call builds its parameters from scratch.
 */
package com.galriro.maitexi.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.galriro.maitexi.bean.SearchData;
import com.galriro.maitexi.util.ComparatorUtil;
import com.galriro.maitexi.util.DateUtil;
import com.galriro.maitexi.util.IpAdressUtils;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.Url;

import java.io.IOException;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpASPNETRequest {

	/**
	 * Lazily created shared instance. It is only assigned inside the synchronized getInstence, so
	 * concurrent first calls still produce one object.
	 */
	private static HttpASPNETRequest httpRequest = null;

	/**
	 * The constructor is private, so the only way to get an instance is getInstence.
	 */
	private HttpASPNETRequest() {

	}

	/**
	 * The method is synchronized, which makes the null check and the assignment one step; without
	 * it, two threads could each see null and build separate instances.
	 */
	public static synchronized HttpASPNETRequest getInstence() {
		if (httpRequest == null) {
			httpRequest = new HttpASPNETRequest();
		}
		return httpRequest;
	}

	/**
	 * Asks the server for configuration over GET, sending only the common client fields plus their
	 * sign. The fields are xUtils body parameters, and params2TreeMap later reads them back out
	 * for signing.
	 */
	public void config(Context context, ServerCallback<String> callback) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.config);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		// Colons in the device id are replaced with dashes, so "AA:BB:CC" is sent as "AA-BB-CC",
		// and an id without a colon is sent unchanged. getDeviceId is called up to three times
		// here and must not return null, or contains throws NullPointerException.
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		// A fresh random UUID per request, so two otherwise identical requests still carry
		// different nonce values and therefore different signs.
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		// The sign is computed from every body parameter added so far, then appended itself, so it
		// never covers its own value. It must stay the last parameter added: anything added after
		// this line would be sent but not signed.
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @查询配置信息
	 */
	public void getConfig(String baseUrl, ServerCallback<String> callback) {
		// Sends a GET to the exact URL the caller passes in. It adds no common fields and no sign,
		// so the callback sees whatever that URL returns.
		RequestParams params = new RequestParams(baseUrl);
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		x.http().get(params, callback);
	}

	/**
	 * @备份用户位置
	 */
	public void updateLongLat(String id, String longLat, ServerCallback<String> callback) {
		// Unlike the other endpoint methods, the URL is built by Url.server from a fixed address
		// instead of the base URL, and no hostname verifier is set. The request carries only id
		// and longlat, with no common fields and no sign.
		RequestParams params = new RequestParams(Url.server("http://203.0.113.16/EmosAPI/api/Emos/UpdateLongLat"));
		params.addBodyParameter("id", id);
		params.addBodyParameter("longlat", longLat);
		x.http().get(params, callback);
	}

	/**
	 * @支付宝支付
	 */
	public void alipay(String orderNumber, Context context, ServerCallback<String> callback) {
		// Builds a signed GET carrying the order number for the Alipay endpoint. The fields and
		// their order match config, apart from the extra ordernumber.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.alipay);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		// ordernumber is added before sign, so it is one of the signed values. Moving it below the
		// sign line would send it unsigned.
		params.addBodyParameter("ordernumber", orderNumber);
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @微信支付
	 */
	public void wxpay(String orderNumber, Context context, ServerCallback<String> callback) {
		// Same fields and signing as alipay; only the endpoint constant differs
		// (HttpASPNETUrl.wxpay).
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.wxpay);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("ordernumber", orderNumber);
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * 用来查询支付方式
	 */
	public void payList(Context context, ServerCallback<String> callback) {
		// Signed GET with only the common client fields. The server chooses what payment methods
		// to return.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.payList);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @获取基础地址
	 */
	public void getBaseUrl(String baseUrl, ServerCallback<String> callback) {
		// Identical in behaviour to getConfig: a plain GET to the caller's full URL, with no
		// common fields and no sign.
		RequestParams params = new RequestParams(baseUrl);
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		x.http().get(params, callback);
	}

	/**
	 * 用来查询广告图片
	 */
	public void getAdvertisementImg(Context context, ServerCallback<String> callback) {
		// Signed GET for the advertisement image data, carrying only the common client fields.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.getAdvertisementImg);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @注册获取验证码
	 */
	public void registerPhoneCode(Phone phone, Context context, String imgCode, String client,
			ServerCallback<String> callback) {

		// Two-stage build. First the values go into a TreeMap so the sign can be computed over
		// them in key order. Then they are copied into a JSON object, which is posted as the
		// request body.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.sendPhoneCode);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		// The value signed under phone_number is the literal text "object", while the JSON body
		// sends phone.toJSONObj() under the same key, so the signed and sent values differ for
		// this one key.
		map.put("phone_number", "object");
		map.put("img_code", imgCode);
		map.put("client", client);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		// The device id is URL-encoded and then lower-cased, so "AA:BB" becomes "AA%3ABB" and then
		// "aa%3abb". This differs from the dash replacement used by the GET methods, so the same
		// device is reported in two forms.
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		// TreeMap hands sortKeyASPNET its entries in ascending key order: client, client_ip,
		// device_info, img_code, language, nonce_str, phone_number, terminal, timestamp, version.
		// "client" sorts before "client_ip" because it is a prefix. sign is put into the map only
		// after this call, so it is not part of its own input.
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		JSONObject jsonObject = new JSONObject();
		try {
			// Every JSON value except phone_number and the fixed terminal is read back from the
			// map, so body and signature share one nonce_str and timestamp. A null phone throws
			// NullPointerException here, which this catch does not handle.
			jsonObject.put("phone_number", phone.toJSONObj());
			jsonObject.put("img_code", imgCode);
			jsonObject.put("terminal", "android");
			jsonObject.put("client", map.get("client"));
			jsonObject.put("version", map.get("version"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));

		} catch (JSONException e) {
			// A JSONException is only printed. Execution continues and posts whatever keys were
			// added before the failure.
			e.printStackTrace();
		}
		// setAsJsonContent marks the body as JSON, and setBodyContent supplies the serialized
		// object as the whole body.
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @忘记密码获取验证码
	 */
	public void forgetPwdSendMobile(Phone phone, Context context, String imgCode, String client,
									ServerCallback<String> callback) {

		// Same field set, signing and JSON body as registerPhoneCode; only the endpoint constant
		// differs (forgetPwdSendMobile).
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.forgetPwdSendMobile);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("phone_number", "object");
		map.put("img_code", imgCode);
		map.put("client", client);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone_number", phone.toJSONObj());
			jsonObject.put("img_code", imgCode);
			jsonObject.put("terminal", "android");
			jsonObject.put("client", map.get("client"));
			jsonObject.put("version", map.get("version"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @修改发送验证码
	 */
	public void updateSendPhoneCode(Phone phone, Context context, String imgCode, String client, String memberId,
			String token, ServerCallback<String> callback) {
		// Like registerPhoneCode, but member_id and token are added, and both are signed and
		// repeated in the JSON body.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.memberUpdateSendMobileCode);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		// member_id sorts near the middle of the signed keys, after language and before nonce_str;
		// token sorts after terminal and timestamp.
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("phone_number", "object");
		map.put("img_code", imgCode);
		map.put("client", client);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone_number", phone.toJSONObj());
			jsonObject.put("img_code", imgCode);
			jsonObject.put("terminal", "android");
			jsonObject.put("member_id", map.get("member_id"));
			jsonObject.put("token", map.get("token"));
			jsonObject.put("client", map.get("client"));
			jsonObject.put("version", map.get("version"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @核对验证码
	 */
	public void checkPhoneCode(Phone phone, Context context, String code, ServerCallback<String> callback) {
		// Checks a verification code for a phone. There is no img_code or client field, but
		// phone_number is still signed as "object" and sent as a nested object in the JSON body.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.checkPhoneCode);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("phone_number", "object");
		map.put("code", code);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone_number", phone.toJSONObj());
			// code comes straight from the parameter rather than from the map, but it is the same
			// string that was signed.
			jsonObject.put("code", code);
			jsonObject.put("terminal", "android");
			jsonObject.put("version", map.get("version"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @核对验证码
	 */
	public void checkMobileCode(Phone phone, Context context, String code, ServerCallback<String> callback) {
		// Same fields and body as checkPhoneCode; only the endpoint constant differs
		// (checkMobileCode).
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.checkMobileCode);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("phone_number", "object");
		map.put("code", code);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone_number", phone.toJSONObj());
			jsonObject.put("code", code);
			jsonObject.put("terminal", "android");
			jsonObject.put("version", map.get("version"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @注册
	 */
	public void signUp(Phone phone, Context context, String mobileCode, String password, String fullName,
			String nationality, String gender, ServerCallback<String> callback) {
		// Registers an account. The map signs mobile_code, full_name, password, gender and
		// nationality along with the common fields, then the JSON body repeats them, with
		// phone_number again sent as phone.toJSONObj().
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.signUp);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("phone_number", "object");
		map.put("mobile_code", mobileCode);
		map.put("full_name", fullName);
		// The password is part of the signed values and of the posted JSON in the form the caller
		// passes; no transformation happens in this method.
		map.put("password", password);
		map.put("gender", gender);
		map.put("nationality", nationality);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone_number", phone.toJSONObj());
			jsonObject.put("mobile_code", mobileCode);
			jsonObject.put("terminal", "android");
			jsonObject.put("version", map.get("version"));
			jsonObject.put("full_name", map.get("full_name"));
			jsonObject.put("password", map.get("password"));
			jsonObject.put("nationality", map.get("nationality"));
			jsonObject.put("gender", map.get("gender"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @修改手机号
	 */
	public void memberUpdateMobile(Phone phone, Context context, String mobileCode, String memberId, String token,
			ServerCallback<String> callback) {
		// Changes the account's phone number. token and member_id join the signed fields, and
		// phone_number follows the same "object"-in-sign, nested-object-in-body pattern as the
		// other phone methods.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.memberUpdateMobile);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("phone_number", "object");
		map.put("mobile_code", mobileCode);
		map.put("token", token);
		map.put("member_id", memberId);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone_number", phone.toJSONObj());
			jsonObject.put("mobile_code", mobileCode);
			jsonObject.put("terminal", "android");
			jsonObject.put("version", map.get("version"));
			jsonObject.put("token", map.get("token"));
			jsonObject.put("member_id", map.get("member_id"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @忘记密码，确定修改
	 */
	public void fogetUpdate(Phone phone, Context context, String mobileCode, String newPassword,
			ServerCallback<String> callback) {
		// Sets a new password after a forgotten-password code check, signing mobile_code and
		// new_password and posting them in JSON with the phone object.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.forgetUpdate);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("phone_number", "object");
		map.put("mobile_code", mobileCode);
		map.put("new_password", newPassword);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone_number", phone.toJSONObj());
			jsonObject.put("mobile_code", mobileCode);
			jsonObject.put("terminal", "android");
			jsonObject.put("version", map.get("version"));
			jsonObject.put("new_password", map.get("new_password"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @修改密码
	 */
	public void resetPwd(String memberId, String token, String oldPassword, Context context, String newPassword,
			ServerCallback<String> callback) {
		// Changes the password for a signed-in member. There is no phone object, so every JSON
		// value except terminal is copied from the signed map and the body matches the signed data
		// key for key.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.resetPwd);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("old_password", oldPassword);
		map.put("new_password", newPassword);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("member_id", map.get("member_id"));
			jsonObject.put("token", map.get("token"));
			jsonObject.put("terminal", "android");
			jsonObject.put("version", map.get("version"));
			jsonObject.put("old_password", map.get("old_password"));
			jsonObject.put("new_password", map.get("new_password"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @保存订单
	 */
	public void saveOrder(String memberId, String token, String useType, String startTime, double kilo, int minute,
			String vehicle, Location origin, Location destination, Passenger passenger, String passengerCount,
			Flight flight, Train train, String totalFee, String totalCurrencyFee, String currency, Context context,
			double time, ServerCallback<String> callback) {
		// Uses a raw TreeMap, so any value type would compile, but only strings are put in it and
		// so signed. Numbers are turned into text first.
		TreeMap map = new TreeMap();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.seaveOrder);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());

		map.put("member_id", memberId);
		map.put("token", token);
		map.put("vehicle", vehicle);
		map.put("use_type", useType);
		map.put("start_time", startTime);
		// days is the double time as text, so 1.5 becomes "1.5" and 2 becomes "2.0". kilo is
		// formatted the same way, while the int minute of 30 becomes "30".
		map.put("days", time + "");
		map.put("kilo", kilo + "");
		map.put("minute", minute + "");
		// Five keys (origin, destination, passenger, flight, train) are signed as the text
		// "object" and replaced by nested JSON objects in the body.
		map.put("origin", "object");
		map.put("destination", "object");
		map.put("passenger", "object");
		map.put("passenger_count", passengerCount);
		map.put("flight", "object");
		map.put("train", "object");
		map.put("total_fee", totalFee);
		map.put("total_currency_fee", totalCurrencyFee);
		map.put("currency", currency);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", map.get("token"));
			jsonObject.put("member_id", map.get("member_id"));
			jsonObject.put("use_type", map.get("use_type"));
			jsonObject.put("start_time", map.get("start_time"));
			jsonObject.put("vehicle", map.get("vehicle"));
			jsonObject.put("kilo", map.get("kilo"));
			jsonObject.put("days", map.get("days"));
			jsonObject.put("minute", map.get("minute"));
			// A null origin, destination, passenger, flight or train throws NullPointerException
			// at its toJSONObj call. That is not a JSONException, so it escapes this method and no
			// request is posted.
			jsonObject.put("origin", origin.toJSONObj());
			jsonObject.put("destination", destination.toJSONObj());
			jsonObject.put("passenger", passenger.toJSONObj());
			// passenger_count is taken from the parameter rather than the map, but it is the same
			// string that was signed.
			jsonObject.put("passenger_count", passengerCount);
			jsonObject.put("flight", flight.toJSONObj());
			jsonObject.put("train", train.toJSONObj());
			jsonObject.put("total_fee", map.get("total_fee"));
			jsonObject.put("total_currency_fee", map.get("total_currency_fee"));
			jsonObject.put("currency", map.get("currency"));
			jsonObject.put("terminal", "android");
			jsonObject.put("version", map.get("version"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @登录
	 */
	public void signIn(String username, Context context, String password, ServerCallback<String> callback) {
		// Logs in with username and password, sent together with the common fields and sign as a
		// UTF-8 form body built from the whole map.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.signIn);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("username", username);
		map.put("password", password);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			// The form body is made from the map after sign has been put, so sign travels with the
			// other fields. If UrlEncodeParamsBody throws IOException, the trace is printed and
			// the request is still posted, without this body.
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @查询会员信息
	 */
	public void state(String memberId, Context context, String token, ServerCallback<String> callback) {
		// Queries the member's status with a signed form POST carrying member_id and token.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.state);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @绑卡
	 */
	public void bindCard(String memberId, Context context, String token, String cardHolderNumber,
			String cardExpirationYear, String cardExpirationMonth, String firstName, String lastName,
			String securityCode, ServerCallback<String> callback) {
		// Binds a payment card. The card number, holder names, expiry month and year, and security
		// code are all signed and sent in the form body.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.bindCard);
		RequestParams params = new RequestParams(buffer.toString());

		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("card_holder_number", cardHolderNumber);
		map.put("card_holder_firstname", firstName);
		map.put("card_holder_lastname", lastName);
		// The month and year keys are card_expirationmonth and card_expirationyear, which sort
		// next to each other in the signed order, between card_holder_number and client_ip.
		map.put("card_expirationmonth", cardExpirationMonth);
		map.put("card_expirationyear", cardExpirationYear);
		map.put("security_code", securityCode);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);

	}

	/**
	 * 解绑卡
	 */
	public void cancelCard(String memberId, Context context, String token, ServerCallback<String> callback) {
		// Unbinds the member's card with a signed form POST carrying only member_id, token and the
		// common fields.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.cancelCard);
		RequestParams params = new RequestParams(buffer.toString());

		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @查询银行卡号
	 */
	public void getCardNumber(Context context, String memberId, String token, ServerCallback<String> callback) {
		// Signed GET for the member's card number, using the body-parameter style and
		// params2TreeMap for signing.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.getCardNumber);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @查询用户是否绑卡
	 */
	public void getCardBind(Context context, String memberId, String token, ServerCallback<String> callback) {
		// Signed GET asking whether the member has a card bound. Same fields as getCardNumber,
		// different endpoint (isBind).
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.isBind);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);

	}

	/**
	 * @停车场预约
	 */
	public void createNewNight(Context context, String useType, String vehicle, String startTime, Location location,
			ServerCallback<String> callback) {
		// The only endpoint builder here that signs nothing and sends none of the terminal,
		// version, IP, device, nonce or timestamp fields. The map just holds four strings copied
		// into JSON, and the location goes under the key origin.
		TreeMap map = new TreeMap();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.createNewNight);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());

		map.put("use_type", useType);
		map.put("vehicle", vehicle);
		map.put("start_time", startTime);
		map.put("language", getDefaultLanguage(context));

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("use_type", map.get("use_type"));
			jsonObject.put("vehicle", map.get("vehicle"));
			jsonObject.put("start_time", map.get("start_time"));
			// A null location throws NullPointerException here, and the catch below does not
			// handle it.
			jsonObject.put("origin", location.toJSONObj());
			jsonObject.put("language", map.get("language"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @查询车型
	 */
	public void vehicle(String cityPyname, Context context, String useType, ServerCallback<String> callback) {
		// Signed GET for vehicle types, filtered by city_pyname and use_type. nonce_str is added
		// before timestamp here, but for signing the order of adding does not matter because
		// params2TreeMap sorts by key.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.vehicle);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("city_pyname", cityPyname);
		params.addBodyParameter("use_type", useType);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);

	}

	/**
	 * @获取司机位置
	 */
	public void QueryDriverPositon(Context context, String orderNumber, ServerCallback<String> callback) {
		// The key is spelled orderNumber in camel case, unlike the order_number used by other
		// endpoints, and it is signed under that exact spelling.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.QueryDriverPositon);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("orderNumber", orderNumber);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @历史订单
	 */
	public void orderList(String memberId, String token, Context context, int pageIndex, int pageSize, String tripState,
			ServerCallback<String> callback) {
		// Paged order history. page_index and page_size are ints turned into text, so page 1 of 20
		// is sent as "1" and "20", and trip_state is passed through as the caller gives it.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.getOrderList);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("page_index", pageIndex + "");
		params.addBodyParameter("page_size", pageSize + "");
		params.addBodyParameter("trip_state", tripState);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);

	}

	/**
	 * @消息列表
	 */
	public void messageList(String memberId, String token, Context context, int pageIndex, int pageSize,
			ServerCallback<String> callback) {

		// Paged message list. The paging works as in orderList, without a trip_state filter.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.messageList);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("page_index", pageIndex + "");
		params.addBodyParameter("page_size", pageSize + "");
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);

	}

	/**
	 * @请求支付结果
	 */
	public void paymentSuccess(String orderNumber, String payMethod, Context context, String currency, String totalFee,
			ServerCallback<String> callback) {
		// Reports a payment result as a signed form POST. ordernumber, pay_method, currency and
		// total_fee all come from the caller.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.paymentSuccess);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("ordernumber", orderNumber);
		map.put("pay_method", payMethod);
		map.put("currency", currency);
		map.put("total_fee", totalFee);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @现金支付
	 */
	public void cashpayment(String orderNumber, Context context, String totalFee, ServerCallback<String> callback) {
		// Same request shape as paymentSuccess, but pay_method is a fixed Chinese text and
		// currency is fixed to "usd". The caller supplies only the order number and amount.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.cashpayment);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("ordernumber", orderNumber);
		map.put("pay_method", "现金支付");
		map.put("currency", "usd");
		map.put("total_fee", totalFee);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @查看消息转未读为已读
	 */
	public void red(String messageId, String memberId, String token, Context context, ServerCallback<String> callback) {

		// Marks one message as read; message_id is signed along with member_id and token.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.red);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("message_id", messageId);
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @注销订单
	 */
	public void cancelTrip(String orderNumber, String memberId, String token, Context context,
			ServerCallback<String> callback) {
		// Cancels an order at the cancelTrip endpoint with a fixed Chinese cancel_reason. The
		// reason is signed like any other field.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.cancelTrip);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("order_number", orderNumber);
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("cancel_reason", "行程有变！");
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @注销订单
	 */
	public void cancelTripNew(String orderNumber, String memberId, String token, Context context,
			ServerCallback<String> callback) {
		// Same as cancelTrip but sent to the cancelTripNew endpoint, still with the fixed reason
		// text.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.cancelTripNew);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("order_number", orderNumber);
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("cancel_reason", "行程有变！");
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @注销订单
	 */
	public void cancelTripNew(String orderNumber, String memberId, String cancel_reason, String token, Context context,
			ServerCallback<String> callback) {
		// Overload that takes the cancel reason from the caller. Apart from that, it matches the
		// other cancelTripNew.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.cancelTripNew);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("order_number", orderNumber);
		map.put("member_id", memberId);
		map.put("token", token);
		// A null reason would be handed on to sortKeyASPNET and UrlEncodeParamsBody as null; no
		// defaulting happens here.
		map.put("cancel_reason", cancel_reason);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * 取消订单原因
	 */
	public void getCancelTripMessage(String orderNumber, String memberId, String token, Context context,
			ServerCallback<String> callback) {
		// Posts order_number, member_id and token to the getCancelTrip endpoint. Unlike the cancel
		// methods, there is no cancel_reason field.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.getCancelTrip);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("order_number", orderNumber);
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @获取订单评价
	 */
	public void getReview(String orderNumber, Context context, ServerCallback<String> callback) {
		// Signed GET for an order's review, keyed by order_number only; no member_id or token is
		// sent.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.GetReview);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("order_number", orderNumber);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @查询此人消息条数
	 */
	public void unreadCount(String memberId, String token, Context context, ServerCallback<String> callback) {
		// Signed GET for the member's unread message count.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.unreadCount);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * 获取翻译
	 */
	public void GetTranslations(String name, Context context, ServerCallback<String> callback) {
		// Signed GET that asks the translation endpoint for the entry called name, in the language
		// from getDefaultLanguage.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.GetTranslations);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("name", name);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * Same fields and signing as GetTranslations but sent to the GetTranslationsNew endpoint
	 * constant.
	 */
	public void GetTranslationsNew(String name, Context context, ServerCallback<String> callback) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.GetTranslationsNew);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("name", name);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * 详细订单
	 */
	public void orderDetail(String orderNumber, String memberId, String token, Context context,
			ServerCallback<String> callback) {
		// Signed GET for one order's details, identified by order_number and authorised by
		// member_id and token.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.orderDetail);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("order_number", orderNumber);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @获取该城市中的地址
	 */
	public void getCommonCity(String cityName, Context context, ServerCallback<String> callback) {
		// Signed GET for addresses in one city, passing city_name with no member fields.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.getCommonCity);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("city_name", cityName);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @获取个人信息
	 */
	public void memberDetails(String memberId, Context context, String token, ServerCallback<String> callback) {
		// Signed GET for the member's profile details.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.memberDetails);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @搜索出发地
	 */
	public void originAddress(String memberId, Context context, String token, String city,
			ServerCallback<String> callback) {
		// Signed GET for origin address suggestions. The result size is fixed at the text "10",
		// which is signed like the other fields.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.originAddress);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("size", "10");
		params.addBodyParameter("city", city);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @获取曾经驾车行程
	 */
	public void repeat(String memberId, Context context, ServerCallback<String> callback) {
		// Signed GET for the member's past trips. Only member_id is sent; there is no token.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.Repeat);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @搜索目的地
	 */
	public void destinationAddress(String memberId, Context context, String token, String city,
			ServerCallback<String> callback) {
		// Same as originAddress but sent to the destinationAddress endpoint.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.destinationAddress);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("size", "10");
		params.addBodyParameter("city", city);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @询价
	 */
	public void quote(String vehicleCode, String memberId, Context context, String useType, double kilo, int minute,
			String cityPyname, String startTime, String currency, ServerCallback<String> callback) {
		// Although named quote, this sends to the same HttpASPNETUrl.quote_new endpoint as
		// quote_new, but as a signed form body without origin or destination. kilo 12.5 becomes
		// "12.5" and minute 40 becomes "40".
		TreeMap map = new TreeMap();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.quote_new);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());

		map.put("vehicle_code", vehicleCode);
		map.put("member_id", memberId);
		map.put("use_type", useType);
		map.put("kilo", kilo + "");
		map.put("minute", minute + "");
		map.put("start_time", startTime);
		map.put("city_pyname", cityPyname);
		map.put("currency", currency);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		x.http().post(params, callback);

	}

	/**
	 * @提交评价
	 */
	public void submitReview(String rankService, String rankCar, String orderNumber, Context context, String reasonService,
			String reasonCar, ServerCallback<String> callback) {
		// Submits ratings and reasons for both service and car as strings, signed and sent as a
		// form body.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.SubmitReview);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("order_number", orderNumber);
		map.put("rank_car", rankCar);
		map.put("rank_service", rankService);
		map.put("reason_car", reasonCar);
		map.put("reason_service", reasonService);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));

		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @询价
	 */
	public void quote_new(String vehicleCode, String memberId, Context context, String useType, double kilo, int minute,
			String cityPyname, String startTime, String currency, Location origin, Location destination,
			ServerCallback<String> callback) {
		// Price quote that adds origin and destination locations. The scalar fields match quote,
		// but the body is JSON instead of a form.
		TreeMap map = new TreeMap();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.quote_new);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());

		map.put("vehicle_code", vehicleCode);
		map.put("member_id", memberId);
		map.put("use_type", useType);
		map.put("kilo", kilo + "");
		map.put("minute", minute + "");
		map.put("start_time", startTime);
		map.put("city_pyname", cityPyname);
		map.put("currency", currency);
		// the locations are signed as the placeholder "object"
		map.put("origin", "object");
		map.put("destination", "object");
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		// Each scalar JSON value is read back from the signed map. origin and destination are the
		// only values taken from the parameters, and a null there throws NullPointerException past
		// this catch.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("vehicle_code", map.get("vehicle_code"));
			jsonObject.put("member_id", map.get("member_id"));
			jsonObject.put("use_type", map.get("use_type"));
			jsonObject.put("kilo", map.get("kilo"));
			jsonObject.put("minute", map.get("minute"));
			jsonObject.put("start_time", map.get("start_time"));
			jsonObject.put("city_pyname", map.get("city_pyname"));
			jsonObject.put("currency", map.get("currency"));
			jsonObject.put("origin", origin.toJSONObj());
			jsonObject.put("destination", destination.toJSONObj());
			jsonObject.put("terminal", "android");
			jsonObject.put("version", map.get("version"));
			jsonObject.put("client_ip", map.get("client_ip"));
			jsonObject.put("device_info", map.get("device_info"));
			jsonObject.put("nonce_str", map.get("nonce_str"));
			jsonObject.put("timestamp", map.get("timestamp"));
			jsonObject.put("language", map.get("language"));
			jsonObject.put("sign", map.get("sign"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(jsonObject.toString());
		x.http().post(params, callback);
	}

	/**
	 * @更新个人信息
	 */
	public void memberUpdate(String memberId, String fullname, String token, Context context, String gender, String email,
			String nationality, ServerCallback<String> callback) {
		// Updates the member's profile (fullname, gender, email, nationality) with a signed form
		// POST.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.memberUpdate);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("fullname", fullname);
		map.put("gender", gender);
		map.put("email", email);
		map.put("nationality", nationality);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @上传人脸
	 */
	public void uploadFace(String memberId, String faceImg, String token, Context context, ServerCallback<String> callback) {
		// Uploads a face image passed in as a string. It is signed and sent in the form body like
		// any other field, so the whole string goes into the sign input.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.uploadFace);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("face_img", faceImg);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * 删除订单
	 */
	public void Userdelete(String memberId, String orderNumber, String token, Context context,
			ServerCallback<String> callback) {
		// Deletes one order for the member with a signed form POST carrying order_number.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.Userdelete);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("order_number", orderNumber);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * 添加公司和家的地址
	 */
	public void create_home_company_address(String memberId, String cityEn, String type, SearchData searchData, String token,
			Context context, ServerCallback<String> callback) {
		// Raw TreeMap filled from searchData. The name becomes address_en, and the point's
		// coordinates are written under latitud and longitude as text, so 22.5 becomes "22.5". A
		// null searchData or point throws NullPointerException before anything is sent.
		TreeMap map = new TreeMap();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.create_home_company_address);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("type", type);
		map.put("city_en", cityEn);
		map.put("address_en", searchData.getName());
		map.put("latitud", "" + searchData.getPoint().getLatitude());
		map.put("longitude", "" + searchData.getPoint().getLongitude());
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @删除公司和家的地址
	 */
	public void delete_home_company_address(String memberId, String home_company_address_id, String token, Context context,
			ServerCallback<String> callback) {
		// Deletes a saved home or company address by its id with a signed form POST.
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.delete_home_company_address);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		map.put("member_id", memberId);
		map.put("token", token);
		map.put("home_company_address_id", home_company_address_id);
		map.put("terminal", "android");
		map.put("version", SystemUtil.getVersionName(context));
		map.put("client_ip", IpAdressUtils.getIp(context));
		map.put("device_info", Uri.encode(SystemUtil.getDeviceId(context), "UTF-8").toLowerCase());
		map.put("nonce_str", UUID.randomUUID().toString());
		map.put("timestamp", DateUtil.getUTCTimeStr());
		map.put("language", getDefaultLanguage(context));
		map.put("sign", ComparatorUtil.sortKeyASPNET(map));
		try {
			params.setRequestBody(new UrlEncodeParamsBody(map, "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		x.http().post(params, callback);
	}

	/**
	 * @获取地址
	 */
	public void get_home_company_address(String memberId, Context context, String token, String type,
			ServerCallback<String> callback) {
		// Signed GET for saved addresses of the given type.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.get_home_company_address);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("type", type);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));
		x.http().get(params, callback);
	}

	/**
	 * @注销账号
	 */
	public void httpResetAccount(String memberId, Context context, String token, ServerCallback<String> callback) {
		// Deletes the member's account. The fields are added as xUtils body parameters and signed
		// through params2TreeMap, like the GET methods, but the request is sent with post.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Url.getInstance().getBaseASPNETUrl() + HttpASPNETUrl.memberDelete);
		RequestParams params = new RequestParams(buffer.toString());
		params.setHostnameVerifier(HostnameVerifier.createInsecureHostnameVerifier());
		params.addBodyParameter("member_id", memberId);
		params.addBodyParameter("token", token);
		params.addBodyParameter("terminal", "android");
		params.addBodyParameter("version", SystemUtil.getVersionName(context));
		params.addBodyParameter("client_ip", IpAdressUtils.getIp(context));
		params.addBodyParameter("device_info",
				SystemUtil.getDeviceId(context).contains(":") ? SystemUtil.getDeviceId(context).replace(":", "-")
						: SystemUtil.getDeviceId(context));
		params.addBodyParameter("nonce_str", UUID.randomUUID().toString());
		params.addBodyParameter("timestamp", DateUtil.getUTCTimeStr());
		params.addBodyParameter("language", getDefaultLanguage(context));
		params.addBodyParameter("sign", ComparatorUtil.sortKeyASPNET(params2TreeMap(params)));

		x.http().post(params, callback);
	}

	// Collects the body parameters (except Content-Type) so they can be signed.
	private TreeMap<String, String> params2TreeMap(RequestParams params) {
		TreeMap<String, String> map = new TreeMap<>();
		for (KeyValue keyValue : params.getBodyParams()) {
			// The Content-Type entry is skipped so the signature covers only the request fields.
			if ("Content-Type".equals(keyValue.key)) {
				continue;
			}
			// getValueStrOrEmpty turns a null value into an empty string, so a null field is
			// signed as "". If two body parameters share a key, the later one replaces the earlier
			// one in the map.
			map.put(keyValue.key, keyValue.getValueStrOrEmpty());
		}
		return map;
	}

	/**
	 * Reads the saved language code from the private LanguageSetting preferences and maps it to
	 * the form sent in requests: "TW" becomes "zh_tw", "zh" becomes "zh_cn", and any other stored
	 * value is passed through unchanged.
	 */
	private String getDefaultLanguage(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE);
		// If nothing has been saved, getString returns the default "en". The same value is used if
		// preferences came back null.
		String language = "en";
		if (preferences != null) {
			language = preferences.getString("language", "en");
			// Only the exact strings "TW" and "zh" are mapped, so a stored "tw" or "zh_cn" is sent
			// as stored.
			if ("TW".equals(language)) {
				language = "zh_tw";
			} else if ("zh".equals(language)) {
				language = "zh_cn";
			}
		}
		return language;
	}
}

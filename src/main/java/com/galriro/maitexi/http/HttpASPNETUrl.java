/*
 * Holds the base addresses and the relative paths of the versioned server interface as public
 * static strings that any code can reassign at run time. Each path begins with "/", so it is
 * appended to a base address that has no trailing slash. Most paths carry a version segment such
 * as v_2_0_0 or v_2_1_0 inside the string itself, so moving an endpoint to another version means
 * editing its constant.
 */
package com.galriro.maitexi.http;

import com.galriro.maitexi.util.Url;

public class HttpASPNETUrl {
    /**
     * Default base address, used exactly as written; unlike getBaseUrl below, it is not passed
     * through Url.server.
     */
    public static String baseUrl = "http://192.168.0.108:1001";

    /**
     * Url.server runs once, when the class is initialised, and its result is what this field
     * holds.
     */
    public static String getBaseUrl = Url.server("http://203.0.113.10:1000/config/app_base.json");

    public static String config = "/api/v_2_0_0/config"; //获取下单前置条件
    public static String memberUpdate = "/api/v_2_0_0/member/update"; //用户基本信息更新
    public static String memberUpdateSendMobileCode = "/api/v_2_0_0/member/update_mobile/send_mobile_code";
    public static String memberUpdateMobile = "/api/v_2_0_0/member/update_mobile";
    public static String memberDetails = "/api/v_2_0_0/member/details"; //用户信息查询
    public static String memberDelete = "/api/v_2_0_0/member/delete"; //删除用户
    public static String orderDetail = "/api/v_2_0_0/trip/detail"; //订单详情
    public static String  seaveOrder = "/api/v_2_0_0/trip/create_new"; //创建订单
    public static String sendPhoneCode = "/api/v_2_0_0/member/signup/send_mobile_code"; //注册发送手机验证码
    public static String checkPhoneCode = "/api/v_2_0_0/member/signup/checked_mobile_code"; //注册验证码实时验证验
    public static String signUp = "/api/v_2_0_0/member/signup"; //注册
    public static String signIn = "/api/v_2_0_0/member/signin"; //登录
    public static String forgetPwdSendMobile = "/api/v_2_0_0/member/getback_password/send_mobile_code"; //忘记密码，发送验证码
    public static String checkMobileCode = "/api/v_2_0_0/member/getback_password/checked_mobile_code"; //重置密码验证码实时验证
    public static String resetPwd = "/api/v_2_0_0/member/reset_password"; //重置密码
    public static String forgetUpdate = "/api/v_2_0_0/getback_password/update_password";
    public static String getCancelTrip = "/api/v_2_0_0/trip/trip_state"; //获取订单状态
    public static String paymentSuccess = "/api/v_2_0_0/pay/success"; //支付成功
    public static String getOrderList = "/api/v_2_0_0/trip/list"; //订单列表
    public static String getCommonCity = "/api/v_2_0_0/CommonCity/get_commonCity"; //两个热门城市
    public static String GetReview = "/api/v_2_0_0/trip/get_assess"; //获取司机评论
    public static String Repeat = "/api/v_2_0_0/trip/get_repeat"; //再来一单
    public static String payList = "/api/v_2_0_0/pay/method"; //获取支付列表
    public static String cancelTripNew = "/api/v_2_0_0/trip/cancel_real_trip"; //取消订单新接口
    /**
     * This payment path sits outside the /api tree, so it is resolved against the base address
     * with no version segment.
     */
    public static String payment = "/ipaylinks/payment_new";
    /**
     * These lookups are under the v_2_1_0 segment, not v_2_0_0 like most paths here.
     */
    public static String getAdvertisementImg = "/api/v_2_1_0/GetPromationInfos_new"; //获取广告


    public static String GetTranslations = "/api/v_2_1_0/GetTranslations"; //获取翻译列表
    public static String GetTranslationsNew = "/api/v_2_1_0/GetTranslations_New";
    public static String getCardNumber = "/api/v_2_0_0/trip/get_cardnumber"; //获取绑卡密钥
    public static String bindCard = "/api/v_2_0_0/trip/bind_card"; //绑卡
    public static String quote = "/api/v_2_0_0/quote";
    public static String cancelCard = "/api/v_2_0_0/trip/cancel_card"; //解绑卡
    public static String isBind = "/api/v_2_0_0/trip/is_bind"; //查询是否绑过卡

    public static String Userdelete = "/api/v_2_0_0/trip/Userdelete";
    public static String createNewNight = "/api/v_2_0_0/create_new_night_post";
    public static String destinationAddress = "/api/v_2_0_0/member/destination_address";
    public static String originAddress = "/api/v_2_0_0/member/origin_address";
    /**
     * The path text, including its spelling, has to match the server route character for
     * character.
     */
    public static String QueryDriverPositon = "/api/v_2_1_0/QueryDriverPositon";
    public static String red = "/api/v_2_0_0/message/read"; //未读消息列表点击红点
    public static String SubmitReview = "/api/v_2_0_0/trip/assess_one";
    public static String quote_new = "/api/v_2_0_0/quote_new2";
    public static String get_home_company_address = "/api/v_2_0_0/homecompanyaddress/get_home_company_address";
    public static String delete_home_company_address = "/api/v_2_0_0/homecompanyaddress/delete_home_company_address";
    public static String create_home_company_address = "/api/v_2_0_0/homecompanyaddress/create_home_company_address";
    public static String messageList = "/api/v_2_0_0/message/list"; //未读消息列表
    public static String unreadCount = "/api/v_2_0_0/message/unread_count"; //获取未读消息数量

    public static String uploadFace = "/api/v_2_0_0/member/upload_face"; //上传用户头像接口

    public static String cashpayment = "/api/v_2_0_0/pay/cashpayment";
    public static String alipay = "/api/v_2_0_0/alipay"; //获取支付宝支付订单
    public static String wxpay = "/api/v_2_0_0/wxpay"; //获取微信支付订单
    public static String state = "/api/v_2_0_0/member/signin/state"; //其它登陆
    /**
     * Like payment above, this path has no /api prefix and no version segment.
     */
    public static String paymentJcb = "/EECPAY/Payment";
    public static String vehicle = "/api/v_2_0_0/vehicle";
    public static String cancelTrip = "/api/v_2_0_0/trip/cancel_trip";

    /**
     * menu_privacy and menu_condition have no ".html" suffix, unlike the same pages in HttpUrl.
     */
    public static String menu_privacy= "/html/privacy";
    public static String menu_condition = "/html/terms_condition"; //条款
    public static String menu_help = "/html/assist";

    /**
     * Ends with "?client=", so the caller appends the client value directly after it to complete
     * the query.
     */
    public static String codeImg = "/api/v_2_0_0/code?client=";

    /**
     * A web page path, outside /api and with no version segment.
     */
    public static String register_web = "/memberpage/register";
}

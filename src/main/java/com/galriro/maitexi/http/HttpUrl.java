/*
 * Holds the server addresses of the older interface as public static strings: a few absolute URLs
 * that callers use as they stand, and many relative page names ending in ".asp". HttpRequest forms
 * a full address by plain concatenation, Url.getInstance().getBaseUrl() + name. Because these
 * names have no leading "/", the separator has to come from the base URL.
 */
package com.galriro.maitexi.http;

import com.galriro.maitexi.util.Url;

public class HttpUrl {
    /**
     * The absolute addresses go through Url.server once, when the class is initialised;
     * HttpRequest passes pay1, invitationcode and alipay to RequestParams with no base prefix.
     */
    public static String pay = Url.server("https://www.app-server.example/api/zhif_dh.asp");
    public static String pay1 = Url.server("http://203.0.113.10:1004/api/v_2_1_0/HandPaySuccess");
    public static String invitationcode = Url.server("http://203.0.113.30:8801/v_2_0_0/invitationcode");
    public static String alipay = Url.server("http://203.0.113.20:8080/api/v2_0/alipay");
    public static String wxpay = Url.server("http://203.0.113.20:8080/api/v2_0/wxpay");

    public static String messageAlert = "message_alert.asp";
    public static String getNowTime = "getnowtime.asp";
    public static String getPrice = "get_price.asp";
    public static String getPayList = "get_pay_list.asp";
    public static String sendCode = "send_verification_code.asp";
    public static String register = "reg.asp";
    public static String regSave = "reg_save.asp";
    /**
     * HttpRequest.logout sends its signed GET to this page.
     */
    public static String logout = "is_must_relogin.asp";
    public static String login = "login.asp";
    public static String orderSave = "order_save.asp";
    public static String messageList = "get_message_list.asp";
    public static String messageListRead = "get_message_read.asp";
    public static String carList = "get_car_list.asp";
    public static String sendEmailCode = "reg_send_email_code.asp";
    public static String sendRegisterMobileCode = "reg_send_mobile_code.asp";
    public static String setPwd = "set_password.asp";
    public static String getLastCarListUpDate = "get_last_carlist_update.asp";
    public static String boundsMobile = "mobile_binding.asp";
    public static String compRegisterEmailCode = "reg_comp_email_code.asp";
    public static String compRegisterMobileCode = "reg_comp_mobile_code.asp";
    public static String sendForgetpwdMobileCode = "send_mobile_code_forgetpwd.asp";
    public static String sendCompForgetpwdMobileCode = "forgetpwd_comp_mobile_code.asp";
    public static String forgetPwd = "sendpwd_link.asp";
    public static String editPassword = "forget_set_password.asp";
    public static String orderDetail = "get_order_infor.asp";
    public static String payQhPaymentwallSuccess = "payok-forqh.asp";
    public static String sendMobileCode = "send_mobile_code.asp";
    public static String editUserInfo = "member_infor_save.asp";
    public static String startAddressList = "get_address_info.asp";
    public static String startAddressEndList = "get_address_info_end.asp";
    public static String delOrder = "del_order.asp";
    public static String readMessage = "make_message_read.asp";
    public static String getMemberInfo = "get_member_infor.asp";
    public static String paySuccess = "china-taxi-ok-ppal.asp";
    /**
     * Absolute like the addresses at the top, so it must not be joined to the base URL.
     */
    public static String saveAvatar = Url.server("https://www.app-server.example/api/save_head_pic.asp");

    public static String orderList = "get_order_list.asp";
    /**
     * The menu_ pages sit under html/, and menu_help lacks the ".html" suffix that the others
     * carry.
     */
    public static String menu_about = "html/about_us.html";
    public static String menu_guide = "html/privacy.html";
    public static String menu_condition = "html/terms_condition.html";
    /**
     * Ends with "?t=", so the caller appends the t value directly after it.
     */
    public static String menu_agree = "html/termsUse.html?t=";
    public static String menu_help = "html/assist";
}

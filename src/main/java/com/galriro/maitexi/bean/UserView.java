/*
 * Holds the member's profile and session as String properties, all read and written through plain
 * getters and setters with no derived values.
 */
package com.galriro.maitexi.bean;

/**
 * The signed-in member. Every field starts null: BaseApplication.updateUser writes only the
 * non-null ones, so a partly filled UserView changes only what it holds. memberCid is the
 * session token, phone is "+" + area code + number, mobileNoarea the number alone.
 */
public class UserView {
    /**
     * memberId names the member and memberCid carries the session; both are kept exactly as
     * received.
     */
    private String memberId;
    private String memberCid;
    /**
     * isMobileChecked and gender are Strings rather than boolean or enum, so they too can be null
     * and be left untouched by a partial update.
     */
    private String isMobileChecked;
    private String phone;
    private String name;
    private String email;
    private String gender;
    private String avatarUrl;
    private String whatsAppId;
    private String faceBookId;
    private String country;
    private String mobileNoarea;
    /**
     * areaCode and mobileNoarea are the parts of phone: areaCode "852" and mobileNoarea "12345678"
     * go with phone "+85212345678".
     */
    private String areaCode;
    private String alias;
    private String rcToken;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberCid() {
        return memberCid;
    }

    /**
     * A null here does not sign the member out through updateUser, which skips null fields, so the
     * stored token stays.
     */
    public void setMemberCid(String memberCid) {
        this.memberCid = memberCid;
    }

    public String getIsMobileChecked() {
        return isMobileChecked;
    }

    public void setIsMobileChecked(String isMobileChecked) {
        this.isMobileChecked = isMobileChecked;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * setPhone derives nothing, and setAreaCode and setMobileNoarea do not rebuild phone, so the
     * caller must keep all three in step.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getWhatsAppId() {
        return whatsAppId;
    }

    public void setWhatsAppId(String whatsAppId) {
        this.whatsAppId = whatsAppId;
    }

    public String getFaceBookId() {
        return faceBookId;
    }

    public void setFaceBookId(String faceBookId) {
        this.faceBookId = faceBookId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMobileNoarea() {
        return mobileNoarea;
    }

    public void setMobileNoarea(String mobileNoarea) {
        this.mobileNoarea = mobileNoarea;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRcToken() {
        return rcToken;
    }

    public void setRcToken(String rcToken) {
        this.rcToken = rcToken;
    }
}

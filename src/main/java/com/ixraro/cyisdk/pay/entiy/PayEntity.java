/*
 * Holds the details of one payment as plain strings, set one by one and read back through the
 * getters. Nothing is checked or converted: each field stays null until its setter runs, and a
 * getter returns exactly the last value set.
 */
package com.ixraro.cyisdk.pay.entiy;

/**
 * What is to be paid: the user, the good and the role it is for.
 */
public class PayEntity {
    private String uId;
    private String goodsId;
    private String goodsRegistId;
    private String goodsName;
    private String goodsDesc;
    /**
     * The price and the count are text, not numbers, and this class does no parsing or range check
     * on them.
     */
    private String goodsPrice;
    private String goodsNum;
    /**
     * pushInfo and mediaChannelId are carried through unchanged, like every other field.
     */
    private String pushInfo;
    private String mediaChannelId;
    /**
     * The role fields are independent of one another, so setting roleId does not fill roleName or
     * groupId.
     */
    private String roleId;
    private String roleName;
    private String groupId;

    public String getUId() {
        return uId;
    }

    /**
     * The value is stored as given, and null or an empty string is accepted.
     */
    public void setUId(String uId) {
        this.uId = uId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsRegistId() {
        return goodsRegistId;
    }

    public void setGoodsRegistId(String goodsRegistId) {
        this.goodsRegistId = goodsRegistId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public String getMediaChannelId() {
        return mediaChannelId;
    }

    public void setMediaChannelId(String mediaChannelId) {
        this.mediaChannelId = mediaChannelId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}

/*
 * Holds one account's ids, email and bind flag, filled by setters; CYISDKDBHelper builds one of
 * these per stored row.
 */
package com.ixraro.cyisdk.account.ui_manager.model;

/**
 * The signed-in account: its ids, and its email when one is bound.
 */
public class ISDK_AccountInfo {

    private String cyId;
    private String cySid;
    private String emailName;
    /**
     * False until setBindEmail is called; the database stores it as 1 or 0.
     */
    private boolean bindEmail;

    public String getCyId() {
        return cyId;
    }

    public void setCyId(String cyId) {
        this.cyId = cyId;
    }

    public String getCySid() {
        return cySid;
    }

    public void setCySid(String cySid) {
        this.cySid = cySid;
    }

    public String getEmailName() {
        return emailName;
    }

    public void setEmailName(String emailName) {
        this.emailName = emailName;
    }

    public boolean isBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(boolean bindEmail) {
        this.bindEmail = bindEmail;
    }

    @Override
    public String toString() {
        // Prints all four fields; a null field shows as the word null.
        return "ISDK_AccountInfo{cyId=" + cyId + ", cySid=" + cySid + ", emailName=" + emailName + ", bindEmail=" + bindEmail + "}";
    }
}

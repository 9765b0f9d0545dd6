package com.ixraro.cyisdk.account.entity;

/**
 * A third-party binding of this device: the device id, the platform's user id and the platform.
 */
public class BindEntity {

    private String deviceId;
    private String openOid;
    private String platform;

    public BindEntity(String deviceId, String openOid, String platform) {
        this.deviceId = deviceId;
        this.openOid = openOid;
        this.platform = platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOpenOid() {
        return openOid;
    }

    public String getPlatform() {
        return platform;
    }
}

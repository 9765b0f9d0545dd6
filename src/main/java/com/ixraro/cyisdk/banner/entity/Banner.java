/*
 * Holds one banner's values, set once in the constructor and only read through getters afterwards.
 */
package com.ixraro.cyisdk.banner.entity;

/**
 * 轮播图：一条banner的数据
 */
public class Banner {

    private String url;         //图片地址
    private boolean isForced;   //是否强制显示（不显示“不再显示”选框）
    private int type;           //2:打开clickUrl 3:把gameJson交给游戏
    private String clickUrl;
    private String gameJson;
    private int id;

    /**
     * Arguments are stored as given, with no checks; which of clickUrl and gameJson matters
     * depends on type.
     */
    public Banner(String url, boolean isForced, int type, String clickUrl, String gameJson, int id) {
        this.url = url;
        this.isForced = isForced;
        this.type = type;
        this.clickUrl = clickUrl;
        this.gameJson = gameJson;
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public boolean getIsForced() {
        return isForced;
    }

    public int getType() {
        return type;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getGameJson() {
        return gameJson;
    }

    public int getId() {
        return id;
    }
}

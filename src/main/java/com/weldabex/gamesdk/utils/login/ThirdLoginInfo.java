/*
 * Immutable record of a login result holding account ids, token, display name, icon URL, app name
 * and a platform code, all fixed at construction and exposed only through getters.
 */
package com.weldabex.gamesdk.utils.login;

public final class ThirdLoginInfo {
    private final String openid;
    private final String token;
    private final String name;
    private final String iconurl;
    private final String appname;
    private final String unionid;
    private final int platform;

    /**
     * Arguments are stored exactly as given, with no null or empty checks, and some getter names
     * differ from their fields, such as getUserName returning name.
     */
    public ThirdLoginInfo(String openid, String token, String name, String iconurl, String appname, String unionid, int platform) {
        this.openid = openid;
        this.token = token;
        this.name = name;
        this.iconurl = iconurl;
        this.appname = appname;
        this.unionid = unionid;
        this.platform = platform;
    }

    public String getOpenId() {
        return openid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return name;
    }

    public String getIconUrl() {
        return iconurl;
    }

    public String getAppName() {
        return appname;
    }

    public String getUnionId() {
        return unionid;
    }

    public int getPlatform() {
        return platform;
    }
}

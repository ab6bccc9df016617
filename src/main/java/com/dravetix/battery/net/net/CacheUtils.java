/*
 * Wraps one private SharedPreferences file named cache behind static getters and setters, and
 * keeps the login account and the login JSON under fixed keys. init must run before any other
 * call, since every method reads the static sp. A user counts as logged in once a non-empty user
 * name is stored, and the payment checks reparse the cached login JSON on every call.
 */
package com.dravetix.battery.net.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravetix.battery.net.net.constants.FeatureEnum;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地缓存（SharedPreferences）：计数、电池估算容量、登录账号和登录数据
 */
public class CacheUtils {
    public static final String OPEN_APP_TIME = "OPEN_APP_TIME";
    public static final String BATTERY_ESTIMATE_VOLUME = "BATTERY_ESTIMATE_VOLUME";
    private static final String USER_NAME = "USER_NAME";
    private static final String PASSWORD = "PASSWORD";
    private static final String LOGIN_DATA = "LOGIN_DATA";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as the empty string, and getIntValueByKey returns 0, so callers test for
     * emptiness, not null.
     */
    public static String getValueByKey(String key) {
        return sp.getString(key, "");
    }

    public static void setValueByKey(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk later, so a read
        // straight after sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public static int getIntValueByKey(String key) {
        return sp.getInt(key, 0);
    }

    public static void setInterValueByKey(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getValueByKey(USER_NAME));
    }

    public static UserPassword getUserPassword() {
        return new UserPassword(getValueByKey(USER_NAME), getValueByKey(PASSWORD));
    }

    public static void setUserPassword(UserPassword userPassword) {
        sp.edit().putString(USER_NAME, userPassword.getUserName()).putString(PASSWORD, userPassword.getPassword()).apply();
    }

    public static LoginData getLoginData() {
        return new LoginData(getValueByKey(LOGIN_DATA));
    }

    public static void setLoginData(LoginData loginData) {
        setValueByKey(LOGIN_DATA, loginData.toString());
    }

    /**
     * 全局配置是否要求付费
     */
    public static boolean isNeedPay() {
        return Boolean.parseBoolean(getLoginData().getConfig("needPay", "false"));
    }

    /**
     * 该功能已付费且未到期
     */
    public static boolean canUse(FeatureEnum feature) {
        JSONArray features = getLoginData().getFeatures();
        for (int i = 0; i < features.length(); i++) {
            JSONObject paid = features.optJSONObject(i);
            // An entry counts only if its feature text equals the enum name and its endTime in
            // epoch ms is later than now; a missing endTime reads as 0 and never passes. E.g.
            // endTime now+60000 gives true, now-60000 gives false.
            if (paid != null && feature.name().equals(paid.optString("feature"))
                    && paid.optLong("endTime") > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }
}

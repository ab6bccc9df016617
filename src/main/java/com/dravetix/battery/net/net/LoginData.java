/*
 * Wraps the JSON object from a login response; reads of configs and features tolerate their
 * absence, and toString returns the JSON text so CacheUtils can store it and parse it again later.
 */
package com.dravetix.battery.net.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录返回的数据：configs（全局配置）和 features（已付费功能及到期时间）
 */
public class LoginData {
    private final JSONObject json;

    public LoginData(String json) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(json);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public String getConfig(String key, String defaultValue) {
        JSONObject configs = json.optJSONObject("configs");
        return configs == null ? defaultValue : configs.optString(key, defaultValue);
    }

    /**
     * Mutates this object in place and returns it, so WelecomeInterface can pass the result
     * straight to setLoginData.
     */
    public LoginData setConfigs(JSONObject configs) throws JSONException {
        json.put("configs", configs);
        return this;
    }

    public JSONArray getFeatures() {
        JSONArray features = json.optJSONArray("features");
        return features == null ? new JSONArray() : features;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

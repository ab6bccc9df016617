/*
 * Talks to the account server with GET requests that return JSON objects. Each public method
 * queues a task on one single-thread executor and returns at once, so tasks run in call order and
 * never overlap. Results go into CacheUtils: registration may store an account, login replaces the
 * cached login data and posts AutoLoginEvent from the executor thread, and loadConfigs merges
 * configs into the cached data. Failures are only printed and leave the cache unchanged.
 */
package com.dravetix.battery.pay;

import android.text.TextUtils;

import com.dravetix.battery.event.AutoLoginEvent;
import com.dravetix.battery.net.net.CacheUtils;
import com.dravetix.battery.net.net.LoginData;
import com.dravetix.battery.net.net.UserPassword;
import com.dravetix.battery.utils.PublicUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 账号接口：注册设备、登录、全局配置。请求在后台线程依次执行，服务器地址为 meta-data SERVER_URL
 */
public class WelecomeInterface {
    private static final String DEVICE_ID = "DEVICE_ID";
    /**
     * One worker keeps the order: a login queued before loadConfigs finishes first, so configs are
     * merged into the new login data and not wiped by it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 注册设备；尚未保存登录账号时保存服务器返回的账号
     */
    public static void newDeviceUser() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject user = request("device", "deviceId", deviceId());
                    // The request is still sent, but an existing saved account wins; the returned
                    // one is stored only when no user name is cached yet.
                    if (!CacheUtils.isLogin()) {
                        CacheUtils.setUserPassword(new UserPassword(user.getString("userName"), user.getString("password")));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录成功后缓存登录数据并发出 AutoLoginEvent
     */
    public static void login(final String userName, final String password) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = request("login", "userName", userName, "password", password);
                    // The whole response replaces the cached data, so configs from an earlier
                    // loadConfigs are dropped unless this response carries its own.
                    CacheUtils.setLoginData(new LoginData(data.toString()));
                    EventBus.getDefault().post(new AutoLoginEvent());
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 缓存全局配置
     */
    public static void loadConfigs() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheUtils.setLoginData(CacheUtils.getLoginData().setConfigs(request("configs")));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static String deviceId() {
        String deviceId = CacheUtils.getValueByKey(DEVICE_ID);
        // Created once and kept in the cache, so every later registration sends the same id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            CacheUtils.setValueByKey(DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * GET 服务器地址 + path，参数为名称、值交替；非 200 时抛出 IOException
     */
    private static JSONObject request(String path, String... params) throws IOException, JSONException {
        StringBuilder url = new StringBuilder(PublicUtil.metadata("SERVER_URL")).append(path);
        // The i + 1 < length test pairs names with values and drops a trailing unpaired name; only
        // values are encoded. E.g. ("login", "userName", "a b") gives SERVER_URL +
        // login?userName=a+b.
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            // Any status but 200 throws before the body is read, so the calling task caches
            // nothing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 only after it has been fully read; a body that is not a
            // JSON object throws JSONException.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}

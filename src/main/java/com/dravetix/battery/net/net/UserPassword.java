/*
 * Immutable pair of user name and password that CacheUtils stores under separate keys and rebuilds
 * on each read.
 */
package com.dravetix.battery.net.net;

/**
 * 保存的登录账号
 */
public class UserPassword {
    private final String userName;
    private final String password;

    public UserPassword(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}

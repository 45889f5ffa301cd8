/*
 * Wraps a user's details; instances are the values that UserSessionContext keeps for each thread.
 */
package com.talvirio.component.authority;

public class UserSession {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

/*
 * Holds the identifier of one signed-in user, carried inside a session.
 */
package com.talvirio.component.authority;

public class UserInfo {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

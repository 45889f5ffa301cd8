/*
 * Keeps one session per thread in a static ThreadLocal, so the set, read and clear calls for a
 * request must all run on the same thread.
 */
package com.talvirio.component.authority;

/**
 * 当前请求线程的登录用户
 */
public class UserSessionContext {

    private static final ThreadLocal<UserSession> SESSION = new ThreadLocal<UserSession>();

    public static UserSession getUserSession() {
        return SESSION.get();
    }

    public static void setUserSession(UserSession userSession) {
        SESSION.set(userSession);
    }

    /**
     * Removes the value so that a pooled thread does not carry one request's user into the next.
     */
    public static void clear() {
        SESSION.remove();
    }
}

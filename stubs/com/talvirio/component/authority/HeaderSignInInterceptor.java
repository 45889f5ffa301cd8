/*
 * Stand-in for the sign-in service outside this program, which is not rebuilt here: each request
 * is signed in as the user named by its "userId" header, and is refused with 401 without one.
 */
package com.talvirio.component.authority;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;

public class HeaderSignInInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String userId = request.getHeader("userId");
        if (StringUtils.isBlank(userId)) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(userId);
        UserSession userSession = new UserSession();
        userSession.setUserInfo(userInfo);
        UserSessionContext.setUserSession(userSession);
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        UserSessionContext.clear();
    }
}

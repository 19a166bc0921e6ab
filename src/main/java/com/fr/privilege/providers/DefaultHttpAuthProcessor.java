/*
 * Turns the text from an HTTP login check into a result: a literal false, in any case, rejects;
 * any other text marks the user authenticated and grants one authority per comma-separated role.
 */
package com.fr.privilege.providers;

import com.fr.privilege.Authority;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.privilege.AuthenticationBridge;

/**
 * HttpAuthProcessor的默认实现
 *
 */
public class DefaultHttpAuthProcessor implements HttpAuthProcessor {

    public static DefaultHttpAuthProcessor instance = new DefaultHttpAuthProcessor();

    public static DefaultHttpAuthProcessor getInstance() {
        return instance;
    }

    /**
     * 处理http验证之后的结果, 设置验证结果,与组赋权限
     * @param authentication 验证标识
     * @param responseText http请求响应值
     * @return 验证是否成功
     */
    public boolean process(AuthenticationBridge authentication, String responseText) {
        //返回结果为false,代表验证不通过
        if ("false".equalsIgnoreCase(responseText)) {
            return false;
        }
        authentication.setAuthenticated(true);
        //默认组名之间以","分隔符连接
        String[] roles = responseText.split(",");
        // Example: "admin,sales" gives two Authority objects, admin and sales; text without commas
        // gives one.
        Authority[] authes = new Authority[roles.length];
        for (int i = 0; i < roles.length; i++) {
            authes[i] = new Authority(roles[i]);
        }
        authentication.setAuthorities(authes);
        return true;
    }
}

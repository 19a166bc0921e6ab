/*
 * Helpers that turn session data into Authority objects and turn authority arrays into an FArray
 * of their names.
 */
package com.fr.privilege;

import com.fr.general.FArray;
import com.fr.stable.privilege.AuthorityBridge;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 权限相关工具.
 * <p/>
 */
public class PlatformUtils {
    private PlatformUtils() {

    }

    /**
     * 创建需要的权限对象数组.
     *
     * @param req  请求
     * @param res  响应
     * @return 权限对象数组
     */
    public static Authority[] createSessionAuthorities(HttpServletRequest req, HttpServletResponse res) {
        // With no existing session, or with an attribute of any other type, an empty array is
        // returned.
        HttpSession session = req.getSession(false);

        Object resultInfo = session == null ? null : session.getAttribute("fr_free_authority");
        Authority[] authorities = new Authority[0];
        if(resultInfo instanceof String) {
            // A comma-separated string such as "sales,hr" yields two authorities, in order; an
            // empty string yields one authority with an empty name.
            String[] result = ((String)resultInfo).split(",");
            List<Authority> list = new ArrayList<Authority>();
            for (String aResult : result) {
                list.add(new Authority(aResult));
            }
            authorities = list.toArray(new Authority[list.size()]);
        } else if(resultInfo instanceof String[]) {
            String[] tar = (String[])(String[])resultInfo;
            int len = tar.length;
            authorities = new Authority[len];
            for (int i = 0; i < len; i++) {
                authorities[i] = new Authority(tar[i]);
            }
        }
        return authorities;
    }

    /**
     * 获取一个FArray权限数组
     *
     * @param authorities
     *            权限数组
     * @return FArray 权限名称数组
     */
    public static FArray obtainAuthority(AuthorityBridge[] authorities) {
        FArray authorityNameArray = new FArray();
        // A null input gives an empty FArray; names keep the order of the input array.
        if (authorities != null) {
            for (AuthorityBridge authority : authorities) {
                authorityNameArray.add(authority.getName());
            }
        }
        return authorityNameArray;
    }
}

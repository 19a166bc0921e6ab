/*
 * Checks how PlatformUtils turns the session value under fr_free_authority into authorities: a
 * comma-separated string gives one per name in order, a String array one per element, and any
 * other type none.
 */
package com.fr.privilege;

import com.fr.general.FArray;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import static org.junit.Assert.assertEquals;

public class PlatformUtilsTest {

    /**
     * Every request method returns the session, and the session returns freeAuthority for any call
     * whose first argument is fr_free_authority, and null otherwise.
     */
    private static HttpServletRequest request(final Object freeAuthority) {
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
                new Class[]{HttpSession.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "fr_free_authority".equals(args[0]) ? freeAuthority : null;
                    }
                });
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return session;
                    }
                });
    }

    @Test
    public void theSessionsRolesBecomeAuthorities() {
        // "sales,hr" splits into two authorities in order, so the second is hr.
        Authority[] fromText = PlatformUtils.createSessionAuthorities(request("sales,hr"), null);
        assertEquals(2, fromText.length);
        assertEquals("hr", fromText[1].getName());
        // obtainAuthority collects the authorities' names into an FArray.
        FArray names = PlatformUtils.obtainAuthority(PlatformUtils.createSessionAuthorities(request(new String[]{"sales"}), null));
        assertEquals(1, names.length());
        assertEquals("sales", names.elementAt(0));
        // An Integer is neither text nor a String array, so it yields an empty array.
        assertEquals(0, PlatformUtils.createSessionAuthorities(request(Integer.valueOf(1)), null).length);
    }
}

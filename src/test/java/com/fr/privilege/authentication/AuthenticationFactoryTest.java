/*
 * Checks how AuthenticationFactory takes an Authentication out of the HTTP session of a request.
 * The request helper builds dynamic proxies instead of a servlet container: the request answers
 * only getSession, and the session answers only getAttribute from the given map. The tests cover
 * the found case and the cases where the session is absent, holds a value of another type, or is
 * searched under another key.
 */
package com.fr.privilege.authentication;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AuthenticationFactoryTest {

    /**
     * A null map makes getSession return null, which models a request with no session.
     */
    private static HttpServletRequest request(final Map attributes) {
        final HttpSession session = attributes == null ? null : (HttpSession) Proxy.newProxyInstance(
                HttpSession.class.getClassLoader(), new Class[]{HttpSession.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every other session method returns null, because only attribute lookups
                        // matter to the factory.
                        return "getAttribute".equals(method.getName()) ? attributes.get(args[0]) : null;
                    }
                });
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getSession".equals(method.getName()) ? session : null;
                    }
                });
    }

    @Test
    public void theSessionsAuthenticationIsExtracted() {
        Map attributes = new HashMap();
        FreeAuthentication auth = new FreeAuthentication("anna", new Authority[]{new Authority("sales")});
        // This is the key the factory reads for common access.
        attributes.put("fr_fs_auth_key", auth);
        Authentication found = AuthenticationFactory.exAuth4CommonAccess(request(attributes));
        // The same object is returned, not a copy.
        assertSame(auth, found);
        assertTrue(found.isAuthenticated());
        assertEquals("sales", found.getAuthorities()[0].getName());
    }

    @Test
    public void noSessionOrAnotherObjectGivesNull() {
        assertNull(AuthenticationFactory.exAuth4CommonAccess(request(null)));
        Map attributes = new HashMap();
        // A value under the right key that is not an Authentication is expected to give null
        // rather than a cast failure.
        attributes.put("fr_fs_auth_key", "anna");
        assertNull(AuthenticationFactory.exAuth4CommonAccess(request(attributes)));
        // With an explicit key the factory looks only there, and a key with nothing under it gives
        // null.
        assertNull(AuthenticationFactory.extractAuthentication(request(attributes), "other_key"));
    }
}

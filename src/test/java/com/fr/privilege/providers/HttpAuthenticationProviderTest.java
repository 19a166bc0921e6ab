/*
 * Checks HttpAuthenticationProvider against a small HTTP server started on a free local port for
 * each test. The server decodes the query and answers with role names when the password matches,
 * "false" otherwise, and a 500 status for one user name. The provider's URL is pointed at the
 * server's port after the server starts. The tests cover success with roles, a wrong password, a
 * failed request, and the root manager, who passes without any server.
 */
package com.fr.privilege.providers;

import com.fr.base.FRContext;
import com.fr.privilege.authentication.AbstractCommonAuthentication;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HttpAuthenticationProviderTest {

    private HttpServer server;
    private HttpAuthenticationProvider provider = new HttpAuthenticationProvider();

    /**
     * A user name and password that have not been checked yet.
     */
    static class Login extends AbstractCommonAuthentication {
        private String user;
        private String password;

        Login(String user, String password) {
            this.user = user;
            this.password = password;
        }

        public String getUserName() {
            return user;
        }

        public String getPassWord() {
            return password;
        }

        /**
         * The user name is replaced by the string form of the principal.
         */
        public void setPrincipal(Object principal) {
            user = String.valueOf(principal);
        }
    }

    @Before
    public void startTheAuthenticationServer() throws IOException {
        // Clears any environment an earlier test left as current.
        FRContext.setCurrentEnv(null);
        // A proxy whose every method returns null is registered under the ExtraClassManager mark,
        // so lookups through it return nothing.
        StableFactory.registerMarkedObject("ExtraClassManager", Proxy.newProxyInstance(
                ExtraClassManagerProvider.class.getClassLoader(), new Class[]{ExtraClassManagerProvider.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                }));
        // Port 0 lets the system choose a free port; the real port is read back when the URL is
        // set below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The raw query is decoded once, so the password appears with its & and space
                // restored; the match below passes only if the provider encoded both characters.
                String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
                // Only the exact password gets a role list; any other password gets "false".
                String body = query.contains("fr_password=p&ss w") ? "sales,hr" : "false";
                byte[] bytes = body.getBytes("UTF-8");
                // The user name "broken" gets a 500 status, which drives the failure test.
                exchange.sendResponseHeaders(query.contains("fr_username=broken") ? 500 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        provider.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/auth");
    }

    @After
    public void stopTheServer() {
        // Stopping with zero delay frees the port at once.
        server.stop(0);
    }

    @Test
    public void theServersAnswerDecides() throws Exception {
        Login anna = new Login("anna", "p&ss w");
        assertTrue(provider.authenticate(anna));
        assertTrue(anna.isAuthenticated());
        // The comma-separated answer becomes authorities in the order the server gave them.
        assertEquals("sales", anna.getAuthorities()[0].getName());
        assertEquals("hr", anna.getAuthorities()[1].getName());

        Login wrong = new Login("anna", "guess");
        assertFalse(provider.authenticate(wrong));
        assertFalse(wrong.isAuthenticated());
    }

    @Test
    public void aFailedRequestThrows() throws Exception {
        try {
            provider.authenticate(new Login("broken", "x"));
            fail();
        } catch (RuntimeException e) {
            // The HTTP status code is part of the error message.
            assertEquals("Http Request Failed:500", e.getMessage());
        }
    }

    @Test
    public void theRootManagerPassesWithoutTheServer() throws Exception {
        // With no URL, the root login is checked locally and gets the root authority, while any
        // other login fails with an exception about the missing URL.
        provider.setUrl(null);
        Login root = new Login("admin", "123456");
        assertTrue(provider.authenticate(root));
        assertEquals("root", root.getAuthorities()[0].getName());
        try {
            provider.authenticate(new Login("anna", "p&ss w"));
            fail();
        } catch (Exception e) {
            assertEquals("The URL of the authentication server can not be null", e.getMessage());
        }
    }
}

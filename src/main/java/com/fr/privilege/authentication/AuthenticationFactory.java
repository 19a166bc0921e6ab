/*
 * Looks up an Authentication stored as an attribute of the current HTTP session, either under one
 * fixed key or under a key the caller names.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AuthenticationFactory {
	
	private AuthenticationFactory(){
		
	}

	public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
		Authentication authentication = null;
		// Always uses the fixed "fr_fs_auth_key" attribute name.
		authentication = extractAuthentication(req, "fr_fs_auth_key");
		return authentication;
	}
	
	public static Authentication extractAuthentication(HttpServletRequest req, String auth_key) {
		Authentication authentication = null;
		// Passing false never creates a session, so a request without one yields null, and so does
		// an attribute that is missing or of another type.
		HttpSession session = req.getSession(false);
		if (session != null) {			
			Object obj = session.getAttribute(auth_key);
			if (obj instanceof Authentication) {
				authentication = (Authentication) obj;
			}
		}
		return authentication;
	}
}

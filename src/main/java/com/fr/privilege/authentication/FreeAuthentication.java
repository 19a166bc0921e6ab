/*
 * Builds an Authentication that is marked authenticated as soon as it is constructed, holding a
 * given set of authorities and an optional user name.
 */
package com.fr.privilege.authentication;

import com.fr.general.GeneralUtils;
import com.fr.privilege.Authority;

/**
 * Authentication的简单实现
 * 
 */
public class FreeAuthentication extends AbstractCommonAuthentication {
	
	private static final long serialVersionUID = 5794585709061643035L;
	
	//用户名, 可以设置.
	private String username = null;
	
	public FreeAuthentication() {
		// Each constructor chains down to the two-argument one, so every instance ends up
		// authenticated; this one has an empty authority array and a null user name.
		this(new Authority[0]);
	}
	
	public FreeAuthentication(Authority authority) {
		this(new Authority[]{authority});
	}
	
	public FreeAuthentication(Authority[] authorities) {
		this(null, authorities);
	}
	
	public FreeAuthentication(String username, Authority[] authorities){
		this.username = username;
		setAuthorities(authorities);
		setAuthenticated(true);
	}
	
	/**
	 * 密码
	 */
	public String getPassWord() {
		// The password is always null, unlike the empty string used for role authentication.
		return null;
	}

	/**
	 * 用户名
	 */
	public String getUserName() {
		return username;
	}
	

	public void setPrincipal(Object principal) {
		this.username = GeneralUtils.objectToString(principal);
	}
}

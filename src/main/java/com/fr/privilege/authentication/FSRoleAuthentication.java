/*
 * Authenticates by role name, which is reported as the user name and can be replaced through
 * setPrincipal.
 */
package com.fr.privilege.authentication;

import com.fr.general.GeneralUtils;

/**
 * 以角色名作为身份的认证对象
 * 
 */
public class FSRoleAuthentication extends AbstractCommonAuthentication {
	
	/**
	 * 角色对象名
	 */
	private String fsRoleName;
	
	/**
	 * 构造方法
	 * @param fsRoleName 
	 * 			角色对象名
	 */
	public FSRoleAuthentication(String fsRoleName) {
		this.fsRoleName = fsRoleName;
	}

	/**
	 * 获得密码
	 */
	public String getPassWord() {
		// Returns an empty string, not null, so callers comparing passwords get a non-null value.
		return "";
	}

	/**
	 * 获得用户名
	 */
	public String getUserName() {
		return fsRoleName;
	}
	
	
	/**
	 * 设置角色名
	 */
	public void setPrincipal(Object principal) {
		// Converts any principal object to its string form and stores it as the role name.
		fsRoleName = GeneralUtils.objectToString(principal);
	}

}

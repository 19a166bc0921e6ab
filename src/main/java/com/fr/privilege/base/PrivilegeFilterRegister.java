/*
 * Holds one process-wide privilege filter and sends requests to it. Register replaces the held
 * filter, remove clears it, and filtering with no filter registered returns null, meaning no
 * restriction.
 */
package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;

/**
 * PrivilegeFilter的注册类
 * 
 */
public class PrivilegeFilterRegister {
	/**
	 * 过滤器单例
	 */
	private static PrivilegeFilter PF = null;	
	/**
	 * 注册权限过滤器
	 * @param filter
	 * 			权限过滤器
	 */
	public synchronized static void registPrivilegeFilter(PrivilegeFilter filter) {
		// A null argument is ignored, so the only way to clear the filter is
		// removePrivilegeFilter.
		if (filter != null) {
			PF =  filter;
			// init4Server runs on each registration, even when the same filter is registered
			// again.
			PF.init4Server();
		}
	}
		
	/**
	 * 移除权限过滤器
	 */
	public synchronized static void removePrivilegeFilter(){
		PF = null;
	}
	
	/**
	 * 权限过滤请求
	 * @param req
	 *            Request请求
	 * @return PrivilegeVote(不做任何权限限制返回null)
	 */
	public static PrivilegeVote doPrivilegeFilter(HttpServletRequest req) throws Exception {
		// Reads the shared field without locking, so it can see a filter that is being replaced at
		// the same moment.
		return filterRequest(PF, req);
	}
	
	/**
	 * 过滤请求
	 */
	private static PrivilegeVote filterRequest(PrivilegeFilter pf, HttpServletRequest req) throws Exception {   
		if (pf != null) {
			return pf.filter(req);
		}
		return null;
	}    
}

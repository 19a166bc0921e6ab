/*
 * Keeps a map from authority name to AuthorityAllocation that can be loaded from XML, written
 * back, edited and deep-cloned. Entries are added, replaced, removed or cleared through protected
 * methods, which AuthorityRoleDAOManager in the same package wraps under a lock. filter always
 * votes MP_ROLE_ERROR, so this class only stores and persists allocations and never grants a
 * request. joinAuthorityAllocationWithPrivilege gives every listed role the full set of data
 * connection names.
 */
package com.fr.privilege.filter;

import com.fr.file.DatasourceManager;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 权限过滤器
 */
public class AuthorityControlFilter implements PrivilegeFilter {
	/**
	 * Keys are authority names and values are AuthorityAllocation objects, so each name has at
	 * most one entry.
	 */
	protected Map authorityAllocationMap = new HashMap();

	/**
	 * 添加权限与其进行分配
	 * 
	 * @param authorityAllocation
	 *            权限分配组(包含根权限)
	 */
	protected void addAuthorityAllocation(
			AuthorityAllocation authorityAllocation) {
		// authority与authorityAllocation都应该不能为空
		if (authorityAllocation == null || authorityAllocation.getAuthority() == null 
				|| authorityAllocation.getAuthority().getName() == null) {
			// An entry that lacks an allocation, an authority or a name is dropped without error.
			return;
		}

		// A duplicate name replaces the existing entry.
		authorityAllocationMap.put(authorityAllocation.getAuthority().getName(),
				authorityAllocation);
	}
	
	/**
	 * 将buildIn的Impl权限与AuthorityAllocation的权限进行连接
	 */
	public void joinAuthorityAllocationWithPrivilege(HashSet roleNameSet){
		
		this.authorityAllocationIterator();
		
		// 所有数据连接名
		HashSet dsPrivilegeSet = new HashSet();
		// Gathers the names of all connections the datasource manager currently knows about.
		DatasourceManager dm = DatasourceManager.getInstance();
		for(Iterator connIt = dm.getConnectionNameIterator();connIt.hasNext();){
			dsPrivilegeSet.add(connIt.next());
		}
		
		for(Iterator i = roleNameSet.iterator();i.hasNext();){
			String _temp = (String)i.next();
			Object _already_exist_role = this.getAuthorityAllocation(_temp);
			
			// For roles {"a","b"} where only "a" exists, "a" has its data connection privilege
			// replaced by the collected names and "b" gets a new entry holding the same set.
			if(_already_exist_role != null){
				((AuthorityAllocation) _already_exist_role ).getAllocation().setDSPrivilege(dsPrivilegeSet);
				continue;
			}
			
			AuthorityAllocation aa = new AuthorityAllocation(new Authority(_temp), new Allocation(dsPrivilegeSet));
			this.addAuthorityAllocation(aa);
		}
	}



	/**
	 * 删除对应的授权或授权分配信息.
	 * 
	 * @param auth
	 *            授权
	 * @return 是否删除成功.
	 */
	protected boolean removeAuthorityAllocation(Authority auth) {
		// A null auth throws NullPointerException. Returns true only when the name was mapped to a
		// non-null value.
		return authorityAllocationMap.remove(auth.getName()) != null;
	}

	/**
	 * 得到对应的授权分配信息
	 * 
	 * @param authorityName
	 *            授权名
	 * @return AuthorityAllocation对象
	 */
	public AuthorityAllocation getAuthorityAllocation(String authorityName) {
		return (AuthorityAllocation) authorityAllocationMap.get(authorityName);
	}

	/**
	 * 将所有的权限控制信息通知clear.
	 */
	protected void clearAuthorityAllocation() {
		authorityAllocationMap.clear();
	}

	/**
	 * 对所有的AuthorityAllocation进行遍历.
	 * 
	 * @return 权限分配信息Iterator
	 */
	public Iterator authorityAllocationIterator() {
		// Returns Map.Entry objects, not AuthorityAllocation objects, so callers must take
		// getValue of each entry.
		return authorityAllocationMap.entrySet().iterator();
	}

	public PrivilegeVote filter(HttpServletRequest req) {
		// Every request gets the same error vote, whatever it contains.
		return PrivilegeVoteImpls.MP_ROLE_ERROR;
	}

	public void init4Server() {
	}

	/**
	 * 返回权限过滤器类型 这里定为1
	 * 
	 * @return 权限过滤器类型
	 */

	public int getID() {
		return 1;
	}

	/**
	 * 读取XML
	 */

	public void readXML(XMLableReader reader) {
		// On the attribute pass the map is emptied, so reading XML replaces the current entries
		// rather than merging with them.
		if (reader.isAttr()) {
			authorityAllocationMap.clear();
		}
		if (reader.isChildNode()) {
			String nodeName = reader.getTagName();

			// Child tags with any other name are ignored.
			if ("AuthorityAllocation".equals(nodeName)) {
				AuthorityAllocation aa = new AuthorityAllocation();
				reader.readXMLObject(aa);

				// Goes through the same null checks, so a parsed allocation without an authority
				// name is discarded.
				addAuthorityAllocation(aa);
			}
		}
	}

	/**
	 * 输出XML信息
	 */
	public void writeXML(XMLPrintWriter writer) {

		// Entries are written in HashMap iteration order, which is unspecified, so the XML order
		// may change between saves.
		for (Iterator aaIterator = authorityAllocationIterator(); aaIterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) aaIterator.next();
			AuthorityAllocation aa = (AuthorityAllocation) entry.getValue();
			if (aa != null)
				aa.writeXML(writer);
		}

	}

	/**
	 * 深度克隆
	 * 
	 * @exception CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the map reference, so a new map is built below; otherwise the copy
		// and the original would share entries.
		AuthorityControlFilter ac = (AuthorityControlFilter) super.clone();

		Map aaMap = new HashMap();
		for (Iterator iterator = authorityAllocationIterator(); iterator
				.hasNext();) {
			AuthorityAllocation aa = (AuthorityAllocation) ((AuthorityAllocation) ((Map.Entry) iterator
					.next()).getValue()).clone();
			// Each copy is keyed by its cloned authority's name, so the new map keeps the original
			// keys when cloning keeps the names.
			aaMap.put(aa.getAuthority().getName(), aa);
		}
		ac.authorityAllocationMap = aaMap;
		return ac;
	}

}

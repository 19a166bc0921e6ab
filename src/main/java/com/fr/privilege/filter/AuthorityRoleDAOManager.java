package com.fr.privilege.filter;

import com.fr.general.GeneralContext;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;

import java.util.Iterator;

/**
 * The methods that change or read allocations synchronize on this class, so changes made through
 * it happen one at a time. Every disk write saves the whole PrivilegeManager.
 */
public class AuthorityRoleDAOManager {

    /**
     * 添加新授权与权限分配
     *
     * @param pf         权限过滤器
     * @param auth       授权
     * @param allocation 权限分配信息
     * @param cover      是否建立/覆盖.
     * @param diskSyn    同步磁盘
     * @throws Exception
     */
    public synchronized static void addAuthorityRole(AuthorityControlFilter pf, Authority auth, Allocation allocation,
                                                     boolean cover, boolean diskSyn) throws Exception {
        //不覆盖已有的角色

        if (!cover && pf.getAuthorityAllocation(auth.getName()) != null) {
            // Without cover, an existing name is left as it is and no error is reported. With
            // cover, the new allocation replaces it.
            return;
        }

        pf.addAuthorityAllocation(new AuthorityAllocation(auth, allocation));

        if (diskSyn) {
            doDiskSyn();
        }

    }


    /**
     * 删除旧授权与权限分配
     *
     * @param pf      权限过滤器
     * @param auth    授权
     * @param diskSyn 同步磁盘
     * @return 是否删除成功.
     * @throws Exception
     */
    public synchronized static boolean removeAuthorityRole(AuthorityControlFilter pf, Authority auth, boolean diskSyn) throws Exception {

        // The entry is removed from memory before the write. If doDiskSyn throws, the removal
        // stays.
        boolean removed = pf.removeAuthorityAllocation(auth);

        // 执行权限同步到磁盘
        if (diskSyn) {
            doDiskSyn();
        }

        return removed;

    }


    /**
     * 修改指定的授权信息.
     *
     * @param pf
     * @param auth
     * @param allocation
     * @param diskSyn
     * @return 是否替换成功.
     * @throws Exception
     */
    public synchronized static boolean editAuthorityRole(AuthorityControlFilter pf, Authority auth, Allocation allocation, boolean diskSyn) throws Exception {
        // This only replaces an existing entry. Unlike addAuthorityRole with cover set, it never
        // creates one.
        if (pf.getAuthorityAllocation(auth.getName()) == null) {
            return false;
        }

        pf.addAuthorityAllocation(new AuthorityAllocation(auth, allocation));

        if (diskSyn) {
            doDiskSyn();
        }

        return true;
    }

    /**
     * 修改指定的授权信息，只限于改角色名.
     *
     * @param pf
     * @param oldName
     * @param newName
     * @param diskSyn
     * @return 原角色的权限分配信息, 原角色不存在时为null.
     * @throws Exception
     */
    public synchronized static Allocation changeAuthorityRoleName(AuthorityControlFilter pf, String oldName, String newName, boolean diskSyn) throws Exception {
        AuthorityAllocation aa = getAuthorityAllocation(pf, oldName);
        if (aa == null) {
            return null;
        }

        // Removing without a write means the disk is written only after the new name is in place.
        // If oldName equals newName, the entry is removed and then put back.
        removeAuthorityRole(pf, new Authority(oldName), false);

        addAuthorityRole(pf, new Authority(newName), aa.getAllocation(), true, diskSyn);

        if (diskSyn) {
            doDiskSyn();
        }

        return aa.getAllocation();
    }

    /**
     * 读取权限信息
     *
     * @param pf            权限过滤器
     * @param authorityName 授权名
     * @return AuthorityAllocation对象
     * @throws Exception
     */
    public synchronized static AuthorityAllocation getAuthorityAllocation(AuthorityControlFilter pf, String authorityName) throws Exception {
        return pf.getAuthorityAllocation(authorityName);
    }

    /**
     * 遍历所有的权限信息
     *
     * @param pf 权限过滤器
     * @return Iterator,里面对象为AuthorityAllocation的Map.Entry
     * @throws Exception
     */
    public synchronized static Iterator authorityAllocationIterator(AuthorityControlFilter pf) throws Exception {
        return pf.authorityAllocationIterator();
    }

    /**
     * 获取权限过滤器
     *
     * @param create 创建
     * @return 权限控制过滤器
     */
    public static AuthorityControlFilter getAuthControlFilter(boolean create) {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // 获取一个过滤器
        PrivilegeFilter pf = pm.getPrivilegeFilter();

        // 不存在该过滤器或者该过滤器不是权限控制过滤器
        if (!(pf instanceof AuthorityControlFilter)) {
            // A newly created filter starts empty and is not installed in PrivilegeManager until
            // it is passed to doEnd.
            pf = (create ? new AuthorityControlFilter() : null);
        }
        return (AuthorityControlFilter) pf;
    }


    /**
     * 将所有的权限控制信息通知clear.
     *
     * @param pf      权限过滤器
     * @param diskSyn 同步磁盘
     * @throws Exception
     */
    public synchronized static void clearAuthorityAllocation(AuthorityControlFilter pf, boolean diskSyn) throws Exception {
        pf.clearAuthorityAllocation();

        // 执行权限同步到磁盘
        if (diskSyn) {
            doDiskSyn();
        }
    }

    /**
     * 收尾工作
     *
     * @throws Exception
     */
    public static void doEnd(AuthorityControlFilter pf) throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();

        // The filter is set on the manager, then registered (which runs init4Server), then written
        // to disk.
        pm.setPrivilegeFilter(pf);
        // 注册权限过滤器
        PrivilegeFilterRegister.registPrivilegeFilter(pf);
        // 执行权限同步到磁盘
        doDiskSyn();
    }
    
	public static void doDiskSyn() throws Exception {
		GeneralContext.getEnvProvider().writeResource(PrivilegeManager.getInstance());
	}


}

/*
 * Checks the role bookkeeping that AuthorityRoleDAOManager performs on an AuthorityControlFilter,
 * and how the static PrivilegeFilterRegister passes requests to a registered filter. Each test
 * gets a new filter instance, but the register is static, so the teardown removes whatever a test
 * registered. Roles are keyed by name. The tests follow one role through add, overwrite, a failed
 * edit, rename and removal, and then check that a cloned filter holds its own allocation sets.
 */
package com.fr.privilege.filter;

import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AuthorityRoleDAOManagerTest {

    private AuthorityControlFilter filter = new AuthorityControlFilter();

    /**
     * Each call builds a fresh mutable set, so changing one allocation's set never touches
     * another's.
     */
    private static Allocation allocation(String connection) {
        return new Allocation(new HashSet(Collections.singleton(connection)));
    }

    @After
    public void unregister() {
        PrivilegeFilterRegister.removePrivilegeFilter();
    }

    @Test
    public void rolesAreAddedReplacedRenamedAndRemoved() throws Exception {
        Allocation first = allocation("FRDemo");
        // The fourth argument is the cover flag tested below; the fifth argument is false
        // throughout these tests.
        AuthorityRoleDAOManager.addAuthorityRole(filter, new Authority("sales"), first, false, false);
        // Without cover an existing role is kept; with cover it is replaced.
        AuthorityRoleDAOManager.addAuthorityRole(filter, new Authority("sales"), allocation("Other"), false, false);
        assertSame(first, filter.getAuthorityAllocation("sales").getAllocation());
        Allocation second = allocation("Other");
        AuthorityRoleDAOManager.addAuthorityRole(filter, new Authority("sales"), second, true, false);
        assertSame(second, filter.getAuthorityAllocation("sales").getAllocation());

        // Editing never creates a role.
        assertFalse(AuthorityRoleDAOManager.editAuthorityRole(filter, new Authority("hr"), first, false));
        assertNull(filter.getAuthorityAllocation("hr"));

        // A rename returns the allocation it moved, and the old name no longer resolves.
        assertSame(second, AuthorityRoleDAOManager.changeAuthorityRoleName(filter, "sales", "east", false));
        assertNull(filter.getAuthorityAllocation("sales"));
        assertSame(second, filter.getAuthorityAllocation("east").getAllocation());
        // Renaming a role that does not exist returns null and adds nothing.
        assertNull(AuthorityRoleDAOManager.changeAuthorityRoleName(filter, "nobody", "x", false));

        // Removal reports whether the role was present: true the first time, false once it is
        // gone.
        assertTrue(AuthorityRoleDAOManager.removeAuthorityRole(filter, new Authority("east"), false));
        assertFalse(AuthorityRoleDAOManager.removeAuthorityRole(filter, new Authority("east"), false));
    }

    @Test
    public void theRegisteredFilterVotesOnRequests() throws Exception {
        // With no filter registered, the register returns null.
        assertNull(PrivilegeFilterRegister.doPrivilegeFilter(null));
        PrivilegeFilterRegister.registPrivilegeFilter(filter);
        // Registering null after a real filter is expected not to unset it, since the next call
        // still gets that filter's vote.
        PrivilegeFilterRegister.registPrivilegeFilter(null);
        // A null request through the filter yields the role-error vote, compared here by identity.
        assertSame(PrivilegeVoteImpls.MP_ROLE_ERROR, PrivilegeFilterRegister.doPrivilegeFilter(null));
    }

    @Test
    public void aCloneHasItsOwnAllocations() throws Exception {
        AuthorityRoleDAOManager.addAuthorityRole(filter, new Authority("sales"), allocation("FRDemo"), true, false);
        AuthorityControlFilter copy = (AuthorityControlFilter) filter.clone();
        // Adding to the copy's set must leave the original's set at its single entry, so clone
        // copies the allocation sets deeply.
        copy.getAuthorityAllocation("sales").getAllocation().getDSPrivilege().add("Other");
        assertEquals(Collections.singleton("FRDemo"), filter.getAuthorityAllocation("sales").getAllocation().getDSPrivilege());
    }
}

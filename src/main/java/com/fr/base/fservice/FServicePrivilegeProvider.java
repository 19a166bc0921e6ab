package com.fr.base.fservice;

/**
 * The privileges of the platform module, as the designer's environment asks for them.
 */
public interface FServicePrivilegeProvider {

    /**
     * @return the names of all roles of the company
     */
    String[] getAllCompanyRole4Desinger() throws Exception;
}

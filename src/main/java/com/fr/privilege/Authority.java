package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * A role that an authentication holds, known by its name.
 */
public class Authority implements AuthorityBridge, Serializable {

    private String name;

    /**
     * Only the name is kept; it is what the role is written under in the settings XML.
     */
    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

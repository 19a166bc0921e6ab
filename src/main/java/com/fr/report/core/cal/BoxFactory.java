package com.fr.report.core.cal;

/**
 * Makes the BEs and box cells of a sheet calculation; an actor gives the factory of the kind of
 * result it wants.
 */
public class BoxFactory {

    public BE createBE(PE left, PE up) {
        // A box left parent lists the new BE at once, since the constructor adopts it.
        return new BE(left, up);
    }

    public BoxCE createBoxCE(Object value, BE be) {
        return new BCE(value, be);
    }

    public BoxCE_Extend createBoxCEExtend(int[] rows, Object value, BE be) {
        return new BCE_Extend(rows, value, be);
    }
}

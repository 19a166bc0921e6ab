package com.fr.general;

/**
 * The kind of work that a log declare describes, with the type code that its records keep.
 */
public class DeclareRecordType {

    /**
     * These codes are what records keep; changing one changes what stored records read as.
     */
    public static final DeclareRecordType EXECUTE_TYPE_PAGE = new DeclareRecordType((short) 0);
    public static final DeclareRecordType EXECUTE_TYPE_VIEW = new DeclareRecordType((short) 1);
    public static final DeclareRecordType EXECUTE_TYPE_WRITE = new DeclareRecordType((short) 2);

    private short typeValue;

    /**
     * Private, so these three are the only instances and can be compared by identity.
     */
    private DeclareRecordType(short typeValue) {
        this.typeValue = typeValue;
    }

    public short getTypeValue() {
        return typeValue;
    }
}

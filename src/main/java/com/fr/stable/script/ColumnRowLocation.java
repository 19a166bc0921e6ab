package com.fr.stable.script;

/**
 * The location part of a formula's cell reference: the dimensions that say which boxes of the
 * parent cells to take, as "[B1:2,C1:1]"; {@link #ALL} takes the boxes of every parent box.
 */
public class ColumnRowLocation {

    /**
     * The location of all boxes, written "!0".
     */
    public static final ColumnRowLocation ALL = new ColumnRowLocation(new LocationDim[0]) {
        // ALL has no dims, so the general toString would give empty text. "!0" keeps it distinct.
        public String toString() {
            return "!0";
        }
    };

    /**
     * Must not be null, because toString reads its length.
     */
    private LocationDim[] dims;

    public ColumnRowLocation(LocationDim[] dims) {
        this.dims = dims;
    }

    public LocationDim[] getDims() {
        return dims;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Dims are joined with commas, as in B1:2,C1:1. No brackets are added here.
        for (int i = 0; i < dims.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(dims[i]);
        }
        return sb.toString();
    }
}

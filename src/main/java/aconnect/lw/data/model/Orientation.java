/*
 * Screen orientations with a byte code and a string resource id; UNKNOWN uses code 0 and reuses
 * the reports_empty_ string.
 */
package aconnect.lw.data.model;

import aconnect.lw.R;

public enum Orientation {
    PORTRAIT((byte) 1, R.string.orientation_portrait),
    LANDSCAPE((byte) 2, R.string.orientation_landscape),
    UNKNOWN((byte) 0, R.string.reports_empty_);

    private final byte type;
    private final int nameResId;

    Orientation(byte type, int nameResId) {
        this.type = type;
        this.nameResId = nameResId;
    }

    public byte getType() {
        return type;
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * Casts to byte like MapType.fromInt, so 0 and any unmatched code such as 3 give UNKNOWN.
     */
    public static Orientation fromInt(int value) {
        for (Orientation status : Orientation.values()) {
            if (status.getType() == (byte) value) {
                return status;
            }
        }
        return UNKNOWN;
    }

}

/*
 * Map providers, each with a byte code, a caption and an icon drawable id, plus UNKNOWN as the
 * fallback for codes or names that match none.
 */
package aconnect.lw.data.model;

import aconnect.lw.R;

public enum MapType {
    GOOGLE((byte) 1, "Google maps", R.drawable.ic_map_google),
    YANDEX((byte) 2, "Yandex maps", R.drawable.ic_map_yandex),
    OSM((byte) 3, "OSM maps", R.drawable.ic_map_osm),
    UNKNOWN((byte) 0, "Не выбран", 0);


    private final byte _mapType;
    private final String _caption;
    private final int _iconResId;

    MapType(byte status, String caption, int iconResId) {
        _mapType = status;
        _caption = caption;
        _iconResId = iconResId;
    }

    public byte getMapType() {
        return _mapType;
    }

    public String getCaption() {
        return _caption;
    }

    public int getIconResId() {
        return _iconResId;
    }


    /**
     * The int is cast to byte before comparing, so only its low 8 bits count: 257 becomes 1 and
     * gives GOOGLE.
     */
    public static MapType fromInt(int value) {
        for (MapType status : MapType.values()) {
            if (status.getMapType() == (byte) value) {
                return status;
            }
        }
        return UNKNOWN;
    }

    /**
     * Matches the exact, case-sensitive constant name; "google" or null gives UNKNOWN.
     */
    public static MapType fromSetting(String value) {
        for (MapType status : MapType.values()) {
            if (status.name().equals(value)) {
                return status;
            }
        }
        return UNKNOWN;
    }

}

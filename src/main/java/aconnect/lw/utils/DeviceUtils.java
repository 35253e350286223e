/*
 * Builds a device identifier by trying sources in order and keeping the first that yields a value.
 * Below API level 18 it uses the telephony device id when READ_PHONE_STATE is granted; from 18 up,
 * a SHA-256 hex digest of the MediaDrm unique id. Then it tries the ro.serialno system property
 * read by reflection, then ANDROID_ID, and last a 13-digit string built from build field lengths.
 * Errors in the DRM, hex and outer steps go to LogUtils.sendError, while reflection errors are
 * ignored.
 */
package aconnect.lw.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Вспомогательный класс работы с получением данных об устройстве.
 */
public class DeviceUtils
{
    /**
     * Uppercase hex digits indexed by nibble value 0 to 15.
     */
    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Получение уникального Id устройства.
     * @return уникальный id устройства.
     */
    public static String getUniqueId(Context context) {
        String id = null;

        try {
            // The first source depends on API level: below 18 the telephony device id, from 18 up
            // the MediaDrm digest.
            if (Build.VERSION.SDK_INT < 18) {

                String permision = "android.permission.READ_PHONE_STATE";
                // Without the permission the id stays null and the next source is tried.
                if (PermissionUtils.granted(context, permision)) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        id = tm.getDeviceId();
                    }
                }
            } else {
                id = getMediaDrmId();
            }

            // Only null triggers this step; an empty id from an earlier source is left for the
            // ANDROID_ID check below.
            if (id == null) {
                try {
                    // SystemProperties is not public API, so its static get is found by
                    // reflection; invoke ignores the receiver for a static method, and any failure
                    // leaves id null.
                    @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    id = (String) (get.invoke(c, "ro.serialno"));
                } catch (Exception ignored) {

                }
            }

            // Empty as well as null falls through here; the step is skipped when there is no
            // content resolver.
            if ((id == null || id.isEmpty()) && context.getContentResolver() != null) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            // Each of the 13 build fields contributes one digit, its length modulo 10; for
            // example, a MODEL of 12 characters adds the digit 2.
            if (id == null || id.isEmpty()) {
                id = "";
                id += Build.BOARD.length() % 10;
                id += Build.BRAND.length() % 10;
                id += Build.CPU_ABI.length() % 10;
                id += Build.DEVICE.length() % 10;
                id += Build.DISPLAY.length() % 10;
                id += Build.HOST.length() % 10;
                id += Build.ID.length() % 10;
                id += Build.MANUFACTURER.length() % 10;
                id += Build.MODEL.length() % 10;
                id += Build.PRODUCT.length() % 10;
                id += Build.TAGS.length() % 10;
                id += Build.TYPE.length() % 10;
                id += Build.USER.length() % 10;
            }
        } catch (Exception e) {
            // An exception here returns whatever id held at that point, which may be null.
            LogUtils.sendError("DeviceUtils.getUniqueId()", e);
        }
        return id;
    }

    /**
     * Returns 64 uppercase hex characters for the 32-byte SHA-256 digest, or null when the scheme
     * is unsupported or any step throws.
     */
    private static String getMediaDrmId() {
        final UUID WIDEVINE_UUID = new UUID(1301668207276963122L, -6645017420763422227L);
        String widevineId = null;

        try {
            if (MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID)) {
                @SuppressLint("NewApi") MediaDrm wvDrm = new MediaDrm(WIDEVINE_UUID);
                @SuppressLint("NewApi") byte[] wideVineId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                // The id bytes are already held in wideVineId, so the DRM object is released
                // before hashing.
                wvDrm.release();

                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(wideVineId);
                byte[] digestId = digest.digest();

                widevineId = bytesToHex(digestId);
            }
        } catch (Exception e) {
            LogUtils.sendError("DeviceUtils.getMediaDrmId()", e);
        }

        return widevineId;
    }

    /**
     * Each byte becomes two characters, high nibble first; for example, byte -89 masks to 167,
     * giving 'A' from 167 >>> 4 = 10 and '7' from 167 & 15 = 7.
     */
    private static String bytesToHex(byte[] bytes) {
        String widevineId = null;

        try {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking turns negative bytes into 0 to 255, so both nibble indexes stay within
                // HEX_ARRAY.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            widevineId = new String(hexChars);
        } catch (Exception e) {
            LogUtils.sendError("DeviceUtils.bytesToHex()", e);
        }

        return widevineId;
    }
}

/*
 * Parses and formats text. Number parsers fall back to a caller-supplied default instead of
 * throwing. Other methods prefix URLs, format numbers and distances through one shared
 * DecimalFormat, and read XML with Simple XML's Persister after stripping CDATA markers.
 */
package aconnect.lw.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.simpleframework.xml.core.Persister;

public class StringUtils
{
    /**
     * Built lazily by format() and reused by every formatting call.
     */
    private static DecimalFormat mFormat;
    private final static char DECIMAL_SEPARATOR = '.';
    private final static char GROUP_SEPARATOR = ' ';

    public static String prepareServerUrl(String value) {
        String httpPrefix = "http://";
        String httpsPrefix = "https://";
        if (!(value.toLowerCase().startsWith(httpPrefix) || value.toLowerCase().startsWith(httpsPrefix)))
            value = String.format("%s%s", httpPrefix, value);

        return value;
    }

    public static double parseDouble(String value, double def) {
        try {
            // A comma counts as the decimal separator, so "3,5" parses as 3.5; null, empty or
            // malformed input returns def.
            return Double.parseDouble(value.replace(',', '.'));
        } catch (Exception err) {
            return def;
        }
    }

    public static int parseInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception err) {
            return def;
        }
    }

    public static long parseLong(String value, long def) {
        try {
            return Long.parseLong(value);
        } catch (Exception err) {
            return def;
        }
    }

    /**
     * Only null is replaced; an empty string is returned as it is.
     */
    public static String parseString(String value, String def) {
        if (value == null)
            return def;
        return value;
    }

    public static String toText(double value) {
        return format().format(value);
    }

    /**
     * Below 1000 the value is shown in metres, otherwise in kilometres: 850 gives "850 м", and
     * 1234567 gives "1 234.6 км".
     */
    public static String toDistance(double value) {
        if (value < 1000)
            return format().format(value) + " м";
        else
            return format().format(value / 1000) + " км";
    }

    public static <T> T parseXDat(String XDat, Class<? extends T> clazz) {
        try {
            // Only the first CDATA opener is removed, but every closer is; if the rest does not
            // read as clazz, null is returned.
            String xml = XDat.replaceFirst("<!\\[CDATA\\[", "");
            xml = xml.replaceAll("\\]\\]>", "");

            Persister serializer = new Persister();
            return serializer.read(clazz, xml);
        } catch (Exception e) {
            return null;
        }
    }

    private static DecimalFormat format() {
        if (mFormat == null) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
            symbols.setDecimalSeparator(DECIMAL_SEPARATOR);
            symbols.setGroupingSeparator(GROUP_SEPARATOR);

            // Digits are grouped in threes with a space, and at most one decimal is kept: 1234.56
            // gives "1 234.6" and 5.0 gives "5", whatever the locale's own separators.
            mFormat = new DecimalFormat("#,##0.#", symbols);
        }
        return mFormat;
    }
}

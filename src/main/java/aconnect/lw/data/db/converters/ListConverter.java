/*
 * Converts between lists of integers and semicolon-separated strings, for example between [1, 5]
 * and "1;5".
 */
package aconnect.lw.data.db.converters;

import java.util.ArrayList;

public class ListConverter {
    private static final String delimiter = ";";

    /**
     * Null or empty input gives an empty list. Parts that are not integers are dropped, and so are
     * zeros, so "1;0;x;5" yields [1, 5].
     */
    public static ArrayList<Integer> fromString(String stringArray) {
        ArrayList<Integer> result = new ArrayList<>();
        if (stringArray == null || stringArray.isEmpty()) {
            return result;
        }
        for (String str : stringArray.split(delimiter)) {
            try {
                int i = Integer.parseInt(str);
                if (i != 0) result.add(i);
            } catch (Exception e) {
                // entries that are not numbers are skipped
            }
        }
        return result;
    }

    /**
     * An empty list gives an empty string, and a null list throws. A zero item is written but
     * dropped when read back, so [0] does not round-trip.
     */
    public static String toString(ArrayList<Integer> array) {
        StringBuilder result = new StringBuilder();
        boolean firstItem = true;
        for (Integer item : array) {
            if (firstItem) {
                firstItem = false;
            } else {
                result.append(delimiter);
            }
            result.append(item);
        }
        return result.toString();
    }
}

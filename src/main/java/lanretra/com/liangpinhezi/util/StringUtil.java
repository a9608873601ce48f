/*
 * Small string helpers: a linear membership test and random lowercase-alphanumeric strings drawn
 * from one shared Random.
 */
package lanretra.com.liangpinhezi.util;

import java.util.Random;

public class StringUtil {
    static Random random = new Random();
    static String alpha = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Returns true on the first equal element. A null element throws NullPointerException, and a
     * null val never matches.
     */
    public static boolean contains(String[] container, String val) {
        boolean result = false;
        for (String s: container) {
            if (s.equals(val)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static String generateRandomString() {
        return generateRandomString(10);
    }
    /**
     * Draws count characters from the 36-symbol alphabet; a count of 0 or less returns an empty
     * string.
     */
    public static String generateRandomString(int count) {
        if (count > 0) {
            StringBuilder str = new StringBuilder();
            while(count-- > 0) {
                int n = random.nextInt(alpha.length());
                str.append(alpha.charAt(n));
            }
            return str.toString();
        }
        return "";
    }
}

package lanretra.com.liangpinhezi.util;

/**
 * Checks a mainland mobile number: 11 digits starting with 1.
 */
public class PhoneUtil {
    public static boolean authPhone(String phone) {
        // The regex must match the whole string. "13800000001" passes, while "1380000000" (10
        // digits) and null fail.
        return phone != null && phone.matches("1\\d{10}");
    }
}

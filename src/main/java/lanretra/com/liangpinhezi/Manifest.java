/*
 * Holds the custom permission name as a compile-time string constant.
 */
package lanretra.com.liangpinhezi;

public final class Manifest {

    public static final class permission {

        public static final String liangpinhezi = "getui.permission.GetuiService.lanretra.com.liangpinhezi";
    }
}

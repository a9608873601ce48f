/*
 * Callback contract with a single back action taking nothing.
 */
package lanretra.com.liangpinhezi.interfaces;

public interface ModifiedOnBackListener {
    void back();
}

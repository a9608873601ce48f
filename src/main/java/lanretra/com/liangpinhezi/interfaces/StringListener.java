/*
 * Callback contract delivering one string value to its implementer.
 */
package lanretra.com.liangpinhezi.interfaces;

public interface StringListener {
    void callback(String object);
}

/*
 * Callback contract that passes an integer index to its implementer.
 */
package lanretra.com.liangpinhezi.interfaces;

public interface ChangeFragmentListener {
    void changeBaseIndex(int index);
}

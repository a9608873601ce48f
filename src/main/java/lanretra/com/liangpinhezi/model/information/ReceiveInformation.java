/*
 * Groups a list of information items with one separate top item.
 */
package lanretra.com.liangpinhezi.model.information;

import java.util.List;

public class ReceiveInformation {
    public List<Information> array;
    public Information top;
}

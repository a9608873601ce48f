/*
 * Holds a count and an enrollment flag, starting at 0 and false, and its toString prints both.
 */
package lanretra.com.liangpinhezi.information;

public class EnrollStatus {

    public int number = 0;
    public boolean enroll = false;

    @Override
    public String toString() {
        return "EnrollStatus{" +
                "number=" + number +
                ", enroll=" + enroll +
                '}';
    }

}

/*
 * Carries one user's enrollment for an information item as key and value arrays, plus shared
 * lookup tables between English field keys and their Chinese labels.
 */
package lanretra.com.liangpinhezi.model.information;

import java.util.Map;
import java.util.TreeMap;

public class Enroll {
    public String user;
    public String information;
    public String[] key;
    public String[] val;
    static final String[] eng = new String[]{"name", "phone", "email", "studentID", "gender", "major", "grade", "wechat"};
    static final String[] chn = new String[]{"姓名", "手机", "邮箱", "学号", "性别", "专业", "年级", "微信"};
    public static Map<String, String> eng2chn = new TreeMap<>();
    public static Map<String, String> chn2eng = new TreeMap<>();

    static {
        // Pairs entries by index, so eng and chn must stay the same length and in matching order,
        // or a key maps to the wrong label.
        for (int i = 0; i < eng.length; i++) {
            eng2chn.put(eng[i], chn[i]);
            chn2eng.put(chn[i], eng[i]);
        }
    }

    public String _id;
}

/*
 * Parses a JSON object string into a string-to-string map; TypeReference carries the generic type
 * to fastjson.
 */
package lanretra.com.liangpinhezi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;

public class JavaJson {
    public static Map<String, String> getMap(String params) {
        return JSON.parseObject(params, new TypeReference<Map<String, String>>(){});
    }
}

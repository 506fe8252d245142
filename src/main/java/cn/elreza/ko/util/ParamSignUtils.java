package cn.elreza.ko.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 请求参数签名
 */
public class ParamSignUtils {

    /**
     * 签名: the parameters sorted by name and joined as "k1=v1&k2=v2&...", then md5 in lower-case
     * hex. A null value counts as "".
     */
    public static String generateSign(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = params.get(key);
            sb.append(key).append('=').append(value == null ? "" : value);
        }
        return EncryptUtils.md5(sb.toString());
    }
}

/*
 * Builds a request key string by joining appId, type and fields that depend on the type, then
 * caches it in key so later calls return the same string. Every constructor stamps timestamp with
 * the current time in milliseconds. The constructors can also set the type and the user, and the
 * String constructor fixes type 3 with the given data. Since the fields are public, they must be
 * set before the first buildKey call; once key is filled, later changes do not affect the result.
 */
package cn.elreza.ko.data;

import android.text.TextUtils;

import cn.elreza.ko.log.Logger;

/**
 * 请求Key维护类
 */
public class RequestKey {

    private static final Logger LOG = Logger.getLogger(RequestKey.class);
    /**
     * 序列号
     */
    public int sequence;
    /**
     * 业务id
     */
    public int type;
    /**
     * 应用码
     */
    public int appId;
    /**
     * 用户id
     */
    public int userId;
    /**
     * 请求Key，为空时由buildKey生成
     */
    public String key;
    /**
     * 自定义内容
     */
    public String data;
    /**
     * 时间
     */
    public String timestamp;
    /**
     * 平台信息
     */
    public int platform;
    /**
     * 数量
     */
    public int count;

    /**
     * 构造函数
     */
    public RequestKey() {
        // timestamp enters the key only for types 1 and 4.
        timestamp = String.valueOf(System.currentTimeMillis());
    }

    /**
     * 构造函数
     *
     * @param requestType 请求类型
     */
    public RequestKey(int requestType) {
        this.type = requestType;
        timestamp = String.valueOf(System.currentTimeMillis());
    }

    /**
     * 构造函数
     *
     * @param requestType 请求类型
     * @param user        用户ID
     */
    public RequestKey(int requestType, int user) {
        // this(requestType) sets the type and the timestamp before the user ID is stored.
        this(requestType);
        this.userId = user;
    }

    /**
     * 构造函数
     *
     * @param text 自定义内容
     */
    public RequestKey(String text) {
        // Delegates with type 3, which buildKey handles by appending data and then count.
        this(3);
        this.data = text;
    }

    /**
     * 生成请求数据，KEY为空时，会按请求类型拼接生成
     *
     * @return 请求数据
     */
    public final String buildKey() {
        // A non-empty key, whether set by a caller or by an earlier call, is returned unchanged.
        // TextUtils.isEmpty treats null and zero-length keys alike.
        if (TextUtils.isEmpty(key)) {
            StringBuilder dataBuilder = new StringBuilder();
            dataBuilder.append(appId);
            // Values are appended with no separator. For example, appId 12, type 1, userId 345 and
            // timestamp 1700 give 1213451700.
            dataBuilder.append(type);
            switch (type) {
                case 1:
                case 4:
                    dataBuilder.append(userId);
                    dataBuilder.append(timestamp);
                    break;
                // A null data appends the text null. For example, appId 0, type 3, data ab and
                // count 2 give 03ab2.
                case 3:
                case 7:
                    dataBuilder.append(data);
                    dataBuilder.append(count);
                    break;
                case 8:
                    dataBuilder.append(data);
                    break;
                case 9:
                    dataBuilder.append(count);
                    break;
                case 11:
                    dataBuilder.append(userId);
                    break;
                // Any other type builds the key from appId and type alone.
                default:
                    break;
            }
            // Storing the result makes later calls skip the build, even if appId, type or the
            // other fields change afterwards.
            key = dataBuilder.toString();
        }
        return key;
    }
}

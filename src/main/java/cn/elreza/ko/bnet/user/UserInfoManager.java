/*
 * Keeps the logged-in user's real name, QQ number, exchange phone, contact phone and delivery
 * address. Each value is cached in a static field and persisted in shared preferences under a key
 * prefixed with the user id. Getters reload a field from preferences only while its cached value
 * is empty. Setters ignore empty input and, on a real change, write preferences and report a stats
 * event tagged with the source from setSource. requestUserInfo clears the cache, rebuilds the keys
 * for the current login and fills the fields from the server, while updateUserInfo sends the
 * stored fields back.
 */
package cn.elreza.ko.bnet.user;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.bnet.model.AddressInfo;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户信息管理器
 */
public class UserInfoManager {

    /**
     * A single static listener, notified only when requestUserInfo gets a reply with data; setting
     * a new one replaces the old.
     */
    private static UserInfoListener listener;

    public static void clearListener() {
        listener = null;
    }

    public static void setListener(UserInfoListener userInfoListener) {
        listener = userInfoListener;
    }

    /**
     * Keys are computed once at class load from whoever is logged in then; requestUserInfo
     * recomputes them, so after a login change it must run before getters or setters see the new
     * user's values. For user 7 the name key is 7NAME.
     */
    private static int userId = UserAccountManager.getAccountDirectory().getLoginUserId();
    private static String qqKey = userId + "QQ_NUM";
    private static String nameKey = userId + "NAME";
    private static String exchangePhoneKey = userId + "EXCHANGE_PHONE";
    private static String contactPhoneKey = userId + "CONTACT_PHONE";
    private static String addressKey = userId + "ADDRESS";

    private static final Logger LOG = Logger.getLogger(UserInfoManager.class);
    private static String qq = "";
    private static String name = "";
    private static String exchangePhone = "";
    private static String contactPhone = "";
    private static String address = "";


    /**
     * 判断用户姓名、联系号码和收货地址是否完整
     *
     * @param context 上下文
     * @return true 完整
     */
    public static boolean isUserInfoComplete(Context context) {
        // Validates rather than just checking presence: the name must weigh at least 4, the
        // contact phone must be a valid 11-digit number and the address must pass isAddressValid.
        return isRealNameValid(getName(context))
                && isPhoneValid(getContactPhone(context))
                && isAddressValid(getAddress(context));
    }

    /**
     * 保存联系方式
     *
     * @param context 上下文环境
     * @param qqInfo  QQ账号
     */
    public static void setQq(Context context, String qqInfo) {
        if (context == null || TextUtils.isEmpty(qqInfo)) {
            return;
        }
        // Writes and reports only on a real change, so saving the same value twice sends one stats
        // event.
        if (!qq.equals(qqInfo)) {
            qq = qqInfo;
            SharedPreferenceUtils.setString(context, qqKey, qqInfo);
            StatsReporter.clearCache();
            StatsReporter.report("qq", sourceCode, sourceName);
        }
    }

    /**
     * 判断QQ号是否完整
     *
     * @param qqNum QQ号码
     * @return true 联系方式完整
     */
    public static boolean isQqValid(String qqNum) {
        // Only the length is checked, from 5 to 12 characters; the characters themselves are not.
        return !TextUtils.isEmpty(qqNum) && qqNum.length() >= 5 && qqNum.length() <= 12;
    }

    /**
     * 判断输入字符总长度是否满足指定长度
     *
     * @param str    输入的字符串
     * @param length 长度
     * @return true 满足
     */
    public static boolean isLengthValid(String str, int length) {
        boolean flag = false;
        // Spaces are dropped from the count, but CJK ideographs are searched for in the original
        // string.
        int len = str.replaceAll(" ", "").length();
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        int cNum = 0;
        // 汉字按两个字符计算
        while (m.find()) {
            // The pattern has no groups, so groupCount() is 0 and this loop adds exactly one per
            // ideograph found.
            for (int i = 0; i <= m.groupCount(); i++) {
                cNum++;
            }
        }
        // Each ideograph counts twice: for a two-ideograph name len is 2 and cNum is 2, giving 4;
        // a plain Bob stays at 3.
        len = cNum * 2 + (len - cNum);
        if (len >= length) {
            flag = true;
        }
        return flag;
    }

    /**
     * 设置用户真实姓名
     *
     * @param context  上下文环境
     * @param nameInfo 真实姓名
     */
    public static void setName(Context context, String nameInfo) {
        if (context == null || TextUtils.isEmpty(nameInfo)) {
            return;
        }
        if (!name.equals(nameInfo)) {
            name = nameInfo;
            SharedPreferenceUtils.setString(context, nameKey, nameInfo);
            StatsReporter.clearCache();
            // sourceCode and sourceName stay empty strings until setSource is called, so reports
            // sent before that carry empty source values.
            StatsReporter.report("name", sourceCode, sourceName);
        }
    }

    /**
     * 判断用户信息是否完整(手机号，Qq，收货信息)
     *
     * @param context 上下文
     * @return true 当前用户信息全
     */
    public static boolean isProfileComplete(Context context) {
        String contactPhoneNum = getContactPhone(context);
        String exchangePhoneNum = getExchangePhone(context);
        // Fails when neither phone is stored; otherwise it still needs a valid QQ and the full
        // isUserInfoComplete check, which itself requires a valid contact phone.
        if (TextUtils.isEmpty(contactPhoneNum) && TextUtils.isEmpty(exchangePhoneNum)) {
            return false;
        } else return isQqValid(getQq(context)) && isUserInfoComplete(context);
    }

    /**
     * 判断真实姓名是否合法
     *
     * @param name 真实姓名
     * @return true 合法
     */
    public static boolean isRealNameValid(String name) {
        // With the CJK weighting, two ideographs or four other non-space characters are enough.
        return !TextUtils.isEmpty(name) && isLengthValid(name, 4);
    }

    /**
     * 获取用户Qq
     *
     * @param context 上下文
     * @return Qq
     */
    public static String getQq(Context context) {
        // An empty cache means not loaded yet, so for a user with no saved value every call reads
        // preferences again.
        if (TextUtils.isEmpty(qq)) {
            qq = SharedPreferenceUtils.getString(context, qqKey, "");
        }
        return qq;
    }

    /**
     * 保存兑换手机号码
     *
     * @param context     上下文环境
     * @param phoneNumber 电话号码
     */
    public static void setExchangePhone(Context context, String phoneNumber) {
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        if (!exchangePhone.equals(phoneNumber)) {
            exchangePhone = phoneNumber;
            SharedPreferenceUtils.setString(context, exchangePhoneKey, phoneNumber);
            StatsReporter.clearCache();
            StatsReporter.report("phone", sourceCode, sourceName);
        }
    }

    /**
     * 判断电话号码是否合法
     *
     * @param phoneNumber 电话号码
     * @return true 合法
     */
    public static boolean isPhoneValid(String phoneNumber) {
        boolean isValid = false;
        // Spaces are removed before checking, so the 3-4-4 form stored by requestUserInfo passes:
        // 123 4567 8901 becomes 12345678901, which has 11 digits and starts with 1.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.replaceAll(" ", "").length() == 11) {
            String expression = "^(1)\\d{10}$";
            String s = phoneNumber.replaceAll(" ", "");
            //Compile a regular expression to a Pattern.
            Pattern pattern = Pattern.compile(expression);
            //求出目标phoneNumber match expression。
            return pattern.matcher(s).find();
        }
        return isValid;
    }

    /**
     * 获取用户真实名字
     *
     * @param context 上下文
     * @return 真实名字
     */
    public static String getName(Context context) {
        if (TextUtils.isEmpty(name)) {
            name = SharedPreferenceUtils.getString(context, nameKey, "");
        }
        return name;
    }

    /**
     * 获取用户的兑换手机号码
     *
     * @param context 上下文
     * @return 兑换手机号
     */
    public static String getExchangePhone(Context context) {
        if (TextUtils.isEmpty(exchangePhone)) {
            exchangePhone = SharedPreferenceUtils.getString(context, exchangePhoneKey, "");
        }
        return exchangePhone;
    }

    /**
     * 保存联系号码
     *
     * @param context     上下文
     * @param phoneNumber 联系号码
     */
    public static void setContactPhone(Context context, String phoneNumber) {
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        if (!contactPhone.equals(phoneNumber)) {
            contactPhone = phoneNumber;
            SharedPreferenceUtils.setString(context, contactPhoneKey, phoneNumber);
            StatsReporter.clearCache();
            StatsReporter.report("contact_phone", sourceCode, sourceName);
        }
    }

    /**
     * 判断联系方式是否合法
     *
     * @param phoneNumber 联系方式
     * @return true 合法
     */
    public static boolean isContactPhoneValid(String phoneNumber) {
        return isPhoneValid(phoneNumber);
    }

    /**
     * 保存用户收货地址
     *
     * @param context 上下文
     * @param addr    收货地址
     */
    public static void setAddress(Context context, String addr) {
        if (context == null || TextUtils.isEmpty(addr)) {
            return;
        }
        if (!address.equals(addr)) {
            address = addr;
            SharedPreferenceUtils.setString(context, addressKey, addr);
            StatsReporter.clearCache();
            StatsReporter.report("contact_address", sourceCode, sourceName);
        }
    }

    /**
     * 判断收货地址是否合法
     *
     * @param addressInfo 收货地址
     * @return true 合法
     */
    public static boolean isAddressValid(String addressInfo) {
        // Needs a weighted length of at least 12 (six ideographs, or twelve other non-space
        // characters) and must not consist only of digits, so 123456789012 is rejected.
        boolean isAddressValid = !TextUtils.isEmpty(addressInfo) && isLengthValid(addressInfo, 12)
                && !Pattern
                .compile("[0-9]*")
                .matcher(addressInfo).matches();
        return isAddressValid;

    }

    /**
     * 获取用户联系方式
     *
     * @param context 上下文
     * @return 电话
     */
    public static String getContactPhone(Context context) {
        if (TextUtils.isEmpty(contactPhone)) {
            contactPhone = SharedPreferenceUtils.getString(context, contactPhoneKey, "");
        }
        return contactPhone;
    }

    /**
     * 获取用户地址信息
     *
     * @param context 上下文
     * @return 收货地址详情
     */
    public static String getAddress(Context context) {
        if (TextUtils.isEmpty(address)) {
            address = SharedPreferenceUtils.getString(context, addressKey, "");
        }
        return address;
    }

    /**
     * 判断用户名称，电话，地址，是否有效
     *
     * @param context 上下文
     * @return true 用户信息全
     */
    public static boolean hasAllInfo(Context context) {
        // Checks presence only: a non-empty name, contact phone and address, without the format
        // checks of isUserInfoComplete.
        return !(TextUtils.isEmpty(getAddress(context)) || TextUtils.isEmpty(getContactPhone(context)) ||
                TextUtils.isEmpty(getName(context)));
    }

    /**
     * 获取用户信息
     *
     * @param context  上下文环境
     * @param callback 请求结束回调
     */
    public static void requestUserInfo(final Context context, final UserInfoCallback callback) {
        // Clearing every cached field forces later getters back to preferences, now under keys
        // rebuilt for the current login.
        qq = "";
        name = "";
        exchangePhone = "";
        contactPhone = "";
        address = "";
        userId = UserAccountManager.getAccountDirectory().getLoginUserId();
        qqKey = userId + "QQ_NUM";
        nameKey = userId + "NAME";
        exchangePhoneKey = userId + "EXCHANGE_PHONE";
        contactPhoneKey = userId + "CONTACT_PHONE";
        addressKey = userId + "ADDRESS";
        final String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/standings/queryUserInfo" +
                ".do";
        RawRequest request = new RawRequest(url);
        request.put("pid", 13);
        request.put("channel", AppUtils.getKOChannel(context));
        request.put("version", AppUtils.getVersionCode(context));
        request.put("versionName", AppUtils.getVersionName(context));
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        ResultWorker worker = new ResultWorker();
        worker.isResponseEncrypted = false;
        worker.doGetRequest(context, request, AddressInfo.class, new SimpleRequestCallback() {
            @Override
            public void onResponseSucceed(Object retValue) {
                Response response = (Response) retValue;
                // A reply without data changes nothing and does not notify listener, though
                // callback still gets onFinished from afterResponseEnd.
                if (response == null || response.data == null) {
                    return;
                }

                // Empty server fields are ignored by the setters, so a cleared field falls back to
                // whatever preferences hold under the new key.
                setName(context, ((AddressInfo) response.data).realName);
                //11位手机号
                String tempPhone = ((AddressInfo) response.data).mobile;
                // An 11-character mobile is stored in 3-4-4 form, for example 12345678901 becomes
                // 123 4567 8901; values of other lengths are not stored.
                if (!TextUtils.isEmpty(tempPhone) && tempPhone.length() == 11) {
                    tempPhone = tempPhone.substring(0, 3) + " " + tempPhone.substring(3, 7) + " " + tempPhone
                            .substring(7, 11);
                    setExchangePhone(context, tempPhone);
                }
                setQq(context, ((AddressInfo) response.data).qq);
                tempPhone = ((AddressInfo) response.data).receiverMobile;
                if (!TextUtils.isEmpty(tempPhone) && tempPhone.length() == 11) {
                    tempPhone = tempPhone.substring(0, 3) + " " + tempPhone.substring(3, 7) + " " + tempPhone
                            .substring(7, 11);
                    setContactPhone(context, tempPhone);
                }

                setAddress(context, ((AddressInfo) response.data).address);

                if (listener != null) {
                    listener.onSucceed();
                }
            }

            @Override
            public void afterResponseEnd() {
                // onFinished is sent from afterResponseEnd rather than onResponseSucceed, so it
                // also reaches callback when there is no data to apply.
                super.afterResponseEnd();

                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * 提交用户信息.
     *
     * @param context  上下文环境
     * @param callback 回调
     */
    public static void updateUserInfo(Context context, final SimpleRequestCallback<Object> callback) {
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/standings/updateUserInfo" +
                ".do";
        RawRequest request = new RawRequest(url);
        request.isParamRequireEncrypt = false;
        request.put("pid", 13);
        request.put("channel", AppUtils.getKOChannel(context));
        request.put("version", AppUtils.getVersionCode(context));
        request.put("versionName", AppUtils.getVersionName(context));
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        // Only non-empty fields are sent, and each getter may first load its value from
        // preferences.
        String tempName = UserInfoManager.getName(context);
        if (!TextUtils.isEmpty(tempName)) {
            request.put("realName", tempName);
        }
        String tempPhone = UserInfoManager.getExchangePhone(context);
        // Spaces added by requestUserInfo are stripped, turning 123 4567 8901 back into
        // 12345678901 for the server.
        tempPhone = tempPhone.replaceAll(" ", "");
        if (!TextUtils.isEmpty(tempPhone)) {
            request.put("mobile", tempPhone);
        }
        String tempQq = UserInfoManager.getQq(context);
        if (!TextUtils.isEmpty(tempQq)) {
            request.put("qq", tempQq);
        }
        String tempAddress = UserInfoManager.getAddress(context);
        if (!TextUtils.isEmpty(tempAddress)) {
            request.put("address", tempAddress);
        }
        tempPhone = UserInfoManager.getContactPhone(context);
        tempPhone = tempPhone.replaceAll(" ", "");
        if (!TextUtils.isEmpty(tempPhone)) {
            request.put("receiverMobile", tempPhone);
        }
        ResultWorker worker = new ResultWorker();
        worker.isResponseEncrypted = false;
        // Success, request errors and response failures are each passed on to callback when it is
        // non-null.
        worker.doGetRequest(context, request, Object.class, new SimpleRequestCallback() {
            @Override
            public void onResponseSucceed(Object retValue) {
                Response response = (Response) retValue;

                if (callback != null) {
                    callback.onResponseSucceed(response);
                }
            }

            @Override
            public void onRequestError(int pErrorCode, String pErrMsg) {
                super.onRequestError(pErrorCode, pErrMsg);
                if (callback != null) {
                    callback.onRequestError(pErrorCode, pErrMsg);
                }
            }


            @Override
            public void onResponseFailure(Object retValue) {
                // The untyped failure is cast to Response and routed to the overload below, so
                // callback hears of it through a single path.
                onResponseFailure((Response) retValue);
            }

            @Override
            public void onResponseFailure(Response response) {
                super.onResponseFailure(response);

                if (callback != null) {
                    callback.onResponseFailure(response);
                }
            }

        });
    }

    /**
     * 刷新用户信息
     *
     * @param context 上下文环境
     */
    public static void refreshUserInfo(Context context) {
        // Passes no callback, so only the static listener learns of the result.
        requestUserInfo(context, null);
    }

    /**
     * 用户信息状态回调，外部记录是否加载完成。
     */
    public interface UserInfoListener {
        void onSucceed();
    }


    /**
     * Both default to empty strings, which every stats report carries until setSource runs.
     */
    private static String sourceCode = "";
    private static String sourceName = "";

    /**
     * 设置上报来源
     *
     * @param code 来源code
     * @param name 来源名称
     */
    public static void setSource(int code, String name) {
        sourceCode = String.valueOf(code);
        sourceName = name;
    }

    public interface UserInfoCallback {
        void onFinished();
    }
}

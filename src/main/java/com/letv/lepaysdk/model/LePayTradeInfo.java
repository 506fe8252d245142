/*
 * Carries the parameters of a payment order and turns them into a signed request string. Callers
 * fill the fields through setters and then call toString. It appends the parameters in a fixed
 * order as key=value pairs joined by &, passes that text with app_key to
 * SignUtil.getAscSignDataInfo, hashes the result with MD5Util.MD5 and appends it as sign. app_key
 * only feeds the signature and is never written out. The sign field is not read, so each toString
 * call computes a fresh signature from the current fields.
 */
package com.letv.lepaysdk.model;

import android.text.TextUtils;

import com.letv.lepaysdk.utils.MD5Util;
import com.letv.lepaysdk.utils.SignUtil;

import java.io.Serializable;

/**
 * <p>
 * Description: 支付订单信息，toString生成带MD5签名的请求参数<br>
 * </p>
 *         
 */
public class LePayTradeInfo implements Serializable {
    
    /**
     * Fixed version id, so serialized orders stay compatible across rebuilds; change it only when
     * the serialized fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * 签名算法密钥
     */
    private String            app_key          = "";
    
    /**
     * 支付接口版本
     */
    private String            version;
    /**
     * 服务名称
     */
    private String            service;
    /**
     * 商户业务ID，标示唯一
     */
    private String            merchant_business_id;
    /**
     * 用户ID
     */
    private String            user_id;
    /**
     * 用户名称
     */
    private String            user_name;
    /**
     * 商户订单的通知地址【异步通知】
     */
    private String            notify_url;
    /**
     * 商户号
     */
    private String            merchant_no;
    /**
     * 商户订单号
     */
    private String            out_trade_no;
    /**
     * 订单的货币金额
     */
    private String            price;
    /**
     * 商品币种
     */
    private String            currency;
    /**
     * 本次交易允许的支付有效时间
     */
    private String pay_expire;
    /**
     * 产品ID，标示唯一
     */
    private String            product_id;
    /**
     * 产品名称
     */
    private String            product_name;
    /**
     * 产品描述
     */
    private String            product_desc;
    /**
     * 产品图片链接地址
     */
    private String            product_urls;
    /**
     * 订单的时间戳
     */
    private String            timestamp;
    /**
     * 使用 md5 加密的时候的秘钥 key 索引
     */
    private String            key_index;
    /**
     * 字符编码
     */
    private String            input_charset;
    /**
     * 客户端自己的 ip 地址
     */
    private String            ip;
    /**
     * MD5签名
     */
    private String            sign;
    /**
     * Appended as the last parameter before the signature, so the signature covers it.
     */
    private String            sign_type;
    
    public String getApp_key() {
        return app_key;
    }
    
    public String getCurrency() {
        return currency;
    }
    
    public String getInput_charset() {
        return input_charset;
    }
    
    public String getIp() {
        return ip;
    }
    
    public String getKey_index() {
        return key_index;
    }
    
    public String getMerchant_business_id() {
        return merchant_business_id;
    }
    
    public String getMerchant_no() {
        return merchant_no;
    }
    
    public String getNotify_url() {
        return notify_url;
    }
    
    public String getOut_trade_no() {
        return out_trade_no;
    }
    
    public String getPay_expire() {
        return pay_expire;
    }
    
    public String getPrice() {
        return price;
    }
    
    public String getProduct_desc() {
        return product_desc;
    }
    
    public String getProduct_id() {
        return product_id;
    }
    
    public String getProduct_name() {
        return product_name;
    }
    
    public String getProduct_urls() {
        return product_urls;
    }
    
    public String getService() {
        return service;
    }
    
    /**
     * Returns only what setSign stored; toString neither reads nor updates this field.
     */
    public String getSign() {
        return sign;
    }
    
    public String getSign_type() {
        return sign_type;
    }
    
    public String getTimestamp() {
        return timestamp;
    }
    
    public String getUser_id() {
        return user_id;
    }
    
    public String getUser_name() {
        return user_name;
    }
    
    public String getVersion() {
        return version;
    }
    
    /**
     * A different key changes the signature toString produces, even though the key itself never
     * appears in the output.
     */
    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }
    
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    
    public void setInput_charset(String input_charset) {
        this.input_charset = input_charset;
    }
    
    public void setIp(String ip) {
        this.ip = ip;
    }
    
    public void setKey_index(String key_index) {
        this.key_index = key_index;
    }
    
    public void setMerchant_business_id(String merchant_business_id) {
        this.merchant_business_id = merchant_business_id;
    }
    
    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }
    
    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }
    
    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
    
    public void setPay_expire(String pay_expire) {
        this.pay_expire = pay_expire;
    }
    
    public void setPrice(String price) {
        this.price = price;
    }
    
    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }
    
    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
    
    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
    
    public void setProduct_urls(String product_urls) {
        this.product_urls = product_urls;
    }
    
    public void setService(String service) {
        this.service = service;
    }
    
    public void setSign(String sign) {
        this.sign = sign;
    }
    
    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }
    
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    @Override
    public String toString() {
        // The order of the appends below fixes the request text handed to signing; reordering them
        // changes both the output and the text that is signed.
        StringBuffer str = new StringBuffer();
        // Required parameters are appended unconditionally, so a null value is written as the text
        // null, as StringBuffer.append does for a null String.
        str.append("version=").append(getVersion());
        str.append("&service=").append(getService());
        str.append("&merchant_business_id=").append(getMerchant_business_id());
        str.append("&user_id=").append(getUser_id());
        
        // user_name, pay_expire and product_urls are optional: TextUtils.isEmpty is true for null
        // or empty text, and then the whole pair is left out.
        if (!TextUtils.isEmpty(getUser_name())) {
            str.append("&user_name=").append(getUser_name());
        }
        
        // Example: with user_name empty, the text so far reads
        // version=..&service=..&merchant_business_id=..&user_id=.. and continues here with
        // &notify_url=, with no user_name pair in between.
        str.append("&notify_url=").append(getNotify_url());
        str.append("&merchant_no=").append(getMerchant_no());
        str.append("&out_trade_no=").append(getOut_trade_no());
        str.append("&price=").append(getPrice());
        str.append("&currency=").append(getCurrency());
        if (!TextUtils.isEmpty(getPay_expire())) {
            str.append("&pay_expire=").append(getPay_expire());
        }
        str.append("&product_id=").append(getProduct_id());
        str.append("&product_name=").append(getProduct_name());
        str.append("&product_desc=").append(getProduct_desc());
        if (!TextUtils.isEmpty(getProduct_urls())) {
            str.append("&product_urls=").append(getProduct_urls());
        }
        str.append("&timestamp=").append(getTimestamp());
        str.append("&key_index=").append(getKey_index());
        str.append("&input_charset=").append(getInput_charset());
        str.append("&ip=").append(getIp());
        str.append("&sign_type=").append(getSign_type());
        // The signature is computed over everything appended so far, so it has to come after the
        // last parameter; anything appended later would not be covered.
        String sign = MD5Util.MD5(SignUtil.getAscSignDataInfo(str.toString(), getApp_key()));
        // sign always ends the string, so the signature is the final pair in the request.
        str.append("&sign=").append(sign);
        // Any change to a field after this call needs another toString call to get a matching
        // signature.
        return str.toString();
    }
    
}

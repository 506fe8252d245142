/*
 * Holds the coin balances, phone number, password and alert flags and trade details from a balance
 * query, and builds them from a JSON response string. parseCoinJson creates an empty instance and
 * reads status, code and msg from the top level. It then parses the nested entity object for user,
 * coin, phone, flag and trade fields, and goes back to the top level for currency, trade number
 * and result URL. A key is copied only when optString gives non-empty text, so absent keys leave
 * Java defaults (null, 0, 0f, false). Parse failures leave the method as unchecked throws through
 * @SneakyThrows.
 */
package com.letv.lepaysdk.model;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * <p>
 * Description: 获取币余额、TV币、手机号<br>
 * </p>
 * 
 */
public class CoinResult {
  
  /**
   * 状态
   */
  private String  status;
  /**
   * 错误码
   */
  private int     code;
  /**
   * 错误信息
   */
  private String  msg;
  /**
   * 结果主体
   */
  private String  entity;
  
  /**
   * 用户ID
   */
  private int     userId;
  
  /**
   * 手机币
   */
  private float   mobileCoin;
  /**
   * TV币
   */
  private float   tvCoin;
  /**
   * 币种
   */
  private String  userCurrency;
  
  /**
   * 结果主体错误信息
   */
  private String  entity_msg;
  
  /**
   * Filled from the entity's "telephone" key, which is spelled differently from this field.
   */
  private String  telphone;
  
  /**
   * Read from inside entity, not from the top level of the response.
   */
  private String  trade_result;
  
  /**
   * Read from the top level of the response, after entity has been handled.
   */
  private String  pay_trade_no;
  
  /**
   * Also taken from the top level rather than from entity.
   */
  private String  payResultUrl;
  
  /**
   * The three flags become true only when the entity value is exactly 1; any other integer gives
   * false, and an absent key leaves false.
   */
  private boolean isSetPass;
  
  private boolean isSmsAlert;
  
  private boolean isLockAlert;
  
  public int getCode() {
    return code;
  }
  
  public String getEntity() {
    return entity;
  }
  
  public String getEntity_msg() {
    return entity_msg;
  }
  
  public float getMobileCoin() {
    return mobileCoin;
  }
  
  public String getMsg() {
    return msg;
  }
  
  public String getPayResultUrl() {
    return payResultUrl;
  }
  
  public String getPay_trade_no() {
    return pay_trade_no;
  }
  
  public String getStatus() {
    return status;
  }
  
  public String getTelphone() {
    return telphone;
  }
  
  public String getTrade_result() {
    return trade_result;
  }
  
  public float getTvCoin() {
    return tvCoin;
  }
  
  public String getUserCurrency() {
    return userCurrency;
  }
  
  public int getUserId() {
    return userId;
  }
  
  public boolean isLockAlert() {
    return isLockAlert;
  }
  
  public boolean isSetPass() {
    return isSetPass;
  }
  
  public boolean isSmsAlert() {
    return isSmsAlert;
  }
  
  public void setCode(int code) {
    this.code = code;
  }
  
  public void setEntity(String entity) {
    this.entity = entity;
  }
  
  public void setEntity_msg(String entity_msg) {
    this.entity_msg = entity_msg;
  }
  
  public void setLockAlert(boolean isLockAlert) {
    this.isLockAlert = isLockAlert;
  }
  
  public void setMobileCoin(float mobileCoin) {
    this.mobileCoin = mobileCoin;
  }
  
  public void setMsg(String msg) {
    this.msg = msg;
  }
  
  public void setPayResultUrl(String payResultUrl) {
    this.payResultUrl = payResultUrl;
  }
  
  public void setPay_trade_no(String pay_trade_no) {
    this.pay_trade_no = pay_trade_no;
  }
  
  public void setSetPass(boolean isSetPass) {
    this.isSetPass = isSetPass;
  }
  
  public void setSmsAlert(boolean isSmsAlert) {
    this.isSmsAlert = isSmsAlert;
  }
  
  public void setStatus(String status) {
    this.status = status;
  }
  
  public void setTelphone(String telphone) {
    this.telphone = telphone;
  }
  
  public void setTrade_result(String trade_result) {
    this.trade_result = trade_result;
  }
  
  public void setTvCoin(float tvCoin) {
    this.tvCoin = tvCoin;
  }
  
  public void setUserCurrency(String userCurrency) {
    this.userCurrency = userCurrency;
  }
  
  public void setUserId(int userId) {
    this.userId = userId;
  }
  
  /**
   * 格式化获取到的币余额、TV币、手机号信息，解析失败时抛出异常
   * 
   * @param respone
   * @return CoinResult 返回<CoinResult>包含币余额、TV币、手机号的结果
   */
  @SneakyThrows
  public static CoinResult parseCoinJson(String respone) {
    // Fields the response leaves out keep their Java defaults, so a missing code reads the same as
    // a code of 0.
    CoinResult coinResult = new CoinResult();
    JSONObject jsonObject = new JSONObject(respone);
    // Each guard calls optString, which yields empty text for an absent key, before the typed
    // getter; a present but non-numeric value still throws from getInt and aborts the whole parse.
    if (!"".equals(jsonObject.optString("status"))) {
      coinResult.setStatus(jsonObject.getString("status"));
    }
    if (!"".equals(jsonObject.optString("code"))) {
      coinResult.setCode(jsonObject.getInt("code"));
    }
    if (!"".equals(jsonObject.optString("msg"))) {
      coinResult.setMsg(jsonObject.getString("msg"));
    }
    if (!"".equals(jsonObject.optString("entity"))) {
      // entity is read as text and parsed again as its own object, so text that is not a JSON
      // object makes the constructor throw.
      String entityStr = jsonObject.getString("entity");
      JSONObject entityObject = new JSONObject(entityStr);
      if (!"".equals(entityObject.optString("userId"))) {
        coinResult.setUserId(entityObject.getInt("userId"));
      }
      if (!"".equals(entityObject.optString("mobileCoin"))) {
        // Coin values are read as text and converted with Float.valueOf, e.g. "12.50" gives 12.5f;
        // text that is not a number throws NumberFormatException.
        coinResult.setMobileCoin(Float.valueOf(entityObject.getString("mobileCoin")));
      }
      if (!"".equals(entityObject.optString("tvCoin"))) {
        coinResult.setTvCoin(Float.valueOf(entityObject.getString("tvCoin")));
      }
      if (!"".equals(entityObject.optString("telephone"))) {
        coinResult.setTelphone(entityObject.getString("telephone"));
      }
      if (!"".equals(entityObject.optString("isSetPass"))) {
        // Example: isSetPass 1 sets true, while 0 or 2 sets false.
        if (entityObject.getInt("isSetPass") == 1) {
          coinResult.setSetPass(true);
        } else {
          coinResult.setSetPass(false);
        }
      }
      if (!"".equals(entityObject.optString("isSmsAlert"))) {
        if (entityObject.getInt("isSmsAlert") == 1) {
          coinResult.setSmsAlert(true);
        } else {
          coinResult.setSmsAlert(false);
        }
      }
      if (!"".equals(entityObject.optString("isLockAlert"))) {
        if (entityObject.getInt("isLockAlert") == 1) {
          coinResult.setLockAlert(true);
        } else {
          coinResult.setLockAlert(false);
        }
      }
      if (!"".equals(entityObject.optString("trade_result"))) {
        coinResult.setTrade_result(entityObject.getString("trade_result"));
      }
      // The entity's own msg goes to entity_msg and leaves the top-level msg set above unchanged.
      if (!"".equals(entityObject.optString("msg"))) {
        coinResult.setEntity_msg(entityObject.getString("msg"));
      }
    }
    // These three keys are looked up on the outer object, so the same keys nested inside entity
    // are ignored.
    if (!"".equals(jsonObject.optString("userCurrency"))) {
      coinResult.setUserCurrency(jsonObject.getString("userCurrency"));
    }
    if (!"".equals(jsonObject.optString("pay_trade_no"))) {
      coinResult.setPay_trade_no(jsonObject.getString("pay_trade_no"));
    }
    if (!"".equals(jsonObject.optString("payResultUrl"))) {
      coinResult.setPayResultUrl(jsonObject.getString("payResultUrl"));
    }
    return coinResult;
  }
}

/*
 * Wraps the responses of coupon queries: a header code and description, an optional page of
 * CouponInfo entries with paging counters, and, for a second response shape, a coupon count, trade
 * number, error fields and a formatted price. Two static parsers fill one instance from a JSON
 * string. parseCouponJson handles the list shape and parseCouponOtherJson the count and price
 * shape, and both read head the same way. Each key is copied only when optString gives non-empty
 * text, so absent keys keep Java defaults. Parse errors escape unchecked through @SneakyThrows.
 */
package com.letv.lepaysdk.model;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * <p>
 * Description: 封装优惠券信息<br>
 * </p>
 * 
 */
public class CouponResult {
  /**
   * 返回错误码
   */
  private int                    code;
  /**
   * 错误码描述
   */
  private String                 result_desc;
  /**
   * 优惠券列表
   */
  private ArrayList<CouponInfo>  couponList;
  /**
   * 优惠券总量
   */
  private int                    totalcount;
  /**
   * 总页数
   */
  private int                    totalpage;
  /**
   * 是否有下一页
   */
  private int                    hasnext;
  
  /**
   * 提示信息
   */
  private String                 vcMsg;
  
  /**
   * 优惠券数量
   */
  private int                    coupon_count;
  /**
   * Set only by parseCouponOtherJson, first from body and then from the top level, which wins when
   * both are present.
   */
  private String                 outTradeNo;
  
  /**
   * errorCode and errorMessage are kept as text, read from the top level of the count and price
   * response.
   */
  private String                 errorCode;
  
  private String                 errorMessage;
  
  /**
   * Holds the top-level price reformatted to two decimal places by parseCouponOtherJson.
   */
  private String                 lastprice;
  
  public int getCode() {
    return code;
  }
  
  /**
   * Null when the response had no dataList array; an empty array gives an empty list instead.
   */
  public ArrayList<CouponInfo> getCouponList() {
    return couponList;
  }
  
  public int getCoupon_count() {
    return coupon_count;
  }
  
  public String getErrorCode() {
    return errorCode;
  }
  
  public String getErrorMessage() {
    return errorMessage;
  }
  
  /**
   * Copied as an integer from body.hasNext, with no conversion to a boolean.
   */
  public int getHasnext() {
    return hasnext;
  }
  
  public String getLastprice() {
    return lastprice;
  }
  
  public String getOutTradeNo() {
    return outTradeNo;
  }
  
  public String getResult_desc() {
    return result_desc;
  }
  
  public int getTotalcount() {
    return totalcount;
  }
  
  public int getTotalpage() {
    return totalpage;
  }
  
  public String getVcMsg() {
    return vcMsg;
  }
  
  public void setCode(int code) {
    this.code = code;
  }
  
  public void setCouponList(ArrayList<CouponInfo> couponList) {
    this.couponList = couponList;
  }
  
  public void setCoupon_count(int coupon_count) {
    this.coupon_count = coupon_count;
  }
  
  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }
  
  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
  
  public void setHasnext(int hasnext) {
    this.hasnext = hasnext;
  }
  
  public void setLastprice(String lastprice) {
    this.lastprice = lastprice;
  }
  
  public void setOutTradeNo(String outTradeNo) {
    this.outTradeNo = outTradeNo;
  }
  
  public void setResult_desc(String result_desc) {
    this.result_desc = result_desc;
  }
  
  public void setTotalcount(int totalcount) {
    this.totalcount = totalcount;
  }
  
  public void setTotalpage(int totalpage) {
    this.totalpage = totalpage;
  }
  
  public void setVcMsg(String vcMsg) {
    this.vcMsg = vcMsg;
  }
  
  /**
   * 封装获得的优惠券信息，解析失败时抛出异常
   * 
   * @param respone
   * @return CouponResult 返回封装对象
   */
  @SneakyThrows
  public static CouponResult parseCouponJson(String respone) {
    // Result fields the response omits stay 0 or null.
    CouponResult couponResult = new CouponResult();
    JSONObject jsonObject = new JSONObject(respone);
    
    // head is read as text and parsed again, so it must be a JSON object or the parse throws.
    if (!"".equals(jsonObject.optString("head"))) {
      String headStr = jsonObject.getString("head");
      JSONObject headObject = new JSONObject(headStr);
      if (!"".equals(headObject.optString("code"))) {
        couponResult.setCode(headObject.getInt("code"));
      }
      if (!"".equals(headObject.optString("desc"))) {
        couponResult.setResult_desc(headObject.getString("desc"));
      }
    }
    
    if (!"".equals(jsonObject.optString("body"))) {
      
      String bodyStr = jsonObject.getString("body");
      JSONObject bodyObject = new JSONObject(bodyStr);
      
      // optJSONArray returns null for a missing key or a value that is not an array, and in both
      // cases couponList stays null.
      if (bodyObject.optJSONArray("dataList") != null) {
        
        JSONArray dataList = bodyObject.getJSONArray("dataList");
        
        ArrayList<CouponInfo> mylist = new ArrayList<CouponInfo>();
        
        // Each element must be an object, or getJSONObject throws and aborts the whole parse; one
        // CouponInfo is added per element, in response order.
        for (int i = 0; i < dataList.length(); i++) {
          JSONObject jsonObjectData = dataList.getJSONObject(i);
          CouponInfo coupon = new CouponInfo();
          // Every key uses the same guard: it is skipped when optString gives empty text,
          // otherwise read with a typed getter, which throws on non-numeric text for int fields.
          if (!"".equals(jsonObjectData.optString("endTime"))) {
            coupon.setCoupon_endTime(jsonObjectData.getString("endTime"));
          }
          if (!"".equals(jsonObjectData.optString("startTime"))) {
            coupon.setCoupon_startTime(jsonObjectData.getString("startTime"));
          }
          if (!"".equals(jsonObjectData.optString("status"))) {
            coupon.setCoupon_status(jsonObjectData.getInt("status"));
          }
          if (!"".equals(jsonObjectData.optString("couponKeyId"))) {
            coupon.setCoupon_KeyId(jsonObjectData.getInt("couponKeyId"));
          }
          if (!"".equals(jsonObjectData.optString("couponId"))) {
            coupon.setCoupon_Id(jsonObjectData.getInt("couponId"));
          }
          if (!"".equals(jsonObjectData.optString("price"))) {
            coupon.setCoupon_Price(jsonObjectData.getString("price"));
          }
          if (!"".equals(jsonObjectData.optString("remark"))) {
            coupon.setCoupon_Remark(jsonObjectData.getString("remark"));
          }
          if (!"".equals(jsonObjectData.optString("conditions"))) {
            coupon.setCoupon_conditions(jsonObjectData.getInt("conditions"));
          }
          if (!"".equals(jsonObjectData.optString("adaptType"))) {
            coupon.setCoupon_adaptType(jsonObjectData.getInt("adaptType"));
          }
          if (!"".equals(jsonObjectData.optString("appIdList"))) {
            coupon.setCoupon_appIdlist(jsonObjectData.getString("appIdList"));
          }
          if (!"".equals(jsonObjectData.optString("discountRate"))) {
            // discountRate is read through optString and Double.valueOf, e.g. "0.85" becomes 0.85;
            // non-numeric text throws NumberFormatException.
            coupon.setCoupon_discountRate(Double.valueOf(jsonObjectData.optString("discountRate")));
          }
          if (!"".equals(jsonObjectData.optString("appNameList"))) {
            coupon.setCoupon_appNamelist(jsonObjectData.getString("appNameList"));
          }
          if (!"".equals(jsonObjectData.optString("couponName"))) {
            coupon.setCoupon_name(jsonObjectData.getString("couponName"));
          }
          if (!"".equals(jsonObjectData.optString("couponType"))) {
            coupon.setCoupon_type(jsonObjectData.getInt("couponType"));
          }
          mylist.add(coupon);
        }
        couponResult.setCouponList(mylist);
      }
      
      // The paging counters are read from body whether or not dataList was present.
      if (!"".equals(bodyObject.optString("totalCount"))) {
        
        couponResult.setTotalcount(bodyObject.getInt("totalCount"));
      }
      if (!"".equals(bodyObject.optString("totalPage"))) {
        
        couponResult.setTotalpage(bodyObject.getInt("totalPage"));
      }
      if (!"".equals(bodyObject.optString("hasNext"))) {
        
        couponResult.setHasnext(bodyObject.getInt("hasNext"));
      }
    }
    
    return couponResult;
  }
  
  /**
   * 封装其他优惠券信息，解析失败时抛出异常
   * 
   * @param respone
   * @return CouponResult 返回封装对象
   */
  @SneakyThrows
  public static CouponResult parseCouponOtherJson(String respone) {
    // Shares the head handling of parseCouponJson, but takes count and outTradeNo from body, and
    // the error fields, vcMsg, outTradeNo and price from the top level.
    CouponResult couponResult = new CouponResult();
    JSONObject jsonObject = new JSONObject(respone);
    
    if (!"".equals(jsonObject.optString("head"))) {
      
      String headStr = jsonObject.getString("head");
      JSONObject headObject = new JSONObject(headStr);
      if (!"".equals(headObject.optString("code"))) {
        couponResult.setCode(headObject.getInt("code"));
      }
      if (!"".equals(headObject.optString("desc"))) {
        couponResult.setResult_desc(headObject.getString("desc"));
      }
    }
    
    if (!"".equals(jsonObject.optString("body"))) {
      
      String bodyStr = jsonObject.getString("body");
      JSONObject bodyObject = new JSONObject(bodyStr);
      
      if (!"".equals(bodyObject.optString("count"))) {
        
        couponResult.setCoupon_count(bodyObject.getInt("count"));
      }
      if (!"".equals(bodyObject.optString("outTradeNo"))) {
        
        couponResult.setOutTradeNo(bodyObject.getString("outTradeNo"));
      }
    }
    
    if (!"".equals(jsonObject.optString("errorCode"))) {
      
      couponResult.setErrorCode(jsonObject.getString("errorCode"));
    }
    if (!"".equals(jsonObject.optString("errorMessage"))) {
      
      couponResult.setErrorMessage(jsonObject.getString("errorMessage"));
    }
    if (!"".equals(jsonObject.optString("vcMsg"))) {
      
      couponResult.setVcMsg(jsonObject.getString("vcMsg"));
    }
    
    // Runs after the body lookup, so a top-level outTradeNo replaces one taken from body.
    if (!"".equals(jsonObject.optString("outTradeNo"))) {
      
      couponResult.setOutTradeNo(jsonObject.getString("outTradeNo"));
    }
    
    if (!"".equals(jsonObject.optString("price"))) {
      
      // The pattern #0.00 keeps at least one integer digit and exactly two decimals: "12.5" gives
      // "12.50", ".5" gives "0.50" and "3.456" gives "3.46".
      DecimalFormat priceFormat = new DecimalFormat("#0.00");
      
      String price = jsonObject.getString("price");
      
      // Price text that is not a number throws NumberFormatException from Double.valueOf, and
      // nothing is returned.
      couponResult.setLastprice(String.valueOf(priceFormat.format(Double.valueOf(price))));
    }
    
    return couponResult;
  }
}

/*
 * Serializable value object for one coupon entry. CouponResult.parseCouponJson creates one for
 * each element of the response's dataList and fills it through the setters, renaming each JSON key
 * to a coupon_-prefixed field. Fields the response omits keep Java defaults: null for text, 0 for
 * numbers.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

/**
 * <p>
 * Description: 优惠券信息<br>
 * </p>
 * 
 */
public class CouponInfo implements Serializable {
  
  /**
   * Fixed version id, so serialized coupons stay readable across rebuilds of this class; change it
   * only when the serialized fields change incompatibly.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * 优惠券Id
   */
  private int               coupon_Id;
  /**
   * 优惠券KeyId
   */
  private int               coupon_KeyId;
  /**
   * 优惠券面值
   */
  private String            coupon_Price;
  /**
   * 优惠券备注
   */
  private String            coupon_Remark;
  /**
   * 优惠券使用分类
   */
  private int               coupon_adaptType;
  /**
   * 优惠券可使用的应用Id
   */
  private String            coupon_appIdlist;
  /**
   * 优惠券适用的应用name
   */
  private String            coupon_appNamelist;
  /**
   * 优惠券使用条件
   */
  private int               coupon_conditions;
  /**
   * 优惠券折扣率
   */
  private double            coupon_discountRate;
  /**
   * 优惠券过期时间
   */
  private String            coupon_endTime;
  /**
   * 优惠券名称
   */
  private String            coupon_name;
  /**
   * 优惠券开始时间
   */
  private String            coupon_startTime;
  /**
   * 优惠券状态
   */
  private int               coupon_status;
  /**
   * 优惠券类型
   */
  private int               coupon_type;
  
  /**
   * Filled from the response key couponId; couponKeyId goes to coupon_KeyId as a separate value.
   */
  public int getCoupon_Id() {
    return coupon_Id;
  }
  
  public int getCoupon_KeyId() {
    return coupon_KeyId;
  }
  
  /**
   * Price is kept as the response's text and is not converted to a number here.
   */
  public String getCoupon_Price() {
    return coupon_Price;
  }
  
  public String getCoupon_Remark() {
    return coupon_Remark;
  }
  
  public int getCoupon_adaptType() {
    return coupon_adaptType;
  }
  
  /**
   * Returned exactly as the appIdList text in the response; no splitting into single ids happens
   * in this class.
   */
  public String getCoupon_appIdlist() {
    return coupon_appIdlist;
  }
  
  public String getCoupon_appNamelist() {
    return coupon_appNamelist;
  }
  
  public int getCoupon_conditions() {
    return coupon_conditions;
  }
  
  /**
   * Parsed from text with Double.valueOf, e.g. "0.85" gives 0.85; it stays 0.0 when the response
   * lacks the key.
   */
  public double getCoupon_discountRate() {
    return coupon_discountRate;
  }
  
  /**
   * Start and end times are stored as the raw response strings, with no date parsing or check that
   * the start comes before the end.
   */
  public String getCoupon_endTime() {
    return coupon_endTime;
  }
  
  public String getCoupon_name() {
    return coupon_name;
  }
  
  public String getCoupon_startTime() {
    return coupon_startTime;
  }
  
  /**
   * Integer status as returned by the response, or 0 when the key was absent.
   */
  public int getCoupon_status() {
    return coupon_status;
  }
  
  public int getCoupon_type() {
    return coupon_type;
  }
  
  /**
   * Setters only store the value; no range, null or consistency checks are applied.
   */
  public void setCoupon_Id(int coupon_Id) {
    this.coupon_Id = coupon_Id;
  }
  
  public void setCoupon_KeyId(int coupon_KeyId) {
    this.coupon_KeyId = coupon_KeyId;
  }
  
  public void setCoupon_Price(String coupon_Price) {
    this.coupon_Price = coupon_Price;
  }
  
  public void setCoupon_Remark(String coupon_Remark) {
    this.coupon_Remark = coupon_Remark;
  }
  
  public void setCoupon_adaptType(int coupon_adaptType) {
    this.coupon_adaptType = coupon_adaptType;
  }
  
  public void setCoupon_appIdlist(String coupon_appIdlist) {
    this.coupon_appIdlist = coupon_appIdlist;
  }
  
  public void setCoupon_appNamelist(String coupon_appNamelist) {
    this.coupon_appNamelist = coupon_appNamelist;
  }
  
  public void setCoupon_conditions(int coupon_conditions) {
    this.coupon_conditions = coupon_conditions;
  }
  
  public void setCoupon_discountRate(double coupon_discountRate) {
    this.coupon_discountRate = coupon_discountRate;
  }
  
  public void setCoupon_endTime(String coupon_endTime) {
    this.coupon_endTime = coupon_endTime;
  }
  
  public void setCoupon_name(String coupon_name) {
    this.coupon_name = coupon_name;
  }
  
  public void setCoupon_startTime(String coupon_startTime) {
    this.coupon_startTime = coupon_startTime;
  }
  
  public void setCoupon_status(int coupon_status) {
    this.coupon_status = coupon_status;
  }
  
  public void setCoupon_type(int coupon_type) {
    this.coupon_type = coupon_type;
  }
  
}

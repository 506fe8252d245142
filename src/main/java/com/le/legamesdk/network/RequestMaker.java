/*
 * Builds request descriptions for the SDK's wallet, card, payment-history, update, coupon and
 * message endpoints, with one factory method per server call. Each method copies its arguments
 * into a new string map under the server's parameter names and picks a URL constant from UrlSet.
 * It then passes everything to IRequest.Builder with the HTTP protocol, one retry, a new tag
 * object and a Gson TypeToken describing the IResponse wrapper to parse. None of the methods sends
 * anything or keeps state; the caller dispatches the returned IRequest, and callers reach the
 * methods through a lazily created singleton.
 */
package com.le.legamesdk.network;

import com.google.gson.reflect.TypeToken;
import com.le.legamesdk.activity.history.TransactionListFragment;
import com.le.legamesdk.datamodel.AutoUpdateModel;
import com.le.legamesdk.datamodel.CouponDataModel;
import com.le.legamesdk.datamodel.CouponNotifyDataModel;
import com.le.legamesdk.datamodel.DetailDataModel;
import com.le.legamesdk.datamodel.LeBankCardInfo;
import com.le.legamesdk.datamodel.LePayUserInfo;
import com.le.legamesdk.datamodel.LeTransactionModel;
import com.le.legamesdk.datamodel.MessageListModel;
import com.le.legamesdk.datamodel.MessageNewModel;
import com.le.legamesdk.datamodel.MessageNoticeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestMaker {
	
	/**
	 * Lazily created shared instance; it is written only inside the synchronized getInstance, so
	 * concurrent first calls cannot create two instances.
	 */
	private static RequestMaker requestMaker = null;
	
	
	/**
	 * Returns the single instance, creating it on the first call. The class holds no per-request
	 * state, so thread safety only matters for this creation step.
	 */
	public synchronized static RequestMaker getInstance()
	{
		if(requestMaker == null)
		{
			requestMaker = new RequestMaker();
		}
		return requestMaker;
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private RequestMaker()
	{
		
	}
	
	/**
	 * Builds the wallet account lookup for userId, POSTed to the coin service host; the reply is
	 * parsed as LePayUserInfo inside the IResponse wrapper.
	 */
	public IRequest<LePayUserInfo> getLePayUserInfo(String userId)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		// The anonymous TypeToken subclass keeps the full generic type IResponse<LePayUserInfo> at
		// runtime, which Gson needs because erasure would otherwise leave only a raw IResponse.
		// Every method below repeats this pattern with its own payload type.
		return new IRequest.Builder<LePayUserInfo>().
				setRequestMethod(IRequest.RequestMethod.POST).
				setRequestProtocol(IRequest.RequestProtocol.HTTP).
				setUrlString(UrlSet.URL_USER_INFO).
				setRetryNumber(1).
				setModelType(new TypeToken<IResponse<LePayUserInfo>>(){}.getType()).
				setUseCustomRules(true).
				setParamsMap(paramsMap).
				setTag(new Object()).
				create();
	}
	
	/**
	 * Requests a verification code. The phone number is sent under the key "telephone", and type
	 * is passed through unchanged, so its accepted values are set by the server.
	 */
	public IRequest<String> getVerifyCode(String userId,String phone,String type)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		paramsMap.put("telephone", phone);
		paramsMap.put("type", type);
		return new IRequest.Builder<String>().
				setRequestMethod(IRequest.RequestMethod.POST).
				setRequestProtocol(IRequest.RequestProtocol.HTTP).
				setUrlString(UrlSet.URL_GET_VERIFY_CODE).
				setRetryNumber(1).
				setModelType(new TypeToken<IResponse<String>>(){}.getType()).
				setUseCustomRules(true).
				setParamsMap(paramsMap).
				setTag(new Object()).
				create();
	}
	
	/**
	 * Sends the received code together with the same userId, phone and type, so the server can
	 * match it against the code issued through getVerifyCode.
	 */
	public IRequest<String> checkPhoneVerifyCode(String userId,String phone,String code,String type)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		paramsMap.put("telephone", phone);
		paramsMap.put("code", code);
		paramsMap.put("type", type);
		return new IRequest.Builder<String>().
				setRequestMethod(IRequest.RequestMethod.POST).
				setRequestProtocol(IRequest.RequestProtocol.HTTP).
				setUrlString(UrlSet.URL_CHECK_PHONE_VERIFY_CODE).
				setRetryNumber(1).
				setModelType(new TypeToken<IResponse<String>>(){}.getType()).
				setUseCustomRules(true).
				setParamsMap(paramsMap).
				setTag(new Object()).
				create();
	}
	
	/**
	 * Checks the pay password: keyForMD5 is sent under "password" and secret under "telephone".
	 * The payload comes back as a plain String.
	 */
	public IRequest<String> checkPayPassword(String userId,String secret,String keyForMD5)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		paramsMap.put("telephone", secret);
		paramsMap.put("password", keyForMD5);
		return new IRequest.Builder<String>().
				setRequestMethod(IRequest.RequestMethod.POST).
				setRequestProtocol(IRequest.RequestProtocol.HTTP).
				setUrlString(UrlSet.URL_CHECK_PAY_PASSWORD).
				setRetryNumber(1).
				setModelType(new TypeToken<IResponse<String>>(){}.getType()).
				setUseCustomRules(true).
				setParamsMap(paramsMap).
				setTag(new Object()).
				create();
	}
	
	/**
	 * Sets the pay password, using the same key layout as checkPayPassword, with phone under
	 * "telephone" and keyForMD5 under "password".
	 */
	public IRequest<String> setLePayPassword(String userId,String phone,String keyForMD5)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		paramsMap.put("telephone", phone);
		paramsMap.put("password", keyForMD5);
		return new IRequest.Builder<String>().
				setRequestMethod(IRequest.RequestMethod.POST).
				setRequestProtocol(IRequest.RequestProtocol.HTTP).
				setUrlString(UrlSet.URL_SET_PAY_PASSWORD).
				setRetryNumber(1).
				setModelType(new TypeToken<IResponse<String>>(){}.getType()).
				setUseCustomRules(true).
				setParamsMap(paramsMap).
				setTag(new Object()).
				create();
	}
	
	/**
	 * Lists the bound bank cards. The TypeToken nests three levels, IResponse of ArrayList of
	 * LeBankCardInfo, so each list element is parsed into its own card object.
	 */
	public IRequest<ArrayList<LeBankCardInfo>> getBindingBankCardList(String userId)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		return new IRequest.Builder<ArrayList<LeBankCardInfo>>().
				setRequestMethod(IRequest.RequestMethod.POST).
				setRequestProtocol(IRequest.RequestProtocol.HTTP).
				setUrlString(UrlSet.URL_GET_BINDING_BANK_CARD_LIST).
				setRetryNumber(1).
				setModelType(new TypeToken<IResponse<ArrayList<LeBankCardInfo>>>(){}.getType()).
				setUseCustomRules(true).
				setParamsMap(paramsMap).
				setTag(new Object()).
				create();
	}
	
	/**
	 * cardNo is sent as "telephone" and bankCode as "code", which are the same keys
	 * checkPhoneVerifyCode uses for the phone number and verification code.
	 */
	public IRequest<String> bindingPhone(String userId,String cardNo,String bankCode)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		paramsMap.put("telephone", cardNo);
		paramsMap.put("code", bankCode);
		return new IRequest.Builder<String>().
				setRequestMethod(IRequest.RequestMethod.POST).
				setRequestProtocol(IRequest.RequestProtocol.HTTP).
				setUrlString(UrlSet.URL_BINDING_PHONE).
				setRetryNumber(1).
				setModelType(new TypeToken<IResponse<String>>(){}.getType()).
				setUseCustomRules(true).
				setParamsMap(paramsMap).
				setTag(new Object()).
				create();
	}
	
	/**
	 * Unbinds the single card identified by cardNo for the given user.
	 */
	public IRequest<String> unbindBankCard(String userId,String cardNo)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		paramsMap.put("cardNo", cardNo);
		return new IRequest.Builder<String>().
				setRequestMethod(IRequest.RequestMethod.POST).
				setRequestProtocol(IRequest.RequestProtocol.HTTP).
				setUrlString(UrlSet.URL_UNBIND_BANK_CARD).
				setRetryNumber(1).
				setModelType(new TypeToken<IResponse<String>>(){}.getType()).
				setUseCustomRules(true).
				setParamsMap(paramsMap).
				setTag(new Object()).
				create();
	}
	
	public IRequest<String> setLePayRemind(String userId,boolean remind)
	{
		// Converts the flag to the numeric string the server reads: true sends isSmsAlert "1" and
		// false sends "0".
		int reminder = (remind ? 1 : 0);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		paramsMap.put("isSmsAlert", String.valueOf(reminder));
		return new IRequest.Builder<String>().
				setRequestMethod(IRequest.RequestMethod.POST).
				setRequestProtocol(IRequest.RequestProtocol.HTTP).
				setUrlString(UrlSet.URL_PAY_REMIND).
				setRetryNumber(1).
				setModelType(new TypeToken<IResponse<String>>(){}.getType()).
				setUseCustomRules(true).
				setParamsMap(paramsMap).
				setTag(new Object()).
				create();
	}
	
	/**
	 * Fetches one page of history. type selects the endpoint: consumptionRecord uses the order
	 * host's order query path, and any other value keeps the default purchase path on the coin
	 * host.
	 */
	public IRequest<LeTransactionModel> getTransactionRecord(TransactionListFragment.TransactionType type, String userId, int offset, int pageSize)
	{
		String url = UrlSet.URL_TRANSACTION_GET_PAY_HISTORY;
		if(type == TransactionListFragment.TransactionType.consumptionRecord)
		{
			url = UrlSet.URL_TRANSACTION_GET_CONSUMPTION_HISTORY;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		// offset is sent unchanged as "page" and pageSize as "size". For example, offset 2 with
		// pageSize 20 sends page=2 and size=20, with no multiplication here.
		paramsMap.put("page", String.valueOf(offset));
		paramsMap.put("size", String.valueOf(pageSize));
		return new IRequest.Builder<LeTransactionModel>().
				setRequestMethod(IRequest.RequestMethod.POST).
				setRequestProtocol(IRequest.RequestProtocol.HTTP).
				setUrlString(url).
				setRetryNumber(1).
				setModelType(new TypeToken<IResponse<LeTransactionModel>>(){}.getType()).
				setUseCustomRules(true).
				setParamsMap(paramsMap).
				setTag(new Object()).
				create();
	}
	/**
	 * Update check for the app identified by package name, version and channel, sent under
	 * "appPackage", "appVersion" and the lowercase "channelno".
	 */
	public IRequest<AutoUpdateModel> getAutoUpdateInfo(String packageName,String version, String channelNo){
	    Map<String,String> paramsMap = new HashMap<String, String>();
	    paramsMap.put("appPackage", packageName);
	    paramsMap.put("appVersion", version);
	    paramsMap.put("channelno", channelNo);
        return new IRequest.Builder<AutoUpdateModel>().
                setRequestMethod(IRequest.RequestMethod.POST).
                setRequestProtocol(IRequest.RequestProtocol.HTTP).
                setUrlString(UrlSet.URL_AUTO_UPDATE_INFO).
                setRetryNumber(1).
                setModelType(new TypeToken<IResponse<AutoUpdateModel>>(){}.getType()).
                setUseCustomRules(true).
                setParamsMap(paramsMap).
                setTag(new Object()).
                create();
	}
	
	/**
	 * Coupon query sent with GET, like the remaining coupon and message queries, unlike the wallet
	 * calls above. size and page are ints converted with String.valueOf, and status is passed
	 * through as given.
	 */
	public IRequest<CouponDataModel> getCouponQueryRequest(String letvUserId,String appId,String status,
	        int size,int page,String sdkvn,String channelId,String mac,String imei){
	    Map<String,String> paramsMap = new HashMap<String, String>();
	    paramsMap.put("letvUserId", letvUserId);
	    paramsMap.put("appId", appId);
	    paramsMap.put("status", status);
	    paramsMap.put("size", String.valueOf(size));
	    paramsMap.put("page", String.valueOf(page));
	    paramsMap.put("sdkvn",sdkvn);
	    paramsMap.put("channelId",channelId);
	    paramsMap.put("mac", mac);
	    paramsMap.put("imei",imei);
	    return new IRequest.Builder<CouponDataModel>().
                setRequestMethod(IRequest.RequestMethod.GET).
                setRequestProtocol(IRequest.RequestProtocol.HTTP).
                setUrlString(UrlSet.URL_COUPON_QUERY).
                setRetryNumber(1).
                setModelType(new TypeToken<IResponse<CouponDataModel>>(){}.getType()).
                setUseCustomRules(true).
                setParamsMap(paramsMap).
                setTag(new Object()).
                create();
	}
	
	/**
	 * Coupon check tied to first login. It shares its six-key parameter set with
	 * getPayCouponRequest and differs from it only in URL.
	 */
	public IRequest<CouponNotifyDataModel> getLoginCouponRequest(String letvUserId,String appId,
	        String sdkvn,String channelId,String mac,String imei){
        Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", letvUserId);
        paramsMap.put("appId", appId);
        paramsMap.put("sdkvn",sdkvn);
        paramsMap.put("channelId",channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei",imei);
        return new IRequest.Builder<CouponNotifyDataModel>().
                setRequestMethod(IRequest.RequestMethod.GET).
                setRequestProtocol(IRequest.RequestProtocol.HTTP).
                setUrlString(UrlSet.URL_COUPON_LOGIN).
                setRetryNumber(1).
                setModelType(new TypeToken<IResponse<CouponNotifyDataModel>>(){}.getType()).
                setUseCustomRules(true).
                setParamsMap(paramsMap).
                setTag(new Object()).
                create();
	}
	
	/**
	 * Uses the same parameters as getLoginCouponRequest but targets the recharge coupon endpoint.
	 */
	public IRequest<CouponNotifyDataModel> getPayCouponRequest(String letvUserId,String appId,
	        String sdkvn,String channelId,String mac,String imei){
	    Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", letvUserId);
        paramsMap.put("appId", appId);
        paramsMap.put("sdkvn",sdkvn);
        paramsMap.put("channelId",channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei",imei);
        return new IRequest.Builder<CouponNotifyDataModel>().
                setRequestMethod(IRequest.RequestMethod.GET).
                setRequestProtocol(IRequest.RequestProtocol.HTTP).
                setUrlString(UrlSet.URL_COUPON_PAY).
                setRetryNumber(1).
                setModelType(new TypeToken<IResponse<CouponNotifyDataModel>>(){}.getType()).
                setUseCustomRules(true).
                setParamsMap(paramsMap).
                setTag(new Object()).
                create();
	}
	
	/**
	 * Quit-notice request; the channerlId argument is sent under the key "channelId". This method
	 * and getMessageNoticeRequest are the only two built with setUseCustomRules(false).
	 */
	public IRequest<MessageNoticeModel> getMessageQuitNoticeRequest(String packageName,
	        String appId,String versionCode,String letvUserId,String sdkvn,String channerlId,
	        String mac,String imei){
	    Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("packagename", packageName);
        paramsMap.put("appId", appId);
        paramsMap.put("versioncode",versionCode);
        paramsMap.put("letvUserId", letvUserId);
        paramsMap.put("sdkvn", sdkvn);
        paramsMap.put("channelId", channerlId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei",imei);
        return new IRequest.Builder<MessageNoticeModel>()
                .setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_QUIT_NOTICE)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<MessageNoticeModel>>(){}.getType())
                .setUseCustomRules(false)
                .setParamsMap(paramsMap)
                .setTag(new Object()).create();
	}
	
	/**
	 * Unlike the quit notice, this sends the user id under "leUserId" rather than "letvUserId" and
	 * adds a "uuid" parameter.
	 */
	public IRequest<MessageNoticeModel> getMessageNoticeRequest(String packageName,String appId,
	        String versionCode,String leUserId,String sdkvn,String channelId,String mac,
	        String imei,String uuid){
	    Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appId", appId);
        paramsMap.put("packagename",packageName);
        paramsMap.put("versioncode", versionCode);
        paramsMap.put("leUserId", leUserId);
        paramsMap.put("sdkvn", sdkvn);
        paramsMap.put("channelId", channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei",imei);
        paramsMap.put("uuid",uuid);
        return new IRequest.Builder<MessageNoticeModel>()
                .setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_NOTICE)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<MessageNoticeModel>>(){}.getType())
                .setUseCustomRules(false)
                .setParamsMap(paramsMap)
                .setTag(new Object()).create();
	}
	
	/**
	 * Asks for new messages relative to timeStamp, which is passed through as a string, so its
	 * format is whatever the caller supplies.
	 */
	public IRequest<MessageNewModel> getMessageNewRequest(String letvUserId,String appId,
	        String timeStamp,String sdkvn,String channelId,String mac,String imei){
	    Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", letvUserId);
        paramsMap.put("appId", appId);
        paramsMap.put("timeStamp",timeStamp);
        paramsMap.put("sdkvn",sdkvn);
        paramsMap.put("channelId",channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei",imei);
        return new IRequest.Builder<MessageNewModel>().
                setRequestMethod(IRequest.RequestMethod.GET).
                setRequestProtocol(IRequest.RequestProtocol.HTTP).
                setUrlString(UrlSet.URL_MESSAGE_NEW).
                setRetryNumber(1).
                setModelType(new TypeToken<IResponse<MessageNewModel>>(){}.getType()).
                setUseCustomRules(true).
                setParamsMap(paramsMap).
                setTag(new Object()).
                create();
	}
	
	/**
	 * Loads one message by id; the channerlId argument is sent under the key "channelId".
	 */
	public IRequest<DetailDataModel> getMessageDetailRequest(String letvUserId,
	        String appId,String id,String sdkvn,String channerlId,String mac,
	        String imei){
	    Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", letvUserId);
        paramsMap.put("appId", appId);
        paramsMap.put("id", id);
        paramsMap.put("sdkvn",sdkvn);
        paramsMap.put("channelId",channerlId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei",imei);
        return new IRequest.Builder<DetailDataModel>().
                setRequestMethod(IRequest.RequestMethod.GET).
                setRequestProtocol(IRequest.RequestProtocol.HTTP).
                setUrlString(UrlSet.URL_MESSAGE_DETAIL).
                setRetryNumber(1).
                setModelType(new TypeToken<IResponse<DetailDataModel>>(){}.getType()).
                setUseCustomRules(true).
                setParamsMap(paramsMap).
                setTag(new Object()).
                create();
	}
	
	/**
	 * Paged message list. As in getTransactionRecord, offset is sent unchanged as "page" and
	 * pageSize as "size".
	 */
	public IRequest<MessageListModel> getMessageListRequest(String letvUserId,String appId,
	        int offset,int pageSize,String sdkvn,String channelId,String mac,String imei){
	    Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", letvUserId);
        paramsMap.put("appId", appId);
        paramsMap.put("page", String.valueOf(offset));
        paramsMap.put("size", String.valueOf(pageSize));
        paramsMap.put("sdkvn",sdkvn);
        paramsMap.put("channelId",channelId);
        paramsMap.put("mac", mac);
        paramsMap.put("imei",imei);
        return new IRequest.Builder<MessageListModel>().
                setRequestMethod(IRequest.RequestMethod.GET).
                setRequestProtocol(IRequest.RequestProtocol.HTTP).
                setUrlString(UrlSet.URL_MESSAGE_LIST).
                setRetryNumber(1).
                setModelType(new TypeToken<IResponse<MessageListModel>>(){}.getType()).
                setUseCustomRules(true).
                setParamsMap(paramsMap).
                setTag(new Object()).
                create();
	}
	
	/**
	 * Updates a notice's "isTop" value with POST. The user id goes under "userId" rather than the
	 * "letvUserId" key used by the message queries.
	 */
	public IRequest<String> setNoticeSwitch(String letvUserId,String id,String packageName,boolean isSwitch){
	    String noticeSwitch = null;
	    // The boolean is sent in inverted form: isSwitch true sends isTop "0" and false sends "1".
	    // The null initial value is replaced on both branches.
	    if(isSwitch){
	        noticeSwitch = "0";
	    }else{
	        noticeSwitch = "1";
	    }
	    Map<String,String> paramsMap = new HashMap<String, String>();
	    paramsMap.put("userId", letvUserId);
	    paramsMap.put("id", id);
	    paramsMap.put("isTop", noticeSwitch);
	    paramsMap.put("packagename", packageName);
        return new IRequest.Builder<String>().
                setRequestMethod(IRequest.RequestMethod.POST).
                setRequestProtocol(IRequest.RequestProtocol.HTTP).
                setUrlString(UrlSet.URL_NOTICE_SWITCH).
                setRetryNumber(1).
                setModelType(new TypeToken<IResponse<String>>(){}.getType()).
                setUseCustomRules(true).
                setParamsMap(paramsMap).
                setTag(new Object()).
                create();
	}
}

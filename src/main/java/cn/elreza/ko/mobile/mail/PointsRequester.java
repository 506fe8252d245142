/*
 * Builds and sends points requests and holds the shared rank state. requestPoints puts the user,
 * game and match ids into a Base64 parameter string inside a JSON RequestBody, posts it to the
 * points endpoint and hands the caller's callback to the worker. The single instance from
 * getInstance holds newRank and oldRank. NewRankCallback and OldRankCallback fill these fields
 * before calling the matching RankChangeListener.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;

import cn.elreza.ko.bnet.request.Base64ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.helper.ParamsHelper;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.mobile.vo.RequestBody;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KOResponseCallback;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.util.EncryptUtils;

import com.google.gson.Gson;

import java.util.HashMap;

//处理积分系统请求接口
public class PointsRequester {

	static final Logger logger = Logger.getLogger(PointsRequester.class);
	public RankChangeListener rankListener;
	public RankChangeListener oldRankListener;
	
	public RankResponse.RankResponseEntry newRank, oldRank;

	
	/**
	 * <p>
	 * 请求接口
	 * @param context 上下文
	 * @param gameId 游戏ID
	 * @param matchId 比赛ID
	 * @param cmd_id  对应接口id
	 * @param clazz 结果类型
	 * @param callback 回调
	 * */
	public static void requestPoints(Context context, int gameId, int matchId,int cmd_id, Class clazz, KOResponseCallback callback){
		String params;
		String body;
		// Any exception while building or sending ends here and is reported to the callback as an error.
		try {
			//	封装请求参数
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("user_id", UserAccountManager.getAccountDirectory().getLoginUserId());
			map.put("game_id", gameId);
			map.put("match_id", matchId);
			
			// The map becomes one parameter string, and its bytes are Base64-encoded into
			// rb.Message. The ids therefore travel encoded inside Message, and user_id is also set
			// in plain form on the body.
			params = ParamsHelper.toParamString(map);
			
			RequestBody rb = new RequestBody();
			rb.Message = EncryptUtils.encodeBase64(params.getBytes());
			rb.user_id = UserAccountManager.getAccountDirectory().getLoginUserId();
			rb.Type = 8;
			rb.cmd_id = cmd_id;
			rb.version = 1;
			
			// Gson writes the RequestBody's fields into the JSON string that is posted as the
			// body.
			body = new Gson().toJson(rb);
			
			Base64ResultWorker worker = new Base64ResultWorker(); 
			
			worker.isResponseEncrypted = false;
			String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/points";
			KORequest request = new KORequest(url, false);
	        request.isParamRequireEncrypt = false;
			worker.doPostRequest(context, request, clazz, body, callback);
			
		} catch (Exception e) {
			// Failures raised while building or handing off the request reach the callback as
			// error type -1 followed by afterResponseEnd. This is the same error-then-end order as
			// a request, so callers need no separate path.
			callback.onRequestError(-1, e.getMessage());
			callback.afterResponseEnd();
		}
	}
	
	/**
	 * INSTANCE is created when InstanceHolder is first loaded, which happens on the first call
	 * here. Class initialization runs only once, so every caller gets the same object.
	 */
	public static PointsRequester getInstance(){
		return InstanceHolder.INSTANCE;
	}
	
	static private final class InstanceHolder{
		static PointsRequester INSTANCE = new PointsRequester();
	}
	
	public interface RankChangeListener{
		void onRankChanged();
	}
}

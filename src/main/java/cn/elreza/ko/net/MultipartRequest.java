/*
 * Builds a Volley request that sends a list of MultipartItem parts as a multipart/form-data body
 * and turns the JSON reply into an object of a given class with Gson. To send the request, Volley
 * calls getBodyContentType and getBody. Both use the same per-instance boundary, so the header and
 * the body delimiters match. On the reply, parseNetworkResponse counts it as a success only when
 * its status field is 0, in which case deliverResponse passes the parsed object to the listener.
 * Any other status becomes an error whose message is the reply's code field.
 */
package cn.elreza.ko.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import cn.elreza.ko.data.MultipartItem;
import cn.elreza.ko.log.Logger;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class MultipartRequest<T> extends Request<T> {

    private static final Logger LOG = Logger.getLogger(MultipartRequest.class);

    private String mUrl;
	//声明消息处理器
	private Listener mListener;
	//声明用于解析的类类型
	private Class<T> mClazz;

	/**
	 * 声明用于拼接的表单内容
	 */
	private List<MultipartItem> mListItem;
	/**
	 * Json解析类
	 */
	private Gson mGson = new Gson();
	/**
	 * 初始化边界
	 */
	private final String BOUNDARY = "---apiclient" + System.currentTimeMillis();
	/**
	 * 初始化请求头部内容
	 */
	private final String MULTIPART_FORM_DATA = "multipart/form-data";


	/**
	 * 构造一个post请求
	 * 用于解析json并生成bean
	 * @param url
	 * @param clazz 解析类
	 * @param list 提交的参数列表
	 * @param listener 消息处理器
	 * @param errorListener 异常处理器
	 */
    public MultipartRequest(String url, Class<T> clazz, List<MultipartItem> list, Listener<T> listener, ErrorListener errorListener) {
        this(Method.POST, url, clazz, list, listener, errorListener);
    }

	/**
	 * 构造一个请求
	 * 用于解析json并生成bean
	 * @param method GET/POST/PUT/DELETE
	 * @param url 请求地址
	 * @param clazz 解析类
	 * @param list 提交的参数列表
	 * @param listener 消息处理器
	 * @param errorListener 异常处理器
	 */
    public MultipartRequest(int method, String url, Class<T> clazz, List<MultipartItem> list, Listener<T> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		// Turns off Volley's response cache for this request, so every reply is parsed fresh from
		// the network.
		setShouldCache(false); //不缓存
        mUrl = url;
		mClazz = clazz;
		mListener = listener;
		mListItem = list;
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this only after parseNetworkResponse returns a success. A null listener
		// passed to the constructor makes this throw NullPointerException.
		mListener.onResponse(response);
	}


	/**
	 * 重写getBody()
	 * 如果有文件上传，拼接一个遵循http协议的body
	 * 否则使用父类的body
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		//有时候没有文件上传，只是上传的网络请求
		//单纯的post请求，直接发送，不多做处理
		byte[] result;
		// Multipart encoding happens only when there is at least one item. A null or empty list
		// falls back to Request.getBody(), which encodes getParams() and is null when there are no
		// params.
		if (mListItem != null && mListItem.size() != 0) {
			//新建字节输出流对象
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			//写http's Body部分
			for (int i = 0, size = mListItem.size(); i < size; i++) {
				MultipartItem multipartItem = mListItem.get(i);

				// Each part starts with a header block: the boundary line, Content-Disposition
				// with name and filename, Content-Type, then a blank line. For example, name
				// "avatar" and fileName "a.png" give: form-data; name="avatar"; filename="a.png".
				StringBuilder sb = new StringBuilder();
				//写HTTP's  Body  的表示部分
				sb.append("--" + BOUNDARY).append("\r\n")
						.append("Content-Disposition: form-data;")
						.append(" name=\"").append(multipartItem.name).append("\"")
						.append("; filename=\"").append(multipartItem.fileName).append("\"")
						.append("\r\n")
						.append("Content-Type: ").append(multipartItem.contentType).append("\r\n")
						.append("\r\n");
				try {
					//把内容写出去,写HTTP's  Body  的数据部分
					bos.write(sb.toString().getBytes("utf-8"));
					byte[] content = multipartItem.getContent();
					bos.write(content);
					// The CRLF after the raw content ends the part, so the next boundary line
					// starts on its own line.
					bos.write("\r\n".getBytes("utf-8"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//写HTTP's  Body拼接的结束部分
			StringBuilder sb = new StringBuilder();
			// The closing delimiter is the boundary followed by two dashes, which tells the
			// receiver that no more parts follow.
			sb.append("--" + BOUNDARY + "--").append("\r\n");
			try {
				bos.write(sb.toString().getBytes("utf-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			//转换成字节数组最终结果
			result = bos.toByteArray();
		} else {
            result = super.getBody();
		}
		return result;
	}

	/**
	 * 约定的Content-Type
	 */
	@Override
	public String getBodyContentType() {
		// This reads the same BOUNDARY field that getBody writes. That field is fixed once, from
		// the current time in milliseconds, when the object is built.
		return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
	}


	@Override
	@SuppressWarnings("unchecked")
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// 将解析后的对象放入这个Response对象中解析网络数据
		try {
			// The body is decoded with the charset named in the Content-Type response header, or
			// Volley's default charset when none is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject obj = new JSONObject(jsonString);

			// status字段表示请求的状态，成功是0，其他是错误码
			// 失败时以code字段作为错误信息

			// data字段为空时读取Data字段
			String data = obj.optString("data");
			// optInt gives 0 for a missing or non-numeric status, so a reply without a status
			// field is treated as a success.
			int status = obj.optInt("status");
			int code = obj.optInt("code");
			// optString returns an empty string for a missing key, so the capitalised "Data" key
			// is tried next. If both are absent, Gson receives an empty string.
			if (TextUtils.isEmpty(data)) {
				data = obj.optString("Data");
			}

			T res = null;
			VolleyError error = null;
			if(status == 0){// 如果status=0表示请求成功
				// Gson builds an instance of mClazz from the data text. A type mismatch throws,
				// and the catch below reports it as a ParseError.
				res = mGson.fromJson(data, mClazz);
			}else{ // 如果status!=0表示请求失败
				// The numeric code becomes the error message; for example, status 1 with code 1003
				// gives VolleyError("1003").
				error = new VolleyError(String.valueOf(code));
			}

			if (error != null) {
				return Response.error(error);
			} else {
				return Response.success(
						res, HttpHeaderParser.parseCacheHeaders(response));
			}

		} catch (Exception e) { //解析失败的异常
			// Any failure above, such as non-JSON text or a Gson mismatch, becomes a ParseError
			// wrapping the cause.
			return Response.error(new ParseError(e));
		}
	}

}

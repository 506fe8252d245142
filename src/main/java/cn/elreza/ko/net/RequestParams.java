package cn.elreza.ko.net;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * The parameters of a request: single values in urlParams, repeated values in urlParamsWithArray.
 */
public class RequestParams {

    private static final String ENCODING = "UTF-8";

    protected ConcurrentHashMap<String, String> urlParams;

    protected ConcurrentHashMap<String, List<String>> urlParamsWithArray;

    public RequestParams() {
        init();
    }

    /**
     * Called by the constructor; subclasses that override it must call super.init().
     */
    protected void init() {
        urlParams = new ConcurrentHashMap<String, String>();
        urlParamsWithArray = new ConcurrentHashMap<String, List<String>>();
    }

    /**
     * A null key or value is not stored.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * Each value is sent as its own key=value pair. A null key or list is not stored.
     */
    public void put(String key, List<String> values) {
        if (key != null && values != null) {
            urlParamsWithArray.put(key, values);
        }
    }

    /**
     * All params, URL-encoded as UTF-8 and joined with "&": "a=1&b=x+y". Empty when there are none.
     */
    protected String getParamString() {
        return URLEncodedUtils.format(getParamsList(), ENCODING);
    }

    protected List<NameValuePair> getParamsList() {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        for (Map.Entry<String, List<String>> entry : urlParamsWithArray.entrySet()) {
            for (String value : entry.getValue()) {
                params.add(new BasicNameValuePair(entry.getKey(), value));
            }
        }
        return params;
    }

    /**
     * The params as "key=value" pairs joined with "&", not encoded, for logs.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (NameValuePair pair : getParamsList()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(pair.getName()).append("=").append(pair.getValue());
        }
        return result.toString();
    }
}

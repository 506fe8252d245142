package cn.elreza.android.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

/**
 * Sends one request and returns its response.
 */
public interface Network {
    public NetworkResponse performRequest(Request<?> request) ;
}

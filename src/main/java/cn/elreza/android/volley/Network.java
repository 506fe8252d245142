package cn.elreza.android.volley;

/**
 * Sends one request and returns its response.
 */
public interface Network {
    public NetworkResponse performRequest(Request<?> request) ;
}

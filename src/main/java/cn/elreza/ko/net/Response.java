package cn.elreza.ko.net;

/**
 * A server reply as KORequestWorker reads it: {"status":0,"code":0,"message":"...","data":{...}}.
 * status 0 means success; code and message tell why a request failed.
 *
 * @param <T> the class data is parsed into
 */
public class Response<T> {

    public int status;

    public int code;

    public String message;

    /**
     * The "data" member as JSON text, before it is parsed into data.
     */
    public String dataJson;

    /**
     * The whole reply as JSON text, after decoding and decryption.
     */
    public String rawJson;

    public T data;

    /**
     * True when the reply came from NetRequestCacheManager instead of the network.
     */
    public boolean fromLocalCache;

    public Response(int status, String message, String dataJson) {
        this.status = status;
        this.message = message;
        this.dataJson = dataJson;
    }
}

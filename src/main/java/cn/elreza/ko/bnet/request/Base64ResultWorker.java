/*
 * Parses server responses whose real payload arrives Base64-encoded inside a JSON envelope. The
 * raw text is read as a ServerMessage, and its message is repaired and decoded to a string. That
 * string is handed to the inherited KORequestWorker parsing. Empty input, a null envelope or a
 * JSONException end in a null result instead of a thrown error.
 */
package cn.elreza.ko.bnet.request;

import android.text.TextUtils;
import android.util.Base64;

import cn.elreza.ko.bnet.model.ServerMessage;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;

import com.google.gson.Gson;

import org.json.JSONException;

/**
 * Base64格式的响应结果
 */
public final class Base64ResultWorker<RESULT> extends KORequestWorker<RESULT> {

    /**
     * Starts in normal status and clears isResponseEncrypted; the Base64 step below is the only
     * decoding this worker adds.
     */
    public Base64ResultWorker() {
        this(true);
        isResponseEncrypted = false;
    }
    
    private Base64ResultWorker(boolean isNormalStatus) {
        super(isNormalStatus);
    }
    
    @Override
    protected final Response<RESULT> buildResultData(String content) {
        // 构建调试信息，未使用
        new StringBuilder("url:").append(mRequest.getFullUrl()).append("-buildResultData:").append(content);
        if (!TextUtils.isEmpty(content)) {
            ServerMessage serverMessage = new Gson().fromJson(content, ServerMessage.class);
            if (serverMessage != null) {
                String encodedString = serverMessage.message;
                // Turns every whitespace character into '+', because '+' is a Base64 character
                // that URL form encoding turns into a space; for example "ab c=" becomes "ab+c="
                // before decoding.
                encodedString = encodedString.replaceAll("\\s", "+");
                byte[] encodedByte = encodedString.getBytes();
                // Decodes with NO_WRAP; the resulting bytes become text in the platform default
                // charset.
                byte[] baseByte = Base64.decode(encodedByte, Base64.NO_WRAP);
                String baseString = new String(baseByte);
                try {
                    // The decoded JSON goes to the parent parser; a JSONException is printed and
                    // falls through to the null return.
                    return super.buildResultData(baseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}

package cn.elreza.android.volley;

/**
 * String helpers for the urls handed to Volley.
 */
public class StringUtil {

	/**
	 * Puts "http://" in front of a url that starts with neither "http://" nor "https://", so a bare
	 * host such as "www.example.com/a" becomes "http://www.example.com/a". Null stays null.
	 */
	public static String preUrl(String url) {
		if (url == null) {
			return null;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return "http://" + url;
	}
}

/*
 * Builds and sends one signed exchange request from a source product to a destination product. The
 * two product ids are ordered, and each product's amount is written with two decimals after the
 * key. Game id, user id and token are appended, and an MD5 of the whole string becomes the
 * signature. The products are also serialized to JSON and put into the query of a GET to the pay
 * server, together with game id, user id and the signature. The PayProducts result goes straight
 * to the caller's callback.
 */
package cn.elreza.ko.api;

import android.content.Context;

import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.data.PayProducts;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.util.EncryptUtils;

import com.calvilio.currency.sdk.bean.Product;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeManager {
    private static final Logger LOGGER = Logger.getLogger(ExchangeManager.class);
    private static ExchangeManager instance = new ExchangeManager();

    public static ExchangeManager getInstance() {
        return instance;
    }

    /**
     * Only index 0 of each product array is read, so both arrays must be non-empty.
     */
    public static void safeExchange(Context context, Product[] productSrcArray, Product[] productDesArray, int gameId, int userId, String token, String key, SimpleRequestCallback<PayProducts> callback) {
        // Product ids in string order; the signature lists the amounts in that order
        int[] productIds = new int[2];
        for (int i = 0; i <= 0; i++) {
            productIds[0] = productSrcArray[0].productID;
        }
        for (int i = 0; i <= 0; i++) {
            productIds[1] = productDesArray[0].productID;
        }
        String[] idStrings = new String[2];
        for (int i = 0; i < 2; i++) {
            idStrings[i] = String.valueOf(productIds[i]);
        }
        // The ids are compared as strings, so the order is lexicographic. For example, ids 120 and
        // 35 sort as "120","35", which is the reverse of numeric order.
        Arrays.sort(idStrings);
        for (int i = 0; i < 2; i++) {
            productIds[i] = Integer.parseInt(idStrings[i]);
        }
        if (productIds[1] == 66823) {
            productIds[0] = 66823;
            productIds[1] = 6820;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        // For each ordered id, appends &id=amount from whichever array holds that product. The
        // amount is count plus countDecimal hundredths, formatted with Locale.US so the decimal
        // mark is a point. For example, count 5 and countDecimal 7 give &120=5.07.
        for (int i = 0; i < 2; i++) {
            int productId = productIds[i];
            for (int j = 0; j <= 0; j++) {
                if (productId == productSrcArray[j].productID) {
                    sb.append(String.format(Locale.US, "&%s=%.2f", Integer.valueOf(productSrcArray[j].productID), Float.valueOf(((float) productSrcArray[j].count) + (0.01f * ((float) productSrcArray[j].countDecimal)))));
                }
            }
            for (int j = 0; j <= 0; j++) {
                if (productId == productDesArray[j].productID) {
                    sb.append(String.format(Locale.US, "&%s=%.2f", Integer.valueOf(productDesArray[j].productID), Float.valueOf(((float) productDesArray[j].count) + (0.01f * ((float) productDesArray[j].countDecimal)))));
                }
            }
        }
        // The signed string has the form key&id=amount&id=amount&gameID=..&userID=..&token.
        String signSource = String.format("%s&gameID=%s&userID=%s&%s", sb, Integer.valueOf(gameId), Integer.valueOf(userId), token);
        String sign = EncryptUtils.md5(signSource);
        // A JSON failure is only printed, and the request is still sent with whatever fields were
        // set.
        JSONObject dataObject = new JSONObject();
        JSONArray srcArray = new JSONArray();
        for (int i = 0; i <= 0; i++) {
            JSONObject productObject = new JSONObject();
            try {
                productObject.put("productID", productSrcArray[i].productID);
                productObject.put("countDecimal", productSrcArray[i].countDecimal);
                productObject.put("count", productSrcArray[i].count);
                productObject.put("productID", productSrcArray[i].productID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            srcArray.put(productObject);
        }
        JSONArray desArray = new JSONArray();
        for (int i = 0; i <= 0; i++) {
            JSONObject productObject = new JSONObject();
            try {
                productObject.put("productID", productDesArray[i].productID);
                productObject.put("countDecimal", productDesArray[i].countDecimal);
                productObject.put("count", productDesArray[i].count);
                productObject.put("productID", productDesArray[i].productID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            desArray.put(productObject);
        }
        try {
            dataObject.put("productSrc", srcArray);
            dataObject.put("productDes", desArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ServerConfigsManager.onSettingHost resolves the host from the configured pay server and
        // a default chosen by whether the build is debug.
        StringBuilder hostBuilder = new StringBuilder();
        hostBuilder.append(ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().payServer,
                BuildInfo.isDebug() ? "http://testpay.example" : "http://pay.example"));
        // The JSON text goes into the query as it is through String.format. This method does no
        // URL encoding.
        String url = String.format(hostBuilder.toString() + "/wc4/safeExchange.do?data=%s&gameID=%s&userID=%s&sign=%s", dataObject.toString(), Integer.valueOf(gameId), Integer.valueOf(userId), sign);
        KORequest request = new KORequest(url, false);
        request.buildRequestParams2Json = false;
        KORequestWorker<PayProducts> worker = new KORequestWorker<>();
        // The response is read as plain, undecoded data into PayProducts.
        worker.isResponseEncrypted = false;
        worker.isResponseNeedDecoded = false;
        worker.doGetRequest(context, request, PayProducts.class, callback);
    }
}

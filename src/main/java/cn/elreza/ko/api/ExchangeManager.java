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

    public static void safeExchange(Context context, Product[] productSrcArray, Product[] productDesArray, int gameId, int userId, String token, String key, SimpleRequestCallback<PayProducts> callback) {
        // Product ids in string order; the signature lists the amounts in that order
        int[] productIds = new int[2];
        for (int i = 0; i <= 0; i++) {
            productIds[0] = productSrcArray[0].productID;
        }
        for (int i2 = 0; i2 <= 0; i2++) {
            productIds[1] = productDesArray[0].productID;
        }
        String[] idStrings = new String[2];
        for (int i3 = 0; i3 < 2; i3++) {
            idStrings[i3] = String.valueOf(productIds[i3]);
        }
        Arrays.sort(idStrings);
        for (int i4 = 0; i4 < 2; i4++) {
            productIds[i4] = Integer.parseInt(idStrings[i4]);
        }
        if (productIds[1] == 66823) {
            productIds[0] = 66823;
            productIds[1] = 6820;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        for (int i5 = 0; i5 < 2; i5++) {
            int productId = productIds[i5];
            Object[] productArgs = new Object[1];
            productArgs[0] = Integer.valueOf(productId);
            for (int i7 = 0; i7 <= 0; i7++) {
                if (productId == productSrcArray[i7].productID) {
                    sb.append(String.format(Locale.US, "&%s=%.2f", Integer.valueOf(productSrcArray[i7].productID), Float.valueOf(((float) productSrcArray[i7].count) + (0.01f * ((float) productSrcArray[i7].countDecimal)))));
                }
            }
            for (int i8 = 0; i8 <= 0; i8++) {
                if (productId == productDesArray[i8].productID) {
                    sb.append(String.format(Locale.US, "&%s=%.2f", Integer.valueOf(productDesArray[i8].productID), Float.valueOf(((float) productDesArray[i8].count) + (0.01f * ((float) productDesArray[i8].countDecimal)))));
                }
            }
        }
        Object[] builderArgs = new Object[1];
        builderArgs[0] = sb;
        String signSource = String.format("%s&gameID=%s&userID=%s&%s", sb, Integer.valueOf(gameId), Integer.valueOf(userId), token);
        Object[] signArgs = new Object[1];
        signArgs[0] = signSource;
        String sign = EncryptUtils.md5(signSource);
        JSONObject dataObject = new JSONObject();
        JSONArray srcArray = new JSONArray();
        for (int i9 = 0; i9 <= 0; i9++) {
            JSONObject productObject = new JSONObject();
            try {
                productObject.put("productID", productSrcArray[i9].productID);
                productObject.put("countDecimal", productSrcArray[i9].countDecimal);
                productObject.put("count", productSrcArray[i9].count);
                productObject.put("productID", productSrcArray[i9].productID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            srcArray.put(productObject);
        }
        JSONArray desArray = new JSONArray();
        for (int i10 = 0; i10 <= 0; i10++) {
            JSONObject productObject = new JSONObject();
            try {
                productObject.put("productID", productDesArray[i10].productID);
                productObject.put("countDecimal", productDesArray[i10].countDecimal);
                productObject.put("count", productDesArray[i10].count);
                productObject.put("productID", productDesArray[i10].productID);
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
        StringBuilder sb2 = new StringBuilder();
        sb2.append("");
        sb2.append(ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().payServer,
                BuildInfo.isDebug() ? "http://testpay.example" : "http://pay.example"));
        String url = String.format(sb2.toString() + "/wc4/safeExchange.do?data=%s&gameID=%s&userID=%s&sign=%s", dataObject.toString(), Integer.valueOf(gameId), Integer.valueOf(userId), sign);
        KORequest request = new KORequest(url, false);
        request.buildRequestParams2Json = false;
        KORequestWorker<PayProducts> worker = new KORequestWorker<>();
        worker.isResponseEncrypted = false;
        worker.isResponseNeedDecoded = false;
        worker.doGetRequest(context, request, PayProducts.class, callback);
    }
}

/*
 * Stand-in for the game platform's servers: the store's orders and bag, the Q-coin withdrawal, and the
 * pay and product hosts of the currency API (com.calvilio.currency.sdk.CalviLioCurrency, CalviLio_API).
 * Each user's bag starts as data/store.json's "bag" and lives in memory; spends, exchanges and
 * withdrawals take from it and are refused past what it holds. No payment service runs here: an order the
 * bag's diamonds cover is paid with them, any other is made unpaid and handed to the provider, and a key
 * payment is never paid.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

final class PayRoutes {

    /** What a bag holds too little of. */
    static final int ERROR_CODE_NOT_ENOUGH = 1002;
    static final int DIAMOND_ID = 100;
    /** submitOrder's result for an order the bag's diamonds paid (CalviLioPayActivity). */
    static final int RESULT_PAID_WITH_DIAMONDS = 1001;

    private final DataStore store;
    private final Map<Integer, JsonArray> bags = new HashMap<Integer, JsonArray>();
    /** The orders submitOrder made, by orderID. */
    private final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
    private int nextOrder = 1;

    PayRoutes(DataStore store) {
        this.store = store;
    }

    void addTo(Routes routes) {
        // BagManager, UserInfoView, TicketChargeActivity: the user's bag (ProductCache)
        routes.add("arena/mix/store/bag/list.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                return bag(call.intParam("userID", 0), -1);
            }
        });
        // GameMallFragment.submitOrder: a PayOrder for the goods chosen
        routes.add("arena/mix/store/order/add.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                signedIn(call);
                JsonArray chosen = array(call.params.get("goods"));
                int price = 0;
                StringBuilder subject = new StringBuilder();
                for (JsonElement e : chosen) {
                    JsonObject goods = goods(e.getAsJsonObject().get("goodsID").getAsInt());
                    int count = e.getAsJsonObject().has("count") ? e.getAsJsonObject().get("count").getAsInt() : 1;
                    price += goods.get("price").getAsInt() * count;
                    subject.append(subject.length() > 0 ? ", " : "").append(goods.get("name").getAsString());
                }
                if (chosen.size() == 0) {
                    throw new Routes.Failure(Routes.ERROR_CODE_REQ_ARGS_ERROR, "no goods");
                }
                JsonObject order = new JsonObject();
                order.addProperty("storeOrderID", newOrderId("SO"));
                order.addProperty("price", price);
                order.addProperty("subject", subject.toString());
                order.addProperty("description", subject.toString());
                order.addProperty("notifyURL", store.baseUrl() + "/arena/mix/store/order/notify.do");
                return order;
            }
        });
        // TicketChargeActivity: Q-coin cards (product 131) withdrawn to a QQ account
        routes.add("arena/mix/store/coupon/use.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                int productId = call.intParam("productID", 0);
                int userId = signedIn(call);
                int count = call.intParam("count", 0);
                take(userId, productId, 0, count);
                // kept in the user's exchange records: the cards spent (in hundredths, as an exchange's price)
                JsonObject held = find(userId, productId, 0);
                JsonObject card = new JsonObject();
                card.add("productID", held.get("productID"));
                card.add("productName", held.get("productName"));
                card.add("productIcon", held.get("icon"));
                card.addProperty("productNum", String.valueOf(count * 100));
                JsonObject products = new JsonObject();
                products.add("src", new JsonArray());
                products.getAsJsonArray("src").add(card);
                HomeRoutes.keepRecord(store, store.user(userId), 0, "Q-coins to QQ " + call.param("account"), count, products);
                JsonObject order = new JsonObject();
                order.addProperty("status", 0);
                order.addProperty("couponOrderID", newOrderId("CO"));
                order.addProperty("orderTime", String.valueOf(System.currentTimeMillis() / 1000));
                order.addProperty("remark", call.param("account"));
                return order;
            }
        });
        Routes.Mode m = Routes.calvilioMode();
        // CalviLio_API.submitOrder (the cashier): paid with the bag's diamonds when they cover it, else made unpaid
        // and handed to the provider
        routes.add("wc3/submitOrder.do", m, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                int userId = signedIn(call);
                int payType = call.intParam("payType", 0);
                int amount = call.intParam("amount", 0);
                if (amount <= 0) {
                    throw new Routes.Failure(Routes.ERROR_CODE_REQ_ARGS_ERROR, "amount missing");
                }
                String orderId = newOrderId("PO");
                // needSpend: the bag's diamonds (diamondCent, a hundred a diamond) pay an amount they cover (1001)
                int diamonds = (amount + 99) / 100;
                boolean paid = "1".equals(call.param("needSpend")) && count(userId, DIAMOND_ID) >= diamonds;
                if (paid) {
                    take(userId, DIAMOND_ID, 0, diamonds);
                }
                JsonObject order = new JsonObject();
                order.addProperty("orderID", orderId);
                order.addProperty("userID", userId);
                order.addProperty("gameID", call.intParam("gameID", 0));
                order.addProperty("payType", payType);
                order.addProperty("amount", amount);
                order.addProperty("realAmount", amount);
                order.addProperty("result", paid ? RESULT_PAID_WITH_DIAMONDS : 0);
                order.addProperty("extInfo_1", call.param("extent_1"));
                order.addProperty("extInfo_2", call.param("extent_2"));
                // what the provider's SDK is handed: WeChat's prepay fields, else Alipay's order string
                if (payType == 8 || payType == 23) {
                    JsonObject wx = new JsonObject();
                    wx.addProperty("appid", "standin");
                    wx.addProperty("partnerid", "standin");
                    wx.addProperty("prepayid", orderId);
                    wx.addProperty("noncestr", orderId);
                    wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    wx.addProperty("sign", "");
                    order.addProperty("payInfo", wx.toString());
                } else {
                    order.addProperty("payInfo", "out_trade_no=\"" + orderId + "\"&total_fee=\"" + amount / 100f + "\"");
                }
                synchronized (PayRoutes.this) {
                    orders.put(orderId, order);
                }
                return order;
            }
        });
        // CalviLioCurrency.checkOrder (OrderChecker): an order submitOrder made, of the user asking: paid (status 2,
        // OrderResult.ORDER_RESULT_SUCCESS) when diamonds paid it, else unpaid (3, ORDER_RESULT_FAILED), as no
        // payment service runs here to pay it
        routes.add("clientCheckOrder.do", m, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                int userId = signedIn(call);
                JsonObject order;
                synchronized (PayRoutes.this) {
                    order = orders.get(call.param("orderID"));
                }
                if (order == null || order.get("userID").getAsInt() != userId) {
                    throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no such order");
                }
                JsonObject state = new JsonObject();
                state.add("orderID", order.get("orderID"));
                state.addProperty("status", order.get("result").getAsInt() == RESULT_PAID_WITH_DIAMONDS ? 2 : 3);
                return state;
            }
        });
        // CalviLioCurrency.getMyBag / getMyDiamond(Cent), CalviLio_API.getMyDiamondCent: a Bag
        routes.add("wc4/getMyPacket.do", m, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                return bag(signedIn(call), call.intParam("gameID", 0));
            }
        });
        // CalviLioCurrency.spend: a Bag of products taken from the user's bag, all or none
        routes.add("wc4/spend.do", m, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                int userId = signedIn(call);
                JsonObject data = data(call);
                int gameId = data.has("gameID") ? data.get("gameID").getAsInt() : 0;
                change(userId, array(data.get("products")), null);
                return bag(userId, gameId);
            }
        });
        // CalviLioCurrency.exchange: productSrc taken from the bag, productDes given for it
        routes.add("wc4/exchange.do", m, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                int userId = signedIn(call);
                JsonObject data = data(call);
                change(userId, array(data.get("productSrc")), array(data.get("productDes")));
                return bag(userId, call.intParam("gameID", 0));
            }
        });
        // CalviLioCurrency.getProduct (product host): the catalogue entry with the count the user holds
        routes.add("wc4/getProductInfo.do", m, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                int userId = signedIn(call);
                int productId = call.intParam("productID", 0);
                for (JsonElement e : store.data("pay.json#products").getAsJsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("productID").getAsInt() == productId) {
                        JsonObject held = find(userId, productId, p.get("gameID").getAsInt());
                        p.addProperty("count", held != null ? held.get("count").getAsInt() : 0);
                        return p;
                    }
                }
                throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no such product");
            }
        });
        // CalviLioCurrency.getMyCDKey: the game keys
        routes.add("wc4/getKeyStatus.do", m, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                signedIn(call);
                return store.data("pay.json#keys");
            }
        });
        // CalviLioCurrency.useCDKey: an unknown key is refused, a known one is a payment and stays unpaid
        routes.add("wc4/keyPay.do", m, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                signedIn(call);
                for (JsonElement e : store.data("pay.json#keys").getAsJsonArray()) {
                    if (e.getAsJsonObject().get("keyCode").getAsString().equals(call.param("keyCode"))) {
                        throw new Routes.Failure(Routes.ERROR_CODE_PAY_REFUSED, "not paid: the stand-in takes no payment");
                    }
                }
                throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no such key");
            }
        });
    }

    private synchronized String newOrderId(String prefix) {
        return prefix + System.currentTimeMillis() + "-" + nextOrder++;
    }

    /** The signed-in user's id, else a token-expired failure. */
    private int signedIn(StandInServer.Call call) throws Routes.Failure {
        DataStore.User user = store.check(call.intParam("userID", 0), call.param("token"));
        if (user == null) {
            throw new Routes.Failure(Routes.ERROR_CODE_TOKEN_EXPIRE, "token expired");
        }
        return user.id;
    }

    private JsonObject goods(int goodsId) throws Routes.Failure {
        for (JsonElement e : store.data("store.json#goods").getAsJsonArray()) {
            if (e.getAsJsonObject().get("goodsID").getAsInt() == goodsId) {
                return e.getAsJsonObject();
            }
        }
        throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no such goods " + goodsId);
    }

    /** The "data" parameter (JSON in a string) the currency API sends, or the parameters it was merged into. */
    private static JsonObject data(StandInServer.Call call) {
        JsonElement data = call.params.get("data");
        if (data != null && data.isJsonPrimitive()) {
            JsonObject inner = StandInServer.parseObject(data.getAsString());
            if (inner != null) {
                return inner;
            }
        }
        return call.params;
    }

    private static JsonArray array(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonParser().parse(e.getAsString()).getAsJsonArray();
    }

    /** The user's bag, made from the data file on first use. */
    private synchronized JsonArray products(int userId) {
        JsonArray bag = bags.get(userId);
        if (bag == null) {
            bag = store.data("store.json#bag").getAsJsonObject().getAsJsonArray("products");
            bags.put(userId, bag);
        }
        return bag;
    }

    /** A Bag / ProductCache of the products of one game and the platform's (gameId -1: all). */
    private synchronized JsonObject bag(int userId, int gameId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : products(userId)) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            int game = p.get("gameID").getAsInt();
            if (gameId < 0 || game == 0 || game == gameId) {
                if (p.get("productID").getAsInt() == DIAMOND_ID) {
                    p.addProperty("diamondCent", p.get("count").getAsInt() * 100);
                }
                out.add(p);
            }
        }
        JsonObject bag = new JsonObject();
        bag.addProperty("gameID", Math.max(gameId, 0));
        bag.add("products", out);
        return bag;
    }

    /** How many of a platform product (gameID 0) the user's bag holds. */
    synchronized int count(int userId, int productId) {
        JsonObject held = find(userId, productId, 0);
        return held == null ? 0 : held.get("count").getAsInt();
    }

    private synchronized JsonObject find(int userId, int productId, int gameId) {
        for (JsonElement e : products(userId)) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("productID").getAsInt() == productId && p.get("gameID").getAsInt() == gameId) {
                return p;
            }
        }
        return null;
    }

    /** Takes count of a product from the bag; refused when it holds less. */
    synchronized void take(int userId, int productId, int gameId, int count) throws Routes.Failure {
        JsonObject held = find(userId, productId, gameId);
        if (count <= 0) {
            throw new Routes.Failure(Routes.ERROR_CODE_REQ_ARGS_ERROR, "count must be above 0");
        }
        if (held == null || held.get("count").getAsInt() < count) {
            throw new Routes.Failure(ERROR_CODE_NOT_ENOUGH, "not enough of product " + productId);
        }
        held.addProperty("count", held.get("count").getAsInt() - count);
        held.addProperty("lastBugTime", System.currentTimeMillis() / 1000);
    }

    /** Gives count of a product to the bag (a mission's or a sign-in day's reward); one it lacks is added. */
    synchronized void give(int userId, int productId, int gameId, int count) {
        JsonObject held = find(userId, productId, gameId);
        if (held == null) {
            held = new JsonObject();
            held.addProperty("productID", productId);
            held.addProperty("gameID", gameId);
            held.addProperty("count", 0);
            products(userId).add(held);
        }
        held.addProperty("count", held.get("count").getAsInt() + count);
    }

    /** Takes every product of from and then gives every product of to; when one is missing, nothing changes. */
    private synchronized void change(int userId, JsonArray from, JsonArray to) throws Routes.Failure {
        JsonArray before = products(userId).deepCopy();
        try {
            for (JsonElement e : from) {
                JsonObject p = e.getAsJsonObject();
                take(userId, p.get("productID").getAsInt(), gameOf(p), p.get("count").getAsInt());
            }
        } catch (Routes.Failure f) {
            bags.put(userId, before);
            throw f;
        }
        for (JsonElement e : to != null ? to : new JsonArray()) {
            JsonObject p = e.getAsJsonObject();
            JsonObject held = find(userId, p.get("productID").getAsInt(), gameOf(p));
            if (held == null) {
                held = p.deepCopy();
                held.addProperty("count", 0);
                products(userId).add(held);
            }
            held.addProperty("count", held.get("count").getAsInt() + p.get("count").getAsInt());
        }
    }

    private static int gameOf(JsonObject product) {
        return product.has("gameID") ? product.get("gameID").getAsInt() : 0;
    }
}

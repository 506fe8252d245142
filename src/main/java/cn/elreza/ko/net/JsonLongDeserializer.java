package cn.elreza.ko.net;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOLong;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * Reads a KOLong leniently: a JSON number, or a string holding a number (surrounding blanks
 * allowed, e.g. " 12" or "12.0"). An empty string, text that is no number, an object or an array
 * gives 0 instead of failing the whole response. A JSON null is left to Gson, so the field
 * becomes null.
 */
public class JsonLongDeserializer implements JsonDeserializer<KOLong> {
    private static final Logger LOG = Logger.getLogger(JsonLongDeserializer.class);

    @Override
    public KOLong deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return new KOLong(primitive.getAsNumber().longValue());
            }
            String text = primitive.getAsString().trim();
            if (text.length() == 0) {
                return new KOLong();
            }
            try {
                return new KOLong(new BigDecimal(text).longValue());
            } catch (NumberFormatException e) {
                LOG.w("KOLong is not a number: " + text);
                return new KOLong();
            }
        }
        LOG.w("KOLong expected, got: " + json);
        return new KOLong();
    }
}

package cn.elreza.ko.net;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * Reads a KOInteger leniently: a JSON number, or a string holding a number (surrounding blanks
 * allowed, e.g. " 12" or "12.0"). An empty string, text that is no number, an object or an array
 * gives 0 instead of failing the whole response. A JSON null is left to Gson, so the field
 * becomes null.
 */
public class JsonIntegerDeserializer implements JsonDeserializer<KOInteger> {
    private static final Logger LOG = Logger.getLogger(JsonIntegerDeserializer.class);

    @Override
    public KOInteger deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return new KOInteger(primitive.getAsNumber().intValue());
            }
            String text = primitive.getAsString().trim();
            if (text.length() == 0) {
                return new KOInteger();
            }
            try {
                return new KOInteger(new BigDecimal(text).intValue());
            } catch (NumberFormatException e) {
                LOG.w("KOInteger is not a number: " + text);
                return new KOInteger();
            }
        }
        LOG.w("KOInteger expected, got: " + json);
        return new KOInteger();
    }
}

package cn.elreza.ko.net;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KODouble;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads a KODouble leniently: a JSON number, or a string holding a number (surrounding blanks
 * allowed, e.g. " 12" or "12.0"). An empty string, text that is no number, an object or an array
 * gives 0 instead of failing the whole response. A JSON null is left to Gson, so the field
 * becomes null.
 */
public class JsonDoubleDeserializer implements JsonDeserializer<KODouble> {
    private static final Logger LOG = Logger.getLogger(JsonDoubleDeserializer.class);

    @Override
    public KODouble deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return new KODouble(primitive.getAsNumber().doubleValue());
            }
            String text = primitive.getAsString().trim();
            if (text.length() == 0) {
                return new KODouble();
            }
            try {
                return new KODouble(Double.parseDouble(text));
            } catch (NumberFormatException e) {
                LOG.w("KODouble is not a number: " + text);
                return new KODouble();
            }
        }
        LOG.w("KODouble expected, got: " + json);
        return new KODouble();
    }
}

package cn.elreza.ko.net.type;

/**
 * A float field of a server data class. Gson fills it through the JsonFloatDeserializer registered with
 * KORequestWorker's GsonBuilder, which also takes numbers sent as strings.
 */
public class KOFloat {

    private float value;

    public KOFloat() {
    }

    public KOFloat(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

package cn.elreza.ko.net.type;

/**
 * A long field of a server data class. Gson fills it through the JsonLongDeserializer registered with
 * KORequestWorker's GsonBuilder, which also takes numbers sent as strings.
 */
public class KOLong {

    private long value;

    public KOLong() {
    }

    public KOLong(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

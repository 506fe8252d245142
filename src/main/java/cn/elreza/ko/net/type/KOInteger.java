package cn.elreza.ko.net.type;

/**
 * An int field of a server data class. Gson fills it through the JsonIntegerDeserializer registered with
 * KORequestWorker's GsonBuilder, which also takes numbers sent as strings.
 */
public class KOInteger implements java.io.Serializable {

    private int value;

    public KOInteger() {
    }

    public KOInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The int held by value; a null value (a field the server sent as null) gives 0.
     */
    public static int valueOf(KOInteger value) {
        return value != null ? value.getValue() : 0;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

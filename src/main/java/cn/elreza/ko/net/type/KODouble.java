package cn.elreza.ko.net.type;

/**
 * A double field of a server data class. Gson fills it through the JsonDoubleDeserializer registered with
 * KORequestWorker's GsonBuilder, which also takes numbers sent as strings.
 */
public class KODouble {

    private double value;

    public KODouble() {
    }

    public KODouble(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

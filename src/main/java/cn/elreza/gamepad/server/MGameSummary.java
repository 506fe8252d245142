/*
 * Summary record for one game that can travel through a Parcel, Java serialization or Gson, whose
 * JSON keys are set by SerializedName. Two summaries are equal when both have the same positive
 * gameId. Otherwise equality and hash fall back to object identity.
 */
package cn.elreza.gamepad.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MGameSummary implements Parcelable, Serializable {

    private static final long serialVersionUID = 940887748906170645L;

    /**
     * Raw Creator, so createFromParcel returns Object; newArray still builds a typed MGameSummary
     * array.
     */
    public static final Parcelable.Creator<MGameSummary> CREATOR = new Parcelable.Creator() {

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new MGameSummary(parcel);
        }


        @Override
        public final Object[] newArray(int size) {
            return new MGameSummary[size];
        }
    };
    @SerializedName("gameId")
    public int gameId;
    @SerializedName("gameName")
    public String gameName;
    @SerializedName("enName")
    public String enName;
    @SerializedName("icoUrl")
    public String icoUrl;
    @SerializedName("rate")
    public float rate;
    @SerializedName("language")
    public String language;

    public MGameSummary() {
    }

    public MGameSummary(int gameId, String gameName, String enName, String icoUrl, float rate, String language) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.enName = enName;
        this.icoUrl = icoUrl;
        this.rate = rate;
        this.language = language;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: an int, three strings, a float
     * and a string. Changing one order without the other shifts every later field.
     */
    private MGameSummary(Parcel parcel) {
        gameId = parcel.readInt();
        gameName = parcel.readString();
        enName = parcel.readString();
        icoUrl = parcel.readString();
        rate = parcel.readFloat();
        language = parcel.readString();
    }


    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MGameSummary) {
            MGameSummary gameSummary = (MGameSummary) o;
            // Example: two distinct objects with gameId 0 fail this test and fall to
            // Object.equals, so they are unequal.
            if (this.gameId > 0 && gameSummary.gameId > 0 && this.gameId == gameSummary.gameId) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: a positive id hashes to itself, and any other id uses the
        // identity hash, because such objects equal only themselves.
        if (this.gameId > 0) {
            return this.gameId;
        }
        return super.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        // No fields are printed, so the result is always "{}".
        builder.append('}');
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gameId);
        dest.writeString(gameName);
        dest.writeString(enName);
        dest.writeString(icoUrl);
        dest.writeFloat(rate);
        dest.writeString(language);
    }
}

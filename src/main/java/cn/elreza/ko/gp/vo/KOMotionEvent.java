/*
 * Parcelable pointer-style event holding x and y, a map of int axis ids to float values, a device
 * id and a player id. writeToParcel and the Parcel constructor share one layout: deviceId, the
 * axis count, that many key/float pairs, then x, y and playerId. The nested MotionEventCreator,
 * exposed as CREATOR, rebuilds instances from that layout.
 */
package cn.elreza.ko.gp.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.elreza.ko.log.Logger;

/**
 * 此类，基本事件 (参考MotionEvent)
 *
 */
public class KOMotionEvent implements Parcelable {

    private static final Logger logger = Logger.getLogger(KOMotionEvent.class);

    /**
     * Public and reassignable; both toString and writeToParcel tolerate a null map and treat it
     * like an empty one.
     */
    public SparseArray<Float> axisValues = new SparseArray<Float>();

    /**
     * Defaults apply only to the no-argument constructor; the Parcel constructor overwrites
     * deviceId and playerId.
     */
    public int deviceId = Integer.MAX_VALUE;

    /**
     * 玩家ID
     */
    public int playerId = -1;

    public float x;

    public float y;

    public KOMotionEvent() {
    }

    public KOMotionEvent(Parcel in) {
        deviceId = in.readInt();
        // A count of 0 or less reads no pairs, which matches the 0 written for a null or empty
        // map. For example, a count of 2 reads int, float, int, float before x.
        int size = in.readInt();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int key = in.readInt();
                float value = in.readFloat();
                axisValues.put(key, value);
            }
        }
        x = in.readFloat();
        y = in.readFloat();

        playerId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Example output: KOMotionEvent {playerId:1 deviceId:5 (x,y)=(0.5,1.0) axis 0:0.5}.
        StringBuilder event = new StringBuilder();
        event.append("KOMotionEvent {");
        event.append("playerId:").append(playerId);
        event.append(" deviceId:").append(deviceId);
        event.append(" (x,y)=(").append(x).append(",").append(y).append(")");
        if (axisValues != null && (axisValues.size() > 0)) {
            int size = axisValues.size();
            for (int index = 0; index < size; index++) {
                event.append(" axis ").append(axisValues.keyAt(index));
                event.append(":").append(axisValues.valueAt(index));
            }
        }

        event.append("}");

        return event.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceId);
        // Pairs are written in SparseArray index order, which is ascending key order, so the
        // reader's put calls rebuild an identical map.
        if (axisValues != null && (axisValues.size() > 0)) {
            int size = axisValues.size();
            dest.writeInt(size);

            for (int index = 0; index < size; index++) {
                dest.writeInt(axisValues.keyAt(index));
                dest.writeFloat(axisValues.valueAt(index));
            }
        } else {
            // the reader always expects the axis count
            dest.writeInt(0);
        }

        dest.writeFloat(x);
        dest.writeFloat(y);

        dest.writeInt(playerId);
    }

    /**
     * A static CREATOR field is what the Android Parcelable mechanism looks up to rebuild
     * instances.
     */
    public static final MotionEventCreator CREATOR = new MotionEventCreator();

    public static final class MotionEventCreator implements
            Creator<KOMotionEvent> {
        @Override
        public KOMotionEvent createFromParcel(Parcel in) {
            return new KOMotionEvent(in);
        }

        @Override
        public KOMotionEvent[] newArray(int size) {
            return new KOMotionEvent[size];
        }

    }
}

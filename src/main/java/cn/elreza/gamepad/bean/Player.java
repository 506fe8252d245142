/*
 * Pairs a numeric id with a GamePad and makes the pair Parcelable, writing the id and then the
 * gamepad and reading them back in that same order.
 */
package cn.elreza.gamepad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.elreza.gamepad.vo.GamePad;

public class Player implements Parcelable {
    public int id;
    public GamePad gamePad;

    public Player() {
        super();
    }

    private Player(Parcel in){
        id = in.readInt();
        // GamePad's own class loader is needed to rebuild the nested Parcelable.
        gamePad = in.readParcelable(GamePad.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GamePad getGamePad() {
        return gamePad;
    }

    public int getId() {
        return id;
    }

    public void setGamePad(GamePad gamePad) {
        this.gamePad = gamePad;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeParcelable(gamePad,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    /**
     * Android requires this static CREATOR to rebuild Players, and arrays of them, from a Parcel.
     */
    public static final Creator<Player> CREATOR = new Creator<Player>() {

        @Override
        public Player createFromParcel(Parcel source) {
            return new Player(source);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}

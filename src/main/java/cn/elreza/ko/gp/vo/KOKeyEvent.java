/*
 * Parcelable key event that carries an action, key code, device id, flags and player id, written
 * and read as five ints in one fixed order.
 */
package cn.elreza.ko.gp.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.elreza.ko.log.Logger;

import java.util.Locale;

public class KOKeyEvent implements Parcelable {

	private static final Logger logger = Logger.getLogger(KOKeyEvent.class);

	public int action;
	public int keyCode;
	/**
	 * These starting values apply only to the no-argument constructor; the Parcel constructor
	 * overwrites all five fields.
	 */
	public int deviceId = Integer.MIN_VALUE;
	public int flags;
	public int playerId = -1;

	public KOKeyEvent() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; reordering either side would shift every
	 * later field.
	 */
	public KOKeyEvent(Parcel in) {
		action = in.readInt();
		keyCode = in.readInt();
		deviceId = in.readInt();
		flags = in.readInt();
		playerId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return String.format(Locale.US,
				"player:%d action:%d, code:%d, deviceId:%d,", playerId, action,
				keyCode, deviceId);
	}

	/**
	 * this.flags is required because the parameter named flags shadows the field; the parameter's
	 * value is never written.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(action);
		p.writeInt(keyCode);
		p.writeInt(deviceId);
		p.writeInt(this.flags);
		p.writeInt(playerId);
	}

	/**
	 * Creator that Android uses to rebuild instances from a parcel; it always produces a plain
	 * KOKeyEvent.
	 */
	public static final Creator<KOKeyEvent> CREATOR = new Creator<KOKeyEvent>() {

		@Override
		public KOKeyEvent createFromParcel(Parcel source) {
			return new KOKeyEvent(source);
		}

		@Override
		public KOKeyEvent[] newArray(int size) {
			return new KOKeyEvent[size];
		}

	};
}

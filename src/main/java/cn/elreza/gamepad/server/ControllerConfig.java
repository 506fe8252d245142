/*
 * Holds one gamepad's settings, starting from fixed defaults, and can be Java-serialized. Equality
 * and hash depend only on name and controllerId. equals returns false whenever this name is null
 * or empty, so such a config is not even equal to itself.
 */
package cn.elreza.gamepad.server;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Gamepad config
 */
public final class ControllerConfig implements Serializable {

    public int controllerId;
    public String name;
    public int playerIndex;
    public int buttonNumber;
    public int stickType;
    public int stickWays;
    public int extraFlags;

    public ControllerConfig() {
        controllerId = -1;
        name = "KOGameBox";
        playerIndex = -1;
        buttonNumber = 4;
        stickType = 2;
        stickWays = 8;
        extraFlags = 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == null || !(object instanceof ControllerConfig)) {
            return false;
        } else {
            final ControllerConfig other = (ControllerConfig) object;
            return !TextUtils.isEmpty(name) && name.equals(other.name) && controllerId == other.controllerId;
        }
    }

    @Override
    public final int hashCode() {
        // Matches equals: configs that compare equal share name and controllerId, so they also
        // share this hash.
        return 31 * (name == null ? 0 : name.hashCode()) + controllerId;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // controllerId and extraFlags are left out of this text.
        builder.append('{').
                append("name : " + name + ",").
                append("player index : " + playerIndex + ",").
                append("button number : " + buttonNumber + ",").
                append("stick type : " + stickType + ",").
                append("stickways : " + stickWays).
                append('}');
        return builder.toString();
    }
}

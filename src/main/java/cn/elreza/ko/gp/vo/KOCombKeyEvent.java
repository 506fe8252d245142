/*
 * Represents a key combination as a list of key codes layered on the single-key KOKeyEvent fields,
 * with the action fixed to ACTION_DOWN.
 */
package cn.elreza.ko.gp.vo;

import android.view.KeyEvent;

import cn.elreza.ko.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类，标示组合按键事件
 */
public class KOCombKeyEvent extends KOKeyEvent implements Serializable {
    private static final Logger logger = Logger.getLogger(KOCombKeyEvent.class);

    /**
     * Both lists start empty and have no setters in this class; toString reads only keyCodes.
     */
    private List<Integer> keyCodes;

    private List<Integer> combinedKeys;

    /**
     * The action is forced to ACTION_DOWN after super(). The inherited writeToParcel writes only
     * the five base ints, so neither list is carried in a parcel.
     */
    public KOCombKeyEvent() {
        super();
        keyCodes = new ArrayList<Integer>();
        combinedKeys = new ArrayList<Integer>();
        action = KeyEvent.ACTION_DOWN;
    }

    /**
     * Returns an empty string when keyCodes is empty. Otherwise, for example, codes 19 and 21
     * print as "Action=ACTION_DOWN, KeyCodes = {19 , 21}".
     */
    @Override
    public String toString() {
        StringBuilder event = new StringBuilder();
        if (keyCodes.size() > 0) {
            event.append("Action=ACTION_DOWN, ");
            event.append("KeyCodes = {");

            for (int i = 0; i < keyCodes.size(); i++) {
                if (i != (keyCodes.size() - 1)) {
                    event.append(String.valueOf(keyCodes.get(i)) + " , ");
                } else {
                    event.append(keyCodes.get(i));
                }
            }

            event.append("}");
        }

        return event.toString();
    }
}

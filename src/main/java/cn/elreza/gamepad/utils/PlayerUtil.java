/*
 * Picks an id for a new player from the ids already in a SparseArray. When the ids are packed it
 * returns the next id past them, and otherwise it returns the lowest index where the sorted ids
 * leave a gap.
 */
package cn.elreza.gamepad.utils;

import android.util.SparseArray;

import cn.elreza.gamepad.ConfigBuilder;
import cn.elreza.gamepad.bean.Player;

public final class PlayerUtil {
    /**
     * This is read once when the class is initialized, so later changes to ConfigBuilder.debug are
     * not seen here.
     */
    private static boolean debug = ConfigBuilder.debug;
    private static String TAG = "PlayerUtil";

    /**
     * Returns -1 for a null array and 0 for an empty one, since size 0 fails the packed test and
     * the gap loop has nothing to scan.
     */
    public static int genPlayerId(SparseArray<Player> playerSparseArray) {
        if (playerSparseArray != null) {
            int[] array = new int[playerSparseArray.size()];
            int max = 0;
            for (int i = 0; i < playerSparseArray.size(); i++) {
                final Player player = playerSparseArray.valueAt(i);
                array[i] = player.getId();
                if (player.getId() > max) {
                    max = player.getId();
                }
                if (debug) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("genPlayerId[]").append(i).append(":").append(array[i]);
                }
            }
            // With ids {0,1,2}, the size is 3 and max is 2, so the test passes and 3 is returned.
            // Because max starts at 0, negative ids never raise it.
            if (playerSparseArray.size() >= max + 1) {
                max++;
                if (debug) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("tempPlayId++").append(max).append(":");
                }
                return max;
            } else {
                sortAscending(array);
                for (int i = 0; i < array.length; i++) {
                    // With ids {0,2,3}, size 3 is below max+1 = 4, so after sorting index 1 holds
                    // 2 and 1 is returned.
                    if (i != array[i]) {
                        if (debug) {
                            final StringBuilder sb = new StringBuilder();
                            sb.append("tempPlayId[?]").append(i).append(":");
                        }
                        return i;
                    }
                }
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * int升序 冒泡
     */
    private static void sortAscending(int[] data) {
        for (int i = data.length - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (data[j + 1] < data[j]) {
                    int temp = data[j];
                    data[j] = data[j + 1];
                    data[j + 1] = temp;
                }
            }
        }
    }
}

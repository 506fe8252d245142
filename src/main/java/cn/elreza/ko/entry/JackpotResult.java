/*
 * Holds a jackpot amount and a number for one game, filled by Gson from the gameID, jackpot and
 * number keys.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

public class JackpotResult {
    private static final Logger logger = Logger.getLogger(JackpotResult.class);

    @SerializedName("gameID")
    public int gameId;

    @SerializedName("jackpot")
    public int jackpot;

    @SerializedName("number")
    public int number;
}

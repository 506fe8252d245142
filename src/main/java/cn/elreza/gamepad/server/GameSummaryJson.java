package cn.elreza.gamepad.server;

import com.google.gson.Gson;

import java.util.List;

/**
 * JSON of the game list pages sent to virtual gamepad clients.
 */
final class GameSummaryJson {

    /**
     * @return the JSON array of count games starting at index start, for example
     * [{"gameId":1,"gameName":"...","enName":"...","icoUrl":"...","rate":4.5,"language":"zh"}]
     */
    static String toJsonPage(List<MGameSummary> games, int start, int count) {
        return new Gson().toJson(games.subList(start, start + count));
    }
}

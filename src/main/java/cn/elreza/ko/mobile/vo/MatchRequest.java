/*
 * Holds a user id, game id and match id, set once by the constructor, with no accessors.
 */
package cn.elreza.ko.mobile.vo;

public final class MatchRequest {
    private int user_id;
    private int game_id;
    private int match_id;

    public MatchRequest(int userId, int gameId, int matchId) {
        this.user_id = userId;
        this.game_id = gameId;
        this.match_id = matchId;
    }

}

/*
 * Plain value holder for a game's id, name, type and priority. It has a fixed check that accepts
 * exactly four game ids and a compact {id,name,type} string form.
 */
package cn.elreza.ko.gamefilter;

import cn.elreza.ko.log.Logger;

public class GameInfo {
	
	private static final Logger logger = Logger.getLogger(GameInfo.class);

	/** 游戏ID */
	public int gameId;
	
	/** 游戏名称 */
	public String gameName;
	
	/** 游戏类型 */
	public int gameType;
	
	/** 优先级*/
	public int level = 5;

	public static boolean isSupportedGame(int gameId) {
		if (gameId == 100011 || gameId == 101923 || gameId == 101926 || gameId == 100680) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{').append(gameId).append(",").append(gameName).append(",")
				.append(gameType).append('}');
		return sb.toString();
	}
	
}

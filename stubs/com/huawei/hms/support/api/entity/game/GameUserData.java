// Stand-in for HMS's game player data.
package com.huawei.hms.support.api.entity.game;

public class GameUserData {
	private final String playerId, displayName;
	private final Integer isAuth, playerLevel;

	public GameUserData(String playerId, String displayName, Integer isAuth, Integer playerLevel) {
		this.playerId = playerId;
		this.displayName = displayName;
		this.isAuth = isAuth;
		this.playerLevel = playerLevel;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Integer getIsAuth() {
		return isAuth;
	}

	public Integer getPlayerLevel() {
		return playerLevel;
	}
}

/*
 * Immutable holder of the player id, name and server id. xiaoyPay adds all three to the pay
 * request once an account has been set.
 */
package com.lordalia.ysdk.model;

/**
 * The player that the game submits; pay orders carry it.
 */
public class GameAccount {

	private String mPlayerId;
	private String mPlayerName;
	private String mServerId;

	public GameAccount(String playerId, String playerName, String serverId) {
		mPlayerId = playerId;
		mPlayerName = playerName;
		mServerId = serverId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getPlayerName() {
		return mPlayerName;
	}

	public String getServerId() {
		return mServerId;
	}
}

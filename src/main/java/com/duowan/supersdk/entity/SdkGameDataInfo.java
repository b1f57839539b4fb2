/*
 * Role data that a game hands to reportGameData. LoginManager sends each field as a form value,
 * sends mAct by its enum name and leaves out a null mAct.
 */
package com.duowan.supersdk.entity;

public class SdkGameDataInfo {

	public enum GameDataAct {
		CREATEROLE_SCENE, GAMEFIRST_SCENE, ENTRY_SERVER, CREATE_ROLE, ROLE_UPDATE
	}

	public String mRoleId;
	public String mRoleName;
	public String mServerId;
	/**
	 * Kept as a string and sent unchanged.
	 */
	public String mLevel;
	public GameDataAct mAct;

	@Override
	public String toString() {
		return "SdkGameDataInfo{roleId=" + mRoleId + ", roleName=" + mRoleName + ", serverId=" + mServerId
				+ ", act=" + mAct + ", level=" + mLevel + "}";
	}
}

/*
 * Settings for DwSuperPlatform.init, which reads only appid from them.
 */
package com.duowan.supersdk.entity;

public class SdkInitInfo {
	public String appid;
	public boolean debug;
	public int oritentation;
}

/*
 * Payment order; DwSuperPlatform.pay passes only orderId and amount to billing.
 */
package com.duowan.supersdk.entity;

public class SdkPayOrder {
	public String itemId;
	public String itemName;
	public String orderId;
	public String roleId;
	public String serverId;
	public String remark;
	public long amount;
}

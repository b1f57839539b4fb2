/*
 * Holds role id, role name, gser, action and action value as strings exposed through getters only;
 * nothing in this class assigns the fields.
 */
package com.duowan.yyh5new;

public class JsReportEntity {
	private String roleid;
	private String rolename;
	private String gser;
	private String action;
	private String actionvalue;

	public String getRoleid() {
		return roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public String getGser() {
		return gser;
	}

	public String getAction() {
		return action;
	}

	public String getActionvalue() {
		return actionvalue;
	}
}

/*
 * Pairs an account uid with a mobile number and holds no logic.
 */
package com.yy.yyplaysdk.serversdk.module.db.tables;

public class JLoginHistoryItem {
    public long uid;
    public String mobile;
}

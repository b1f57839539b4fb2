/*
 * Pairs an account uid with its cookie; info fetches one through an AccountStore built on
 * LoginManager's context.
 */
package com.yy.yyplaysdk.serversdk.module.db.tables;

import com.yy.yyplaysdk.LoginManager;
import com.yy.yyplaysdk.serversdk.module.db.AccountStore;

public class JOwnedItem {
    public long uid;
    public String cookie;

    public static JOwnedItem info(long uid) {
        return new AccountStore(LoginManager.getContext()).getOwned(uid);
    }
}

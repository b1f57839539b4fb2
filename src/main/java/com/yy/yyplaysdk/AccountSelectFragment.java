/*
 * Plain screen that sets only the account-login title.
 */
package com.yy.yyplaysdk;

public class AccountSelectFragment extends BaseFragment {

    @Override
    protected String getTitle() {
        return "账号登录";
    }
}

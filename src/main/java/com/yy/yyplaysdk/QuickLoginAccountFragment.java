/*
 * Plain screen that sets only the account-choice title.
 */
package com.yy.yyplaysdk;

public class QuickLoginAccountFragment extends BaseFragment {

    @Override
    protected String getTitle() {
        return "选择账号";
    }
}

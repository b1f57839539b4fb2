/*
 * Plain screen that sets only the registration title.
 */
package com.yy.yyplaysdk;

public class GuestRegisterFragment extends BaseFragment {

    @Override
    protected String getTitle() {
        return "账号注册";
    }
}

/*
 * Plain screen that sets only the change-password title.
 */
package com.yy.yyplaysdk;

public class ChangePasswordFragment extends BaseFragment {

    @Override
    protected String getTitle() {
        return "修改密码";
    }
}

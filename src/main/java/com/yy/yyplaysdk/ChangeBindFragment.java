/*
 * Plain screen that sets only the change-bind title.
 */
package com.yy.yyplaysdk;

public class ChangeBindFragment extends BaseFragment {

    @Override
    protected String getTitle() {
        return "更换绑定手机";
    }
}

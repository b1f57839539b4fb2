/*
 * Plain screen that sets only the bind-success title.
 */
package com.yy.yyplaysdk;

public class BindSuccessFragment extends BaseFragment {

    @Override
    protected String getTitle() {
        return "绑定成功";
    }
}

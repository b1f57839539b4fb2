/*
 * Plain screen that sets only the security-center title.
 */
package com.yy.yyplaysdk;

public class SecurityCenterFragment extends BaseFragment {

    @Override
    protected String getTitle() {
        return "安全中心";
    }
}

/*
 * Plain screen that sets only its title; the only argument it reads itself is the base "index".
 */
package com.yy.yyplaysdk;

/**
 * 重置密码，参数 "phone" 为已验证的手机号
 */
public class ResetPasswordFragment extends BaseFragment {

    @Override
    protected String getTitle() {
        return "重置密码";
    }
}

/*
 * Runs the first step of a password reset. The user enters a phone number, requests a type "3" SMS
 * code, and the code is checked on the server; a non-null response opens ResetPasswordFragment
 * with the number under "phone". From onCreate until onDestroy this fragment is LoginManager's
 * captcha image listener. A captcha error code clears the typed code and shows a non-cancellable
 * captcha dialog for the same number.
 */
package com.yy.yyplaysdk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yy.yyplaysdk.model.BaseModel;
import com.yy.yyplaysdk.net.netcallback.DefaultCallback;
import com.yy.yyplaysdk.ui.PhoneInputView;
import com.yy.yyplaysdk.ui.SmsCodeView;

import java.io.IOException;

import okhttp3.Request;

/**
 * 忘记密码（重置手机密码）
 */
public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener, CaptchaDialog.CaptchaDialogListener, CaptchaImageListener {

    private PhoneInputView phoneInput;
    private SmsCodeView smsCodeView;
    private Button nextButton;
    private TextView customerServiceText;
    /**
     * Set from the captcha dialog's result and cleared in onDestroy.
     */
    private String captchaToken;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with LoginManager as the captcha image listener for the SMS
        // request below, until onDestroy.
        LoginManager.getInstance().setAccountLoginPopPicListener(this);
        LoginTracker.trackForgetPasswordShown();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayout("yyml_fragment_forget_password_vertical");
    }

    @Override
    protected boolean isRootFragment() {
        return true;
    }

    @Override
    protected String getBackText() {
        return "返回上一页";
    }

    @Override
    protected String getTitle() {
        return "修改密码";
    }

    @Override
    protected void initViews() {
        bindViews();
        bindListeners();
    }

    protected void bindViews() {
        phoneInput = rootView.findViewById(ResourceUtil.getId("yyml_phonebuttonView"));
        smsCodeView = rootView.findViewById(ResourceUtil.getId("yyml_vericodeview"));
        nextButton = rootView.findViewById(ResourceUtil.getId("yyml_btn_next"));
        customerServiceText = rootView.findViewById(ResourceUtil.getId("yyml_tv_customer_service"));
    }

    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always leads to AccountSelectFragment, whatever screen opened this one.
                navigator.navigateTo(AccountSelectFragment.class, null);
            }
        });
        phoneInput.setmListener(new PhoneInputView.ToggleValidListener() {
            @Override
            public void onToggleValid(CharSequence s) {
                // The code button is enabled only for a valid number of at least 11 characters;
                // for example, 10 digits keeps it disabled.
                smsCodeView.setCountDownEnable(phoneInput.isValid() && s.length() >= 11);
            }
        });
        nextButton.setOnClickListener(this);
        customerServiceText.setOnClickListener(this);
        smsCodeView.setCountButtonClickListener(new SmsCodeView.CountButtonClickListener() {
            @Override
            public void onCountButtonClick(HandlerTimeTickable handlerTimeTickable) {
                if (phoneInput.isValid()) {
              	// The tickable is handed on so LoginManager can drive the button's countdown.
              	LoginManager.getInstance().sendSmsCode(phoneInput.getText(), "3", handlerTimeTickable, ForgetPasswordFragment.this);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        captchaToken = null;
        // Removes the registration made in onCreate, so LoginManager keeps no listener that points
        // at this destroyed fragment.
        LoginManager.getInstance().setAccountLoginPopPicListener(null);
        super.onDestroy();
    }

    private boolean isFormValid() {
        boolean isValid = phoneInput.isValid();
        // With the non-short-circuit &=, the code view is checked even when the phone is already
        // invalid.
        isValid &= smsCodeView.isValid();
        return isValid;
    }

    private void submit() {
        verifyCode();
    }

    private void verifyCode() {
        LoginManager.getInstance().verifyCode(phoneInput.getText(), smsCodeView.getText(), new DefaultCallback<BaseModel>() {
            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtil.show("验证失败");
            }

            @Override
            public void onResponse(Object baseModel) {
                // A null body is treated like a transport failure and shows the same "验证失败" toast.
                if (baseModel != null) {
                    Bundle args = new Bundle();
                    args.putString("phone", phoneInput.getText());
                    navigator.navigateTo(ResetPasswordFragment.class, args);
                } else {
                    onFailure(null, null);
                }
            }
            @Override
            public void onReceivedError(int code, String message, String requestId) {
            	// 验证码错误时刷新验证码图片
    	 		if (code == LoginManager.CODE_CAPTCHA) {
    	 			refreshCaptcha();
    		 	}
    			// For every error code, including the captcha case, the server message is shown.
    			ToastUtil.show(message);				
    		}                        
        });
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            if (isFormValid()) {
                submit();
            }
        } else if (v == customerServiceText) {
            LoginTracker.trackCustomerServiceClick();
            // Opens the customer-service page through PageNavigator, using this fragment's `index`
            // and 0L.
            PageNavigator.open(index, 0L);
        }
    }

    // ------------------------------------验证码对话框-----------------------------
    @Override
    public void onCaptchaResult(String captchaResult) {
        this.captchaToken = captchaResult;
    }
    @Override
    public void refreshCaptcha() {
        // Clears the code already typed, because it belongs to the request the captcha
        // interrupted.
        smsCodeView.getEditText().setText("");
        showCaptchaDialog();
    }
    private void showCaptchaDialog() {
    		((CaptchaDialog) new CaptchaDialog(getActivity(), this).setMobile(phoneInput.getText()).setCancelable(false))
    		.setCaptchaUrl(CaptchaUrlBuilder.getInstance().buildUrl(phoneInput.getText())).show();
    }   
    @Override
    public void loadCaptchaImage(ImageView target) {
    	Picasso.with(target.getContext()).load(CaptchaUrlBuilder.getInstance().buildUrl(phoneInput.getText())).into(target);    	
    }        
    private void showCaptcha(String captchaUrl) {
		((CaptchaDialog) new CaptchaDialog(getActivity(), this).setCancelable(false)).setCaptchaUrl(captchaUrl).show();
	}
}

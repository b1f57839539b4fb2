/*
 * Verifies the mobile of the last login record with an SMS code and then binds it to that record's
 * owned item. The code button sends a type "6" SMS to that stored mobile, so the user never types
 * a number; confirming needs a four-character code. The "type" argument picks where the screen
 * goes after a successful bind and where the back button leads. The captcha callbacks build their
 * URL from the same stored mobile.
 */
package com.yy.yyplaysdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yy.yyplaysdk.net.netcallback.DefaultCallback;
import com.yy.yyplaysdk.serversdk.module.db.tables.JLoginHistoryItem;
import com.yy.yyplaysdk.serversdk.module.db.tables.JOwnedItem;
import com.yy.yyplaysdk.ui.SmsCodeView;

import java.io.IOException;

import okhttp3.Request;

public class BindNewMobileFragment extends BaseFragment implements CaptchaDialog.CaptchaDialogListener, CaptchaImageListener {

    private TextView tipText;
    private TextView confirmButton;
    private SmsCodeView smsCodeView;

    /**
     * Read from the "type" argument in initViews. Both navigateAfterBind and navigateBack branch
     * on it, and null or empty leads to SecurityCenterFragment in both.
     */
    private String bindType;
    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayout("yyml_fragment_bind_new_mobile_verify_portrait");
    }

    @Override
    protected void initViews() {
        tipText = rootView.findViewById(ResourceUtil.getId("yyml_tv_bind_new_mobile_tip"));
        confirmButton = rootView.findViewById(ResourceUtil.getId("yyml_btn_sure"));
        smsCodeView = rootView.findViewById(ResourceUtil.getId("yyml_btn_bind_phone_get_code"));
        // The countdown starts enabled because the target mobile is already known; onDestroyView
        // turns it off again.
        smsCodeView.setCountDownEnable(true);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCodeValid()) {
                    submitBind();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        smsCodeView.setCountButtonClickListener(new SmsCodeView.CountButtonClickListener() {
            @Override
            public void onCountButtonClick(HandlerTimeTickable handlerTimeTickable) {
                // getMobile returns "" when there is no last-login record, and then pressing the
                // button sends nothing.
                if (!TextUtils.isEmpty(getMobile())){
                	LoginManager.getInstance().sendSmsCode(getMobile(), "6", handlerTimeTickable, BindNewMobileFragment.this);                
                }
            }
        });
        JLoginHistoryItem lastLogin = accountStore.getLastLogin();
        if (null != lastLogin) {
            // The tip is filled only when a last-login record exists; otherwise the layout's own
            // text stays.
            tipText.setText(String.format(getResources().getString(ResourceUtil.getString("yyml_tv_bind_new_mobile_verify_tip")), lastLogin.mobile));
        }
        // getArguments() is used without a null check, so callers must open this screen with a
        // Bundle.
        bindType = getArguments().getString("type");                
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginTracker.trackBindView();
    }

    @Override
    protected boolean isRootFragment() {
        return true;
    }
    @Override
    protected String getTitle() {
        return getResources().getString(ResourceUtil.getString("yyml_title_verify_phone"));
    }

    @Override
    public void onDestroyView() {
        // The countdown is stopped before the view is torn down.
        smsCodeView.setCountDownEnable(false);
        super.onDestroyView();
    }

    private void submitBind() {
        // Sends nothing without a last-login record. The SMS code was sent to that record's mobile,
        // and its uid selects the owned item.
        JLoginHistoryItem lastLogin = accountStore.getLastLogin();
        if (null == lastLogin) {
            return;
        }
        // The uid is sent as a decimal string built by concatenation, with the item's cookie
        // alongside it.
        JOwnedItem own = JOwnedItem.info(lastLogin.uid);
        LoginManager.getInstance().bindMobile("" + own.uid, own.cookie, getInputCode(), new DefaultCallback<String>() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures show a fixed network message; server-side errors show the
                // server's message unchanged.
                ToastUtil.show("网络异常，请稍后重试");
            }
            @Override
            public void onResponse(Object t) {
            	navigateAfterBind();
            }

            @Override
			public void onReceivedError(int code, String message, String requestId) {            
				ToastUtil.show(message);
			}
        });
    }

    private boolean isCodeValid() {
        // 验证码必须为4位
        if (getInputCode().length() != 4) {
            ToastUtil.show(getString(ResourceUtil.getString("yyml_error_vericode")));
            return false;
        }
        return true;
    }
    
    private void navigateAfterBind() {
    	// On success, "changeBind" forwards the same arguments to ChangeBindFragment and
    	// "changePwdVerify" opens ChangePasswordFragment. "bind", "changePwdBind" and any other
    	// value leave the user on this screen.
    	if (TextUtils.isEmpty(bindType)){
    		navigator.navigateTo(SecurityCenterFragment.class,null);
    	}else {
    		switch (bindType){
    		case "bind":
    			break;
    		case "changeBind":
    			navigator.navigateTo(ChangeBindFragment.class, getArguments());
    			break;
    		case "changePwdBind":
    			break;
			case "changePwdVerify":
				navigator.navigateTo(ChangePasswordFragment.class,null);
				break;
    		default:
    			break;
    		}
    	}
    }
    /**
     * Back differs from success for "bind" (SecurityCenterFragment here, this screen there),
     * "changeBind" (BindSuccessFragment here, ChangeBindFragment there) and "changePwdVerify"
     * (SecurityCenterFragment here, ChangePasswordFragment there).
     */
    private void navigateBack() {
    	if (TextUtils.isEmpty(bindType)){
    		navigator.navigateTo(SecurityCenterFragment.class,null);
    	}else {
    		switch (bindType){
    		case "bind":
    			navigator.navigateTo(SecurityCenterFragment.class,null);
    			break;
    		case "changeBind":
    			navigator.navigateTo(BindSuccessFragment.class, getArguments());
    			break;
			case "changePwdVerify":
				navigator.navigateTo(SecurityCenterFragment.class,null);
				break;
    		// For "changePwdBind" and unknown types, back does nothing.
    		case "changePwdBind":  
    			break;    		
    		default:
    			break;
    		}
    	}
    }
    private String getMobile() {
        JLoginHistoryItem item = accountStore.getLastLogin();
        // An empty string instead of null lets callers use TextUtils.isEmpty and string
        // concatenation.
        return null != item ? item.mobile : "";
    }
    private String getInputCode() {
        return smsCodeView.getText().trim();
    }
    @Override
    public void refreshCaptcha() {
        ((CaptchaDialog) new CaptchaDialog(getActivity(), this).setMobile(getMobile()).setCancelable(false))
        .setCaptchaUrl(CaptchaUrlBuilder.getInstance().buildUrl(getMobile())).show();
    }

    @Override
    public void onCaptchaResult(String captchaResult) {
    }

    @Override
    public void loadCaptchaImage(ImageView target) {
        // Loads the same captcha URL into whatever image view the caller supplies.
        Picasso.with(target.getContext()).load(CaptchaUrlBuilder.getInstance().buildUrl(getMobile())).into(target);
    }
}

/*
 * Logs in with a phone number and SMS code and keeps a dropdown of recently used numbers. The
 * history is stored as JSON in preferences, loaded newest first, and the newest number is filled
 * in on start. Each login attempt moves its number to the front, removes duplicates, keeps at most
 * five entries and writes the list back. The code button sends a type "4" SMS, and login calls
 * loginWithSms behind a loading dialog. From onCreate until onDestroy this fragment is
 * LoginManager's captcha image listener.
 */
package com.yy.yyplaysdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.yy.yyplaysdk.model.entity.PhoneLoginHistory;
import com.yy.yyplaysdk.ui.PhoneInputDropdownView;
import com.yy.yyplaysdk.ui.SmsCodeView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 手机登录
 */
public class PhoneLoginFragment extends BaseFragment implements CaptchaDialog.CaptchaDialogListener,CaptchaImageListener {
    /**
     * Preference key holding the JSON array of PhoneLoginHistory entries.
     */
    private static final String HISTORY_KEY = "LoginPhoneList";
    private PhoneInputDropdownView phoneInput;
    private SmsCodeView smsCodeView;
    private Button loginButton;
    private PhoneHistoryAdapter historyAdapter;
    /**
     * Replaced by loadHistory's list in bindListeners. The adapter holds the same list, so the
     * in-place edits in saveHistory show up after notifyDataSetChanged. It is null when the stored
     * JSON could not be parsed.
     */
    private List<PhoneLoginHistory> loginHistory = new ArrayList<>();
    private ListPopupWindow historyPopup;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.getInstance().setAccountLoginPopPicListener(this);        
        LoginTracker.trackPhoneLoginShown();
    }
    @Override
    public void onDestroy() {
        LoginManager.getInstance().setAccountLoginPopPicListener(null);
        super.onDestroy();
    }
    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayout("yyml_fragment_phone_login_vertical");
    }

    @Override
    protected boolean isRootFragment() {
        return true;
    }

    @Override
    protected String getBackText() {
        return "其他登录方式";
        
    }
    @Override
    protected String getTitle() {
        return "手机登录";
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        bindViews();
        bindListeners();
    }

    protected void bindViews() {
        phoneInput = rootView.findViewById(ResourceUtil.getId("yyml_phonebuttonView"));
        loginButton = rootView.findViewById(ResourceUtil.getId("yyml_btn_phone_login"));
        smsCodeView = rootView.findViewById(ResourceUtil.getId("yyml_vericodeview"));
    }

    private void bindListeners() {
        // Loading has to come before the adapter is built, and the adapter before initHistoryPopup
        // below, which installs it in the popup.
        loginHistory = loadHistory();
        historyAdapter = new PhoneHistoryAdapter(getActivity(), loginHistory);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	LoginTracker.trackOtherLoginClick();
                navigator.navigateTo(AccountLoginTypeFragment.class, null);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginTracker.trackPhoneLoginClick();
                // 如果与验证码通过，则开始登录进行sdk业务逻辑
                if (isFormValid()) {
                    login();
                }
            }
        });

        smsCodeView.setCountButtonClickListener(new SmsCodeView.CountButtonClickListener() {
            @Override
            public void onCountButtonClick(HandlerTimeTickable handlerTimeTickable) {
                if (phoneInput.isValid()) {
                	LoginManager.getInstance().sendSmsCode(phoneInput.getText(), "4", handlerTimeTickable, PhoneLoginFragment.this);             
                }
            }
        });

        phoneInput.setRightClickListener(new PhoneInputDropdownView.RightClickListener() {
            @Override
            public void onRightClick() {
                refreshHistoryAdapter();
                // The list is refreshed before showing, so numbers saved on this screen appear in
                // the popup.
                historyPopup.show();
            }

            @Override
            public void onEditTextEmpty() {
                // A cleared number also clears the typed code and disables the code button.
                smsCodeView.getEditText().setText("");
                smsCodeView.setCountDownEnable(false);
            }

            @Override
            public void onToggleValid(CharSequence s) {
                // As on the password-reset screen, the code button needs a valid number of at
                // least 11 characters.
                smsCodeView.setCountDownEnable(phoneInput.isValid() && s.length() >= 11);
            }
        });

        // Needs both historyAdapter and phoneInput, which serves as the anchor, so it runs after
        // both are set up.
        initHistoryPopup();

        if (loginHistory != null && !loginHistory.isEmpty()) {
            // After loadHistory's sort, index 0 holds the newest number.
            if (loginHistory.get(0) != null && !TextUtils.isEmpty(loginHistory.get(0).phone)) {
                phoneInput.getEditText().setText(loginHistory.get(0).phone);
            }
        }
    }
    private boolean isFormValid() {
        return phoneInput.isValid() && smsCodeView.isValid();
    }
    private void login() {
        String phone = phoneInput.getText();
        // The number is saved before the request, so it stays in the history even when this login
        // fails.
        saveHistory(phone);
        // 短信登录
        LoadingDialogManager.getInstance().show(getActivity(), "正在登录，请稍候");  
        LoginManager.getInstance().loginWithSms(phone, smsCodeView.getText());
    }

    private void saveHistory(String phoneNumber) {
        PhoneLoginHistory history = new PhoneLoginHistory();
        history.phone = phoneNumber;
        history.timestamp = System.currentTimeMillis();
        // For example, a stored [B, A] and a login with A gives [A, B, A]; with i=0 the loop
        // removes the later A and leaves [A, B]. The first, newest copy is always the one kept,
        // and j-- and size-- keep the scan in step after each removal.
        loginHistory.add(0, history);
        int size = loginHistory.size();
        for (int i = 0; i < size - 1; i++) {
            String master = loginHistory.get(i).phone;
            for (int j = i + 1; j < size; j++) {
                if (master.equals(loginHistory.get(j).phone)) {
                    loginHistory.remove(j);
                    j--;
                    size--;
                }
            }
        }
        // Entries beyond five are dropped from the end, which holds the oldest ones.
        while (loginHistory.size() > 5) {
            loginHistory.remove(loginHistory.size() - 1);
        }
        storeHistory(loginHistory);
        // The adapter shares loginHistory, so notifying it is enough to refresh the popup.
        historyAdapter.notifyDataSetChanged();
    }

    private List<PhoneLoginHistory> loadHistory() {
        String phoneList = PreferenceHelper.getString(HISTORY_KEY, "");
        List<PhoneLoginHistory> result = null;
        // No stored history gives an empty, modifiable list.
        if (TextUtils.isEmpty(phoneList)) {
            result = new ArrayList<PhoneLoginHistory>();
        } else {
            Gson gson = new Gson();
            Type phoneType = new TypeToken<List<PhoneLoginHistory>>() {
            }.getType();
            try {
                result = gson.fromJson(phoneList, phoneType);
            } catch (Exception e) {
            }
            if (result != null) {
                // Collections.sort is stable, so entries with equal timestamps keep their stored
                // order.
                Collections.sort(result, new Comparator<PhoneLoginHistory>() {  
                    @Override  
                    public int compare(PhoneLoginHistory o1, PhoneLoginHistory o2) {  
                        // Sort in reverse order, so the latest is at index 0.
                        if (o1.timestamp > o2.timestamp) {
                            return -1;
                        } else if (o1.timestamp < o2.timestamp) {
                            return 1;
                        }
                        return 0;
                    }  
                });
            }
        }
        return result;
    }

    private void storeHistory(List<PhoneLoginHistory> history) {
        Gson gson = new Gson();
        // Null is stored as "[]", so the next load still parses.
        if (null == history) {
            history = new ArrayList<PhoneLoginHistory>();
        }
        String result = gson.toJson(history);
        PreferenceHelper.putString(HISTORY_KEY, result);
    }

    private void initHistoryPopup() {
    	historyPopup = new ListPopupWindow(getActivity(), null, ResourceUtil.getStyle("yyml_list_popup_window_style"));
    	historyPopup.setAdapter(historyAdapter);
        historyPopup.setAnchorView(phoneInput);
        historyPopup.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawable("yyml_account_list_border")));
        // Modal, so a touch outside closes the popup instead of reaching the views below it.
        historyPopup.setModal(true);
        historyPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a number fills it in and clears the typed code and all error and valid
                // states, since a code sent to the previous number no longer applies.
                final PhoneLoginHistory history = (PhoneLoginHistory) parent.getAdapter().getItem(position);
                String phone = history.phone;
                phoneInput.clearError();
                smsCodeView.clearError();
                phoneInput.getEditText().setText(phone);
                smsCodeView.getEditText().setText("");
                phoneInput.getEditText().setError(null);
                smsCodeView.getEditText().setError(null);
                phoneInput.resetState();
                smsCodeView.resetState();
                historyPopup.dismiss();
            }
        });
    }

    private void refreshHistoryAdapter() {
        historyAdapter.notifyDataSetChanged();
    }
    @Override
	public void onCaptchaResult(String captchaResult) {
	}

	@Override
	public void refreshCaptcha() {
		// Clears the typed code and then shows a non-cancellable captcha dialog for the current
		// number.
		smsCodeView.getEditText().setText("");
		this.showCaptchaDialog();
	}

	private void showCaptchaDialog() {
		((CaptchaDialog) new CaptchaDialog(getActivity(), this).setMobile(phoneInput.getText()).setCancelable(false))
		.setCaptchaUrl(CaptchaUrlBuilder.getInstance().buildUrl(phoneInput.getText())).show();
	}  
	
	@Override
	public void loadCaptchaImage(ImageView target) {
		// Loads the captcha for the number currently in the input into the image view the caller
		// supplies.
		Picasso.with(target.getContext()).load(CaptchaUrlBuilder.getInstance().buildUrl(phoneInput.getText())).into(target);    	
	}
}

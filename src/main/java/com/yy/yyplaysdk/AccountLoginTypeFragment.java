/*
 * Shows the screen for picking a login method: quick login, phone, account, and optional WeChat
 * and QQ icons. The first time its views are built it stores the first-login flag as "true" and
 * labels the three main options as registration; on later builds it labels them as login. Quick
 * login starts a fresh LoginManager login behind a loading dialog when the session has no token or
 * no accounts at the entry picked by `index`; otherwise it opens QuickLoginAccountFragment. The
 * account option opens AccountSelectFragment only when saved accounts exist at that entry, and
 * GuestRegisterFragment in every other case.
 */
package com.yy.yyplaysdk;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 第一次登录选择登录方式
 *
 */
public class AccountLoginTypeFragment extends BaseFragment {
	private View quickLoginLayout, phoneLoginLayout,accountLoginLayout;
	private TextView guestText, phoneText,accountText;
	/**
	 * Both icons may be absent from the layout; their listeners are attached only when
	 * findViewById found them.
	 */
	private ImageView wechatLoginIcon;
	private ImageView qqLoginIcon;
	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayout("yyml_activity_account_firstlogin_vertical");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginTracker.trackLoginPageShown();
	}
	@Override
	protected boolean isRootFragment() {
		return false;
	}
	@Override
	protected void initViews() {
		bindViews();
		bindClickListeners();
	}
	private void bindViews() {
		quickLoginLayout = rootView.findViewById(ResourceUtil.getId("yyml_login_quick_layout"));
		phoneLoginLayout = rootView.findViewById(ResourceUtil.getId("yyml_login_phonelayout"));
		accountLoginLayout = rootView.findViewById(ResourceUtil.getId("yyml_login_accountlayout"));
		
		wechatLoginIcon = rootView.findViewById(ResourceUtil.getId("yyml_wechat_login"));
		qqLoginIcon = rootView.findViewById(ResourceUtil.getId("yyml_qq_login"));
		guestText = rootView.findViewById(ResourceUtil.getId("yyml_login_guest_txt"));
		phoneText = rootView.findViewById(ResourceUtil.getId("yyml_login_phone_txt"));
		accountText = rootView.findViewById(ResourceUtil.getId("yyml_login_account_txt"));
		// A missing preference reads as "false", so a fresh install shows the registration labels.
		// Writing "true" here means every later view build, including a rebuild of this same
		// fragment, shows the login labels.
		if(PreferenceHelper.getString("com.duowan.firstlogin", "false").equalsIgnoreCase("false")){
			PreferenceHelper.putString("com.duowan.firstlogin", "true");
			guestText.setText("一键注册");
			phoneText.setText("手机注册");
			accountText.setText("账号注册");
		}else{	
			guestText.setText("一键登录");
			phoneText.setText("手机登录");
			accountText.setText("账号登录");
		}		
	}
	private void bindClickListeners() {
		quickLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 一键登录
				if (CollectionUtil.isEmpty(LoginManager.getSession().token)) {
					LoadingDialogManager.getInstance().show(getActivity(), "正在登录，请稍候");
					LoginTracker.trackLoginClick(true);
					LoginManager.getInstance().login();
				} else {
					// 兼容下列情形: 1.当Account == null ; 2.当Account -> null;					
					try {
						if (CollectionUtil.isEmpty(LoginManager.getSession().accountList.get(index).accounts)){
							LoadingDialogManager.getInstance().show(getActivity(), "正在登录，请稍候");
							LoginTracker.trackLoginClick(true);
							LoginManager.getInstance().login();
						} else {
							LoginTracker.trackLoginClick(false);
							navigator.navigateTo(QuickLoginAccountFragment.class, null);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						LoadingDialogManager.getInstance().show(getActivity(), "正在登录，请稍候");
						LoginTracker.trackLoginClick(true);
						LoginManager.getInstance().login();
					}
				}
			}
		});
		phoneLoginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginTracker.trackPhoneRegisterClick();
				navigator.navigateTo(PhoneLoginFragment.class, null);
			}
		});
		accountLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without saved accounts there is nothing to select, so the user goes straight to
				// registration.
				if (LoginManager.getInstance().hasAccounts()) {
					try {
						// The same lookup and fallback as quick login: an empty or failing lookup
						// leads to registration, and a non-empty one leads to account selection.
						if (CollectionUtil.isEmpty(LoginManager.getSession().accountList.get(index).accounts)) {
							LoginTracker.trackAccountLoginClick();
							navigator.navigateTo(GuestRegisterFragment.class, null);
						} else {
							LoginTracker.trackAccountSelectClick();
							navigator.navigateTo(AccountSelectFragment.class, null);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						LoginTracker.trackAccountLoginClick();
						navigator.navigateTo(GuestRegisterFragment.class, null);
					}
				} else {
					LoginTracker.trackAccountLoginClick();
					navigator.navigateTo(GuestRegisterFragment.class, null);
				}
			}
		});
		if(wechatLoginIcon!=null){
	  		wechatLoginIcon.setOnClickListener(new View.OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  LoginTracker.trackWechatClick();
	            	  LoginManager.getInstance().loginWechat(index);
	              }
	          });		
		}
		if(qqLoginIcon!=null){
			qqLoginIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginTracker.trackQqClick();
					LoginManager.getInstance().loginQq(index);
				}
			});		
		}
	}
	@Override
	protected String getTitle() {
		return "请选择登录方式";
	}

}

/*
 * Base for SDK screens. onCreateView inflates the subclass layout, fills the shared fields, sets
 * up the title bar and then calls initViews. Subclasses override the layout, title, back text and
 * root flag, and the fields are set only once onCreateView has run.
 */
package com.yy.yyplaysdk;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.yyplaysdk.serversdk.module.db.AccountStore;

/**
 * SDK 界面的基类：载入 getLayoutId() 的布局与标题栏，然后调用 initViews()
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected SdkActivity navigator;
    /** 标题栏的返回，isRootFragment() 为 true 时显示 */
    protected TextView backButton;
    /** 账号位，参数 "index"，默认 0 */
    protected int index;
    protected AccountStore accountStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found by name through ResourceUtil, so the layout must contain yyml_tv_back
        // and yyml_tv_title or the calls below fail on a null view.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The cast holds only when the fragment is hosted by SdkActivity.
        navigator = (SdkActivity) getActivity();
        index = getArguments() == null ? 0 : getArguments().getInt("index", 0);
        // A new store is made on each view creation; it opens and closes the database per
        // operation.
        accountStore = new AccountStore(getActivity());
        backButton = rootView.findViewById(ResourceUtil.getId("yyml_tv_back"));
        backButton.setText(getBackText());
        backButton.setVisibility(isRootFragment() ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(ResourceUtil.getId("yyml_tv_title"))).setText(getTitle());
        // Called last, so subclasses can use rootView, navigator, index and accountStore.
        initViews();
        return rootView;
    }

    protected int getLayoutId() {
        return ResourceUtil.getLayout("yyml_fragment_plain");
    }

    protected void initViews() {
    }

    protected boolean isRootFragment() {
        return false;
    }

    protected String getTitle() {
        return "";
    }

    protected String getBackText() {
        return "返回";
    }
}

/*
 * Host activity whose whole content is one fragment chosen by class name and swapped in place by
 * navigateTo. A static reference to the latest instance lets LoginManager close it when login
 * succeeds.
 */
package com.yy.yyplaysdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * SDK 界面的宿主：显示 intent 中 EXTRA_FRAGMENT 指定的界面（默认 AccountLoginTypeFragment），
 * 参数为 EXTRA_ARGS；登录完成时关闭
 */
public class SdkActivity extends Activity {

    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARGS = "args";
    /**
     * The latest created instance; only that same instance clears it.
     */
    private static SdkActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        // Must be a fully qualified class name for Class.forName; a bad name ends onCreate with
        // IllegalArgumentException.
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        try {
            navigateTo(name == null ? AccountLoginTypeFragment.class : Class.forName(name),
                    getIntent().getBundleExtra(EXTRA_ARGS));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    public void navigateTo(Class<?> fragmentClass, Bundle args) {
        try {
            // newInstance needs a public no-argument constructor. A null args bundle leaves
            // getArguments null, which BaseFragment reads as index 0.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(args);
            // commitNow applies at once, so the fragment is attached when navigateTo returns.
            // replace drops the previous screen without adding it to the back stack.
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fragmentClass.getName(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a newer one was created must not clear the newer
        // reference.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing if no instance is alive.
     */
    static void closeOnLogin() {
        if (current != null) {
            current.finish();
        }
    }
}

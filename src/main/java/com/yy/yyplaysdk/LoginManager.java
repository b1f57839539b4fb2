/*
 * Client for the login server and keeper of the login session. Every request goes through post,
 * which sends a form carrying appid over OkHttp and routes the parsed reply to a DefaultCallback
 * on the main thread. A successful login stores the token and uid in the session saved to
 * preferences, records the account in AccountStore, closes SdkActivity and the loading dialog, and
 * passes a SdkLoginResult to DwSuperPlatform. init must run before anything that reads
 * preferences, resources or the database, since they all use the context stored here.
 */
package com.yy.yyplaysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.result.SdkLoginResult;
import com.duowan.yyh5new.YYH5SDKApp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yy.yyplaysdk.model.BaseModel;
import com.yy.yyplaysdk.net.netcallback.DefaultCallback;
import com.yy.yyplaysdk.serversdk.module.db.AccountStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.SignInService;

/**
 * 登录服务器的请求与会话。应答在主线程交给 DefaultCallback；登录成功后保存会话、写入账号库，
 * 关闭等待框并把结果交给 DwSuperPlatform
 */
public class LoginManager {

    /** 验证码错误，需要图片验证码 */
    public static final int CODE_CAPTCHA = -600;
    /**
     * Preference key under which the session is kept as JSON.
     */
    private static final String SESSION_KEY = "LoginSession";
    private static final LoginManager INSTANCE = new LoginManager();
    private static Context context;
    private static String appid;
    /**
     * Cached copy; null means getSession loads it again from preferences.
     */
    private static Session session;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until set; while it is null, login errors skip the captcha refresh.
     */
    private CaptchaImageListener popPicListener;

    /**
     * 会话：token 与各账号位上本机拥有的账号 uid
     */
    public static class Session {
        /**
         * Null before the first login and after logout.
         */
        public String token;
        /**
         * The list index is the account slot, and a slot holds each uid once.
         */
        public List<Slot> accountList = new ArrayList<Slot>();
    }

    public static class Slot {
        public List<Long> accounts = new ArrayList<Long>();
    }

    public static void init(Context appContext, String appId) {
        context = appContext;
        appid = appId;
        // Dropping the cache makes the next getSession read the saved copy again.
        session = null;
    }

    public static Context getContext() {
        return context;
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public static Session getSession() {
        if (session == null) {
            // A missing key gives "", which Gson parses as null, so the fallback below creates an
            // empty session.
            session = new Gson().fromJson(PreferenceHelper.getString(SESSION_KEY, ""), Session.class);
            if (session == null) {
                session = new Session();
            }
        }
        return session;
    }

    public boolean hasAccounts() {
        // True when any slot holds at least one uid; no slots, or only empty ones, give false.
        for (Slot slot : getSession().accountList) {
            if (!CollectionUtil.isEmpty(slot.accounts)) {
                return true;
            }
        }
        return false;
    }

    public void setAccountLoginPopPicListener(CaptchaImageListener listener) {
        popPicListener = listener;
    }

    public void login() {
        // Guest login always uses slot 0 and sends no extra fields.
        login(0, "guestLogin.do");
    }

    public void loginWechat(int index) {
        // The openid comes from SignInService.authorize; if it is null, post leaves the field out.
        login(index, "thirdLogin.do", "provider", "wechat", "openid", SignInService.authorize("wechat"));
    }

    public void loginQq(int index) {
        login(index, "thirdLogin.do", "provider", "qq", "openid", SignInService.authorize("qq"));
    }

    public void loginWithSms(String mobile, String code) {
        login(0, "smsLogin.do", "mobile", mobile, "code", code);
    }

    /**
     * 发送短信验证码，发出后开始倒计时；服务器要求图片验证码时调用 listener.refreshCaptcha()
     */
    public void sendSmsCode(String mobile, String type, final HandlerTimeTickable tickable,
                            final CaptchaImageListener listener) {
        post("sendSms.do", new DefaultCallback<BaseModel>() {
            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtil.show("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(Object response) {
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable.
                tickable.start();
            }

            @Override
            public void onReceivedError(int code, String message, String requestId) {
                // The captcha refresh comes first, then the message is shown for every rejection,
                // not only captcha ones.
                if (code == CODE_CAPTCHA) {
                    listener.refreshCaptcha();
                }
                ToastUtil.show(message);
            }
        }, "mobile", mobile, "type", type);
    }

    public void verifyCode(String phone, String code, DefaultCallback<BaseModel> callback) {
        post("verifyCode.do", callback, "mobile", phone, "code", code);
    }

    public void bindMobile(String uid, String cookie, String code, DefaultCallback<String> callback) {
        post("bindMobile.do", callback, "uid", uid, "cookie", cookie, "code", code);
    }

    public void reportGameData(SdkGameDataInfo info) {
        // With a null callback, post ignores the reply entirely; null fields are left out of the
        // form.
        post("report.do", null, "roleId", info.mRoleId, "roleName", info.mRoleName, "serverId", info.mServerId,
                "act", info.mAct == null ? null : info.mAct.name(), "level", info.mLevel);
    }

    /**
     * 结束会话，本机拥有的账号保留
     */
    public void logout() {
        // Only the token is cleared and the slots keep their uids, so hasAccounts stays true after
        // logout.
        getSession().token = null;
        storeSession();
    }

    private void login(final int index, String path, String... params) {
        post(path, new DefaultCallback<BaseModel>() {
            @Override
            public void onFailure(Request request, IOException e) {
                // -1 marks a network or parse failure, separate from the server's own codes.
                finishLogin(new SdkLoginResult(false, -1, "网络异常，请稍后重试", null, null));
            }

            @Override
            public void onResponse(Object response) {
                // The reply's data must carry uid, token, mobile and cookie.
                JsonObject data = ((BaseModel) response).data;
                long uid = data.get("uid").getAsLong();
                Session current = getSession();
                current.token = data.get("token").getAsString();
                // Grows the list up to the slot. With an empty list and index 2, three slots are
                // added, with indexes 0 to 2.
                while (current.accountList.size() <= index) {
                    current.accountList.add(new Slot());
                }
                List<Long> accounts = current.accountList.get(index).accounts;
                // A uid already in this slot is not added again, so a repeat login leaves the list
                // unchanged.
                if (!accounts.contains(uid)) {
                    accounts.add(uid);
                }
                storeSession();
                new AccountStore(context).saveLogin(uid, data.get("mobile").getAsString(), data.get("cookie").getAsString());
                // SdkActivity is told to finish before the result is sent.
                SdkActivity.closeOnLogin();
                finishLogin(new SdkLoginResult(true, 0, "登录成功", current.token, String.valueOf(uid)));
            }

            @Override
            public void onReceivedError(int code, String message, String requestId) {
                ToastUtil.show(message);
                // The image is refreshed only when a listener was set; the failure result is sent
                // either way.
                if (code == CODE_CAPTCHA && popPicListener != null) {
                    popPicListener.refreshCaptcha();
                }
                finishLogin(new SdkLoginResult(false, code, message, null, null));
            }
        }, params);
    }

    private void finishLogin(SdkLoginResult result) {
        // Dismissed first, so the loading dialog closes whatever the result.
        LoadingDialogManager.getInstance().dismiss();
        DwSuperPlatform.onLoginResult(result);
    }

    private void storeSession() {
        // Writes the whole session, token and slots, as one JSON string.
        PreferenceHelper.putString(SESSION_KEY, new Gson().toJson(getSession()));
    }

    /**
     * 以表单 POST 到登录服务器，params 为名值对，值为 null 的不发送
     */
    private void post(String path, final DefaultCallback<?> callback, String... params) {
        FormBody.Builder form = new FormBody.Builder().add("appid", appid);
        // params come in name-value pairs, so the array must have even length. For example,
        // "mobile", m, "code", null sends only mobile.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.add(params[i], params[i + 1]);
            }
        }
        final Request request = new Request.Builder().url(YYH5SDKApp.LOGIN_SERVER + path).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Parsed on the OkHttp thread. A malformed body's runtime error is wrapped as
                    // an IOException and reported as a failure. An empty body parses to null and
                    // also lands in onFailure, with a null exception.
                    answer(new Gson().fromJson(response.body().string(), BaseModel.class), null);
                } catch (RuntimeException e) {
                    answer(null, new IOException(e));
                }
            }

            private void answer(final BaseModel model, final IOException e) {
                // All callbacks run on the main thread, where they touch views, toasts and the
                // dialog.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        // A missing model means failure, code 0 means success, and any other code
                        // is a server rejection carrying its message.
                        if (model == null) {
                            callback.onFailure(request, e);
                        } else if (model.code == 0) {
                            callback.onResponse(model);
                        } else {
                            callback.onReceivedError(model.code, model.message, model.requestId);
                        }
                    }
                });
            }
        });
    }
}

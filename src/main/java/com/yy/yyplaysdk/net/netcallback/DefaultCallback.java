/*
 * The type parameter appears in no signature: onResponse receives the parsed BaseModel as Object,
 * and callers cast it. Only one of the three methods runs per request.
 */
package com.yy.yyplaysdk.net.netcallback;

import java.io.IOException;

import okhttp3.Request;

/**
 * 登录服务器请求的回调，在主线程调用：网络失败 onFailure，成功 onResponse，服务器拒绝 onReceivedError
 */
public abstract class DefaultCallback<T> {

    public abstract void onFailure(Request request, IOException e);

    public abstract void onResponse(Object response);

    public abstract void onReceivedError(int code, String message, String requestId);
}

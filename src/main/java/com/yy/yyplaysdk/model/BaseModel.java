/*
 * Filled by Gson from each reply; data stays a JSON object for each caller to read.
 */
package com.yy.yyplaysdk.model;

import com.google.gson.JsonObject;

/**
 * 登录服务器的应答：code 为 0 成功，否则 message 说明原因
 */
public class BaseModel {
    public int code;
    public String message;
    public String requestId;
    public JsonObject data;
}

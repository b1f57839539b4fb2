/*
 * List adapter over phone login history using the stock one-line row. Each row shows
 * PhoneLoginHistory.toString, which is the phone number.
 */
package com.yy.yyplaysdk;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.yy.yyplaysdk.model.entity.PhoneLoginHistory;

import java.util.List;

/**
 * 手机登录的历史号码列表，与调用者共用同一个 list
 */
public class PhoneHistoryAdapter extends ArrayAdapter<PhoneLoginHistory> {

    public PhoneHistoryAdapter(Context context, List<PhoneLoginHistory> history) {
        super(context, android.R.layout.simple_list_item_1, history);
    }
}

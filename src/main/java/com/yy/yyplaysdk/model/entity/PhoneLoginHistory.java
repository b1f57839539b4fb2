/*
 * One remembered phone login; toString returns only the phone, which list adapters display.
 */
package com.yy.yyplaysdk.model.entity;

public class PhoneLoginHistory {
    public String phone;
    public long timestamp;

    @Override
    public String toString() {
        return phone;
    }
}

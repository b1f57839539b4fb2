/*
 * Builds the image-captcha prompt as an AlertDialog.Builder. Callers set the phone number and
 * image address, then show assembles an image above a text field. Tapping the image asks the
 * listener to reload it, and the confirm button hands the typed text to the same listener.
 * setMobile and setCaptchaUrl must be called before show, which reads their values.
 */
package com.yy.yyplaysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

/**
 * 图片验证码对话框：显示验证码图片（点击图片重新载入），输入的结果交给 listener
 */
public class CaptchaDialog extends AlertDialog.Builder {

    /**
     * One listener serves both reloading the image and receiving the typed answer.
     */
    public interface CaptchaDialogListener extends CaptchaImageListener {
        void onCaptchaResult(String captchaResult);
    }

    private final Activity activity;
    private final CaptchaDialogListener listener;
    private String captchaUrl;

    public CaptchaDialog(Activity activity, CaptchaDialogListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        setTitle("请输入图片验证码");
    }

    public CaptchaDialog setMobile(String mobile) {
        setMessage("手机号：" + mobile);
        return this;
    }

    public CaptchaDialog setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
        return this;
    }

    @Override
    public AlertDialog show() {
        // The view is rebuilt on each call to show.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final ImageView image = new ImageView(activity);
        final EditText input = new EditText(activity);
        // The height of 120 is in pixels, not density-independent units.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        layout.addView(input);
        // Picasso loads the image asynchronously and fills the view when the download ends.
        Picasso.with(activity).load(captchaUrl).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload goes through the listener rather than captchaUrl, so the listener
                // chooses the new address.
                listener.loadCaptchaImage(image);
            }
        });
        setView(layout);
        setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is passed as typed, possibly empty; checking it is up to the listener.
                listener.onCaptchaResult(input.getText().toString());
            }
        });
        // Cancel only closes the dialog, and the listener hears nothing.
        setNegativeButton("取消", null);
        return super.show();
    }
}

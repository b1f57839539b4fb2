/*
 * Bitmap helper for resource images.
 */
package com.duowan.yyh5new;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Utils {

	/**
	 * 以 RGB_565 解码图片资源，闪屏图占用的内存减半
	 */
	public static Bitmap getDecodeBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, so a 1080x1920
		// image takes about 4.1 MB rather than 8.3 MB.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}
}

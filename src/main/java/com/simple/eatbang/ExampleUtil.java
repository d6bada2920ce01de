/*
 * Holds app-wide static values (the push registration id and where the camera photo goes) and
 * turns a picked picture's Uri into a file path for the page.
 */
package com.simple.eatbang;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class ExampleUtil {
	/** JPush 注册 id */
	public static String registrationId;
	/** 拍照图片的保存目录和文件名 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/eatbang/";
	public static final String FileNAME = "photo.jpg";

	/** 由图片 Uri 得到文件路径：content:// 查媒体库的 data 列，file:// 直接取路径 */
	public static String getPath(final Context context, final Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			final String[] projection = { MediaStore.MediaColumns.DATA };
			// A null cursor or one with no rows gives null, and the finally block closes the
			// cursor even if getColumnIndexOrThrow throws.
			final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}

/*
 * Hosts the Cordova web app: on creation it picks a start page, optionally from a JSON "app" extra
 * whose url is rewritten to point into the bundled www/web assets, and sets up Baidu statistics.
 * Resume and pause keep the static isForeground flag and the JPush and statistics SDKs in step
 * with visibility. The back key must be pressed twice within two seconds to quit. Camera and album
 * results go back to the page through a call to its clipArea JavaScript function with an image
 * path.
 */
package com.simple.eatbang;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
	/**
	 * Static so other classes can read it without a reference; true only between onResume and
	 * onPause.
	 */
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	// 裁剪图片相关
	public static final int PHOTOGRAPH = 10;
	public static final int ALBUM = 11;
	/**
	 * Set to the most recently created instance in onCreate so static code can reach the activity.
	 */
	public static MainActivity main;
	private static final String WEB_ASSET_BASE = "file:///android_asset/www/web/";
	/**
	 * Time of the last back press that showed the toast; 0 means none yet, so the first press
	 * always only warns.
	 */
	private long exitTime = 0;

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = this;

		// 获取自启动回调的参数
		final String app = getIntent().getStringExtra("app");
		if (app != null) {
			try {
				final JSONObject jsonObject = new JSONObject(app);
				String jumpUrl = jsonObject.getString("url");
				jumpUrl = jumpUrl
						.replace("../", WEB_ASSET_BASE);
				Log.e("url_jump", "获得的链接--" + jumpUrl);
				if (isWebAssetUrl(jumpUrl)) {
					loadUrl(jumpUrl);
				} else {
					// Any other URL, such as an http link left unchanged by the rewrite, falls
					// back to the configured start page.
					loadUrl(launchUrl);
				}
			} catch (final JSONException e) {
				e.printStackTrace();
				// Malformed JSON or a missing "url" key also falls back to the start page.
				loadUrl(launchUrl);
			}
		} else {
			loadUrl(launchUrl);
		}
		// 百度统计
		StatService.setSessionTimeOut(30);
		StatService.setLogSenderDelayed(0);
		StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL,
				1, false);
	}

	@Override
	protected void onResume() {
		// The flag is set before the SDK and super calls.
		isForeground = true;
		JPushInterface.onResume(this);
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(this);
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * 点击两次退出程序
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled;
		// Key repeats from a held-down back key go to the superclass, so only the first event
		// counts as a press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.e("onKeyDown", "onKeyDown");
			exit();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * 退出
	 */
	public void exit() {
		// Example: a press at time t shows the toast and stores t; a press at t+1500 quits, while
		// one at t+2500 only warns again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			// finish alone would leave the process running; System.exit also ends it.
			System.exit(0);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("requestCode", "requestCode=" + requestCode);
		Log.e("resultCode", "resultCode=" + resultCode);
		// 根据上面发送过去的请求码来区别
		String clipArea = "clipArea";
		switch (requestCode) {
		case PHOTOGRAPH:
			// A cancelled camera or album leaves the page untouched.
			if (resultCode != RESULT_CANCELED) {
				final String fileName = ExampleUtil.SDPATH
						+ ExampleUtil.FileNAME;
				appView.sendJavascript("javascript:" + clipArea + "('"
						+ fileName + "')");
			}
			break;

		case ALBUM:
			if (resultCode != RESULT_CANCELED) {
				// Relies on the returned Intent carrying the picked image's URI.
				final Uri uri = data.getData();
				final String path = ExampleUtil.getPath(this, uri);
				Log.e("path1", path);
				// The path is escaped so quotes or backslashes in it cannot break out of the
				// single-quoted JavaScript argument.
				appView.sendJavascript("javascript:" + clipArea + "('" + escapeJs(path)
						+ "')");
			}
			break;

		default:
			break;
		}
	}

	/** 链接是否位于应用内置的 www/web 目录下 */
	private static boolean isWebAssetUrl(final String url) {
		if (url == null || !url.startsWith(WEB_ASSET_BASE)) {
			return false;
		}
		final String path = Uri.parse(url).getPath();
		// Checks the parsed path, so a URL with the right prefix that still holds ".." is refused.
		return path != null && !path.contains("..");
	}

	/** 转义后用于单引号内的 JavaScript 字符串 */
	private static String escapeJs(final String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, because doing quotes first would also double the
		// backslash added before each quote; for example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
}

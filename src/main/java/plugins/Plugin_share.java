/*
 * Opens the ShareSDK one-key share dialog for the web page. execute parses a JSON string from the
 * first argument and passes its title, img, message and url fields through share to showShare.
 * showShare initialises the SDK on the current activity, sets those values on an OnekeyShare and
 * shows it. Nothing is sent back through the stored callback context.
 */
package plugins;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plugin_share extends CordovaPlugin {
	CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean flag = false;
		this.callbackContext = callbackContext;
		if (action.equals("share")) {
			String result = args.getString(0);
			JSONObject json = new JSONObject(result);
			// If any of the four keys is missing, getString throws JSONException before the dialog
			// is built.
			share(json.getString("title"),json.getString("img"),json.getString("message"),json.getString("url"));
			flag = true;
		}
		return flag;
	}

	private void share(String title,String imgUrl,String message,String url) {
		showShare(title,imgUrl,message,url);
	}
	
	public void showShare(String title,String imgUrl,String message,String url) {
        ShareSDK.initSDK(cordova.getActivity());
        OnekeyShare oks = new OnekeyShare();
         //关闭sso授权
        oks.disableSSOWhenAuthorize(); 

        // title标题
        oks.setTitle(title);
        oks.setImageUrl(imgUrl);
        
        // text是分享文本
        oks.setText(message);
        oks.setUrl(url);
        // 启动分享GUI
        oks.show(cordova.getActivity());
	}

}

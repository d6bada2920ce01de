/*
 * Uploads an image for the web page through xUtils. execute parses a JSON string from the first
 * argument, turns four of its fields into form body parameters and posts them asynchronously to a
 * fixed endpoint. onSuccess reads status, plus thumb and picture from the nested data object, and
 * passes them to the page's uploadSuccess JavaScript function. A JSON parse failure goes to the
 * callback context saved by execute, while an HTTP failure only shows a toast.
 */
package plugins;

import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plugin_httpUpload extends CordovaPlugin {
	/**
	 * Holds the context of the latest execute call, and each call replaces it.
	 */
	CallbackContext callbackContext;
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		boolean flag=false;
		this.callbackContext=callbackContext;
		if (action.equals("httpUpload")) {
			// The first argument must be a JSON object encoded as a string with keys type, img,
			// user_id and source. A missing key makes getString throw JSONException before any
			// request is sent.
			String result=args.getString(0);
			JSONObject json=new JSONObject(result);
			HttpUtils httpUtils=new HttpUtils();
			RequestParams params=new RequestParams();
			params.addBodyParameter("type",json.getString("type"));
			params.addBodyParameter("fileBase64",json.getString("img"));
			params.addBodyParameter("user_id",json.getString("user_id"));
			params.addBodyParameter("source",json.getString("source"));
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.upload-host.example/interface.php?s=/Upload/uploadImg", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String resultStr=responseInfo.result;
					try {
						JSONObject jsonResult=new JSONObject(resultStr);
						String status= jsonResult.getString("status");
						// The data value is read as text and parsed again, so a nested object also
						// works, because getString renders it as JSON text.
						JSONObject jsonData=new JSONObject(jsonResult.getString("data"));
						String thumb=jsonData.getString("thumb");
						String img = jsonData.getString("picture");
						// values are quoted as JS string literals so server data cannot break out of the call
						webView.sendJavascript("uploadSuccess("+JSONObject.quote(status)+", "+JSONObject.quote(thumb)+", "+JSONObject.quote(img)+")");
					} catch (JSONException e) {
						e.printStackTrace();
						callbackContext.error(e.getMessage());
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(cordova.getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			});
			// Returns true as soon as the request is queued, before the upload finishes; any other
			// action returns false.
			flag=true;
		}
		return flag;
	}

}

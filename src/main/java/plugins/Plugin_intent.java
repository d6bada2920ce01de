/*
 * Answers the "intent" action by showing a fixed toast on the host activity, and returns false for
 * any other action. The callback context saved by execute is later resolved with a fixed message
 * when an activity result reaches this plugin.
 */
package plugins;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Plugin_intent extends CordovaPlugin {

	CallbackContext callbackContext;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean flag=false;
		this.callbackContext=callbackContext;
		Log.i("123",action);
		if (action.equals("intent")) 
		{
			// The value is discarded, so this only checks that a first argument exists; without
			// one, JSONException is thrown before the toast.
			args.getString(0);
			showToast();
			flag=true;
		}
		return flag;
	}

	private void showToast() {
		Toast.makeText(cordova.getActivity(), "调用android", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		callbackContext.success("activity 跳转成功了");
		Toast.makeText(cordova.getActivity(), "123", Toast.LENGTH_SHORT).show();
	}

}

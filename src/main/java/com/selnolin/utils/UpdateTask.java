/*
 * Runs one request per execute: doInBackground fetches the body off the main thread, and
 * onPostExecute passes it to handle, which UpdateTaskPost calls as well. A null body stands for
 * any network failure.
 */
package com.selnolin.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * GETs one endpoint with the params as a query string. On ret 200 and data.code 0 the data object
 * goes to doTask, otherwise the message is toasted; onFinally runs afterwards in every case. Both
 * run on the main thread. A cancelled task calls neither.
 */
public class UpdateTask extends AsyncTask<Map<String, Object>, Void, String> {

	private Context context;
	private String url;
	private TaskCallBack callBack;

	public UpdateTask(Context context, String url, TaskCallBack callBack) {
		this.context = context;
		this.url = url;
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(Map<String, Object>... params) {
		try {
			// Only the first map given to execute is used; with no map the URL is sent with no
			// query.
			return NetUtils.sendByGet(url, params.length > 0 ? params[0] : null);
		} catch (Exception e) {
			Log.e("UpdateTask", url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		handle(context, result, callBack, url);
	}

	/** Shared with UpdateTaskPost: unwraps the envelope and calls back. */
	static void handle(Context context, String result, TaskCallBack callBack, String url) {
		// Stays null until the envelope passes the ret check, and that decides what onFinally
		// receives.
		JSONObject data = null;
		try {
			if (result == null) {
				CommonUtil.showToask(context, "网络连接失败，请稍后重试");
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getInt("ret") != 200) {
					CommonUtil.showToask(context, obj.optString("msg"));
					return;
				}
				data = obj.getJSONObject("data");
				// For {"ret":200,"data":{"code":1,"msg":"x"}} this toasts "x", skips doTask and
				// still gives onFinally the data object; a missing code also passes that object,
				// through the JSONException path.
				if (data.getInt("code") != 0) {
					CommonUtil.showToask(context, data.optString("msg"));
					return;
				}
			} catch (JSONException e) {
				// A malformed body is only logged; no toast is shown.
				Log.e("UpdateTask", url, e);
				return;
			}
			callBack.doTask(data);
		} finally {
			// Also runs when doTask throws, before the exception propagates.
			callBack.onFinally(data);
		}
	}

	public interface TaskCallBack {
		/** Called on success with the envelope's data object ({code, msg, info}). */
		void doTask(JSONObject obj);

		/** Called after every request; obj is the data object, or null when there was none. */
		void onFinally(JSONObject obj);
	}
}

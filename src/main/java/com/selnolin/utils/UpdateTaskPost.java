/*
 * Mirrors UpdateTask step for step and differs only in calling sendByPost, so both share the
 * envelope handling in UpdateTask.handle.
 */
package com.selnolin.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

/**
 * Same as UpdateTask, but POSTs the params as a form body. It may be created and executed on a
 * worker thread; the callbacks still run on the main thread.
 */
public class UpdateTaskPost extends AsyncTask<Map<String, Object>, Void, String> {

	private Context context;
	private String url;
	private TaskCallBackPost callBack;

	public UpdateTaskPost(Context context, String url, TaskCallBackPost callBack) {
		this.context = context;
		this.url = url;
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(Map<String, Object>... params) {
		try {
			// Only the first map is sent; with no map the body is empty.
			return NetUtils.sendByPost(url, params.length > 0 ? params[0] : null);
		} catch (Exception e) {
			Log.e("UpdateTaskPost", url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		UpdateTask.handle(context, result, callBack, url);
	}

	/**
	 * Adds no methods, so a TaskCallBackPost can be passed wherever UpdateTask.handle expects a
	 * TaskCallBack.
	 */
	public interface TaskCallBackPost extends UpdateTask.TaskCallBack {
	}
}

/*
 * Shows a banner's detail in a WebView with JavaScript enabled, in one of two modes chosen by the
 * is_url extra. When is_url is absent or false, the HTML is fetched by slider_id and rendered from
 * the response's info.detail. When it is true, the page at the url extra is loaded directly.
 */
package com.selnolin.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * banner详情
 */
public class SliderDetailActivity extends BaseActivity {

	private WebView wv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slider_detail);
		init();
		changeTitle(getIntent().getStringExtra("title"), null);
		setOnBackListener();
		
		if (!getIntent().getBooleanExtra("is_url", false)) {
			Tools.showDialog(this, "正在加载...");
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("slider_id", getIntent().getStringExtra("slider_id"));
			
			new UpdateTask(SliderDetailActivity.this, HttpIP.sliderDetail, new UpdateTask.TaskCallBack() {
				
				public void onFinally(JSONObject result) {
					Tools.closeDialog();
				}
				
				public void doTask(JSONObject result) {
					try {
						// A missing info or detail key raises JSONException, which is only
						// printed, so the view stays blank.
						wv.loadDataWithBaseURL("",
								result.getJSONObject("info").getString("detail"), "text/html", "utf-8", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).execute(params);
		}else {
			wv.loadUrl(getIntent().getStringExtra("url"));
		}
		
	}

	public void init() {
		super.init();

		wv = (WebView) findViewById(R.id.wv_slider_centre);
		// Set in init so that it applies to both the fetched HTML and the direct URL, which
		// onCreate loads after init.
		wv.getSettings().setJavaScriptEnabled(true);
	}

}

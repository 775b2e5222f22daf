/*
 * Lets the user rate and describe a shop or an order. isOrder, taken from the intent, picks the
 * title and decides whether a sub_order_no goes with the request. On submit, empty text is refused
 * with a toast. Otherwise user_id from preferences, shop_id, the content and a whole-star score go
 * to the add-comment endpoint while a dialog is up. The reply's msg is toasted and the screen
 * finishes with result 112.
 */
package com.selnolin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a review of a shop ("isSeller") or of one of its sub-orders ("isOrder" with
 * "sub_order_no"). Every caller reloads on result 112, which is set after a stored review.
 */
public class WritePingjiaActivity extends BaseActivity {

	private RatingBar rb_score;
	private EditText et_content;
	/**
	 * Read once in onCreate; decides both the title and whether sub_order_no is sent.
	 */
	private boolean isOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_pingjia);
		isOrder = getIntent().getBooleanExtra("isOrder", false);
		init();
		changeTitle(isOrder ? "评价订单" : "评价商家", null);
		setOnBackListener();
	}

	@Override
	public void init() {
		super.init();
		rb_score = (RatingBar) findView(R.id.rb_write_pingjia_score);
		et_content = (EditText) findView(R.id.et_write_pingjia_content);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.btn_write_pingjia_submit:
			// Trimmed, so text made only of spaces counts as empty and is refused.
			String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				CommonUtil.showToask(this, "请填写评价内容");
				return;
			}
			Tools.showDialog(this, "正在提交...");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", PreferencesUtils.getString(this, "user_id"));
			params.put("shop_id", getIntent().getStringExtra("shop_id"));
			// A shop review carries no sub-order; the null value is left out of the request.
			if (isOrder) {
				params.put("sub_order_no", getIntent().getStringExtra("sub_order_no"));
			}
			params.put("content", content);
			// The cast drops any fraction, so a rating of 3.5 is sent as 3.
			params.put("score", (int) rb_score.getRating());
			new UpdateTask(this, HttpIP.addComment, new UpdateTask.TaskCallBack() {

				@Override
				public void onFinally(JSONObject obj) {
					Tools.closeDialog();
				}

				@Override
				public void doTask(JSONObject obj) {
					// A reply without "msg" only skips the toast; the result and finish still
					// follow.
					try {
						CommonUtil.showToask(WritePingjiaActivity.this, obj.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Set even when the toast failed, so the caller still reloads.
					setResult(112);
					finish();
				}
			}).execute(params);
			break;

		default:
			break;
		}
	}
}

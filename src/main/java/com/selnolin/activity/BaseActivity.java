/*
 * Gives every screen one way to bind and drive the shared navigation bar: init looks up the three
 * bar views, and changeTitle and setOnBackListener use them, so both must come after init or they
 * hit null fields.
 */
package com.selnolin.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.muzhi_user.R;

/**
 * A screen with the app's nav bar (iv_nav_back, tv_nav_title, tv_nav_right). Subclasses call
 * init() after setContentView, then changeTitle and, where back simply closes, setOnBackListener.
 */
public class BaseActivity extends Activity {

	/**
	 * Filled only by init; null before it runs.
	 */
	protected ImageView ivBack;
	protected TextView tvTitle;
	protected TextView tvRight;

	public void init() {
		ivBack = (ImageView) findViewById(R.id.iv_nav_back);
		tvTitle = (TextView) findViewById(R.id.tv_nav_title);
		tvRight = (TextView) findViewById(R.id.tv_nav_right);
	}

	/** Sets the texts only; a null right text hides tvRight. */
	public void changeTitle(String title, String right) {
		tvTitle.setText(title);
		if (right == null) {
			tvRight.setVisibility(View.GONE);
		} else {
			tvRight.setText(right);
			tvRight.setVisibility(View.VISIBLE);
		}
	}

	public void setOnBackListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A shorter name for findViewById, used by the subclasses' init methods.
	 */
	public View findView(int id) {
		return findViewById(id);
	}
}

/*
 * Shows a splash image for 2000 ms, then either opens the next screen at once or shows a swipeable
 * guide made of the images in arr. The stored "isFirst" flag decides the path: true skips the
 * guide. The guide's last page reveals an enter button, which sets the flag. Both paths go to
 * community selection when no "community" is stored and to the main screen otherwise.
 */
package com.selnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {

	private ImageView img;
	private ViewPager vp;
	private Button bt;
	/**
	 * Read once in onCreate with false as the default, so the guide shows until the enter button
	 * has stored true.
	 */
	private boolean isFirst; // 是否第一次
	/**
	 * One empty ImageView per entry in arr, so the pager's page count matches the image count, and
	 * page i draws arr[i].
	 */
	private List<View> list = new ArrayList<View>();
	private LinearLayout indicator;
	private int[] arr = { R.drawable.yindao_img02, R.drawable.yindao_img03, R.drawable.yindao_img04,
			R.drawable.yindao_img05, R.drawable.yindao_img06 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		isFirst = PreferencesUtils.getBoolean(this, "isFirst", false);

		init();
	}

	private void init() {
		img = (ImageView) findViewById(R.id.iv_welcome_img);
		vp = (ViewPager) findViewById(R.id.vp_welcome_lunbo);
		bt = (Button) findViewById(R.id.btn_welcome_enter);
		indicator = (LinearLayout) findViewById(R.id.ll_welcome_indicator);

		vp.setVisibility(View.INVISIBLE);
		bt.setVisibility(View.INVISIBLE);

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferencesUtils.putBoolean(WelcomeActivity.this, "isFirst", true);

				if (TextUtils.isEmpty(PreferencesUtils.getString(WelcomeActivity.this, "community", ""))) {
					startActivity(new Intent(WelcomeActivity.this, SelectCommunityActivity.class));
				} else {
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				}
				finish();
			}
		});

		// Only blank views are made here, and the adapter decodes each image when its page is
		// created.
		for (int i = 0; i < arr.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			list.add(iv);
		}

		img.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Left with Back during the splash: nothing more opens.
				if (isFinishing()) return;
				if (isFirst) {
					if (TextUtils.isEmpty(PreferencesUtils.getString(WelcomeActivity.this, "community", ""))) {
						startActivity(new Intent(WelcomeActivity.this, SelectCommunityActivity.class));
					} else {
						startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					}
					finish();
				} else {
					// The adapter is attached only on this path, so users who skip the guide never
					// decode its images.
					vp.setAdapter(new ViewPagerAdapter(list));
					img.setVisibility(View.INVISIBLE);
					vp.setVisibility(View.VISIBLE);

					initIndicator(0);

				}
			}
		}, 2000);

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The last page hides the dots and shows the enter button, and any other page
				// rebuilds the dots with that page highlighted.
				if (position == list.size() - 1) {
					bt.setVisibility(View.VISIBLE);
					indicator.setVisibility(View.INVISIBLE);
				} else {
					bt.setVisibility(View.INVISIBLE);
					indicator.setVisibility(View.VISIBLE);
					initIndicator(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.i("position", position + "");
				Log.i("positionOffset", positionOffset + "");
				Log.i("positionOffsetPixels", positionOffsetPixels + "");
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Rebuilds the dot row from scratch, one dot per image, with the dot at index using the
	 * highlighted drawable. For example, index 2 highlights the third of five dots.
	 */
	private void initIndicator(int index) {
		indicator.removeAllViews();// 移除所有子类
		for (int i = 0; i < arr.length; i++) {
			ImageView imgView = new ImageView(this);
			// The size and margins are raw pixels, not dp.
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(15, 15);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			// 当前页的圆点高亮
			if (i == index) {
				imgView.setBackgroundResource(R.drawable.yindao_yuan02);
			} else {
				imgView.setBackgroundResource(R.drawable.yindao_yuan01);

			}
			indicator.addView(imgView);
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> list;

		public ViewPagerAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {

			return list != null ? list.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each call decodes its image again, and the result replaces the view's background.
			View view = list.get(position);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
			// memory for each image.
			opt.inPreferredConfig = Bitmap.Config.RGB_565; // 表示16位位图
															// 565代表对应三原色占的位数
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			Bitmap bm = BitmapFactory.decodeStream(
					getResources().openRawResource(arr[position % this.getCount()]), null, opt);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			view.setBackgroundDrawable(bd);
			((ViewPager) container).addView(view, 0);
			return list.get(position);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));

		}

		@Override
		public Parcelable saveState() {
			// Returns null, so no pager state is saved for this adapter.
			return null;
		}

	}

}

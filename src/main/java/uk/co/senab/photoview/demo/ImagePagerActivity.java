/*
 * Reads the URL array and the start index from the intent, creates one ImageView per page when the
 * pager asks for it, and keeps the counter in step with the page shown.
 */
package uk.co.senab.photoview.demo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.muzhi_user.R;
import com.selnolin.utils.ImageLoader;

/**
 * Full-screen pager over the "image_urls" extra, opened at "image_index", with an "i/n" counter.
 */
public class ImagePagerActivity extends Activity {

	private String[] urls;
	private TextView tv_indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		urls = getIntent().getStringArrayExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);

		tv_indicator = (TextView) findViewById(R.id.tv_image_pager_indicator);
		ViewPager vp = (ViewPager) findViewById(R.id.vp_image_pager);
		vp.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so the test is by
				// identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImagePagerActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.showImage(urls[position], iv);
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that leave the pager's range are removed, so only a few ImageViews exist
				// at any time.
				container.removeView((View) object);
			}
		});
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tv_indicator.setText((position + 1) + "/" + urls.length);
			}
		});
		vp.setCurrentItem(index);
		// Set here directly because an index of 0 does not change the page, so onPageSelected
		// never fires; with index 2 and five URLs the counter shows "3/5".
		tv_indicator.setText((index + 1) + "/" + urls.length);
	}

}

/*
 * Shows one product received through the launching intent: a three-second auto-paging image
 * carousel, its name, price, sales and HTML description, and a cart bar with total quantity and
 * amount. onCreate reads the product, its list position and the cart totals kept as strings in
 * preferences, then init fills the views and builds the carousel, and onStart asks the server
 * whether the product is a favourite. Clicks on minus, plus and favourite go through doClick,
 * which sends an UpdateTask request and, only on success, updates the counters, the views and the
 * stored totals together. Returning from the cart with result 152 reloads the counts, and finish
 * stops the carousel loop.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolin.model.DianpuDetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.AsyncImageLoader;
import com.selnolin.utils.BitmapUtil;
import com.selnolin.utils.CommonUtil;
import com.selnolin.utils.DateTime;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.Tools;
import com.selnolin.utils.UpdateTask;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.demo.ImagePagerActivity;

/**
 * 商品详情
 */
public class ShangpinDetailActivity extends BaseActivity {

	private FrameLayout fl;
	private ViewPager vp;
	private LinearLayout indicator;
	private TextView tv_shoucang;
	private TextView tv_name;
	private TextView tv_price;
	private TextView tv_xiaoliang;
	private TextView tv_num;
	private TextView tv_empty;
	private TextView tv_count,tv_money;
	private TextView tv_sc;
	private ImageView iv_jian;
	private LinearLayout ll_submit;
	private Button bt_submit;
	/**
	 * Request map rebuilt before every UpdateTask call; onStart and each doClick branch replace it
	 * rather than add to it.
	 */
	private Map<String, Object> params;

	/**
	 * Product deserialized from the "info" extra; its count is this product's quantity in the cart
	 * and is kept equal to mCount after every change, and its prod_id is used instead of id
	 * whenever isShoucang is set.
	 */
	private DianpuDetailData.DianpuDetailInfo info;

	private AsyncImageLoader asyncImageLoader;
	private ViewPagerAdapter lun_adapter;
	private WebView web;
	private ImageView iv_add ;

	/**
	 * Static, so shared by every instance of this screen; mPositon comes from the "position" extra
	 * (default -1) and mCount is this product's quantity in the cart.
	 */
	public static int mPositon,mCount;
	/**
	 * True when launched with the "isShoucang" extra; it selects prod_id over id in every request
	 * and makes finish set result 22.
	 */
	private boolean isShoucang;
	/**
	 * 1 means not a favourite, so a click on the favourite control adds; any other value means it
	 * is one, so a click deletes. Set from the server in onStart and flipped to 2 or 1 after a
	 * successful add or delete.
	 */
	private int sc_status = 1;
	/**
	 * Cart totals over all products, mirrored as strings in the preferences keys "cart_prod_count"
	 * and "cart_amount" so other screens read the same numbers.
	 */
	private int total_cart_count;
	private double total_cart_amount;

	/**
	 * Page currently shown; written by the page listener and read by the autoplay runnable and
	 * initIndicator.
	 */
	private int index = 0;
	private Runnable thread;
	/**
	 * Cleared in finish so the next autoplay run neither changes page nor reposts itself, which
	 * ends the loop.
	 */
	private boolean isAlive = true;
	/**
	 * Carousel pages, one ImageView per non-empty image URL; the adapter holds this same list, so
	 * setViewPager refilling it changes what the pager shows.
	 */
	private List<View> list = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangpin_detail);

		MApplication.activityAtack.pushActivity(this);

		info = (DianpuDetailData.DianpuDetailInfo) getIntent().getSerializableExtra("info");
		mPositon = getIntent().getIntExtra("position", -1);
		// The "info" extra is required here; without it getCount would be called on null.
		mCount = info.getCount();
		Log.i("position", mPositon + "");
		isShoucang = getIntent().getBooleanExtra("isShoucang", false);
		asyncImageLoader = AsyncImageLoader.getInstance(this);
		// Parsed before init because init uses these totals to decide whether to show the cart
		// bar; the "0" defaults cover a cart never stored.
		total_cart_count = Integer.parseInt(PreferencesUtils.getString(this,
				"cart_prod_count", "0"));
		total_cart_amount = Double.parseDouble(PreferencesUtils.getString(this,
				"cart_amount", "0"));
		init();
		changeTitle("商品详情", null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from login, so the favourite control follows
		// server state; when logged out sc_status keeps its default 1.
		if (PreferencesUtils.getBoolean(ShangpinDetailActivity.this,
				"isLogin", false)) {
			params = new HashMap<String, Object>();
			params.put("user_id",
					PreferencesUtils.getString(ShangpinDetailActivity.this,
							"user_id"));
			if (isShoucang) {
				params.put("collect_id", info.getProd_id());
			} else {
				params.put("collect_id", info.getId());
			}
			params.put("collect_type", 1);
			new UpdateTask(ShangpinDetailActivity.this, HttpIP.isCollect,
					new UpdateTask.TaskCallBack() {

						@Override
						public void onFinally(JSONObject obj) {
						}

						@Override
						public void doTask(JSONObject obj) {
							try {
								// "info" 1 shows the grey add label and icon; any other value
								// shows the blue remove label, e.g. 2 makes the next click call
								// delCollect.
								sc_status = obj.getInt("info");
								if (sc_status == 1) {
									Drawable icon = getResources().getDrawable(
											R.drawable.dian_ico_02); // 设置图片
									// setCompoundDrawables draws with the bounds already set on
									// the drawable, so without setBounds the icon would have no
									// size.
									icon.setBounds(0, 0,
											icon.getMinimumWidth(),
											icon.getMinimumHeight());
									tv_sc.setCompoundDrawables(null, icon,
											null, null);
									tv_sc.setTextColor(getResources().getColor(
											R.color.grey_dark));
									tv_sc.setText("收藏商品");
								} else {
									Drawable icon = getResources().getDrawable(
											R.drawable.dian_ico_02_b);
									icon.setBounds(0, 0,
											icon.getMinimumWidth(),
											icon.getMinimumHeight());
									tv_sc.setCompoundDrawables(null, icon,
											null, null);
									tv_sc.setTextColor(getResources().getColor(
											R.color.blue));
									tv_sc.setText("取消收藏");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}).execute(params);
		}
	}

	@Override
	public void init() {
		super.init();
		fl = (FrameLayout) findView(R.id.fl_shangpin_detail_frame);
		// The frame is screen width wide and three quarters of it high, e.g. 1080 px gives 810 px;
		// setViewPager scales downloaded images to the same size.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtil.getScreenWidth(ShangpinDetailActivity.this), CommonUtil.getScreenWidth(ShangpinDetailActivity.this) * 3 / 4);
		fl.setLayoutParams(lp);
		vp = (ViewPager) findViewById(R.id.vp_shangpin_detail_lunbo);
		indicator = (LinearLayout) findViewById(R.id.ll_shangpin_detail_indicator);
		iv_add = (ImageView) findViewById(R.id.iv_shangpin_detail_add);
		iv_jian = (ImageView) findViewById(R.id.iv_shangpin_detail_jian);
		tv_xiaoliang = (TextView) findViewById(R.id.tv_shangpin_detail_xiaoliang);
		tv_shoucang = (TextView) findViewById(R.id.tv_shangpin_detail_shoucang);
		tv_name = (TextView) findViewById(R.id.tv_shangpin_detail_name);
		tv_num = (TextView) findViewById(R.id.tv_shangpin_detail_num);
		tv_price = (TextView) findViewById(R.id.tv_shangpin_detail_price);
		tv_empty = (TextView) findViewById(R.id.tv_shangpin_detail_empty);
		tv_count = (TextView) findViewById(R.id.tv_shangpin_detail_count);
		tv_money = (TextView) findViewById(R.id.tv_shangpin_detail_money);
		tv_sc = (TextView) findViewById(R.id.cb_shangpin_detail_shoucang);
		web = (WebView) findView(R.id.wv_shangpin_detail_html);
		ll_submit = (LinearLayout) findViewById(R.id.ll_shangpin_detail_submit);
		bt_submit = (Button) findView(R.id.btn_shangpin_detail_submit);

		// Cart bar hidden and submit grey and unclickable by default; the two blocks below enable
		// them only when this product or the cart has items.
		ll_submit.setVisibility(View.INVISIBLE);
		
		bt_submit.setClickable(false);
		bt_submit.setBackgroundResource(R.drawable.huibt);
		
		if(mCount!=0){
			iv_jian.setVisibility(View.VISIBLE);
			tv_num.setVisibility(View.VISIBLE);
			tv_num.setText(mCount + "");
			bt_submit.setClickable(true);
			bt_submit.setBackgroundResource(R.drawable.dian_btn);
		}
		
		// The cart bar needs both a login and a nonzero cart total; otherwise the empty text
		// stays.
		if (PreferencesUtils.getBoolean(ShangpinDetailActivity.this,
				"isLogin", false)) {
			if (total_cart_count != 0) {
				ll_submit.setVisibility(View.VISIBLE);
				tv_empty.setVisibility(View.INVISIBLE);
				tv_count.setText(total_cart_count + "");
				tv_money.setText(String.format("%.2f", total_cart_amount));
			}
		}
		
		// An inventory of 0 hides the plus button, so the quantity cannot be raised from this
		// screen.
		if(Integer.parseInt(info.getInventory())==0){
			iv_add.setVisibility(View.INVISIBLE);
		}
		
		tv_xiaoliang.setText(info.getSales());
		tv_shoucang.setText(info.getCollect_time());
		tv_name.setText(info.getProd_name());
		tv_price.setText(info.getPrice());
		web.loadDataWithBaseURL("",info.getDescription(),
				"text/html","utf-8", "");
		// Back sets result 152 when not opened from favourites; for favourites finish sets 22
		// instead.
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShoucang){
				}else{
					setResult(152);
				}
				ShangpinDetailActivity.this.finish();
			}
		});
		
		// One resting toast covers four cases: status "3", Saturday with off_on_saturday "2",
		// Sunday with off_on_sunday "2", or business hours that do not contain now.
		long now = DateTime.getNowSecond();
		int mday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		boolean isSleep1;
		boolean isSleep2;
		boolean isSleep3;
		if (info.getStatus() != null && "3".equals(info.getStatus())) {
			Toast.makeText(ShangpinDetailActivity.this, "商铺正在休息中，您所提交的订单会在营业后第一时间处理", Toast.LENGTH_LONG).show();
		} else if (info.getOff_on_saturday() != null && mday == Calendar.SATURDAY && "2".equals(info.getOff_on_saturday())) {
			Toast.makeText(ShangpinDetailActivity.this, "商铺正在休息中，您所提交的订单会在营业后第一时间处理", Toast.LENGTH_LONG).show();
		} else if (info.getOff_on_sunday() != null && mday == Calendar.SUNDAY && "2".equals(info.getOff_on_sunday())) {
			Toast.makeText(ShangpinDetailActivity.this, "商铺正在休息中，您所提交的订单会在营业后第一时间处理", Toast.LENGTH_LONG).show();
		} else {
			// Each of the three periods starts closed and is tested only if business_hour contains
			// its digit, e.g. "13" tests periods 1 and 3 and leaves 2 closed; an empty
			// business_hour shows no toast at all.
			isSleep1 = true;
			isSleep2 = true;
			isSleep3 = true;
			if (info.getBusiness_hour() == null || TextUtils.isEmpty(info.getBusiness_hour())) {
				
			} else {
				if (info.getBusiness_hour() != null && info.getBusiness_hour().contains("1")) {
					long start1 = DateTime.stringToLong(info.getBusiness_start_hour1());
					long end1 = DateTime.stringToLong(info.getBusiness_end_hour1());
					// Strict comparisons, so now equal to a start or end time counts as closed;
					// units of now and the converted times come from DateTime.
					if (now > start1 && now < end1) {
						isSleep1 = false;
					} else {
						isSleep1 = true;
					}
				}
				if (info.getBusiness_hour() != null && info.getBusiness_hour().contains("2")) {
					long start2 = DateTime.stringToLong(info.getBusiness_start_hour2());
					long end2 = DateTime.stringToLong(info.getBusiness_end_hour2());
					if (now > start2 && now < end2) {
						isSleep2 = false;
					} else {
						isSleep2 = true;
					}
				}
				if (info.getBusiness_hour() != null && info.getBusiness_hour().contains("3")) {
					long start3 = DateTime.stringToLong(info.getBusiness_start_hour3());
					long end3 = DateTime.stringToLong(info.getBusiness_end_hour3());
					if (now > start3 && now < end3) {
						isSleep3 = false;
					} else {
						isSleep3 = true;
					}
				}
				if (isSleep1 && isSleep2 && isSleep3) {
					Toast.makeText(ShangpinDetailActivity.this, "商铺正在休息中，您所提交的订单会在营业后第一时间处理", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		// setLunBo runs first with an empty list; setViewPager below fills it and refreshes the
		// adapter and dots.
		setLunBo();
		// Up to nine URLs, img1 to img9 in order, skipping null or empty ones; an image's index
		// here is its page index and the index handed to the image viewer.
		imgList = new ArrayList<String>();
		if(!TextUtils.isEmpty(info.getImg1())){
			imgList.add(info.getImg1());
		}
		if(!TextUtils.isEmpty(info.getImg2())){
			imgList.add(info.getImg2());
		}
		if(!TextUtils.isEmpty(info.getImg3())){
			imgList.add(info.getImg3());
		}
		if(!TextUtils.isEmpty(info.getImg4())){
			imgList.add(info.getImg4());
		}
		if(!TextUtils.isEmpty(info.getImg5())){
			imgList.add(info.getImg5());
		}
		if(!TextUtils.isEmpty(info.getImg6())){
			imgList.add(info.getImg6());
		}
		if(!TextUtils.isEmpty(info.getImg7())){
			imgList.add(info.getImg7());
		}
		if(!TextUtils.isEmpty(info.getImg8())){
			imgList.add(info.getImg8());
		}
		if(!TextUtils.isEmpty(info.getImg9())){
			imgList.add(info.getImg9());
		}
		setViewPager(imgList);
	}
	
	/**
	 * Full URL list passed to ImagePagerActivity when a page is tapped.
	 */
	private List<String> imgList;

	@Override
	public void finish() {
		// Stops the autoplay loop before the activity closes.
		isAlive = false;
		if (isShoucang) {
			setResult(22);
		}
		super.finish();
	}

	/**
	 * Logged out, any click only asks to log in and opens LoginActivity on confirmation; logged
	 * in, the view id picks the action.
	 */
	public void doClick(final View v) {
		if (!PreferencesUtils.getBoolean(ShangpinDetailActivity.this,
				"isLogin", false)) {
				Tools.showDialog(ShangpinDetailActivity.this, "请先登录，确定要登录吗？", new Tools.MsgCallBack() {
					@Override
					public void doTask() {
						startActivity(new Intent(ShangpinDetailActivity.this, LoginActivity.class));
					}
				});
		} else {
			switch (v.getId()) {

			case R.id.iv_shangpin_detail_jian://减
				Tools.showDialog(ShangpinDetailActivity.this, "正在提交...");
				params = new HashMap<String, Object>();
				params.put("user_id",PreferencesUtils.getString(ShangpinDetailActivity.this,"user_id"));
				params.put("shop_id", info.getShop_id());
				if (isShoucang) {
					params.put("prod_id", info.getProd_id());
				} else {
					params.put("prod_id", info.getId());
				}
				// Sends the new absolute quantity, not a change, e.g. a count of 3 sends 2; local
				// counters move only in doTask, after the server answers.
				params.put("prod_count", info.getCount() - 1);
				new UpdateTask(ShangpinDetailActivity.this, HttpIP.addProd,
						new UpdateTask.TaskCallBack() {

							@Override
							public void onFinally(JSONObject obj) {
								Tools.closeDialog();
							}

							@Override
							public void doTask(JSONObject obj) {
								// One item fewer: e.g. total 5 and amount 50.00 with price 12.5
								// become 4 and 37.50; both are written back to preferences so the
								// cart screen agrees.
								mCount -= 1;
								total_cart_count -= 1;
								total_cart_amount -= Double
										.parseDouble(info.getPrice());
								// At zero for this product the minus, quantity and submit are
								// disabled; at zero for the whole cart the bar is hidden and the
								// empty text shown.
								if (mCount == 0) {
									iv_jian.setVisibility(View.GONE);
									tv_num.setVisibility(View.GONE);
									bt_submit.setClickable(false);
									bt_submit.setBackgroundResource(R.drawable.huibt);
								}
								if(total_cart_count==0){
									tv_empty.setVisibility(View.VISIBLE);
									ll_submit.setVisibility(View.INVISIBLE);
								}
								tv_num.setText(mCount + "");
								info.setCount(mCount);
								tv_count.setText(total_cart_count + "");
								tv_money.setText(String.format("%.2f", total_cart_amount));
								PreferencesUtils.putString(
										ShangpinDetailActivity.this,
										"cart_prod_count",
										total_cart_count + "");
								PreferencesUtils.putString(
										ShangpinDetailActivity.this,
										"cart_amount",
										total_cart_amount + "");
							}

						}).execute(params);
				break;

			case R.id.iv_shangpin_detail_add://加
				Tools.showDialog(ShangpinDetailActivity.this, "正在提交...");
				params = new HashMap<String, Object>();
				params.put("user_id",PreferencesUtils.getString(ShangpinDetailActivity.this,"user_id"));
				params.put("shop_id", info.getShop_id());
				if (isShoucang) {
					params.put("prod_id", info.getProd_id());
				} else {
					params.put("prod_id", info.getId());
				}
				// Same request as minus with the quantity one higher, e.g. 3 sends 4.
				params.put("prod_count", info.getCount() + 1);
				new UpdateTask(this, HttpIP.addProd, new UpdateTask.TaskCallBack() {

					@Override
					public void onFinally(JSONObject obj) {
						Tools.closeDialog();
					}

					@Override
					public void doTask(JSONObject obj) {
						// After a successful add the cart holds at least one item, so the bar,
						// minus, quantity and submit are all shown or enabled.
						tv_empty.setVisibility(View.INVISIBLE);
						ll_submit.setVisibility(View.VISIBLE);
						iv_jian.setVisibility(View.VISIBLE);
						tv_num.setVisibility(View.VISIBLE);
						mCount += 1;
						total_cart_count += 1;
						total_cart_amount += Double.parseDouble(info.getPrice());
						tv_num.setText(mCount + "");
						tv_count.setText(total_cart_count + "");
						info.setCount(mCount);
						tv_money.setText(String.format("%.2f", total_cart_amount));
						PreferencesUtils.putString(
								ShangpinDetailActivity.this,
								"cart_prod_count", total_cart_count + "");
						PreferencesUtils.putString(
								ShangpinDetailActivity.this, "cart_amount",
								total_cart_amount + "");
						bt_submit.setClickable(true);
						bt_submit.setBackgroundResource(R.drawable.dian_btn);
					}

				}).execute(params);
				break;

			case R.id.tv_shangpin_detail_maijia://联系卖家
				// Chat opens only when the IM instance exists and is_open_chat is "1"; otherwise a
				// toast says chat is not available.
				if (RongIM.getInstance() != null && "1".equals(info.getIs_open_chat())) {
					RongIM.getInstance().startPrivateChat(ShangpinDetailActivity.this, info.getShop_user_id(), info.getShop_name());
				} else {
					CommonUtil.showToask(ShangpinDetailActivity.this, "该商家暂未开通聊天功能！");
				}
				break;

			case R.id.cb_shangpin_detail_shoucang:
				Tools.showDialog(ShangpinDetailActivity.this, "正在提交...");
				params = new HashMap<String, Object>();
				// sc_status 1 calls addCollect with collect_type 1; otherwise delCollect without a
				// type. On success the server's "msg" is toasted and icon, colour, label and
				// sc_status are swapped so the next click does the opposite.
				if (sc_status == 1) {
					params.put("user_id", PreferencesUtils.getString(
							ShangpinDetailActivity.this, "user_id"));
					params.put("collect_type", 1);
					if (isShoucang) {
						params.put("collect_id", info.getProd_id());
					} else {
						params.put("collect_id", info.getId());
					}
					new UpdateTask(this, HttpIP.addCollect, new UpdateTask.TaskCallBack() {

								@Override
								public void doTask(JSONObject obj) {
									try {
										CommonUtil.showToask(
												ShangpinDetailActivity.this,
												obj.getString("msg"));
										Drawable icon = getResources()
												.getDrawable(
														R.drawable.dian_ico_02_b); // 设置图片
										icon.setBounds(0, 0,
												icon.getMinimumWidth(),
												icon.getMinimumHeight());
										tv_sc.setCompoundDrawables(null, icon,
												null, null);
										tv_sc.setTextColor(getResources()
												.getColor(R.color.blue));
										tv_sc.setText("取消收藏");
										sc_status = 2;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFinally(JSONObject obj) {
									Tools.closeDialog();
								}

							}).execute(params);
				} else {
					params.put("user_id", PreferencesUtils.getString(
							ShangpinDetailActivity.this, "user_id"));
					if (isShoucang) {
						params.put("collect_id", info.getProd_id());
					} else {
						params.put("collect_id", info.getId());
					}
					new UpdateTask(ShangpinDetailActivity.this,
							HttpIP.delCollect, new UpdateTask.TaskCallBack() {

								@Override
								public void onFinally(JSONObject obj) {
									Tools.closeDialog();
								}

								@Override
								public void doTask(JSONObject obj) {
									try {
										CommonUtil.showToask(
												ShangpinDetailActivity.this,
												obj.getString("msg"));
										Drawable icon = getResources()
												.getDrawable(
														R.drawable.dian_ico_02); // 设置图片
										icon.setBounds(0, 0,
												icon.getMinimumWidth(),
												icon.getMinimumHeight());
										tv_sc.setCompoundDrawables(null, icon,
												null, null);
										tv_sc.setTextColor(getResources()
												.getColor(R.color.grey_dark));
										tv_sc.setText("收藏商品");
										sc_status = 1;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}).execute(params);
				}
				break;

			// Opens the cart for result with request 151, passing the product id chosen by
			// isShoucang.
			case R.id.fl_shangpin_detail_count:
				Intent intent = new Intent(this, ShoppingCartActivity.class);
				intent.putExtra("is_prod", true);
				intent.putExtra("sp_prod_id", isShoucang ? info.getProd_id() : info.getId());
				startActivityForResult(intent, 151);
				break;
				
			case R.id.btn_shangpin_detail_submit:
				// Opens order confirmation for this product's shop.
				Intent intent2 = new Intent(this, DingdanConfirmActivity.class);
				intent2.putExtra("shop_id", info.getShop_id());
				startActivity(intent2);
				
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the cart (request 151) with result 152 is handled; data must then
		// carry "prod_count".
		if (requestCode == 151 && resultCode == 152) {
			mCount = data.getIntExtra("prod_count", 0);
			// The add and remove requests count on from info's count.
			info.setCount(mCount);
			if (mCount == 0) {
				iv_jian.setVisibility(View.GONE);
				tv_num.setVisibility(View.GONE);
				bt_submit.setClickable(false);
				bt_submit.setBackgroundResource(R.drawable.huibt);
			}
			tv_num.setText(mCount + "");
			// Totals are re-read from preferences, where the cart screen may have changed them,
			// instead of recomputed here.
			total_cart_count = Integer.parseInt(PreferencesUtils.getString(ShangpinDetailActivity.this, "cart_prod_count"));
			total_cart_amount = Double.parseDouble(PreferencesUtils.getString(ShangpinDetailActivity.this, "cart_amount"));
			tv_count.setText(total_cart_count + "");
			tv_money.setText(String.format("%.2f", total_cart_amount));
			if (total_cart_count == 0) {
				tv_empty.setVisibility(View.VISIBLE);
				ll_submit.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Pages over the shared view list; each page's key object is its own view, so isViewFromObject
	 * compares identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		private List<View> list;

		public ViewPagerAdapter(List<View> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Adds the page view to the pager and returns that view as the page key.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(list.get(position), 0);
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(list.get(position));
		}
	}

	/**
	 * Sets up the adapter, the page listener that tracks index and redraws the dots, and the
	 * autoplay loop.
	 */
	private void setLunBo() {
		lun_adapter = new ViewPagerAdapter(list);
		vp.setAdapter(lun_adapter);
		initIndicator(index);

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index = position;
				initIndicator(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Each run moves to the next page, wrapping, e.g. with 3 pages index 2 goes to (2+1)%3 =
		// 0; with no pages it only reposts itself, every 3000 ms while isAlive.
		thread = new Runnable() {
			@Override
			public void run() {
				if (isAlive) {
					if (list.size() != 0) {
						vp.setCurrentItem((index + 1) % list.size());
					}
					vp.postDelayed(thread, 3000);
				}
			}
		};
		// First autoplay step comes 3 s after setup.
		vp.postDelayed(thread, 3000);
	}

	private void setViewPager(final List<String> imglist) {
		// Old pages are removed before rebuilding so repeated calls do not duplicate images.
		list.clear();
		for (int i = 0; i < imglist.size(); i++) {
			final ImageView iv = new ImageView(this);
			// Placeholder background stays until the image arrives, or for good if loading or
			// scaling fails.
			iv.setBackgroundResource(R.drawable.not3);
			asyncImageLoader.downloadImage(
					imglist.get(i),
					true,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void onImageLoaded(Bitmap bitmap, String imageUrl) {
							// The bitmap is scaled to the frame size, screen width by three
							// quarters of it, before becoming the background.
							if (bitmap != null) {
								try {
									BitmapDrawable bd = new BitmapDrawable(
											getResources(), BitmapUtil
													.zoomImage(
															bitmap,
															CommonUtil.getScreenWidth(ShangpinDetailActivity.this), 
															CommonUtil.getScreenWidth(ShangpinDetailActivity.this) * 3 / 4
															));
									iv.setBackground(bd);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
			iv.setClickable(true);
			// The tag holds i, so a tap opens the viewer at this image's position in imgList.
			iv.setTag(i);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) iv.getTag();
					Intent intent = new Intent(ShangpinDetailActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("image_urls", imgList.toArray(new String[imgList.size()]));
					intent.putExtra("image_index", pos);
					startActivity(intent);
				}
			});
			list.add(iv);
		}
		// The adapter is null only before setLunBo; otherwise pages and dots are refreshed for the
		// new list.
		if (lun_adapter != null) {
			lun_adapter.notifyDataSetChanged();
			initIndicator(index);
		}
	}

	/**
	 * Rebuilds the dots: one 15 by 15 px dot per page with side margins of 7, the one at index
	 * highlighted, e.g. 3 pages and index 1 highlight the middle dot.
	 */
	private void initIndicator(int index) {
		indicator.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			ImageView imgView = new ImageView(this);
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					15, 15);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			if (i == index) {
				imgView.setBackgroundResource(R.drawable.index_xiaoxi_dian);
			} else {
				imgView.setBackgroundResource(R.drawable.index_dian_02);
			}
			indicator.addView(imgView);
		}
	}

}

/*
 * Tests the shop and product screens against TestServer. open() builds a class list from the
 * extras the home grids pass and stores it in the fields a and plv. tap() turns a row tap into the
 * intent it starts, and shop() builds the retail shop page from that intent. The helpers below
 * shop() read and click the shop page's product rows and cart bar. The tests follow the cart
 * across the shop page, the product page, the cart screen and the server, and check collect, chat,
 * call, booking and the resting notice.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.model.DetailData;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.demo.ImagePagerActivity;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Shops and products: a class list as the home grids open it, the retail and service shop pages, product pages and shop details. */
@RunWith(RobolectricTestRunner.class)
public class DianPuActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/**
	 * View ids of a product row's plus and minus icons.
	 */
	private static final int PLUS = R.id.iv_dianpu_details_item_jia, MINUS = R.id.iv_dianpu_details_item_jian;
	/**
	 * Set by every open() call and replaced by the next one; tap() reads starts from this
	 * activity.
	 */
	private DianPuActivity a;
	private PullToRefreshListView plv;

	private ListView open(String shopType, String isWeishop, String cls, boolean isType) {
		// The community id is stored before the activity is built, so it is already in the
		// preferences when the list loads.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "community_id", "1");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DianPuActivity.class);
		in.putExtra("shop_type", shopType);
		in.putExtra("is_weishop", isWeishop);
		in.putExtra("profession_class", cls);
		in.putExtra("isType", isType);
		a = Robolectric.buildActivity(DianPuActivity.class, in).setup().get();
		plv = a.findViewById(R.id.lv_dianpu_list);
		// The list holds two rows ahead of the shops, so a count above 2 means at least one shop
		// has loaded.
		TestServer.waitFor(() -> plv.getRefreshableView().getAdapter().getCount() > 2);
		return plv.getRefreshableView();
	}

	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<>();
		// Takes the first text of each shop row, built fresh with getView, starting after the two
		// leading rows.
		for (int i = 2; i < lv.getAdapter().getCount(); i++) out.add(TestServer.texts(lv.getAdapter().getView(i, null, lv)).get(0));
		return out;
	}

	/**
	 * First drains every start the activity has recorded, so the intent returned is the one this
	 * tap started. Then it taps shop row `row` at adapter position row + 2.
	 */
	private Intent tap(ListView lv, int row) {
		while (shadowOf(a).getNextStartedActivity() != null) ;
		lv.performItemClick(lv.getChildAt(row + 2), row + 2, row + 2);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void nearbyShopsPageSearchAndOpenTheShopPage() {
		ListView lv = open("1", "2", "1", false);
		List<String> both = List.of("邻里24小时便利店", "玉林粮油店");
		// Both shops of class 1 show, along with a distance text. With two shops nothing opens by
		// itself.
		assertEquals(both, names(lv));
		assertTrue(TestServer.texts(lv).contains("111m"));
		assertNull(shadowOf(a).getNextStartedActivity());

		plv.pullUpToRefresh();
		// A second page brings the last-page toast and leaves the list as it was; a pull-down
		// reloads the same two shops.
		TestServer.waitFor(() -> "已经是最后一页！！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(both, names(lv));
		plv.pullDownToRefresh();
		TestServer.waitFor(() -> names(lv).equals(both));

		EditText et = a.findViewById(R.id.et_list_search);
		et.setText("大米");
		// The search runs on the IME search action and keeps only the shop matching the keyword.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestServer.waitFor(() -> names(lv).equals(List.of("玉林粮油店")));
		// The one shop left opens at once only while open: 08:30-19:30, resting on Saturday.
		Calendar c = Calendar.getInstance();
		// Seconds since midnight: 08:30 is 8*3600+30*60 = 30600 and 19:30 is 70200. Both bounds
		// are strict, so the shop counts as closed at exactly 08:30.
		int s = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		assertEquals(c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && s > 30600 && s < 70200, shadowOf(a).getNextStartedActivity() != null);

		et.setText("");
		// Clearing the text reloads the full list without a search action.
		TestServer.waitFor(() -> names(lv).equals(both));
		// Row 1's intent carries the shop id, its status and its two days-off flags.
		Intent in = tap(lv, 1);
		assertEquals("109", in.getStringExtra("shop_id"));
		assertEquals("1", in.getStringExtra("status"));
		assertEquals("2", in.getStringExtra("off_on_saturday"));
		assertEquals("1", in.getStringExtra("off_on_sunday"));

		// The one weishop of its class names no hours, so it opens at once; a pull up opens it no more.
		open("1", "1", "6", false);
		// A pull-up must not open the shop a second time.
		assertEquals("106", shadowOf(a).getNextStartedActivity().getStringExtra("shop_id"));
		plv.pullUpToRefresh();
		TestServer.settle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static PopupWindow timePopup(ShangJiaActivity s) {
		// The booking button opens the time popup, which is taken as the newest popup of the
		// application.
		s.findViewById(R.id.rb_shang_jia_yuyue).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void serviceShopItemsTimeMemoCollectChatCallAndBooking() throws Exception {
		login("13900006011");
		// The one service shop of 家电维修 rests (status 3), so the list stays until a tap.
		ListView lv = open("2", null, "5", true);
		assertNull(shadowOf(a).getNextStartedActivity());
		ShangJiaActivity s = Robolectric.buildActivity(ShangJiaActivity.class, tap(lv, 0)).setup().get();
		GridView gv = s.findViewById(R.id.gv_shang_jia_items);
		// The shop's three service items load into the grid.
		TestServer.waitFor(() -> gv.getChildCount() == 3);
		assertEquals("科华北路66号", text(s, R.id.tv_shang_jia_addr));
		assertEquals(List.of("空调清洗", "洗衣机维修", "冰箱维修"), TestServer.texts(gv));
		s.findViewById(R.id.btn_shang_jia_submit).performClick();
		// Submitting without an item is refused.
		assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());
		// Items 1 and 2 are checked. A row rebuilt with getView still shows checked, so the state
		// is kept in the data, not only in the view.
		gv.getChildAt(1).performClick();
		gv.getChildAt(2).performClick();
		// laid out again, a checked item still shows checked
		assertTrue(((CheckBox) gv.getAdapter().getView(1, null, gv)).isChecked());

		// Closed without a pick: the visit stays "立即上门".
		timePopup(s).getContentView().findViewById(R.id.tv_time_popu_cancle).performClick();
		// Cancelling the popup leaves the visit time unchanged.
		assertTrue(((RadioButton) s.findViewById(R.id.rb_shang_jia_now)).isChecked());
		PopupWindow pw = timePopup(s);
		((WheelView) pw.getContentView().findViewById(R.id.wv_time_popu_day)).setCurrentItem(1);
		((WheelView) pw.getContentView().findViewById(R.id.wv_time_popu_time)).setCurrentItem(2);
		// Day wheel item 1 is tomorrow and time item 2 is 10:00, so the booking reads tomorrow's
		// date plus " 10:00".
		pw.getContentView().findViewById(R.id.tv_time_popu_sure).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		String when = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime()) + " 10:00";
		assertEquals("预约时间：" + when, text(s, R.id.rb_shang_jia_yuyue));
		((EditText) s.findViewById(R.id.et_shang_jia_memo)).setText("带工具");
		s.findViewById(R.id.btn_shang_jia_submit).performClick();
		Intent order = shadowOf(s).getNextStartedActivity();
		assertEquals(when, order.getStringExtra("date_ps"));
		assertEquals("带工具", order.getStringExtra("memo"));
		// The order gets every item in "data", with the unchecked item 0 flagged false.
		assertFalse(((DetailData) order.getSerializableExtra("data")).getServe_item().get(0).isCheck());
		DingdanConfirmSActivity confirm = Robolectric.buildActivity(DingdanConfirmSActivity.class, order).setup().get();
		// The confirmation screen joins the checked item names with a comma.
		assertEquals("洗衣机维修,冰箱维修", text(confirm, R.id.tv_dingdan_confirm_s_neirong));

		s.findViewById(R.id.tv_shang_jia_shoucang).performClick();
		TestServer.waitFor(() -> text(s, R.id.tv_shang_jia_shoucang).equals("已收藏"));
		s.findViewById(R.id.tv_shang_jia_lianxi).performClick();
		// Chat opens with the seller's id in the targetId query parameter, and the call button
		// dials the shop's number.
		assertEquals("7105", shadowOf(s).getNextStartedActivity().getData().getQueryParameter("targetId"));
		s.findViewById(R.id.tv_shang_jia_call).performClick();
		assertEquals("tel:028-85551105", shadowOf(s).getNextStartedActivity().getDataString());

		// Opened from the collections, the page answers 22 so that list reloads.
		DianpuCollectActivity col = Robolectric.buildActivity(DianpuCollectActivity.class).setup().get();
		// Row 0 of the collections list is not a shop, so the shop is tapped at position 1 and
		// opened for result with code 21.
		ListView cl = col.findViewById(R.id.lv_dianpu_collect_list);
		TestServer.waitFor(() -> cl.getChildCount() > 1);
		cl.performItemClick(cl.getChildAt(1), 1, 1);
		ShangJiaActivity fromCol = nextForResult(col, ShangJiaActivity.class, 21);
		TestServer.waitFor(() -> text(fromCol, R.id.tv_shang_jia_shoucang).equals("已收藏"));
		fromCol.findViewById(R.id.iv_nav_back).performClick();
		// Going back from a shop opened from the collections answers 22.
		assertEquals(22, shadowOf(fromCol).getResultCode());
	}

	/** The shop page that a tap on row `row` of a retail class list opens, once its first class's products show. */
	private DianpuDetailActivity shop(String cls, int row) {
		// Builds the shop page from the intent that a tap on that row started.
		DianpuDetailActivity s = Robolectric.buildActivity(DianpuDetailActivity.class, tap(open("1", "2", cls, false), row)).setup().get();
		TestServer.waitFor(() -> prods(s).size() > 0);
		return s;
	}

	private static List<String> prods(DianpuDetailActivity a) {
		ListView lv = a.findViewById(R.id.lv_dianpu_detail_list);
		List<String> out = new ArrayList<>();
		// First text of each product row that is laid out, in order.
		for (int i = 0; i < lv.getChildCount(); i++) out.add(TestServer.texts(lv.getChildAt(i)).get(0));
		return out;
	}

	/**
	 * The view with this id in product row i as laid out.
	 */
	private static View row(DianpuDetailActivity a, int i, int id) {
		return ((ListView) a.findViewById(R.id.lv_dianpu_detail_list)).getChildAt(i).findViewById(id);
	}

	private static String num(DianpuDetailActivity a, int i) {
		return ((TextView) row(a, i, R.id.tv_dianpu_details_item_num)).getText().toString();
	}

	/**
	 * The class buttons sit at every second child of the radio group, so class i is child 2 * i.
	 * The wait ends when that class's first product shows, so a click seen while the old class is
	 * still on screen does not pass.
	 */
	private static void pickClass(DianpuDetailActivity a, int i, String firstProd) {
		((RadioGroup) a.findViewById(R.id.rg_dianpu_detail_type)).getChildAt(2 * i).performClick();
		TestServer.waitFor(() -> prods(a).size() > 0 && prods(a).get(0).equals(firstProd));
	}

	/** Plus or minus on a row, then waits for the cart bar's count. */
	private static void step(DianpuDetailActivity a, int i, int id, String count) {
		row(a, i, id).performClick();
		// A count of "0" is shown by the empty view instead of a number, so that case waits for
		// the empty view.
		TestServer.waitFor(() -> count.equals("0") ? a.findViewById(R.id.tv_dianpu_detail_empty).getVisibility() == View.VISIBLE
				: text(a, R.id.tv_dianpu_detail_count).equals(count));
	}

	@Test
	public void shopPageClassesCartBarCollectChatDetailsAndOrder() throws Exception {
		login("13900006001");
		DianpuDetailActivity a = shop("1", 0);
		assertEquals(List.of("饮料", "零食", "日用"), TestServer.texts(a.findViewById(R.id.rg_dianpu_detail_type)));
		assertEquals(List.of("农夫山泉550ml", "可口可乐330ml"), prods(a));
		// The free-delivery notice and the fee line come from the shop's data.
		assertEquals("满20元免配送费", text(a, R.id.tv_dianpu_detail_tishi));
		assertEquals("本店配送费3.00元，满20.00元免配送费", text(a, R.id.tv_dianpu_detail_tishi1));
		// Submit stays unclickable while the cart is empty.
		assertFalse(a.findViewById(R.id.btn_dianpu_detail_submit).isClickable());
		step(a, 0, PLUS, "1");
		step(a, 0, PLUS, "2");
		assertTrue(a.findViewById(R.id.btn_dianpu_detail_submit).isClickable());
		pickClass(a, 2, "维达抽纸3包装");
		step(a, 1, PLUS, "3");
		step(a, 1, PLUS, "4");
		// Two of the first product and two of the second give 83.80; the minus steps below show
		// 83.80 - 43.90 = 39.90 per unit for the second product, so the first costs (83.80 -
		// 79.80) / 2 = 2.00.
		assertEquals("83.80元", text(a, R.id.tv_dianpu_detail_money));
		row(a, 1, PLUS).performClick(); // 2 in stock
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		// Each class keeps its rows' counts when the page switches between classes.
		pickClass(a, 0, "农夫山泉550ml");
		assertEquals("2", num(a, 0));
		pickClass(a, 2, "维达抽纸3包装");
		assertEquals("2", num(a, 1));

		// A page opened afresh shows the server's cart.
		DianpuDetailActivity b = shop("1", 0);
		// Building another page through shop() replaces the field a, but the local a is still the
		// first page. The new page shows the cart the server holds: 4 items and 83.80.
		TestServer.waitFor(() -> text(b, R.id.tv_dianpu_detail_count).equals("4"));
		assertEquals("83.80元", text(b, R.id.tv_dianpu_detail_money));
		assertEquals("2", num(b, 0));

		step(a, 1, MINUS, "3");
		assertEquals("43.90元", text(a, R.id.tv_dianpu_detail_money));
		step(a, 1, MINUS, "2");
		pickClass(a, 0, "农夫山泉550ml");
		step(a, 0, MINUS, "1");
		a.findViewById(R.id.btn_dianpu_detail_submit).performClick();
		// The order opens for shop 101.
		Intent order = started(a, DingdanConfirmActivity.class);
		assertEquals("101", order.getStringExtra("shop_id"));
		step(a, 0, MINUS, "0");
		// At zero items, the shop bar and the row's minus icon hide and submit becomes unclickable
		// again.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_dianpu_detail_shop).getVisibility());
		assertEquals(View.INVISIBLE, row(a, 0, MINUS).getVisibility());
		assertFalse(a.findViewById(R.id.btn_dianpu_detail_submit).isClickable());

		a.findViewById(R.id.cb_dianpu_detail_shoucang).performClick();
		// Collect toggles between its two labels after each server reply.
		TestServer.waitFor(() -> text(a, R.id.cb_dianpu_detail_shoucang).equals("取消收藏"));
		a.findViewById(R.id.cb_dianpu_detail_shoucang).performClick();
		TestServer.waitFor(() -> text(a, R.id.cb_dianpu_detail_shoucang).equals("收藏店铺"));
		a.findViewById(R.id.tv_dianpu_detail_lianxi).performClick();
		assertEquals("7101", shadowOf(a).getNextStartedActivity().getData().getQueryParameter("targetId"));
		a.findViewById(R.id.iv_dianpu_detail_shoppingcar).performClick();
		started(a, ShoppingCartActivity.class);
		a.findViewById(R.id.tv_nav_right).performClick();
		Intent details = started(a, ShangjiaDetailActivity.class);
		assertEquals("101", details.getStringExtra("shop_id"));
	}

	/** The notice line of a shop page opened with these extras; w holds start, end pairs of windows 1, 2, 3. */
	private static String notice(String status, String off, String hours, String... w) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DianpuDetailActivity.class);
		in.putExtra("shop_id", "101");
		in.putExtra("notice", "本店公告");
		in.putExtra("status", status);
		in.putExtra("off_on_saturday", off);
		in.putExtra("off_on_sunday", off);
		in.putExtra("business_hour", hours);
		for (int i = 0; i < w.length / 2; i++) {
			in.putExtra("start_hour" + (i + 1), w[2 * i]);
			in.putExtra("end_hour" + (i + 1), w[2 * i + 1]);
		}
		return text(Robolectric.buildActivity(DianpuDetailActivity.class, in).setup().get(), R.id.tv_dianpu_detail_tishi).substring(0, 4);
	}

	@Test
	public void restingNoticeFollowsStatusDaysOffAndNamedWindows() {
		Calendar c = Calendar.getInstance();
		// now is the half of the day that holds the current hour and other is the half that does
		// not, so each window is known to be open or shut as the test runs.
		boolean am = c.get(Calendar.HOUR_OF_DAY) < 12, weekend = c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		String[] now = am ? new String[] {"00:00", "12:00"} : new String[] {"12:00", "24:00"};
		String[] other = am ? new String[] {"12:00", "24:00"} : new String[] {"00:00", "12:00"};
		// Status "3" rests even inside an open window.
		assertEquals("商铺正在", notice("3", "1", "1", now[0], now[1]));
		// Days-off flags "2" with no named windows rest only on Saturday and Sunday.
		assertEquals(weekend ? "商铺正在" : "本店公告", notice("1", "2", ""));
		assertEquals("本店公告", notice("1", "1", "1", now[0], now[1]));
		// With windows 1 and 2 named, window 2 holds now, so the shop is open.
		assertEquals("本店公告", notice("1", "1", "12", other[0], other[1], now[0], now[1]));
		// Window 2 holds the time now but is not named.
		assertEquals("商铺正在", notice("1", "1", "13", other[0], other[1], now[0], now[1], other[0], other[1]));
	}

	@Test
	public void productPagePicturesCartCollectChatAndBackToTheShop() throws Exception {
		login("13900006004");
		DianpuDetailActivity a = shop("1", 0);
		step(a, 0, PLUS, "1");
		pickClass(a, 1, "乐事薯片原味");
		row(a, 0, R.id.iv_dianpu_details_item_img).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		ShangpinDetailActivity s = Robolectric.buildActivity(ShangpinDetailActivity.class, open.intent).setup().get();
		// The product page opened from the row's picture shows that product's price.
		assertEquals("7.50", text(s, R.id.tv_shangpin_detail_price));

		ViewPager vp = s.findViewById(R.id.vp_shangpin_detail_lunbo);
		assertEquals(2, ((ViewGroup) s.findViewById(R.id.ll_shangpin_detail_indicator)).getChildCount());
		// The page tagged 1 is the second picture. The viewer gets both urls and opens on the
		// second, shown as 2/2.
		vp.findViewWithTag(1).performClick();
		Intent pics = shadowOf(s).getNextStartedActivity();
		assertEquals(2, pics.getStringArrayExtra("image_urls").length);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, pics).setup().get();
		assertEquals("2/2", text(pager, R.id.tv_image_pager_indicator));

		s.findViewById(R.id.iv_shangpin_detail_add).performClick();
		TestServer.waitFor(() -> text(s, R.id.tv_shangpin_detail_num).equals("1"));
		assertEquals("2", text(s, R.id.tv_shangpin_detail_count));
		// One of this product at 7.50 plus the shop's earlier 2.00 item gives 9.50, for a total
		// count of 2.
		assertEquals("9.50", text(s, R.id.tv_shangpin_detail_money));
		s.findViewById(R.id.cb_shangpin_detail_shoucang).performClick();
		TestServer.waitFor(() -> text(s, R.id.cb_shangpin_detail_shoucang).equals("取消收藏"));
		s.findViewById(R.id.tv_shangpin_detail_maijia).performClick();
		assertEquals("7101", shadowOf(s).getNextStartedActivity().getData().getQueryParameter("targetId"));
		s.findViewById(R.id.fl_shangpin_detail_count).performClick();
		// The count frame opens the cart for result, naming this product id.
		assertEquals("2003", shadowOf(s).getNextStartedActivityForResult().intent.getStringExtra("sp_prod_id"));

		s.findViewById(R.id.iv_nav_back).performClick();
		// Back answers 152, and the shop page then shows the product's new count and the total.
		assertEquals(152, shadowOf(s).getResultCode());
		shadowOf(a).receiveResult(open.intent, 152, shadowOf(s).getResultIntent());
		idle();
		assertEquals("1", num(a, 0));
		assertEquals("9.50元", text(a, R.id.tv_dianpu_detail_money));
	}

	@Test
	public void cartEmptiedOnTheProductPageOrTheCartScreenEmptiesTheShopPage() throws Exception {
		login("13900006005");
		ActivityController<DianpuDetailActivity> c = Robolectric.buildActivity(DianpuDetailActivity.class, tap(open("1", "2", "1", false), 0)).setup();
		DianpuDetailActivity a = c.get();
		TestServer.waitFor(() -> prods(a).size() > 0);
		step(a, 0, PLUS, "1");
		row(a, 0, R.id.iv_dianpu_details_item_img).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		ShangpinDetailActivity s = Robolectric.buildActivity(ShangpinDetailActivity.class, open.intent).setup().get();
		s.findViewById(R.id.iv_shangpin_detail_jian).performClick();
		// Minus from one hides the product page's count.
		TestServer.waitFor(() -> !s.findViewById(R.id.tv_shangpin_detail_num).isShown());
		s.findViewById(R.id.iv_nav_back).performClick();
		shadowOf(a).receiveResult(open.intent, 152, shadowOf(s).getResultIntent());
		idle();
		// Handed back, that empties the shop page: the empty view shows and the row's minus icon
		// hides.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_dianpu_detail_empty).getVisibility());
		assertEquals(View.INVISIBLE, row(a, 0, MINUS).getVisibility());

		step(a, 0, PLUS, "1");
		a.findViewById(R.id.iv_dianpu_detail_shoppingcar).performClick();
		ShoppingCartActivity cart = next(a, ShoppingCartActivity.class);
		TestServer.waitFor(() -> TestServer.texts(cart).contains("农夫山泉550ml"));
		// The cart screen's right nav view is clicked. After the server settles, the shop page is
		// taken through its lifecycle again and reloads an empty cart.
		cart.findViewById(R.id.tv_nav_right).performClick();
		TestServer.settle();
		c.pause().stop().restart().start().resume();
		TestServer.waitFor(() -> a.findViewById(R.id.tv_dianpu_detail_empty).isShown());
		assertFalse(a.findViewById(R.id.btn_dianpu_detail_submit).isClickable());
	}

	@Test
	public void productFromTheCollectionsGetsItsCountBackFromTheCart() throws Exception {
		// The product is collected directly on the server for a new user before the collections
		// screen opens.
		call("addCollect", "user_id", login("13900006002"), "collect_type", 1, "collect_id", "2008");
		ShangpinCollectActivity c = Robolectric.buildActivity(ShangpinCollectActivity.class).setup().get();
		ListView lv = c.findViewById(R.id.lv_shangpin_collect_list);
		TestServer.waitFor(() -> lv.getChildCount() > 1);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// Position 1 opens the product for result with code 21.
		ShangpinDetailActivity s = nextForResult(c, ShangpinDetailActivity.class, 21);
		s.findViewById(R.id.iv_shangpin_detail_add).performClick();
		TestServer.waitFor(() -> text(s, R.id.tv_shangpin_detail_num).equals("1"));

		s.findViewById(R.id.fl_shangpin_detail_count).performClick();
		Intent toCart = shadowOf(s).getNextStartedActivityForResult().intent;
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, toCart).setup().get();
		TestServer.waitFor(() -> TestServer.texts(cart).contains("香蕉"));
		cart.findViewById(R.id.iv_nav_back).performClick();
		// The cart's answer is handed back, and the product page still shows a count of 1.
		shadowOf(s).receiveResult(toCart, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
		assertEquals("1", text(s, R.id.tv_shangpin_detail_num));
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_shangpin_detail_num).getVisibility());
	}

	@Test
	public void shopDetailsFromTheServerAndItsReviews() {
		DianpuDetailActivity a = shop("2", 0);
		a.findViewById(R.id.tv_nav_right).performClick();
		ShangjiaDetailActivity d = next(a, ShangjiaDetailActivity.class);
		TestServer.waitFor(() -> text(d, R.id.tv_shangjia_detail_name).equals("鲜果园"));
		assertEquals("玉林西路35号", text(d, R.id.tv_shangjia_detail_addr));
		// The hours line joins both windows and the day off.
		assertEquals("07:00-12:00 14:00-21:00 周日休息", text(d, R.id.tv_shangjia_detail_hours));
		assertEquals("周日休息", text(d, R.id.tv_shangjia_detail_notice));
		assertEquals("每日新鲜水果蔬菜", text(d, R.id.tv_shangjia_detail_summary));
		d.findViewById(R.id.ll_shangjia_detail_tel).performClick();
		assertEquals("tel:028-85551102", shadowOf(d).getNextStartedActivity().getDataString());

		d.findViewById(R.id.tv_shangjia_detail_pingjia).performClick();
		DianpuPingjiaActivity r = next(d, DianpuPingjiaActivity.class);
		// The reviews screen lists the shop's review text.
		TestServer.waitFor(() -> TestServer.texts(r.findViewById(R.id.lv_dianpu_pingjia_list)).contains("水果新鲜"));
	}
}

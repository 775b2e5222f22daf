package com.selnolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;
import com.selnolin.share.HttpIP;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;

import io.rong.imkit.ConversationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.demo.ImagePagerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A retail shop's page, its products' pages and its details, reached as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class DianpuDetailActivityTest {
	static {
		TestServer.ensure();
	}

	private static final String REST = "商铺正在休息中";

	@Before
	public void community() {
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "community_id", "1");
	}

	private static String login(String mobile) throws Exception {
		Map<String, Object> p = new HashMap<>();
		p.put("mobile", mobile);
		String id = new JSONObject(NetUtils.sendByGet(HttpIP.userLogin, p)).getJSONObject("data").getJSONObject("info").getString("id");
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isLogin", true);
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "user_id", id);
		return id;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shop page as a tap on row `row` of a retail class list opens it, once its first class's products show. */
	private static DianpuDetailActivity shop(String cls, int row) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DianPuActivity.class);
		in.putExtra("shop_type", "1");
		in.putExtra("is_weishop", "2");
		in.putExtra("profession_class", cls);
		DianPuActivity list = Robolectric.buildActivity(DianPuActivity.class, in).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_dianpu_list)).getRefreshableView();
		TestServer.waitFor(() -> lv.getAdapter().getCount() > 2);
		while (shadowOf(list).getNextStartedActivity() != null) ;
		lv.performItemClick(lv.getChildAt(row + 2), row + 2, row + 2);
		DianpuDetailActivity a = Robolectric.buildActivity(DianpuDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> prods(a).size() > 0);
		return a;
	}

	private static List<String> prods(DianpuDetailActivity a) {
		ListView lv = a.findViewById(R.id.lv_dianpu_detail_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) out.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_dianpu_details_item_name)).getText().toString());
		return out;
	}

	private static View row(DianpuDetailActivity a, int i, int id) {
		return ((ListView) a.findViewById(R.id.lv_dianpu_detail_list)).getChildAt(i).findViewById(id);
	}

	private static void pickClass(DianpuDetailActivity a, int i, String firstProd) {
		((RadioGroup) a.findViewById(R.id.rg_dianpu_detail_type)).getChildAt(2 * i).performClick();
		TestServer.waitFor(() -> prods(a).size() > 0 && prods(a).get(0).equals(firstProd));
	}

	/** Plus (R.id.iv_dianpu_details_item_jia) or minus on a row, waiting for the cart bar's count. */
	private static void step(DianpuDetailActivity a, int i, int id, String count) {
		row(a, i, id).performClick();
		TestServer.waitFor(() -> text(a, R.id.tv_dianpu_detail_count).equals(count) || a.findViewById(R.id.tv_dianpu_detail_empty).getVisibility() == View.VISIBLE && count.equals("0"));
	}

	@Test
	public void shopPageClassesCartCollectChatDetailsAndOrder() throws Exception {
		login("13900006001");
		DianpuDetailActivity a = shop("1", 0);
		RadioGroup rg = a.findViewById(R.id.rg_dianpu_detail_type);
		assertEquals(List.of("饮料", "零食", "日用"), TestServer.texts(rg));
		assertEquals(List.of("农夫山泉550ml", "可口可乐330ml"), prods(a));
		assertEquals("满20元免配送费", text(a, R.id.tv_dianpu_detail_tishi));
		assertEquals("本店配送费3.00元，满20.00元免配送费", text(a, R.id.tv_dianpu_detail_tishi1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_dianpu_detail_empty).getVisibility());
		assertFalse(a.findViewById(R.id.btn_dianpu_detail_submit).isClickable());

		step(a, 0, R.id.iv_dianpu_details_item_jia, "1");
		assertEquals("2.00元", text(a, R.id.tv_dianpu_detail_money));
		assertEquals("1", ((TextView) row(a, 0, R.id.tv_dianpu_details_item_num)).getText().toString());
		assertTrue(a.findViewById(R.id.btn_dianpu_detail_submit).isClickable());
		pickClass(a, 1, "乐事薯片原味");
		assertEquals(List.of("乐事薯片原味", "奥利奥饼干"), prods(a));

		a.findViewById(R.id.cb_dianpu_detail_shoucang).performClick();
		TestServer.waitFor(() -> text(a, R.id.cb_dianpu_detail_shoucang).equals("取消收藏"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.cb_dianpu_detail_shoucang).performClick();
		TestServer.waitFor(() -> text(a, R.id.cb_dianpu_detail_shoucang).equals("收藏店铺"));

		a.findViewById(R.id.tv_dianpu_detail_lianxi).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("7101", chat.getData().getQueryParameter("targetId"));
		a.findViewById(R.id.iv_dianpu_detail_shoppingcar).performClick();
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.tv_nav_right).performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(ShangjiaDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("101", details.getStringExtra("shop_id"));
		a.findViewById(R.id.btn_dianpu_detail_submit).performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(DingdanConfirmActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("101", order.getStringExtra("shop_id"));
	}

	@Test
	public void cartBarAddsAndTakesEachPriceUpToTheStock() throws Exception {
		login("13900006003");
		DianpuDetailActivity a = shop("1", 0);
		step(a, 0, R.id.iv_dianpu_details_item_jia, "1");
		step(a, 0, R.id.iv_dianpu_details_item_jia, "2");
		pickClass(a, 2, "维达抽纸3包装");
		step(a, 1, R.id.iv_dianpu_details_item_jia, "3");
		step(a, 1, R.id.iv_dianpu_details_item_jia, "4");
		assertEquals("83.80元", text(a, R.id.tv_dianpu_detail_money));
		// 蓝月亮洗衣液 has 2 in stock.
		row(a, 1, R.id.iv_dianpu_details_item_jia).performClick();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("4", text(a, R.id.tv_dianpu_detail_count));
		pickClass(a, 0, "农夫山泉550ml");
		pickClass(a, 2, "维达抽纸3包装");
		assertEquals("2", ((TextView) row(a, 1, R.id.tv_dianpu_details_item_num)).getText().toString());

		// A page opened afresh shows the server's cart: totals and each product's count.
		DianpuDetailActivity b = shop("1", 0);
		TestServer.waitFor(() -> text(b, R.id.tv_dianpu_detail_count).equals("4"));
		assertEquals("83.80元", text(b, R.id.tv_dianpu_detail_money));
		assertEquals("2", ((TextView) row(b, 0, R.id.tv_dianpu_details_item_num)).getText().toString());

		step(a, 1, R.id.iv_dianpu_details_item_jian, "3");
		assertEquals("43.90元", text(a, R.id.tv_dianpu_detail_money));
		step(a, 1, R.id.iv_dianpu_details_item_jian, "2");
		pickClass(a, 0, "农夫山泉550ml");
		assertEquals("2", ((TextView) row(a, 0, R.id.tv_dianpu_details_item_num)).getText().toString());
		step(a, 0, R.id.iv_dianpu_details_item_jian, "1");
		step(a, 0, R.id.iv_dianpu_details_item_jian, "0");
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_dianpu_detail_shop).getVisibility());
		assertEquals(View.INVISIBLE, row(a, 0, R.id.iv_dianpu_details_item_jian).getVisibility());
		assertFalse(a.findViewById(R.id.btn_dianpu_detail_submit).isClickable());
	}

	/** The notice line of a shop page opened with these extras; hours come as start, end pairs for windows 1, 2, 3. */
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
		return text(Robolectric.buildActivity(DianpuDetailActivity.class, in).setup().get(), R.id.tv_dianpu_detail_tishi);
	}

	@Test
	public void restingNoticeFollowsStatusDaysOffAndNamedWindows() {
		boolean am = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
		String[] now = am ? new String[] {"00:00", "12:00"} : new String[] {"12:00", "24:00"};
		String[] other = am ? new String[] {"12:00", "24:00"} : new String[] {"00:00", "12:00"};
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;

		assertTrue(notice("3", "1", "1", now[0], now[1]).startsWith(REST));
		assertEquals(weekend, notice("1", "2", "").startsWith(REST));
		assertEquals("本店公告", notice("1", "1", "1", now[0], now[1]));
		assertEquals("本店公告", notice("1", "1", "12", other[0], other[1], now[0], now[1]));
		// Window 2 holds the time now but is not named, so the shop rests.
		assertTrue(notice("1", "1", "13", other[0], other[1], now[0], now[1], other[0], other[1]).startsWith(REST));
	}

	@Test
	public void productPagePicturesCartCollectChatAndBackToTheShop() throws Exception {
		login("13900006004");
		DianpuDetailActivity a = shop("1", 0);
		step(a, 0, R.id.iv_dianpu_details_item_jia, "1");
		pickClass(a, 1, "乐事薯片原味");
		row(a, 0, R.id.iv_dianpu_details_item_img).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(151, open.requestCode);
		ShangpinDetailActivity s = Robolectric.buildActivity(ShangpinDetailActivity.class, open.intent).setup().get();
		assertEquals("乐事薯片原味", text(s, R.id.tv_shangpin_detail_name));
		assertEquals("7.50", text(s, R.id.tv_shangpin_detail_price));

		ViewPager vp = s.findViewById(R.id.vp_shangpin_detail_lunbo);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) s.findViewById(R.id.ll_shangpin_detail_indicator)).getChildCount());
		vp.findViewWithTag(1).performClick();
		Intent pics = shadowOf(s).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pics.getComponent().getClassName());
		assertEquals(2, pics.getStringArrayExtra("image_urls").length);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, pics).setup().get();
		assertEquals("2/2", text(pager, R.id.tv_image_pager_indicator));
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.vp_image_pager)).getCurrentItem());

		s.findViewById(R.id.iv_shangpin_detail_add).performClick();
		TestServer.waitFor(() -> text(s, R.id.tv_shangpin_detail_num).equals("1"));
		assertEquals("2", text(s, R.id.tv_shangpin_detail_count));
		assertEquals("9.50", text(s, R.id.tv_shangpin_detail_money));
		s.findViewById(R.id.cb_shangpin_detail_shoucang).performClick();
		TestServer.waitFor(() -> text(s, R.id.cb_shangpin_detail_shoucang).equals("取消收藏"));
		s.findViewById(R.id.tv_shangpin_detail_maijia).performClick();
		assertEquals(ConversationActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.fl_shangpin_detail_count).performClick();
		Intent cart = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("2003", cart.getStringExtra("sp_prod_id"));

		s.findViewById(R.id.iv_nav_back).performClick();
		assertEquals(152, shadowOf(s).getResultCode());
		shadowOf(a).receiveResult(open.intent, 152, shadowOf(s).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((TextView) row(a, 0, R.id.tv_dianpu_details_item_num)).getText().toString());
		assertEquals("2", text(a, R.id.tv_dianpu_detail_count));
		assertEquals("9.50元", text(a, R.id.tv_dianpu_detail_money));
	}

	@Test
	public void productFromTheCollectionsGetsItsCountBackFromTheCart() throws Exception {
		String uid = login("13900006002");
		Map<String, Object> p = new HashMap<>();
		p.put("user_id", uid);
		p.put("collect_type", 1);
		p.put("collect_id", "2008");
		NetUtils.sendByGet(HttpIP.addCollect, p);
		ShangpinCollectActivity c = Robolectric.buildActivity(ShangpinCollectActivity.class).setup().get();
		ListView lv = c.findViewById(R.id.lv_shangpin_collect_list);
		TestServer.waitFor(() -> lv.getChildCount() > 1);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		ShangpinDetailActivity s = Robolectric.buildActivity(ShangpinDetailActivity.class, shadowOf(c).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("香蕉", text(s, R.id.tv_shangpin_detail_name));
		s.findViewById(R.id.iv_shangpin_detail_add).performClick();
		TestServer.waitFor(() -> text(s, R.id.tv_shangpin_detail_num).equals("1"));

		s.findViewById(R.id.fl_shangpin_detail_count).performClick();
		Intent toCart = shadowOf(s).getNextStartedActivityForResult().intent;
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, toCart).setup().get();
		TestServer.waitFor(() -> TestServer.texts(cart.getWindow().getDecorView()).contains("香蕉"));
		cart.findViewById(R.id.iv_nav_back).performClick();
		assertEquals(1, shadowOf(cart).getResultIntent().getIntExtra("prod_count", -1));
		shadowOf(s).receiveResult(toCart, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
		assertEquals("1", text(s, R.id.tv_shangpin_detail_num));
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_shangpin_detail_num).getVisibility());
	}

	@Test
	public void shopDetailsFromTheServerAndItsReviews() {
		DianpuDetailActivity a = shop("2", 0);
		a.findViewById(R.id.tv_nav_right).performClick();
		ShangjiaDetailActivity d = Robolectric.buildActivity(ShangjiaDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> text(d, R.id.tv_shangjia_detail_name).equals("鲜果园"));
		assertEquals("玉林西路35号", text(d, R.id.tv_shangjia_detail_addr));
		assertEquals("028-85551102", text(d, R.id.tv_shangjia_detail_tel));
		assertEquals("07:00-12:00 14:00-21:00 周日休息", text(d, R.id.tv_shangjia_detail_hours));
		assertEquals("周日休息", text(d, R.id.tv_shangjia_detail_notice));
		assertEquals("每日新鲜水果蔬菜", text(d, R.id.tv_shangjia_detail_summary));
		d.findViewById(R.id.ll_shangjia_detail_tel).performClick();
		assertEquals("tel:028-85551102", shadowOf(d).getNextStartedActivity().getDataString());

		d.findViewById(R.id.tv_shangjia_detail_pingjia).performClick();
		Intent in = shadowOf(d).getNextStartedActivity();
		assertEquals("102", in.getStringExtra("shop_id"));
		DianpuPingjiaActivity r = Robolectric.buildActivity(DianpuPingjiaActivity.class, in).setup().get();
		TestServer.waitFor(() -> TestServer.texts(r.findViewById(R.id.lv_dianpu_pingjia_list)).contains("水果新鲜"));
	}
}

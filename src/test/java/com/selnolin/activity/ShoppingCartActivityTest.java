/*
 * Robolectric tests of ShoppingCartActivity. Helpers create a user on the server with addresses
 * and cart lines, then copy the server's cart totals and default address into preferences, as
 * LoginActivity does. The cart is opened from the "me" tab, from a product page, or directly, and
 * shows one row per shop, each with its own list of lines. The tests compare the saved totals
 * (`saved`) and the server's totals (`cart`), both as "count amount", after each change.
 */
package com.selnolin.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.TestServer;
import com.selnolin.model.DianpuDetailData;
import com.selnolin.model.ShoppingCartData.ShoppingCartInfo;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.view.CustomSwipeListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.selnolin.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		TestServer.settle();
	}

	/** Logs in (community 1) and also keeps the cart and the default address that LoginActivity keeps from the server's answer; the user id. */
	static String shopper(String mobile) throws Exception {
		// Logs in with community "1".
		String uid = login(mobile, "1");
		JSONObject u = userLogin(mobile), a = u.getJSONObject("address");
		Context c = RuntimeEnvironment.getApplication();
		// Each entry is "preference=field". Keys starting with c come from the user object and the
		// rest from its address: def_tel is taken from the address's mobile.
		for (String k : new String[] {"cart_prod_count=cart_prod_count", "cart_amount=cart_amount", "def_name=real_name",
				"def_tel=mobile", "def_addr=address", "def_house=house_number", "addr_id=id"})
			PreferencesUtils.putString(c, k.split("=")[0], (k.startsWith("c") ? u : a).getString(k.split("=")[1]));
		return uid;
	}

	static String address(String uid, String name) throws Exception {
		// The name is also used in the street, so the name Home gives the address HomeRoad.
		return call("updAddress", "user_id", uid, "real_name", name, "mobile", "13900007099", "address", name + "Road", "house_number", 1)
				.getJSONObject("info").getString("id");
	}

	/** A cart line ("prod_id:count") added on the server. */
	static void addProd(String uid, String line) throws Exception {
		// "2001:2" adds two of product 2001.
		call("addProd", "user_id", uid, "prod_id", line.split(":")[0], "prod_count", line.split(":")[1]);
	}

	/** A logged-in user with these addresses (the first is the default) and cart lines ("prod_id:count"). */
	static String user(String mobile, String[] addresses, String... lines) throws Exception {
		String uid = shopper(mobile);
		for (String a : addresses) address(uid, a);
		for (String l : lines) addProd(uid, l);
		// Calls shopper again so the saved preferences reflect the addresses and cart lines just
		// added.
		return shopper(mobile);
	}

	/** The server's cart count and amount. */
	static String cart(String uid) throws Exception {
		JSONObject c = call("getShopingCartData", "user_id", uid, "shop_id", 0).getJSONObject("info");
		return c.getString("total_num") + " " + c.getString("total_amount");
	}

	/** The page of product 2001 (shop 101) with this count in the cart, as the shop's product list opens it. */
	static ShangpinDetailActivity productPage(int count) throws Exception {
		// Takes the first product of class 301 in shop 101 and sets its count. Gson then turns it
		// into the DianpuDetailInfo that the product page reads from the "info" extra.
		JSONObject p = call("getProdListByClass", "shop_id", 101, "class_id", 301).getJSONArray("info").getJSONObject(0).put("count", count);
		return Robolectric.buildActivity(ShangpinDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShangpinDetailActivity.class)
				.putExtra("info", new Gson().fromJson(p.toString(), DianpuDetailData.DianpuDetailInfo.class))).setup().get();
	}

	static ListView loaded(ShoppingCartActivity a, int shops) {
		ListView lv = a.findViewById(R.id.lv_shopping_cart_list);
		// Waits until there is one laid-out row for each shop.
		TestServer.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == shops);
		return lv;
	}

	static CustomSwipeListView lines(ListView lv, int shop) {
		// Each shop row holds its own list of that shop's lines.
		return lv.getChildAt(shop).findViewById(R.id.lv_shopping_cart_item_list);
	}

	static void tap(ListView lv, int shop, int line, int id) {
		lines(lv, shop).getChildAt(line).findViewById(id).performClick();
	}

	static String saved() {
		Context c = RuntimeEnvironment.getApplication();
		return PreferencesUtils.getString(c, "cart_prod_count") + " " + PreferencesUtils.getString(c, "cart_amount");
	}

	@SuppressWarnings("unchecked")
	static List<ShoppingCartInfo> checkout(ShoppingCartActivity a) {
		a.findViewById(R.id.tv_shopping_cart_jiesuan).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// Null when the checkout click started nothing, as happens when no line is selected.
		return next == null ? null : (List<ShoppingCartInfo>) next.getSerializableExtra("data");
	}

	@Test
	public void cartFromMeTabChangesCountsDeletesAndChecksOut() throws Exception {
		String uid = user("13900007001", new String[0], "2001:2", "2003:1", "2007:3");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_main_bt4).performClick();
		idle();
		main.findViewById(R.id.ll_center_shoppingcar).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class, open).setup().get();
		ListView lv = loaded(a, 2);
		assertEquals("[邻里24小时便利店, 农夫山泉550ml, 320, 2.00元/瓶, 2, 乐事薯片原味, 98, 7.50元/袋, 1, 鲜果园, 红富士苹果, 150, 8.80元/斤, 3]",
				TestServer.texts(lv).toString());

		// One more 2001 gives 7 items and 39.90; then taking 2003 down to zero removes its 7.50,
		// giving 6 and 32.40.
		tap(lv, 0, 0, R.id.iv_shopping_cart_info_item_jia);
		TestServer.waitFor(() -> saved().equals("7 39.90"));
		tap(lv, 0, 1, R.id.iv_shopping_cart_info_item_jian);
		TestServer.waitFor(() -> saved().equals("6 32.40"));
		idle();
		// Deleting the 2007 line removes 3 × 8.80 = 26.40, leaving 3 items and 6.00, which is the
		// server's total too.
		swipeDelete(lines(lv, 1), 0);
		TestServer.waitFor(() -> saved().equals("3 6.00"));
		assertEquals("3 6.00", cart(uid));

		// Nothing is selected yet, so checkout starts no screen and shows a toast.
		assertNull(checkout(a));
		assertEquals("请选择要支付的商品", ShadowToast.getTextOfLatestToast());
		TextView all = a.findViewById(R.id.cb_shopping_cart_quanxuan);
		// Select-all selects every line and flips the button's text to 取消全选.
		all.performClick();
		idle();
		assertEquals("取消全选", all.getText().toString());
		List<ShoppingCartInfo> data = checkout(a);
		// One shop reaches checkout, with 2001×3; the 2003 line taken to zero is gone.
		assertEquals("1 2001 3", data.size() + " " + data.get(0).getProd_info().get(0).getProd_id() + " " + data.get(0).getProd_info().get(0).getProd_count());

		// The right-hand nav button empties the cart; the saved amount reads 0.0 while the server
		// reports 0.00.
		a.findViewById(R.id.tv_nav_right).performClick();
		TestServer.waitFor(() -> lv.getCount() == 0);
		assertEquals("0 0.0", saved());
		assertEquals("0 0.00", cart(uid));
	}

	@Test
	public void productPageGetsItsCountAndTheSavedTotalsBack() throws Exception {
		// 2001×1 at 2.00 and 2002×2: one more 2001 gives 4 items and 10.00, so 2002 costs 3.00.
		String uid = user("13900007002", new String[0], "2001:1", "2002:2");
		ShangpinDetailActivity product = productPage(1);
		product.findViewById(R.id.fl_shangpin_detail_count).performClick();
		Intent open = shadowOf(product).getNextStartedActivityForResult().intent;
		ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class, open).setup().get();
		ListView lv = loaded(a, 1);
		tap(lv, 0, 0, R.id.iv_shopping_cart_info_item_jia);
		TestServer.waitFor(() -> saved().equals("4 10.00"));
		idle();
		// deleting a line that is not the shop's last one updates the saved totals too
		swipeDelete(lines(lv, 0), 1);
		// Removing 2002 takes away 2 × 3.00, leaving 2 items and 4.00.
		TestServer.waitFor(() -> saved().equals("2 4.00"));

		a.findViewById(R.id.iv_nav_back).performClick();
		// Back returns 152, and its result intent is handed on to the product page.
		assertEquals(152, shadowOf(a).getResultCode());
		shadowOf(product).receiveResult(open, 152, shadowOf(a).getResultIntent());
		String shown = "";
		for (int id : new int[] {R.id.tv_shangpin_detail_num, R.id.tv_shangpin_detail_count, R.id.tv_shangpin_detail_money})
			shown += text(product, id) + " ";
		// The page shows its line's count, the cart's count and the amount from what the cart
		// screen returned.
		assertEquals("2 2 4.00 ", shown);
		// the page adds on from the count the cart screen left
		product.findViewById(R.id.iv_shangpin_detail_add).performClick();
		TestServer.waitFor(() -> text(product, R.id.tv_shangpin_detail_num).equals("3"));
		// The server's count is now 3, at 3 × 2.00 = 6.00.
		assertEquals("3 6.00", cart(uid));
	}

	@Test
	public void aLineTakenToZeroLeavesItsRowRightForTheNextLine() throws Exception {
		// 2001×1 at 2.00 and 2003×2 at 7.50, both from shop 101.
		user("13900007003", new String[0], "2001:1", "2003:2");
		ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ListView lv = loaded(a, 1);
		tap(lv, 0, 0, R.id.cb_shopping_cart_info_item_xuanze);
		tap(lv, 0, 0, R.id.iv_shopping_cart_info_item_jian);
		TestServer.waitFor(() -> saved().equals("2 15.00"));
		idle();
		// 2003 now fills row 0. It must show its own values, a visible minus button and an
		// unchecked box, not the removed line's state.
		View row = lines(lv, 0).getChildAt(0);
		assertEquals("[乐事薯片原味, 98, 7.50元/袋, 2]", TestServer.texts(row).toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_shopping_cart_info_item_jian).getVisibility());
		assertFalse(((CheckBox) row.findViewById(R.id.cb_shopping_cart_info_item_xuanze)).isChecked());
	}
}

/*
 * Tests the order confirmation screen and the cash-on-delivery page that follows it, under
 * Robolectric against the shared TestServer. Helpers reach the confirm screen from the cart or a
 * product page, wait until every shop's delivery fee has loaded, submit the order, and drive the
 * address picker. Some results are passed between screens by hand, since Robolectric does not
 * deliver them itself. Server calls then check the resulting orders and the cart. Cart helpers
 * such as user, loaded, tap, cart and texts come from ShoppingCartActivityTest and TestServer.
 */
package com.selnolin.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.TestServer;
import com.selnolin.muzhi_user.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.selnolin.TestServer.*;
import static com.selnolin.activity.ShoppingCartActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Confirming a retail order, and the cash-on-delivery page after it. */
@RunWith(RobolectricTestRunner.class)
public class DingdanConfirmActivityTest {
	static {
		TestServer.ensure();
	}

	@After
	public void settle() {
		// Resets server state after each test so that orders and carts do not carry over.
		TestServer.settle();
	}

	/** The confirm screen once every shop's fees have arrived. */
	static DingdanConfirmActivity confirm(Intent i, int shops) {
		DingdanConfirmActivity a = Robolectric.buildActivity(DingdanConfirmActivity.class, i).setup().get();
		// The fee line for each shop contains the free-delivery text once, so splitting on it
		// gives more pieces than shops only after every shop's line has loaded; with one shop, two
		// pieces are needed.
		TestServer.waitFor(() -> texts(a).toString().split("免配送费").length > shops);
		return a;
	}

	static DingdanConfirmActivity fromCart(int shops, int... checkLines) {
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ListView lv = loaded(cart, shops);
		// With no line numbers given, select-all checks the whole cart; otherwise each listed line
		// of the first shop group is ticked.
		if (checkLines.length == 0) cart.findViewById(R.id.cb_shopping_cart_quanxuan).performClick();
		for (int l : checkLines) tap(lv, 0, l, R.id.cb_shopping_cart_info_item_xuanze);
		// Lets the checkbox clicks settle before the settle button is pressed.
		idle();
		cart.findViewById(R.id.tv_shopping_cart_jiesuan).performClick();
		return confirm(shadowOf(cart).getNextStartedActivity(), shops);
	}

	static String orders(String uid) throws Exception {
		// The info array is returned as raw JSON text, so "[]" means the user has no matching
		// orders.
		return call("myOrderList", "user_id", uid, "status", 4).getJSONArray("info").toString();
	}

	/** Submits as cash on delivery; returns the Intent that opens the cash-on-delivery page. */
	static Intent submitCash(DingdanConfirmActivity a) {
		a.findViewById(R.id.btn_dingdan_confirm_submit).performClick();
		// The screen finishes only after the order call has answered, so waiting for this ensures
		// the order exists on the server.
		TestServer.waitFor(a::isFinishing);
		Intent next = started(a, CashDeliveryActivity.class);
		assertTrue(next.getBooleanExtra("isDelivery", false));
		return next;
	}

	/** The address screen the confirm screen opens, loaded with this many rows (+1 header). */
	static AddressActivity addresses(DingdanConfirmActivity a, IntentForResult[] r, int rows) {
		a.findViewById(R.id.ll_dingdan_confirm_addr).performClick();
		// The request is stored in r so the caller can pass the picker's result back through
		// receiveResult.
		r[0] = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(131, r[0].requestCode);
		AddressActivity addr = Robolectric.buildActivity(AddressActivity.class, r[0].intent).setup().get();
		// The row count includes the header, so rows = 3 means two addresses.
		TestServer.waitFor(() -> list(addr).getAdapter() != null && list(addr).getCount() == rows);
		idle();
		return addr;
	}

	static ListView list(AddressActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_address_list)).getRefreshableView();
	}

	@Test
	public void cashOrderOfTheCheckedLinesToAPickedAddress() throws Exception {
		String uid = user("13900007010", new String[] {"Wang", "Zhao"}, "2001:2", "2003:1");
		DingdanConfirmActivity a = fromCart(1, 0);
		// The total of 7.00 is 2 × 2.00 = 4.00 plus the 3.00 fee, which applies because 4.00 is
		// below the shop's 20.00 free-delivery amount.
		assertEquals("[返回, 确认订单, Wang, 13900007099, WangRoad1, 农夫山泉550ml, 销量320, ¥, 2.00, x, 2, 3.00元, "
				+ "邻里24小时便利店：配送费3.00元，满20.00元免配送费, 货到付款, 在线支付, 合计：¥7.00, 提交订单]", texts(a).toString());

		IntentForResult[] r = new IntentForResult[1];
		AddressActivity addr = addresses(a, r, 3);
		// Position 2 is the second address after the header; picking it finishes the picker with
		// result 132 and returns the chosen address.
		list(addr).performItemClick(list(addr).getChildAt(2), 2, 2);
		assertEquals(132, shadowOf(addr).getResultCode());
		// The picker's result is handed back by hand, which switches the receiver to the picked
		// address.
		shadowOf(a).receiveResult(r[0].intent, 132, shadowOf(addr).getResultIntent());
		assertEquals("Zhao", texts(a).get(2));
		((EditText) a.findViewById(R.id.et_dingdan_confirm_beizhu)).setText("knock");
		assertEquals("7.00", submitCash(a).getStringExtra("money"));
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());

		JSONObject o = new org.json.JSONArray(orders(uid)).getJSONObject(0);
		assertEquals("2 3 knock ZhaoRoad 1 2001", o.getString("status") + " " + o.getString("pay_type") + " " + o.getString("memo") + " "
				+ o.getJSONObject("delivery_address").getString("address") + " " + o.getJSONArray("prods").length() + " "
				+ o.getJSONArray("prods").getJSONObject(0).getString("prod_id"));
		// Only the checked line was ordered, so the unchecked line is left in the cart.
		assertEquals("1 7.50", cart(uid));
	}

	@Test
	public void afterACashOrderFromAProductPage() throws Exception {
		user("13900007011", new String[] {"Sun"}, "2001:1", "2007:1");
		Intent list = new Intent(RuntimeEnvironment.getApplication(), DianPuActivity.class)
				.putExtra("shop_type", "1").putExtra("is_weishop", "2").putExtra("profession_class", "1").putExtra("title", "便利超市");
		DianPuActivity shops = Robolectric.buildActivity(DianPuActivity.class, list).setup().get();
		ShangpinDetailActivity product = productPage(1);
		product.findViewById(R.id.btn_shangpin_detail_submit).performClick();
		DingdanConfirmActivity c = confirm(shadowOf(product).getNextStartedActivity(), 1);
		// Buying from a product page confirms only that product, even though the cart holds
		// another line.
		assertFalse(texts(c).contains("红富士苹果"));
		Intent done = submitCash(c);
		CashDeliveryActivity a = Robolectric.buildActivity(CashDeliveryActivity.class, done).setup().get();
		assertEquals("[返回, 货到付款, 恭喜，您已成功订购该商品！, 5.00元, 支付方式：货到付款, 请在收货时将货款当面交给配送员, 继续购物, 返回首页, 查看我的订单]",
				texts(a).toString());

		a.findViewById(R.id.tv_cash_delivery_help).performClick();
		started(a, HelpActivity.class);
		a.findViewById(R.id.btn_cash_delivery_gouwu).performClick();
		// Continue shopping closes the result page and the product page but keeps the shop list
		// open.
		assertTrue(a.isFinishing() && product.isFinishing() && !shops.isFinishing());

		a = Robolectric.buildActivity(CashDeliveryActivity.class, done).setup().get();
		a.findViewById(R.id.tv_cash_delivery_baobei).performClick();
		started(a, DingdanLingshouActivity.class);
		// Opening the order list also closes the shop list, so the list is built again before
		// going home is tested.
		assertTrue(a.isFinishing() && shops.isFinishing());
		shops = Robolectric.buildActivity(DianPuActivity.class, list).setup().get();
		a = Robolectric.buildActivity(CashDeliveryActivity.class, done).setup().get();
		a.findViewById(R.id.btn_cash_delivery_shouye).performClick();
		assertTrue(a.isFinishing() && shops.isFinishing());
	}

	@Test
	public void eachShopAddsItsFeeBelowItsFreeDeliveryAmountAndOnlinePaymentSubmitsNothing() throws Exception {
		String uid = user("13900007012", new String[] {"Chen"}, "2001:10", "2007:1");
		DingdanConfirmActivity a = fromCart(2);
		// 20.00 reaches shop 101's free-delivery amount of 20.00; 8.80 stays below shop 102's 30.00 (fee 2.00)
		assertTrue(texts(a).containsAll(List.of("2.00元", "合计：¥30.80")));

		a.findViewById(R.id.rb_dingdan_confirm_online).performClick();
		a.findViewById(R.id.btn_dingdan_confirm_submit).performClick();
		// Choosing online payment opens the payment screen instead of placing an order, which the
		// empty order list below confirms.
		next(a, PayOnlineActivity.class);
		idle();
		assertEquals("[]", orders(uid));

		a.findViewById(R.id.rb_dingdan_confirm_cash).performClick();
		// Switching back to cash places the order with the same 30.80 total.
		assertEquals("30.80", submitCash(a).getStringExtra("money"));
		// One order is created per shop, and both shops' lines leave the cart.
		assertEquals(2, new org.json.JSONArray(orders(uid)).length());
		assertEquals("0 0.00", cart(uid));
	}

	@Test
	public void addressScreenResultsChangeTheReceiver() throws Exception {
		// logged in before the addresses were made: no default stored, nothing to deliver to yet
		String uid = shopper("13900007013");
		addProd(uid, "2001:1");
		DingdanConfirmActivity a = confirm(new Intent(RuntimeEnvironment.getApplication(), DingdanConfirmActivity.class).putExtra("shop_id", "101"), 1);
		a.findViewById(R.id.btn_dingdan_confirm_submit).performClick();
		assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ll_dingdan_confirm_addr).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(131, r.requestCode);

		// 134: an address other than the chosen one was edited; with none chosen the stored default is taken
		address(uid, "Zhou");
		address(uid, "Wu");
		shopper("13900007013"); // stores the server's default address, as the address screen does
		shadowOf(a).receiveResult(r.intent, 134, null);
		// Index 2 is the receiver's name and index 4 the address line, which are filled from the
		// stored default once result 134 arrives.
		assertEquals("Zhou ZhouRoad1", texts(a).get(2) + " " + texts(a).get(4));

		// 133: no address left
		shadowOf(a).receiveResult(r.intent, 133, null);
		// After result 133 the confirm screen clears the receiver and shows no address.
		assertFalse(texts(a).contains("Zhou"));
		a.findViewById(R.id.btn_dingdan_confirm_submit).performClick();
		assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());
		// Submitting without an address places no order.
		assertEquals("[]", orders(uid));
	}
}

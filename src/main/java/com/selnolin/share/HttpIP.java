/*
 * Exposes every server call as a public static String, built once at class initialisation by
 * appending a fixed path to the base address. Because the base is read only then, setting the
 * system property later has no effect on these values. The fields are not final, so any code can
 * reassign one at run time, and every later reader sees the change.
 */
package com.selnolin.share;

/**
 * The shop server's endpoints: each is its own path on one base address, which comes from the
 * system property muzhi.server (loopback by default).
 */
public class HttpIP {

	/**
	 * The base must end with a slash, since each path is appended with no separator; without it, a
	 * base ending in a port number runs straight into addCollect.
	 */
	private static final String BASE = System.getProperty("muzhi.server", "http://127.0.0.1:8080/");

	/**
	 * Each field's name equals its path segment, so a new endpoint is one more line of this form;
	 * keep the two identical, as nothing else maps names to paths here.
	 */
	public static String addCollect = BASE + "addCollect";
	public static String addComment = BASE + "addComment";
	public static String addNotice = BASE + "addNotice";
	public static String addProd = BASE + "addProd";
	public static String cancelOrder = BASE + "cancelOrder";
	public static String clearCart = BASE + "clearCart";
	public static String commentList = BASE + "commentList";
	public static String delAddress = BASE + "delAddress";
	public static String delCollect = BASE + "delCollect";
	public static String delNotice = BASE + "delNotice";
	public static String delOrder = BASE + "delOrder";
	public static String delProdInCart = BASE + "delProdInCart";
	public static String editNotice = BASE + "editNotice";
	public static String finishOrder = BASE + "finishOrder";
	public static String getAddressList = BASE + "getAddressList";
	public static String getCityList = BASE + "getCityList";
	public static String getCollectList = BASE + "getCollectList";
	public static String getCommunityList = BASE + "getCommunityList";
	public static String getDistrictList = BASE + "getDistrictList";
	/**
	 * Paths are kept exactly as written, mixed case and spellings such as getShopingCartData
	 * included; altering one changes the address requested.
	 */
	public static String getGJId = BASE + "getGJId";
	public static String getNickAndAvatar = BASE + "getNickAndAvatar";
	public static String getNoticeDetail = BASE + "getNoticeDetail";
	public static String getProdListByClass = BASE + "getProdListByClass";
	public static String getProvinceList = BASE + "getProvinceList";
	public static String getRetailShopClass = BASE + "getRetailShopClass";
	public static String getRetailShopList = BASE + "getRetailShopList";
	public static String getServShopDetail = BASE + "getServShopDetail";
	public static String getServShopList = BASE + "getServShopList";
	public static String getShopClassList = BASE + "getShopClassList";
	public static String getShopDetail = BASE + "getShopDetail";
	public static String getShopingCartData = BASE + "getShopingCartData";
	public static String getVerifyCode = BASE + "getVerifyCode";
	public static String getWeiShopList = BASE + "getWeiShopList";
	public static String isCollect = BASE + "isCollect";
	public static String modifyCommunityAddress = BASE + "modifyCommunityAddress";
	public static String modifyNickname = BASE + "modifyNickname";
	public static String myOrderDetail = BASE + "myOrderDetail";
	public static String myOrderList = BASE + "myOrderList";
	public static String myServeOrderDetail = BASE + "myServeOrderDetail";
	public static String myServeOrderList = BASE + "myServeOrderList";
	/**
	 * nGetNoticeList and uGetNoticeList are separate paths, and the leading letter is part of
	 * each.
	 */
	public static String nGetNoticeList = BASE + "nGetNoticeList";
	public static String praise = BASE + "praise";
	public static String queryShopByKey = BASE + "queryShopByKey";
	public static String queryShopByKeyAndPro = BASE + "queryShopByKeyAndPro";
	public static String serveShopSubmit = BASE + "serveShopSubmit";
	public static String setDefaultAddress = BASE + "setDefaultAddress";
	public static String showCart = BASE + "showCart";
	public static String showCommonTel = BASE + "showCommonTel";
	public static String slider = BASE + "slider";
	public static String sliderDetail = BASE + "sliderDetail";
	public static String submitOrder = BASE + "submitOrder";
	public static String uGetNoticeList = BASE + "uGetNoticeList";
	public static String updAddress = BASE + "updAddress";
	public static String userLogin = BASE + "userLogin";
	public static String version = BASE + "version";
}

/*
 * Integer codes that the shop screens use for activity requests and results.
 */
package com.solromex.tjnm.shop;

public class ShopConstant {
	public final static int REQUEST_CODE_EDIT = 0x03E9;
	public final static int REQUEST_CODE_SELECT = 0x03EA;
	public final static int REQUEST_CODE_ORDER_LIST = 0x03EB;
}

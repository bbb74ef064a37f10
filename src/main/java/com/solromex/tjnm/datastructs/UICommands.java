/*
 * Int command codes for the UI layer, each group in its own thousands block.
 */
package com.solromex.tjnm.datastructs;

/**
 * UI层的命令集
 */

public class UICommands {

	/**
	 * 响应http请求
	 */
	public static final int ON_SEND_RESPONSE = 1001;
	
	
	public static final int EXIT = 2001;
	
	
	/**
	 * 兑换完成跳转
	 */
	public static final int EXCHANGE_FINISH = 3001;

}

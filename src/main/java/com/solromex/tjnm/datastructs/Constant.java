/*
 * Request paths for the app's server, plus the server base and the parts of image addresses, all
 * as static strings. A caller builds a full address by plain concatenation, ServerURL followed by
 * one relative path, and no separator is inserted. The cart adapter builds an image address as
 * ServerURL + PIC + the item's picture name + PIC_SIZE_80_80. Every field is public static and not
 * final, so any code can reassign one at run time, and every caller that reads it later gets the
 * new value. Several paths come in pairs that differ only by an ".html" suffix or a trailing Del,
 * and each pair member is a separate literal.
 */
package com.solromex.tjnm.datastructs;

import java.io.File;

/**
 * Every member is static, so callers read them as Constant.NAME and need no instance.
 */
public class Constant {
	/**
	 * Base for every relative path; because it ends with a slash, most paths are written without a
	 * leading one, so ServerURL + LOGIN reads as the base followed directly by login/login.
	 * Reassigning it changes every address built afterwards.
	 */
	public static String ServerURL = "http://app.portal.example/nm-portal/";

	

	// 登陆
	public static String LOGIN = "login/login";
	// 注册
	public static String REGISTER = "login/register";
	// 注册
	public static String REGISTER_ADD_PERSONINFO = "interceptor/cablebutler/userAddInfo";

	
	
	// 社区首页
	public static String COMMUNITY = "interceptor/note/index";
	// 社区轮播接口
	public static String COMMUNITY_AD = "ad/query";
	
	// 商城首页
	public static String SHOP = "item/home";
	
	// 帖子列表
	public static String POST_LIST = "interceptor/note/noteList";
	
	
	// 我的帖子列表
	public static String MY_POST_LIST = "interceptor/note/showMyNote";
	
	// 商品列表
	public static String GOODS_RECOMMEND_LIST = "item/recommend";
	
	/**
	 * Listed beside GOODS_RECOMMEND_LIST under the same item/ prefix; both are joined to ServerURL
	 * the same way.
	 */
	public static String GOODS_NEW_LIST = "item/newitem";
	
	// 商品详情
	public static String GOODS_DETAIL = "item/query";
	
	/**
	 * The value is GOODS_DETAIL's path with ".html" appended; they are separate literals, so
	 * editing one leaves the other unchanged.
	 */
	public static String GOODS_DETAIL_HTML = "item/query.html";
	
	//帖子详情
	public static String POST_DETAIL = "interceptor/note/noteDetail.html";
	//发表帖子
	public static String SEND_POST = "interceptor/note/sendNote";
	//上传帖子图片
	public static String IMG_UPLOAD = "file/oracle/ardupload";
	
	
	
	
	
	// 节目单
	public static String PROGRAM = "cabletv/index.html";
	
	// 节目详情
	public static String PROGRAMDETAILS = "cabletv/tvtrailer";
		
	// 节目点播
	public static String PROGRAM_DIANBO = "interceptor/video/index";
	
	/**
	 * Like most entries in this group, it lives under interceptor/video/ and is used relative to
	 * ServerURL.
	 */
	public static String PROGRAM_DIANBO_LIST = "interceptor/video/list";
	
	/**
	 * Same interceptor/video/ prefix as the entries around it; only the last segment differs.
	 */
	public static String PROGRAM_DIANBO_CHANNEL_LIST = "interceptor/video/channelList";

	/**
	 * Used exactly as spelled here, since the string is sent as given and a changed spelling would
	 * change the request path.
	 */
	public static String PROGRAM_DIANBO_FILM_LIST = "interceptor/video/filmlList";
	
	/**
	 * The only entry in this group that ends in ".html".
	 */
	public static String PROGRAM_DIANBO_DETAILS = "interceptor/video/getVideoDetails.html";
	
	/**
	 * Paired with PROGRAM_DIANBO_DETAILS_NODIANZAN, whose path is this one with Del appended;
	 * NOTE_DETAILS_DIANZAN and NOTE_DETAILS_NODIANZAN follow the same pattern under
	 * interceptor/note/.
	 */
	public static String PROGRAM_DIANBO_DETAILS_DIANZAN = "interceptor/video/videoPraise";
	
	/**
	 * This path is PROGRAM_DIANBO_DETAILS_DIANZAN's path plus the Del suffix.
	 */
	public static String PROGRAM_DIANBO_DETAILS_NODIANZAN = "interceptor/video/videoPraiseDel";
	
	/**
	 * Same last segment, sendComment, as NOTE_DISCUSS, but under interceptor/video/ instead of
	 * interceptor/note/.
	 */
	public static String PROGRAM_DIANBO_DETAILS_COMMENT = "interceptor/video/sendComment";
	
	/**
	 * Same last segment, sendCommentReply, as NOTE_DISCUSS_HUIFU, but under the video prefix.
	 */
	public static String PROGRAM_DIANBO_DETAILS_COMMENT_REPLY = "interceptor/video/sendCommentReply";
	
	/**
	 * Unlike the rest of this group, the path has no interceptor/ prefix and starts at video/.
	 */
	public static String PROGRAM_DIANBO_DETAILS_LOOKUP_COMMENT = "video/videoComment";
	
	
	
	// 用户管家首页
	public static String MANAGER = "interceptor/cablebutler/index";
	
	// 用户签到
	public static String MANAGER_SIGN = "interceptor/sign/toSign";
	
	
	// 个人信息
	public static String PERSONALINFO = "interceptor/cablebutler/index";
	//修改密码
	public static String MODIFYPWD = "interceptor/cablebutler/updatepassword";
	//我的有线卡
	public static String MYCARD = "interceptor/cablebutler/usercardlisttwo";
	//未绑定还卡
	public static String USERCARD_UPDATE = "cablebutler/usercardupdate"; 
		
	// 我的有线卡——解绑定
	public static String MYCARD_NOTBIND = "interceptor/login/deleteusercard";
	//绑定有限卡
	public static String BINDMYCARD = "interceptor/login/bindingusercard";
	//修改个人信息
	public static String SAVEPERSONALINFO = "interceptor/cablebutler/userupdate";
	
	
	
	
	// 图片地址
	public static String PIC =  "pic/";        
	/**
	 * Appended after the picture name in an image address: separator, "960", separator, "360". The
	 * digits in the field name are not the digits in the value, so go by the value.
	 */
	public static String PIC_SIZE_320_120 = File.separator + "960" + File.separator + "360";
	/**
	 * Suffix of separator, "300", separator, "240", appended after the picture name.
	 */
	public static String PIC_SIZE_100_80 = File.separator + "300" + File.separator + "240";
	/**
	 * Suffix used by the cart adapter; with a picture name abc and "/" as File.separator,
	 * ServerURL + PIC + "abc" + this gives the base followed by pic/abc/240/240.
	 */
	public static String PIC_SIZE_80_80 = File.separator + "240" + File.separator + "240";
	
	// 删除帖子
	public static String DELETE_POST = "interceptor/note/deleteNote";
	
	// 兑吧列表
	public static String SHOP_EXCHANGE_LIST = "item/coinList";
	
	// 购买列表
	public static String SHOP_BUY_LIST = "item/cashList";
	
	// 抽奖列表
	public static String LOTTERY_LIST = "interceptor/winPrize/getPrize";
	
	// 中奖地址 
	public static String LOTTERY_ADDRESS = "winPrize/addAddressTwo";
	
	// 中奖活动
	public static String LOTTERY_ACTIVITY = "winPrize/html";
	
	// 我的兑换码
	public static String EXCHANGE_MY_EXCHANGECODE = "interceptor/exchangeCode/showMyExchangeCode";
	// 兑换兑换码
	public static String EXCHANGE_EXCHANGE_EXCHANGECODE = "interceptor/exchangeCode/exchange";
	
	// 商品评论
	public static String SHOP_ITEM_COMMENT_LIST = "item/itemComment";
	
	// 收货地址列表
	public static String SHOP_ADDRESS_LIST = "interceptor/address/addressList";
	
	// 新增收货地址
	public static String SHOP_ADDRESS_SAVE = "interceptor/address/save";
	
	// 编辑收货地址
	public static String SHOP_ADDRESS_UPDATE = "address/update";
	
	// 删除收货地址
	public static String SHOP_ADDRESS_DEL = "address/delete";
	
	// 提交订单获取生成的订单信息
	public static String SHOP_GET_ORDER = "interceptor/order/getOrder";
	
	// 金币购买
	public static String SHOP_COIN_BUY = "interceptor/order/coinBuy";
	
	// 正常购买
	public static String SHOP_SHOPPING = "interceptor/order/shopping";
	
	//购物车列表
	public static String SHOP_SHOPPING_LIST = "interceptor/order/shoppingList";
	
	//删除购物车订单
	public static String SHOP_SHOPPING_DELETE = "interceptor/order/shoppingDelete";
	
	//更新购物车商品数量
	public static String SHOP_UPDATE_NUM = "interceptor/order/updateNum";
	//根据商品id查找商品库存
	public static String SHOP_STOCK_NUM = "item/selectStockNum";
	
	// 订单状态确认
	public static String QUERY_RESULT = "wechat/queryResult";
	
	// 订单状态确认
	public static String QUERY_RESULT_CHARGE = "bill/queryResult";
	// 删除微信生成的没有支付时的订单
	public static String QUERY_RESULT_CHARGE_DELETE = "bill/delete";
	
	
	
	// 生成订单
	public static String SEND_PREPAY = "wechat/sendPrepay";
	
	// 获取默认地址
	public static String DEFAULT_ADDRESS = "interceptor/address/defaultAddress";
	// 设置默认地址
	public static String SET_DEFAULT_ADDRESS = "interceptor/address/setDefaultAddress";
	
	
	// 获取用户订单
	public static String ORDER_LIST = "/interceptor/order/orderList";
	// 删除用户订单
	public static String ORDER_DELETE = "/interceptor/order/orderDeleteTwo";
	// 取消用户订单
	public static String ORDER_CANCEL = "/interceptor/order/orderDelete";
	// 订单详情
	public static String ORDER_DETAIL = "/interceptor/order/orderQuery";
	
	// 发表评论
	public static String SEND_COMMENT = "/interceptor/order/sendComment";
	
	// 营业厅列表
	public static String BUSINESS_HALL = "/businessHall/getList";
	
	// 帖子评论
	public static String NOTE_COMMENT = "note/noteComment";
	// 发表评论
	public static String NOTE_DISCUSS = "interceptor/note/sendComment";
	// 发表回复
	public static String NOTE_DISCUSS_HUIFU = "interceptor/note/sendCommentReply";
	
	// 帖子点赞
	public static String NOTE_DETAILS_DIANZAN = "interceptor/note/notePraise";
	
	// 帖子取消点赞
	public static String NOTE_DETAILS_NODIANZAN = "interceptor/note/notePraiseDel";
		
	// 账户详情-费用
	public static String MYCARD_DETAILS_BILL = "bossquery/mybill";
	
	// 账户详情-修改密码
	public static String MYCARD_DETAILS_MODIFYPWD = "bossupdate/modifypassword";
	
	// 账户详情-可订购节目
	public static String MYCARD_DETAILS_ORDERABLE_PROGRAM = "product/canOrder";
	// 账户详情-可订购节目 -详情
	public static String MYCARD_DETAILS_ORDERABLE_PROGRAM_DETAILS = "product/productDetails.html";
	// 账户详情-可订购节目 -提示
	public static String MYCARD_DETAILS_ORDERABLE_PROGRAM_DETAILS_TIP = "parameter/getValue";
	// 账户详情-已订购节目
	public static String MYCARD_DETAILS_ORDERED_PROGRAM = "bossquery/onorder";
	
	// 账户详情-缴费
	public static String MYCARD_DETAILS_CHARGE = "interceptor/bill/getBill";
	// 节目退订
	public static String PROGRAM_CANCEL_ORDER = "bossupdate/programquit";
	
	// 选择别的终端
	public static String CHOOSE_ZHONGDUAN = "interceptor/cablebutler/usercardlist";
	
	
	
	
	// 机顶盒-信息1
	public static String MYCARD_DETAILS_CUSTOMER_INFO = "bossquery/customerinfo";
	// 机顶盒-信息2
	public static String MYCARD_DETAILS_SUBSCRIBER_INFO = "bossquery/subscriberinfo";
	// 机顶盒-信息3
	public static String MYCARD_DETAILS_ACCOUNT_BOOK = "bossquery/queryaccountbookbycustId";
	
	// 订购节目
	public static String MY_PROGRAM_ORDER = "bossupdate/programorder";
	
	
	//获取验证码
	public static String GET_CODE = "shortMessageInterface/sendShortMessage";
	
	//重置密码
	public static String RESETPWD = "login/resetpwd";
	
	//第三方登陆
	public static String THIRD_PARTY_LOGIN = "login/otherLogin";
	
	//是否是第三方登陆绑定
	public static String THIRD_PARTY_LOGIN_IS_BIND = "login/checkOther";
	
	//第三方登陆绑定无密码标识
	public static String THIRD_PARTY_LOGIN_NO_PWD = "interceptor/cablebutler/upPassword";
	//上传推送用户信息
	public static String PUSH_UPLOAD_USERINFO = "login/updateCloudInfo";
	//获取认证码
	public static String GET_AUTH_CODE = "smsService/sendVerify";
	//充值
	public static String MYCARD_DETAILS_CHARGE_CHARGECARD = "bossbusiness/rechargecard";
	
	//获取工单列表
	public static String WORKORDER_LIST = "qudaosend/orderlist";
	//获取工单详情
	public static String WORKORDER_DETAILS = "qudaosend/orderInfo";
	//获取评价信息
	public static String EVALUATE_INFO = "qudaosend/evaluateInfo";
	//提交评估信息
	public static String WORKORDER_EVALUATE = "qudaosend/updateevaluate";
	//提交消息
	public static String SEND_MSG = "wangfu/appreceive";
	
	//注册环信
	public static String HX_REGISTER = "/login/registerhx";
}

package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Portal area: shop orders (cash and coins) and their WeChat payments. */
public class Orders {

	static final String APP_ID = "wxportal0000000001";
	static final String PARTNER_ID = "1230000001";

	/** One order with the goods, prices and delivery address it was made with. */
	static class Order {
		int id, type, status;
		String owner, time, name, phone, address;
		double money;
		boolean paid, hidden;
		/** {itemId, number, itemCoast, itemFreight} per goods. */
		final JSONArray items = new JSONArray();
	}

	private final Portal portal;
	private final Map<Integer, Order> orders = new LinkedHashMap<>();
	private final Random random = new Random();
	private int nextId = 10001;

	Orders(Portal portal) {
		this.portal = portal;
		portal.route("interceptor/order/getOrder", this::cashOrder);
		portal.route("interceptor/order/coinBuy", this::coinOrder);
		portal.route("wechat/sendPrepay", this::sendPrepay);
		portal.route("wechat/queryResult", this::queryResult);
		portal.route("interceptor/order/orderList", this::orderList);
		portal.route("interceptor/order/orderQuery", this::orderQuery);
		portal.route("interceptor/order/orderDelete", this::cancelOrder);
		portal.route("interceptor/order/orderDeleteTwo", this::deleteOrder);
		portal.route("interceptor/order/sendComment", this::sendComment);
	}

	/**
	 * Orders goods as the app's order call does (type 1 cash, 2 coins), to the user's default
	 * address; items are pairs of itemId and number. The order's id, or 0 when refused.
	 */
	public int add(Accounts.User user, int type, int... items) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < items.length; i += 2) {
			list.put(new JSONObject().put("itemId", items[i]).put("number", items[i + 1]));
		}
		JSONObject body = new JSONObject().put("addressId", "" + portal.shop.defaultOf(user.phone).id).put("item", list);
		Portal.Call call = new Portal.Call("", body, user);
		JSONObject answer = type == 1 ? cashOrder(call) : coinOrder(call);
		return "0".equals(answer.getString("result")) ? nextId - 1 : 0;
	}

	/** WeChat has paid the unpaid cash order (only a test says so): it awaits delivery. */
	public void pay(int orderId) {
		if (move(orderId, 1, 2)) {
			orders.get(orderId).paid = true;
		}
	}

	/** The paid order is shipped. */
	public void ship(int orderId) {
		move(orderId, 2, 3);
	}

	/** The shipped order is received. */
	public void receive(int orderId) {
		move(orderId, 3, 4);
	}

	/** The order's status, or 0 when there is none. */
	public int status(int orderId) {
		return orders.containsKey(orderId) ? orders.get(orderId).status : 0;
	}

	private boolean move(int orderId, int from, int to) {
		Order order = orders.get(orderId);
		if (order == null || order.status != from) {
			return false;
		}
		order.status = to;
		return true;
	}

	/** Makes the order from the call's address and items; null, or why it is refused. */
	private String fill(Order order, Portal.Call call) throws Exception {
		Shop.Address a = portal.shop.address(call.user, call.body.optString("addressId"));
		JSONArray items = call.body.optJSONArray("item");
		if (a == null) {
			return "请选择收货地址";
		}
		if (items == null || items.length() == 0) {
			return "请选择商品";
		}
		order.owner = call.user.phone;
		order.name = a.name;
		order.phone = a.phone;
		order.address = a.address;
		for (int i = 0; i < items.length(); i++) {
			int itemId = items.getJSONObject(i).optInt("itemId");
			int number = items.getJSONObject(i).optInt("number");
			JSONObject g = portal.shop.goods(itemId);
			if (g == null || g.getInt("type") != order.type) {
				return "商品不存在";
			}
			if (number < 1 || number > g.getInt("stockNum")) {
				return g.getString("itemTitle") + "库存不足";
			}
			order.items.put(new JSONObject().put("itemId", itemId).put("number", number)
					.put("itemCoast", g.get("itemCoast")).put("itemFreight", g.get("itemFreight")));
			order.money += g.getDouble("itemCoast") * number + g.getDouble("itemFreight");
		}
		order.money = Math.round(order.money * 100) / 100.0;
		return null;
	}

	/** Keeps the order: its goods leave the stock and the user's cart. */
	private void take(Order order, Accounts.User user) throws Exception {
		order.id = nextId++;
		order.time = Portal.now();
		for (int i = 0; i < order.items.length(); i++) {
			JSONObject item = order.items.getJSONObject(i);
			JSONObject g = portal.shop.goods(item.getInt("itemId"));
			g.put("stockNum", g.getInt("stockNum") - item.getInt("number"));
			portal.shop.cart(user).remove(item.getInt("itemId"));
		}
		orders.put(order.id, order);
	}

	private JSONObject cashOrder(Portal.Call call) throws Exception {
		Order order = new Order();
		order.type = 1;
		order.status = 1;
		String refused = fill(order, call);
		if (refused != null) {
			return Portal.fail(refused);
		}
		take(order, call.user);
		return prepay(order).put("out_trade_no", "" + order.id);
	}

	private JSONObject coinOrder(Portal.Call call) throws Exception {
		Order order = new Order();
		order.type = 2;
		order.status = 2;
		String refused = fill(order, call);
		if (refused == null && call.user.userCoin < order.money) {
			refused = "金币不足";
		}
		if (refused != null) {
			return Portal.fail(refused);
		}
		call.user.userCoin -= (int) order.money;
		take(order, call.user);
		return Portal.ok("兑换成功");
	}

	/** The seven fields the app hands to WeChat for the unpaid order, signed. */
	private JSONObject prepay(Order order) throws Exception {
		String time = "" + System.currentTimeMillis() / 1000;
		String nonce = Long.toHexString(random.nextLong());
		String prepayId = "wx" + time + order.id;
		String text = "appid=" + APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + PARTNER_ID
				+ "&prepayid=" + prepayId + "&timestamp=" + time;
		// The fields are joined in the sorted order WeChat Pay signs them, and the MD5 is written
		// as 32 upper-case hex digits. Unlike WeChat Pay, no "&key=" and merchant key is added
		// before hashing, so only the app's own checks can accept this sign.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return Portal.ok("").put("appid", APP_ID).put("partnerid", PARTNER_ID).put("prepayid", prepayId)
				.put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", time)
				.put("sign", String.format("%032X", new BigInteger(1, md5)));
	}

	private JSONObject sendPrepay(Portal.Call call) throws Exception {
		Order order = orders.get(call.body.optInt("out_trade_no"));
		if (order == null || order.type != 1) {
			return Portal.fail("订单不存在");
		}
		return order.status == 1 ? prepay(order) : Portal.fail("订单已支付或已关闭");
	}

	/** The caller's own order named by orderId, unless deleted; or null. */
	private Order own(Portal.Call call) {
		Order order = orders.get(call.body.optInt("orderId"));
		return order != null && order.owner.equals(call.user.phone) && !order.hidden ? order : null;
	}

	/** The order as list rows send it, each item the goods object with the order's number and prices. */
	private JSONObject row(Order order) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < order.items.length(); i++) {
			JSONObject item = order.items.getJSONObject(i);
			items.put(portal.shop.row(item.getInt("itemId")).put("number", item.get("number"))
					.put("itemCoast", item.get("itemCoast")).put("itemFreight", item.get("itemFreight")));
		}
		return new JSONObject().put("orderId", order.id).put("orderType", order.type)
				.put("orderStatus", order.status).put("orderCreateTime", order.time).put("items", items);
	}

	private static boolean holds(Order order, int itemId) {
		for (int i = 0; i < order.items.length(); i++) {
			if (order.items.optJSONObject(i).optInt("itemId") == itemId) {
				return true;
			}
		}
		return false;
	}

	/** Closes the unpaid order; its goods go back to the stock. */
	private void cancel(Order order) throws Exception {
		order.status = 7;
		for (int i = 0; i < order.items.length(); i++) {
			JSONObject item = order.items.getJSONObject(i);
			JSONObject g = portal.shop.goods(item.getInt("itemId"));
			g.put("stockNum", g.getInt("stockNum") + item.getInt("number"));
		}
	}

	private JSONObject orderList(Portal.Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (Order order : orders.values()) {
			if (order.owner.equals(call.user.phone) && !order.hidden) {
				rows.add(0, row(order));
			}
		}
		return Portal.ok("").put("order", Portal.page(new JSONArray(rows),
				call.body.optInt("pageNo", 1), call.body.optInt("pageSize", 15)));
	}

	private JSONObject orderQuery(Portal.Call call) throws Exception {
		Order order = own(call);
		return order == null ? Portal.fail("订单不存在") : Portal.ok("").put("order", row(order)
				.put("orderName", order.name).put("orderPhone", order.phone).put("orderAddress", order.address));
	}

	private JSONObject cancelOrder(Portal.Call call) throws Exception {
		Order order = own(call);
		if (order == null || order.status != 1) {
			return Portal.fail("该订单不能取消");
		}
		cancel(order);
		return Portal.ok("订单已取消");
	}

	private JSONObject deleteOrder(Portal.Call call) throws Exception {
		Order order = own(call);
		if (order == null || order.status == 2 || order.status == 3) {
			return Portal.fail("该订单不能删除");
		}
		String msg = order.status == 1 ? "订单已取消" : "订单已删除";
		if (order.status == 1) {
			cancel(order);
		}
		order.hidden = true;
		return Portal.ok(msg);
	}

	private JSONObject sendComment(Portal.Call call) throws Exception {
		Order order = own(call);
		JSONArray comments = call.body.optJSONArray("itemComment");
		if (order == null || order.status != 4 || comments == null) {
			return Portal.fail("该订单不能评价");
		}
		for (int i = 0; i < comments.length(); i++) {
			if (comments.getJSONObject(i).optString("commentDec").trim().isEmpty()) {
				return Portal.fail("评价内容不能为空");
			}
			if (!holds(order, comments.getJSONObject(i).optInt("itemId"))) {
				return Portal.fail("订单中没有该商品");
			}
		}
		for (int i = 0; i < comments.length(); i++) {
			portal.shop.review(comments.getJSONObject(i).getInt("itemId"), call.user,
					comments.getJSONObject(i).getString("commentDec"));
		}
		order.status = 9;
		return Portal.ok("评价成功");
	}

	private JSONObject queryResult(Portal.Call call) throws Exception {
		Order order = orders.get(call.body.optInt("out_trade_no"));
		return order != null && order.paid ? Portal.ok("支付成功") : Portal.fail("未支付");
	}
}

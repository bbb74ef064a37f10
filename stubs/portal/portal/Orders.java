package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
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
		boolean paid;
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
		order.time = Shop.now();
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

	private JSONObject queryResult(Portal.Call call) throws Exception {
		Order order = orders.get(call.body.optInt("out_trade_no"));
		return order != null && order.paid ? Portal.ok("支付成功") : Portal.fail("未支付");
	}
}

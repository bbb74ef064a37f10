package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Portal area: the BOSS side of user cards: customers with their card passwords, balances, monthly
 * bills and terminals, card bindings per user (one default), single-use vouchers, WeChat recharge
 * bills, the orderable product catalogue and the products ordered per terminal.
 */
public class Boss {

	/** Bill rows a page of bossquery/mybill holds. */
	static final int BILL_PAGE = 10;
	/** Orderable products a page of product/canOrder holds at most. */
	static final int PRODUCT_PAGE = 10;

	private final JSONObject seed = Portal.seed("boss");
	/** Customers by cusId; their card number is cusCode. */
	private final Map<String, JSONObject> customers = new HashMap<>();
	/** Each user's bindings {cardId, type, status}, by phone. */
	private final Map<String, List<JSONObject>> bindings = new HashMap<>();
	private final Set<String> usedVouchers = new HashSet<>();
	/** WeChat recharge bills {cardId, money, paid} by out_trade_no. */
	public final Map<String, JSONObject> recharges = new HashMap<>();

	Boss(Portal portal) {
		JSONArray list = seed.optJSONArray("customers");
		for (int i = 0; i < list.length(); i++) {
			customers.put(list.optJSONObject(i).optString("cusId"), list.optJSONObject(i));
		}
		portal.route("interceptor/cablebutler/usercardlisttwo", this::cardList);
		portal.route("bossquery/queryaccountbookbycustId", this::accountBook);
		portal.route("cablebutler/usercardupdate", this::setDefault);
		portal.route("interceptor/login/bindingusercard", this::bindCard);
		portal.route("interceptor/login/deleteusercard", this::unbind);
		portal.route("bossquery/customerinfo", this::customerInfo);
		portal.route("bossupdate/modifypassword", this::modifyPassword);
		portal.route("bossbusiness/rechargecard", this::rechargeCard);
		portal.route("interceptor/bill/getBill", this::getBill);
		portal.route("bill/queryResult", this::queryResult);
		portal.route("bill/delete", this::deleteBill);
		portal.route("bossquery/mybill", this::myBill);
		portal.route("interceptor/cablebutler/usercardlist", this::cardTerminals);
		portal.route("bossquery/subscriberinfo", this::terminals);
		portal.route("bossquery/onorder", this::onOrder);
		portal.route("product/canOrder", this::canOrder);
		portal.route("product/productDetails.html", this::productDetails);
		portal.route("bossupdate/programorder", call -> changeOrder(call, true));
		portal.route("bossupdate/programquit", call -> changeOrder(call, false));
		JSONArray products = seed.optJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			portal.pictures.seed(products.optJSONObject(i).opt("productPic"));
		}
	}

	/** The customer whose card number or cusId this is, or null. */
	public JSONObject customer(String code) {
		for (JSONObject c : customers.values()) {
			if (c.optString("cusCode").equals(code) || c.optString("cusId").equals(code)) {
				return c;
			}
		}
		return null;
	}

	/** The user's bindings; the first one bound is the default. */
	public List<JSONObject> bindings(Accounts.User user) {
		return bindings.computeIfAbsent(user.phone, phone -> new ArrayList<>());
	}

	/** Binds a card to the user with type 1..3 (户主, 家属, 租户). */
	public void bind(Accounts.User user, String cardId, int type) throws Exception {
		List<JSONObject> list = bindings(user);
		list.add(new JSONObject().put("cardId", cardId).put("type", type).put("status", list.isEmpty() ? 1 : 0));
	}

	private JSONObject binding(Accounts.User user, String cardId) {
		for (JSONObject b : bindings(user)) {
			if (b.optString("cardId").equals(cardId)) {
				return b;
			}
		}
		return null;
	}

	/** The customer's terminal whose key has this value, or null. */
	public JSONObject terminal(JSONObject customer, String key, String value) throws Exception {
		JSONArray list = customer == null ? new JSONArray() : customer.getJSONArray("terminals");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The catalogue product with this code or id, or null. */
	JSONObject product(String key, String value) throws Exception {
		JSONArray products = seed.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).optString(key).equals(value)) {
				return products.getJSONObject(i);
			}
		}
		return null;
	}

	/** Pays a recharge bill as WeChat would (test hook): the card's prestore account is credited. */
	public boolean payBill(String outTradeNo) throws Exception {
		JSONObject bill = recharges.get(outTradeNo);
		if (bill == null || bill.getBoolean("paid")) {
			return false;
		}
		bill.put("paid", true);
		JSONObject c = customer(bill.getString("cardId"));
		c.put("prestoreAccount", c.getDouble("prestoreAccount") + bill.getDouble("money"));
		return true;
	}

	private JSONObject cardList(Portal.Call call) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject b : bindings(call.user)) {
			JSONObject c = customer(b.getString("cardId"));
			data.put(new JSONObject(b.toString()).put("cusName", c.get("cusName")).put("address", c.get("address"))
					.put("cusId", c.get("cusId")).put("cusState", c.get("cusState")));
		}
		return Portal.ok("查询成功").put("data", data);
	}

	private JSONObject accountBook(Portal.Call call) throws Exception {
		JSONObject c = customers.get(call.body.optString("cusId"));
		if (c == null) {
			return Portal.fail("客户不存在");
		}
		return Portal.ok("查询成功").put("data", new JSONObject().put("basicAccount", c.get("basicAccount"))
				.put("prestoreAccount", c.get("prestoreAccount")));
	}

	private JSONObject setDefault(Portal.Call call) throws Exception {
		if (call.user == null || binding(call.user, call.body.optString("cardIdNew")) == null) {
			return Portal.fail("用户卡未绑定");
		}
		for (JSONObject b : bindings(call.user)) {
			b.put("status", b.getString("cardId").equals(call.body.optString("cardIdNew")) ? 1 : 0);
		}
		return Portal.ok("默认用户卡已切换");
	}

	private JSONObject bindCard(Portal.Call call) throws Exception {
		String cardId = call.body.optString("cardId");
		JSONObject c = customer(cardId);
		if (c == null || !c.getString("cusCode").equals(cardId)) {
			return Portal.fail("用户卡不存在");
		}
		if (!c.getString("password").equals(call.body.optString("userPassword"))) {
			return Portal.fail("用户卡密码错误");
		}
		if (binding(call.user, cardId) != null) {
			return Portal.fail("该用户卡已绑定");
		}
		bind(call.user, cardId, call.body.optInt("type", 3));
		return Portal.ok("绑定成功");
	}

	private JSONObject unbind(Portal.Call call) throws Exception {
		List<JSONObject> list = bindings(call.user);
		JSONObject b = binding(call.user, call.body.optString("cardId"));
		if (b == null) {
			return Portal.fail("用户卡未绑定");
		}
		list.remove(b);
		if (b.getInt("status") == 1 && !list.isEmpty()) {
			list.get(0).put("status", 1);
		}
		return Portal.ok("解绑成功");
	}

	private JSONObject customerInfo(Portal.Call call) throws Exception {
		JSONObject c = customer(call.body.optString("cusCode"));
		if (c == null) {
			return Portal.fail("客户不存在");
		}
		return Portal.ok("查询成功").put("data", new JSONObject().put("cusCode", c.get("cusCode"))
				.put("address", c.get("address")).put("cusId", c.get("cusId")).put("cusState", c.get("cusState")));
	}

	private JSONObject modifyPassword(Portal.Call call) throws Exception {
		JSONObject c = customer(call.body.optString("cusCode"));
		String password = call.body.optString("cusPassword");
		if (c == null) {
			return Portal.fail("客户不存在");
		}
		if (!password.matches("\\d{6}")) {
			return Portal.fail("密码须为6位数字");
		}
		c.put("password", password);
		return Portal.ok("修改密码成功");
	}

	private JSONObject rechargeCard(Portal.Call call) throws Exception {
		JSONObject c = customer(call.body.optString("custId", call.body.optString("custCode")));
		String voucher = call.body.optString("voucherCardNumber");
		JSONObject vouchers = seed.getJSONObject("vouchers");
		if (c == null) {
			return Portal.fail("用户卡号不存在");
		}
		if (!vouchers.has(voucher)) {
			return Portal.fail("充值卡密码错误");
		}
		if (!usedVouchers.add(voucher)) {
			return Portal.fail("该充值卡已使用");
		}
		c.put("basicAccount", c.getDouble("basicAccount") + vouchers.getDouble(voucher));
		return Portal.ok("充值成功，金额" + vouchers.getInt(voucher) + "元");
	}

	private JSONObject getBill(Portal.Call call) throws Exception {
		double money = call.body.optDouble("money", 0);
		if (customer(call.body.optString("cardId")) == null) {
			return Portal.fail("用户卡号不存在");
		}
		if (!(money > 0)) {
			return Portal.fail("充值金额不正确");
		}
		String no = "R" + System.currentTimeMillis() + recharges.size();
		recharges.put(no, new JSONObject().put("cardId", call.body.optString("cardId")).put("money", money).put("paid", false));
		return Portal.ok("下单成功").put("out_trade_no", no).put("appid", "wx-portal").put("partnerid", "1900000109")
				.put("prepayid", "prepay-" + no).put("package", "Sign=WXPay").put("noncestr", Integer.toHexString(no.hashCode()))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
				.put("sign", Integer.toHexString((no + money).hashCode()).toUpperCase());
	}

	private JSONObject queryResult(Portal.Call call) throws Exception {
		JSONObject bill = recharges.get(call.body.optString("out_trade_no"));
		return bill != null && bill.getBoolean("paid") ? Portal.ok("充值成功") : Portal.fail("未支付");
	}

	private JSONObject deleteBill(Portal.Call call) throws Exception {
		JSONObject bill = recharges.get(call.body.optString("out_trade_no"));
		if (bill == null || bill.getBoolean("paid")) {
			return Portal.fail("账单不存在或已支付");
		}
		recharges.remove(call.body.optString("out_trade_no"));
		return Portal.ok("已取消");
	}

	private JSONObject myBill(Portal.Call call) throws Exception {
		JSONObject c = customers.get(call.body.optString("cusId"));
		JSONArray rows = new JSONArray();
		JSONArray bills = c == null ? new JSONArray() : c.getJSONArray("bills");
		for (int i = 0; i < bills.length(); i++) {
			JSONObject b = bills.getJSONObject(i);
			String cycle = YearMonth.now().minusMonths(b.getInt("monthsAgo")).toString().replace("-", "");
			if (cycle.equals(call.body.optString("billCycle"))) {
				rows.put(new JSONObject(b.toString()).put("billCycle", cycle));
			}
		}
		if (rows.length() == 0) {
			return Portal.fail("当前用户无账单信息");
		}
		return Portal.ok("查询成功").put("data", Portal.page(rows, call.body.optInt("page", 1), BILL_PAGE));
	}

	private JSONObject cardTerminals(Portal.Call call) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject b : bindings(call.user)) {
			JSONObject c = customer(b.getString("cardId"));
			JSONArray terminals = new JSONArray();
			for (int i = 0; i < c.getJSONArray("terminals").length(); i++) {
				JSONObject t = c.getJSONArray("terminals").getJSONObject(i);
				terminals.put(new JSONObject().put("resCode", t.get("resCode")).put("subscriberState", t.get("subscriberState")));
			}
			data.put(new JSONObject().put("cardId", b.get("cardId")).put("type", b.get("type")).put("cusName", c.get("cusName"))
					.put("address", c.get("address")).put("subscriberNewList", terminals));
		}
		return Portal.ok("查询成功").put("data", data);
	}

	private JSONObject terminals(Portal.Call call) throws Exception {
		JSONObject c = customers.get(call.body.optString("cusId"));
		if (c == null) {
			return Portal.fail("客户不存在");
		}
		JSONArray data = new JSONArray();
		for (int i = 0; i < c.getJSONArray("terminals").length(); i++) {
			JSONObject t = c.getJSONArray("terminals").getJSONObject(i);
			data.put(new JSONObject().put("resCode", t.get("resCode")).put("subscriberState", t.get("subscriberState"))
					.put("customerId", c.get("cusId")).put("subscriberId", t.get("subscriberId")));
		}
		return Portal.ok("查询成功").put("data", data);
	}

	private JSONObject onOrder(Portal.Call call) throws Exception {
		JSONObject t = terminal(customers.get(call.body.optString("cusId")), "resCode", call.body.optString("resCode"));
		JSONArray ordered = t == null ? new JSONArray() : t.optJSONArray("ordered");
		JSONArray data = new JSONArray();
		for (int i = 0; ordered != null && i < ordered.length(); i++) {
			JSONObject o = ordered.getJSONObject(i);
			JSONObject p = product("productCode", o.getString("productCode"));
			data.put(new JSONObject(o.toString()).put("productName", p.get("productName")).put("pricePlan", p.get("pricePlanname"))
					.put("saleMode", p.get("saleMode")).put("productType", p.get("productType"))
					.put("belongedPackage", p.get("belongedPackage")));
		}
		return Portal.ok("查询成功").put("data", data);
	}

	private JSONObject canOrder(Portal.Call call) throws Exception {
		JSONArray products = seed.getJSONArray("products");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = products.getJSONObject(i);
			rows.put(new JSONObject().put("productId", p.get("productId")).put("productCode", p.get("productCode"))
					.put("productName", p.get("productName")).put("productPic", p.get("productPic"))
					.put("pricePlanname", p.get("pricePlanname")));
		}
		int size = Math.min(call.body.optInt("pageSize", PRODUCT_PAGE), PRODUCT_PAGE);
		return Portal.ok("查询成功").put("canOrder", Portal.page(rows, call.body.optInt("pageNo", 1), size));
	}

	private JSONObject productDetails(Portal.Call call) throws Exception {
		JSONObject p = product("productId", call.body.optString("productId"));
		if (p == null) {
			return Portal.fail("节目不存在").put("productDetails", new JSONArray());
		}
		JSONObject details = new JSONObject().put("productPic", p.get("productPic")).put("productName", p.get("productName"))
				.put("pricePlandes", p.get("pricePlanname")).put("productDec", p.get("productDec")).put("videoUrl", p.get("videoUrl"));
		return Portal.ok("查询成功").put("productDetails", new JSONArray().put(details));
	}

	/** bossupdate/programorder (order true) and programquit: the terminal must be VALID, its customer EXISTING. */
	private JSONObject changeOrder(Portal.Call call, boolean order) throws Exception {
		JSONObject c = customers.get(call.body.optString("cusId"));
		JSONObject t = terminal(c, "subscriberId", call.body.optString("subscriberId"));
		String code = call.body.optString("productCode");
		if (t == null || product("productCode", code) == null) {
			return Portal.fail("终端或节目不存在");
		}
		if (!"EXISTING".equals(c.getString("cusState")) || !"VALID".equals(t.getString("subscriberState"))) {
			return Portal.fail(order ? "当前终端不可订购" : "当前终端不可退订");
		}
		if (!t.has("ordered")) {
			t.put("ordered", new JSONArray());
		}
		JSONArray ordered = t.getJSONArray("ordered");
		for (int i = 0; i < ordered.length(); i++) {
			if (ordered.getJSONObject(i).getString("productCode").equals(code)) {
				if (order) {
					return Portal.fail("该节目已订购");
				}
				ordered.remove(i);
				return Portal.ok("退订成功");
			}
		}
		if (!order) {
			return Portal.fail("未订购该节目");
		}
		LocalDate today = LocalDate.now();
		ordered.put(new JSONObject().put("productCode", code).put("billStartDate", today.toString())
				.put("billEndDate", today.plusMonths(1).minusDays(1).toString()));
		return Portal.ok("订购成功");
	}
}

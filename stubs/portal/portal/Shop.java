package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Portal area: goods and their reviews, stock, shopping carts and delivery addresses. */
public class Shop {

	/** The most of one goods a cart row may hold. */
	static final int MAX_NUMBER = 20;

	/** One delivery address of a user. */
	public static class Address {
		final int id;
		final String owner;
		String name, phone, address;
		int status;

		Address(int id, String owner) {
			this.id = id;
			this.owner = owner;
		}

		JSONObject json() throws Exception {
			return new JSONObject().put("addressId", id).put("name", name).put("phone", phone)
					.put("address", address).put("status", status);
		}
	}

	private final Map<Integer, JSONObject> goods = new LinkedHashMap<>();
	private final Map<Integer, List<JSONObject>> comments = new HashMap<>();
	private final Map<String, Map<Integer, Integer>> carts = new HashMap<>();
	private final List<Address> addresses = new ArrayList<>();
	private int nextAddressId = 1;

	Shop(Portal portal) {
		try {
			load(portal, Portal.seed("shop"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		portal.route("item/cashList", call -> list(call, "cashList", g -> g.optInt("type") == 1, false));
		portal.route("item/coinList", call -> list(call, "coinList", g -> g.optInt("type") == 2, false));
		portal.route("item/recommend", call -> list(call, "recommend", g -> "1".equals(g.optString("itemRecommend")), false));
		portal.route("item/newitem", call -> list(call, "newitem", g -> true, true));
		portal.route("item/home", call -> list(call, "recommend", g -> "1".equals(g.optString("itemRecommend")), false)
				.put("newitem", list(call, "newitem", g -> true, true).get("newitem")));
		portal.route("item/query", this::query);
		portal.route("item/query.html", this::query);
		portal.route("item/itemComment", this::comments);
		portal.route("item/selectStockNum", this::stockNum);
		portal.route("interceptor/order/shopping", this::addToCart);
		portal.route("interceptor/order/shoppingList", this::cart);
		portal.route("interceptor/order/updateNum", this::updateNum);
		portal.route("interceptor/order/shoppingDelete", this::deleteFromCart);
		portal.route("interceptor/address/defaultAddress", this::defaultAddress);
		portal.route("interceptor/address/addressList", this::addressList);
		portal.route("interceptor/address/setDefaultAddress", this::setDefaultAddress);
		portal.route("interceptor/address/save", this::saveAddress);
		portal.route("address/update", this::updateAddress);
		portal.route("address/delete", this::deleteAddress);
	}

	private void load(Portal portal, JSONObject seed) throws Exception {
		JSONArray list = seed.getJSONArray("goods");
		for (int i = 0; i < list.length(); i++) {
			JSONObject g = list.getJSONObject(i).put("itemComment", 0);
			goods.put(g.getInt("itemId"), g);
			portal.pictures.seed(g.get("itemPic"));
			portal.pictures.seed(g.get("itemPictwo"));
			String detailPic = g.getString("detailPic");
			JSONArray pics = new JSONArray(detailPic.isEmpty() ? "[]" : detailPic);
			for (int j = 0; j < pics.length(); j++) {
				portal.pictures.seed(pics.get(j));
			}
		}
		list = seed.getJSONArray("comments");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			addComment((Integer) c.remove("itemId"), c, false);
			portal.pictures.seed(c.get("userPic"));
		}
	}

	/** The stored goods (changes to it are the shop's state), or null. */
	public JSONObject goods(int itemId) {
		return goods.get(itemId);
	}

	/** A copy of the goods object, as list rows, cart rows and order items send it. */
	JSONObject row(int itemId) throws Exception {
		return new JSONObject(goods.get(itemId).toString());
	}

	/** The user's cart: itemId to number, in the order added. */
	Map<Integer, Integer> cart(Accounts.User user) {
		return carts.computeIfAbsent(user.phone, k -> new LinkedHashMap<>());
	}

	/** Adds a shown review of the goods by the user. */
	void review(int itemId, Accounts.User user, String text) throws Exception {
		addComment(itemId, new JSONObject().put("type", "0").put("userName", user.userName)
				.put("userPic", user.userPic).put("commentCreatetime", Portal.now()).put("commentDec", text), true);
	}

	/** Adds an address for the user; the user's first becomes the default. */
	public Address addAddress(Accounts.User user, String name, String phone, String address) {
		Address a = new Address(nextAddressId++, user.phone);
		a.name = name;
		a.phone = phone;
		a.address = address;
		a.status = defaultOf(user.phone) == null ? 1 : 0;
		addresses.add(a);
		return a;
	}

	/** The user's address with that id, or null. */
	Address address(Accounts.User user, String addressId) {
		Address a = address(addressId);
		return a != null && a.owner.equals(user.phone) ? a : null;
	}

	private void addComment(int itemId, JSONObject comment, boolean newest) throws Exception {
		List<JSONObject> list = comments.computeIfAbsent(itemId, k -> new ArrayList<>());
		list.add(newest ? 0 : list.size(), comment);
		if ("0".equals(comment.getString("type"))) {
			JSONObject g = goods.get(itemId);
			g.put("itemComment", g.getInt("itemComment") + 1);
		}
	}

	private JSONObject list(Portal.Call call, String key, Predicate<JSONObject> filter, boolean newestFirst)
			throws Exception {
		return Portal.ok("").put(key, Portal.page(goods(filter, newestFirst), call.body.optInt("pageNo", 1), call.body.optInt("pageSize", 15)));
	}

	/** The goods that pass the filter, in catalogue order or newest first. */
	JSONArray goods(Predicate<JSONObject> filter, boolean newestFirst) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : goods.values()) {
			if (filter.test(g)) {
				rows.add(newestFirst ? 0 : rows.size(), g);
			}
		}
		return new JSONArray(rows);
	}

	private JSONObject query(Portal.Call call) throws Exception {
		JSONObject g = goods.get(call.body.optInt("itemId"));
		return g == null ? Portal.fail("商品不存在") : Portal.ok("").put("item", g);
	}

	private JSONObject comments(Portal.Call call) throws Exception {
		List<JSONObject> list = comments.getOrDefault(call.body.optInt("itemId"), new ArrayList<>());
		return Portal.ok("").put("comment", Portal.page(new JSONArray(list),
				call.body.optInt("pageNo", 1), call.body.optInt("pageSize", 15)));
	}

	private JSONObject stockNum(Portal.Call call) throws Exception {
		JSONObject g = goods.get(call.body.optInt("itemId"));
		return g == null ? Portal.fail("商品不存在") : Portal.ok("").put("stockNum", g.getInt("stockNum"));
	}

	/** Null when number is a quantity one cart row of the goods may hold, else why not. */
	private static String refusedNumber(JSONObject g, int number) {
		if (number > g.optInt("stockNum")) {
			return "库存不足";
		}
		return number < 1 || number > MAX_NUMBER ? "每件商品最多购买" + MAX_NUMBER + "件" : null;
	}

	private JSONObject addToCart(Portal.Call call) throws Exception {
		int itemId = call.body.optInt("itemId");
		JSONObject g = goods.get(itemId);
		if (g == null || g.getInt("type") != 1) {
			return Portal.fail("该商品不能加入购物车");
		}
		Map<Integer, Integer> cart = cart(call.user);
		int number = cart.getOrDefault(itemId, 0) + call.body.optInt("number", 1);
		String refused = refusedNumber(g, number);
		if (refused != null) {
			return Portal.fail(refused);
		}
		cart.put(itemId, number);
		return Portal.ok("已加入购物车");
	}

	private JSONObject cart(Portal.Call call) throws Exception {
		JSONArray rows = new JSONArray();
		for (Map.Entry<Integer, Integer> e : cart(call.user).entrySet()) {
			rows.put(row(e.getKey()).put("number", e.getValue()));
		}
		return Portal.ok("").put("shopping", rows);
	}

	private JSONObject updateNum(Portal.Call call) throws Exception {
		int itemId = call.body.optInt("itemId");
		Map<Integer, Integer> cart = cart(call.user);
		if (!cart.containsKey(itemId)) {
			return Portal.fail("购物车中没有该商品");
		}
		int number = call.body.optInt("number");
		String refused = refusedNumber(goods.get(itemId), number);
		if (refused != null) {
			return Portal.fail(refused);
		}
		cart.put(itemId, number);
		return Portal.ok("");
	}

	private JSONObject deleteFromCart(Portal.Call call) throws Exception {
		return cart(call.user).remove(call.body.optInt("itemId")) == null
				? Portal.fail("购物车中没有该商品") : Portal.ok("删除成功");
	}

	private Address address(String addressId) {
		for (Address a : addresses) {
			if (String.valueOf(a.id).equals(addressId)) {
				return a;
			}
		}
		return null;
	}

	Address defaultOf(String owner) {
		for (Address a : addresses) {
			if (a.owner.equals(owner) && a.status == 1) {
				return a;
			}
		}
		return null;
	}

	private JSONObject defaultAddress(Portal.Call call) throws Exception {
		Address a = defaultOf(call.user.phone);
		return a == null ? Portal.fail("请添加收货地址") : Portal.ok("").put("address", a.json());
	}

	private JSONObject addressList(Portal.Call call) throws Exception {
		JSONArray rows = new JSONArray();
		for (Address a : addresses) {
			if (a.owner.equals(call.user.phone)) {
				rows.put(a.json());
			}
		}
		return Portal.ok("").put("address", rows);
	}

	private JSONObject setDefaultAddress(Portal.Call call) throws Exception {
		Address a = address(call.user, call.body.optString("addressId"));
		if (a == null) {
			return Portal.fail("地址不存在");
		}
		defaultOf(a.owner).status = 0;
		a.status = 1;
		return Portal.ok("已设为默认地址");
	}

	/** Null when the body holds a name, a mobile phone and an address, else why not. */
	private static String refusedAddress(JSONObject body) {
		if (body.optString("name").trim().isEmpty()) {
			return "收货人不能为空";
		}
		if (!Accounts.isMobile(body.optString("phone"))) {
			return "请输入正确的手机号码";
		}
		return body.optString("address").trim().isEmpty() ? "收货地址不能为空" : null;
	}

	private JSONObject saveAddress(Portal.Call call) throws Exception {
		String refused = refusedAddress(call.body);
		if (refused != null) {
			return Portal.fail(refused);
		}
		addAddress(call.user, call.body.optString("name"), call.body.optString("phone"), call.body.optString("address"));
		return Portal.ok("保存成功");
	}

	private JSONObject updateAddress(Portal.Call call) throws Exception {
		Address a = address(call.body.optString("addressId"));
		String refused = a == null ? "地址不存在" : refusedAddress(call.body);
		if (refused != null) {
			return Portal.fail(refused);
		}
		a.name = call.body.optString("name");
		a.phone = call.body.optString("phone");
		a.address = call.body.optString("address");
		return Portal.ok("修改成功");
	}

	private JSONObject deleteAddress(Portal.Call call) throws Exception {
		Address a = address(call.body.optString("addressId"));
		if (a == null) {
			return Portal.fail("地址不存在");
		}
		addresses.remove(a);
		for (Address other : addresses) {
			if (a.status == 1 && other.owner.equals(a.owner)) {
				other.status = 1;
				break;
			}
		}
		return Portal.ok("删除成功");
	}
}

package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Portal area: the BOSS side of user cards: customers, card bindings per user and balances. */
public class Boss {

	private final JSONObject seed = Portal.seed("boss");
	/** Customers by cusId; their card number is cusCode. */
	private final Map<String, JSONObject> customers = new HashMap<>();
	/** Each user's bindings {cardId, type, status}, by phone. */
	private final Map<String, List<JSONObject>> bindings = new HashMap<>();

	Boss(Portal portal) {
		JSONArray list = seed.optJSONArray("customers");
		for (int i = 0; i < list.length(); i++) {
			customers.put(list.optJSONObject(i).optString("cusId"), list.optJSONObject(i));
		}
		portal.route("interceptor/cablebutler/usercardlisttwo", this::cardList);
		portal.route("bossquery/queryaccountbookbycustId", this::accountBook);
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
}

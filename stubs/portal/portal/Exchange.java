package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** Portal area: each user's exchange codes (from the seed), redeemed once on a VALID terminal of a bound card. */
public class Exchange {

	private final Portal portal;
	private final Map<String, JSONArray> codes = new HashMap<>();

	Exchange(Portal portal) {
		this.portal = portal;
		portal.route("interceptor/exchangeCode/showMyExchangeCode", this::myCodes);
		portal.route("interceptor/exchangeCode/exchange", this::exchange);
	}

	/** The user's codes {exchangeCode, exchangeName, exchangeValidity, status 2 or 3}. */
	public JSONArray codes(Accounts.User user) throws Exception {
		if (!codes.containsKey(user.phone)) {
			codes.put(user.phone, new JSONArray(Portal.seed("exchange").getJSONArray("codes").toString()));
		}
		return codes.get(user.phone);
	}

	private static boolean expired(JSONObject code) {
		return LocalDate.parse(code.optString("exchangeValidity")).isBefore(LocalDate.now());
	}

	private JSONObject myCodes(Portal.Call call) throws Exception {
		JSONArray valid = new JSONArray();
		JSONArray invalid = new JSONArray();
		JSONArray list = codes(call.user);
		for (int i = 0; i < list.length(); i++) {
			(expired(list.getJSONObject(i)) ? invalid : valid).put(list.getJSONObject(i));
		}
		return Portal.ok("查询成功").put("exchangeCodeValid", valid).put("exchangeCodeInvalid", invalid);
	}

	private JSONObject exchange(Portal.Call call) throws Exception {
		JSONObject code = null;
		JSONArray list = codes(call.user);
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("exchangeCode").equals(call.body.optString("exchangeCode"))) {
				code = list.getJSONObject(i);
			}
		}
		if (code == null) {
			return Portal.fail("兑换码不存在");
		}
		if (expired(code)) {
			return Portal.fail("兑换码已过期");
		}
		if (code.getInt("status") == 3) {
			return Portal.fail("兑换码已使用");
		}
		String resCode = call.body.optString("resCode");
		for (JSONObject b : portal.boss.bindings(call.user)) {
			JSONObject t = portal.boss.terminal(portal.boss.customer(b.getString("cardId")), "resCode", resCode);
			if (t != null && "VALID".equals(t.getString("subscriberState"))) {
				code.put("status", 3).put("resCode", resCode);
				return Portal.ok("兑换成功");
			}
		}
		return Portal.fail("终端不可用");
	}
}

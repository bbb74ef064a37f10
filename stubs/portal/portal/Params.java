package portal;

import org.json.JSONObject;

/** Portal area: the key/value settings of parameter/getValue (turnoffbutton, reminder, sharefenxiang). */
public class Params {

	/** The settings; a test may change them. */
	public final JSONObject values = Portal.seed("params");

	Params(Portal portal) {
		portal.route("parameter/getValue", this::getValue);
	}

	private JSONObject getValue(Portal.Call call) throws Exception {
		String key = call.body.optString("key");
		if (!values.has(key)) {
			return Portal.fail("参数不存在");
		}
		return Portal.ok("查询成功").put("value", values.get(key));
	}
}

package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Portal area: work orders and their evaluations, lottery draws and prizes, customer-service chat, business halls. */
public class Service {

	private final JSONObject seed = Portal.seed("service");
	/** Work orders and their evaluations by orderId (evaluateId is the orderId as a number). */
	private final Map<String, JSONObject> orders = new HashMap<>();
	private final Map<String, JSONObject> evaluations = new HashMap<>();
	/** Each user's work orders (by phone), made from the seeded list the first time they are asked for. */
	private final Map<String, JSONArray> userOrders = new HashMap<>();
	/** Each user's prizes (by phone), and every prize by winId. */
	private final Map<String, JSONArray> prizes = new HashMap<>();
	private final Map<Integer, JSONObject> wins = new HashMap<>();
	private final Map<String, List<String>> messages = new HashMap<>();
	private int nextId = 1001;
	/** Draws so far: the wheel stops on the next prize of the catalogue each time. */
	private int draws;

	Service(Portal portal) {
		portal.route("qudaosend/orderlist", this::orderList);
		portal.route("qudaosend/orderInfo", this::orderInfo);
		portal.route("qudaosend/evaluateInfo", this::evaluateInfo);
		portal.route("qudaosend/updateevaluate", this::updateEvaluate);
		portal.htmlPage("winPrize/html", this::prizePage);
		portal.route("interceptor/winPrize/getPrize", this::getPrize);
		portal.route("winPrize/addAddressTwo", this::addAddress);
		portal.route("wangfu/appreceive", this::receive);
		portal.route("login/registerhx", call -> call.body.optString("phone").isEmpty()
				? Portal.fail("手机号不能为空") : Portal.ok("注册成功"));
		portal.route("businessHall/getList", call -> Portal.ok("查询成功").put("data", seed.getJSONArray("businessHalls")));
	}

	/** The messages the user sent to customer service. */
	public List<String> messages(String phone) {
		return messages.getOrDefault(phone, new ArrayList<>());
	}

	/** The user's work orders. */
	public JSONArray orders(Accounts.User user) throws Exception {
		JSONArray list = userOrders.get(user.phone);
		if (list == null) {
			list = new JSONArray();
			JSONArray rows = seed.getJSONArray("workOrders");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				String id = String.valueOf(nextId++);
				String status = row.getString("status");
				JSONObject order = new JSONObject().put("orderId", id).put("content", row.getString("content"))
						.put("status", status).put("custNo", "C" + user.phone).put("custName", user.userName)
						.put("custAddr", row.getString("custAddr")).put("conName", user.userName)
						.put("conTel", user.userPhone).put("mtype", row.getString("mtype"));
				orders.put(id, order);
				evaluations.put(id, new JSONObject().put("evaluateId", Integer.parseInt(id))
						.put("type", "2".equals(status) ? 2 : 1).put("star", row.optInt("star"))
						.put("evaluateDec", row.optString("evaluateDec")).put("status", "3".equals(status) ? "1" : "2"));
				list.put(order);
			}
			userOrders.put(user.phone, list);
		}
		return list;
	}

	private JSONObject orderList(Portal.Call call) throws Exception {
		if (call.user == null) {
			return Portal.fail("登录已过期，请重新登录");
		}
		return Portal.ok("查询成功").put("woOrderlist", orders(call.user));
	}

	private JSONObject orderInfo(Portal.Call call) throws Exception {
		JSONObject order = orders.get(call.body.optString("orderId"));
		return order == null ? Portal.fail("工单不存在") : Portal.ok("查询成功").put("woOrder", new JSONArray().put(order));
	}

	private JSONObject evaluateInfo(Portal.Call call) throws Exception {
		JSONObject evaluation = evaluations.get(call.body.optString("orderId"));
		return evaluation == null ? Portal.fail("工单不存在")
				: Portal.ok("查询成功").put("evaluateInfo", new JSONArray().put(evaluation));
	}

	private JSONObject updateEvaluate(Portal.Call call) throws Exception {
		String id = String.valueOf(call.body.optInt("evaluateId"));
		JSONObject evaluation = evaluations.get(id);
		if (evaluation == null) {
			return Portal.fail("工单不存在");
		}
		if ("2".equals(evaluation.getString("status"))) {
			return Portal.fail("该工单已评价");
		}
		int type = call.body.optInt("type");
		evaluation.put("type", type).put("star", call.body.optInt("star"))
				.put("evaluateDec", call.body.optString("evaluateDec")).put("status", "2");
		orders.get(id).put("status", type == 1 ? "1" : "2");
		return Portal.ok("评价成功");
	}

	/** The lottery page: draws for the user named by uuId, records a prize won and reports it with alert. */
	private String prizePage(Portal.Call call) throws Exception {
		if (call.user == null) {
			return "<html><body>请先登录</body></html>";
		}
		JSONArray catalogue = seed.getJSONArray("prizes");
		JSONObject prize = catalogue.getJSONObject(draws++ % catalogue.length());
		if (prize.getInt("type") != 0) {
			JSONObject win = new JSONObject().put("winId", nextId++).put("source", 1).put("type", prize.getInt("type"))
					.put("prizeName", prize.getString("prizeName")).put("name", "").put("phone", "").put("address", "")
					.put("createtime", Portal.now());
			wins.put(win.getInt("winId"), win);
			prizes(call.user).put(win);
		}
		return "<html><head><meta charset=\"utf-8\"><title>大转盘</title></head><body><script>alert(\""
				+ prize.getString("prizeName") + "\");</script></body></html>";
	}

	private JSONArray prizes(Accounts.User user) {
		return prizes.computeIfAbsent(user.phone, phone -> new JSONArray());
	}

	private JSONObject getPrize(Portal.Call call) throws Exception {
		return Portal.ok("查询成功").put("prizes", prizes(call.user));
	}

	private JSONObject addAddress(Portal.Call call) throws Exception {
		JSONObject win = wins.get(call.body.optInt("winId"));
		if (win == null || win.getInt("type") != 1) {
			return Portal.fail("中奖记录不存在");
		}
		if (!win.getString("address").isEmpty()) {
			return Portal.fail("收货信息已提交，不能修改");
		}
		win.put("name", call.body.optString("name")).put("phone", call.body.optString("phone"))
				.put("address", call.body.optString("address"));
		return Portal.ok("收货信息已提交");
	}

	private JSONObject receive(Portal.Call call) throws Exception {
		if (call.user == null) {
			return Portal.fail("登录已过期，请重新登录");
		}
		messages.computeIfAbsent(call.user.phone, phone -> new ArrayList<>()).add(call.body.optString("appmsg"));
		return Portal.ok("发送成功");
	}
}

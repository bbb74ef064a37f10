package portal;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** Portal area: the manager header (cablebutler index), daily sign-in, profile and passwords. */
public class Butler {

	/** Coins a sign-in adds. */
	public static final int SIGN_COINS = 5;

	/** Sign-in history of one user: the last day signed and the days in a row up to it. */
	static class Signs {
		LocalDate last;
		int days;
	}

	private final Map<String, Signs> signs = new HashMap<>();

	Butler(Portal portal) {
		portal.route("interceptor/cablebutler/index", this::index);
		portal.route("interceptor/sign/toSign", this::toSign);
		portal.route("interceptor/cablebutler/userupdate", this::userUpdate);
		portal.route("interceptor/cablebutler/updatepassword", this::updatePassword);
		portal.route("interceptor/cablebutler/upPassword", this::upPassword);
	}

	private Signs signs(Accounts.User user) {
		return signs.computeIfAbsent(user.phone, phone -> new Signs());
	}

	private JSONObject index(Portal.Call call) throws Exception {
		Accounts.User user = call.user;
		Signs s = signs(user);
		LocalDate today = LocalDate.now();
		boolean inRow = s.last != null && !s.last.isBefore(today.minusDays(1));
		JSONObject data = new JSONObject().put("userCoin", user.userCoin).put("userPic", user.userPic)
				.put("userName", user.userName).put("userPhone", user.userPhone).put("address", user.address)
				.put("userPassword", user.password == null ? "1" : "0");
		return Portal.ok("查询成功").put("data", data).put("sign", today.equals(s.last) ? 1 : 0)
				.put("continuousDay", inRow ? s.days : 0);
	}

	private JSONObject toSign(Portal.Call call) throws Exception {
		Signs s = signs(call.user);
		LocalDate today = LocalDate.now();
		if (today.equals(s.last)) {
			return Portal.fail("今天已经签到过了");
		}
		s.days = today.minusDays(1).equals(s.last) ? s.days + 1 : 1;
		s.last = today;
		call.user.userCoin += SIGN_COINS;
		return Portal.ok("签到成功，获得" + SIGN_COINS + "金币");
	}

	private JSONObject userUpdate(Portal.Call call) throws Exception {
		Accounts.User user = call.user;
		String phone = call.body.optString("userPhone");
		if (!Accounts.isMobile(phone)) {
			return Portal.fail("手机号码格式不正确");
		}
		user.userName = call.body.optString("userName");
		user.userPhone = phone;
		user.address = call.body.optString("address");
		if (call.body.has("userPic")) {
			user.userPic = call.body.optString("userPic");
		}
		return Portal.ok("个人信息已更新");
	}

	private JSONObject updatePassword(Portal.Call call) throws Exception {
		Accounts.User user = call.user;
		if (user.password == null || !user.password.equals(call.body.optString("oldPassword"))) {
			return Portal.fail("原密码错误");
		}
		user.password = call.body.optString("newPassword");
		return Portal.ok("密码修改成功");
	}

	private JSONObject upPassword(Portal.Call call) throws Exception {
		Accounts.User user = call.user;
		if (user.password != null) {
			return Portal.fail("已设置过密码，请输入原密码修改");
		}
		user.password = call.body.optString("newPassword");
		return Portal.ok("密码设置成功");
	}
}

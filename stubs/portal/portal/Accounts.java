package portal;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Portal area: users, sessions and SMS codes (login, register, reset password, profile). */
public class Accounts {

	/** One user, keyed by phone. */
	public static class User {
		public final String phone;
		/** Null for an account made by a third-party sign-in. */
		public String password;
		public String userName = "";
		public String userPhone = "";
		public String userPic = "0";
		public String address = "";
		public int userCoin;
		/** The ids of the user's device with the push service (login/updateCloudInfo). */
		public String pushUserId;
		public String channelId;

		User(String phone) {
			this.phone = phone;
			this.userPhone = phone;
		}
	}

	private final Portal portal;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	/** Third-party identities ("markSource:identityMark") bound to a phone. */
	private final Map<String, String> identities = new HashMap<>();
	private final Random random = new Random();

	Accounts(Portal portal) {
		this.portal = portal;
		portal.route("smsService/sendVerify", this::sendVerify);
		portal.route("login/login", this::login);
		portal.route("login/register", this::register);
		portal.route("login/resetpwd", this::resetPwd);
		portal.route("interceptor/cablebutler/userAddInfo", this::userAddInfo);
		portal.route("login/checkOther", this::checkOther);
		portal.route("login/otherLogin", this::otherLogin);
		portal.route("login/updateCloudInfo", this::updateCloudInfo);
	}

	/** Makes a user with a password (what a registration leaves behind). */
	public User addUser(String phone, String password, String userName) {
		User user = new User(phone);
		user.password = password;
		user.userName = userName;
		users.put(phone, user);
		return user;
	}

	public User user(String phone) {
		return users.get(phone);
	}

	/** Opens a session for the user and returns its uuId. */
	public String login(User user) {
		String uuId = UUID.randomUUID().toString();
		sessions.put(uuId, user.phone);
		return uuId;
	}

	/** The user of a session, or null. */
	public User session(String uuId) {
		String phone = uuId == null ? null : sessions.get(uuId);
		return phone == null ? null : users.get(phone);
	}

	/** The last SMS code sent to the phone. */
	public String code(String phone) {
		return codes.get(phone);
	}

	/** True when the code is the one sent to the phone; a code is used once. */
	public boolean useCode(String phone, String code) {
		if (code == null || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	static boolean isMobile(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	private JSONObject sendVerify(Portal.Call call) throws Exception {
		String phone = call.body.optString("phone");
		if (!isMobile(phone)) {
			return Portal.fail("手机号码格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return Portal.ok("验证码已发送").put("content", code);
	}

	private JSONObject login(Portal.Call call) throws Exception {
		User user = users.get(call.body.optString("phone"));
		if (user == null || user.password == null || !user.password.equals(call.body.optString("password"))) {
			return Portal.fail("手机号或密码错误");
		}
		return Portal.ok("登录成功").put("uuId", login(user));
	}

	private JSONObject register(Portal.Call call) throws Exception {
		String phone = call.body.optString("phone");
		String password = call.body.optString("password");
		if (!isMobile(phone)) {
			return Portal.fail("手机号码格式不正确");
		}
		if (users.containsKey(phone)) {
			return Portal.fail("该手机号已注册");
		}
		if (!password.equals(call.body.optString("passwordAgain"))) {
			return Portal.fail("两次输入的密码不一致");
		}
		if (!useCode(phone, call.body.optString("code"))) {
			return Portal.fail("验证码错误");
		}
		return Portal.ok("注册成功").put("uuId", login(addUser(phone, password, "")));
	}

	private JSONObject resetPwd(Portal.Call call) throws Exception {
		String phone = call.body.optString("phone");
		String password = call.body.optString("password");
		User user = users.get(phone);
		if (user == null) {
			return Portal.fail("该手机号未注册");
		}
		if (!password.equals(call.body.optString("passwordAgain"))) {
			return Portal.fail("两次输入的密码不一致");
		}
		if (!useCode(phone, call.body.optString("code"))) {
			return Portal.fail("验证码错误");
		}
		user.password = password;
		return Portal.ok("重置密码成功");
	}

	private JSONObject userAddInfo(Portal.Call call) throws Exception {
		User user = call.user;
		user.userName = call.body.optString("userName");
		user.userPhone = call.body.optString("userPhone", user.phone);
		user.address = call.body.optString("address");
		if (call.body.has("userPic")) {
			user.userPic = call.body.optString("userPic");
		}
		return Portal.ok("资料已保存");
	}

	private static String identity(JSONObject body) {
		return body.optInt("markSource") + ":" + body.optString("identityMark");
	}

	private JSONObject checkOther(Portal.Call call) throws Exception {
		User user = users.get(identities.get(identity(call.body)));
		if (user == null) {
			return Portal.fail("该账号未绑定手机号");
		}
		return Portal.ok("登录成功").put("uuId", login(user)).put("phone", user.phone);
	}

	/** Binds a third-party identity to a phone, making a user without a password when the phone is new. */
	private JSONObject otherLogin(Portal.Call call) throws Exception {
		String phone = call.body.optString("phone");
		if (!useCode(phone, call.body.optString("code"))) {
			return Portal.fail("验证码错误");
		}
		User user = users.get(phone);
		if (user == null) {
			user = new User(phone);
			user.userName = call.body.optString("userName");
			users.put(phone, user);
		}
		identities.put(identity(call.body), phone);
		return Portal.ok("绑定成功").put("uuId", login(user));
	}

	private JSONObject updateCloudInfo(Portal.Call call) throws Exception {
		if (call.user == null) {
			return Portal.fail("登录已过期，请重新登录");
		}
		call.user.pushUserId = call.body.optString("userId");
		call.user.channelId = call.body.optString("channelId");
		return Portal.ok("更新成功");
	}
}

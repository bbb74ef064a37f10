package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Portal area: TV channels with their daily shows, and videos (channel / film / video) with praises and comments. */
public class Programs {

	private static final String[] CATEGORIES = { "channel", "film", "video" };

	private final Portal portal;
	private final JSONArray channels;
	private final JSONObject videos;
	/** videoId → phones that praised it. */
	private final Map<Integer, Set<String>> praises = new HashMap<>();
	private final Comments comments = new Comments("videoId");

	Programs(Portal portal) {
		this.portal = portal;
		JSONObject seed = Portal.seed("programs");
		channels = seed.optJSONArray("channels");
		videos = seed.optJSONObject("videos");
		for (int i = 0; i < channels.length(); i++) {
			portal.pictures.seed(channels.optJSONObject(i).opt("tvIcon"));
		}
		for (String category : CATEGORIES) {
			JSONArray list = videos.optJSONArray(category);
			for (int i = 0; i < list.length(); i++) {
				portal.pictures.seed(list.optJSONObject(i).opt("videoPic"));
			}
		}
		portal.route("cabletv/index.html", this::channelList);
		portal.route("cabletv/tvtrailer", this::trailer);
		portal.route("interceptor/video/index", this::index);
		portal.route("interceptor/video/channelList", call -> list(call, "channel"));
		portal.route("interceptor/video/filmlList", call -> list(call, "film"));
		portal.route("interceptor/video/list", call -> list(call, "video"));
		portal.route("interceptor/video/getVideoDetails.html", this::details);
		portal.route("interceptor/video/videoPraise", call -> praise(call, true));
		portal.route("interceptor/video/videoPraiseDel", call -> praise(call, false));
		portal.route("interceptor/video/sendComment", this::comment);
		portal.route("interceptor/video/sendCommentReply", this::comment);
		portal.route("video/videoComment", this::commentList);
	}

	/** tvType 1 all, 2 HD, 3 SD. */
	private JSONObject channelList(Portal.Call call) throws Exception {
		int tvType = call.body.optInt("tvType", 1);
		JSONArray data = new JSONArray();
		for (int i = 0; i < channels.length(); i++) {
			JSONObject channel = channels.getJSONObject(i);
			if (tvType == 1 || channel.getBoolean("hd") == (tvType == 2)) {
				data.put(new JSONObject().put("tvId", channel.get("tvId")).put("tvName", channel.get("tvName"))
						.put("tvIcon", channel.get("tvIcon")));
			}
		}
		return Portal.ok("").put("data", data);
	}

	/** The channel's daily shows on every day from starttime to endtime, in time order. */
	private JSONObject trailer(Portal.Call call) throws Exception {
		JSONObject channel = null;
		for (int i = 0; i < channels.length(); i++) {
			if (channels.getJSONObject(i).getInt("tvId") == call.body.optInt("id")) {
				channel = channels.getJSONObject(i);
			}
		}
		if (channel == null) {
			return Portal.fail("频道不存在");
		}
		long start = call.body.getLong("starttime");
		long end = call.body.getLong("endtime");
		JSONArray shows = channel.getJSONArray("shows");
		JSONArray tvShow = new JSONArray();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(start);
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (; day.getTimeInMillis() <= end; day.add(Calendar.DAY_OF_MONTH, 1)) {
			for (int i = 0; i < shows.length(); i++) {
				String[] show = shows.getString(i).split(" ", 2);
				Calendar time = (Calendar) day.clone();
				time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(show[0].substring(0, 2)));
				time.set(Calendar.MINUTE, Integer.parseInt(show[0].substring(3)));
				if (time.getTimeInMillis() >= start && time.getTimeInMillis() <= end) {
					tvShow.put(new JSONObject().put("showName", show[1]).put("showTime", time.getTimeInMillis()));
				}
			}
		}
		return Portal.ok("").put("tvShow", tvShow);
	}

	/** A few of the channel and film videos. */
	private JSONObject index(Portal.Call call) throws Exception {
		return Portal.ok("").put("channel", Portal.page(rows("channel"), 1, 4)).put("film", Portal.page(rows("film"), 1, 4));
	}

	private JSONObject list(Portal.Call call, String category) throws Exception {
		return Portal.ok("").put(category,
				Portal.page(rows(category), call.body.optInt("pageNo", 1), call.body.optInt("pageSize", 10)));
	}

	private JSONObject details(Portal.Call call) throws Exception {
		JSONObject video = video(call.body.optInt("videoId"));
		if (video == null) {
			return Portal.fail("视频不存在").put("videoDetails", new JSONArray());
		}
		JSONObject row = row(video).put("videoIntroduction", video.get("videoIntroduction"))
				.put("videoPicthree", video.get("videoPic")).put("videoUrl", video.get("videoUrl"))
				.put("videoDec", video.get("videoDec"))
				.put("praiseId", praises(video).contains(call.user.phone) ? video.getInt("videoId") : 0);
		return Portal.ok("").put("videoDetails", new JSONArray().put(row));
	}

	private JSONObject praise(Portal.Call call, boolean add) throws Exception {
		JSONObject video = video(call.body.optInt("videoId"));
		if (video == null) {
			return Portal.fail("视频不存在");
		}
		Set<String> phones = praises(video);
		if (add ? !phones.add(call.user.phone) : !phones.remove(call.user.phone)) {
			return Portal.fail(add ? "已经赞过了" : "还没有赞过");
		}
		return Portal.ok(add ? "点赞成功" : "已取消");
	}

	/** A top-level comment, or with commentId a reply to that top-level comment. */
	private JSONObject comment(Portal.Call call) throws Exception {
		int videoId = call.body.optInt("videoId");
		if (video(videoId) == null) {
			return Portal.fail("视频不存在");
		}
		return comments.add(videoId, call.body.has("commentId") ? call.body.getInt("commentId") : null,
				call.user, call.body.optString("commentDec"));
	}

	private JSONObject commentList(Portal.Call call) throws Exception {
		return comments.list(call.body.optInt("videoId"), call.body.optInt("pageNo", 1), call.body.optInt("pageSize", 10));
	}

	/** The list rows of a category (the community home shows those of "video"). */
	JSONArray rows(String category) throws Exception {
		JSONArray list = videos.getJSONArray(category);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			rows.put(row(list.getJSONObject(i)));
		}
		return rows;
	}

	/** A list row of the video with its current praise and comment counts. */
	private JSONObject row(JSONObject video) throws Exception {
		return new JSONObject().put("videoId", video.get("videoId")).put("videoName", video.get("videoName"))
				.put("videoDec", video.get("videoDec")).put("videoPic", video.get("videoPic"))
				.put("videoPictwo", video.get("videoPic")).put("videoNumber", video.get("videoNumber"))
				.put("videoRecommend", video.get("videoRecommend")).put("videoCreatetime", video.get("videoCreatetime"))
				.put("videoUp", praises(video).size()).put("videoComment", comments.count(video.getInt("videoId")));
	}

	private JSONObject video(int videoId) throws Exception {
		for (String category : CATEGORIES) {
			JSONArray list = videos.getJSONArray(category);
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getInt("videoId") == videoId) {
					return list.getJSONObject(i);
				}
			}
		}
		return null;
	}

	private Set<String> praises(JSONObject video) throws Exception {
		return praises.computeIfAbsent(video.getInt("videoId"), id -> new HashSet<>());
	}
}

package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Portal area: community posts (notes) with praises and comments, the community home and its banners. */
public class Community {

	private static final String[] ROW = { "noteId", "imageId", "noteRecommand", "userName", "noteCreateTime",
			"noteTitle", "noteStatus" };

	private final Portal portal;
	private final JSONObject seed = Portal.seed("community");
	/** Posts, oldest first: the row fields plus phone (author), userPic, noteClob, url, noteUp (seeded praises). */
	private final List<JSONObject> notes = new ArrayList<>();
	/** noteId → phone → praiseId. */
	private final Map<Integer, Map<String, Integer>> praises = new HashMap<>();
	private final Comments comments = new Comments("noteId");
	private int nextNoteId = 1;
	private int nextId = 1;

	Community(Portal portal) {
		this.portal = portal;
		JSONArray seeded = seed.optJSONArray("notes");
		for (int i = 0; i < seeded.length(); i++) {
			notes.add(seeded.optJSONObject(i));
			nextNoteId = seeded.optJSONObject(i).optInt("noteId") + 1;
		}
		for (String list : new String[] { "notes", "ads" }) {
			JSONArray rows = list.equals("ads") ? seed.optJSONObject("ads").optJSONArray("1") : seed.optJSONArray(list);
			for (int i = 0; i < rows.length(); i++) {
				for (String key : new String[] { "userPic", "imageId", "picId" }) {
					if (rows.optJSONObject(i).optInt(key) != 0) {
						portal.pictures.seed(rows.optJSONObject(i).optInt(key));
					}
				}
			}
		}
		portal.route("interceptor/note/index", this::index);
		portal.route("ad/query", this::ad);
		portal.route("interceptor/note/noteList", call -> list(call, null));
		portal.route("interceptor/note/showMyNote", call -> list(call, call.user.phone));
		portal.route("interceptor/note/noteDetail.html", this::detail);
		portal.route("note/noteComment", this::noteComments);
		portal.route("interceptor/note/sendComment", this::comment);
		portal.route("interceptor/note/sendCommentReply", this::comment);
		portal.route("interceptor/note/notePraise", this::praise);
		portal.route("interceptor/note/notePraiseDel", this::praise);
		portal.route("interceptor/note/sendNote", this::sendNote);
		portal.route("interceptor/note/deleteNote", this::deleteNote);
	}

	/** Adds a post by the user, as sendNote does, and returns its noteId. */
	public int addNote(Accounts.User user, String title, String text, String imageId) throws Exception {
		JSONObject note = new JSONObject().put("noteId", nextNoteId++).put("phone", user.phone)
				.put("userName", user.userName).put("userPic", user.userPic).put("noteTitle", title)
				.put("noteClob", text).put("imageId", imageId.isEmpty() ? "0" : imageId)
				.put("noteCreateTime", Portal.now()).put("noteRecommand", 1).put("noteStatus", 0).put("noteUp", 0).put("url", "");
		notes.add(note);
		return note.getInt("noteId");
	}

	/** Sets a post's creation time, e.g. one with milliseconds as a database timestamp prints it: "2015-03-02 10:20:30.123". */
	public void dated(int noteId, String time) throws Exception {
		note(noteId).put("noteCreateTime", time);
	}

	private JSONObject note(Object noteId) {
		for (JSONObject note : notes) {
			if (String.valueOf(noteId).equals(note.optString("noteId"))) {
				return note;
			}
		}
		return null;
	}

	private Map<String, Integer> praises(JSONObject note) {
		return praises.computeIfAbsent(note.optInt("noteId"), id -> new HashMap<>());
	}

	private JSONObject row(JSONObject note) throws Exception {
		return new JSONObject(note, ROW).put("noteComment", comments.count(note.optInt("noteId")))
				.put("noteUp", note.optInt("noteUp") + praises(note).size());
	}

	/** Posts, newest first; only the author's when phone is given. */
	private JSONArray rows(String phone) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = notes.size() - 1; i >= 0; i--) {
			if (phone == null || phone.equals(notes.get(i).optString("phone"))) {
				rows.put(row(notes.get(i)));
			}
		}
		return rows;
	}

	/** The three newest posts, the videos and the goods of the community tab. */
	private JSONObject index(Portal.Call call) throws Exception {
		return Portal.ok("").put("note", Portal.page(rows(null), 1, 3))
				.put("video", Portal.page(portal.programs.rows("video"), 1, 3))
				.put("item", Portal.page(portal.shop.goods(g -> true, true), 1, 3));
	}

	/** A banner set: adContent is a string holding the array of {picId, picUrl}. */
	private JSONObject ad(Portal.Call call) throws Exception {
		JSONArray ads = seed.getJSONObject("ads").optJSONArray(call.body.optString("adId"));
		if (ads == null) {
			return Portal.fail("没有广告");
		}
		return Portal.ok("").put("ad", new JSONObject().put("adContent", ads.toString()));
	}

	private JSONObject list(Portal.Call call, String phone) throws Exception {
		return Portal.ok("").put("note", Portal.page(rows(phone), call.body.optInt("pageNo", 1),
				call.body.optInt("pageSize", 15)));
	}

	private JSONObject detail(Portal.Call call) throws Exception {
		JSONObject note = note(call.body.opt("noteId"));
		if (note == null) {
			return Portal.fail("帖子不存在").put("note", new JSONArray());
		}
		Integer praiseId = praises(note).get(call.user.phone);
		JSONObject detail = row(note).put("imageTwo", note.getInt("imageId")).put("noteClob", note.opt("noteClob"))
				.put("userPic", note.opt("userPic")).put("url", note.opt("url"))
				.put("praiseId", praiseId == null ? 0 : praiseId);
		return Portal.ok("").put("note", new JSONArray().put(detail));
	}

	private JSONObject noteComments(Portal.Call call) throws Exception {
		return comments.list(call.body.optInt("noteId"), call.body.optInt("pageNo", 1), call.body.optInt("pageSize", 10));
	}

	/** sendComment makes a top-level comment; sendCommentReply answers the top-level comment commentId. */
	private JSONObject comment(Portal.Call call) throws Exception {
		JSONObject note = note(call.body.opt("noteId"));
		if (note == null) {
			return Portal.fail("帖子不存在");
		}
		return comments.add(note.optInt("noteId"), call.path.endsWith("Reply") ? call.body.optInt("commentId") : null,
				call.user, call.body.optString("commentDec"));
	}

	/** notePraise praises once per user; notePraiseDel takes the praise back. */
	private JSONObject praise(Portal.Call call) throws Exception {
		JSONObject note = note(call.body.opt("noteId"));
		if (note == null) {
			return Portal.fail("帖子不存在");
		}
		Map<String, Integer> praised = praises(note);
		boolean add = call.path.endsWith("notePraise");
		if (add == praised.containsKey(call.user.phone)) {
			return Portal.fail(add ? "已经赞过了" : "还没有赞过");
		}
		if (add) {
			praised.put(call.user.phone, nextId++);
		} else {
			praised.remove(call.user.phone);
		}
		return Portal.ok(add ? "点赞成功" : "已取消点赞");
	}

	private JSONObject sendNote(Portal.Call call) throws Exception {
		String title = call.body.optString("noteTitle").trim();
		if (title.isEmpty()) {
			return Portal.fail("标题不能为空");
		}
		addNote(call.user, title, call.body.optString("noteClob"), call.body.optString("imageId"));
		return Portal.ok("发帖成功");
	}

	/** Only the author may delete a post; its praises and comments go with it. */
	private JSONObject deleteNote(Portal.Call call) throws Exception {
		JSONObject note = note(call.body.opt("noteId"));
		if (note == null || !call.user.phone.equals(note.optString("phone"))) {
			return Portal.fail(note == null ? "帖子不存在" : "只能删除自己的帖子");
		}
		notes.remove(note);
		praises.remove(note.optInt("noteId"));
		comments.remove(note.optInt("noteId"));
		return Portal.ok("删除成功");
	}
}

package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Comments on posts or videos: a top-level comment has parentId == commentId, a reply its top-level comment's id. */
class Comments {

	/** "noteId" or "videoId": the key that names what a comment is on. */
	private final String targetKey;
	/** In the order written: commentId, parentId, the target, userName, userPic, commentDec, commentCreatetime. */
	private final List<JSONObject> all = new ArrayList<>();
	private int nextId = 1;

	Comments(String targetKey) {
		this.targetKey = targetKey;
	}

	/** A comment by the user on the target, or with replyTo (a top-level commentId of that target) a reply to it. */
	JSONObject add(int target, Integer replyTo, Accounts.User user, String text) throws Exception {
		if (text.trim().isEmpty()) {
			return Portal.fail("评论内容不能为空");
		}
		if (replyTo != null && top(target, replyTo) == null) {
			return Portal.fail("评论不存在");
		}
		int id = nextId++;
		all.add(new JSONObject().put("commentId", id).put("parentId", replyTo == null ? id : replyTo)
				.put(targetKey, target).put("userName", user.userName).put("userPic", user.userPic)
				.put("commentDec", text.trim()).put("commentCreatetime", Portal.now()));
		return Portal.ok(replyTo == null ? "评论成功" : "回复成功");
	}

	private JSONObject top(int target, int commentId) {
		for (JSONObject comment : all) {
			if (comment.optInt("commentId") == commentId && comment.optInt("parentId") == commentId
					&& comment.optInt(targetKey) == target) {
				return comment;
			}
		}
		return null;
	}

	/** How many comments the target has, replies included. */
	int count(int target) {
		int count = 0;
		for (JSONObject comment : all) {
			count += comment.optInt(targetKey) == target ? 1 : 0;
		}
		return count;
	}

	/** A page of the target's top-level comments newest first, each followed by its replies; count = top-level comments. */
	JSONObject list(int target, int pageNo, int pageSize) throws Exception {
		JSONArray flat = new JSONArray();
		int count = 0;
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject top = all.get(i);
			if (top.optInt(targetKey) == target && top.optInt("parentId") == top.optInt("commentId")) {
				count++;
				for (JSONObject comment : all) {
					if (comment.optInt("parentId") == top.optInt("commentId")) {
						flat.put(comment);
					}
				}
			}
		}
		return Portal.ok("").put("count", count).put("comment", Portal.page(flat, pageNo, pageSize));
	}

	/** Drops the target's comments. */
	void remove(int target) {
		all.removeIf(comment -> comment.optInt(targetKey) == target);
	}
}

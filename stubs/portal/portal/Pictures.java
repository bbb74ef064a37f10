package portal;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Portal area: uploaded pictures, and the seeded picture ids served from one placeholder image. */
public class Pictures {

	static final String PREFIX = "pic/";

	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Set<String> seeded = new HashSet<>();
	private int nextId = 1000;

	Pictures(Portal portal) {
		portal.route("file/oracle/ardupload", this::upload);
	}

	/** Marks a picture id that seed data names; it is served as the placeholder image. */
	public void seed(Object id) {
		seeded.add(String.valueOf(id));
	}

	/** The stored bytes of an upload, or null. */
	public byte[] upload(String id) {
		return uploads.get(id);
	}

	/** The image for "{id}" or "{id}/{w}/{h}" (the size is ignored), or null when unknown. */
	byte[] image(String idAndSize) throws Exception {
		String id = idAndSize.split("/")[0];
		if (uploads.containsKey(id)) {
			return uploads.get(id);
		}
		return seeded.contains(id) ? Files.readAllBytes(Paths.get("stubs/portal/placeholder.png")) : null;
	}

	private JSONObject upload(Portal.Call call) throws Exception {
		byte[] bytes = Base64.getMimeDecoder().decode(call.body.optString("content"));
		if (bytes.length == 0) {
			return Portal.fail("上传失败");
		}
		String id = String.valueOf(nextId++);
		uploads.put(id, bytes);
		return Portal.ok("上传成功").put("pictureId", id);
	}
}

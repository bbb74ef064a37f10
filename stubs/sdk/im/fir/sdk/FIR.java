/* Stand-in for the fir.im SDK's FIR. There is no update service here: a version check fails
 * unless a test's own call to setTestVersionJson gave it a version. Callbacks run on the caller's
 * thread. */
package im.fir.sdk;

public class FIR {

	private static String sTestVersionJson;

	public static void checkForUpdateInFIR(String apiToken, VersionCheckCallback callback) {
		// The token goes unused here, unlike fir.im's check.
		callback.onStart();
		if (sTestVersionJson != null) {
			callback.onSuccess(sTestVersionJson);
		} else {
			callback.onFail(new Exception("no update service"));
		}
		callback.onFinish();
	}

	/** Test hook: the version JSON later checks answer with; null makes them fail again. */
	public static void setTestVersionJson(String json) {
		sTestVersionJson = json;
	}
}

/* Stand-in for the fir.im SDK's VersionCheckCallback: steps of a version check, each a no-op here. */
package im.fir.sdk;

public class VersionCheckCallback {

	public void onStart() {
	}

	/** Gets the version JSON (version, versionShort, changelog, installUrl, name). */
	public void onSuccess(String versionJson) {
	}

	public void onFail(Exception e) {
	}

	public void onFinish() {
	}
}

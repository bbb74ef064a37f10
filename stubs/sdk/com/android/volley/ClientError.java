/* Stand-in for Volley's ClientError (an HTTP 4xx answer), which the served volley 1.0.19 lacks. */
package com.android.volley;

/**
 * A server answer with a 4xx status code.
 */
public class ClientError extends ServerError {

	public ClientError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

	public ClientError() {
		super();
	}
}

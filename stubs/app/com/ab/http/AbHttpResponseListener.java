// Stand-in for AndBase's AbHttpResponseListener (com.ab.http): the callbacks every answer goes through.
package com.ab.http;

public abstract class AbHttpResponseListener {

	public void onStart() {
	}

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}

	/** Called on the main thread while a body is read: bytes so far, bytes in all. */
	public void sendProgressMessage(int bytesWritten, int totalBytes) {
	}
}

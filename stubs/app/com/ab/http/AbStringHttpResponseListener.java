// Stand-in for AndBase's AbStringHttpResponseListener (com.ab.http): an answer read as text.
package com.ab.http;

public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {

	public void onSuccess(int statusCode, String content) {
	}
}

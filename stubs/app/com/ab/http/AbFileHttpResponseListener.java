// Stand-in for AndBase's AbFileHttpResponseListener (com.ab.http): an answer saved to a file.
package com.ab.http;

import java.io.File;

public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

	private final File file;

	public AbFileHttpResponseListener(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public void onSuccess(int statusCode, File file) {
	}
}

// Stand-in for AndBase's AbTaskPool (com.ab.task): runs an item's get() on a worker thread, then its update() on the main thread.
package com.ab.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbTaskPool {

	private static AbTaskPool instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AbTaskPool getInstance() {
		if (instance == null) {
			instance = new AbTaskPool();
		}
		return instance;
	}

	public void execute(final AbTaskItem item) {
		executor.execute(new Runnable() {
			public void run() {
				item.getListener().get();
				handler.post(new Runnable() {
					public void run() {
						item.getListener().update();
					}
				});
			}
		});
	}
}

/*
 * A bound service that returns a MyBinder, whose getService hands same-process clients this
 * running instance to call directly.
 */
package org.eldelio.dictionnaire.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 启动时开启的后台服务，绑定时返回自身
 */
public class MyService extends Service {

	private final MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

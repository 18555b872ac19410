/*
 * An empty service that refuses binding, since onBind returns null.
 */
package net.jalravan.traderbar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TraderBarService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

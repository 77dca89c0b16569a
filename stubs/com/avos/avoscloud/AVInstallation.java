package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for com.avos.avoscloud.AVInstallation (AVOS Cloud push service): this device's
 * installation, with an id made once per process. Saving has nowhere to go, so it succeeds and the
 * callback is told so on the main thread.
 */
public class AVInstallation {

	private static AVInstallation currentInstallation;

	private final String installationId;

	private AVInstallation(String installationId) {
		this.installationId = installationId;
	}

	public static synchronized AVInstallation getCurrentInstallation() {
		if (currentInstallation == null) {
			// A fresh id every process here; AVOS Cloud keeps one per device installation.
			currentInstallation = new AVInstallation(UUID.randomUUID().toString().replace("-", ""));
		}
		return currentInstallation;
	}

	public String getInstallationId() {
		return installationId;
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	public void saveInBackground(final SaveCallback callback) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.done(null);
				}
			});
		}
	}
}

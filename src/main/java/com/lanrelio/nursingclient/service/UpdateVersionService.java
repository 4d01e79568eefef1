package com.lanrelio.nursingclient.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the new version that the user agreed to ("apkPath") and hands it to the installer.
 */
public class UpdateVersionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String apkPath = intent == null ? null : intent.getStringExtra("apkPath");
		new Thread() {
			public void run() {
				File apk = download(apkPath);
				if (apk != null)
					install(apk);
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** @return the downloaded package in the cache folder, or null when it could not be had */
	protected File download(String apkPath) {
		try {
			File apk = apkFile(this);
			InputStream in = new URL(GlobalBuffer.rewriteUrl(apkPath)).openStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			out.close();
			in.close();
			return apk;
		} catch (Exception e) {
			Trace.e("update download " + apkPath + ": " + e);
			return null;
		}
	}

	/** where the package is downloaded to */
	static File apkFile(Context context) {
		return new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "nursingclient.apk");
	}

	/** Android 7 and later refuse a file:// address in an intent, so ApkProvider lends the file. */
	protected void install(File apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Build.VERSION.SDK_INT >= 24 ? ApkProvider.uri(this) : Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(install);
	}
}

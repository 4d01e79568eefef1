/*
 * Serves one file, the downloaded update package, read-only through openFile; query, insert,
 * delete and update do nothing.
 */
package com.lanrelio.nursingclient.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Lends the downloaded update package to the system installer under a content:// address, which
 * Android 7 and later require in place of a file path.
 */
public class ApkProvider extends ContentProvider {

	public static Uri uri(Context context) {
		// Authority is the package name plus ".apk", which must match the provider's declaration
		// in the manifest.
		return Uri.parse("content://" + context.getPackageName() + ".apk/nursingclient.apk");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Ignores the uri and mode: any path under this authority opens the same package, and only
		// for reading.
		return ParcelFileDescriptor.open(UpdateVersionService.apkFile(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

// Sustituto del proveedor de medios de Android (autoridad "media"), que Robolectric no tiene:
// guarda las fotos en una tabla SQLite en memoria y sirve sus consultas y sus ficheros.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

public class MediaProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key, _data text, orientation integer, datetaken integer)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(ruta(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return URLConnection.guessContentTypeFromName(ruta(uri));
	}

	private String ruta(Uri uri) {
		return DatabaseUtils.stringForQuery(db, "select _data from images where _id = ?",
				new String[] { uri.getLastPathSegment() });
	}

	/**
	 * In this stub, update and delete change nothing and always report zero rows, unlike Android's
	 * media provider, which changes or removes the matching rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

}

/*
 * Drives a home-screen widget that shows the device's images one per refresh, newest first. Alarm
 * broadcasts and the platform's own updates both reach onUpdate, which calls actualizarWidget for
 * each widget id. That method pulls the next row from one static media cursor, which every widget
 * shares and which is guarded by Monitor. Tapping a widget sends the click broadcast, which opens
 * Imagen on the image shown. SaveAlarm records each widget's repeating alarm so CancelAlarm and
 * onDeleted can stop it, and the cursor is closed once no recorded alarm is left.
 */
package es.zalviren.widget.gallery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

public class GpvWidgetGallery extends AppWidgetProvider {

	// Constantes.-
	public static String MY_WIDGET_UPDATE = "es.zalviren.widget.gallery.My_own_widget_update";
	/**
	 * Click broadcasts carry the widget id and the shown image's id, which onReceive forwards to
	 * Imagen.
	 */
	public static String MY_WIDGET_CLICK = "es.zalviren.widget.gallery.My_own_widget_click";
	private static final int _Velocidad = 5;
	// --------

	public static Object Monitor = new Object();

	/**
	 * Set to null to force a fresh query; read and changed only while holding Monitor, since
	 * getCursor's only caller holds it.
	 */
	private static Cursor cursor = null;
	private static ArrayList<Integer> firstTime = new ArrayList<Integer>();

	/**
	 * Per-widget alarm handles keyed by widget id; they last only as long as the process.
	 */
	static Hashtable<Integer, AlarmManager> myAlarmManager = new Hashtable<Integer, AlarmManager>();
	static Hashtable<Integer, PendingIntent> myPendingIntent = new Hashtable<Integer, PendingIntent>();

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// The alarm's widget id extra is not read here: each update broadcast refreshes every
		// widget of this provider, so with two widgets each alarm tick advances both.
		if (MY_WIDGET_UPDATE.equals(intent.getAction())) {
			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(), GpvWidgetGallery.class.getName());
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		} else if (MY_WIDGET_CLICK.equals(intent.getAction())) {
			Intent intentC = new Intent(context, Imagen.class);
			int wid = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			int imgId = intent.getIntExtra("imgId", 0);
			intentC.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
			intentC.putExtra("imgId", imgId);
			// Needed because the activity is started from a receiver context, not from an
			// activity.
			intentC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentC);
		}

	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i : appWidgetIds) {
			CancelAlarm(i);
			// Si el proceso se reinició las tablas están vacías: se cancela también la alarma del sistema
			am.cancel(PendingIntent.getBroadcast(context, i, new Intent(MY_WIDGET_UPDATE), 0));
		}
		super.onDeleted(context, appWidgetIds);
	}

	static void SaveAlarm(AlarmManager tAlarmManager,
			PendingIntent tPendingIntent, int widgetId) {
		myAlarmManager.put(widgetId, tAlarmManager);
		myPendingIntent.put(widgetId, tPendingIntent);
	}

	static void CancelAlarm(int widgetId) {
		try {
			if (myAlarmManager.containsKey(widgetId)) {
				AlarmManager am = myAlarmManager.get(widgetId);
				PendingIntent pi = myPendingIntent.get(widgetId);
				am.cancel(pi);
				// The Integer cast selects remove(Object); remove(int) would treat the id as a
				// list index.
				firstTime.remove((Integer) widgetId);
				myAlarmManager.remove(widgetId);
				myPendingIntent.remove(widgetId);
			}
			// Checked on every call, so once the last recorded alarm is gone the shared cursor is
			// closed and the next lookup queries again from the newest image.
			if (myAlarmManager.isEmpty()) {
				synchronized (Monitor) {

					if (cursor != null) {
						cursor.close();
						cursor = null;
					}

				}
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int i = 0; i < appWidgetIds.length; i++) {
			int widgetId = appWidgetIds[i];
			actualizarWidget(context, appWidgetManager, widgetId);
		}
	}

	public static void actualizarWidget(Context context,
			AppWidgetManager appWidgetManager, int widgetId) {

		// Each drawn widget id is recorded once; CancelAlarm removes it again.
		if (!firstTime.contains(widgetId)) {
			firstTime.add(widgetId);
		}

		RemoteViews controles = new RemoteViews(context.getPackageName(),
				R.layout.miwidget);
		// Null means there are no images, and the widget is then left as it was.
		ImgDatos id = getImageId(context);
		if (id == null) {
			return;
		}
		Bitmap b1 = MediaStore.Images.Thumbnails.getThumbnail(
				context.getContentResolver(), id.imageId,
				MediaStore.Images.Thumbnails.MINI_KIND, null);
		b1 = rotate(b1, id.orientacion);
		controles.setImageViewBitmap(R.id.ivImage, b1);

		Intent intent = new Intent(MY_WIDGET_CLICK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.putExtra("imgId", id.imageId);
		// Using the widget id as request code keeps one pending intent per widget, and
		// FLAG_UPDATE_CURRENT replaces its extras so a tap opens the image now shown.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		controles.setOnClickPendingIntent(R.id.ivImage, pendingIntent);
		if (appWidgetManager == null) {
			appWidgetManager = AppWidgetManager.getInstance(context);
		}
		appWidgetManager.updateAppWidget(widgetId, controles);

	}

	/**
	 * Advances the shared cursor and returns the next image's id and orientation; past the last
	 * row it closes, queries again and starts over, so with images A, B, C successive calls give
	 * A, B, C, A.
	 */
	static ImgDatos getImageId(Context context) {
		ImgDatos id = new ImgDatos();
		synchronized (Monitor) {

			Cursor c = getCursor(context);

			// Al llegar al final se vuelve a empezar desde la primera imagen
			if (c == null || !c.moveToNext()) {
				if (c != null) {
					c.close();
				}
				cursor = null;
				c = getCursor(context);
				// Sin imágenes no hay nada que mostrar
				if (c == null || !c.moveToNext()) {
					return null;
				}
			}

			id.imageId = c.getInt(c
					.getColumnIndex(MediaStore.Images.Media._ID));
			id.orientacion = c.getInt(c
					.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
			return id;
		}
	}

	/**
	 * Queries lazily for image ids and orientations ordered by date taken, newest first; callers
	 * must hold Monitor.
	 */
	static Cursor getCursor(Context context) {
		if (cursor == null) {
			cursor = MediaStore.Images.Media.query(context.getContentResolver(),
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
							MediaStore.Images.ImageColumns._ID,
							MediaStore.Images.ImageColumns.ORIENTATION }, "",
					MediaStore.Images.ImageColumns.DATE_TAKEN + " desc ");
		}
		return cursor;
	}

	private static void Notificar(Context context, String msg) {
		Log.v("Notificar", msg);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rotates about the centre, and createBitmap sizes the result to the turned bounds, so 96x128
	 * turned 90 degrees becomes 128x96. The source is recycled only when a new bitmap was made,
	 * and zero degrees or a null bitmap pass through unchanged.
	 */
	private static Bitmap rotate(Bitmap b, int degrees) {

		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2,
					(float) b.getHeight() / 2);
			Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
					b.getHeight(), m, true);
			if (b != b2) {
				b.recycle();
				b = b2;
			}
		}
		return b;
	}
}

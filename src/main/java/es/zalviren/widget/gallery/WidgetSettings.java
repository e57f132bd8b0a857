/*
 * Preference screen for the refresh interval that, when opened with a widget id, also acts as that
 * widget's configuration step. Confirming draws the widget at once and replaces its repeating
 * update alarm with one built from the saved interval. It registers that alarm with
 * GpvWidgetGallery for later cancelling and returns the id to the host. Without a widget id, only
 * the preferences, the help dialog and the share button are offered.
 */
package es.zalviren.widget.gallery;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;

public class WidgetSettings extends PreferenceActivity implements
		OnSharedPreferenceChangeListener, OnClickListener {

	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	Location location;

	/**
	 * Used by the preference manager and by the OK handler, so both see the same stored values.
	 */
	public static final String SHARED_PREFS_NAME = "normalsettings";

	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	private AdView adView;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BuildConfig.DEBUG) {
			Log.v("OnCreate ", "1");
		}

		// Must come before addPreferencesFromResource so preferences are loaded from and saved to
		// this file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);

		setContentView(R.layout.prefs);

		addPreferencesFromResource(R.xml.widget_settings);

		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		Button b = (Button) findViewById(R.id.btnHelp);
		b.setOnClickListener(this);

		b = (Button) findViewById(R.id.btnAddF);
		b.setOnClickListener(this);

		// Google advertising.-

		adView = new AdView(this, AdSize.SMART_BANNER, MY_AD_UNIT_ID);
		AdRequest adRequest = new AdRequest();

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			adRequest.setLocation(location);
		}

		// Se añade la vista al layout
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearPub);
		layout.addView(adView, 0);

		// pidiendo anuncios reales
		adView.loadAd(adRequest);
		// fin pubis

		// Obtengo el ID del Widget a configurar.-
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Set early so that leaving by Back or Cancel makes the host drop the new widget; only
			// OK replaces it with RESULT_OK.
			setResult(RESULT_CANCELED);
			Button btnOk = (Button) findViewById(R.id.btnOk);
			btnOk.setVisibility(LinearLayout.VISIBLE);

			btnOk.setOnClickListener(this);

			Button btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setVisibility(LinearLayout.VISIBLE);
			btnCancel.setOnClickListener(this);
		}

		if (BuildConfig.DEBUG) {
			Log.v("OnCreate ", "2");
		}
	}

	/**
	 * Offers plain text through the system share chooser, with t as subject and u as body.
	 */
	public static void shareFaceBook(Context c, String u, String t) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, t);
		intent.putExtra(Intent.EXTRA_TEXT, u);
		c.startActivity(Intent.createChooser(intent,
				c.getString(R.string.share)));

	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnOk:
			// llamar aactualizar el widget.-
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(this);
			GpvWidgetGallery.actualizarWidget(this, appWidgetManager,
					mAppWidgetId);
			// Drops any earlier alarm for this id, so SaveAlarm must come after it; if no other
			// alarm is recorded, this also closes the shared cursor, so the next tick starts again
			// from the newest image.
			GpvWidgetGallery.CancelAlarm(mAppWidgetId);
			
			// fin actualizar widget

			// Se realiza el broadcast para actualizar el Widget-
			Intent myIntent = new Intent(GpvWidgetGallery.MY_WIDGET_UPDATE);
			myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// Because of this request code and action, onDeleted can rebuild a matching pending
			// intent and cancel this alarm even after a process restart, since extras are not part
			// of the match.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, mAppWidgetId,
					myIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			SharedPreferences pref = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			// The interval is stored as a string of milliseconds; the default "2000" gives a tick
			// every 2 seconds.
			long velocidad = Long.parseLong(pref.getString("velocidad", "2000"));
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, 10);// Le doy 10 segundos por si acaso-

			GpvWidgetGallery.SaveAlarm(alarmManager, pendingIntent, mAppWidgetId);
			// RTC alarms do not wake a sleeping device; with velocidad 5000 the widget advances at
			// now+10 s, +15 s, +20 s and so on.
			alarmManager.setRepeating(AlarmManager.RTC,
					calendar.getTimeInMillis(), velocidad, pendingIntent);
			

			// Devolver el resultado a la pila de widgets-
			Intent resultValue = new Intent();
			// The host needs the same widget id back to accept the configuration.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);

			// Cerrar la activity
			finish();
			break;

		case R.id.btnCancel:
			finish();
			break;

		case R.id.btnAddF:
			// Builds a store page address from the package name and shares it with the app name as
			// subject.
			String u = "http://market.android.com/details?id=" + getPackageName();
			String t = getResources().getString(R.string.app_name);
			shareFaceBook(this, u, t);
			break;

		case R.id.btnHelp:
			// Dialogo de ayuda
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.helplayout);
			dialog.setTitle(R.string.textoHelpTitulo);
			// Cancelable so Back closes the dialog as well as Button01.
			dialog.setCancelable(true);
			TextView text = (TextView) dialog.findViewById(R.id.textoLogo);
			text.setText(R.string.textoHelpDescricion);
			ImageView image = (ImageView) dialog.findViewById(R.id.imgLogo);
			image.setImageResource(R.drawable.ic_launcher);

			Button button = (Button) dialog.findViewById(R.id.Button01);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			dialog.show();

			break;

		}

	}

}

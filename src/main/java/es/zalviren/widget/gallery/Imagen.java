/*
 * Full-screen viewer opened by a widget tap: it builds the media-store content URI from the image
 * id in the intent, shows it, and puts an ad banner below. Its menu shares that URI, opens it in
 * another image app, or starts WidgetSettings.
 */
package es.zalviren.widget.gallery;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Imagen extends Activity {

	/**
	 * Set only in onCreate when extras exist; both the share and gallery actions use it.
	 */
	Uri uri;
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	int imgId = 0;

	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_imagen);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			imgId = extras.getInt("imgId", 0);

			// Appends the id to the external images URI, so id 42 names media row 42.
			uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					Integer.toString(imgId));

			ImageView iv = (ImageView) findViewById(R.id.ivImage);

			iv.setImageURI(uri);

		}

		// se crea la vista adView
		// Google advertising.-

		adView = new AdView(this, AdSize.SMART_BANNER, MY_AD_UNIT_ID);

		AdRequest adRequest = new AdRequest();

		// The last known network location, if there is one, is attached to the ad request; no new
		// fix is requested.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			adRequest.setLocation(location);
		}

		// Se añade la vista al layout
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearPub);
		// The container is cleared first so it ends up holding only this banner.
		layout.removeAllViews();
		layout.addView(adView);

		// pidiendo anuncios reales
		adView.loadAd(adRequest);
		// fin pubis

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.imagen_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;
		switch (item.getItemId()) {
			case R.id.mnuShare:
				shareImg(uri);
				break;
			case R.id.mnuGallery:
				openInGallery(uri);
				break;
			case R.id.mnuSettings:
				// Started without a widget id, so WidgetSettings keeps its OK and Cancel buttons
				// hidden and only edits preferences.
				Intent intent = new Intent(this, WidgetSettings.class);
				startActivity(intent);
				break;
			default: //otros
				result= super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void openInGallery(Uri uri) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// A generic image type lets any installed image viewer offer to open the URI.
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);

	}

	private void shareImg(Uri uri) {
		Intent sharingIntent = new Intent(
				Intent.ACTION_SEND);
		// Sends the content URI as a stream with a caption, under a chooser titled by shareAction.
		sharingIntent.setType("image/jpeg");

		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.shareActionDescripcion));
		startActivity(Intent.createChooser(sharingIntent,
				getString(R.string.shareAction)));

	}

}

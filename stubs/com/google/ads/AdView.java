// Sustituto del antiguo SDK de AdMob (com.google.ads): una vista vacía que no muestra ni carga anuncios.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Does nothing, unlike AdMob's, which requests an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}

}

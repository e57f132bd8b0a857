// Sustituto del antiguo SDK de AdMob (com.google.ads): la petición de anuncio no pide nada.
package com.google.ads;

import android.location.Location;

public class AdRequest {

	public void setLocation(Location location) {
	}

}

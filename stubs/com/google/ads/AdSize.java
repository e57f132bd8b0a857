// Sustituto del antiguo SDK de AdMob (com.google.ads): un servicio de anuncios que aquí no se reconstruye.
package com.google.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

}

/*
 * Robolectric tests for the gallery widget, its Imagen activity and its WidgetSettings activity,
 * all reading photos from the stub media provider. Before each test, three blank PNGs are inserted
 * with dates taken 2000, 3000 and 1000, so insertion order differs from date order. The expected
 * sequence 100x60, 40x80, 30x20 and then back to 100x60 shows that the widget sorts by date taken,
 * newest first, and swaps width and height for the 90-degree photo. Because the widget keeps its
 * cursor and alarm tables in static fields, setup clears them so that each test starts again from
 * the newest photo.
 */
package es.zalviren.widget.gallery;

import static es.zalviren.widget.gallery.HomeScreen.fotoDelWidget;
import static es.zalviren.widget.gallery.HomeScreen.guardarFoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This shadow creates widgets and returns their rendered views, which fotoDelWidget inspects.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * This is the row id of the photo dated 3000. It is the first photo a new widget shows and the
	 * one the Imagen tests open.
	 */
	private int nueva;

	@Before
	public void fotos() throws Exception {
		// GpvWidgetGallery guarda su cursor en estático: sin alarmas, CancelAlarm lo cierra.
		GpvWidgetGallery.myAlarmManager.clear();
		GpvWidgetGallery.CancelAlarm(0);
		// Registering the provider again runs the stub's onCreate, which makes a new in-memory
		// table, so photos from earlier tests are gone.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		foto(80, 40, 90, 2000);
		nueva = foto(100, 60, 0, 3000);
		foto(30, 20, 0, 1000);
	}

	/**
	 * The file is named after the date, so two photos with the same date would overwrite each
	 * other's file. The method returns the row id that the provider assigns.
	 */
	private int foto(int ancho, int alto, int orientacion, long fecha) throws Exception {
		File f = new File(app.getFilesDir(), fecha + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return guardarFoto(f, fecha, orientacion);
	}

	private int widget() {
		return widgets.createWidget(GpvWidgetGallery.class, R.layout.miwidget);
	}

	/**
	 * Broadcasts are delivered on the main looper, so it must be idled before any widget view is
	 * read. Without that, the assertions would see the previous photo.
	 */
	private void enviar(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void borrar(int widgetId) {
		enviar(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, GpvWidgetGallery.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
	}

	/**
	 * setClass replaces the component but keeps the action and extras. setup() takes the activity
	 * through create, start and resume, so its buttons exist when they are clicked.
	 */
	private WidgetSettings ajustes(Intent intent) {
		return Robolectric.buildActivity(WidgetSettings.class, intent.setClass(app, WidgetSettings.class))
				.setup().get();
	}

	private WidgetSettings ajustes(int widgetId) {
		return ajustes(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
	}

	private Imagen imagen(int imgId) {
		return Robolectric.buildActivity(Imagen.class, new Intent(app, Imagen.class).putExtra("imgId", imgId))
				.setup().get();
	}

	/**
	 * This builds the same URI as the external images content URI plus the row id, which is the
	 * form the share and gallery intents are expected to carry.
	 */
	private Uri uri(int imgId) {
		return Uri.parse("content://media/external/images/media/" + imgId);
	}

	/**
	 * This only peeks at the next scheduled alarm and does not remove it. It returns null when no
	 * alarm is scheduled.
	 */
	private ScheduledAlarm alarma() {
		return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	/**
	 * Each update broadcast advances the widget one photo by date taken. After the oldest photo
	 * (30x20) it wraps back to the newest.
	 */
	@Test
	public void widgetMuestraLasFotosDeLaMasNuevaALaMasAntiguaYVuelveAEmpezar() {
		int widgetId = widget();
		assertEquals("100x60", fotoDelWidget(widgetId));
		Intent actualizar = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
		enviar(actualizar);
		assertEquals("40x80", fotoDelWidget(widgetId));
		enviar(actualizar);
		assertEquals("30x20", fotoDelWidget(widgetId));
		enviar(actualizar);
		assertEquals("100x60", fotoDelWidget(widgetId));
		// Sin fotos, o sin proveedor de medios (la consulta da null), la actualización no falla
		GpvWidgetGallery.CancelAlarm(0);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		enviar(actualizar);
		// With a null provider the query returns null, and the test passes as long as the
		// broadcast throws nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		enviar(actualizar);
	}

	@Test
	public void myWidgetUpdateActualizaCadaWidget() {
		// The expectations fit a single cursor shared by all widgets. Creating the two widgets
		// shows 100x60 and then 40x80, and the one broadcast moves them on to 30x20 and, after
		// wrapping, 100x60.
		int[] ids = widgets.createWidgets(GpvWidgetGallery.class, R.layout.miwidget, 2);
		enviar(new Intent(GpvWidgetGallery.MY_WIDGET_UPDATE));
		assertEquals("30x20", fotoDelWidget(ids[0]));
		assertEquals("100x60", fotoDelWidget(ids[1]));
	}

	@Test
	public void pulsarElWidgetAbreSuFoto() {
		int widgetId = widget();
		widgets.getViewFor(widgetId).findViewById(R.id.ivImage).performClick();
		// Idling runs the click's queued work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent abierta = shadowOf(app).getNextStartedActivity();
		assertEquals(Imagen.class.getName(), abierta.getComponent().getClassName());
		assertTrue((abierta.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(widgetId, abierta.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The clicked widget shows the newest photo, so the opened image must be nueva.
		assertEquals(nueva, abierta.getIntExtra("imgId", 0));
	}

	@Test
	public void borrarElWidgetCancelaSuAlarmaYCierraElCursor() throws Exception {
		int widgetId = widget();
		ajustes(widgetId).findViewById(R.id.btnOk).performClick();
		// Aceptar cierra el cursor (CancelAlarm antes de SaveAlarm): la alarma vuelve a la foto más nueva
		alarma().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("100x60", fotoDelWidget(widgetId));
		// Cada widget tiene su alarma: borrar uno no para la del otro
		int otro = widget();
		ajustes(otro).findViewById(R.id.btnOk).performClick();
		borrar(widgetId);
		// The second widget's alarm must still be scheduled after the first widget is deleted.
		assertNotNull(alarma());
		// Tras reiniciarse el proceso las tablas estáticas están vacías y la alarma se cancela igual
		GpvWidgetGallery.myAlarmManager.clear();
		GpvWidgetGallery.myPendingIntent.clear();
		borrar(otro);
		assertNull(alarma());
		// Con el cursor cerrado, el siguiente widget empieza otra vez por la foto más nueva
		assertEquals("100x60", fotoDelWidget(widget()));
	}

	@Test
	public void imagenMuestraLaFotoYLaPublicidad() {
		Imagen imagen = imagen(nueva);
		assertEquals(100, ((ImageView) imagen.findViewById(R.id.ivImage)).getDrawable().getIntrinsicWidth());
		assertTrue(((ViewGroup) imagen.findViewById(R.id.linearPub)).getChildAt(0) instanceof AdView);
		// Without an imgId extra, Imagen must open with no image rather than fail.
		Imagen sinFoto = Robolectric.buildActivity(Imagen.class).setup().get();
		assertNull(((ImageView) sinFoto.findViewById(R.id.ivImage)).getDrawable());
	}

	@Test
	public void menuDeImagenComparteAbreLaGaleriaYLosAjustes() {
		Imagen imagen = imagen(nueva);
		RoboMenu menu = new RoboMenu(imagen);
		// The menu is filled by calling onCreateOptionsMenu directly, and the items are then
		// chosen one at a time. Each choice is checked through the next activity it starts.
		imagen.onCreateOptionsMenu(menu);

		imagen.onOptionsItemSelected(menu.findItem(R.id.mnuShare));
		// Sharing goes through a chooser, so the title sits on the chooser and the ACTION_SEND
		// intent is nested inside it as EXTRA_INTENT.
		Intent selector = shadowOf(imagen).getNextStartedActivity();
		assertEquals(imagen.getString(R.string.shareAction), selector.getStringExtra(Intent.EXTRA_TITLE));
		Intent compartir = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		assertEquals("image/jpeg", compartir.getType());
		assertEquals(uri(nueva), compartir.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(imagen.getString(R.string.shareActionDescripcion), compartir.getStringExtra(Intent.EXTRA_TEXT));

		imagen.onOptionsItemSelected(menu.findItem(R.id.mnuGallery));
		Intent galeria = shadowOf(imagen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, galeria.getAction());
		assertEquals(uri(nueva), galeria.getData());
		assertEquals("image/*", galeria.getType());

		imagen.onOptionsItemSelected(menu.findItem(R.id.mnuSettings));
		assertEquals(WidgetSettings.class.getName(),
				shadowOf(imagen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aceptarGuardaElWidgetYProgramaLaAlarmaALaVelocidadElegida() {
		int widgetId = widget();
		WidgetSettings ajustes = ajustes(widgetId);
		((ListPreference) ajustes.findPreference("velocidad")).setValue("5000");
		assertEquals(View.VISIBLE, ajustes.findViewById(R.id.btnCancel).getVisibility());
		ajustes.findViewById(R.id.btnOk).performClick();

		// Accepting updates the widget once, moving it from 100x60 to the next photo, 40x80.
		assertEquals("40x80", fotoDelWidget(widgetId));
		assertEquals(Activity.RESULT_OK, shadowOf(ajustes).getResultCode());
		assertEquals(widgetId, shadowOf(ajustes).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(ajustes.isFinishing());
		ScheduledAlarm alarma = alarma();
		assertEquals(AlarmManager.RTC, alarma.getType());
		assertEquals(5000, alarma.getIntervalMs());
		long dentro = alarma.getTriggerAtMs() - System.currentTimeMillis();
		// The first trigger is about 10000 ms away, twice the chosen 5000 ms interval. The 1000 ms
		// window absorbs the time that passes between scheduling the alarm and this check.
		assertTrue(dentro > 9000 && dentro <= 10000);
		// The alarm fires the MY_WIDGET_UPDATE broadcast, which updates every widget, as
		// myWidgetUpdateActualizaCadaWidget checks.
		assertEquals(GpvWidgetGallery.MY_WIDGET_UPDATE, shadowOf(alarma.operation).getSavedIntent().getAction());
	}

	@Test
	public void cancelarDevuelveResultCanceled() {
		WidgetSettings ajustes = ajustes(widget());
		ajustes.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ajustes).getResultCode());
		assertTrue(ajustes.isFinishing());
	}

	@Test
	public void ajustesSinWidgetNoMuestranAceptarNiCancelar() {
		// Without a widget id the screen acts as plain settings, so Accept and Cancel are hidden.
		WidgetSettings ajustes = ajustes(new Intent());
		assertEquals(View.GONE, ajustes.findViewById(R.id.btnOk).getVisibility());
		assertEquals(View.GONE, ajustes.findViewById(R.id.btnCancel).getVisibility());
	}

	@Test
	public void ayudaMuestraLaDescripcionYSeCierra() {
		ajustes(new Intent()).findViewById(R.id.btnHelp).performClick();
		Dialog ayuda = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.textoHelpTitulo), shadowOf(ayuda).getTitle());
		assertEquals(app.getString(R.string.textoHelpDescricion),
				((TextView) ayuda.findViewById(R.id.textoLogo)).getText().toString());
		// Button01 in the help layout closes the dialog.
		ayuda.findViewById(R.id.Button01).performClick();
		assertFalse(ayuda.isShowing());
	}

	@Test
	public void recomendarComparteElEnlaceDelMarket() {
		WidgetSettings ajustes = ajustes(new Intent());
		// btnAddF shares the market link as plain text through a chooser titled with the share
		// string.
		ajustes.findViewById(R.id.btnAddF).performClick();
		Intent selector = shadowOf(ajustes).getNextStartedActivity();
		assertEquals(app.getString(R.string.share), selector.getStringExtra(Intent.EXTRA_TITLE));
		Intent texto = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", texto.getType());
		assertEquals("http://market.android.com/details?id=es.zalviren.widget.gallery",
				texto.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.app_name), texto.getStringExtra(Intent.EXTRA_SUBJECT));
	}

}

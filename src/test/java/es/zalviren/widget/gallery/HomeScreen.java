package es.zalviren.widget.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * El arranque: hace bajo Robolectric lo que haría el teléfono. Registra el proveedor de medios, guarda en él
 * las fotos de la carpeta -Dphotos como el escáner de medios, coloca un widget y abre sus ajustes.
 * Uso: mvn test -Dtest=HomeScreen -Dphotos=CARPETA
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

	@Test
	public void arrancar() throws Exception {
		String carpeta = System.getProperty("photos");
		// Without -Dphotos the test passes with a usage message, so a normal test run skips it.
		if (carpeta == null) {
			System.out.println("Uso: mvn test -Dtest=HomeScreen -Dphotos=CARPETA_CON_FOTOS");
			return;
		}
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		for (File foto : new File(carpeta).listFiles()) {
			// The type is guessed from the file name alone; files without an image extension are
			// skipped.
			String tipo = URLConnection.guessContentTypeFromName(foto.getName());
			if (tipo == null || !tipo.startsWith("image/")) {
				continue;
			}
			ExifInterface exif = new ExifInterface(foto);
			// Gives -1 when the EXIF date is missing, and then the file's modification time is
			// used.
			long fecha = exif.getDateTimeOriginal();
			int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Maps EXIF orientation to degrees. Mirrored or unknown values count as 0.
			guardarFoto(foto, fecha < 0 ? foto.lastModified() : fecha, o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: o == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
		}
		int widgetId = shadowOf(AppWidgetManager.getInstance(context))
				.createWidget(GpvWidgetGallery.class, R.layout.miwidget);
		System.out.println("El widget " + widgetId + " muestra: " + fotoDelWidget(widgetId));
		WidgetSettings ajustes = Robolectric.buildActivity(WidgetSettings.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, WidgetSettings.class)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		System.out.println("Ajustes abiertos para el widget " + ajustes.mAppWidgetId + ": " + ajustes.getTitle());
	}

	/** Guarda una foto en el proveedor de medios, como el escáner de Android; devuelve su id. */
	static int guardarFoto(File foto, long fecha, int orientacion) {
		ContentValues valores = new ContentValues();
		valores.put(MediaStore.Images.Media.DATA, foto.getPath());
		valores.put(MediaStore.Images.Media.DATE_TAKEN, fecha);
		valores.put(MediaStore.Images.Media.ORIENTATION, orientacion);
		// The new row's id is the last segment of the returned URI.
		return Integer.parseInt(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores).getLastPathSegment());
	}

	/** Ancho y alto de la foto que muestra el widget. */
	static String fotoDelWidget(int widgetId) {
		ImageView iv = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.getViewFor(widgetId).findViewById(R.id.ivImage);
		if (iv.getDrawable() == null) {
			return "ninguna foto";
		}
		// Reads the shown bitmap's own size, so a photo stored at 80x40 with orientation 90
		// reports 40x80.
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

}

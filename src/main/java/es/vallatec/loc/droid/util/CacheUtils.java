package es.vallatec.loc.droid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Metodos de utilidad para la cache para almacenar las imagenes en la SD
 */
public class CacheUtils {
	/**
	 * Comprobamos si tenemos acceso a la SD
	 */
	public static boolean isSdAvailable() {
		boolean isSdAvailable = false;
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; read-only and every other state give false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			isSdAvailable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			isSdAvailable = false;
		}
		return isSdAvailable;
	}

	/**
	 * Almacena la imagen en la SD si tenemos acceso a ella
	 */
	public static void putImageInSd(String urlImage, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			File pathCache = createOrExistPathDir("cache");

			if (pathCache != null) {

				File pathPicture = createOrExistPathDir(pathCache, "pictures");

				if (pathPicture != null) {
					// The file name is the absolute hash of the URL, so URLs with equal hashes
					// share one file. Math.abs(Integer.MIN_VALUE) stays negative, giving a name
					// that starts with "-".
					int nameImage = urlImage.hashCode();

					File file = new File(pathPicture.getAbsolutePath(),
							String.valueOf(Math.abs(nameImage)));

					out = new FileOutputStream(file);

					ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 40 has no effect. The whole image is
					// buffered in memory before it is written.
					bitmap.compress(Bitmap.CompressFormat.PNG, 40, ByteStream);
					out.write(ByteStream.toByteArray());

				} else {
					// It cannot create SD directory
				}
			}
		} catch (Exception e) {
			Log.e("bribedex", "Error to write file in SD");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Obtenemos la imagen desde la SD si es que tenemos acceso
	 */
	public static Bitmap getImageInSd(String urlImage) {
		Bitmap bitmap = null;
		try {
			File pathCache = createOrExistPathDir("cache");
			if (pathCache != null) {

				File pathPicture = createOrExistPathDir(pathCache, "pictures");

				if (pathPicture != null) {

					int nameImage = urlImage.hashCode();
					File file = new File(pathPicture.getAbsolutePath(),
							String.valueOf(Math.abs(nameImage)));

					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

					// A missing cache file throws FileNotFoundException, which is logged, and null
					// is returned.
					FileInputStream in = new FileInputStream(file);
					try {
						bitmap = BitmapFactory.decodeStream(in, null, opt);
					} finally {
						in.close();
					}
				} else {
					// It cannot create SD directory
				}
			}
		} catch (Exception e) {
			Log.e("bribedex", "Error to read file in SD");
		}
		return bitmap;
	}

	/**
	 * Crea la ruta de manera recursiva si no existe
	 */
	public static File createOrExistPathRoot() {
		File file = null;
		if (isSdAvailable()) {
			// The returned File is non-null whenever storage is mounted, even if mkdirs fails.
			file = new File(Environment.getExternalStorageDirectory(), "bribedex");
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return file;
	}

	/**
	 * Crea la ruta al directorio de manera recursiva si no existe
	 */
	public static File createOrExistPathDir(String dir) {
		// Returns null when external storage is not mounted writable.
		File file = null;
		if (isSdAvailable()) {
			File pathRoot = createOrExistPathRoot();
			if (pathRoot != null) {
				file = new File(pathRoot, dir);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		}
		return file;
	}

	/**
	 * Crea la ruta al directorio de manera recursiva si no existe
	 */
	public static File createOrExistPathDir(File pathRoot, String dir) {
		File file = null;
		if (pathRoot != null) {
			file = new File(pathRoot, dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		return file;
	}
}

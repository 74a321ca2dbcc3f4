/*
 * Base fragment that gives subclasses row-click hooks and saves a track's GPX data to a file.
 * getDirectoryImport picks the target folder: on external storage when it is mounted, and in the
 * app cache otherwise. guardarEnlaSD writes the downloaded GPX stream there under the track name.
 * The download uses session values held in SessionData and the track service on ActivityBribedex.
 */
package com.bribedex.activity.extension;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FragmentBribedex extends Fragment {
	
	/**
	 * These context fields are protected so subclasses can set them; EventSearchFormFragment sets
	 * mContext in onAttach.
	 */
	protected Activity mActivity;
	protected Context mContext;     	
	
    /**
     * Empty hooks for subclasses to override; callers pass the row item and a result code.
     */
    public void onClickRowGeneral(Integer pItem, int pResult){
    	
    }
    
    public void onClickRowOption(final Integer pItem, final View v, int pResult){
    	
    }

	public File getDirectoryImport(Context ctx,
			String nombreDirectorioDestino) {
		File directoryImport;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			directoryImport = new File(Environment.getExternalStorageDirectory(),
					nombreDirectorioDestino);
		} else {
			directoryImport = ctx.getCacheDir();
		}
		// Creates the folder and any missing parents on first use; an existing folder is reused.
		if (!directoryImport.exists())
			directoryImport.mkdirs();
		return directoryImport;
	}

	public String guardarEnlaSD(Context pContext, String nombreDirectorioDestino, String evento, String pTrackName, Integer	pTrackId) {
			return guardarEnlaSDWikiloc(pContext, nombreDirectorioDestino, evento, pTrackName, pTrackId);
	}

	private String guardarEnlaSDWikiloc(Context pContext, String nombreDirectorioDestino, String evento, String pTrackName, Integer	pTrackId){
		String rutaCompleta = null;
		try {
			// Dots in the track name become dashes, so "Ruta 1.2" gives "Ruta 1-2.gpx", leaving
			// only the dot before the extension.
			File f = new File(
					getDirectoryImport(pContext, nombreDirectorioDestino),
					pTrackName.replace(".", "-") + ".gpx");
			// Returns only the file name, not the full path. The result is null if building the
			// File or writing it throws.
			rutaCompleta = f.getName();
			OutputStream os = new FileOutputStream(f);

			try {
				// The stream is copied only for a logged-in session, meaning the cookie is set and
				// the user id is neither null nor -1; otherwise the file is created empty and its
				// name is still returned.
				if (SessionData.COOKIESession != null
						&& SessionData.IDUSER != null && SessionData.IDUSER != -1) {
					Utils.CopyStream(ActivityBribedex.trackService.getTrackGpx(SessionData.jSessionId, pTrackId.toString()), os);
				}
			} finally {
				os.close();
			}
		} catch (Exception ex) {
			rutaCompleta = null;
		}
		return rutaCompleta;
	}
}

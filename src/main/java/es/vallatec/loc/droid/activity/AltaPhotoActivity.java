/*
 * Collects photos for one track, chosen from a gallery-or-camera chooser, shows them in a
 * two-column grid, lets the user select and delete some, then uploads each one to the server.
 * onActivityResult turns each picked URI into a file path, wraps it in a Photo appended to
 * mImageFilePaths, and rebuilds the grid. Grid taps toggle positions in mDeselectPhoto and switch
 * the toolbars into edit mode, which onBackPressed and onClickOptionDelete leave through
 * disactiveSelection. onButtonAsociar uploads the list on a worker thread that reports to the
 * main-thread handler with one message per photo and a final message 10.
 */
package es.vallatec.loc.droid.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.ImageAdapterInternal;
import es.vallatec.loc.droid.bean.Photo;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AltaPhotoActivity extends ActivityBribedex {
	/**
	 * Set by the first grid tap and kept until disactiveSelection, even if later taps empty the
	 * selection; while true, back press clears the selection instead of closing the screen.
	 */
	private boolean mEditMode = false;

	private String mTrackId;
	private static final int REQUEST_TEXT = 0;

	/**
	 * Request code for the picture chooser; onActivityResult only processes results that come back
	 * with this code.
	 */
	private static int SELECT_PICTURE = 1;

	private Dialog mLoadDialog = null;
	private Dialog mResultDialog = null;
	/**
	 * Photos in the order they were added; grid positions and the indexes used by
	 * removeElementSelection(int) both refer to this iteration order.
	 */
	private Collection mImageFilePaths = new ArrayList();
	/**
	 * Grid positions currently selected, stored as boxed Integers, each at most once.
	 */
	private Collection mDeselectPhoto = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, because
		// window features must be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altaficherophoto);
		Bundle extras = getIntent().getExtras();
		mContext = this;
		mActivity = this;
		// Expects the launching intent to carry extras with "idTrack", as AltaTrackActivity
		// supplies; with no extras getExtras() returns null and this line throws.
		mTrackId = extras.getString("idTrack");

		if (!isOnline()) {
			showActiveNet();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}

	public void onButtonSeleccionarFichero(View view) {
		searchPhotoGallery();
	}

	public void searchPhotoExplorer() {
		Intent i = new Intent(this, AltaExploradorTrack.class);
		startActivityForResult(i, REQUEST_TEXT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked; a result counts only when it brings a non-null data URI, and
		// a URI for which pickedImagePath returns null is dropped without a message.
		if (requestCode == SELECT_PICTURE) {
			if (data != null && data.getData() != null) {
				Uri selectedImageUri = data.getData();
				String imageFilePath = pickedImagePath(selectedImageUri);
				if (imageFilePath != null) {
					Photo photo = new Photo();
					// Both URLs get the same local path, and the upload later reads the original
					// one.
					photo.setUrlOriginalPhoto(imageFilePath);
					photo.setUrlSmallPhoto(imageFilePath);
					mImageFilePaths.add(photo);
					// The grid is rebuilt from the whole list after each addition, so adding a
					// third photo recreates the adapter over all three.
					loadPreviewPhotos();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}
	
	public void onBackPressed() {
		
		if(mEditMode){
			disactiveSelection();
		}else{
			super.onBackPressed();
		}
		
	}
	
	private void disactiveSelection() {
		((LinearLayout) AltaPhotoActivity.this.findViewById(R.id.toolbar_action)).setVisibility(android.view.View.GONE);
		((LinearLayout) AltaPhotoActivity.this.findViewById(R.id.toolbar_view)).setVisibility(android.view.View.VISIBLE);
		mEditMode = false;
		// A fresh list replaces the selection, so positions recorded before a deletion cannot
		// point at photos that have shifted.
		mDeselectPhoto = new ArrayList();
	}

	public void onButtonAsociar(View view) {
		// A null or empty list only shows a toast and starts no thread.
		if (mImageFilePaths != null && mImageFilePaths.size() > 0) {

			mLoadDialog = customProgressDialog(mContext,
					getString(R.string.uploadfiletracktoserver));

			mLoadDialog.show();

			// Uploads run one after another on this thread; all UI updates go through handler
			// because toasts and dialogs must be shown from the main thread.
			new Thread() {
				@Override
				public void run() {
					Iterator iteImages = mImageFilePaths.iterator();
					while(iteImages.hasNext()){
						Photo photo = (Photo) iteImages.next();
						String pathFile = photo.getUrlOriginalPhoto();

						// Enviamos al servidor los datos
						int result = photoService.uploadPhotoFile(
								pathFile, SessionData.jSessionId, mTrackId);
						// -1 means failure and any other value success, giving message 0 or 1 for
						// this photo; with three photos where the second fails, the handler
						// receives 0, 1, 0 and then 10.
						if(result != -1){
							handler.sendEmptyMessage(0);
						}
						else {
							handler.sendEmptyMessage(1);
						}
						
					}
					// Sent once after the loop regardless of the per-photo outcomes; case 10
					// closes the progress dialog.
					handler.sendEmptyMessage(10);
					
				}
			}.start();
		} else {
			showNotSelectedFile();
		}
	}

	public void onButtonFinalizar(View view) {
		// Opens the track screen for mTrackId without finishing this activity and without the
		// resultReturn extra that the upload-complete path adds.
		Intent intent = new Intent(this, TrackActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("idRuta", mTrackId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void showNotExtensionAllow() {
		CharSequence text = getString(R.string.notExtensionPhotoAllow);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(AltaPhotoActivity.this, text, duration);
		toast.show();

	}

	private void showNotSelectedFile() {
		CharSequence text = getString(R.string.notfileselected);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(AltaPhotoActivity.this, text, duration);
		toast.show();
	}

	private void showErrorInServerAsociateTrack() {
		CharSequence text = getString(R.string.errorInServerAsociatePhoto);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(AltaPhotoActivity.this, text, duration);
		toast.show();
	}

	// Muestra mensaje de foto asociada ok
	private void showPhotoAsociadaOk() {
		CharSequence text = getString(R.string.photoAsociadaOk);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(AltaPhotoActivity.this, text, duration);
		toast.show();
	}

	private boolean isImage(String nameFile) {
		// Matches the extension anywhere in the upper-cased name, so "a.jpg.txt" passes as well as
		// "A.Jpeg".
		return (nameFile.toUpperCase().contains(".JPG")
				|| nameFile.toUpperCase().contains(".JPEG")
				|| nameFile.toUpperCase().contains(".GIF")
				|| nameFile.toUpperCase().contains(".PNG") || nameFile
				.toUpperCase().contains(".TIF"));

	}

	private void searchPhotoGallery() {

		// The chooser offers content picking for any image type, with camera capture added as an
		// extra initial choice; both return under SELECT_PICTURE.
		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);

		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		String pickTitle = "Select or take a new Picture";
		Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { takePhotoIntent });

		startActivityForResult(chooserIntent, SELECT_PICTURE);
	}

	public void loadPreviewPhotos() {
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(new ImageAdapterInternal(mContext, mImageFilePaths));
		int width = getWidth(mContext);
		// Column width is half of the value from getWidth, e.g. 720 gives 360-wide columns.
		gridView.setColumnWidth(width / 2);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@SuppressWarnings("unchecked")
			@Override
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Each tap toggles the position. Because mDeselectPhoto is typed as Collection,
				// remove(position) boxes the int and removes that value, not the element at that
				// index.
				if(!mDeselectPhoto.contains(position)){
	    			mDeselectPhoto.add(position);
	    		}else{
	    			mDeselectPhoto.remove(position);
	    		}
	    		
				if(!mEditMode){
					((LinearLayout) AltaPhotoActivity.this.findViewById(R.id.toolbar_action)).setVisibility(android.view.View.VISIBLE);
		    		((LinearLayout) AltaPhotoActivity.this.findViewById(R.id.toolbar_view)).setVisibility(android.view.View.GONE);	
		    		mEditMode=true;
				}
	    		
	    		// The counter shows the current selection size, which can drop to 0 while edit
	    		// mode stays on.
	    		int numSelected = mDeselectPhoto.size();
	    		((TextView) AltaPhotoActivity.this.findViewById(R.id.numSelectElements)).setText(String.valueOf(numSelected));
	    	}
	    });

	}
	
	private void removeElementSelection(int position){
		
		// Walks the list counting indexes, removes the element whose index equals position, then
		// stops; a position at or beyond the size removes nothing.
		Iterator itePhoto = mImageFilePaths.iterator();
    	int i=0;
    	while(itePhoto.hasNext()){
			Photo photo = (Photo)itePhoto.next();
			if(i==position){
				itePhoto.remove();
				break;
			}
			i++;
		}
		
	}
	
	public void onClickOptionDelete(View view) {		
		
	    // Deletion must run before disactiveSelection, which discards the selected positions; the
	    // grid is then rebuilt on the shortened list.
	    removeElementSelection();
	    loadPreviewPhotos();
	    disactiveSelection();
	
	}

	
	private void removeElementSelection() {
		
		// De mayor a menor posicion, para que cada borrado no desplace las posiciones pendientes
		List<Integer> positions = new ArrayList<Integer>(mDeselectPhoto);
		// Example: with five photos and positions 1 and 3 selected, index 3 goes first and then 1,
		// leaving the photos originally at 0, 2 and 4.
		Collections.sort(positions, Collections.reverseOrder());
		Iterator iteImages = positions.iterator();
		while(iteImages.hasNext()){
			Integer position = (Integer) iteImages.next();
			removeElementSelection(position);
		}
			
	}
	
	
	/**
	 * Created with the activity on the main thread, so messages from the upload thread are handled
	 * there. Codes: 0 one photo uploaded, 1 one photo failed, 10 all photos processed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context context = getApplicationContext();
			CharSequence text = "";
			int duration ;
			switch (msg.what) {
			case 0:
				text = "Se ha subido la foto, continuamos";
				duration = Toast.LENGTH_SHORT;
				Toast.makeText(mContext, text, duration).show();
				break;
			case 1:
				text = "No se ha podido subir la foto, continuamos";
				duration = Toast.LENGTH_SHORT;
				Toast.makeText(mContext, text, duration).show();
				break;
			case 10:
				// Closes the progress dialog from onButtonAsociar and shows a completion dialog
				// whose button opens the track screen with resultReturn 4 and finishes this
				// activity.
				mLoadDialog.dismiss();
				
				mResultDialog = DialogUtils.customAlertDialog(
						mContext, "Finalizada", "La fotos se ha aosciado con exito",
						R.drawable.iconapp, "Finalizar", mActivity);
				((DialogHolo)mResultDialog).getButtonPositive().setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						mResultDialog.dismiss();
						
						Intent intent = new Intent(mContext, TrackActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("idRuta", String.valueOf(mTrackId));
						bundle.putInt("resultReturn", 4);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						
					}
					});
					mResultDialog.show();

					break;
			default:
				break;
			}
		}
	};

}

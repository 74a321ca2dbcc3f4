/*
 * Backs a slide-out menu list in which row 0 shows the current user's name, login and photo, and
 * every later row shows an option's text and icon with a click handler chosen by its position.
 * Most handlers close the menu dialog and test SessionData.IDUSER for a logged-in user (set, not
 * -1 and not 0). They then either start the matching activity or show a dialog offering login or
 * registration. The header photo is downloaded on a background thread into a shared bitmap field,
 * and message 0 is sent to a Handler, which sets the bitmap on the header's image view. Each
 * launch builds its intent from getContextMenu and starts it through the held activity.
 */
package es.vallatec.loc.droid.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.gps.StartTrackerMainActivity;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.AltaUserActivity;
import es.vallatec.loc.droid.activity.LoginActivity;
import es.vallatec.loc.droid.activity.MainBribedexActivity;
import es.vallatec.loc.droid.activity.MyEvent;
import es.vallatec.loc.droid.activity.MyTrack;
import es.vallatec.loc.droid.activity.Profile;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.activity.Search;
import es.vallatec.loc.droid.activity.TrainersActivity;
import es.vallatec.loc.droid.bean.MenuOptionItem;
import es.vallatec.loc.droid.componets.DialogHolo;
import es.vallatec.loc.droid.componets.DialogMenuHolo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class OptionMenuSlideAdapter extends BaseAdapter implements View.OnClickListener
{

	/**
	 * Longest side, in pixels, that a downloaded profile photo may have before downloadFileBitmap
	 * picks a power-of-two subsample for it.
	 */
	private static final int IMAGE_MAX_SIZE = 1000;

	private static final int THUMBNAIL_SIZE = 3000;

	private Activity mActivity;

	/**
	 * Written by the download thread in loadImageProfile and read by handler on its own thread;
	 * stays null until a download returns a bitmap.
	 */
	private Bitmap mImageLoginBitmap;

	private List<MenuOptionItem> mListOptions;

	/**
	 * Header row's image view, captured in getView for position 0 so that handler knows where to
	 * put the downloaded photo.
	 */
	private ImageView mImageViewLogin;

	private ImageLoader mImageLoader;

	private int dark;

	private Context mContext;

	private DialogHolo mDialogResultado;

	/**
	 * Menu dialog holding this list; each row's click handler dismisses or closes it before
	 * navigating.
	 */
	private DialogMenuHolo alertDialog;

	public OptionMenuSlideAdapter(Activity pActivity, Context pContext, List<MenuOptionItem> listOptions, DialogMenuHolo pAlertDialog)
	{
		mContext = pContext;
		mListOptions = listOptions;
		dark = 0;
		mImageLoader = new ImageLoader(pActivity);
		mActivity = pActivity;
		this.alertDialog = pAlertDialog;

	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list shows no rows.
		return (mListOptions == null) ? 0 : mListOptions.size();
	}

	public List<MenuOptionItem> getList()
	{
		return mListOptions;
	}

	@Override
	public Object getItem(int position)
	{
		return mListOptions.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{

		MenuOptionItem option = mListOptions.get(position);
		// Any row can be recycled into any position, so both branches below set the visibility of
		// both sub-layouts rather than relying on the inflated defaults.
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.row_menuslide, null);
		}
		// Row 0 is the user header; every later row is a plain option.
		if (position == 0)
		{
			((LinearLayout) convertView.findViewById(R.id.row_user_login)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.row_simple)).setVisibility(LinearLayout.GONE);
			// The header gets a click handler and a photo download only when a user is loaded;
			// otherwise it only shows the unregistered label.
			if (MainBribedexActivity.USER != null)
			{
				TextView nameView = ((TextView) convertView.findViewById(R.id.name));
				nameView.setText(MainBribedexActivity.USER.getNameUser());
				TextView loginView = ((TextView) convertView.findViewById(R.id.login));
				loginView.setText(MainBribedexActivity.USER.getLoginName());
				mImageViewLogin = ((ImageView) convertView.findViewById(R.id.icon_login));
				((LinearLayout) convertView.findViewById(R.id.row_user_login)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						alertDialog.dismiss();

						// A logged-in user has an IDUSER that is set and is neither -1 nor 0; the
						// tracks, events and trainers rows use the same test.
						if (SessionData.IDUSER != null && SessionData.IDUSER != -1 && SessionData.IDUSER != 0)
						{
							miProfileActivity();
						}
						else
						{
							notLogin();
						}
					}
				});

				// Starts a new download thread each time row 0 is bound with a user, after
				// mImageViewLogin has been set so that the handler has a target.
				loadImageProfile();
			}
			else
			{
				((TextView) convertView.findViewById(R.id.name)).setText("Usuario sin Registrar");
			}
		}
		else
		{
			((LinearLayout) convertView.findViewById(R.id.row_user_login)).setVisibility(LinearLayout.GONE);
			((LinearLayout) convertView.findViewById(R.id.row_simple)).setVisibility(LinearLayout.VISIBLE);
			TextView optionTextView = ((TextView) convertView.findViewById(R.id.option));
			optionTextView.setText(option.getOptionStr());
			ImageView icon = ((ImageView) convertView.findViewById(R.id.icon_app));
			icon.setImageResource(option.getIconResource());
			// Positions map to fixed actions: 1 search, 2 tracks, 3 events, 4 trainers and 5
			// create track; search and create track skip the login check.
			if (position == 1)
			{
				((LinearLayout) convertView.findViewById(R.id.row_simple)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						alertDialog.close();
						searchActivity();

					}
				});
			}
			else if (position == 2)
			{
				((LinearLayout) convertView.findViewById(R.id.row_simple)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{

						alertDialog.close();
						if (SessionData.IDUSER != null && SessionData.IDUSER != -1 && SessionData.IDUSER != 0)
						{
							miTracksActivity();
						}
						else
						{
							notLogin();
						}

					}

				});
			}
			else if (position == 3)
			{
				((LinearLayout) convertView.findViewById(R.id.row_simple)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						alertDialog.close();
						if (SessionData.IDUSER != null && SessionData.IDUSER != -1 && SessionData.IDUSER != 0)
						{
							miEventsActivity();
						}
						else
						{
							notLogin();
						}
					}
				});
			}
			else if (position == 4)
			{
				((LinearLayout) convertView.findViewById(R.id.row_simple)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						alertDialog.close();
						if (SessionData.IDUSER != null && SessionData.IDUSER != -1 && SessionData.IDUSER != 0)
						{
							miTrainersActivity();
						}
						else
						{
							notLogin();
						}
					}
				});
			}
			else if (position == 5)
			{
				((LinearLayout) convertView.findViewById(R.id.row_simple)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						alertDialog.close();
						createTrackActivity();
					}
				});
			}
			else if (position == 2)
			{
				((LinearLayout) convertView.findViewById(R.id.row_simple)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						alertDialog.close();
						if (SessionData.IDUSER != null && SessionData.IDUSER != -1 && SessionData.IDUSER != 0)
						{
							miTracksActivity();
						}
						else
						{
							notLogin();
						}
					}
				});
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View view)
	{
		// Removes the clicked view's tag object from the option list and redraws the rows.
		String entry = (String) view.getTag();
		mListOptions.remove(entry);
		notifyDataSetChanged();
	}

	/**
	 * Calls downloadFileBitmap off the calling thread, then sends message 0 so the bitmap is
	 * applied on the handler's thread. A photo source that is null or contains the text null skips
	 * the download but still sends the message, which applies whatever the field holds. An
	 * exception thrown before the send is swallowed, and then no message goes out.
	 */
	private void loadImageProfile()
	{
		// load the image in a separate thread, so it doesn't impact the scrolling
		new Thread()
		{
			public void run()
			{
				try
				{
					if (MainBribedexActivity.USER.getSrcMiFoto() != null && !MainBribedexActivity.USER.getSrcMiFoto().contains("null"))
					{
						mImageLoginBitmap = OptionMenuSlideAdapter.this.downloadFileBitmap(MainBribedexActivity.USER.getSrcMiFoto());
					}
					handler.sendEmptyMessage(0);
				}
				catch (Exception e)
				{
				}
			}
		}.start();

	}

	/**
	 * Downloads the image twice. The first pass decodes only the bounds and uses up that stream,
	 * and the second decodes the pixels with the computed sample size. Any exception yields null,
	 * and finally closes both streams and disconnects both connections whichever step failed.
	 */
	@SuppressLint("NewApi")
	private Bitmap downloadFileBitmap(String imageHttpAddress)
	{
		Bitmap loadedImage = null;
		HttpURLConnection conn = null;
		HttpURLConnection connLoad = null;
		InputStream in = null;
		InputStream inLoad = null;
		try
		{
			// Above API 9 this replaces the calling thread's StrictMode policy with one that
			// permits everything, so network access on this thread is not flagged.
			if (Build.VERSION.SDK_INT > 9)
			{
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			URL imageUrl = new URL(imageHttpAddress);
			conn = (HttpURLConnection) imageUrl.openConnection();
			conn.connect();
			// Only decode bounds (decodeStream will return null)

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream returns null and only fills outWidth and
			// outHeight.
			o.inJustDecodeBounds = true;
			in = conn.getInputStream();
			BitmapFactory.decodeStream(in, null, o);

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;

			// Rounds the base-2 log of the size ratio to a power of two. A 3000 by 2000 photo
			// gives 1000/3000 ≈ 0.333, a log ratio ≈ 1.585, rounded to 2, so scale 4 and about 750
			// by 500. Images no larger than 1000 on either side keep scale 1.
			if (width_tmp > IMAGE_MAX_SIZE || height_tmp > IMAGE_MAX_SIZE)
			{
				scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(height_tmp, width_tmp)) / Math.log(0.5)));
			}

			conn.disconnect();

			// Decode bitmap with inSampleSize set
			URL imageUrlLoad = new URL(imageHttpAddress);
			connLoad = (HttpURLConnection) imageUrlLoad.openConnection();
			connLoad.connect();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			options.outWidth = 120;
			options.outHeight = 120;
			inLoad = connLoad.getInputStream();
			loadedImage = BitmapFactory.decodeStream(inLoad, null, options);
			connLoad.disconnect();
		}
		catch (Exception e)
		{

		}
		finally
		{
			closeStream(in);
			closeStream(inLoad);
			if (conn != null)
			{
				conn.disconnect();
			}
			if (connLoad != null)
			{
				connLoad.disconnect();
			}
		}
		return loadedImage;
	}

	/**
	 * Closes the stream if there is one and ignores close failures, so cleanup in finally never
	 * throws.
	 */
	private static void closeStream(InputStream stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Created without an explicit Looper, so it runs on the looper of the thread that constructs
	 * the adapter. Message 0 sets the downloaded bitmap and ignores any exception; other codes do
	 * nothing.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					try
					{
						mImageViewLogin.setImageBitmap(mImageLoginBitmap);
					}
					catch (Exception e)
					{
					}
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Unlike the other launchers, this finishes the hosting activity after starting search.
	 */
	private void searchActivity()
	{
		Context contextActContext = getContextMenu();
		Intent intent = new Intent(contextActContext, Search.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
		mActivity.finish();
	}

	/**
	 * Passes the session user id as an int extra named userId; it is reached only after the
	 * logged-in check, so unboxing IDUSER does not meet null.
	 */
	private void miTracksActivity()
	{
		Context contextActContext = getContextMenu();
		Intent intent = new Intent(contextActContext, MyTrack.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", SessionData.IDUSER);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	/**
	 * Same launch as the tracks row but for events, with any exception logged instead of
	 * propagated.
	 */
	private void miEventsActivity()
	{
		try
		{
			Context contextActContext = getContextMenu();

			Intent intent = new Intent(contextActContext, MyEvent.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putInt("userId", SessionData.IDUSER);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		}
		catch (Exception e)
		{
			Log.e("Bribedex", e.getMessage());
		}
	}

	private void miTrainersActivity()
	{
		Context contextActContext = getContextMenu();
		Intent intent = new Intent(contextActContext, TrainersActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", SessionData.IDUSER);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	/**
	 * Reachable without login: userId is put only when IDUSER is non-null, so the tracker may
	 * start with an empty bundle.
	 */
	private void createTrackActivity()
	{
		Context contextActContext = getContextMenu();
		Intent intent = new Intent(contextActContext, StartTrackerMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		if (SessionData.IDUSER != null)
		{
			bundle.putInt("userId", SessionData.IDUSER);
		}
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	/**
	 * Unlike the other launchers, this sends userId as a String, so the receiving activity has to
	 * read it as a String extra.
	 */
	private void miProfileActivity()
	{
		Context contextActContext = getContextMenu();
		Intent intent = new Intent(contextActContext, Profile.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("userId", String.valueOf(SessionData.IDUSER));
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	/**
	 * Shows a warning dialog whose positive button opens login and whose negative button opens
	 * registration. The dialog is kept in mDialogResultado so that each button can dismiss it
	 * after starting its activity.
	 */
	private void notLogin()
	{
		mDialogResultado = DialogUtils.customAlertDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.noLogin), R.drawable.iconapp,
				mContext.getString(R.string.sessioninit), mContext.getString(R.string.register), mActivity, true);
		mDialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
				mDialogResultado.dismiss();
			}
		});
		mDialogResultado.getButtonNegative().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivity, AltaUserActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
				mDialogResultado.dismiss();
			}
		});
		mDialogResultado.show();
	}

	/**
	 * Prefers the context given to the constructor, then the activity's application context, and
	 * returns null if neither is available.
	 */
	private Context getContextMenu()
	{
		Context contextActContext = null;

		if (mContext != null)
		{
			contextActContext = mContext;
		}
		else if (mActivity != null && mActivity.getApplicationContext() != null)
		{
			contextActContext = mActivity.getApplicationContext();
		}

		return contextActContext;
	}
}

/*
 * Shows the basic profile of the user stored in the session. onCreateView inflates the layout and
 * starts readProfileData, which fetches the user on a worker thread into mUser and posts message
 * 0. The handler fills the name, counters, contact, address and birth-date fields and starts the
 * photo download. It then hides the loading layout and shows the scroll view. mContent is saved
 * and restored under KEY_CONTENT.
 */
package com.bribedex.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.UtilActivity;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.util.StringUtil;

public class MainProfileDataFragment extends Fragment{


    private static final String KEY_CONTENT = "BribeDexFragment:Content";
    private View mView;
    private User mUser;
    private String mContent = "???";

    public MainProfileDataFragment() {
    }

    /**
     * Creates a new fragment on each call; the content argument is not stored.
     */
    public static MainProfileDataFragment newInstance(String content) {
        MainProfileDataFragment fragment = new MainProfileDataFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);// recuperar el estado
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.main_profile_data_fragment, container, false);
        // Fetches on every view creation, so each recreated view loads the profile again.
        readProfileData(SessionData.IDUSER.toString());

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }



    private void readProfileData(final String pIdUserProfile) {

        // Leer los datos del perfil en segundo plano
        Thread thread = new Thread() {
            @Override
            public void run() {

                // mUser is written on the worker thread and read only after message 0 reaches the
                // handler.
                mUser = ActivityBribedex.userService.getUserDataBasic(pIdUserProfile);

                // Actulizar datos
                handler.sendEmptyMessage(0);

            }
        };

        thread.start();


    }




    /**
     * Runs on the thread that created the fragment, so the views can be updated directly here.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                    // Datos generales
                    ((TextView) mView.findViewById(R.id.fullName)).setText(StringUtil.toTitleCase(mUser.getNameUser()));
                    ((TextView) mView.findViewById(R.id.loginName)).setText(mUser.getLoginName());
                    // Datos perfil
                    if (mUser.getAboutMe() != null && !mUser.getAboutMe().equals("") && !mUser.getAboutMe().equals("null"))
                    {
                        ((TextView) mView.findViewById(R.id.aboutMe)).setText(mUser.getAboutMe());
                    }
                    else
                    {
                        ((TextView) mView.findViewById(R.id.aboutMe)).setText("Soy miembro de la red Bribedex");
                    }
                    ((TextView) mView.findViewById(R.id.numTrainers)).setText(String.valueOf(mUser.getNumEntrenamientos()));
                    ((TextView) mView.findViewById(R.id.numEvents)).setText(String.valueOf(mUser.getNumEventos()));
                    ((TextView) mView.findViewById(R.id.numTracks)).setText(String.valueOf(mUser.getNumRutas()));
                    ((TextView) mView.findViewById(R.id.numFollowers)).setText(String.valueOf(mUser.getNumSeguidores()));
                    ((TextView) mView.findViewById(R.id.numFollowings)).setText(String.valueOf(mUser.getNumSeguidos()));

                    // Datos de contacto
                    if (mUser.isMailOculto())
                    {
                        ((TextView) mView.findViewById(R.id.contact)).setText("oculto");
                    }
                    else if (mUser.getMail() == null || mUser.getMail().equals("") || mUser.getMail().equals("null"))
                    {
                        ((TextView) mView.findViewById(R.id.contact)).setText("no indicado");
                    }
                    else if (mUser.getMail() != null && !mUser.getMail().equals(""))
                    {
                        ((TextView) mView.findViewById(R.id.contact)).setText(String.valueOf(mUser.getMail()));
                    }
                    // The hidden flag is checked first, so a hidden address shows "oculto" even
                    // when a location is set. Null, empty or the literal text "null" show "no
                    // indicado", as for the mail above.
                    if (mUser.isDireccionOculta())
                    {
                        ((TextView) mView.findViewById(R.id.address)).setText("oculto");
                    }
                    else if (mUser.getLocalizacion() == null || mUser.getLocalizacion().equals("") || mUser.getLocalizacion().equals("null"))
                    {
                        ((TextView) mView.findViewById(R.id.address)).setText("no indicado");
                    }
                    else if (mUser.getLocalizacion() != null && !mUser.getLocalizacion().equals(""))
                    {
                        ((TextView) mView.findViewById(R.id.address)).setText(String.valueOf(mUser.getLocalizacion()));
                    }
                    // Only null gets the placeholder; an empty date string is shown as is.
                    if (mUser.getFechaNacimiento() == null)
                    {
                        ((TextView) mView.findViewById(R.id.birdDate)).setText("No indicada");
                    }
                    else
                    {
                        ((TextView) mView.findViewById(R.id.birdDate)).setText(mUser.getFechaNacimiento());
                    }

                    // Descargar imagen usuario
                    ImageView mUserImage = ((ImageView) mView.findViewById(R.id.userPic));
                    // The user's photo source and the target ImageView are handed to
                    // UtilActivity.downloadFile.
                    UtilActivity.downloadFile(mUser.getSrcMiFoto(), mUserImage);

                    // Ocultar la carga y mostrar los datos
                    LinearLayout layoutLoadingProfileData = (LinearLayout) mView.findViewById(R.id.layoutLoadingProfileData);
                    ScrollView scrollViewProfileData = (ScrollView) mView.findViewById(R.id.scrollProfileData);
                    // Views are swapped only after every field is filled, so the user never sees a
                    // half-filled profile.
                    layoutLoadingProfileData.setVisibility(View.GONE);
                    scrollViewProfileData.setVisibility(View.VISIBLE);

                    break;
                default:
                    break;

            }
        }


    };





    /**
     * Reverses the end of message 0: shows the loading layout and hides the profile scroll view.
     */
    private void inicialeFragmentsScreenProfileData() {
        LinearLayout layoutLoadingProfileData = (LinearLayout) mView.findViewById(R.id.layoutLoadingProfileData);
        ScrollView scrollViewProfileData = (ScrollView) mView.findViewById(R.id.scrollProfileData);
        layoutLoadingProfileData.setVisibility(View.VISIBLE);
        scrollViewProfileData.setVisibility(View.GONE);
    }
}

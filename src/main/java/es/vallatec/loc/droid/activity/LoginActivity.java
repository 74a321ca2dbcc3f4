/*
 * Signs the user in and prefills the form with the credentials read by leerSettings when the
 * device is online. On the validate button, non-blank form values go to a background thread that
 * calls profileService.login, saves the credentials and then checks the session globals in
 * SessionData. The thread does not touch the dialogs itself; it posts code 0 (success) or 1
 * (failure) to the handler, which builds the result dialog. The register button hands over to
 * AltaUserActivity and closes this screen.
 */
package es.vallatec.loc.droid.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.componets.DialogHolo;

public class LoginActivity extends ActivityBribedex {
    private Context context = null;
    /**
     * Progress dialog shown before the login thread starts; the thread dismisses it once
     * profileService.login returns.
     */
    private Dialog dialogCarga = null;
    /**
     * Result dialog built by the handler for either outcome; it is shared with onButtonPositive,
     * which dismisses it.
     */
    private Dialog dialogResultado = null;
    /**
     * Filled by onButtonValidarClick before the thread starts, then read by that thread for the
     * login call and the saved settings.
     */
    private Login user = null;
    private String jSessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Carga el Layout principal
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        context = this;
        if (!isOnline()) {
            showActiveNet();
        } else {
            Login user = leerSettings();
            ((EditText) findViewById(R.id.EditTextLogin)).setText(user.getLogin());
            ((EditText) findViewById(R.id.EditTextPassword)).setText(user.getPassword());
        }
    }

    public void onButtonValidarClick(View view) {
        if (!isOnline()) {
            showActiveNet();
        } else {
            // Lee los datos del formulario
            user = new Login();
            user.setLogin(((EditText) findViewById(R.id.EditTextLogin)).getText().toString());
            user.setPassword(((EditText) findViewById(R.id.EditTextPassword)).getText().toString());
            // Both fields must hold something besides spaces: a login of "  " trims to "" and
            // shows the toast instead, while accepted values are sent untrimmed.
            if (!"".equals(user.getLogin().trim()) && !"".equals(user.getPassword().trim())) {
                // Muestra una ventana de progreso
                dialogCarga = customProgressDialog(this, getString(R.string.validandoCuenta));
                dialogCarga.show();
                processlogin();
            } else {
                showNoLoginPasswd();
            }
        }
    }

    /**
     * Lanza login
     */
    private void processlogin() {
        Thread b = new Thread() {
            public void run() {
                profileService.login(user.getLogin(), user.getPassword());
                // The credentials are saved before the result is checked, so a failed attempt is
                // also prefilled on the next onCreate.
                guardarSettings(user, MODE_PRIVATE);
                dialogCarga.dismiss();
                // A login counts as valid only with a session cookie and a user id that is not
                // null, -1 or 0.
                if (SessionData.COOKIESession != null && SessionData.IDUSER != null
                        && SessionData.IDUSER != -1 && SessionData.IDUSER != 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        b.start();
    }

    public void onButtonRegistar(View view) {
        Intent explicitIntent = null;
        Bundle bundle = null;
        explicitIntent = new Intent(LoginActivity.this, AltaUserActivity.class);
        bundle = new Bundle();
        explicitIntent.putExtras(bundle);
        startActivity(explicitIntent);
        // Finishing here means leaving registration does not return to this login screen.
        finish();
    }

    public void onButtonPositive(View view) {
        dialogResultado.dismiss();
    }

    /**
     * Built on the activity's thread, so dialogs are shown there: code 0 shows the success dialog
     * and code 1 the failure one; any other code does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dialogResultado = customAlertDialog(context, "Cuenta validada",
                            "La cuenta de Rutaventura se ha validado correctamente", R.drawable.ic_success, "Aceptar");
                    ((DialogHolo) dialogResultado).getButtonPositive().setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogResultado.dismiss();
                            // Closing the activity after success returns to whatever screen
                            // started the login.
                            finish();
                        }
                    });
                    dialogResultado.show();
                    break;
                case 1:
                    dialogResultado = customAlertDialog(context, "Cuenta no valida",
                            "No se ha podido validar la cuenta, intentelo de nuevo", R.drawable.ic_no_way, "OK");
                    ((DialogHolo) dialogResultado).getButtonPositive().setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogResultado.dismiss();
                        }
                    });
                    dialogResultado.show();
                    break;
            }
        }
    };

    private void showNoLoginPasswd() {
        String text = "El usuario o el password no es valido. Recuerde que es necesario introducir el usuario y el password de una cuenta www.rutaventura.example";
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }
}

/*
 * Runs a timed rest screen for one exercise in a workout sequence. It shows the exercise title, an
 * animated GIF from the assets and a 60-second countdown whose label and progress bar update on
 * 100 ms ticks. When the countdown ends it can whistle and speak the title, then opens
 * MainActivity24. Pause, Continue, the dialogs and the onStop/onStart pair all coordinate through
 * isPaused, isCanceled and timeRemaining. Pausing only sets flags, the running timer cancels
 * itself on its next tick, and Continue builds a fresh timer from the last stored remaining time.
 * A bottom ad banner is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Pause_24 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription booleans; the mode value 0 passed
     * with it is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 60 in onCreate; the progress bar also uses it as its
     * divisor base.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown. A running timer checks it on each tick
     * and cancels itself, so setting it does not stop the timer instantly.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, exit dialog); onStop checks it together with
     * isPaused to decide whether to flag an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen on an unpaused tick, which Continue restarts from. It starts
     * at 0 and reflects real progress only after at least one tick has stored a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so onStart should resume it; a countdown
     * the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when going left and ejercicioName when finishing or going right;
     * here both read the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String key) {
        // Returns false for any key that was never stored, so with no saved subscription the
        // banner is loaded.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start a new 60-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        // Asset file name, opened from the assets folder below rather than from resources.
        ejercicioGif = "barra_m9_1" + ".gif";
        ejercicioVideo = "BcYNMC6P5To";

        ////////////////////////////////////////////////////////////////////
        final TextView txtejercicio = findViewById(R.id.titulo);
        txtejercicio.setText(ejercicioName);
        ////////////////////////////////////////////////////////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView is fed raw bytes. If the asset
        // cannot be opened, the view stays empty and the rest of the screen still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Error
        }
        ////////////////////////////////////////////////////////////////////
        final ImageView Icono = findViewById(R.id.ejer24);
        Icono.setImageResource(R.drawable.ic_ejercicios);
        Icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ////////////////////////////////////////////////////////////////////
        final ImageView vImage = findViewById(R.id.image);
        vImage.setImageResource(R.drawable.clases_b_09);
        ////////////////////////////////////////////////////////////////////
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ////////////////////////////////////////////////////////////////////
        final LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer cancels on its next tick and
        // onStop flags no automatic resume; on return the user has to press Continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        ////////////////////////////////////////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Check if is subscribed
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Any one of the monthly, biyearly or yearly flags being true hides the banner. An ad
            // is requested through setUpBottomBanner only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
        ////////////////////////////////////////////////////////////////////
        // Obtener los textos desde strings.xml
        final String preparate = getResources().getString(R.string.preparate);
        ////////////////////////////////////////////////////////////////////
        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(preparate);
        ////////////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds, which gives a totalTime of 60000 ms below.
        final String time = "60";
        final int timeInt = Integer.parseInt(time);
        duration = timeInt;
        // Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it drain in the opposite visual direction as progress
        // falls.
        progressBar.setRotation(180);
        // Textview
        textView = (TextView) findViewById(R.id.timer);
        // Función hablar (TTS) al principio
        ttsManager = new TTSManager();
        // The speech engine is initialised here, before any tick or button can queue speech.
        ttsManager.init(this);
        // Define total time of the countdown in milliseconds
        long totalTime = (duration * 1000);
        ////////////////////////////////////////////////////////////////////
        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog only sets isPaused; as with the other interrupting controls, the
                // timer stops itself on its next tick.
                new DialogInfoClase9Entreno2(Pause_24.this);
            }
        });
        ////////////////////////////////////////////////////////////////////
        // Countdown
        countDownTimer = new CountDownTimer(totalTime, 100) {
            // Ticks are requested every 100 ms. The flag check comes first, so a paused or
            // cancelled timer cancels itself without overwriting timeRemaining, which keeps the
            // value from the last unpaused tick.
            public void onTick(long millisUntilFinished) {
                // Check if pause, continue or cancel button is pressed
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is millisUntilFinished divided by duration*10 (600 for 60 s): 60000
                    // ms gives 100, 30000 gives 50 and 599 gives 0. The seconds label uses integer
                    // division, so 59999 ms shows 59.
                    progressBar.setProgress(progress);
                    // Store the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only when the timer ran out without being cancelled. The whistle and the
            // voice each default to on when their preference has never been set.
            public void onFinish() {
                // Toque del pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz "Continuamos ejercicio siguiente"
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same title that is shown at the top of this screen.
                    String ejercicioVoice = ejercicioName;
                    ttsManager.initQueue(ejercicioVoice);
                }
                // Reset progress bar
                progressBar.setProgress(0);
                // Intent
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back from the exercise screen does not return
                // here or to earlier screens.
                finishAffinity();
            }
        };
        // Start the countdown
        countDownTimer.start();
        ////////////////////////////////////////////////////////////////////
        // Button Atras
        final ImageView butAtras = findViewById(R.id.buttonClose);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog at once. The timer is paused
                // while the dialog is open and stays paused if it is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ////////////////////////////////////////////////////////////////////
        // Button Compartir
        final ImageView compartirApp = findViewById(R.id.buttonShare);
        compartirApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other interrupting actions, so returning
                // from the chooser leaves the timer paused.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        ////////////////////////////////////////////////////////////////////
        // Button Continuar
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voz "Continuamos ejercicio"
                if (sharedPref.getBoolean("voz", true)) {
                    // Get the string
                    String continuar = getResources().getString(R.string.sn_weiter);
                    // Say the string
                    ttsManager.initQueue(continuar);
                }
                // Start the countdown timer
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would see isPaused and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Reset the countdown timer with the remaining time
                long timeRemainingContinue = timeRemaining;
                // Resuming builds a new timer from the last stored timeRemaining rather than
                // restarting the old one. The previous timer is cancelled first, so only one
                // timer runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 42350 ms, the new timer runs for 42350 ms and its first tick
                // shows 42 and progress 70 (42350 / 600).
                countDownTimer = new CountDownTimer(timeRemainingContinue, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if pause, continue or cancel button is pressed
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Store the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: optional whistle and voice, bar reset, then
                    // MainActivity24 with finishAffinity.
                    public void onFinish() {
                        // Get ejercicios
                        String ejercicioVoice = ejercicioName;
                        // Voz "Continuamos ejercicio siguiente"
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioVoice);
                        }
                        // Reset progress bar
                        progressBar.setProgress(0);
                        // Intent
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ////////////////////////////////////////////////////////////////////
        // Button Pause - Pause the countdown timer
        final ImageView butPausa = findViewById(R.id.pausa);
        butPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the gif animation and set isPaused to true to stop the countdown timer
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels it,
                // leaving timeRemaining at the last unpaused value.
                isPaused = true;
                // Voice "Pause"
                if (sharedPref.getBoolean("voz", true)) {
                    // Get the string
                    String pausado = getResources().getString(R.string.sn_pause);
                    // Say the string
                    ttsManager.initQueue(pausado);
                }
            }
        });
        ////////////////////////////////////////////////////////////////////
        // Button Izquierdo
        final ImageView butIzqd = findViewById(R.id.left);
        butIzqd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set isPaused and isCanceled to true to stop the countdown timer
                isPaused = true;
                // Setting isCanceled as well keeps onStop from flagging an automatic resume while
                // this screen is being finished.
                isCanceled = true;
                // Voz "Continuamos ejercicio anterior"
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                // Intent
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only finish() is used here, unlike when the timer ends, so the earlier
                // activities in the stack remain.
                finish();
            }
        });
        ////////////////////////////////////////////////////////////////////
        // Button Derecho
        final ImageView butDrch = findViewById(R.id.right);
        butDrch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set isPaused and isCanceled to true to stop the countdown timer
                isPaused = true;
                // Skips the rest of the countdown and goes straight to MainActivity24, announcing
                // the title the timer would announce on finishing.
                isCanceled = true;
                // Voz "Continuamos ejercicio siguiente"
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoice = ejercicioName;
                    ttsManager.initQueue(ejercicioVoice);
                }
                // Intent
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even after a manual pause; the countdown itself resumes
        // only when onStop set resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the Continue button's click handler, so the same flag reset, speech
            // and timer rebuild run as for a user press.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and flagged. If the user had paused or left,
        // nothing is flagged, so onStart does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than waiting for a tick, so it stops while
            // the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Dialog Cerrar
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        // Back opens the same close-routine dialog as the close button and never calls super, so
        // pressing back alone does not leave the screen.
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Wraps a one-shot confirmation dialog: the constructor builds, wires and shows it, and the
     * instance keeps no state afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it just like
            // the close or continue buttons.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Cerrar Cuadro dialogo
            final ImageView close_dialog = dialog.findViewById(R.id.buttonCerrar);
            // Salir de la rutina
            final Button exit_dialog = (Button) dialog.findViewById(R.id.buttonSalir);
            // Continuar rutina
            final Button continue_dialog = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Eventos para nuestro botón cancelar / cerrar X
            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Botón Salir
            exit_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set isCanceled to true to stop the countdown timer
                    isCanceled = true;
                    // Exit sets isCanceled so a pending tick stops the timer, then finishes this
                    // screen and opens Clase13ActivityEntreno9.
                    Pause_24.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno9.class));
                }
            });
            // Botón Continuar
            continue_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing here only dismisses the dialog; the countdown stays paused until
                    // the screen's own Continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    // Configuración de AdMob - Configuración Banner inferior
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice, so ad requests from the matching device are served as test
     * requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Comprobar Ads / Banner inferior
    private void setUpBottomBanner() {
        // Called only when no subscription flag is set. loadAd is issued before the listener is
        // attached, and both listener callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load banner
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    // Comprobar Ads / Banner inferior
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner receives resume, pause and destroy even when it was hidden for
            // subscribers; the null check covers a failed view lookup in onCreate.
            mBottomBanner.resume();
        }
    }
    // Comprobar Ads / Banner inferior
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner alongside the activity stops its work while the screen is in the
            // background.
            mBottomBanner.pause();
        }
    }
    // Comprobar Ads / Banner inferior
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the banner releases the ad view's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }
}

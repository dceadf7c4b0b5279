/*
 * Shows a timed rest screen before the next exercise. A 95-second countdown updates a seconds
 * label and a rotated progress bar, then plays a whistle and/or speaks the next exercise name,
 * depending on the default preferences, and opens MainActivity19 in place of the whole task. The
 * pause, info, share and close controls, the continue button and the lifecycle callbacks all share
 * the isPaused, isCanceled and timeRemaining fields. Stopping works by setting a flag that makes
 * the next tick cancel the timer. Continuing builds a new timer from the last recorded remaining
 * time. A bottom banner ad is loaded only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set by every control that should halt the countdown. The running timer reads it on each 100
     * ms tick and cancels itself, so a pause takes effect within one tick rather than instantly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog. The continue button clears it again
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. Ticks stop updating it once a flag is set,
     * so it holds the point to resume from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running at that moment; onStart consumes it to restart
     * the countdown automatically.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It also scales the progress bar: dividing milliseconds by duration *
     * 10 maps the full 95000 ms to 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken when going back with the left arrow; ejercicioName is the title and
     * is spoken when moving on.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this separate file, while the whistle and voice settings come
     * from the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device in every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // An item that was never stored reads as false, so a missing flag counts as not
        // subscribed.
        return pref.getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously before returning, so a read right after this call sees the
        // new value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation never recreates the activity and restarts
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m7_21);
        ejercicioName = getResources().getString(R.string.man_m7_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_10);
        ejercicioGif = "man_m7_10.gif";
        ejercicioVideo = "O3RNgQlnXtc";

        //TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory as a byte array. If it fails to open, the
        // exception is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ICONO DE ENTRENAMIENTO
        ImageView ejer19 = findViewById(R.id.ejer19);
        ejer19.setImageResource(R.drawable.ic_ejercicios);
        ejer19.setColorFilter(ContextCompat.getColor(getApplicationContext(),  R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN DE ENTRENAMIENTO
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        //ENLACE A DESCRIPCIÓN
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout GifIntent = findViewById(R.id.info);
        GifIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here stops the countdown on its next tick. Because isPaused is already
                // true when onStop runs, resumeOnStart is not armed, so coming back from the
                // detail screen leaves the timer stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        //-------------------------------------------- ADS -----------------------------------

        // Find banner ad view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // NOTE: If the user has a valid subscription show no Ad
        Boolean isSubscribed = getSubscribeItemValueFromPref(
                SubsActivity.monthlyId);
        // Biyearly and yearly flags are read only when monthly is true, and each branch only hides
        // the banner again. When monthly is false, ads load whatever the other flags hold.
        if (isSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            isSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                isSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // If there is no subscription then load ads
            setUpBottomBanner();
        }
        //-------------------------------------------- ADS -----------------------------------

        //TEXTO PAUSA
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        //==============================================================================
        //-------------------------- CRONOMETRO PAUSA ------------------------------------
        //==============================================================================

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the constant text gives 95 seconds.
        duration = Integer.parseInt("95");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction while progress
        // falls toward zero.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long MILLIS_IN_SECONDS = 1000;
        // 95 * 1000 gives a 95000 ms countdown.
        long MILLIS = (duration * MILLIS_IN_SECONDS);

        //INFO
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_19.this);
            }
        });

        // Ticks come every 100 ms. The label shows whole seconds by truncation, for example 94950
        // ms shows "94".
        countDownTimer = new CountDownTimer(MILLIS, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division gives the percentage left: 47500 / 950 = 50, and 95000 /
                    // 950 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This stops the timer from inside its own tick. timeRemaining keeps the value
                    // from the last tick that ran unpaused.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_19.this.ejercicioName;
                    Pause_19.this.ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so the next exercise screen becomes the base of the task.
                finishAffinity();

            }
        }.start();

        //==============================================================================
        //-------------------------- BOTON CERRAR ------------------------------------
        //==============================================================================

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the popup menu.
                DialogCerrarRutina cuadro_cerrar = new DialogCerrarRutina(Pause_19.this);
                // Building the dialog shows it. Its close and continue buttons only dismiss it, so
                // the countdown stays paused until the screen's continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //==============================================================================
        //-------------------------- BOTON COMPARTIR ------------------------------------
        //==============================================================================

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The shared text is a store listing link for this package; sharing also pauses
                // the countdown.
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        //==============================================================================
        //-------------------------- BOTON CONTINUAR ------------------------------------
        //==============================================================================

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the automatic restart it can trigger, pressing continue also speaks a
                // resume cue when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    Pause_19.this.ttsManager.initQueue(ejercicioName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick value, not from the full duration.
                long startTime = timeRemaining;

                // Cancelling the old timer first stops two timers from updating the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // duration still holds the full 95 s, so the bar keeps its scale. Resuming at
                // 30000 ms shows 30000 / 950 = 31 after truncation.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first countdown, this onFinish follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_19.this.ejercicioName;
                            Pause_19.this.ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //==============================================================================
        //-------------------------- BOTON PAUSA ------------------------------------
        //==============================================================================

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    Pause_19.this.ttsManager.initQueue(ejercicioName);
                }

            }
        });

        //==============================================================================
        //-------------------- BOTON FLECHA IZQUIERDA - ANTERIOR -----------------------
        //==============================================================================

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set, so the running timer cancels itself and onStop will not arm
                // an automatic restart. finish() is used instead of finishAffinity, so earlier
                // activities stay in the task.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_19.this.ejercicio0Name;
                    Pause_19.this.ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //==============================================================================
        //-------------------- BOTON FLECHA DERECHA - NUEVA PANTALLA -----------------------
        //==============================================================================

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow, but it skips the rest period and opens the next exercise
                // screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_19.this.ejercicioName;
                    Pause_19.this.ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every start because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The automatic restart reuses the continue button's handler, so the timer is rebuilt
            // from timeRemaining and the resume cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen left view is marked for restart. A
        // paused or cancelled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly so it stops at once instead of waiting for the next
            // tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //==============================================================================
    //----------------- POPUP - AL DAR EN FLECHA CUADRO DE DIALOGO ----------------------
    //==============================================================================
    @Override
    public void onBackPressed() {
        // Show the popup menu.
        DialogCerrarRutina cuadro_cerrar = new DialogCerrarRutina(Pause_19.this);
        // super.onBackPressed is never called, so Back never leaves the screen directly. It shows
        // the exit dialog and pauses the countdown instead.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows a dialog with three buttons: the close icon and continue
     * only dismiss it, while exit goes to Clase10ActivityEntreno15.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mcontext) {
            final Dialog dialog = new Dialog(mcontext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside the dialog dismiss it like the close
            // icon.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled keeps onStop from arming an automatic restart while this
                    // activity finishes and the class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));

                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //-------------------------------------------- ADS -----------------------------------
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID 
        // to get test ads on a physical device, e.g., 
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The ad listener is attached after loadAd, and its callbacks are empty, so the ad load
        // outcome has no effect on this screen.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has finished with the full screen ad.
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner follows the activity lifecycle: it pauses and resumes with the screen and is
        // destroyed with it. The null checks guard each of these calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs a 60-second rest countdown before the next exercise. The screen shows that exercise's name,
 * its animated GIF from assets and an info link, plus a bottom ad banner that is hidden for
 * subscribers. A CountDownTimer ticking every 100 ms updates the seconds text and progress bar and
 * records the time left. The pause, info, share, close and back actions only set isPaused, and the
 * timer cancels itself on its next tick; continuing builds a fresh timer from the saved time. When
 * a timer finishes, or next is tapped, it optionally whistles and speaks the exercise name and
 * opens MainActivity20; previous opens MainActivity19, and onStop and onStart carry a running
 * countdown across leaving and returning.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    // ID del dispositivo de prueba para AdMob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private AdView mBottomBanner;

    /**
     * Countdown length in whole seconds; duration * 10 is also the divisor that turns remaining
     * milliseconds into a 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences holding the "pito" and "voz" flags, which gate the whistle and the
     * spoken prompts and count as true when absent; this is a different store from PREF_FILE,
     * which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Set by every action that halts or leaves the countdown, and a running timer cancels itself
     * once it sees it; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for good (previous, next, or exit in the close dialog), so that onStop
     * does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was still running, which tells onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    // PREFERENCE_FILE_KEY
    public static final String PREF_FILE= "MyPrfDB";//Preference Key

    //################# Saving to Preference #######################
    /**
     * Get the preference object
     * @return prefernce object
     */
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is MODE_PRIVATE; the subscription flags live in this file, not in the default
        // preferences used for the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Get the preference editor to edit the reference.
     * @return perefernce editor object.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Get the boolean value from preference based on the key. If value is not there false is returned.
     * @param key :  Preference key
     * @return boolean value from preference
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * Save Boolean value to the preference
     * @param key: Reference key
     * @param value: value to be saved
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Nombre del ejercicio para visualizar
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        // ejercicio0Name is spoken when going back and ejercicioName when the pause ends or the
        // user goes forward; here both hold the same string.
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);

        // Nombre del gif, link del video de youtube.
        // En todo minúsculas
        ejercicioGif = "man_m2_1" + ".gif";
        // The GIF name is a path inside the app's assets, and the video value travels to the
        // detail screen as its "video" extra.
        ejercicioVideo = "EsdA3JnQwq8";


        //Nombre del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF VIEW
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the view; if it is missing or
        // unreadable, the exception is swallowed and the view stays empty while the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Relleno de la información del workout

        // Ícono
        ImageView ejer20 = (ImageView) findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        // Información del botón info.
        // Imagen
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        // Variables esfecíficas desde la clase
        final String titulo1 = ejercicioName;
        // Final locals so the anonymous click listener below can capture these values.
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;


        // Llenar la vista al dar click en la imagen info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops and onStop will not
        // schedule an automatic resume; on return the user must tap continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        //################# Admob #######################.
        //lookup
        mBottomBanner= findViewById(R.id.av_bottom_banner);
        //check if ads is purchased by user with any subscription
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            //hide ads now
            mBottomBanner.setVisibility(View.GONE);
        }else{
            //show ads now.
            setUpBottomBanner();
        }
        /// PAUSA
        //Texto de la clase
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // TIMER

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration_ = "60";
        // Parsing the fixed text gives 60, so the first timer below runs for 60 000 ms.
        duration = Integer.parseInt(duration_);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite end as its progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //ttsManager
        ttsManager = new TTSManager();
        // Created before any timer or button can speak, because every voice prompt below goes
        // through initQueue on this instance.
        ttsManager.init(this);

        long time = (duration * 1000);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is only shown here; nothing in this listener resumes the timer
                // when the dialog closes.
                new DialogInfoClase16(Pause_20.this);
            }
        });

        // Each tick shows whole seconds left and progress as remaining ms divided by duration *
        // 10. With 60 s and 45 300 ms left, the text shows "45" and the progress is 75 (45 300 /
        // 600).
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer cancels itself on the first tick after a flag is set, up to 100 ms
                // later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    final int[] i = {0};
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    i[0] = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i[0]);
                    // Saved only on ticks that ran, so after a pause it holds the value from the
                    // last visible update.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both sound steps are checked separately, so either can be switched off on its
                // own; the exercise name is queued just before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                   String sn_next_ejer = ejercicioName;
                    ttsManager.initQueue(sn_next_ejer);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from the exercise screen does not return to this rest
                // screen.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown, so time does not run out
                // while the user decides.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(go);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded time, but progress still divides by the full
                // duration. So a resumed bar continues from where it stopped (e.g. 30 000 ms gives
                // 50) instead of refilling.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first means only one timer drives the text and bar,
                    // even if continue is tapped while one is already running.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, starting from the remaining time.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            final int[] i = {0};
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            i[0] = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i[0]);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_next_ejer = ejercicioName;
                            ttsManager.initQueue(sn_next_ejer);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });
        //con pause
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer stops on its next tick, and timeRemaining
                // keeps its last value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });
        //Atrás
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so the running timer stops and onStop does not schedule a
                // resume; finish, unlike finishAffinity, closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_next_ejer = ejercicio0Name;
                    ttsManager.initQueue(sn_next_ejer);
                }
                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same exit steps as previous, but it speaks ejercicioName and moves forward to
                // MainActivity20 without waiting for the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_next_ejer = ejercicioName;
                    ttsManager.initQueue(sn_next_ejer);
                }
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    // Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue button reuses its restart logic, including its spoken
            // prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is halted and marked for resume; one the user
        // had already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here instead of waiting for a later tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not finished here, and the exit
        // dialog decides what happens.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //######################################### Ads ##################################################################
    /**
     * Setup the bottom banner.
     */
    private void setUpBottomBanner() {
        // Reached only when no subscription flag is set, so subscribers never request an ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity's; for subscribers the banner is hidden and
        // never loaded, but these calls still reach it.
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
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    // cuadro de diálogo de cancelar la rutina

    private class DialogCerrarRutina {

        /**
         * Constructing the object shows the dialog at once, and callers keep no reference. The X,
         * continue, back or an outside tap only dismiss it and leave the countdown paused until
         * the continue button is tapped.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume; after this screen closes,
                    // the routine's main screen is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}

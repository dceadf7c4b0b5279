/*
 * A rest screen between two workout exercises counts down sixty seconds and then opens the next
 * exercise screen. onCreate loads the exercise texts and an asset GIF, wires the buttons, and
 * starts a CountDownTimer that updates the text and progress bar every 100 ms and records the time
 * left. Pause-like actions only set isPaused, and the timer's next tick cancels itself; Continue
 * builds a fresh timer from the recorded time. The flags isPaused, isCanceled and resumeOnStart,
 * plus timeRemaining, are shared by the listeners and the lifecycle callbacks, so onStop can halt
 * a running countdown and onStart can resume it. Ads are shown only when the monthly subscription
 * flag in the private preferences file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription booleans; it is separate
     * from the default shared preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    /**
     * Name spoken when the left arrow goes back to MainActivity3, while ejercicioName is spoken
     * for the screens reached forward.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * displays remaining time
     */
    private TextView textView;
    /**
     * Rest length in seconds; it sets both the timer length (duration * 1000 ms) and the progress
     * scale (millis / (duration * 10)).
     */
    private int duration;
    /**
     * shared preferences
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * When true, the next timer tick cancels the timer instead of updating, so a pause takes
     * effect within one 100 ms tick.
     */
    private boolean isPaused  = false;
    /**
     * Set when the user leaves through the arrows or the exit dialog, so a tick that still arrives
     * cancels instead of touching the views; only Continue clears it.
     */
    private boolean isCanceled  = false;
    /**
     * Last millisUntilFinished seen by a running tick; Continue restarts from this value rather
     * than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so a missing subscription record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // portrait only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //ejercicio que se repite
        ejercicio0Name = getResources().getString(R.string.man_m7_1);

        //datos ejercicio
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);

        // The GIF is read from the assets folder by this file name, and the same string is passed
        // to the detail screen.
        ejercicioGif = "man_m7_15.gif";

        ejercicioVideo = "WjL79fO2YF4";
        //titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF field
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before it is handed to the view; on IOException
        // the view stays empty and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Icono Ejercicios rojo
        ImageView iconoEjercicios = findViewById(R.id.ejer4);
        iconoEjercicios.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen ejercicios
        ImageView imagenEjercicio = findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_09);

        //opcion info de ejercicio
        final String titulos = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the details pauses the countdown; because isPaused is already true,
                // onStop will not set resumeOnStart, so on return the user must press Continue.
                isPaused  = true;
                Intent detailsAct = new Intent(Pause_4.this, DetailActCls.class);
                detailsAct.putExtra("titulo", titulos);
                detailsAct.putExtra("desc", desc);
                detailsAct.putExtra("gif", gif);
                detailsAct.putExtra("video", video);

                startActivity(detailsAct);
            }
        });

        //AD BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the inner
        // checks just hide it again. A true biyearly or yearly flag alone still leads to the else
        // branch, which loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //TEXTO PREPARESE
        TextView textoPreparese = findViewById(R.id.textPausa);
        textoPreparese.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches; both default
        // to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

         //set view elements
        String DURATION_SETTING = "60";
        // Parses the constant text into 60 seconds.
        duration = Integer.parseInt(DURATION_SETTING);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so its fill shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //utility for timer text to voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the multiplication is done in int and then widened to long.
        final long quantity = duration * 1000;

        //boton Info de ejercicio
        ImageView buttonInfoEjercicios = findViewById(R.id.buttonInfoClases);
        buttonInfoEjercicios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Like the info link, this pauses the countdown; constructing the dialog object is
                // the whole action, and no reference to it is kept.
                isPaused  = true;
                DialogInfoClase9Entreno12 dialogInfoClase9Entreno12 = new DialogInfoClase9Entreno12(Pause_4.this);
            }
        });

        // calculate times
        countDownTimer = new CountDownTimer(quantity, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused  && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left to 0..100: at 60000 ms, 60000 / 600 = 100; at 30000 ms,
                    // 50; near the end, 0.
                    progressBar.setProgress((int)(millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }else
                {
                    // Cancelling from inside the tick leaves timeRemaining at the last running
                    // value, which Continue then resumes from.
                    this.cancel();
                }

            }

            @Override
            public void onFinish() {
                // At the end it optionally whistles and announces the next exercise, then opens
                // MainActivity4. finishAffinity also closes the activities below this one in the
                // task, so Back cannot return to the rest screen.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                // change progress to ready
                progressBar.setProgress(0);
                // intent to start next Activity
                Intent nextAct = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(nextAct);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //boton Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume phrase only when voice prompts are on.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausar);
                }
                gifImageView.startAnimation();

                isPaused  = false;
                isCanceled  = false;

                // Resumes from the last tick's timeRemaining, not from the full duration. A fresh
                // timer is built once the old one is cancelled.
                long quantity = timeRemaining;
                // calculate times
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is only the time
                // that was left.
                countDownTimer = new CountDownTimer(quantity, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused  && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int)(millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }else
                        {
                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this path follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        // change progress to ready
                        progressBar.setProgress(0);
                        // intent to start next Activity
                        Intent nextAct = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(nextAct);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //boton Pause
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause does not cancel the timer directly; setting isPaused makes the next tick
                // cancel it, so timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();

                isPaused  = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
            }
        });

        //CLICKEAR AMBOS LADOS LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, because this
                // activity only calls finish() and the timer is not cancelled here.
                isPaused  = true;
                isCanceled  = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Goes back to the previous exercise screen; finish() closes only this activity,
                // unlike the finishAffinity used when the countdown ends.
                Intent act3 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(act3);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //RIGHT SIDE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping forward stops the countdown the same way and opens the next exercise at
                // once.
                isPaused  = true;
                isCanceled  = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent act5 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(act5);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // botón Cerrar rutina
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the exit dialog right away; the countdown
                // is paused while it is open.
                DialogCerrarRutina personalizado = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused  = true;

            }
        });

        // botón compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused  = true;

                // Sends a plain-text share through the system chooser; the countdown stays paused
                // afterwards until Continue is pressed.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        //INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // Resuming reuses the Continue button's handler, which rebuilds the timer from
        // timeRemaining, restarts the GIF and speaks the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here; it is cancelled at once rather than on the
        // next tick, and marked for resumption in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    //boton atras
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown the
        // same way as the close button.
        DialogCerrarRutina personalizado = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused  = true;

    }

    //INTERSTITIAL
    private void requestNewInterstitial() {
        // Builds a fresh request each time, with DEVICE_ID registered as a test device, and loads
        // it into the shared interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //BANNER
    private void setUpBottomBanner() {
        // The banner is loaded only from onCreate when the monthly flag is false; its listener
        // callbacks do nothing.
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottomBanner);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //BANNER TRES METODOS
    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the banner; the null checks cover the case where its
        // view is not found.
        super.onResume();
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

    //dialogo cerrar rutina personalizado
    private class DialogCerrarRutina   {
        /**
         * Builds and shows the dialog inside the constructor, so creating the object is enough to
         * display it. The close and "continue" buttons only dismiss it, and the countdown stays
         * paused until the screen's Continue button is pressed.
         */
        private DialogCerrarRutina (final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with Back or an outside tap, with the same
            // effect as the close button.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens Clase9ActivityEntreno12, shows the interstitial when the monthly flag is
            // false, marks the countdown as canceled so leftover ticks stop it, and closes the
            // dialog and this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // -> Clase9ActivityEntreno12
                    Intent clase9ActivityEntreno12  = new Intent(getApplicationContext(), Clase9ActivityEntreno12.class);
                    startActivity(clase9ActivityEntreno12);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // These nested reads return values that are not used, so for a subscriber
                        // the branch does nothing and no ad is shown.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled  = true;


                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

}

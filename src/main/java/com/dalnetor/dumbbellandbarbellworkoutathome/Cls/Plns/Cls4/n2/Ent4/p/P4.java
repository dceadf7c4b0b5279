/*
 * Shows a ten-second countdown before an exercise, with a looping GIF loaded from assets, spoken
 * cues through TTSManager and a rotated progress bar. When the count reaches zero it plays an
 * optional whistle, speaks the exercise name and replaces the task with M4. The running state
 * lives in the shared fields isPaused, isCanceled and timeRemaining: each pause-like action only
 * sets a flag, the active timer's next tick sees it and cancels itself, and the continue button
 * builds a fresh timer from the last saved timeRemaining. onStop and onStart reuse that continue
 * path, so leaving and returning to the screen resumes the count. Ads are requested only when none
 * of the three subscription flags in the MyPrfDB preferences is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.C4N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.DialogInfoClases4Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity keeps one CountDownTimer at a time in countDownTimer, and the continue button
 * replaces it, so code that needs the live timer must read the field rather than a captured copy.
 */
public class P4 extends AppCompatActivity {

    //Gif-------------------------------------
    private GifImageView gifImageView;
    //TIMER-----------------------------------
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, computed in onTick as milliseconds divided by 1000 with
     * integer division.
     */
    private TextView textView;
    /**
     * Default preferences that hold the sound settings, read fresh on each use so a changed toggle
     * applies on the next tick or click; this store is separate from the MyPrfDB file that holds
     * subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds and also the scale for progress: because progress is
     * milliseconds divided by duration times 10, the bar starts at 100 for any duration.
     */
    private int duration;

    //PAUSA
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit actions; only the continue button clears it, and onStop
     * treats it like a pause when deciding whether to resume later.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a live tick; the continue button starts its new timer from
     * this value, so it is written only while the count is running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running as the screen was hidden, and consumed once by
     * onStart.
     */
    private boolean resumeOnStart = false;

    //PREFERENCE------------
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the private mode, so the subscription flags are read from the app's own MyPrfDB
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a user with no stored flag is treated as not subscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Uses commit, which writes synchronously before returning; its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //TEXT TO SPEECH----------------
    private TTSManager ttsManager = null;

    //CABECERA----------------------
    String ejercicioName;
    String ejercicio0Name;

    //DetalleEjercicio--------------
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //BANNER ADS------------------------------
    private AdView mBottomBanner;
    /**
     * Requested at the end of onCreate and requested again each time one closes; its only show
     * call is in the exit dialog, for users without a subscription.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Locked Screen------------------------------------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //------------------------------
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        //--------------------------------
        //Info
        ImageView ButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing here only sets the flag, so the timer stops at its next 100 ms tick, and the
        // count stays frozen after the info dialog closes until continue is pressed.
        ButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno4(P4.this);
            }
        });

        //----------------------------------------------------
        //CABECERA DE EJERCICIO ACTUAL---------------------
        ejercicio0Name = getResources().getString(R.string.z38);

        // ejercicioName is both the title and the phrase spoken when the countdown ends or the
        // right arrow is used; ejercicio0Name above is spoken only by the left arrow.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        //--------------------------------------------------------
        TextView TextTituloEjercicio = (TextView) findViewById(R.id.titulo);
        TextTituloEjercicio.setText(ejercicioName);
        //--------------------------------------------------------
        //Gif setup------------------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF from assets into memory before handing it to the view; if opening or
        // reading fails the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        //------------------------------------------------
        //--------------------------------------------
        //IMAGEN DE CABECERA--------------------------
        ImageView Ejer = (ImageView) findViewById(R.id.ejer4);
        Ejer.setImageResource(R.drawable.ic_ejercicios);
        Ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //--------------------------------------------
        //GUIA GRAFICO=============================
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);



        //DETALLE DEL EJERCIO ----------------------------------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoDesc = findViewById(R.id.info);
        // Pauses and then opens the detail screen with the four extras keyed titulo, desc, gif and
        // video; because isPaused is already true when onStop runs, coming back does not
        // auto-resume and the user must press continue.
        infoDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent datos2 = new Intent(P4.this , DetailActCls.class);
                datos2.putExtra("titulo", titulo);
                datos2.putExtra("desc", desc);
                datos2.putExtra("gif", gif);
                datos2.putExtra("video", video);
                startActivity(datos2);
            }
        });
        //---------------------------------------------
        //Banner ads==========================================================================================
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription keys hides the banner on its own; only when all three
        // read false is a banner request made, so for subscribers mBottomBanner is hidden but
        // never loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {

                    //SETUP AD MOB BANNER--------------
                    setUpBottomBanner();
                }
            }
        }
        //--------------------------------------------------------

        //TEXTO PAUSA=========================================================================
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //TIMER ==================================================================
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // fixed countdown duration in seconds
        this.duration = Integer.parseInt("10");


        // Progress is remaining milliseconds divided by duration times 10, so with 10 seconds the
        // bar starts at 100 and falls by 1 every 100 ms.
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);  //Objeto progressBar
        // Rotated half a turn so the fill drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        this.textView = (TextView) findViewById(R.id.timer);    //Objeto textView

        //TEXT TO SPEECH OPTIONS ================================================================================
        // TTS object
        ttsManager = new TTSManager();
        // Initialised before the timer starts because onFinish and all the buttons queue speech
        // through this one manager.
        ttsManager.init(this);
        //TIMER TEXTVIEW =========================================================================================
        final int Min = this.duration * 1000;
        countDownTimer = new CountDownTimer(Min, 100) {

            @Override
            public void onTick(long milisegundo) {

                // The pause buttons never cancel the timer themselves; this check is where any
                // flag set since the last tick takes effect, leaving timeRemaining at the last
                // running value.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + milisegundo / 1000);
                    // Example: at 7,340 ms left the text shows 7 and progress is 7340 / 100 = 73.
                    final int progress = (int) (milisegundo / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every live tick so the continue button can restart from here;
                    // pausing just after the 6,400 ms tick resumes with a 6,400 ms timer.
                    timeRemaining = milisegundo; // Esto es el tiempo restante
                } else {
                    // Detener el temporizador
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                //Fin del timer
                //Sonido de PITO--------------------------------------------------
                boolean whistle = sharedPref.getBoolean("pito", true);
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //TEXTO DEL EJERCICIO------------------------------------
                //Speak the exercise name
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String mSpeakText = ejercicioName;
                    ttsManager.initQueue(mSpeakText);
                }
                //------------------------------------------

                progressBar.setProgress(0);
                //INICIAR AutoEntreno =======================
                Intent autoentreno = new Intent(P4.this, M4.class);
                // Starts M4 with no transition animation, then finishAffinity closes this activity
                // and those below it in the same task, so back from M4 does not return here.
                startActivity(autoentreno);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        //========================================================================================
        //Boton Cerrar---------------------------------------------------------------------
        ImageView ButtonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses the count, the same steps the back button takes.
        ButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P4 activity = P4.this;
                // The dialog object shows itself from its constructor and is not kept.
                new DialogCerrarRutina(activity);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //=====================================================================================================
        //Boton SHARE---------------------------------------------------------------------
        ImageView ButtonShare = (ImageView) findViewById(R.id.buttonShare);
        ButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //=====================================================================================================
        //=============================================================================================
        //Boton CONTINUAR--------------------------------------------------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining by replacing the timer; onStart also triggers this listener
        // after the screen was hidden while running.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The continue prompt is spoken on every press, including the automatic press from
                // onStart.
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String resourceString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resourceString);
                }
                //--------------------------------------------------------------
                gifImageView.startAnimation();
                isPaused = false;
                // Clears the cancel flag too, so after a left, right or exit action a later press
                // would restart the count.
                isCanceled = false;
                // Continuar el temporizador desde el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking together, both
                    // writing timeRemaining and both launching M4.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer but with timeRemaining as its
                // length, so progress picks up at the matching value, for example 64 for 6,400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long milisegundo) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + milisegundo / 1000);
                            final int progress = (int) (milisegundo / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante al pausar
                            timeRemaining = milisegundo; // Esto es el tiempo restante
                        } else {
                            // Detener el temporizador
                            cancel();
                        }

                    }
                    @Override
                    public void onFinish() {
                        //Fin del timer

                        boolean whistle = sharedPref.getBoolean("pito", true);
                        // Ending after a resume gives the same whistle, speech and M4 launch as an
                        // uninterrupted count.
                        if (whistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        //TEXTO DEL EJERCICIO------------------------------------
                        //Speak the exercise name
                        boolean voiceEnd = sharedPref.getBoolean("voz", true);
                        if (voiceEnd) {
                            String mSpeakText = ejercicioName;
                            ttsManager.initQueue(mSpeakText);
                        }
                        //-------------------------------------------------------
                        progressBar.setProgress(0);
                        //INICIAR AutoEntreno =======================
                        Intent autoentreno = new Intent(P4.this, M4.class);
                        startActivity(autoentreno);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });
        //=============================================================================================================
        //Boton de pausa
        final ImageView checkPausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag, so the count stops at the next tick; it has no resume logic of its
        // own, and the continue button is the way back.
        checkPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voice2 = sharedPref.getBoolean("voz", true);
                if (voice2) {
                    String resourceString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resourceString);
                }
            }
        });
        //=======================================================================================================================
        //Boton LEFT-------------------------------------------------------------------------------------------
        ImageView ButtonLeft = (ImageView) findViewById(R.id.left);
        // Both flags are set so the running timer cancels on its next tick and onStop does not
        // mark the count for resume after leaving.
        ButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String Text0 = ejercicio0Name;
                    ttsManager.initQueue(Text0);
                }
                // Opens M3; finish here closes only this activity, unlike the finishAffinity used
                // when the count ends.
                Intent MediaOE = new Intent(P4.this, M3.class);
                startActivity(MediaOE);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //=======================================================================================================================
        //Boton RIGTH-------------------------------------------------------------------------------------------
        ImageView ButtonRigth = (ImageView) findViewById(R.id.right);
        // Mirrors the left arrow but speaks ejercicioName and opens M4, the same target the
        // countdown reaches on its own.
        ButtonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String Text1 = ejercicioName;
                    ttsManager.initQueue(Text1);
                }
                Intent MediaE = new Intent(P4.this, M4.class);
                startActivity(MediaE);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //=======================================================================================================================
        //INTERSTICIAL -------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; the listener below requests a fresh ad every time
        // one is closed, and the first request is made at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //ANIMATION =============================
    @Override
    protected void onStart() {
        // Restarts the GIF on every start, including the first one right after onCreate, where the
        // animation was already started.
        super.onStart();
        //Animacion
        gifImageView.startAnimation();
        // On the first start the flag is false, so no click happens and the timer created in
        // onCreate keeps running.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue press rebuilds the timer from timeRemaining and speaks the
            // continue prompt if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped and marked for resume; a count the user already paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the tick check, so no tick runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        //Detiene la animacion
        gifImageView.stopAnimation();
    }
    //=====================================================================
    //Cerrar rutina------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent window background and shows it at the end
         * of the constructor.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back; the count then stays paused, as
            // it does with the X and continue buttons, which only dismiss.
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();

                }
            });
            // Each subscription branch closes the task and opens C4N2E4; the branch with no
            // subscription also calls show on the interstitial.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), C4N2E4.class));
                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), C4N2E4.class));
                        }else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                finishAffinity();
                                startActivity(new Intent(getApplicationContext(), C4N2E4.class));
                            }else {
                                //Sin suscripcion: mostrar intersticial
                                finishAffinity();
                                startActivity(new Intent(getApplicationContext(), C4N2E4.class));
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Set after leaving so that onStop does not mark the count for resume.
                    isCanceled = true;
                }
            });
            // Only dismisses the dialog; the count stays paused until the continue button on the
            // screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();

                }
            });

            dialogCerrar.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses, so leaving needs the
        // dialog's exit button.
        P4 activity = P4.this;
        new DialogCerrarRutina(activity);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //BANNER----------------
    private void requestNewInterstitial() {
        // Built with the test device id; called once from onCreate and again from onAdClosed after
        // each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called only when no subscription flag is set; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        // Crear anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // Forwards each lifecycle step to the banner view whether or not an ad was requested; the
        // null checks guard against findViewById having returned null.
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

    /**
     * Se llama antes de que se destruya la actividad
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

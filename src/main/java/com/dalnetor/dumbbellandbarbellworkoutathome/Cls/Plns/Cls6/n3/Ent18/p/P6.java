/*
 * Runs one timed exercise screen in a workout sequence. It shows a looping GIF read from assets, a
 * 40-second countdown with a progress bar and a seconds label, and buttons to pause, continue,
 * step back or forward, share, open details or quit. Pausing works through the shared isPaused and
 * isCanceled flags: each pausing action sets them, and the running timer cancels itself on its
 * next tick, leaving timeRemaining as the point to resume from. Continue, and onStart after onStop
 * interrupted a running count, build a fresh timer from timeRemaining. When a count ends, an
 * optional whistle and the spoken exercise name play before M6 starts, and ads load unless the
 * monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built in requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress value, since both timers divide the
     * remaining milliseconds by duration * 10.
     */
    private int duration;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Read by the timer on each tick; setting it does not stop the count at once, only at the next
     * tick.
     */
    private boolean isPaused = false;
    /**
     * Set when stepping back or forward or quitting; together with isPaused it also keeps onStop
     * from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, so time spent after that tick (under
     * 100 ms) is counted again after resuming.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count and consumed once by onStart.
     */
    private boolean resumeOnStart = false;



    //SharedPreference In App Billing...
    public static final String PREF_FILE= "MyPrfDB"; // name of preference
    /**
     * Opens the subscription preference file in private mode (0); each call fetches the instance
     * again.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a device with nothing stored is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }
    /**
     * commit writes synchronously on the calling thread; its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * ejercicio0Name is spoken when stepping back to M5; ejercicioName is the title, the cue
     * spoken on finishing or stepping forward, and the detail screen title.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Modo Portrait Only...
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Only the flag is set here, so the countdown stops at its next tick; nothing in this
        // listener resumes it, so the user restarts it with continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno18(P6.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z45);
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before being handed to the view; if reading
        // fails the exception is caught and setup carries on with no animation.
        try {
            byte[] decodedGifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(decodedGifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Resources
        ImageView ejercicioColorRojo = findViewById(R.id.ejer6);
        ejercicioColorRojo.setImageResource(R.drawable.ic_ejercicios);
        ejercicioColorRojo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewDrawable = findViewById(R.id.image);
        imageViewDrawable.setImageResource(R.drawable.clases_06);

        // Contenido
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the four values under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //SharedPreference
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // show banner...
            setUpBottomBanner();

        }




        //------------------------------------------------------------------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // The default preferences hold the sound settings: "pito" enables the whistle and "voz"
        // enables spoken cues, each true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives countDownTime 40000 ms below.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn reversed while its value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Created before any timer or click can queue text.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long countDownTime = duration * 1000;
        // Ticks every 100 ms. Example: at 40000 ms left the progress is 40000 / (40 * 10) = 100;
        // at 30000 ms the label shows 30 and the progress is 75.
        countDownTimer = new CountDownTimer( countDownTime, 100 ) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;

                } else {

                    // A paused or canceled timer stops itself here instead of updating, so
                    // timeRemaining keeps the last running value.
                    cancel();

                }
            }

            // The whistle and the exercise name are queued first, then M6 starts with no
            // transition animation and finishAffinity closes this activity together with those
            // below it in the task.
            public void onFinish() {


                if ( sharedPref.getBoolean( "pito", true ) ) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if ( sharedPref.getBoolean( "voz", true ) ) {

                    String ejer = ejercicioName;

                    ttsManager.initQueue(ejer);


                }

                progressBar.setProgress(0);


                Intent i = new Intent(P6.this,M6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finishAffinity();


            }
        }.start();


        // Close
        ImageView videoClose = findViewById(R.id.buttonClose);
        videoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog's continue button only dismisses it, so the count stays paused until
                // continuar is pressed.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the store link through the system chooser, with the
                // countdown paused first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Spoken resume cue when voice is on.
                if ( sharedPref.getBoolean( "voz", true ) ) {

                    String texto = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(texto);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long countDownTime = timeRemaining;
                // The old timer is canceled so it cannot keep ticking alongside the new one on the
                // same views and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from timeRemaining;
                // resumed at 12300 ms the label shows 12 and the progress is 12300 / 400 = 30.
                countDownTimer = new CountDownTimer( countDownTime, 100 ) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();

                        }
                    }

                    public void onFinish() {


                        if ( sharedPref.getBoolean( "pito", true ) ) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);


                        Intent i = new Intent(P6.this,M6.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();


                    }
                }.start();

            }
        });




        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only flags the pause; the timer notices on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if ( sharedPref.getBoolean( "voz", true ) ) {

                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);

                }


            }
        });




        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both flags stop the running timer at its next tick, and onStop then finds
                // nothing to resume.
                isPaused = true;
                isCanceled = true;

                if ( sharedPref.getBoolean( "voz", true ) ) {

                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);

                }

                // finish closes only this activity, unlike the finishAffinity used when the count
                // ends.
                Intent i = new Intent(P6.this,M5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();


            }
        });



        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if ( sharedPref.getBoolean( "voz", true ) ) {


                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);

                }

                // Stepping forward leads to the same M6 screen as a finished count, announced with
                // the current exercise name.
                Intent i = new Intent(P6.this,M6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();


            }
        });




        // InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Created once here and shown only from the quit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();
        // Reloading on close keeps a fresh ad ready for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        requestNewInterstitial();



    }


    @Override
    protected void onStart(){
        super.onStart();
        // Starts the GIF on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        // Resumes only if onStop interrupted a running count; performClick reuses the continuar
        // listener, so the resume cue is spoken too when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // A count already paused or canceled is left alone, so it is still paused on return; a
        // running one is canceled directly instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {

        // Replaces the default back navigation with the quit dialog and pauses.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }



    // Close
    private class DialogCerrarRutina {

        /**
         * Constructing the object builds and shows a cancelable, title-less dialog at once;
         * callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            // Close...
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity closes this activity and those below it in the task before
                    // Clase6Nivel3Entreno18 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));

                    //SharedPreference
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // show ads...
                        mInterstitialAd.show();
                    }

                    // Marks the routine canceled so the paused timer is not resumed from onStart.
                    isCanceled = true;

                }
            });


            // Continuar...
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }



    // InterstitialAd
    private InterstitialAd mInterstitialAd;

    /**
     * Each request registers DEVICE_ID as a test device; it is called once from onCreate and again
     * after every closed ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }


    // Bottom
    private AdView mBottomBanner;

    /**
     * Called only when the monthly flag is false; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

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
        // Passes the activity's resume, pause and destroy events on to the banner so it follows
        // the activity's lifecycle.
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

/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and looping
 * animation, counts down a fixed 40 seconds on a text view and progress bar, and then opens the
 * next exercise screen. The shared flags isPaused and isCanceled tie the parts together: pause,
 * info, share and close set isPaused, and each timer tick checks the flags and cancels itself when
 * either is set. Continue starts a fresh timer from the saved timeRemaining. onStop and onStart
 * use resumeOnStart to pause and resume around the app going to the background. Stored
 * subscription flags decide whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the timer state in fields rather than in the timer, so that a paused countdown can be
 * rebuilt later by the continue button or by onStart.
 */
public class P15 extends AppCompatActivity {

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue uses it as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it automatically
     * and does not resume a countdown the user had paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    /**
     * Name of the private preference file that holds the subscription flags; the sound and voice
     * options are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public P15() {
    }



    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A flag that was never saved reads as false, so with no stored subscription the banner ad is
     * set up.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously, so the value is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean bValue){
        getPreferenceEditObject()
                .putBoolean(item, bValue)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Title of the previous exercise; the left button speaks it when it goes back to that
        // screen.
        ejercicio0Name = getResources().getString(R.string.z80);

        ejercicioName = getResources().getString(R.string.z95);
        ejercicioDesc = getResources().getString(R.string.Desc_z95);
        ejercicioGif = "z95.gif";
        ejercicioVideo = "GvXwMoOGGiE";

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The animation is read whole from the assets folder into a byte array; if the asset
        // cannot be read the exception is dropped and the screen runs without an animation.
        try {
            byte[] gifAsByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifAsByteArray);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer = (ImageView) findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_02);

        // Final copies are made because the anonymous click listener below can only capture final
        // locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoo = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the countdown; the countdown stays paused on return
        // until continue is pressed.
        infoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                final Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //Ads-----------------------------------------------------------------------------------AD SISTM
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested checks only hide
        // it again; with the monthly flag false, setUpBottomBanner loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else {
            setUpBottomBanner();

        }
        //AD END

        TextView preRutina = (TextView) findViewById(R.id.textPausa);
        preRutina.setText(R.string.preparate);


        // The default preferences hold the user's sound options: "pito" plays the whistle and
        // "voz" turns on spoken cues, and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds; totalTime turns it into 40000 ms for the timer.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned upside down so that, as the value falls, it drains from the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long totalTime = duration * 1000;



        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                final DialogInfoClases2NoEquip infoClases = new DialogInfoClases2NoEquip(P15.this);
            }

        });


        // The timer ticks every 100 ms. Each tick that runs while not paused or canceled shows
        // whole seconds left and the percentage left, for example 20000 ms gives 20000 / (40 * 10)
        // = 50, and saves the time left. A tick that finds either flag set cancels the timer
        // instead, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(totalTime, 100) {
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
            // When time runs out, the enabled sound cues play, and the next exercise screen opens
            // without an animation. finishAffinity then closes this activity and the ones below it
            // in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                final Intent intent = new Intent(P15.this, M15.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The close icon only shows the confirm dialog and pauses; leaving happens from that
        // dialog.
        ImageView back = (ImageView) findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P15.this);

                gifImageView.stopAnimation();
                isPaused=true;
            }

        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;
                // Sharing pauses the countdown first, because the chooser covers the screen, and
                // it stays paused until continue is pressed.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming never restarts a timer; it replaces it. Any existing timer is cancelled
                // and a new one is built for the saved time left, with the same tick and finish
                // logic, so progress goes on from the same percentage. Both flags are cleared
                // first so that the new timer's ticks are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copies the field into a local before the timer is built, because the field keeps
                // changing as the new timer ticks.
                long timeRemaining = P15.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            P15.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        final Intent intent = new Intent(P15.this, M15.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here; the next tick sees isPaused and cancels
                // it, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused makes onStop skip its resume bookkeeping,
                // so the countdown does not restart while this activity is finishing.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Unlike the finish path, only this activity is finished, so the rest of the back
                // stack is kept.
                Intent intent = new Intent(P15.this, M14.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips to the next exercise at once, the same target the countdown opens when it
                // ends.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P15.this, M15.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

    }


    @Override
    protected void onStart() {
        // The animation is restarted on every start because onStop always stops it.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it also plays the spoken
            // continue cue when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is saved for resuming; a paused or canceled one is left
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call the superclass, so the activity stays open; it pauses and asks for
     * confirmation through the dialog instead.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P15.this);

        gifImageView.stopAnimation();
        isPaused=true;
    }

    //CARTEL SALIR RUTINA
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog; callers keep no reference to the object.
         * The countdown is already paused by the caller, and both dismiss buttons leave it paused.
         */
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView back = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button close = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the routine canceled before finishing stops any remaining tick from
                    // updating the screen and makes onStop skip its resume bookkeeping; the class
                    // list screen then opens.
                    isCanceled = true;
                    finish();

                    Intent intent = new Intent(getApplicationContext(), Cl2Act.class);
                    startActivity(intent);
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
    //CARTEL SALIR RUTINA END

//AD BANNER----------------------------------------------------------------------------BOTTOM AD SHOW
    private void setUpBottomBanner() {
        // The request is built with the test device id, then the ad is loaded; the listener's
        // callbacks only call the superclass.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

    }



    // Test device ID for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Ad Object
    private AdView mBottomBanner;

    /**
     * The banner's resume, pause and destroy calls follow the activity lifecycle; the null checks
     * cover a layout with no banner view, since mBottomBanner comes from findViewById.
     */
    @Override
    public void onResume() {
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

}

/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, then counts down 35 seconds with a number and an inverted progress bar. Pausing
 * sets a shared flag that makes the running timer cancel itself on its next tick; resuming builds
 * a new timer from the last remembered remaining time. On finish it can whistle and speak the next
 * exercise, then replaces itself with the P12 screen; the arrows jump to P11 or P12 instead.
 * Banner and interstitial ads run only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The screen's state lives in fields shared between lifecycle methods, button listeners and two
 * anonymous CountDownTimer instances, all run on the main thread.
 */
public class M11 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate and read by the timers to scale the
     * progress bar.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Checked by every tick; when either this or isCanceled is true, the running timer cancels
     * itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen so that no timer keeps updating it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, used as the length of the timer built when
     * playback resumes.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String rickAndMorty) {
        return getPreferenceObject().getBoolean(rickAndMorty, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String rickAndMorty, boolean value) {
        getPreferenceEditObject().putBoolean(rickAndMorty, value).commit();
    }

    /**
     * Wires the views and buttons, then starts the countdown right away; the text view and
     * progress bar are looked up before the timer is created because its ticks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(M11.this);
            }
        });

        // The exercise name is also used in spoken announcements, and ejercicioNext is spoken when
        // moving on.
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView imageClase = (ImageView) findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_06);


        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into a byte array from the app's assets before playback; if the
        // asset cannot be opened, no animation is shown.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies let the info listener below capture the values it sends in the intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView herramienta = (ImageView) findViewById(R.id.ejer11);
        herramienta.setImageResource(R.drawable.ic_tool_8);



        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF file name and video id, and pauses
        // first so the countdown does not run on while it is open.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent p = new Intent(M11.this, DetailActCls.class);
                p.putExtra("titulo", titulo);
                p.putExtra("desc", desc);
                p.putExtra("gif", gif);
                p.putExtra("video", video);
                startActivity(p);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) settings, both
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the initial timer runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        //ADMOB************************************************************************
        // Look up the AdView as a resource and load a request.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; only when it is false is the
        // banner requested and loaded.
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


        //******************************************************************************

        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown after any pause by clearing both flags and starting a fresh timer
        // of timeRemaining ms.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //for continuing timer from the point where it was paused earlier
                long duration = timeRemaining;

                // Cancelling any earlier timer first keeps two timers from ticking at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; with duration 35, 17500 ms left gives text 17 and progress
                // 17500 / 350 = 50.
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //11. now show countdown in numerical form on the screen(in seconds not milliseconds)
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //12. calculate how much png image has to shwon according to elapsed time
                            int progress = (int) (millisUntilFinished / (M11.this.duration * 10));
                            //13. now actually show the graphics image;
                            //to show any action on the view; always call from here:
                            progressBar.setProgress(progress);
                            //14. update timeRemaining so that if timer has to paused , remember where to resume from
                            timeRemaining = millisUntilFinished;

                        } else {
                            //to stop the ontick from firing if not required
                            cancel();
                        }
                    }

                    public void onFinish() {
                        //for actions that has to be done on end of timer, as no need of
                        //withstanding from earlier cancel state
                        onCountdownFinish();

                    }
                }.start();

                // Announcements are queued through the text-to-speech helper only when the voice
                // setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakNext2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakNext2);
                }
            }
        });


        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops itself on its next tick, so at most about
        // 100 ms more may be counted.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speakNext2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakNext2);
                }

                //pause timer
                isPaused = true;
            }
        });


        // Left button
        ImageView left = (ImageView) findViewById(R.id.left);
        // Moves back to the P11 exercise screen with no transition animation; finish removes this
        // screen so Back does not return to it.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakNext2 = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(speakNext2);
                }
                // isCanceled was set above so that the old timer stops rather than calling
                // onCountdownFinish after leaving.
                Intent back = new Intent(M11.this, P11.class);
                startActivity(back);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right button next exercise
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        // Skips ahead to P12, the same screen the countdown opens when it ends, and speaks the
        // next exercise's name.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakNext2 = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(speakNext2);
                }

                Intent next = new Intent(M11.this, P12.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Close button
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Asks for confirmation before leaving the routine; the countdown stays paused even if the
        // dialog is dismissed, until play is pressed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        final String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

        // Share button
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Sends the store address as plain text through the system share chooser, pausing the
        // countdown first.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //this will invert the vertical progressbar to simulate a clock sort.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //for audio instructions
        //important, remember to init
        ttsManager = new TTSManager();
        // The speech helper must be initialised with this context before any listener calls
        // initQueue on it.
        ttsManager.init(this);

        // Seconds to milliseconds: 35 becomes 35000.
        long duration = this.duration * 1000;

        // Progress is millis / (duration * 10), so it runs from 100 at the start down to 0, and
        // the bar's 180 degree rotation makes it drain downward.
        countDownTimer = new CountDownTimer(duration, 100) {

            // millisUntilFinished / 1000 truncates, so 34999 ms shows as 34.
            public void onTick(long millisUntilFinished) {
                //1. /1000 is to convert to second ; this time is in millis per second.
                if (!isPaused && !isCanceled) {
                    //11. now show countdown in numerical form on the screen(in seconds not milliseconds)
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //12. calculate how much png image has to shwon according to elapsed time
                    int progress = (int) (millisUntilFinished / (M11.this.duration * 10));
                    //13. now actually show the graphics image;
                    //to show any action on the view; always call from here:
                    progressBar.setProgress(progress);
                    //14. update timeRemaining so that if timer has to paused , remember where to resume from
                    timeRemaining = millisUntilFinished;

                } else {
                    //to stop the ontick from firing if not required
                    cancel();
                }
            }

            // Reached only when a timer runs out without being cancelled.
            public void onFinish() {
                //for actions that has to be done on end of timer, as noe need of
                //withstaning from earlier cancel state
                onCountdownFinish();

            }
        }.start();

        //INTERSTITIAL ADMOB
        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();


        // Loading a new ad whenever one is closed keeps one ready for the next time the exit
        // dialog shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // Create ad request.
        requestNewInterstitial();


    }

    /**
     * Also runs on first launch, when resumeOnStart is still false so nothing is replayed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // The flag is cleared before clicking so that a later onStart does not resume again; the
        // click reuses the play listener's logic.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; a user pause stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Back shows the exit confirmation instead of closing the screen.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Resets the bar, plays the optional whistle, announces the next exercise and replaces this
     * screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speakNext2 = getResources().getString(R.string.pausa);
            ttsManager.initQueue(speakNext2 + ejercicioNext);
        }

        //เรียกไปยังindex ที่ต้องการ

        Intent activityChange = new Intent(M11.this, P12.class);
        startActivity(activityChange);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Begin loading the banner.
        mBottomBanner.loadAd(adRequest);

        // Set the AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }


        });
    }

    /**
     * The banner is paused and resumed with the activity; the null checks cover it not having been
     * looked up.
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

    /**
     * Builds a request with the test device and starts loading the interstitial, which is shown
     * later from the exit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance builds and shows the dialog; its buttons act on the enclosing
     * activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the class overview screen and ends this exercise.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                    // The interstitial is shown only when the monthly flag is false; a true flag
                    // shows nothing whatever the other flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {}
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so its next tick stops it before finish
                    // completes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown resumes only when play is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Showing happens inside the constructor, so callers only need new
            // DialogCerrarRutina(context).
            dialog.show();
        }
    }

}

/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF loaded
 * from assets, a circular countdown and optional spoken cues, then opens P6 when the countdown
 * ends. A CountDownTimer ticking every 100 ms updates the timer text, the progress bar and
 * timeRemaining. The pause, dialog, detail, share and left/right handlers never cancel it
 * directly; they set isPaused or isCanceled, and the next tick reads those flags and cancels
 * itself. The continue button builds a fresh timer from timeRemaining, and onStop/onStart reuse
 * that path to suspend and resume a running countdown, while subscription flags in a named
 * preference file decide whether banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; each tick also uses it to scale the progress value.
     */
    private int duration;

    /**
     * Loaded in onCreate and reloaded after every close; it is shown only from the exit dialog's
     * leave button.
     */
    private InterstitialAd mInterstitialAd;
    //Preference file name
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences, read for the "voz" voice-cue and "pito" whistle switches, both treated
     * as on when absent; subscription flags live separately in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Name of the following exercise; it is spoken before moving on to P6.
     */
    String ejercicioNext;
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Read by every tick: when true, the running timer cancels itself on its next tick and
     * timeRemaining keeps the last value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so any tick still pending cancels instead of touching views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; it starts at 0 and is the length given to
     * the timer that continue rebuilds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private, and going through the application context opens the same named file
        // from any caller.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemSku) {
        SharedPreferences pref = getPreferenceObject();
        // Any SKU never saved reads as false, that is, not subscribed.
        return pref.getBoolean(itemSku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean purchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemSku, purchased);
        // commit writes synchronously; its boolean success result is discarded.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Alert window
        ImageView btn_info_dialog = (ImageView) findViewById(R.id.buttonInfoClases);
        btn_info_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   //onClick button info text
                // Stops the GIF and flags a pause so the countdown halts while the info dialog is
                // open; nothing here restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno1(M5.this);

            }
        });


        //GIF VIEW Load gif resource
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Copied into final locals so the anonymous detail listener below can capture them.
        final String EXTRA_TITULO_ID = this.ejercicioName;
        final String EXTRA_DESC_ID = this.ejercicioDesc;
        final String EXTRA_GIF_ID = this.ejercicioGif;
        final String EXTRA_VIDEO_ID = this.ejercicioVideo;

        ////imagen instrucciones
        final ImageView imgres = (ImageView) findViewById(R.id.ejer5);
        imgres.setImageResource(R.drawable.ic_tool_8);

        //DETAIL
        LinearLayout imagebutton = (LinearLayout) findViewById(R.id.info);
        imagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   //onClick button info text
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes title, description, GIF asset name and video id under these four keys;
                // the countdown stays stopped while the detail screen is shown.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", EXTRA_TITULO_ID);
                intent.putExtra("desc", EXTRA_DESC_ID);
                intent.putExtra("gif", EXTRA_GIF_ID);
                intent.putExtra("video", EXTRA_VIDEO_ID);
                startActivity(intent);
            }
        });

        //Preference getting shared preference object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //CIRCLE PROGRESS BAR
        duration = Integer.parseInt("40");
        //ADS BANNER - Banner ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);


        //Ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();

        //CONTINUAR
        ImageView Restart = (ImageView) findViewById(R.id.continuar);
        Restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the time left from the last tick; for example, paused at 23,400 ms,
                // the new timer runs for 23.4 s.
                long remainingDuration = timeRemaining;
                if (countDownTimer != null) {
                    // Drops any earlier timer so two timers never tick against the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingDuration, 100) {

                    @Override
                    public void onTick(long millis) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millis / 1000));

                            // With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000
                            // ms gives 50 and 399 ms gives 0.
                            int per = (int) (millis / (duration * 10));
                            progressBar.setProgress(per);
                            timeRemaining = millis;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Speaks the resume cue unless the voice preference has been turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

            }
        });

        //PAUSE OR PAUSA
        ImageView stopbutton = (ImageView) findViewById(R.id.pausa);
        stopbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the countdown stops on its next tick, within about 100 ms,
                // keeping timeRemaining for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true;
            }
        });

        //LEFT => P5
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick that arrives before finish
                // cancels the timer.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(speech);
                }

                // Opens the previous step, P5, with no transition animation and closes this one so
                // back does not return here.
                Intent myIntent = new Intent(M5.this, P5.class);
                M5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //RIGHT => P6
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as left, but it announces and opens the next step, P6, the same target used
                // when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(speech);
                }
                Intent myIntent = new Intent(M5.this, P6.class);
                M5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        //DIALOG SALIR
        ImageView btn_close = (ImageView) findViewById(R.id.buttonClose);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself; the reference is not used
                // afterwards.
                DialogCerrarRutina cdd = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE APP
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent offered through a chooser; the countdown is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CIRCLE PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the circular bar drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Initialize TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //Circle timer starting
        long millisInFuture = duration * 1000;
        // Initial countdown; its tick logic matches the one rebuilt by the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millis) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millis / 1000));
                    int per = (int) (millis / (duration * 10));
                    progressBar.setProgress(per);
                    timeRemaining = millis;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        //ADS
        // Create an interstitial ad and load it
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        this.mInterstitialAd.isLoaded();
        // Requests a new ad after each close, so a later exit has one ready.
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
        // Also runs right after onCreate, when resumeOnStart is still false, so only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining and speak the
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; one the user already paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, so no tick runs while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of closing the activity, and pauses the
        // countdown meanwhile.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when the timer reaches zero: it resets the bar, optionally whistles and speaks the next
     * exercise, then opens P6 and finishes this step.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(speech);
       }

        startActivity(new Intent(this, P6.class));
        overridePendingTransition(0, 0);
        finish();

    }

    //ADS BOTTOM BANNER
    private void setUpBottomBanner() {
        // Banner ads
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Each banner request adds DEVICE_ID as a test device; both listener callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // along with the screen.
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
//INTERSTITIAL ADS
    private void requestNewInterstitial() {
        // Uses the same test-device setting as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Inner class, so its listeners can call this activity's finishAffinity, startActivity and
     * preference methods and can set isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context con) {
            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it without clearing isPaused, leaving the countdown
            // stopped until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView btn_closed = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btn_salir = (Button)  dialog.findViewById(R.id.buttonSalir);
            final Button btn_continuar = (Button)  dialog.findViewById(R.id.buttonContinuar);

            btn_closed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities and opens C5N2E1; the interstitial is shown
                    // only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        //Interstitial
                        mInterstitialAd.show();
                    }
                    // Stops any tick still pending after leaving.
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog; the timer resumes only through the screen's own continue
            // button.
            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}

/*
 * Runs one timed exercise screen: it loops an exercise GIF read from assets and counts down a
 * fixed 40 seconds with a rotated progress bar and a seconds label. When the countdown ends it
 * moves to P2; the skip button also opens P2. Pausing works through the shared isPaused and
 * isCanceled flags. A running timer checks them on each tick and cancels itself, and timeRemaining
 * keeps the last ticked value so the resume button can build a new timer from it. Speech cues and
 * the whistle follow the default preferences, while banner and interstitial ads depend on three
 * subscription flags kept in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate; ejercicioNext is appended to the spoken cue that announces
     * what comes next.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress math so a full countdown maps to
     * 100 progress units.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Default preferences, read for the "voz" speech switch and the "pito" whistle switch, both on
     * when unset; this is a different store from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Both flags are polled by the running timer's onTick, and setting either one makes that timer
     * cancel itself on its next tick, so most handlers pause by setting a flag rather than by
     * calling cancel.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a running tick, and the starting length of the timer
     * that continuar builds; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and consumed once by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Private preferences store, opened with mode 0, whose booleans are keyed by the SubsActivity
     * subscription ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strPrefKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(strPrefKey, false);
    }

    /**
     * Uses commit, so the write is synchronous and finished when the method returns.
     */
    public void saveSubscribeItemValueToPref(String strPrefKey, boolean
            isPurchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strPrefKey, isPurchased);
        editor.commit();
    }

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the countdown cancel itself on its
                // next tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno5 mDialogCustom = new DialogInfoClases5Nivel1Entreno5(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView mediainfo = (ImageView) findViewById(R.id.image);
        mediainfo.setImageResource(R.drawable.clases_05);

        TextView infoName = (TextView) findViewById(R.id.titulo);
        infoName.setText(ejercicioName);

        //play GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view; if the asset cannot be opened,
        // the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView imageInfo = (ImageView) findViewById(R.id.ejer1);
        imageInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = (LinearLayout)findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                 // Pauses first, then passes the title, description, GIF asset name and video id
                 // to the detail screen under four fixed extra keys.
                 Intent intent = new Intent(M1.this, DetailActCls.class);
            intent.putExtra( "titulo", titulo );
            intent.putExtra( "desc", desc );
            intent.putExtra( "gif", gifName);
            intent.putExtra( "video", videoId);
            startActivity( intent );
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden if the monthly, biyearly or yearly flag is true, checked in that
        // order; an ad is requested only when all three are false.
        boolean is_subscribed_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(is_subscribed_monthly){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean is_subscribed_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(is_subscribed_biyearly){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean is_subscribed_yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(is_subscribed_yearly){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes by starting a fresh timer of length timeRemaining after cancelling any
                // old one. Both flags must be cleared first, because a flag left set would make
                // the new timer cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speaks the resume cue only when "voz" is on; when the key is missing it defaults
                // to on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    String text = weiter;

                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag, so the timer stops on its next tick and timeRemaining
                // keeps the value continuar will resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_pause);
                    String text = weiter;
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left arrow, the close button and the back key share the same behaviour: they
                // open the exit dialog and pause the countdown.
                DialogCerrarRutina mDialogCustom = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Skipping sets both flags so the current timer cancels itself, announces the next
            // exercise and opens P2 with no transition. Unlike onCountdownFinish, it does not call
            // finish, so this activity stays on the back stack.
            isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.pausa);
                    String text = weiter + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina mDialogCustom = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the exercise before handing a plain-text share intent to the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose progress falls from 100 to 0 as time runs out,
        // drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners above are registered; their speech calls only run on later
        // clicks, by which point the manager exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this is 40 * 1000 = 40000 ms.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 400. At 40000 ms left the label shows 40 and
                    // progress is 100; at 39900 ms it shows 39 and 99; at 399 ms it shows 0 and 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new interstitial is requested after each one closes, so one is loading or ready for
        // the next exit.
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
        // This is true only when onStop interrupted a running countdown. It is reset before the
        // click so the restart happens once.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar listener, so resuming after the screen returns follows the same
            // path as the button, including its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or cancelled is left alone, so coming back does not
        // resume it on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well as flagged, so the timer stops now instead of waiting for
            // a tick while the activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina mDialogCustom = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows an exit confirmation inside its constructor, so creating an instance is
     * enough to display it. The X and continue buttons only dismiss it, and the exercise stays
     * paused until continuar on the main screen is pressed.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // if close button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close dialog
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activities with finishAffinity and then opens C5N1E5. The
                    // interstitial is shown only to users with none of the three subscriptions,
                    // and isCanceled is set so any timer still ticking cancels itself.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N1E5.class );
                    startActivity(intent);

                    // Only users without any subscription get the interstitial
                    boolean is_subscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    if(!is_subscribed){
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from the onFinish of both timers. It empties the bar, plays the whistle if "pito" is
     * on, and announces the next exercise if "voz" is on. It then opens P2 and calls finish, so
     * back does not return to this completed exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Announce the pause and the next exercise
        if (sharedPref.getBoolean("voz", true)) {
            String weiter = getResources().getString(R.string.pausa);
            String text = weiter + ejercicioNext;

            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and loads the banner request; it is called from onCreate only when no subscription
     * flag is set.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2") // Use AdRequest.Builder.addTestDevice(String) to set the device ID of your test device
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
        //Resume your AdView
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //Pause your AdView
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Destroy your AdView
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request for each load; it runs once from onCreate and again after every
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2") // Use AdRequest.Builder.addTestDevice(String) to set the device ID of your test device
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}

/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated GIF from the app's
 * assets and counts down 35 seconds with a progress bar and a seconds label. When the countdown
 * ends, or on the right arrow, it moves on to P8; the left arrow goes back to P7. The flags
 * isPaused and isCanceled are shared by every click handler and both timer instances: a handler
 * only sets a flag, and the running timer cancels itself on its next tick, leaving timeRemaining
 * as the point Continuar resumes from. Spoken cues and the whistle follow the default preferences
 * "voz" and "pito", while subscription flags in a separate preference file decide whether ads
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share and close actions; the running timer checks it on each tick and
     * cancels itself, so pausing takes effect on the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so any still-running timer stops on its next tick instead
     * of updating views of a finishing activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continuar builds a fresh timer from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so onStart can restart it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; the progress formula divides by duration * 10, so it must not be
     * 0.
     */
    private int duration;

    /**
     * Only ejer11 to ejer15 are looked up and hidden in onCreate.
     */
    ImageView  ejer8, ejer9 , ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences used for the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning; its boolean success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }


    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation cannot recreate the activity and restart the
        // countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object shows itself from its constructor, so the reference is not
                // used afterwards.
                DialogInfoClases6Nivel1Entreno14 Info = new DialogInfoClases6Nivel1Entreno14(M7.this);
            }
        });

        ejercicioName =  getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);


        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_06);

        TextView mTextView = (TextView) findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; if opening or reading fails, the IOException
            // is swallowed and the view simply shows no animation.
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies captured by the info click listener below, holding the values as they are
        // at this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView mImageView7 = (ImageView) findViewById(R.id.ejer7);
        mImageView7.setImageResource(R.drawable.ic_tool_8);

        //Click ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with title, description, GIF file name and video id as
                // extras; the countdown stays paused until Continuar is tapped.
                Intent detail = new Intent(M7.this, DetailActCls.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        //SharedPreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //Countdown timer
        String time = "35";
        // 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt(time);

        //Subscribe
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If the monthly flag is stored true, the banner is hidden and never loaded, and the
        // nested biannual and yearly checks only hide it again; without the monthly flag the
        // banner loads whatever the other two flags hold.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biannual = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biannual) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Click Continuar
        ImageView mContinuar = (ImageView) findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining was frozen when the previous timer cancelled itself, so resuming
                // continues from that point; e.g. paused at 20400 ms, the new timer starts at
                // 20400 ms.
                long remainingTime = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking and updating
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built because the cancelled one is not restarted; 100 is passed
                // as the tick interval.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales to 0–100: with duration 35 the divisor is 350, so 35000 ms
                            // gives 100, 17500 ms gives 50, and the label shows 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues play unless the user has switched them
                // off.
                if(sharedPref.getBoolean("voz",true)){
                    String w = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(w);
                }
            }
        });

        //Click Pausa
        ImageView mPausa = (ImageView) findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself, which keeps timeRemaining at the last value.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)){
                    String mPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mPausa);
                }

                isPaused = true;
            }
        });

        //Anterior
        ImageView mLeft = (ImageView) findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick rather than
                // firing onFinish and launching P8 as well.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String mRight = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(mRight+ejercicioName);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Passing 0 for both animations switches off the activity transition between
                // exercise screens.
                overridePendingTransition(0,0);
                // Finishing removes this screen from the back stack, so going back from P7 does
                // not return here.
                finish();
            }
        });

        //Siguiente
        ImageView mRight = (ImageView) findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String mRight = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(mRight+ejercicioNext);
                }

                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Detener
        ImageView mClose = (ImageView) findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself; the countdown remains paused if the user dismisses it
                // without leaving.
                DialogCerrarRutina DAlert = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares the app's store listing as plain text through the system chooser.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, so every click handler and onCountdownFinish find
        // it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Starts the countdown as soon as the screen is created; e.g. 35 * 1000 = 35000 ms.
        long timeUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(timeUntilFinished, 100) {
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
                onCountdownFinish();
            }
        }.start();

        // Create ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Interstitial listener to reload the ad once it is closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one closes, so a later exit has an ad
                // ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted; a countdown the user paused stays
        // paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continuar handler, so resuming also speaks the continue cue when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here; a paused or cancelled one already has its
        // state saved in timeRemaining.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, it pauses and asks for confirmation through the
        // close dialog.
        DialogCerrarRutina DAlert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cerrar el ejercicio
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's overview screen before finishing this one.
                    startActivity(new Intent(M7.this.getApplicationContext(), Clase6Nivel1Entreno14.class));
                    // The interstitial is shown only when the monthly flag is not stored as true.
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthly) {
                        boolean biannual = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biannual) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so a pending tick cannot continue after the
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Runs when the timer ends without being cancelled. It resets the bar, plays the whistle if
     * "pito" is on, announces the next exercise if "voz" is on, then replaces this screen with P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)){
            String pNext = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pNext+ejercicioNext);
        }

        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device, and the banner loads as soon as it is
        // built.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();

        // mBottomBanner is assigned in onCreate through findViewById, so this null check guards
        // against a layout without that view.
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

    //Called before the activity is destroyed
    @Override
    public void onDestroy() {
        // Destroying the banner releases its ad resources along with the activity.
        super.onDestroy();

        // Destroy ad banner when activity destroys
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the same test device as the banner and starts loading the
     * interstitial; it is called from onCreate and after every close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}

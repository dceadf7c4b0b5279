/*
 * Runs one timed exercise step. It shows a title, a GIF animation read from assets and a 40-second
 * countdown whose ticks update a seconds label and a progress bar. When the countdown ends, or the
 * user steps left or right, it can whistle and speak through TTS, then replaces itself with P9 or
 * P15. The shared flags isPaused and isCanceled are read on every tick, so the pause, info, share,
 * close and back actions and onStop halt the timer just by setting a flag; continue builds a new
 * timer from timeRemaining. Purchase flags in the "MyPrfDB" preferences decide whether the banner
 * loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise data set once in onCreate; the name is spoken when stepping back, and the next name
     * is spoken when stepping forward or finishing.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private boolean isPaused = false; //Pause flag to stop progressBar counter
    private boolean isCanceled = false; //Cancel flag for cancel all activity
    private long timeRemaining = 0; //Time last progress
    /**
     * Replaced by a new instance on each continue press; ticks cancel the timer themselves once
     * either flag is set.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; the progress formula divides by duration*10, so a full
     * countdown maps to progress 100.
     */
    private int duration;//total duration of time

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preference file holding purchase flags, separate from the default preferences
     * read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //--------------- For inApp pref

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Absent keys read as false, so a user with no stored purchase is treated as unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value)  {
        // commit writes synchronously, so a read right after sees the new value.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    //--------------- For inApp pref END

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused before the dialog opens means the next
                // tick cancels the timer; continue resumes from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno7(M9.this);
            }
        });

        // ------------------------------ //

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z99);

        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer15 = (ImageView)findViewById(R.id.ejer15);

        // GONE removes these indicators from the layout so they take no space.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into a byte array before the view gets it; an IOException leaves
        // the view without a GIF and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);

        // Final copies let the anonymous listener below capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the exercise under these four extra keys; the countdown
                // stays paused until continue is pressed.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "40", so each step lasts 40 seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner loads only when the monthly key is false; when that key is true, the banner
        // is hidden whatever the biyearly and yearly keys hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        // ------------------------------ //

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //return and start progressBar from last time
                long temp = timeRemaining;
                // Cancelling any earlier timer first keeps two countdowns from updating the same
                // views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last saved remaining time. For example, pausing at 23400 ms
                // restarts a 23400 ms countdown whose bar begins at 23400/400 = 58.
                countDownTimer = new CountDownTimer(temp, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {

                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining ms to 0..100. With duration 40, 40000/400 = 100
                            // at the start and 20000/400 = 50 halfway. The seconds label uses
                            // integer division, so 39999 ms shows 39.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every tick so pause or stop can resume from the last shown
                            // value.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so speech plays unless false has been stored.
                if (sharedPref.getBoolean("voz", true))
                {
                    String textToShow = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToShow);
                }
            }
        });
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String textToShow = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToShow);
                }
                // Only the flag is set here; the timer cancels itself on its next tick.
                isPaused = true;
            }
        });
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels on its next tick
                // instead of updating the views of a finished screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String textToShow = getResources().getString(R.string.pausa);
                    String textToShow2 = ejercicioName;
                    // Speaks the pause phrase joined to this exercise's name, then P9 replaces
                    // this screen with no transition animation.
                    ttsManager.initQueue(textToShow + textToShow2);
                }
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String textToShow = getResources().getString(R.string.pausa);
                    String textToShow2 = ejercicioNext;
                    // Announces the next exercise, the same text onCountdownFinish speaks before
                    // opening P15.
                    ttsManager.initQueue(textToShow + textToShow2);
                }
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ------------------------------ //

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                // The dialog's constructor builds and shows it; the flag set afterwards pauses the
                // countdown while the dialog is open.
                new DialogCerrarRutina(M9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND through a chooser; pausing first keeps the countdown from
                // running out while the share target is in front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // ------------------------------ //

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction while progress drops
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached, but they only use it on click, which can only
        // happen after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds expressed as 40000 ms.
        long temp = (duration * 1000);

        // The first countdown starts as soon as the screen is created; its tick body matches the
        // one in the continue handler.
        countDownTimer = new CountDownTimer(temp, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new ad after each one closes so the next exit has one ready.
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
        // The flag is cleared before the click so the resume happens once per stop; performClick
        // runs the continue handler, which rebuilds the timer from timeRemaining and speaks the
        // resume phrase if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming, and its timer is cancelled directly
        // here rather than on a later tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of closing the screen; the countdown stays paused
        // until continue is pressed.
        new DialogCerrarRutina(M9.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Constructing one opens the dialog; the object holds no state and works through the enclosing
     * activity's fields.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a touch outside dismisses it like the close icon; no
            // dismiss path resumes the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's list screen; the interstitial is shown only when the
                    // monthly key is false, the same rule as the banner.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stays set, so onStop does not mark this finished screen for
                    // resuming.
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
     * Called from either timer's onFinish. It zeroes the bar, plays the whistle unless "pito" is
     * stored false, announces the next exercise and replaces this screen with P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String textToShow = getResources().getString(R.string.pausa);
            String textToShow2 = ejercicioNext;
            ttsManager.initQueue(textToShow + textToShow2);
        }

        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests list DEVICE_ID as a test device; both listener callbacks are empty.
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
        // Forwards resume, pause and destroy to the banner so it follows the activity lifecycle.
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
     * Loads into the single interstitial instance; called once from onCreate and again after each
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}

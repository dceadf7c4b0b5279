/*
 * Runs one timed exercise screen. It loads an exercise animation from assets, counts down 20
 * seconds on a progress bar and a seconds label, and on finish whistles, speaks the next exercise
 * and replaces itself with P15. Three fields, isPaused, isCanceled and timeRemaining, coordinate
 * the timers: every 100 ms tick cancels its own timer once either flag is set, and otherwise saves
 * the remaining milliseconds so the continue button can rebuild a timer from that point. onStop
 * and onStart pause and then auto-resume a running countdown. Banner and interstitial ads are used
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.Clase6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.DialogInfoClases6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches, both read
     * with a default of true; the subscription flags live in a separate file.
     */
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only in that case.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the app-private MyPrfDB file, distinct from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return  getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return  pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously before returning; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so a rotation cannot recreate the activity and restart the countdown
        // at 20 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Info only raises the flag; the running timer cancels itself at its next tick, up
                // to 100 ms later, and timeRemaining keeps the last value for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno13 dialog = new DialogInfoClases6Nivel3Entreno13(M7.this);            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView  imagenVolt2 = (ImageView) findViewById(R.id.image);
        imagenVolt2.setImageResource(R.drawable.clases_06);

        TextView exerciseTitle = (TextView) findViewById(R.id.titulo);
        exerciseTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the view; if the asset cannot be
        // read, the exception is swallowed and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView viewImageEjercicio = findViewById(R.id.ejer7);
        viewImageEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, gif and video id as extras;
                // the countdown stays paused on return until continue is pressed.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",  des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; the initial timer runs 20 × 1000 = 20000 ms and the progress
        // divisor becomes 20 × 10 = 200.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is set the banner is hidden, otherwise the banner
        // is loaded; the biyearly and yearly checks run only inside the monthly branch and hide it
        // again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        //Parte 1.

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The handler uses ttsManager, textView and progressBar, which onCreate assigns
                // further down; this is fine because clicks can only arrive after onCreate
                // returns.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is built from the last saved remaining time, after the earlier one is
                // cancelled. If no tick has run yet, timeRemaining is still 0 and this timer goes
                // straight to onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress falls from 100 toward 0: millisUntilFinished / 200 gives
                            // 20000 → 100 and 10000 → 50, which is exactly a percentage only
                            // because duration is 20.
                            long total = millisUntilFinished / (duration * 10);
                            int progress = (int) total;
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // ttsManager is created later in onCreate but before any click can run, so it is
                // never null here.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets only isPaused; the countdown stops itself on its next tick, keeping
                // timeRemaining for a later continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
                isPaused = true;

            }
        });

        //Parte 2.

        ImageView preGo = (ImageView) findViewById(R.id.left);
        preGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running countdown at its next tick, so its onFinish
                // cannot also start P15 after P7 is shown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido =  getResources().getString(R.string.pausa)
                            + ejercicioName;
                    ttsManager.initQueue(sonido);
                }

                // Starts P7 with no transition animation and finishes, so back navigation does not
                // return to this screen.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextGo = (ImageView) findViewById(R.id.right);
        nextGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same stop as the previous button, but it moves on to P15 and speaks the name of
                // the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido =  getResources().getString(R.string.pausa)
                            + ejercicioNext;
                    ttsManager.initQueue(sonido);
                }

                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar Rutina

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the returned instance is not
                // kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Share

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown and sends a fixed plain-text store link through the system
                // share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Parte 3.



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180° rotation makes the bar drain in the opposite direction as progress falls from
        // 100.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts as soon as the screen is created; its tick and finish logic
        // matches the timer built by the continue button.
        countDownTimer = new CountDownTimer((((duration)) * 1000) , 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    long total = millisUntilFinished / (duration * 10);
                    int progress = (int) total;
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Interstitial Ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result is discarded; ad readiness is not checked before show is called.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After each interstitial is closed a new one is loaded, so a later show has a
                // fresh ad.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate too; resumeOnStart is then false, so a second countdown is not
        // started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue rebuilds the timer from timeRemaining, resuming where onStop cut
            // it off.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; an already paused or cancelled screen stays that way
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed () {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;   }


    /**
     * Shared end step of both countdowns: clears the bar, plays the whistle and the spoken cue if
     * enabled, then replaces this screen with P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sonido =  getResources().getString(R.string.pausa)
                    + ejercicioNext;
            ttsManager.initQueue(sonido);
        }

        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the confirm-exit dialog in its constructor; callers pause the countdown
     * before or right after creating it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown stays stopped until the screen's
            // continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the routine screen; the interstitial is shown only when the
                    // monthly flag is unset.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId )) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId )) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId );
                        }
                    } else    {
                        mInterstitialAd.show();
                    }
                    // The flag stops its countdown, so that onFinish does not start P15 behind the
                    // routine screen; this activity is then finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Like the close icon, this only dismisses; the countdown remains paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; the
     * listener callbacks are empty.
     */
    private void setUpBottomBanner(){

        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }


    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so this forwards the resume to the banner even
        // when it is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's ad activity while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed, which happens after finish on every
        // navigation out of this screen.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a test-device request and starts loading the interstitial; it is called once in
     * onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

}

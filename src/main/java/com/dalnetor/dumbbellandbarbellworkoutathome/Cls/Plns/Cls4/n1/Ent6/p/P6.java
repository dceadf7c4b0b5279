/*
 * Runs one timed countdown screen of a workout. It shows an exercise title and an animated GIF
 * read from assets, counts down 40 seconds on a progress bar and timer text, then announces the
 * exercise and opens M6. The pause, resume, info, share, close and skip controls work with the
 * running timer through the shared isPaused and isCanceled flags; the timer checks them on each
 * 100 ms tick and cancels itself, and resuming rebuilds it from timeRemaining. onStop and onStart
 * pause and then resume a countdown that was running. Subscription flags in the MyPrfDB
 * preferences decide whether the bottom banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Spoken aloud when the left button leaves for M5.
     */
    String ejercicio0Name;
    /**
     * Used as the on-screen title, passed to the detail screen, and spoken when the countdown ends
     * or the right button is used.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name whose bytes are loaded into gifImageView in onCreate.
     */
    String ejercicioGif;
    /**
     * Passed unchanged to the detail screen as the "video" extra.
     */
    String ejercicioVideo;

    /**
     * Holds the subscription flags. These are kept apart from the default shared preferences in
     * sharedPref, which hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It is also the scale used to turn
     * remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown. The timer reads it on its next tick and
     * cancels itself, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving through the left or right button or the exit dialog, so the timer
     * stops and onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time reported by a tick. A resumed timer starts from this value, and it is 0
     * until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false when the key is absent, so a device with no stored flag counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its boolean success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate( Bundle bundle ) {
        super.onCreate(bundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the animation and pauses the countdown before showing the info dialog.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno6(P6.this);
            }
        });

        // Name of the exercise announced when going back to M5.
        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // If the asset cannot be read, the IOException is caught and the screen continues
            // without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {

        }

        ImageView img = (ImageView) findViewById(R.id.ejer6);
        img.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon with colorRojo using SRC_IN, so only its shape keeps the color.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView img2 = (ImageView) findViewById(R.id.image);
        img2.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF name and video id as
                // extras, while the countdown here stays paused.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //checkBilling
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any of the three subscription flags is true, the banner is hidden without being
        // loaded. The banner is requested only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else{
            setUpBottomBanner();
        }




        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences that hold the "pito" (whistle) and "voz" (voice) switches, both read
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant string into the int 40.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P6.this);

        // 40 * 1000 = 40000 ms, computed as int and widened to long. Ticks arrive every 100 ms.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;


        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){
            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or cancelled state stops the timer from inside its own tick, without
                // updating the display or timeRemaining.
                if (isPaused == true || isCanceled ==true) {
                    cancel();
                } else {

                    // Integer division floors the value, so 39950 ms left shows "39".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // With a 40 s duration the divisor is 400, so 40000 ms gives 100, 20000 ms
                    // gives 50 and 399 ms gives 0. The progress is the percentage of the full
                    // duration left.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress );
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Plays the whistle unless "pito" is stored as false. Voice announcement of the
                // exercise name works the same way with "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Starts M6 with no transition animation. finishAffinity then closes this activity
                // and those below it in the task that share its affinity.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();

            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the back key both show the exit dialog. The countdown stays
                // paused after the dialog is dismissed until continuar is tapped.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a fixed plain-text message through the system share chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces the resume phrase when voice is enabled, then restarts the animation
                // and clears both flags before rebuilding the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and builds a new one from the last recorded
                // tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down only timeRemaining but still divides by duration, so
                // the bar continues from the same percentage; for example, 25000 ms left resumes
                // at 25000/400 = 62.
                countDownTimer = new CountDownTimer(timeRemaining,countDownInterval){
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused == true || isCanceled ==true) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress );
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer: whistle, announcement, then a jump to M6
                        // that closes the affinity stack.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer directly; the next tick sees isPaused and cancels it.
                // The remaining time stays in timeRemaining for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick and stops
                // onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Unlike the timer's ending, this closes only this activity with finish.
                Intent intent = new Intent(P6.this,M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips ahead to M6 at once, announcing ejercicioName just as the natural ending
                // does.
                Intent intent = new Intent(P6.this,M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // The close listener requests a fresh ad after each display, so a later show has one
        // loading. The first request is made right after.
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
        // Restarts the GIF on every start, including a return from the info or detail screens. The
        // countdown itself stays paused there.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the resume phrase is spoken and a new timer is
            // built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is actually running, so a countdown paused by the user
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Exit confirmation dialog. Its constructor builds and shows the dialog, so creating an
     * instance is all a caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by the back key or an outside tap. Every
            // way of dismissing it leaves isPaused true.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button sButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            sButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the affinity stack and opens C4N1E6. It shows the interstitial only
                    // when none of the three subscription flags is set, then marks the screen
                    // cancelled so the timer stops and onStop schedules no resume.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E6.class));

                    //checkBilling
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else{
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                }
            });

            cButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }

    }

    /**
     * Builds a request registered with DEVICE_ID as a test device. It is called once from onCreate
     * and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner only for unsubscribed users. Its listener callbacks do nothing.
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
        // Forwards resume, pause and destroy to the banner so its ad activity follows this
        // activity's lifecycle.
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

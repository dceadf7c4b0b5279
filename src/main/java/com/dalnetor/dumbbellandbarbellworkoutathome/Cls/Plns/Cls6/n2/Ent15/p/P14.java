/*
 * Runs a 40-second rest countdown before one exercise: it shows the exercise title and an animated
 * GIF, counts down on a text view and a progress bar, then plays a whistle, speaks the exercise
 * name and opens M14. The isPaused and isCanceled flags are shared by every button, lifecycle
 * callback and timer. Each timer checks them on every tick and cancels itself once either is set.
 * The continue button rebuilds the timer from timeRemaining. onStop and onStart use resumeOnStart
 * to pause and resume the countdown automatically. A bottom banner and an exit interstitial are
 * loaded only when the monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    @SuppressWarnings("SameParameterValue")
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Get shared preferences of premium
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in an app-private file
        // separate from the default preferences read into sharedPref.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * An unknown or never-written item reads as false, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";


    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor in the progress formula, so it must not
     * be zero.
     */
    private int duration;
    /**
     * Set by every control that leaves or interrupts the countdown; a running timer sees it on its
     * next tick (within 100 ms) and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned for good (navigation or exit), while isPaused alone allows
     * a later resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last honoured tick; the continue button restarts from this
     * value, so a resume can repeat up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes only
     * countdowns the system stopped, not ones the user paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel2Entreno15(P14.this);
            }
        });


        // ejercicio0Name is spoken only by the previous button; ejercicioName is spoken on finish
        // and by the next button.
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The GIF is read whole from the app's assets into memory; if the read throws, the
            // view is given no bytes and nothing animates.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicioTipo = (ImageView) findViewById(R.id.ejer14);
        ejercicioTipo.setImageResource(R.drawable.ic_ejercicios);
        ejercicioTipo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below put these values into the detail
        // intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                final Context view = P14.this;
                Intent intent = new Intent(view,DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the ad setup: when it is true the banner is hidden and
        // never loaded, and the nested checks can only hide it again.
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
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives startTimeInMilis = 40000 with a tick every 100 ms.
        String value = "40";
        duration = Integer.parseInt(value); //duration of count down timer

        // Find for UI elements
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Count down timer
        long startTimeInMilis = (duration * 1000);
        countDownTimer = new CountDownTimer(startTimeInMilis, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress = ms / (duration * 10) = ms / 400; e.g. 40000 gives 100, 20000
                    // gives 50 and 399 gives 0, so the bar runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never calls cancel() directly; the timer stops itself here on the
                    // first tick after a flag is set, and timeRemaining keeps the value from the
                    // previous tick.
                    cancel();
                }
            }
            public void onFinish() {
                // Both sound preferences default to true, so the whistle and the speech play
                // unless the user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String descText = ejercicioName;
                    ttsManager.initQueue(descText);
                }
                // Reset current progress
                progressBar.setProgress(0);
                // Moves on to M14 without animation; finishAffinity then closes this activity and
                // the ones beneath it in the task that share its affinity.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens first and the pause flag is set afterwards; the timer stops on
                // its next tick.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        final String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView continua = (ImageView) findViewById(R.id.continuar);
        continua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming speaks a phrase only when the voice preference allows it, just as
                // pausing does.
                if(sharedPref.getBoolean("voz", true)) {
                    String descText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The remaining time becomes the full length of the new timer, so the progress
                // formula still divides by the original duration and the bar carries on from where
                // it stopped.
                long startTimeInMilis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer, so two timers never tick against the same views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a resumed countdown ends
                // exactly like an uninterrupted one.
                countDownTimer = new CountDownTimer(startTimeInMilis, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String descText = ejercicioName;
                            ttsManager.initQueue(descText);
                        }

                        // Reset progress
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick
                // and leaves timeRemaining for the continue button.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String descText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descText);
                }
            }
        });

        ImageView headPrev = (ImageView) findViewById(R.id.left);
        headPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops this countdown for good before the screen is replaced;
                // unlike the finish path, finish() closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descText = ejercicio0Name;
                    ttsManager.initQueue(descText);
                }
                // Goes back to M13 and speaks the previous exercise's name.
                final Intent i = new Intent(P14.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView headNext = (ImageView) findViewById(R.id.right);
        headNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String descText = ejercicioName;
                    ttsManager.initQueue(descText);
                }
                // Skips the rest of the countdown and opens M14 at once.
                final Intent i = new Intent(P14.this, M14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a fresh ad each time one closes, so a later show() has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial here, so one can be ready when the exit button in
        // DialogCerrarRutina calls show().
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart does not resume twice; the
        // click rebuilds the timer from timeRemaining and may speak the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for auto-resume; one
        // the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave the screen at once; it opens the same close confirmation as the close
     * button and pauses the countdown.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Builds and shows its confirmation dialog from inside the constructor, so creating an
     * instance is the whole use; closing with the X or continue only dismisses it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getApplicationContext();
                    // Returns to Clase6Nivel2Entreno15 before the interstitial is shown, and only
                    // when the monthly flag is false.
                    startActivity(new Intent(context, Clase6Nivel2Entreno15.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any countdown still running, so its onFinish never starts M14 after
                    // this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // continue control is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Each call builds a new request and replaces whatever the interstitial had loaded before.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is false; otherwise the banner stays hidden
     * and is never loaded.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume, pause and destroy events, whether or not it
        // was loaded.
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

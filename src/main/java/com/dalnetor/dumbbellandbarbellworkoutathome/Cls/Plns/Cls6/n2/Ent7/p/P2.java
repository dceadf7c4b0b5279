/*
 * Runs one timed exercise step: it plays an animation loaded from an asset, counts down from 35
 * seconds, and then opens M2. A countdown timer ticks every 100 ms and updates a text view and a
 * progress bar. The pause, info, share, close and back controls only set isPaused, and isCanceled
 * is set by the skip buttons and the exit button; the timer checks these flags on its next tick
 * and cancels itself. Continue builds a fresh timer from the last remembered remaining time.
 * onStop and onStart use the same flags to freeze the countdown and resume it. Banner and
 * interstitial ads load only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Name of the private preferences store that holds the subscription flags. The sound and voice
     * settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the divisor base for the progress calculation in
     * both timers.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the running timer at its next tick. isCanceled also stops it and marks that
     * the screen is being left. onStop only auto-pauses when both are false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick. Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart can resume it once.
     */
    private boolean resumeOnStart = false;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName, ejercicioGif, ejercicio0Name, ejercicioVideo, ejercicioDesc;

    /**
     * Mode 0 is Context.MODE_PRIVATE. Every read goes through the application context, so the same
     * store is used whatever activity calls this.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get editor for shared preferences
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing subscription flag counts as
     * not subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return this.getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread, and its success result is
     * ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        this.getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and setting isPaused cancels the countdown on its next
                // tick. The user has to press continue to restart it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(P2.this);
            }
        });


        // The previous step's name is used by the left button and this step's name by the right
        // button and the finish handler. The asset file name and video id are passed on to the
        // detail screen.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";


        ejer11 =  findViewById(R.id.ejer11);
        ejer12 =  findViewById(R.id.ejer12);
        ejer13 =  findViewById(R.id.ejer13);
        ejer14 =  findViewById(R.id.ejer14);
        ejer15 =  findViewById(R.id.ejer15);

        // These exercise indicator images are hidden on this step.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for the animation view. If the read fails, the
        // animation is skipped and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer2 =  findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView imageEjercicio = (ImageView) findViewById(R.id.image);
        imageEjercicio.setImageResource(R.drawable.clases_06);

        // Final copies are made so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown first, so it does not keep
                // running behind that screen.
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and no ad is
        // requested; the nested checks only set the same visibility again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // no subscription, ad is enabled
            setUpBottomBanner();
        }

        final TextView textPreparate = (TextView) findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        // retrieve app preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sound = "35";

        // Gives 35 seconds, which is 35000 ms for the timer below.
        duration = Integer.parseInt(sound);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it shrinks.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech engine is set up before the timer starts, because tick, finish and button
        // handlers all queue spoken text through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start timer sin AsyncTask
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Runs every 100 ms with the milliseconds left. Once a flag is set, the first tick
            // cancels the timer and leaves timeRemaining at the last value it showed.
            @Override
            public void onTick(long l) {
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    // Integer division truncates, so 34950 ms is shown as "34".
                    textView.setText(String.valueOf(l / 1000));
                    // Scales the remaining time to 0–100. With duration 35 the divisor is 350, so
                    // 35000 ms gives 100 and 17500 ms gives 50.
                    int progress = (int) (l / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {

                // play whistle sound, if enabled in settings
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Play exercise name, if enabled in settings
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // Moves on to the next step. finishAffinity closes this activity and the ones
                // below it with the same affinity in the task, so back does not return to the
                // earlier steps.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };

        // The countdown starts right away in onCreate, while the speech engine and ads are still
        // initialising.
        countDownTimer.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown stays paused until
                // continue is pressed, even if the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing also pauses the countdown, because the chooser covers the screen.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(send, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Continue is also triggered in code by onStart, so it speaks its prompt after
                // returning from the background too.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The value is read before any new tick can overwrite it, so the new timer starts
                // exactly where the last one stopped.
                long timeRemaining2 = timeRemaining;

                // Start timer sin AsyncTask
                if (countDownTimer != null) {
                    // Cancels the old timer first, so two timers never tick at once and write to
                    // the same views.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic. Progress still divides by the
                // full duration, so a resumed bar continues from its earlier fill; for example,
                // 17500 ms left shows 50.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
                    public void onTick(long l) {

                        if(isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Play exercise name, if enabled in settings
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only sets the flag. The timer notices it on its next tick, within about
                // 100 ms, and timeRemaining keeps that tick's value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags ends the timer at its next tick and keeps onStop from
                // scheduling a resume for a screen that is closing.
                isPaused = true;
                isCanceled = true;

                // Play previous exercise name, if enabled in settings
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous step. Plain finish() is used, unlike the finish
                // handler, so only this activity closes.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Play exercise name, if enabled in settings
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                    // Skips to the next step the same way the timer's finish does, but closes only
                    // this activity.
                    Intent intent = new Intent(P2.this, M2.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });

        // The interstitial is created for every user but shown only from the exit button, and only
        // when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new ad after each close, so one is ready if the user exits again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Starts the first load early, so an ad may be ready by the time the exit button is
        // pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        // Clearing the flag first means the resume happens only once per stop. performClick runs
        // the continue handler, which restarts the countdown from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is frozen and marked for resume. A screen the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the same exit confirmation as the close button instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog. It is built and shown in its constructor, and its buttons either
     * dismiss it or leave the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside the dialog dismisses it. Like the close and continue buttons, this
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this workout's stack of activities and opens the routine screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class));
                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown; the inner checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
                       //No ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // No interstitials
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // No interstitials
                            }
                        }
                    } else {
                        mInterstitialAd.show(); }

                    // Set after leaving, so onStop does not schedule a resume for this screen.
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog. The countdown itself resumes through the on-screen
            // continue button.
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
     * Builds a request that marks DEVICE_ID as a test device and starts an asynchronous load. It
     * is called once at creation and after every close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate when the monthly flag is false. It loads the banner and attaches
     * an empty listener.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume, pause and destroy are forwarded to the banner, so it follows this activity's
        // lifecycle even when it was hidden and never loaded.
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

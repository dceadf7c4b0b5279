/*
 * Runs one timed exercise inside a workout sequence. It shows the exercise's animated GIF from
 * assets and counts down 40 seconds, driving a text label and a flipped progress bar. When the
 * countdown ends, or on the right arrow, it moves to M8; the left arrow goes to M7. The isPaused
 * and isCanceled flags are shared by every button, lifecycle callback and timer instance, and the
 * running timer checks them on each tick. Pausing only sets a flag, and resuming builds a fresh
 * timer from timeRemaining. Banner and interstitial ads appear only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each handler that pauses sets a flag rather than cancelling directly. The timer cancels itself
 * on its next tick, leaving timeRemaining at the last value recorded while running.
 */
public class P8 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by any pause path (pause, info, share, close, back, onStop). Cleared only by the
     * continue handler.
     */
    private boolean isPaused =false;
    /**
     * Set by the left and right arrows and by leaving through the exit dialog, so a tick that
     * arrives after navigation cancels instead of updating views.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left as of the last running tick, and the start value for the timer the
     * continue handler creates. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes automatically
     * only after an interruption, not after a manual pause.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is announced when stepping back with the left arrow. ejercicioName is
     * announced on finish and on the right arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    // [START declare_ad]
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // [END declare_ad]

    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in the PREF_FILE store, separate from the default preferences
        // that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String prefKey){
        return getPreferenceObject().getBoolean(prefKey,false);
    }
    public void saveSubscribeItemValueToPref(String prefKey, boolean value){
        // commit() writes synchronously; its boolean result is not checked here.
        getPreferenceEditObject().putBoolean(prefKey,value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB"; // Creating SharedPreferences file name

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The info dialog pauses the countdown, and nothing in this handler resumes it;
                // the user must press continue.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(P8.this);
            }
        });

        // Ejercicio
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        TextView pageTitle = findViewById(R.id.titulo);
        pageTitle.setText(ejercicioName);
        // Creating Android GIF Image View
        // [START create_gif_animation]
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole GIF asset into memory. If opening or reading throws, the view gets
            // no bytes and the animation is never started.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // [END create_gif_animation]

        // Button
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejerImage = findViewById(R.id.image);
        ejerImage.setImageResource(R.drawable.clases_06);


        // [START create_intent]
        final String titu = ejercicioName;
        // Final copies let the anonymous click listener below capture these values.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means that when this activity is stopped, onStop sees isPaused
                // already true and does not set resumeOnStart, so the countdown stays paused on
                // return.
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        // [END create_intent]

        // [START create_banner_ad]
        // Initialize bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Show or hide ads based on remove ads status
        // as remove ads and ads conflict.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Reached only when the monthly flag is false. When that flag is true the banner is
            // hidden whatever the other two flags hold.
            setUpBottomBanner();
        }
        // [END create_banner_ad]

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both default
        // to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "40";
        // duration is in seconds. It scales both the timer length (duration * 1000 = 40000 ms) and
        // the progress divisor below.
        duration = Integer.parseInt(seconds);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction, so the bar visibly drains as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The arguments give a 40000 ms total and a 100 ms tick interval. This instance is
        // replaced by a new one each time continue is pressed.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 400, mapping 40000 ms to 100 and 20000 ms to 50,
                    // so progress runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here rather than where the flag is set. timeRemaining
                    // keeps the value from the previous running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name are independent preferences, and either or both
                // may fire.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so M8 starts as the only screen left.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses like the other interrupting actions; onStop then leaves
                // resumeOnStart false.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // onStart also reaches this handler through performClick, so the "continue" phrase
                // is spoken on automatic resume as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausar);
                }
                gifImageView.startAnimation();
                // Flags are cleared before the new timer starts, so its first tick is not treated
                // as paused.
                isPaused = false;
                isCanceled = false;
                // Create a new CountDownTimer instance using the current time remaining value
                if (countDownTimer != null) {
                    // Cancelling the old instance stops a second timer from running alongside the
                    // new one if continue is pressed while already running.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder but keeps duration as the divisor, so progress
                // picks up where it stopped. For example, 12000 ms left resumes at 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P8.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the countdown stops on its next tick, at most one
                // interval later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so that any tick still arriving cancels the timer instead of
                // touching views of a finishing activity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P8.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so activities below this one
                // stay in place.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded when the screen is created so it can be shown at once from
        // the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close keeps an ad ready for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too, restarting the GIF after onStop stopped it.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. A countdown already
        // paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because ticks may not be useful
            // while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // [START add_ad]
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
    // [END add_ad]

    // [START load_banner_ad]
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The listener is attached after loadAd is called; its callbacks have empty bodies.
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
    // [END load_banner_ad]

    // [START banner_ad_lifecycle]
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned before any branch in onCreate, so the null check only guards
        // against callbacks before the layout is set.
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
    // [END banner_ad_lifecycle]

    private class DialogCerrarRutina {
        private DialogCerrarRutina(@SuppressWarnings("SameParameterValue") final Context context) {
            Button buttonSalir, buttonContinuar;
            ImageView  buttoncerrar;
            // A dialog built around the exit layout. Closing it by any route leaves the countdown
            // paused until continue is pressed.
            final Dialog dialog = new Dialog(context);
            // Must be requested before setContentView, which comes later in this constructor.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses the dialog.
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The transparent window background set just above lets this layout's own shape show
            // without the default dialog frame.
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the workout screens, then opens the Clase6Nivel2Entreno6 screen in
                    // their place.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class);
                    startActivity(i);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        // The interstitial shows only for users without the monthly flag, matching
                        // the banner rule in onCreate.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any remaining tick stops it instead of
                    // updating views.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Shown at the end of the constructor, after all three buttons have listeners.
            dialog.show();


        }
    }
}

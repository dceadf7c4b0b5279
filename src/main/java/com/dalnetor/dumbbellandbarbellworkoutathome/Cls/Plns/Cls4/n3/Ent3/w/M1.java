/*
 * Runs one timed exercise of a workout: it shows a looping GIF, counts down 20 seconds with a
 * number and a progress bar, and then moves on to P2. The pause, skip, back, close and info
 * controls stop the countdown only by setting isPaused or isCanceled, which the timer's next tick
 * reads before cancelling itself. The continuar button builds a new timer from the remaining time
 * saved by the last tick, and onStop and onStart use resumeOnStart to pause and resume a running
 * countdown. Subscription flags in MyPrfDB decide whether ads appear, while the default
 * preferences "voz" and "pito" switch speech and the whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.C4N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.DialogInfoClases4Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds the subscription flags; it is a separate store from
     * the default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences, read only for the "voz" (speech) and "pito" (whistle) switches, both of
     * which default to true.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the first timer's start value and the divisor used to
     * turn milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick: true makes the running timer cancel itself at its next tick, within
     * about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Like isPaused, but also marks the exercise as left, so onStop does not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled; continuar uses it as the start
     * value for a new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only in that case.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the product id was never saved, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        boolean item = pref.getBoolean(productId, false);
        return item;
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously, so the flag is already stored when this returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

     String ejercicioName;
     String ejercicioDesc;
     String ejercicioGif;
     String ejercicioVideo;
     String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Orientación pantalla vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //VENTANA INFORMACIÓN
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; nothing here resumes it, so the
                // user has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                @SuppressWarnings("unused")
                DialogInfoClases4Nivel3Entreno3 dialogInfo = new DialogInfoClases4Nivel3Entreno3(M1.this);
            }
        });

        //EJERCICIO RELACIONADO
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // Asset file name; it is loaded below and also passed to the detail screen.
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;

        try {
            // The whole GIF is read into memory before it is handed to the view.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }
        // Final copies of the fields, captured by the click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView _herraminta = findViewById(R.id.ejer1);
        _herraminta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the exercise's title, description, GIF name and
                // video id as extras, after pausing the countdown.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "20"; //Duación del ejercicio
        // Parses "20" to 20 seconds, so the first timer starts at 20 * 1000 = 20000 ms.
        duration = Integer.parseInt(durationString);

        //GOOGLE ADS AD Init
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any of the three subscription flags hides the banner; only when all are false is an ad
        // request made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are cleared before the new timer is built, so its first tick does not
                // cancel it. The old timer is cancelled before the new one is built.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Taken from the last tick that updated timeRemaining; the cancelled tick before a
                // pause does not change it.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long timeRemaining) {
                        if (isPaused || isCanceled) {
                            //Para el timer
                            cancel();
                        } else {
                            //Actualiza la vista
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // Progress is a share of the full duration: with duration 20 the
                            // divisor is 200, so 15000 ms left gives 75 and 20000 ms gives 100.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            M1.this.timeRemaining = timeRemaining;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken prompt is queued after the timer starts, so speech does not delay the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // and timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Shows the exit dialog and pauses the countdown; choosing continue in the dialog
                // only closes it, so the timer stays paused.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skipping sets both flags, so the timer stops at its next tick and onStop will
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textLeft = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // The spoken text is the pause phrase followed by the next exercise's name.
                    ttsManager.initQueue(textLeft + next);
                }
                // Moves to P2 without finishing this activity and with no transition animation,
                // unlike onCountdownFinish, which also calls finish.
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Pauses the exercise and opens the system chooser to share the store
                        // address as plain text.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(share, "Share with"));
                    }
                }
        );

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is created only after the click listeners are set, but before any of
        // them can run, since clicks arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startTime = duration * 1000;
        // The first timer ticks every 100 ms; its tick and finish logic matches the timer built in
        // continuar, so both keep the same state rules.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long timeRemaining) {

                if (isPaused || isCanceled) {
                    //Para el timer
                    cancel();
                } else {
                    //Actualiza la vista
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    M1.this.timeRemaining = timeRemaining;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the activity is created, before the user presses
        // anything.
        countDownTimer.start();


        // GOOGLE ADS INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // A new interstitial is requested each time one is closed, so a loaded ad is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested during onCreate, so it can load while the exercise
        // runs.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even if the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar button's own handler, which rebuilds the timer from
            // timeRemaining and plays the spoken prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown is only frozen here if it was running; one already paused or cancelled stays
        // that way after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, so no tick runs while the activity
            // is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it shows the exit dialog and pauses
        // instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish: it clears the bar, plays the whistle and speech if
     * enabled, opens P2 and finishes this activity, so returning skips this exercise.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textLeft = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(textLeft + next);
        }
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }


    //GOOGLE ADS BANNER
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device for the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    //GOOGLE ADS BANNER
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner lifecycle calls; the banner is forwarded resume, pause
        // and destroy to match the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //GOOGLE ADS BANNER
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //GOOGLE ADS BANNER
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //GOOGLE ADS INTERSTITIAL
    private void requestNewInterstitial() {
        // Loads a fresh interstitial with the same test-device setting as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog at once, so callers only create the object
         * and keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it just like the close
            // button, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closes every activity in this task and opens C4N3E3 in its place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E3.class));

                    // GOOGLE ADS INTERSTITIAL
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as cancelled, so a pending tick cancels the timer and
                    // onStop does not schedule a resume.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     // Only closes the dialog; the countdown stays paused until continuar is
                     // pressed.
                     dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

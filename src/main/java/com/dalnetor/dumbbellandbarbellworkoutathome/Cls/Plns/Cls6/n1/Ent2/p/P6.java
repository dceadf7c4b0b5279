/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and its looping
 * animation, counts down 55 seconds with a shrinking progress bar and whole-second text, then
 * whistles, speaks the name and opens M6. Pause, share, info, back and close set isPaused, and the
 * timer reads that flag on its next tick to cancel itself. The last running tick is stored in
 * timeRemaining, so the continue button can build a fresh timer from it. onStop and onStart use
 * resumeOnStart to pause the timer while the screen is hidden and resume it afterwards; banner and
 * interstitial ads load only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.DialogInfoClases6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {


    /**
     * Passed to addTestDevice in both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Exercise texts and asset names, filled in onCreate; title, description, gif file and video
     * id go to the detail screen, and the name is spoken when moving on.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    /**
     * Spoken when the left button goes back to M5.
     */
    String ejercicio0Name;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preference file, read only for the "pito" and "voz" toggles; subscription flags live
     * in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Length of the countdown in seconds; the progress bar math divides by duration * 10 so the
     * result lands in 0..100.
     */
    private int duration;
    /**
     * Set by every control that interrupts the exercise; only the continue button (real or
     * simulated from onStart) clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; continue clears it along with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Updated only on ticks where the timer is still running, so after a pause it holds the last
     * value shown; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running timer had to be stopped, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Private store that holds one boolean per subscription id from SubsActivity.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Uses the application context, so the same file is read whichever activity calls it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so a user with no stored purchase is treated
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously on the calling thread; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Builds the screen, wires every control to the shared pause flags, starts the countdown at
     * once and prepares the interstitial.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog only pauses; nothing in this class resumes the timer
                // except the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(P6.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = ("z73.gif");
        ejercicioVideo = ("CfPpScpPQVc");





        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The gif is read from assets into bytes; an IOException is swallowed, so a missing asset
        // leaves the view empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


            // Copied into finals so the anonymous listener below can capture them.
            final String title = ejercicioName;
            final String description = ejercicioDesc;
            final String gifName = ejercicioGif;
            final String videoId = ejercicioVideo;

            LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(P6.this, DetailActCls.class);
                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", description);
                    intent.putExtra("gif", gifName);
                    intent.putExtra("video", videoId);
                    startActivity(intent);
                }
            });
            // Hides the ejer11 to ejer15 views of the shared layout.
            ImageView ejer11 = findViewById(R.id.ejer11);
            ejer11.setVisibility(View.GONE);
            ImageView ejer12 = findViewById(R.id.ejer12);
            ejer12.setVisibility(View.GONE);
            ImageView ejer13 = findViewById(R.id.ejer13);
            ejer13.setVisibility(View.GONE);
            ImageView ejer14 = findViewById(R.id.ejer14);
            ejer14.setVisibility(View.GONE);
            ImageView ejer15 = findViewById(R.id.ejer15);
            ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends only on the monthly flag; when it is true the banner
        // stays hidden whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else { setUpBottomBanner();}

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length of 55 seconds.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains toward the opposite end from its default direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One speech manager for the whole screen, reused by finish, pause, continue and the arrow
        // buttons.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over 55000 ms; the text shows floor seconds, so 54999 ms displays 54.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and exit set the flags, and the timer cancels itself on the first tick
                // after either flag is set, within 100 ms.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 27500 ms left gives 27500 / (55 * 10) = 50, half the bar.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both toggles default to true, so whistle and speech are on until the user turns
                // them off.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M6 cannot return here.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog shows while the timer is flagged to stop on its next tick.
                new P6.DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare =  findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system chooser; the timer is paused because
                // the user leaves the screen.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes the exercise; also reached from onStart through a simulated click, which
                // speaks the resume phrase too.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining; // Usar el tiempo restante guardado


                // The old timer is cancelled before a new one is made, so only one timer updates
                // the views and only one can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, not millisInFuture, so resuming
                // with 27500 ms left restarts the bar at 50, where it stopped.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer cancels on its next tick and
                // timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops on its next tick and never reaches
                // onFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;  // Esto cancelará el CountDownTimer


                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent previous = new Intent(P6.this, M5.class);
                startActivity(previous);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so activities below this one stay in the
                // task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;  // Esto cancelará el CountDownTimer

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Same target as the timer finishing early, but through finish instead of
                // finishAffinity.
                Intent previous = new Intent(P6.this, M6.class);
                startActivity(previous);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial reloads after each close, so a loaded ad is ready the next time the
        // exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (!mInterstitialAd.isLoaded()){
        }

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    /**
     * Called only when the monthly subscription flag is false; loads the banner with the test
     * device set.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {

                                        }
                                        @Override
                                        public void onAdClosed() {
                                        }
                                    }
        );
    }




    /**
     * Restarts the gif on every start, including the first; if onStop stopped a running timer, a
     * simulated continue click resumes it from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a running timer is flagged for resume; a timer the user paused stays paused after the
     * screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never leaves directly; it opens the exit dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {
        new P6.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * All work happens in the constructor; the instance is discarded and the Dialog keeps the
     * listeners alive.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // set the custom dialog components - image and buttons
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the timer paused until the user taps continue.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Clears this task, reopens the workout's class screen and, for users without
                    // the monthly flag, shows the interstitial on top.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else { mInterstitialAd.show(); }
                    // Set after leaving so any timer still ticking cancels itself instead of
                    // opening M6.
                    isCanceled = true;  // Esto cancelará el CountDownTimer

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: the dialog goes away and the exercise stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Banner lifecycle calls follow the activity so it stops and restarts refreshing with the
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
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
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each call; used once at startup and again after every interstitial
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}

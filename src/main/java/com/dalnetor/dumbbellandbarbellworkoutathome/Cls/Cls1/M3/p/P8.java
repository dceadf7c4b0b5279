/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF read
 * from assets, then counts down 40 seconds on a text label and a progress bar. When the countdown
 * ends it may whistle and speak the exercise name, then opens M8 and closes its task; the left and
 * right arrows jump to M7 or M8 at once. All buttons share the isPaused and isCanceled flags:
 * setting either one makes the timer cancel itself on its next tick, and Continue starts a new
 * timer from timeRemaining. onStop and onStart use the same flags to pause and resume across
 * visibility changes. A banner and an interstitial ad are loaded unless the monthly subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it is also the divisor that scales remaining
     * milliseconds to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * While true, the next timer tick cancels the timer instead of updating the display; Continue
     * clears it.
     */
    private boolean isPaused=false;
    /**
     * Set when the screen is being left, so a tick that still arrives stops the timer and onStop
     * does not plan a resume.
     */
    private boolean isCanceled=false;
    /**
     * Last remaining time in milliseconds recorded by a tick; Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left arrow moves back to M7.
     */
    String ejercicio0Name;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags live in this file, apart from the default preferences that hold the
     * "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * SHARED PRFERENCE
     **/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, meaning not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * SHARED PRFERENCE
     **/

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = getResources().getString(R.string.z12);
        ejercicioName = getResources().getString(R.string.z13);
        ejercicioDesc = getResources().getString(R.string.Desc_z13);
        // Asset file name and video id are passed on to DetailActCls when the info area is tapped.
        ejercicioGif = "z13.gif";
        ejercicioVideo = "GdptS7IsEnQ";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory; if the asset cannot be opened, the catch leaves the
            // view without animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        ImageView ImageView = findViewById(R.id.ejer8);
        ImageView.setImageResource(R.drawable.ic_ejercicios);
        ImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ImageView0 = findViewById(R.id.image);
        ImageView0.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // TOA DESCRIPCION
        LinearLayout info_textview = (LinearLayout) findViewById(R.id.info);
        info_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before another screen covers this one; it stays paused
                // until Continue is pressed.
                isPaused=true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome: when it is true the banner is hidden
        // whatever the other two flags hold, and when it is false the banner is loaded.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String s_duration = "40";
        // Fixed at 40 seconds, so the countdown starts from 40000 ms.
        duration = Integer.parseInt(s_duration);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the fill is drawn from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Set up before the timer starts, because pause, Continue, the arrows and onFinish all
        // speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTimeCountInMilliseconds = 1000 * duration;
        // BOTON INFO CLASES
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Only the constructor of DC1ActM3 runs here, with this activity passed in; the
                // timer is paused first.
                DC1ActM3 Dialog = new DC1ActM3(P8.this);
            }
        });


        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
        // Pausing only sets a flag, so the timer actually stops here on its next tick, and
        // timeRemaining keeps the last value recorded before the pause.
        if (!isPaused && !isCanceled) {
            String text = String.valueOf(millisUntilFinished / 1000);
            textView.setText(text);

            // Divides by duration*10, which is 400 for 40 seconds: 40000 ms gives 100, 20000 ms
            // gives 50, and 399 ms gives 0.
            int mprogress = (int) (millisUntilFinished / (duration * 10));
            progressBar.setProgress(mprogress);
            timeRemaining = millisUntilFinished;
        }else{
            cancel();
        }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to on when the keys have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String contador1 = ejercicioName;
                    ttsManager.initQueue(contador1);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() also closes the activities below this one in the same task, so
                // M8 is left as the only screen in it.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is paused and stays
                // paused if the dialog is dismissed.
                DialogCerrarRutina Dialog = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

// BOTON COMPARTIR
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sends plain text through the system chooser; the countdown is paused first.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // BOTON CONTINUAR
        ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String contador1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contador1);
                }
                gifImageView.startAnimation();
                isPaused= false;
                isCanceled=false;

                // Resumes from the last tick's value, not from the full duration; for example, a
                // pause at 23400 ms restarts a 23400 ms timer.
                long totalTimeCountInMilliseconds2 = timeRemaining;
                // Cancels the old timer so two timers cannot tick on the same views.
                countDownTimer.cancel();
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Same tick and finish logic as the first timer, so later pauses and
                        // finishes behave the same way.
                        if (!isPaused && !isCanceled) {
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);

                            int mprogress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mprogress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String contador1 = ejercicioName;
                            ttsManager.initQueue(contador1);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        // BOTON PAUSA
        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer itself; the isPaused flag makes the running timer
                // cancel itself on its next tick.
                gifImageView.stopAnimation();
                isPaused= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String contador2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(contador2);
                }
            }
        });

        // BOTON IZQ0
        ImageView izqButton = (ImageView) findViewById(R.id.left);
        izqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused= true;
                // Marking the screen as canceled stops any tick that still arrives and keeps
                // onStop from planning a resume.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String contador2 = ejercicio0Name;
                    ttsManager.initQueue(contador2);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity() call used when the
                // countdown ends.
                finish();
            }
        });

        // BOTON RIGHT
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused= true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String contador2 = ejercicioName;
                    ttsManager.initQueue(contador2);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Admob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so another is ready for the next exit.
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
        // Restarts the GIF every time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue button's handler, so it rebuilds the timer from
            // timeRemaining and speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and flagged for resume; one that was already
        // paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving the screen directly.
        DialogCerrarRutina Dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; the caller only needs to create
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back closes the dialog, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens C1ActM3 and closes this screen; the interstitial is shown only when
                    // the monthly flag is false.
                    Intent intent = new Intent(getApplicationContext(), C1ActM3.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the screen as canceled so a tick that arrives while finishing stops
                    // the timer.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the banner request.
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
        // The banner follows the activity lifecycle through resume, pause and destroy.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Admob inter
    private void requestNewInterstitial() {
        // Uses the same test device id as the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}

/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts down 40 seconds on a text label and a progress bar, and when time runs out plays
 * a whistle, speaks the exercise name, opens M4 and closes this task's activities. Pausing works
 * through flags: handlers set isPaused or isCanceled, the next tick cancels the running timer, and
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * there. onStop and onStart use resumeOnStart to pause and auto-resume around backgrounding.
 * Banner ads load, and the exit interstitial is shown, only when the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p;

import android.app.Activity;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Created and loaded in onCreate, loaded again after each close, and shown from the close
     * dialog's exit button.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, parsed from "40" in onCreate; it also sets the progress
     * divisor.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Preferences file that holds the subscription flags, opened with mode 0 (private) by the
     * helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick; once true, the running timer cancels itself and stays stopped until
     * the continue button builds a new one.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through navigation or the exit button, so ticks stop and onStop does not
     * schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the timer was running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is spoken when moving to M3; ejercicioName titles the screen and is spoken on
     * finish and on the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //function helps you check the status of the itemId
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    //function helps you saves the status of the itemId
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView button1 = findViewById(R.id.buttonInfoClases);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown remains paused after this dialog closes, because only the continue
                // button clears isPaused.
                new DialogInfoClases6Nivel2Entreno15(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        // Final copies are needed so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; on IOException the view gets no image and no
            // animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ima1 = findViewById(R.id.ejer4);
        ima1.setImageResource(R.drawable.ic_ejercicios);
        ima1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ima2 = findViewById(R.id.image);
        ima2.setImageResource(R.drawable.clases_06);

        LinearLayout layin = findViewById(R.id.info);
        layin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; when it is false, setUpBottomBanner loads an ad.
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)) {
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)) {
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }
        TextView prep = findViewById(R.id.textPausa);
        prep.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles, both read as
        // true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final Activity activity = this;
        final String durationText = "40";
        {
            duration = Integer.parseInt(durationText);
        }
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the filled part is drawn from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        final long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                // No tick updates the screen after a pause, so timeRemaining keeps the value from
                // the last updating tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 12345 ms shows as "12".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Gives percent remaining: with duration 40 the divisor is 400, so 40000 ms
                    // gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                // Cleared explicitly, because the last tick leaves the bar at a small positive
                // value.
                progressBar.setProgress(0);
                Intent m4 = new Intent(P4.this, M4.class);
                startActivity(m4);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task, so back does not return to
                // the finished step.
                finishAffinity();
            }
        }.start();
        //cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it; the timer is paused at the same time.
                DialogCerrarRutina dialog = new DialogCerrarRutina(activity);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of a fixed link, offered through a chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView seguir = findViewById(R.id.continuar);
        seguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume prompt before restarting, if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The old timer is cancelled before its reference is replaced by one built from
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress formula still divides by the full duration, so the bar resumes at
                // the right fraction: 15000 ms left gives 15000 / 400 = 37.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }


                    }

                    // Same finish steps as the first timer: whistle, voice, then M4 with the task
                    // closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensage = ejercicioName;
                            ttsManager.initQueue(mensage);
                        }
                        progressBar.setProgress(0);
                        Intent m4 = new Intent(P4.this, M4.class);
                        startActivity(m4);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops at its next tick, within about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }

            }
        });

        // navegación
        ImageView ref = findViewById(R.id.left);
        ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop does not arrange an automatic
                // resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        });

        // Reuses the same variable for the right-hand button.
        ref = findViewById(R.id.right);
        ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close, so a later show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including the first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue handler: it speaks the resume prompt, clears the flags and starts
            // a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; a step the user paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Builds a request that includes the test device ID, then loads it into the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    // este será el dialogo que aparecerá al precionar el btn cerra.
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog inside the constructor, so creating the object is
         * enough to display it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog cerrarRutina = new Dialog(context);
            cerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrarRutina.setCancelable(true);
            // Transparent window background lets the layout's own shape show around its content.
            cerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView dismiss = (ImageView) cerrarRutina.findViewById(R.id.buttonCerrar);
            final Button Salir = cerrarRutina.findViewById(R.id.buttonSalir);
            final Button continuar = cerrarRutina.findViewById(R.id.buttonContinuar);

            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cerrarRutina.dismiss();
                }
            });
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the task, then opens the Clase6Nivel2Entreno15 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do nothing.
                    if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)) {
                        if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)) {
                            if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)) {

                            }
                        }

                    } else {
                        mInterstitialAd.show();

                    }
                    // Marks the run as canceled, so the stopped timer and onStop do not restart
                    // it.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // on the screen is pressed.
                    cerrarRutina.dismiss();

                }
            });
            cerrarRutina.show();
        }
    }

    /**
     * Loads a banner request with the test device; the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest ad = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(ad);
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
        // The null check guards against onCreate not having reached the banner lookup; the
        // banner's pause, resume and destroy follow the activity's lifecycle.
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

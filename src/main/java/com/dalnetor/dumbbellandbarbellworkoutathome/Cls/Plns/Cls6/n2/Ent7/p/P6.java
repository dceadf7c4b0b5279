/*
 * Runs a 35-second timed exercise screen: it plays an exercise GIF from assets, counts down with a
 * seconds label and a progress bar, and when time runs out it can whistle and speak the exercise
 * name, then opens M6 and clears the task. The isPaused and isCanceled flags and timeRemaining are
 * shared between the running CountDownTimer and the button handlers. Pausing only sets a flag that
 * the timer checks on its next tick. Continuing builds a new timer from the last remaining time.
 * onStop and onStart pause and resume a running countdown. A bottom banner and an interstitial ad
 * are loaded unless a stored subscription flag hides them.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Name of the private (mode 0) preferences file that holds the subscription booleans, keyed by
     * subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as a test device to every ad request, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793"; //device id here

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id that was never written, so a device with nothing stored counts as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String subId) {
        return getPreferenceObject().getBoolean(subId, false);
    }
    public void saveSubscribeItemValueToPref(String subId, boolean value) {
        // commit() writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(subId, value).commit();
    }

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;

    /**
     * Read by onTick of whichever timer is current. Setting either flag makes that timer cancel
     * itself at its next tick, up to 100 ms later, instead of being stopped directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick; the continue handler restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it but never
     * resumes one the user had paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken aloud when the user goes back to M5.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(P6.this);
            }
        });

        // The GIF file name must exist in assets, and the video id is forwarded to DetailActCls
        // unchanged.
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        // ejer11 through ejer15 are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF into memory. On IOException the view stays empty and the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {

        }

        ImageView info6 = findViewById(R.id.ejer6);
        info6.setImageResource(R.drawable.ic_ejercicios);
        info6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoo = findViewById(R.id.info);
        infoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail;
                detail = new Intent(P6.this, DetailActCls.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag decides the outcome: when it is true the banner is hidden; when it is
        // false a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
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
        } else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (speech) switches; both count as
        // on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P6.this);
        String message = "35";

        // The countdown length in seconds, here 35.
        duration = Integer.parseInt(message);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills and drains in the reverse direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P6.this);

        // 35 * 1000 = 35000 ms, with a tick every 100 ms.
        int durationInMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // The timer cancels itself from inside the tick, so timeRemaining keeps the
                    // value from the last tick that ran.
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 34999 ms is displayed as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 scales the time to 0–100: 35000 / 350 = 100 at the
                    // start, and 17500 / 350 = 50 halfway.
                    int percentageComplete = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentageComplete);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Plays the optional whistle and speech, then opens M6. finishAffinity closes this
            // activity and the ones below it in the task, so Back cannot return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String next_exercise = ejercicioName;
                    ttsManager.initQueue(next_exercise);
                }
                progressBar.setProgress(0);
                Intent clase1 = new Intent(P6.this, M6.class);
                P6.this.startActivity(clase1);
                // Zero resources turn off the transition animation.
                P6.this.overridePendingTransition(0, 0);
                P6.this.finishAffinity();
            }
        }.start();

        ImageView CerrarRutinas = findViewById(R.id.buttonClose);
        CerrarRutinas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog also pauses the countdown. Dismissing the dialog does not
                // resume it; the user must press continue.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and returning from the chooser does not restart
                // it.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView go = findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the countdown: it announces the resume, restarts the GIF, clears both
                // flags, and then builds a fresh timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(go);
                }
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled =false;
                if (countDownTimer != null) {
                    // Cancels any timer still running so that two timers never update the same
                    // views or both fire onFinish.
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time, which stays 0 if no tick had run yet.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still the full 35, so the scale matches the first timer:
                            // resuming at 20000 ms shows 20000 / 350 = 57.
                            int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentageComplete);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer: optional whistle and speech, then M6
                    // and finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String next_exercise = ejercicioName;
                            ttsManager.initQueue(next_exercise);
                        }
                        progressBar.setProgress(0);
                        Intent clase1 = new Intent(P6.this, M6.class);
                        P6.this.startActivity(clase1);
                        P6.this.overridePendingTransition(0, 0);
                        P6.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop);
                }
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps onStop from arming a
                // resume. finish() rather than finishAffinity leaves the earlier activities in the
                // task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }
                Intent clase1 = new Intent(P6.this, M5.class);
                P6.this.startActivity(clase1);
                P6.this.overridePendingTransition(0, 0);
                P6.this.finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Skipping forward speaks this screen's exercise name and then opens M6, the same
                // target as a normal finish.
                if (sharedPref.getBoolean("voz", true)) {
                    final String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                Intent clase1 = new Intent(P6.this, M6.class);
                P6.this.startActivity(clase1);
                P6.this.overridePendingTransition(0, 0);
                P6.this.finish();
            }
        });

        // The interstitial is built with the application context and loaded right away. onAdClosed
        // loads the next one so an ad is ready for a later show.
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
        // Runs on the first start too, so the GIF is started again after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume also announces itself and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume; one already paused or
        // canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than by flag, because no more ticks are wanted while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave the screen; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; the caller keeps no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it and leaves the countdown paused.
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
                    // Exiting clears the task, reopens Clase6Nivel2Entreno7, and shows the
                    // interstitial only when the monthly flag is false.
                    P6.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the run as canceled keeps the onStop that follows from arming
                    // resumeOnStart.
                    isCanceled =true;
                }
            });

            buttonContinuar .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Each call builds a fresh request with the test device, and it runs both at startup and after
     * every interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both of its callbacks do nothing.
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
        // Passes the activity's lifecycle to the banner, including when it is hidden by the
        // subscription check.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

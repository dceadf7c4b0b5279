/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and a looping
 * GIF, counts down 40 seconds on a text timer and a rotated progress bar, then whistles, speaks
 * the next exercise's name and moves on to P15. The pause, continue, previous, next, info and
 * close controls share the isPaused and isCanceled flags, which each timer tick reads in order to
 * cancel itself. timeRemaining keeps the last ticked value so a continue press can rebuild the
 * timer from that point, and onStop and onStart use resumeOnStart to carry a running countdown
 * across backgrounding. Ads load only when the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Exercise texts are set once in onCreate. Title, desc, gif and video are also copied into
     * final locals for the info intent, and ejercicioNext is spoken before moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every tick of the active timer reads both flags; if either is true, that timer cancels
     * itself on its next tick, so setting a flag pauses the countdown without calling cancel
     * directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button builds its new
     * timer from this value, which is still 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it once
     * and clears it.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Private store named MyPrfDB (mode 0) that holds the subscription flags. It is separate from
     * the default preferences that hold the voz and pito settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never saved reads as false, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return getPreferenceObject().getBoolean(str, false);
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String str, boolean b) {
        getPreferenceEditObject().putBoolean(str, b).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts at its
        // next tick; the user resumes it with continue.
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z99);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final ImageView imag = (ImageView) findViewById(R.id.image);
        imag.setImageResource(R.drawable.clases_05);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory with Commons IO because the view takes raw bytes.
        // On an IOException the view stays empty while the timer still runs.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {}

        // Final copies so that the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView iconoEjercicio_8 = (ImageView) findViewById(R.id.ejer9);
        iconoEjercicio_8.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four strings go out under the keys titulo, desc, gif and video. Because
                // isPaused is already true, onStop does not arm an auto-resume, so after returning
                // the user must press continue.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Countdown length in seconds. It also sets the progress divisor, so changing it rescales
        // both the total time and the bar.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and no ad
        // request is made, whatever the other two flags hold; otherwise the banner is loaded.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The earlier timer is cancelled first so two timers never write into the same
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, not from the full duration. For example, if the
                // last unpaused tick was at 23,400 ms, the new timer counts down from 23,400 and
                // first shows 23.
                countDownTimer = new CountDownTimer(timeRemaining, 100L) {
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
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts count as on when the voz key is absent.
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the pause flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value of the tick before that.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        final ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both flags are set before leaving, so the running timer cancels itself
                        // and onStop does not mark it for resuming.
                        isPaused = true;
                        isCanceled = true;
                        if(sharedPref.getBoolean("voz", true)) {
                            String texto = getResources().getString(R.string.pausa);
                            String siguiente = ejercicioName;
                            // Speaks the pausa string joined straight onto this exercise's own
                            // name, then opens P9 with no transition animation and finishes this
                            // screen.
                            ttsManager.initQueue(texto+siguiente);
                        }
                        Intent intent = new Intent(M9.this, P9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        final ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused = true;
                        isCanceled = true;
                        // Works like the previous button, but announces ejercicioNext and goes to
                        // P15, the same screen the countdown ends on.
                        if(sharedPref.getBoolean("voz", true)) {
                            String texto = getResources().getString(R.string.pausa);
                            String siguiente = ejercicioNext;
                            ttsManager.initQueue(texto+siguiente);
                        }
                        Intent intent = new Intent(M9.this, P15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears at once, while the countdown halts only at its next tick.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a fixed plain-text message through the system chooser. The countdown stays
                // paused afterwards.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose value falls as time runs out, empties from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS helper is created only after the listeners above are set. They call it only on
        // clicks, which arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds times 1000 gives 40,000 ms, with ticks requested every 100 ms.
        long totalTime = duration*1000;

        countDownTimer = new CountDownTimer(totalTime, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused&& !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000 ms gives
                    // 50, and 399 ms or less gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both this timer and the ones built by continue end in the same finish handler.
                onCountdownFinish();
            }
        }.start();

        // Built with the application context and reloaded after every close, so a fresh ad is
        // requested for the next exit through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start and on every return, restarting the GIF even when the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue click, which rebuilds the timer from timeRemaining and speaks
            // the resume prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled right away, not at the next tick, because no ticks should run while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back press never leaves the screen directly. It opens the close dialog and pauses
        // instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached only through a timer's onFinish. It sets the bar to 0, plays the whistle when pito
     * is on or absent, and speaks pausa plus the next name when voz is on or absent. It then
     * replaces this screen with P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(texto+siguiente);
        }
        Intent intent = new Intent(this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, and the listener only forwards to the
        // default callbacks.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the banner so it resumes, pauses and is destroyed
        // along with the screen.
        if (mBottomBanner != null) mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
    /**
     * Each call builds a new request marked with the same test device. It is called at the end of
     * onCreate and after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Creating an instance builds and shows the dialog at once, and no reference to it is kept.
     * Its buttons act on the enclosing activity's flags and ads.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or an outside tap closes it just as the close and
            // continue buttons do. None of these resumes the countdown; the user must press
            // continue.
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

                    // Opens C5N2E7 before finishing this screen. The interstitial is shown only
                    // when the monthly flag is false, whatever the other two flags hold.
                    Intent intent = new Intent(getApplicationContext(), C5N2E7.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops any timer still running from ticking on, and keeps
                    // onStop from arming a resume while the screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

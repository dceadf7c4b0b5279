/*
 * Runs one timed exercise screen in a workout sequence, showing the exercise's animated GIF, its
 * name and a 40-second countdown with a progress bar and spoken cues. Pausing works through the
 * shared isPaused and isCanceled flags: the next timer tick sees them and cancels itself, leaving
 * the last ticked time in timeRemaining for the continue button to restart from. When the
 * countdown ends, or the user steps left or right, the activity speaks the next exercise's name if
 * voice is enabled, opens P6 or P5 without a transition and finishes itself. Ads are shown only
 * when the stored monthly subscription flag is false: a bottom banner and an interstitial that is
 * displayed on leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it also sets the progress scale, since each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    /**
     * Set by every control that stops the exercise; the running timer notices it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the exercise was left for good (previous, next or exit), so onStop does not
     * arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, not in the
        // default preferences used for the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref (String item) {
        // An item never saved reads as false, so a user with no stored subscription is treated as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref (String item, boolean value) {
        // commit() writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps the activity from being recreated on rotation, which would start
        // a fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only raising the flag; the timer keeps running until its next tick (at most 100
                // ms later) sees the flag and cancels itself.
                isPaused = true;
                final DialogInfoClases6Nivel2Entreno5 dialogInfoClases = new DialogInfoClases6Nivel2Entreno5(M5.this);
            }
        });

        /* SELECCIONAR EJERCICIO */
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);
        /* FIN */

        ImageView imgView = (ImageView)findViewById(R.id.image);
        imgView.setImageResource(R.drawable.clases_06);

        TextView tituloView = (TextView)findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView= findViewById(R.id.gifImageView);
        // The GIF is read from assets fully into memory and handed to the view as bytes; if the
        // asset cannot be read, the animation is skipped and the rest of setup continues.
        try {
            InputStream inputStream=getAssets().open(ejercicioGif);
            byte[] bytes= IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous click listener below can capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imgEjer5 = (ImageView)findViewById(R.id.ejer5);
        imgEjer5.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the title, description, GIF asset name and video id as
                // string extras under these keys.
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        /* CRONÓMETRO */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Setting duration here, before the first timer is built below, matters because both
        // startTime and the progress divisor are derived from it.
        duration = Integer.parseInt ("40");
        /* ADMOB */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: if it is true the banner is hidden whatever
        // the other two flags hold, and if it is false the banner is loaded without checking them.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Install ad in bottom banner
            setUpBottomBanner();
        }

        /* INICIAR EJERCICIO */
        ImageView boton = findViewById(R.id.continuar);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value rather than from the full duration, so a
                // pause keeps the elapsed time.
                long startTime = timeRemaining;
                // Cancelling any earlier timer first keeps two timers from ticking and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 30000 ms
                            // gives 75 and 400 ms gives 1; the bar counts down in hundredths of
                            // the full time.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside onTick stops this timer for good; resuming
                            // always builds a new one.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String Sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Sn);
                }
            }
        });

        /* PAUSA EJERCICIO */
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String Sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Sn);
                }
                isPaused = true;
            }
        });
        /* ANTERIOR EJERCICIO */
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops onStop from scheduling a resume while this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioName;
                    ttsManager.initQueue(voz1 + voz2);
                }
                Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                // Zero for both animations switches off the transition, so the screens swap
                // without animation.
                overridePendingTransition (0, 0);
                finish();
            }
        });
        /* SIGUIENTE EJERCICIO */
        ImageView btnRigth = findViewById(R.id.right);
        btnRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioNext;
                    ttsManager.initQueue(voz1 + voz2);
                }
                Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                overridePendingTransition (0, 0);
                finish();
            }
        });
        /* CERRAR RUTINA */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the helper builds and shows the exit dialog; the exercise is paused
                // while it is open.
                final DialogCerrarRutina dcr = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /* COMPARTIR */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store page text through the system chooser; the exercise is paused
                // first because another app comes to the front.
                Intent sendIntent = new Intent();
                String urlApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, urlApp);
                sendIntent.setType("text/plain");
                M5.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /* CRONÓMETRO */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties in the opposite direction as the countdown falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts, because onCountdownFinish and the button handlers
        // call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds gives 40000 ms, ticking every 100 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /* ADMOB */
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
        gifImageView.startAnimation();
        // Clears the flag first so a later onStart does not resume again; performClick runs the
        // continue handler, which restarts from timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; an exercise already paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the exercise.
        final DialogCerrarRutina dcr = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Reached only when a timer runs to its end without being cancelled, so this exercise is
        // treated as completed.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz1 = getResources().getString(R.string.pausa);
            String voz2 = ejercicioNext;
            ttsManager.initQueue(voz1+voz2);
        }
        // Moves forward to P6 and finishes this activity, so Back from the next screen does not
        // return here.
        Intent i = new Intent(M5.this, P6.class);
        startActivity(i);
        overridePendingTransition (0, 0);
        finish();
    }

    /* ADMOB */
    private void setUpBottomBanner() {
        // The test-device entry is added to the banner request the same way as to the interstitial
        // request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Null checks guard the lifecycle calls; the banner is forwarded resume, pause and destroy
        // so it follows the activity's lifecycle.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

    /**
     * Its constructor builds, wires and shows the dialog, so creating an instance is all a caller
     * does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses the dialog but leaves the exercise
            // paused; the user resumes with the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView x = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and the ones below it in the task before
                    // Clase6Nivel2Entreno5 is opened as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                    // As with the banner, only the monthly flag decides: when it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from scheduling an automatic resume while the activity is
                    // closing.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Each call starts a fresh load with the test-device request; it runs once in onCreate and
     * again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}

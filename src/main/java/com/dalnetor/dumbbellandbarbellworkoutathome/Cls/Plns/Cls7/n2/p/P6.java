/*
 * Runs one timed exercise step of a guided workout: it plays the exercise's GIF from assets,
 * counts down 60 seconds on a text label and progress bar, then whistles, announces by voice and
 * opens the next step. The timer callbacks and the click handlers share isPaused, isCanceled and
 * timeRemaining. Pausing only raises a flag, and the running timer cancels itself on its next
 * tick. Resuming builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to
 * pause and resume across visibility changes, and the banner and exit interstitial appear only
 * when the stored monthly subscription flag is not true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"deprecation", "ALL"})
public class P6 extends AppCompatActivity {

    // Test device identifier added to both the banner and the interstitial ad requests.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Private preferences file that holds the subscription flags. It is separate from the default
    // preferences that hold the "pito" and "voz" toggles.
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    // Countdown length in seconds. It sets the timer's start value and is also the divisor in the
    // progress formula.
    private int duration;
    private TextView textView;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    // ejercicio0Name is announced when the user steps back to the previous screen, and
    // ejercicioName is announced when moving forward.
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    // Every timer tick checks isPaused and isCanceled, and the timer cancels itself when either is
    // true, so any handler stops the countdown within about 100 ms just by setting a flag.
    private boolean isPaused = false;
    private boolean isCanceled = false;
    // Milliseconds left at the last tick that ran while not paused. The continue handler rebuilds
    // the timer from this value.
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    // Set by onStop only when it interrupts a running countdown, so onStart knows it must resume.
    private boolean resumeOnStart = false;

    // Mode 0 is Context.MODE_PRIVATE, and every subscription flag read and write goes through this
    // file.
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    // Returns false when the key was never stored, so a user without a saved purchase counts as
    // not subscribed.
    public boolean getSubscribeItemValueFromPref(String itemValue){
        return getPreferenceObject().getBoolean(itemValue,false);
    }

    public void saveSubscribeItemValueToPref(String itemValue,boolean result){
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(itemValue, result).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the countdown but does not resume it. The user must press the
        // continue icon afterwards.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reads the whole GIF from the assets folder into memory. If the file cannot be opened,
        // the view keeps no animation and the rest of onCreate still runs.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejercicio6 = findViewById(R.id.ejer6);
        ejercicio6.setImageResource(R.drawable.ic_ejercicios);
        ejercicio6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ImageCard = findViewById(R.id.image);
        ImageCard.setImageResource(R.drawable.clases_07);


        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent someIntent = new Intent(P6.this, DetailActCls.class);
                someIntent.putExtra("titulo", title);
                someIntent.putExtra("desc", desc);
                someIntent.putExtra("gif", gif);
                someIntent.putExtra("video", video);
                startActivity(someIntent);
            }
        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. The nested checks just set GONE again, so the
        // banner is set up and loaded only when the monthly flag is false.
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

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) toggles, and each is
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so it drains from the opposite side as the time
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms. The timer ticks every 100 ms.
        long totalTimeCountInMilliSeconds = duration * 1000;
        countDownTimer = new CountDownTimer(totalTimeCountInMilliSeconds, 100) {

            public void onTick(long p1) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(p1 / 1000));
                    // The value is scaled to a 0–100 range: with duration 60, 60000 / 600 = 100 at
                    // the start and 30000 / 600 = 50 halfway.
                    int progress = (int) (p1 / (10 * duration));
                    progressBar.setProgress(progress);
                    // Updated only on active ticks, so after a pause it holds the value from the
                    // last unpaused tick.
                    timeRemaining = p1;
                } else {
                    cancel();  // Cancelamos la tarea si isPaused o isCanceled es true
                }
            }
            // When the countdown ends, it plays the whistle and speaks the exercise name if those
            // toggles are on. It then opens M6 without animation, and finishAffinity() removes
            // this activity and the ones below it in the task.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio7 = ejercicioName;
                    ttsManager.initQueue(ejercicio7);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not block. isPaused stops the countdown at its next tick while
                // the dialog is shown.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed store-listing text through the system chooser. The countdown
                // stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // Resuming speaks a resume cue when voice is enabled. The continue action also
                // serves as the resume path for onStart.
                if(sharedPref.getBoolean("voz", true)) {
                    CharSequence TTSresume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TTSresume.toString());
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Usamos el valor de timeRemaining para el CountDownTimer
                long remainingTime = timeRemaining;
                // The old timer is cancelled first so two timers never update the same views.
                // Pressing continue while already running simply restarts from the current
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verifica si el temporizador está pausado o cancelado
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el ProgressBar
                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Mantener el valor actualizado
                        } else {
                            // Si está pausado o cancelado, se asegura de detener el temporizador
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same finishing steps as the first timer: whistle, voice, reset the bar,
                        // then go to M6 and clear the task.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String ejercicio7 = ejercicioName;
                            ttsManager.initQueue(ejercicio7);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // Only the flag is set here. The countdown stops itself on its next tick, and
                // timeRemaining keeps the value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    CharSequence TTSpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TTSpause.toString());
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // Setting both flags makes any pending tick cancel the timer. It also makes onStop
                // skip its auto-resume, since it acts only when neither flag is set.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio5 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio5);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this screen, unlike onFinish, which uses finishAffinity().
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // Skips straight to M6, the same destination as the timer's natural end, after
                // stopping the countdown through the flags.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio7 = ejercicioName;
                    ttsManager.initQueue(ejercicio7);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested so another can be shown
        // later.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    // onStart also runs after onCreate, when resumeOnStart is still false. After a stop that
    // interrupted the countdown, clicking the continue view reuses its resume logic, including the
    // spoken cue.
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Only a running countdown is interrupted and marked for resume. A user-paused or cancelled
    // screen stays as it was when it becomes visible again.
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

    // The back key opens the exit confirmation and pauses, instead of closing the activity.
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The listener callbacks are empty, so banner load and close events cause no action.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's lifecycle on to the banner view so it can pause, resume and
        // release its work.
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

    // Each load uses a freshly built request that carries the test device identifier.
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Building an instance creates and shows the dialog at once, so callers use new only for that
    // effect. It is cancelable, so dismissing it leaves the countdown paused until the continue
    // icon is pressed.
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task, returns to C7ActN2, and shows the interstitial only when
                    // the monthly flag is false. isCanceled then stops any remaining ticks.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C7ActN2.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            // Dismissing does not resume the countdown. The user still has to press the continue
            // icon.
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

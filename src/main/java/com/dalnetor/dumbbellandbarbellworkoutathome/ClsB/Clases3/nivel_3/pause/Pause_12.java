/*
 * Runs a ten-second rest countdown before the next exercise, showing that exercise's title and an
 * animated GIF loaded from the app assets. When the countdown ends, it can whistle and speak the
 * exercise name, then opens MainActivity12 and finishes the task's earlier activities. The fields
 * isPaused and isCanceled are shared by every control and both timers: a running timer checks them
 * on each tick and cancels itself once either is set. timeRemaining lets the continuar button
 * rebuild a timer from where the last one stopped, and onStop and onStart use resumeOnStart to
 * pause and then resume a countdown the user left running. Banner and interstitial ads load unless
 * the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

public class Pause_12 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and navigation; the timer does not stop at once but
     * cancels itself on its next tick after seeing this flag.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned, whether by the left and right buttons or the exit dialog;
     * it stops ticks like isPaused and also keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;

    /**
     * Last millisecond value recorded by a tick while the timer was running; continuar starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the countdown was still running, so onStart resumes only
     * countdowns the user had not paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Rest length in seconds, used both for the total milliseconds and as the scale for the
     * progress value.
     */
    private int duration;

    private android.widget.ProgressBar progressBar;
    private android.widget.TextView textView;
    private android.content.SharedPreferences sharedPref;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String  ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this named private file, separate from the default preferences
     * that hold the whistle and voice settings.
     */
    private android.content.SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a missing key, so a device with no stored flag is treated as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is not used here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;


    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // ejercicio0Name is spoken when stepping back to MainActivity11; ejercicioName is the
        // upcoming exercise, used as the title, the spoken cue and the detail-screen title.
        ejercicio0Name = this.getResources().getString(R.string.barra_m3_11);
        ejercicioName = this.getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";
        ((android.widget.TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened, the
        // screen carries on with no animation.
        try {
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        android.widget.ImageView ejercicio = findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with the red tint and keeps its alpha shape, marking
        // the view with id ejer12 in the sequence strip.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        android.widget.ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);


        // Final copies let the anonymous click listener capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((android.widget.LinearLayout) findViewById(R.id.info)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_12.this.gifImageView.stopAnimation();
                isPaused = true;
                android.content.Intent intent = new android.content.Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                Pause_12.this.startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: when it is true the banner is hidden (the
        // nested checks just hide it again), and otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ((android.widget.TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so the decreasing progress drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10 * 1000 = 10000 ms, computed in int and then widened to long.
        long d = duration * 1000;

        ((android.widget.ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Pause_12.this.gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialog = new DialogInfoGiantSet(Pause_12.this);
            }
        });

        // Ticks every 100 ms. The label shows whole seconds truncated, and progress is
        // l/(duration*10): for l = 7300 and duration 10, the label shows "7" and the progress is
        // 7300/100 = 73. A paused resume repeats up to one tick interval, because timeRemaining
        // keeps the last running tick.
        countDownTimer = new CountDownTimer(d, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l/1000));
                    int tiempo = (int) (l/(duration*10));
                    progressBar.setProgress(tiempo);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when absent, so the whistle and the voice are on
                // unless turned off.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so going
                // back from MainActivity12 does not return to this rest screen or earlier ones.
                Pause_12.this.finishAffinity();
            }
        }.start();

        ((android.widget.ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; pausing here holds the
                // countdown while the user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_12.this);
                Pause_12.this.gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((android.widget.ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Pause_12.this.gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                Pause_12.this.startActivity(android.content.Intent.createChooser(intent, "Share with"));
            }
        });

        ((android.widget.ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue, restarts the GIF and clears both flags before building a
                // new timer.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text_2 = Pause_12.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_2);
                }
                Pause_12.this.gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long d = timeRemaining;
                // Cancelling the previous timer keeps two timers from updating the views together
                // and from both launching MainActivity12 if continuar is tapped while one is still
                // running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new total is the remaining time, but progress is still divided by
                // duration*10, so the bar continues from the same point: 4200 ms remaining gives
                // 42.
                countDownTimer = new CountDownTimer(d, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l/1000));
                            int tiempo = (int) (l/(duration*10));
                            progressBar.setProgress(tiempo);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: optional whistle and spoken name,
                        // then the next exercise opens and the task's earlier activities are
                        // finished.
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        android.content.Intent intent = new android.content.Intent(Pause_12.this, MainActivity12.class);
                        Pause_12.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_12.this.finishAffinity();
                    }
                }.start();
            }
        });

        ((android.widget.ImageView) findViewById(R.id.pausa)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining for continuar.
                Pause_12.this.gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text_3 = Pause_12.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_3);
                }
            }
        });

        ((android.widget.ImageView) findViewById(R.id.left)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Both flags are set so the running timer cancels on its next tick before this
                // screen is replaced by MainActivity11. finish removes only this screen.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                android.content.Intent intent = new android.content.Intent(Pause_12.this, MainActivity11.class);
                Pause_12.this.startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_12.this.finish();
            }
        });

        ((android.widget.ImageView) findViewById(R.id.right)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Skips the rest of the countdown and goes straight to the upcoming exercise,
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                android.content.Intent intent = new android.content.Intent(Pause_12.this, MainActivity12.class);
                Pause_12.this.startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_12.this.finish();
            }
        });

        // The interstitial is loaded once here and reloaded in onAdClosed after each display, so a
        // fresh ad is requested for the next exit.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The animation is restarted on every return to the foreground, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar handler, so an automatic resume takes the same path
            // as a manual one, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled directly, not on its next tick, so onFinish cannot open the next
        // screen while this one is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit confirmation dialog and holds the
        // countdown paused.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that registers the DEVICE_ID test device and starts loading; it is called
     * from onCreate and after each interstitial closes.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog, and callers keep no reference. The close and
     * continue buttons only dismiss it, leaving isPaused true, so the countdown stays held until
     * continuar on the main screen is tapped.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            android.widget.ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            android.widget.Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            android.widget.Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // This opens Clase3ActivityNivel_3, then dismisses the dialog and finishes this
                    // activity. The interstitial is shown only when the monthly flag is false.
                    startActivity(new android.content.Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as abandoned before finish, so the following onStop does
                    // not try to arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the banner with the same test-device request; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Forwards the lifecycle to the banner so it resumes its ad work when the screen is in the
        // foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's ad work while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

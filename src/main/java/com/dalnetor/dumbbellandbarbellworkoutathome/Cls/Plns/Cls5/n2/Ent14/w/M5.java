/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a GIF loaded
 * from assets and a 35-second countdown that drives a seconds label and a rotated progress bar.
 * The timer's onTick reads the shared flags isPaused and isCanceled and cancels itself once either
 * is set, while timeRemaining keeps the last tick so the continue button can start a new timer
 * from that point. When the countdown ends or the right arrow is tapped, the screen can whistle
 * and speak the next exercise, then opens P6 and finishes; the left arrow opens P5 instead. Banner
 * and interstitial ads are shown only while the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5  extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription booleans. It is separate
     * from the default preferences read into sharedPref for the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise length in seconds, set to 35 in onCreate. It gives the initial timer length in
     * milliseconds and also scales the progress value in both onTick handlers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, kept so a paused countdown can be restarted. It
     * stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart when it restarts
     * the timer.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read these flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean isSubscribe) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, isSubscribe).commit();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stopping the GIF and setting isPaused freezes the countdown, because the timer's
                // next onTick sees the flag and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";
        ejercicioNext = getResources().getString(R.string.z11);

        ImageView bodyPart = findViewById(R.id.image);
        bodyPart.setImageResource(R.drawable.clases_05);

        TextView ejercicioNameTV = findViewById(R.id.titulo);
        ejercicioNameTV.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before playback. If the asset cannot be opened, the
        // IOException is swallowed and the rest of the screen still works without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies are needed because the anonymous info listener captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer5);

        ejer.setImageResource(
                R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer stays paused while the detail screen is open. onStop then sees
                // isPaused already true, so resumeOnStart stays false and the user must tap
                // continue on return.
                Intent detailActCls = new Intent(M5.this,DetailActCls.class);
                detailActCls.putExtra("titulo", titu);
                detailActCls.putExtra("desc", des);
                detailActCls.putExtra("gif", g);
                detailActCls.putExtra("video", v);
                startActivity(detailActCls);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");;

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true the banner is hidden whatever
        // the other two flags hold, and when it is false setUpBottomBanner loads an ad.
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        //La función de temporizador debe recibir el argumento
        // de duration convertido en milisegundos.
        // Al reanudar se usa el tiempo restante guardado.

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick rather than the full duration. For example,
                // pausing at 20,400 ms left makes the new timer run 20,400 ms.
                long timerDuration = timeRemaining;

                // Cancels the previous timer before the field is overwritten, so the old one
                // cannot keep ticking unreferenced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns the remaining time into a 0–100 value. duration * 10 is 350,
                            // so 35,000 ms gives 100, 17,500 ms gives 50 and the last sub-350 ms
                            // gives 0.
                            int progress = (int)(millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detiene el temporizador si isPaused está establecido en true o isCanceled está establecido en true
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so spoken cues play unless the setting was stored as
                // false.
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause= getResources().getString(R.string.sn_weiter);
                    // ttsManager is only assigned further down in onCreate, but this listener can
                    // only run after onCreate returns, so it is set by then.
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView button2 = (ImageView) findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick, before it
                // can reach onCountdownFinish and open P6 as well. It also stops onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_next= getResources().getString(R.string.pausa);
                    // The prompt string and the exercise name are joined with no separator between
                    // them.
                    ttsManager.initQueue(sn_next+ejercicioName);
                }
                Intent myIntent = new Intent(M5.this, P5.class);
                M5.this.startActivity(myIntent);
                // Passing 0 for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_next= getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sn_next+ejercicioNext);
                }
                Intent myIntent = new Intent(M5.this, P6.class);
                M5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the exit-confirmation dialog and pauses the timer, which stays stopped if
                // the dialog is dismissed without leaving.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new ImageView.OnClickListener(){
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");
                // The chooser lists every app that accepts plain-text ACTION_SEND, so the user
                // picks where to share.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotar la barra de progreso 180 grados (media vuelta)
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        //Text to speech
        ttsManager = new TTSManager();
        // Must run before any click listener or onCountdownFinish calls initQueue.
        ttsManager.init(this);

        //La función de temporizador debe recibir el argumento de duration, duration está (35), no está en milisegundos,
        // tenemos que convertir (35) a milisegundos y usar esa variable en la función de temporizador.
        long timerDuration = duration * 1000; // 35 seconds in milliseconds

        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detiene el temporizador si isPaused está establecido en true o isCanceled está establecido en true
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish(); // Llama al método cuando el tiempo haya finalizado
            }
        };
        countDownTimer.start();


        // The first ad load is requested at the end of onCreate, and each close triggers a new
        // load. This keeps an ad ready for the exit dialog's show() call.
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
        // performClick runs the continue listener, so resuming after the app returns to the
        // foreground also replays the spoken continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. A countdown the user had already paused, or a
        // screen being left, is not auto-resumed in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the screen. The dialog's exit button decides
        // that, and the timer stays paused until continue is tapped.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de diálogo "Cancelar rutina"
    private class DialogCerrarRutina {
        /**
         * The dialog is cancelable, so Back or an outside tap dismisses it just as the close and
         * continue buttons do. In every such case the countdown stays paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the routine screen first, then shows the interstitial when the
                    // monthly flag is false, before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), C5N2E14.class));
                    if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as canceled so the onStop that follows finish() does not
                    // set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }


    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);
        // "pito" defaults to true, like "voz", so the whistle plays unless it was turned off.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String sn_next= getResources().getString(R.string.pausa);
            ttsManager.initQueue(sn_next + ejercicioNext);
        }
        // Finishing removes this exercise from the back stack, so Back on P6 does not return here.
        Intent myIntent = new Intent(M5.this, P6.class);
        M5.this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false. The listener callbacks are empty, so load
        // results have no effect on the screen.
        AdRequest mAdBottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mAdBottomBannerRequest);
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
        // The null check covers the case where onCreate never reached findViewById. The pause and
        // destroy overrides below use the same guard.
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

    /**
     * Each load replaces the pending ad with a fresh request, and it is called both at startup and
     * after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}

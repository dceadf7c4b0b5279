/*
 * Runs one timed exercise screen: it shows the exercise title and animated GIF, counts down 40
 * seconds with a progress bar and a seconds label, and then moves on to the P4 activity. The
 * pause, continue, skip, exit, info and share buttons talk to the countdown through the shared
 * flags isPaused and isCanceled and the field timeRemaining. A running timer checks these flags on
 * every tick and cancels itself, and continuing always builds a new timer from timeRemaining.
 * Lifecycle callbacks pause and resume the countdown and the banner ad. Subscription flags in a
 * private preference file decide whether the banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
//Widget
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo, ejercicioNext;
    /**
     * The progress bar and the seconds label are assigned near the end of onCreate, before the
     * first timer starts. Both timer callbacks write to them on every tick.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is set to 40 in onCreate and is used both for the start time
     * in milliseconds and for scaling the progress bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Setting this flag does not stop the timer right away. The timer's next onTick, which comes
     * at most about 100 ms later, sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is leaving for another screen. Like isPaused, it makes any running
     * timer cancel itself, and it also keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * The milliseconds left as of the last tick that was not paused. It stays 0 until the first
     * tick, and the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so that onStart resumes it once. A pause
     * made by the user before leaving is not auto-resumed.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE. This file holds only the subscription flags, while the voice and
     * whistle settings are read from the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item that was never saved reads as false, so the user counts as unsubscribed until a flag
     * is stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String ItemName) {
        return getPreferenceObject().getBoolean(ItemName, false);
    }

    public void saveSubscribeItemValueToPref(String ItemName, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(ItemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z42);
        ejercicioDesc = getResources().getString(R.string.Desc_z42);
        ejercicioGif = "z42.gif";
        ejercicioVideo = "KM56YRZ-RJ8";
        ejercicioNext = getResources().getString(R.string.z52);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_13);

        TextView titulo = (TextView)findViewById(R.id.titulo);
            titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty,
        // but the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }


        // These final copies let the anonymous click listener below capture the exercise data to
        // pass to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent myInfoDetail = new Intent(M3.this, DetailActCls.class);
                myInfoDetail.putExtra("titulo", titu);
                myInfoDetail.putExtra("desc", des);
                myInfoDetail.putExtra("gif", gif);
                myInfoDetail.putExtra("video", video);
                startActivity(myInfoDetail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 40 seconds, which is 40000 ms at the timer start below.
        duration = Integer.parseInt("40");

//Boton info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13NoEquip(M3.this);
            }
        });

//Anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome. When it is true, every branch sets the
        // banner to GONE. When it is false, a banner ad is loaded.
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

//Boton Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long one = 100;
                long temp = timeRemaining;
                // Cancelling first makes sure only one timer is ever left ticking after a resume.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(temp, one) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Gives the percentage of time left. With duration 40 the divisor is
                            // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so spoken cues play unless the user has
                // turned them off. ttsManager is created later in onCreate, but it is only used
                // here on a click.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

//Boton Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused=true;
            }
        });

//Boton Saltar
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = M3.this.getResources().getString(R.string.pausa);
                    String nombre = M3.this.ejercicioName;
                    ttsManager.initQueue(text + nombre);
                }
                Intent ejMinus = new Intent(M3.this, P3.class);
                M3.this.startActivity(ejMinus);
                M3.this.overridePendingTransition(0, 0);
                M3.this.finish();
            }
        });

//Boton Saltar
        ImageView buttonPass = (ImageView) findViewById(R.id.right);
        buttonPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = M3.this.getResources().getString(R.string.pausa);
                    String nombre = M3.this.ejercicioNext;
                    ttsManager.initQueue(text + nombre);
                }
                Intent ejPlus = new Intent(M3.this, P4.class);
                M3.this.startActivity(ejPlus);
                M3.this.overridePendingTransition(0, 0);
                M3.this.finish();
            }
        });

//Boton Salir
        ImageView buttonEXIT = (ImageView) findViewById(R.id.buttonClose);
        buttonEXIT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

//Boton Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Share Functionality
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                M3.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

//// Time ///////////
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction it fills in, while the progress
        // value still counts down from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // The TTS manager has to exist before any timer callback or button calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long seconds = duration * 1000;
        long one = 100;

        // The first countdown starts as soon as the activity is created, with no button press. Its
        // callbacks match the ones used by the continue button.
        countDownTimer = new CountDownTimer(seconds, one) {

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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

//Anucio completo
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(adUnitId);
        if (mInterstitialAd.isLoaded()) {
        }else{
        }
        // Loading a new ad each time the interstitial closes keeps one ready for the next time the
        // exit dialog shows it.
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
        // The flag is cleared before the click so that this resume happens only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. Here the timer is
        // cancelled directly rather than waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

//Mensaje al salir por onBackPressed
    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//Accion al final del contador
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String text = M3.this.getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(text + nombre);
        }
        Intent ejPlus = new Intent(this, P4.class);
        startActivity(ejPlus);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Used only when the user is unsubscribed. Both listener callbacks are empty, so loading needs
     * no follow-up work here.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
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
     * Its constructor builds and shows the exit dialog right away. Callers create it only for that
     * side effect and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back dismisses it,
            // just like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ATT = new Intent(getApplicationContext(), Cl13Act.class);
                    M3.this.startActivity(ATT);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Adds the constant DEVICE_ID as a test device on every request. The first request is made in
     * onCreate, and later ones come from the interstitial's close listener.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}

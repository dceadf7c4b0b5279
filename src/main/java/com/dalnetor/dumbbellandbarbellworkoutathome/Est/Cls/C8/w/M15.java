/*
 * Runs one timed exercise screen. It shows the exercise title, a looping GIF read from assets, a
 * 25-second countdown with a reversed progress bar, and spoken cues. onCreate wires every control
 * and starts the first timer at once. The start button rebuilds a timer from timeRemaining, while
 * pause, info, close, share and back only raise isPaused or isCanceled, which the next tick reads
 * to cancel the running timer. Subscription flags in the MyPrfDB store decide whether the bottom
 * banner and the exit interstitial are used. The default preferences decide whether voice and
 * whistle cues play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back. Each onTick checks it and cancels the timer, so a
     * pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * onTick treats it exactly like isPaused. Only the start button clears it, together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from each tick that isn't cancelled. The start button uses it as
     * the start value when it rebuilds the timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds, set to 25 in onCreate. The progress divisor duration * 10 relies
     * on it being non-zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Subscription flags live in the private MyPrfDB file, which is separate from the default
     * preferences that hold the voz and pito settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so it counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().
                putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle intent){
        super.onCreate(intent);
        // Locking portrait keeps rotation from recreating the activity, which would rerun onCreate
        // and restart the countdown from 25 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Ejercicio
        ejercicioName = getResources().getString(R.string.est_54);
        // These locals are effectively final copies, so the info listener below can capture them
        // for the detail screen extras.
        String titulo = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_est_54);
        String desc = ejercicioDesc;
        ejercicioGif = "est_54.gif";
        String gif = ejercicioGif;
        ejercicioVideo = "Xwr91DKy9-k";
        String video = ejercicioVideo;

        // The shared layout has slots ejer8 to ejer15; all eight are hidden below on this screen.
        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11= findViewById(R.id.ejer11);
        ejer12= findViewById(R.id.ejer12);
        ejer13= findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15= findViewById(R.id.ejer15);


        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        ImageView back = (ImageView) findViewById(R.id.image);
        back.setImageResource(R.drawable.est_clases_08);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. On IOException the view gets
            // no bytes, and the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Re-reads the default preferences, the same store assigned in onCreate. The timer
                // is then marked paused, so it cancels on its next tick while the detail screen is
                // open.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M15.this.startActivity(intent);
            }
        });

        //Render Tools
        ImageView tool7 = (ImageView) findViewById(R.id.ejer7);
        tool7.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "25";
        String largo = dur;
        duration = Integer.parseInt(largo);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks for the other plans set the same GONE again. When it is false the banner ad is
        // loaded.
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
        // Button de playear
        ImageView startButton = (ImageView) findViewById(R.id.continuar);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Iniciar cronometro
                if (countDownTimer != null) {
                    // The earlier timer is cancelled before it is replaced, so two timers never
                    // tick the same views.
                    countDownTimer.cancel();
                }
                // Resumes from the last saved remainder, not from the full duration, with a 100 ms
                // tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, so 24999 ms shows 24.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 0..100. With duration 25 the divisor is 250,
                            // so 25000 ms gives 100, 12500 gives 50 and 249 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when the voz setting was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String tit = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tit);
                }
            }
        });
        //Boton PAUSA
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tit= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tit);
                }
                // The timer isn't cancelled here. onTick sees the flag on its next tick, cancels
                // itself and leaves timeRemaining at the last shown value, so start resumes from
                // there.
                isPaused = true;
            }
        });

        //Boton anterior
        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled stops the countdown before P15 opens.
                // overridePendingTransition(0, 0) after startActivity swaps the screens without
                // animation, and finish removes this one.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tit= getResources().getString(R.string.pausa);
                    String itemTitle= ejercicioName;
                    ttsManager.initQueue(tit+ itemTitle);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        // The right arrow is hidden on this screen, so the left arrow is the only navigation
        // button.
        rightButton.setVisibility(View.GONE);

        //Boton CERRAR Dialog
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            //CERRAR
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference isn't kept. The
                // countdown is paused while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through a chooser. The GIF and countdown
                // are paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String linkPlayStore = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, linkPlayStore);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Se crea el tiempo / timer para el ejercicio en segundos y se pasa a milisegundos
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains from the other side as progress falls from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // ttsManager must exist before any button click, since every voice cue calls initQueue on
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // Creating a new countdown timer
        long rest = 1000 * duration;
        countDownTimer = new CountDownTimer(rest, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an ad is closed, the listener requests a fresh one, so a later exit has an ad
        // loading. The first load is requested just below.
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
        // The GIF animation follows visibility: it starts in onStart and stops in onStop. The
        // countdown itself isn't touched by either.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Boton BACK = CERRAR
    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving. Only the
        // dialog's Salir button finishes the activity.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. Resets the bar to 0, shows the end text and stops the
     * GIF. The whistle and the spoken end cue play when pito and voz are on, and both default to
     * on.
     */
    private void onCountdownFinish() {
        int progress = 0;
        progressBar.setProgress(progress);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Alert tone
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tit= getResources().getString(R.string.end);
            ttsManager.initQueue(tit);
        }
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Builds, wires and shows the exit dialog in its constructor. As an inner class it reaches the
     * activity's flags, preferences and interstitial directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back dismisses it like Continuar and the close icon. None of these
            // restart the countdown, which stays paused until start is pressed.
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
            // Opens C8Act and shows the interstitial only when the monthly flag is false.
            // isCanceled stops the countdown, and the dialog is dismissed and this activity
            // finished.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C8Act.class));
                    //anuncios
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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

    // Requests a new interstitial ad
    private void requestNewInterstitial() {
        // Every request carries the fixed test device id. Each call starts a new load into the
        // same interstitial object.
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
        // Both callbacks are empty, so loading has no effect beyond the banner view itself.
        mBottomBanner.setAdListener(new AdListener () {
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
        // mBottomBanner is looked up in onCreate even for subscribers, so it is normally non-null
        // here. The banner is resumed and paused with the activity.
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
        // Cancels the timer that countDownTimer refers to last. An earlier one was cancelled when
        // the start button replaced it.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed step of a workout sequence. It shows the exercise title and an animated GIF read
 * from assets, and counts down 20 seconds with a text readout and a rotated progress bar. When the
 * countdown ends it whistles, speaks the next exercise and opens the next screen. The
 * countDownTimer field is shared by the first start and the continue button, and each tick reads
 * isPaused and isCanceled and cancels the timer when either is set. timeRemaining keeps the last
 * active tick so continue can restart from it, and subscription flags in preferences decide
 * whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.C4N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.DialogInfoClases4Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate. The name, description, GIF and video go to the detail screen,
     * and the next exercise's name is spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Built in onCreate before it returns, so it is ready before any click or tick can use it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Read by every tick: when true, the tick cancels the timer instead of updating the display.
     * Info, detail, share, close, back, pause, left, right and onStop set it, and only continue
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Stops the ticks the same way as isPaused. Left, right and exit set it, and continue clears
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display, which is the value continue
     * builds its new timer from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it and a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * A separate preferences file, opened in private mode (0), that holds the subscription
     * booleans.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {
        return getPreferenceObject().getBoolean(item_name, false);
    }
    /**
     * commit writes synchronously and blocks the caller until the write ends.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        getPreferenceEditObject().putBoolean(item_name, value).commit();
    }

    /**
     * Exercise length in seconds. It sets both the timer's length and the progress scale.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the animation and marks the step paused, so the next tick cancels the
                // timer while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno4(M7.this);
            }
        });

        ejercicioName= getResources().getString(R.string.z52);
        ejercicioDesc= getResources().getString(R.string.Desc_z52);
        ejercicioGif="z52.gif";
        ejercicioVideo="E0H8ps7zvb8";
        ejercicioNext= getResources().getString(R.string.z55);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF is read whole into a byte array. If the asset fails to open, the view stays
        // empty and the countdown still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView)findViewById(R.id.ejer7);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout entrar = (LinearLayout)findViewById(R.id.info);
        entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen. The pause flag stops the countdown, so continue is
                // needed on return.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 20 seconds, which gives a 20000 ms countdown below.
        duration = Integer.parseInt("20");

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden and the nested
        // checks hide it again. When it is false the banner is loaded, whatever the other two
        // flags hold.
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

        ImageView CONTINUAR = (ImageView) findViewById(R.id.continuar);
        CONTINUAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue clears both flags and cancels any earlier timer, so two timers never
                // tick together. It then starts a fresh timer from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // max is 20 * 10 = 200, so 20000 ms left gives progress 100 and 15000
                            // ms gives 75.
                            int max = (duration * 10);
                            int progress = (int) (millisUntilFinished / max);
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
                };
                countDownTimer.start();

                // The voice preference counts as on when it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String textCar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textCar);
                }
            }
        });

        ImageView PAUSA = (ImageView) findViewById(R.id.pausa);
        PAUSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here. The next tick, within 100 ms, sees the flag and
                // cancels it, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textPau = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPau);
                }

                isPaused = true;
            }
        });

        ImageView LEFT = (ImageView) findViewById(R.id.left);
        LEFT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags stop the countdown. The pause prompt plus the current exercise's name
                // is spoken, then the previous screen opens with no transition animation and this
                // one finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textPau = getResources().getString(R.string.pausa);
                    String cuentaAtras = ejercicioName;
                    ttsManager.initQueue(textPau + cuentaAtras);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                M7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView RIGHT = (ImageView) findViewById(R.id.right);
        RIGHT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same as left, but it speaks the next exercise and opens the same screen the
                // countdown opens when it ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textPau = getResources().getString(R.string.pausa);
                    String cuentaAtras = ejercicioNext;
                    ttsManager.initQueue(textPau + cuentaAtras);
                }

                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                M7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses the step while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers a system chooser to send a plain-text message.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms, with a tick every 100 ms.
        final long millisInFuture = (duration * 1000);
        long countDownInterval = 100;

        // The readout truncates to whole seconds, so 19999 ms shows 19 and the last second shows
        // 0.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int max = (duration * 10);
                    int progress = (int) (millisUntilFinished / max);
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause, close, left, right and exit set flags, and the tick ends the timer
                    // here.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created and starts loading here, and the close listener requests a
        // new one each time, so a loaded ad can be ready for the exit button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First interstitial load.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation. If onStop interrupted a running countdown, clicking continue
        // restarts it from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running timer is cancelled directly rather than waiting for a tick, and resumeOnStart
        // records that it should restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour, which would finish the activity, with the exit
        // dialog, and pauses meanwhile.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            // A cancelable dialog with no title and a transparent background. Close, continue and
            // cancel only dismiss it, so the countdown stays paused until the on-screen continue
            // button is pressed.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // Exit opens the plan screen, and the interstitial is shown only when the
                    // monthly flag is false. The nested checks change nothing.
                    Intent intent = new Intent(getApplicationContext(), C4N2E4.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the running countdown on its next tick. The dialog is dismissed and
                    // this activity is finished below.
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

    private void onCountdownFinish() {
        // Empties the bar, plays the whistle if the "pito" preference is on or unset, and speaks
        // the next exercise. It then opens the next screen without animation and finishes this
        // one.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textPau = getResources().getString(R.string.pausa);
            String cuentaAtras = ejercicioNext;
            ttsManager.initQueue(textPau + cuentaAtras);
        }

        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        M7.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Registered as the test device in every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner(){
        // Loads the banner with a request that carries the test device. The listener's callbacks
        // do nothing.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
    public void onResume(){
        super.onResume();
        // Forwards the activity's resume, pause and destroy to the banner so its work follows the
        // activity's lifecycle.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        // Builds a fresh request with the test device and loads the next interstitial into the
        // same object.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}

/*
 * A 30-second exercise countdown screen with an animated asset GIF, pause and resume, spoken and
 * whistle cues, and navigation to the previous or next exercise screen. Pausing, cancelling and
 * resuming all go through the shared flags isPaused and isCanceled. Each running timer reads these
 * flags on every tick and cancels itself once either is set, and it stores the last tick in
 * timeRemaining so the continue button can start a new timer from that point. onStop and onStart
 * use resumeOnStart to pause a running countdown while the screen is hidden and resume it on
 * return. Ads are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    /**
     * Set by pause, info, share, close, back and stop; a running timer cancels itself on its next
     * tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it stops the timer on its next tick, and
     * it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, used as the length of the timer the continue
     * button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running, so onStart knows to
     * resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc;



@Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    setContentView(R.layout.activity_clase_ejercicio);


    ejercicio0Name = getResources().getString(R.string.est_64);
    ejercicioName = getResources().getString(R.string.est_75);
    ejercicioDesc = getResources().getString(R.string.Desc_est_75);
    ejercicioGif = "est_75.gif";
    ejercicioVideo = "NUz54yGW9to";

    ejer8 = (ImageView) findViewById(R.id.ejer8);
    ejer9 = (ImageView) findViewById(R.id.ejer9);
    ejer10 = (ImageView) findViewById(R.id.ejer10);
    ejer11 = (ImageView) findViewById(R.id.ejer11);
    ejer12 = (ImageView) findViewById(R.id.ejer12);
    ejer13 = (ImageView) findViewById(R.id.ejer13);
    ejer14 = (ImageView) findViewById(R.id.ejer14);
    ejer15 = (ImageView) findViewById(R.id.ejer15);

    // These eight indicator images are hidden on this screen.
    ejer8.setVisibility(View.GONE);
    ejer9.setVisibility(View.GONE);
    ejer10.setVisibility(View.GONE);
    ejer11.setVisibility(View.GONE);
    ejer12.setVisibility(View.GONE);
    ejer13.setVisibility(View.GONE);
    ejer14.setVisibility(View.GONE);
    ejer15.setVisibility(View.GONE);

    TextView titulo = (TextView) findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the exception is swallowed and the screen carries on
        // without an animation.
        try {
        byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(gifBytes);
        gifImageView.startAnimation();
    } catch (IOException e) {
    }

    ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
    ejer6.setImageResource(R.drawable.ic_ejercicios);
    ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    ImageView image = (ImageView) findViewById(R.id.image);
    image.setImageResource(R.drawable.est_clases_10);

    //abrir mas info sobre ejercicio
    final  String title = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;

    LinearLayout info = (LinearLayout) findViewById(R.id.info);
    // Opens the detail screen after pausing. isPaused is already true when onStop runs, so no
    // automatic resume is armed, and the countdown stays paused until continue is tapped.
    info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(P6.this, DetailActCls.class);
            intent.putExtra("titulo",title);
            intent.putExtra("desc",desc);
            intent.putExtra("gif",gif);
            intent.putExtra("video",video);
            startActivity(intent);
        }
    });

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    // The banner is hidden whenever the monthly flag is set, whatever the other two flags hold;
    // only when it is false is a banner ad loaded.
    if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
        mBottomBanner.setVisibility(View.GONE);
        if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
        }
    } else {
        setUpBottomBanner();
    }

    TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is 30 seconds.
        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
    ttsManager=new TTSManager();
    ttsManager.init(this);

    // 30 * 1000 = 30000 ms in total, with a tick every 100 ms.
    long valor1 = duration * 1000;
    countDownTimer = new CountDownTimer(valor1,100) {
        @Override
        public void onTick(long millisUntilFinished) {

            // Pausing works by cancelling the timer from inside its own tick; timeRemaining keeps
            // the value from the previous tick.
            if (isPaused || isCanceled) {
             cancel();
            } else {
                // Integer division shows whole seconds, for example 29950 ms displays as 29.
                textView.setText("" + millisUntilFinished / 1000);
                // Dividing by duration * 10 = 300 maps 30000 ms to 100 and 15000 ms to 50, so
                // progress runs from 100 down to 0.
                int progress = (int) (millisUntilFinished/(duration*10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }
        }
        @Override
        public void onFinish() {
            // The whistle and voice cues default to on when the preference keys are absent.
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String toSpeak = ejercicioName;
                ttsManager.initQueue(toSpeak);
            }
            progressBar.setProgress(0);
            Intent intent = new Intent(P6.this, M6.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            // finishAffinity closes this screen and the activities below it in the task, so the
            // next exercise starts a fresh stack.
            finishAffinity();
        }
    }.start();

    ImageView salir = (ImageView) findViewById(R.id.buttonClose);
    salir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog builds and shows itself in its constructor; the countdown is paused until
            // the user continues or exits.
            new DialogCerrarRutina(P6.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });

        ImageView SHARE = (ImageView) findViewById(R.id.buttonShare);
        SHARE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
            startActivity(shareIntent);
            }
        });

    // Resumes by replacing the old timer with a new one of length timeRemaining. onStart also
    // triggers it through performClick after an interrupted countdown.
    ImageView continuar = (ImageView) findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sharedPref.getBoolean("voz", true)) {
                String toSpeak = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(toSpeak);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

         // Cancelling the previous timer first keeps two timers from ticking against the same
         // views and fields.
         if (countDownTimer != null) {
             countDownTimer.cancel();
         }
         // Same tick and finish logic as the first timer. Progress is still divided by the full
         // duration, so a timer started at 12000 ms resumes the bar at 40.
         countDownTimer = new CountDownTimer(timeRemaining,100) {
             @Override
             public void onTick(long millisUntilFinished) {

                 if (isPaused || isCanceled) {
                     cancel();
                 } else {
                     textView.setText("" + millisUntilFinished / 1000);
                     int progress = (int) (millisUntilFinished/(duration*10));
                     progressBar.setProgress(progress);
                     timeRemaining = millisUntilFinished;
                 }
             }
             @Override
             public void onFinish() {
                 if (sharedPref.getBoolean("pito", true)) {
                     SoundPool.playWhistle(getApplicationContext());
                 }
                 if (sharedPref.getBoolean("voz", true)) {
                     String toSpeak = ejercicioName;
                     ttsManager.initQueue(toSpeak);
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

    ImageView pausa = (ImageView) findViewById(R.id.pausa);
    // Pauses without cancelling, so continue can pick up from timeRemaining.
    pausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String toSpeak = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(toSpeak);
            }
        }
    });

    ImageView left = (ImageView) findViewById(R.id.left);
    // Goes back to the previous exercise screen and announces ejercicio0Name. It uses finish
    // rather than finishAffinity, so only this screen closes.
    left.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String toSpeak = ejercicio0Name;
                ttsManager.initQueue(toSpeak);
            }
            Intent intent = new Intent(P6.this, M5.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }
    });

    ImageView right = (ImageView) findViewById(R.id.right);
    // Skips to the next exercise screen, the same target onFinish uses, but without the whistle
    // and progress reset.
    right.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String toSpeak = ejercicioName;
                ttsManager.initQueue(toSpeak);
            }
            Intent intent = new Intent(P6.this, M6.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }
    });

        //begin of ads//
        //INICIO ANUNCIO INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Requesting a new ad when one is closed keeps an interstitial loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();
        //end of ads//
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
            // Only a countdown that is actually running is paused here and marked for resumption;
            // one already paused by the user stays paused after returning.
            super.onStop();
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

        /**
         * Built only for its side effect. Close and continue just dismiss the dialog and leave the
         * timer paused; exit leaves the routine.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(final Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cerrar_rutina);
                final ImageView BUTTON_CLOSE = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                final Button BUTTON_EXIT = (Button) dialog.findViewById(R.id.buttonSalir);
                final Button BUTTON_GO_ON = (Button) dialog.findViewById(R.id.buttonContinuar);

                BUTTON_CLOSE.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Opens the class screen and shows the interstitial only when the monthly flag is
                // false. It then cancels the countdown and closes this screen.
                BUTTON_EXIT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), C10Act.class));
                    // Only the monthly flag decides here; the inner calls change nothing and their
                    // results are not used.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                        isCanceled = true;
                        dialog.dismiss();
                        finish();
                    }
                });

                BUTTON_GO_ON.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Each call starts a fresh load, so a later show uses whichever ad this load produced.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * Only called when the monthly flag is false, so a subscribed user never loads a banner.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subscribeID, boolean value) {
        this.getPreferenceEditObject().putBoolean(subscribeID, value).commit();
    }

    /**
     * A missing key reads as false, so an ID never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeID) {
        return this.getPreferenceObject().getBoolean(subscribeID, false);
    }

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the private file mode, so only this app reads this preference file.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

        private SharedPreferences.Editor getPreferenceEditObject() {
            SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
            return pref.edit();
        }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is checked for null because these callbacks only forward lifecycle events to
        // it.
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

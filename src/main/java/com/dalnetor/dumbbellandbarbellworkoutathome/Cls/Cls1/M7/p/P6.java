/*
 * Runs one timed exercise screen: it shows a GIF from the app assets and a 40-second countdown
 * with a progress bar, speaks cues through TTSManager, and opens M6 when the countdown ends, or M5
 * or M6 from the arrow buttons. The pause, play, close, info and share handlers share two flags,
 * isPaused and isCanceled. Once either flag is set, a running timer cancels itself on its next
 * tick, and play builds a new timer from timeRemaining. onStop and onStart reuse the same path:
 * they pause on stop and click the play view on start. Ads are skipped when any of three
 * subscription flags in the MyPrfDB preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /**
     * Exercise texts and asset names are set once in onCreate; final copies of them go to the
     * detail screen as extras, and ejercicio0Name is spoken on the back arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * If either flag is true, a running timer cancels itself on its next tick; the arrow buttons
     * and the dialog's leave button also set isCanceled, and play clears both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last remaining millis seen by an unpaused tick, starting at 0; play restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown that the
     * stop interrupted.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the basis of the progress divisor in every tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /*
        METODOS PARA OBTENER PREFERENCIAS.
    */

    // getPreferenceObject : Acceder a las preferencias SharePreferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // getPreferenceEditObject : Editar datos clave-valor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // getSubscribeItemValueFromPref : Obtener dato clave-valor
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with nothing stored counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // saveSubscribeItemValueToPref : Guardar dato clave-valor
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to storage before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /*
    FIN DE METODOS PARA OBTENER PREFERENCIAS
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = this.getResources().getString(R.string.z15);
        ejercicioName = this.getResources().getString(R.string.z18);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z18);
        ejercicioGif = "z18.gif";
        ejercicioVideo = "2lynchmmi9k";

        TextView textV = (TextView) findViewById(R.id.titulo);
        textV.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be opened or read, the exception is swallowed and the GIF view stays
        // without animation; the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the details stops the GIF and sets isPaused, so the timer cancels on its
                // next tick; the play button resumes it later.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);

        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing DC1ActM7 is the whole action here; the local reference is not used
                // afterwards.
                DC1ActM7 dc1 = new DC1ActM7(P6.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription keys hides the banner; an ad is requested only when
        // all three read false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView tv = (TextView) findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This local String shadows the duration field, which is why the parsed value is assigned
        // through this.
        String duration = "40";

        this.duration = Integer.parseInt(duration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();

        ttsManager.init(this);

        // For example, 40 seconds becomes 40000 ms.
        long durationInMillis = this.duration * 1000L;

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The pause handlers only set flags, and this check is what cancels the timer;
                // timeRemaining then keeps the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration times 10, which is 400 for 40 s, so 40000 ms gives
                    // 100 and 20000 ms gives 50: the bar shows the remaining share scaled to
                    // 0-100.
                    int progress = (int) (millisUntilFinished / (P6.this.duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice both default to on when their keys have never been stored.
                if(sharedPref.getBoolean("pito", true)){

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);

                // A 0, 0 transition switches to M6 without animation.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity.
                finishAffinity();

            }
        }

                .

                        start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View view) {
                // Constructing the dialog shows it; the GIF stops and the timer pauses while the
                // dialog is open.
                DialogCerrarRutina di = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String message ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);

        play.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored while the timer runs, so a second timer is never started next
                // to a live one.
                if (!isPaused && !isCanceled) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining is only set by an unpaused tick, so this is the countdown's last
                // recorded position.
                long duration = timeRemaining;

                // The old timer is cancelled before the field is replaced, so only the new one
                // keeps ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer; the divisor still uses
                // the full duration, so a resume at 25000 ms shows 25000 / 400 = 62 instead of
                // restarting at 100.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (P6.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);

        pause.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                // Pause only sets the flag and speaks the cue; the timer stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pre = (ImageView) findViewById(R.id.left);

        pre.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View view) {

                // isCanceled is set as well as isPaused, so the old timer cancels itself on its
                // next tick instead of reaching onFinish and opening M6 after this screen has
                // moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The back arrow speaks ejercicio0Name, while the forward arrow and onFinish
                    // speak ejercicioName.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish is used here rather than finishAffinity, so the activities below stay on
                // the back stack.
                finish();
            }
        });

        ImageView nex = (ImageView) findViewById(R.id.right);

        nex.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is loaded now and again after each close, so the dialog's leave button
        // has one to show.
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

    /**
     * All the work happens in the constructor: it builds the dialog, wires its buttons and shows
     * it, so creating an instance is enough.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog just as cerrar and continuar do; the screen stays paused
            // because the caller already set isPaused, and play resumes it.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaving starts C1ActM7, shows the interstitial to non-subscribers, marks the
                    // screen as canceled and finishes this activity.
                    Intent i = new Intent(getApplicationContext(), C1ActM7.class);
                    startActivity(i);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Subscribed: no interstitial
                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        // Subscribed: no interstitial
                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        // Subscribed: no interstitial
                    }else{
                        // Reached only when all three subscription keys read false.
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();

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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play handler, which goes ahead because onStop set isPaused.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is recorded for resume; a countdown the user already paused stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dc = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // addTestDevice registers DEVICE_ID with the request builder before the banner loads.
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
        // The banner follows the activity lifecycle, including when it is hidden for subscribers,
        // because it still exists in the layout.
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
     * A fresh request is built on each call; this runs from onCreate and after each interstitial
     * is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}

/*
 * Runs a 10-second rest countdown before a giant-set exercise, showing the exercise's GIF, a
 * draining progress bar and the seconds left. When the countdown ends it whistles, speaks the
 * exercise name and opens MainActivity6. The flags isPaused and isCanceled, together with
 * timeRemaining, link the timer to the buttons: pausing sets a flag that makes the next tick
 * cancel the timer, and continuing builds a new timer from the last recorded remaining time.
 * onStop and onStart use that same path to suspend and resume the countdown while the screen is
 * hidden. Ads are shown or skipped depending on a subscription flag in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Left and right arrows jump straight to the previous or next exercise screen, and the close
 * dialog returns to Clase4ActivityNivel_3.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * ejercicioName is spoken on finishing or going right, and ejercicio0Name on going left to
     * MainActivity5.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioGif, ejercicioVideo, ejercicioDesc;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. Both the starting millisecond total and the progress divisor
     * are derived from it.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action and read by each tick, so a running timer stops itself at the
     * next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left, so the timer cancels itself and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds, updated only while running. Continuing restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was actually running, so onStart resumes only a countdown
     * that the stop itself interrupted.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on each ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is the private mode, so only this app reads the subscription flags in this file.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m7_7);
        ejercicioName = getResources().getString(R.string.man_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_22);
        // Asset file name. It is loaded below and also passed on to the detail screen.
        ejercicioGif = "man_m7_22.gif";
        ejercicioVideo = "CoQBvYXcNzs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into bytes for GifImageView. If the asset cannot be opened,
        // the view simply stays without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }

        ImageView clase1 = (ImageView) findViewById(R.id.ejer6);
        clase1.setImageResource(R.drawable.ic_ejercicios);
        clase1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);

        // Final local copies let the anonymous listener capture the values for the detail screen's
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown, and it resumes only through the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_6.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden; otherwise an
        // ad is loaded into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) switches live in the default preferences, not in
        // PREF_FILE, and both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a turn so it is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        // Ten seconds gives 10000 ms as the timer's start. Ticks come every 100 ms.
        long time = duration * 1000;

        ImageView myImageButtonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        myImageButtonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the giant-set info dialog also pauses the countdown.
                new DialogInfoGiantSet(Pause_6.this);
            }
        });

        // The first timer starts as soon as the screen is created. The continue button may later
        // replace it with a new one.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long timeUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100. For example,
                    // 7300 ms left gives 7300 / 100 = 73, and the label shows 7300 / 1000 = 7.
                    int progress = (int) (timeUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeUntilFinished;
                }

            }
            @Override
            public void onFinish() {
                // Sound cues are played before navigating, and each one can be switched off in
                // settings.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it of the same affinity, so
                // going back from MainActivity6 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView myImageButtonCerrar = (ImageView)findViewById(R.id.buttonClose);
        myImageButtonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens first, and the countdown is paused as well, so it cannot finish
                // behind the dialog.
                new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView myImageButtonShare = (ImageView)findViewById(R.id.buttonShare);
        myImageButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView myImageButtonContinuar = (ImageView)findViewById(R.id.continuar);
        myImageButtonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This is also reached from onStart through performClick, so an automatic resume
                // speaks the continue phrase too when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // This cancels a timer that is still running. Resuming starts a new timer
                // from timeRemaining, and the flags are cleared first so that the new timer's
                // ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long timeUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeUntilFinished / 1000));
                            // Same mapping as the first timer. It uses the full duration, so the
                            // bar continues from where it stopped rather than refilling.
                            int progress = (int) (timeUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeUntilFinished;
                        }

                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this , MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView myImageButtonPausa = (ImageView)findViewById(R.id.pausa);
        myImageButtonPausa.setOnClickListener(new View.OnClickListener() {
            // Pausing only sets the flag and stops the GIF. The running timer cancels itself at
            // its next tick, and timeRemaining keeps that tick's value.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView myImageButtonLeft = (ImageView)findViewById(R.id.left);
        myImageButtonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself instead of reaching
                // onFinish and opening MainActivity6 after this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // finish() closes only this screen, unlike finishAffinity in onFinish.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView myImageButtonRight = (ImageView)findViewById(R.id.right);
        myImageButtonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is loaded now so that it can be shown at once when the user exits
        // through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested so that the next show has an ad
        // ready.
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
        // Cleared before the click so that a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue press restarts the countdown from timeRemaining through the
            // same code path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped here and flagged for resume. One
        // the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly: it opens the exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building an instance shows the dialog; the object is not kept afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing the dialog by tapping outside or pressing back, like its close and continue
            // buttons, only dismisses it, so the countdown stays paused until the continue button
            // on the screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The dialog is dismissed and this activity finished below. Setting
                    // isCanceled stops the countdown so that its onFinish cannot open
                    // MainActivity6 over the screen just started.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
                    // As with the banner, the interstitial is shown only when the monthly flag is
                    // false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    /**
     * Used both for the first load and for reloading after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called only when the monthly subscription flag is false, and the listener callbacks do
        // nothing.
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
        // The banner's own pause, resume and destroy follow this activity's lifecycle. The null
        // checks cover a banner view that was not found.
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

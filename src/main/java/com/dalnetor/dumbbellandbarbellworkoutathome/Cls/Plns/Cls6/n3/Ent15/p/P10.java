/*
 * Runs one timed exercise step. It shows the exercise title and a looping GIF, and counts 45
 * seconds down on a text field and a progress bar. At zero it calls SoundPool.playWhistle and
 * queues the exercise name to TTSManager, each only if its default-preference flag is on, then
 * moves to M10. The shared flags isPaused and isCanceled stop the countdown: each tick checks them
 * and cancels the timer. timeRemaining keeps the last ticked value, so the continue button can
 * start a new timer from there. onStop pauses a running countdown and onStart resumes it. Ads are
 * requested only when the monthly subscription flag is unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {
    /**
     * Step length in whole seconds. It is also the base of the progress divisor, so it must not be
     * zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that halts or leaves the step; the running timer's next tick sees it
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by the previous and next buttons and the exit dialog; the continue button clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. Continue restarts from this value, and it
     * stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;


    /**
     * Subscription flags are kept in the preference file PREF_FILE opened with mode 0. This is
     * separate from the default preferences, which hold the pito and voz sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the calling thread waits until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog does not stop the timer itself: setting isPaused makes the next
                // tick cancel it, and only continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(P10.this);
            }
        });

        // The first exercise's name; it is announced only when the previous button sends the user
        // to M9.
        ejercicio0Name = getResources().getString(R.string.z01);


        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is ignored and leaves the GIF view empty; onStart still calls
        // startAnimation on it.
        try {
            byte[] decodedStringGifImageView = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(decodedStringGifImageView);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer10 marker with colorRojo, keeping the icon's shape through SRC_IN.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicio = findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_06);


        LinearLayout infoClick = (LinearLayout)findViewById(R.id.info);
        infoClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);

                startActivity(intent);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is set, the banner is hidden, and the
        // inner checks only hide it again. When it is unset, the banner ad is requested. The
        // biyearly or yearly flag on its own never hides the banner.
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


        String textRemaining = getResources().getString(R.string.preparate);
        TextView text_view_pause = findViewById(R.id.textPausa);
        text_view_pause.setText(textRemaining);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 45 seconds, so the first timer runs for 45000 ms.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so the falling progress value drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int mili = duration * 1000;

         // Ticks every 100 ms. With duration 45 the progress divisor is 450: 45000 ms left gives
         // 100, 22500 ms gives 50, and 450 ms gives 1. The text shows whole seconds by integer
         // division, so 22999 ms shows 22.
         countDownTimer = new CountDownTimer(mili, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int time = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(time);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled timer stops itself here rather than in the click
                    // handlers, so timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String textE = ejercicioName;
                    ttsManager.initQueue(textE);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the activities below it in the task with
                // the same affinity, so back navigation cannot return into the finished step.
                finishAffinity();
            }

        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon behaves like the back key: it opens the exit dialog and pauses
                // the countdown.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareNow = findViewById(R.id.buttonShare);
        shareNow.setOnClickListener(new View.OnClickListener() {
            // Sharing pauses like the other controls. Because isPaused is already true when onStop
            // runs, onStart will not resume the countdown, and it stays stopped until continue is
            // pressed.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });




        // The view with id continuar resumes and the one with id pausa pauses.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String textE = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textE);
                }
                //******* start animacion
                gifImageView.startAnimation();


                isPaused = false;
                isCanceled = false;
                // A new timer is built from timeRemaining, because the old one has already
                // cancelled itself on a paused tick; it is also cancelled here in case it is still
                // running. The progress formula still divides by the full duration. A resume at
                // 20000 ms therefore continues at progress 44 instead of refilling the bar.
                long timeInMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int time = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(time);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textE = ejercicioName;
                            ttsManager.initQueue(textE);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //******* stop animacion
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textE = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textE);
                }
            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that any later tick of the running timer cancels it
                // instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textE = ejercicio0Name;
                    ttsManager.initQueue(textE);
                }
                // Going back starts M9 and finishes only this activity, unlike the end of the
                // countdown, which uses finishAffinity.
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textE = ejercicioName;
                    ttsManager.initQueue(textE);
                }
                // Skipping ahead reaches the same M10 as the end of the countdown, but without the
                // whistle and with finish() instead of finishAffinity.
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



            // The interstitial is loaded ahead of time so the exit dialog can show it. After each
            // close a new ad is requested, so a later show has one ready.
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // The ad unit ID for interstitial ad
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

    //GIF Images Animation
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming by clicking continue reuses its logic, including the resume announcement
            // when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused when the
        // activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the step. It opens the exit dialog and pauses, and dismissing that
        // dialog leaves the countdown paused.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Like the info dialog, it is built and shown on construction. As an inner class, its buttons
     * can reach this activity's flags, preferences and interstitial.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exiting closes this task's activities with the same affinity and opens
                    // Clase6Nivel3Entreno15; the dialog is not dismissed first.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));

                    // As with the banner, only the monthly flag matters: when it is set the nested
                    // checks do nothing, and otherwise the interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else{
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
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

    private void requestNewInterstitial() {
        // Each ad request registers DEVICE_ID as a test device with the builder.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The banner's listener callbacks are empty, so load and close events have no effect here.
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

    /**
     * Name of the preference file holding the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Banner Ad
    @Override
    public void onResume() {
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy, even when hidden for subscribers.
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
}

/*
 * Runs one timed exercise step of a workout screen: it shows the exercise name, a GIF read from
 * assets, and a countdown of duration seconds drawn as a number and a rotated progress bar. The
 * countdown timers read the shared isPaused and isCanceled flags on every tick. Pausing, the info,
 * detail and share buttons, and the close dialog set these flags so the next tick cancels the
 * timer, and timeRemaining keeps the last value. The continue button builds a new timer from
 * timeRemaining. When the time runs out or skip is pressed the screen opens P4, back opens P3, and
 * the next exercise name is spoken if voice is enabled.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity
{
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public  static final  String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created and first requested in onCreate, requested again after each close, and shown only
     * from the exit button of the close dialog.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * These exercise fields are filled once in onCreate; ejercicioNext is the name spoken when
     * moving on to P4.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the step in seconds; ticks divide the remaining milliseconds by duration * 10, so
     * with 40 the bar value goes from 40000 / 400 = 100 down to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, detail, share and dialog actions; a timer tick that sees it true cancels
     * its own timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through back, skip or the dialog exit, so a running timer stops on its next
     * tick; only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a tick; the continue button starts the new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it but leaves
     * a manual pause in place.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both read with
     * true as the default.
     */
    private SharedPreferences sharedPref;
    /**
     * Name of a separate private preferences file (mode 0) that holds the subscription flags.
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
     * Returns false when the key has never been stored, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView botonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the countdown freezes while the info dialog
                // is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(M3.this);
            }
        });

        ejercicioName=  this.getResources().getString(R.string.z78);
        ejercicioDesc=  this.getResources().getString(R.string.Desc_z78);
        ejercicioGif= "z78.gif";
        ejercicioVideo= "P4JLDGwpY1w";
        ejercicioNext=  this.getResources().getString(R.string.z01);
        ImageView imagenDia = (ImageView)findViewById(R.id.image);
        imagenDia.setImageResource(R.drawable.clases_04);
        TextView tvSubtitle = (TextView) findViewById(R.id.titulo);
        tvSubtitle.setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; an IOException is swallowed,
        // leaving the view with no animation while the countdown still runs.
        byte[] bytes0 = null;
        try {
            bytes0 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes0);
            gifImageView.startAnimation();
        } catch (
                IOException ignored) {
        }

        // Copies of the exercise data that the detail click listener below puts into the intent
        // extras.
        String titu=ejercicioName;
        String des=ejercicioDesc;
        String g=ejercicioGif;
        String v=ejercicioVideo;

        ImageView ejer3 = (ImageView)findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout  ejercicio3 = findViewById(R.id.info);
        ejercicio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step always lasts 40 seconds.
        duration = Integer.parseInt("40");

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // The banner is hidden when the monthly flag is true, and the inner checks only hide
            // it again; when the monthly flag is false the banner ad is loaded.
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

        ImageView botonitem = (ImageView)findViewById(R.id.continuar);
        botonitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes the step: clears both flags, cancels any earlier timer so two never tick
                // together, and counts down from timeRemaining. Example: paused at 23450 ms, the
                // new timer starts at 23450 and shows 23.
                gifImageView.startAnimation();
                isPaused = false; // Reanudar la cuenta regresiva
                isCanceled = false;

                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 23999 ms shows 23.
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // A tick while paused or canceled stops this timer; timeRemaining
                            // keeps the value from the last running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speech is on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(titulo);
                }

            }
        });

        // Pausing only sets the flag; the timer stops itself on its next tick, at most about 100
        // ms later.
        ImageView botonpausa = (ImageView)findViewById(R.id.pausa);
        botonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(titulo);
                }
                isPaused = true;
            }
        });

        ImageView botonback = (ImageView)findViewById(R.id.left);
        botonback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set first so the running timer stops before P3 is opened without
                // a transition animation and this screen is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo =getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(titulo+name);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView botonskip = (ImageView)findViewById(R.id.right);
        botonskip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as back, but the next exercise name is spoken and P4 is opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo =getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(titulo+name);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView pupup = (ImageView)findViewById(R.id.buttonClose);
        pupup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused reference is enough.
                DialogCerrarRutina cdd = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the step and offers the store link as plain text through the system chooser.
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        }); 
        //--------------------------------INICIO COUNTERDOWN--------------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite side as the value
        // falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // The speech manager is created here; the click listeners set above only use it when
        // clicked, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run: 1000 * 40 = 40000 ms, ticking every 100 ms.
        long millisInFuture = 1000 * duration;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        //------------------------------------INICIO INTERSTITIAL-----------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after every close so a fresh ad is requested for the next show.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // The GIF restarts on every start; if onStop had paused a running countdown, a simulated
        // continue click resumes it from timeRemaining.
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; a countdown the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Shows the close dialog instead of the default back behaviour, so the screen is not
        // finished here.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when a timer finishes: empties the bar, plays the whistle unless "pito" is false,
     * speaks the next exercise name and replaces this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String titulo =getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(titulo+name);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a banner request marked with the test device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }

        });
    }

        /**
         * The banner follows the activity lifecycle: resumed, paused and destroyed along with it.
         */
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

    //---------------------------------------INICIO INTERSTITIAL--------------------------------------

    private void requestNewInterstitial() {
        // Builds a new request each time; called from onCreate and after each interstitial close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

        /**
         * Builds, wires and shows the close dialog in its constructor; it can be cancelled by
         * touching outside, and its transparent window lets the layout draw its own frame.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context) {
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
                        // Closing and continuing only dismiss the dialog and leave isPaused set,
                        // so the countdown stays frozen until the continue button on the screen is
                        // pressed.
                        dialog.dismiss();
                    }
                });
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes this activity and those under it with the same affinity, then
                        // opens C4N1E5; the interstitial is shown only when the monthly flag is
                        // false.
                        finishAffinity();
                        Intent intent = new Intent(getApplicationContext(), C4N1E5.class);
                        startActivity(intent);
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                }
                            }
                        } else {
                            mInterstitialAd.show();
                        }
                        // Ensures the countdown stops on its next tick while the screen is being
                        // finished.
                        isCanceled = true;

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
}

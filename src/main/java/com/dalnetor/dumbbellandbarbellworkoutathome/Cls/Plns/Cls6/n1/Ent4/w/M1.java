/*
 * Runs one timed exercise screen. It shows the exercise title and animated GIF, counts down a
 * fixed 20 seconds with a text timer and a progress bar, and on finish or skip moves to P2 with an
 * optional whistle and spoken cue. Pausing works through the isPaused and isCanceled flags, which
 * every timer tick checks, and the timer cancels itself once either is set; resuming builds a new
 * timer from timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown when
 * the screen leaves view and restart it on return. Banner and interstitial ads load unless the
 * monthly subscription flag is stored as true, and a leave dialog returns to Clase6Nivel1Entreno4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise data is set once in onCreate; ejercicioNext is the name spoken when moving on to
     * the next screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Preferences file holding one boolean per subscription id, separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;


    /**
     * Set by every control that stops the countdown; the running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves or skips; only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick, so it is only as fresh as the last 100 ms
     * tick; the resume button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, which tells onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any sku never stored, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sku, false);

    }

    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(M1.this);


            }
        });

        // Fixed content for this exercise; the GIF name is an asset path read further down.
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView ic = (ImageView) findViewById(R.id.image);
        ic.setImageResource(R.drawable.clases_06);


        TextView textViewtit = (TextView) findViewById(R.id.titulo);
        textViewtit.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view; if it can't be opened, the exception
        // is dropped and the view stays blank without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {


        }


        // Final locals so the info listener can send these values as intent extras.
        final String titulo;
        final String desc;
        final String gif;
        final String video;

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;


        ImageView imageView = (ImageView) findViewById(R.id.ejer1);
        imageView.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the title, description, GIF asset name and video id under
                // these four keys.
                Intent intent = new Intent(M1.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);


            }
        });

        //calcular tam ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 20 seconds; the tick handlers divide by duration * 10, so it must
        // stay non-zero.
        String durationString = "20";
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; otherwise it is loaded.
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reanudar la cuenta regresiva

                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks run instead of cancelling it.
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and starts a fresh one from the last stored
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The fresh timer runs for timeRemaining ms, so it continues from where the last
                // active tick left off.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {


                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 20 the divisor is 200, so 20000 ms left gives 100,
                            // 15000 ms gives 75 and values near zero give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                            // Guardar el tiempo restante en una variable
                        } else {
                            // A paused or cancelled state stops this timer from inside its own
                            // tick, so a flag takes effect within about 100 ms.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues play only when the "voz" preference is on, which is the default.
                if (sharedPref.getBoolean("voz", true)) {

                    String appNameSId = getResources().getString(R.string.sn_weiter);

                    // ttsManager is created later in onCreate, before any click can be handled.
                    ttsManager.initQueue(appNameSId);
                }

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only sets the flag. The timer cancels itself at its next tick, and
                // timeRemaining keeps the last value for resuming.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {

                    String appNameSId = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(appNameSId);
                }

                isPaused = true;
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Marks the countdown as cancelled as well as paused while the leave dialog is
                // open.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;

            }
        });


        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops this timer before moving on. Unlike onCountdownFinish, this path does not
                // call finish, so this activity stays in the back stack.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text + ejercicio);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
             // A zero animation pair makes the switch to P2 instant.
             overridePendingTransition(0, 0);

            }
        });


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the back arrow, this only pauses and leaves isCanceled false.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share. setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent();

                shareIntent.setAction(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Rotated 180 degrees, so the bar is drawn flipped as its progress falls.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Created after the listeners are attached but still within onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds becomes 20000 ms, ticking every 100 ms; each tick updates the text, the bar
        // and timeRemaining.
        long durationMs = duration * 1000;
        countDownTimer = new CountDownTimer(durationMs, 100) {


            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                    // Guardar el tiempo restante en una variable
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

//crear interstitial

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested for the next show.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load, so the leave dialog has an ad to show.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs on the first start, when resumeOnStart is false, so only the GIF
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, which builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Reached when a timer runs out, not through skip. It plays a whistle if "pito" is on, speaks
     * the next exercise, opens P2 and finishes so this screen is not returned to.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless the preference was turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {

            String text = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(text + ejercicio);
        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * The request registers DEVICE_ID as a test device; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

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
        // Forwards lifecycle to the banner so its ad work pauses, resumes and is released with the
        // activity; the null check covers findViewById returning null.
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
     * Loads a fresh interstitial with the same test device setting as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Constructing this class builds and shows the leave dialog; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialogl = new Dialog(context);
            dialogl.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogl.setCancelable(true);
            dialogl.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogl.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttoncerrar = (ImageView) dialogl.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialogl.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialogl.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog. isPaused stays true, so the
                    // countdown remains stopped until the resume button is pressed.
                    dialogl.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens Clase6Nivel1Entreno4, shows an interstitial only when the
                    // monthly flag is not set, and then finishes this screen.
                    Intent Salir = new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class);
                    startActivity(Salir);


                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    // isCanceled makes any later tick of the current timer cancel it before the
                    // activity finishes.
                    isCanceled = true;
                    dialogl.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogl.dismiss();
                }
            });


            dialogl.show();



        }

    }
}

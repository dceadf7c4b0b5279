/*
 * Runs one timed exercise screen. onCreate loads the exercise texts and a GIF from assets, wires
 * the toolbar buttons, starts a 40-second countdown, and loads an interstitial ad. It also shows a
 * banner ad when no monthly subscription flag is stored. The flags isPaused and isCanceled are
 * read on every timer tick, so any handler that sets one makes the running timer cancel itself,
 * and continuar builds a fresh timer from timeRemaining. A finished countdown or the right button
 * opens P12 and finishes this screen, and left opens P11. onStop and onStart pause a running timer
 * and later resume it by simulating a tap on continuar.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise in a sequence. The screen before it is P11, the screen after it is
 * P12, and leaving through the exit dialog goes to C1ActM3.
 */
public class M11 extends AppCompatActivity {


    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    ///Datos del ejercicio actual
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Sent unchanged to DetailActCls as the "video" extra.
     */
    String ejercicioVideo;
    /**
     * Name of the following exercise. It is spoken before moving to P12, from the right button and
     * from onCountdownFinish.
     */
    String ejercicioNext;

    //////////////////////////////////////

    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. Timers run for duration * 1000 ms, and progress is
     * millisUntilFinished / (duration * 10), so with 40 a tick at 40000 ms gives 100 and a tick at
     * 20000 ms gives 50.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Checked on every tick of whichever timer is running; true makes that timer cancel itself
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog's Salir button, and cleared again by
     * continuar.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a running tick; continuar restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds the timer started most recently, so continuar and onStop cancel the right instance
     * through this reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes a screen the user had not
     * paused and leaves a paused one alone.
     */
    private boolean resumeOnStart = false;
    //----------Subscription From InApp----------//
    public static final String PREF_FILE = "MyPrfDB";
    //----------Bottom Banner----------//
    private AdView mBottomBanner;
    /**
     * Reloaded by its listener after each close, so a later exit has a newly requested ad.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Reads the app-private "MyPrfDB" file. It is separate from the default preferences in
     * sharedPref, which hold the voz and pito switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean subscribe) {
        getPreferenceEditObject().putBoolean(itemId, subscribe).commit();
    }


    /**
     * progressBar, textView and ttsManager are assigned before the first timer starts. Its ticks
     * and the button handlers use them, and the handlers only run after onCreate returns.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Fija la orientacion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

//set Variables de en elace con el detailActCls
        ejercicioName = getResources().getString(R.string.z76);
        ejercicioDesc = getResources().getString(R.string.Desc_z76);
        // Asset file name, opened below and also passed to DetailActCls.
        ejercicioGif = "z76.gif";
        ejercicioVideo = "5P_54Ds7-D4";
        ejercicioNext = getResources().getString(R.string.z77);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        TextView ti = findViewById(R.id.titulo);
        ti.setText(ejercicioName);

        //Gif Maatriz Movimiento
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is caught and the screen carries
        // on with no bytes set on the GIF view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] b = IOUtils.toByteArray(inputStream);
//            The GifImageView class can load GIF files directly from a byte array.
            gifImageView.setBytes(b);
            //Comienza a reprodiser el Gif
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ///Elace con los detalles del ejercicio
        final String titulo = ejercicioName;
        // Final copies so the anonymous click listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        /////


///Imag icono circulos Resetear
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen after setting isPaused, so the running timer cancels on its next
        // tick; the user resumes with continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);

                // Pasando las caracteristicas de render
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                //Llamando las caracteristicas
                startActivity(intent);
            }
        });
        //----------Sharedpresference Init----------//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //----------Duracion del ejercicio en segundos----------//
        duration = Integer.parseInt("40");
        //----------Liga el Icono a la inforacion----------//
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The workout is paused before DC1ActM3 is constructed with this activity.
                new DC1ActM3(M11.this);

            }
        });

        //----------Bottom Banner----------//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. If it is true, the banner is hidden and never
        // loaded, whatever the biyearly and yearly flags hold; otherwise setUpBottomBanner
        // requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {//----------Setup Bottom Screen----------//
            setUpBottomBanner();
        }

        //----------Liga el Icono de seguir----------//
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of the remaining time, taken before the new timer replaces
                // countDownTimer. The field keeps being updated by the new timer's ticks.
                final long timeRemaining = M11.this.timeRemaining;
                // count down the remaining time of the current exercise
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the stored time with 100 ms ticks. For example, paused at 25300
                // ms, the first tick shows 25 and progress 25300 / 400 = 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            M11.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or left screen's timer checks the flags on every tick
                            // and cancels itself. After cancel(), onFinish never runs,
                            // so a paused or left screen never moves on to P12 by itself.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                //activate word if clicked
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        //----------Liga el Icono de pause----------//
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and speaks a cue. Unlike continuar, this handler never touches
                // countDownTimer directly.
                gifImageView.stopAnimation();
                //activate word if clicked
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
// pausing makes the running timer cancel itself
                isPaused = true;
            }
        });
//------------------------------------------
// Left and Right Change
//----------Go Back----------//
//----------Aqui se cambia el left de acuerdo con cada ejercicio en especifico----------//
        ImageView left = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the timer before P11 opens, and finish removes this screen from
        // the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
// logo de click activate word here go to prevoious excercise
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String mensaje = ejercicioName;
                    // The spoken cue is the pausa string followed by this exercise's own name.
                    ttsManager.initQueue(text+mensaje);}
///intent to the subactivity
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch between exercise screens
                // instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
//----------Go Next----------//
//----------Aqui se cambia el right de acuerdo con cada ejercicio en especifico----------//
        ImageView right = (ImageView) findViewById(R.id.right);
        // Mirrors left but opens P12 and speaks the next exercise's name, the same end as
        // onCountdownFinish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
// logo de click activate word here go to next excercise
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String mensaje = ejercicioNext;
                    ttsManager.initQueue(text + mensaje);
                }
//// intento de salir por siguiente ejercicio
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//----------Close screen logoclose----------//
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//// del actual logo close on screen activates dialog
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//----------Liga el Icono de Compartir----------//
        ImageView Compartir = (ImageView) findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the workout, then offers a fixed text line through the system share
                // chooser. The workout stays paused on return until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180 degree rotation mirrors the bar on screen, so its fill runs the other way as
        // progress falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
//Init text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run: 40 * 1000 = 40000 ms with 100 ms ticks. Its tick body matches the timer that
        // continuar builds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    M11.this.timeRemaining = millisUntilFinished;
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

        //----------Interstitial----------//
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

    ///Esto es para on Start;
    @Override
    protected void onStart() {
        // Resumes through continuar's listener, so an automatic restart follows the same path as a
        // user tap.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    ///...onStop().
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a screen the user already paused
        // stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and isPaused stops the timer on its next
        // tick.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ///Al terminar el countdown pasa al siguiente ejercicio
    private void onCountdownFinish() {
        // Clears the bar, plays the whistle when pito is on (default true), speaks the next
        // exercise's name when voz is on, then replaces this screen with P12.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String mensaje = ejercicioNext;
            ttsManager.initQueue(text + mensaje);
        }///intent del sub activity
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();



    }



    /**
     * Builds and shows the dialog from its constructor. Callers only construct it and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so dismissing by tapping outside or pressing back acts like Continuar
            // and leaves the workout paused until continuar is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imgClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Salir opens C1ActM3 and shows the interstitial only when the monthly flag is false.
            // It then sets isCanceled and finishes this screen.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), C1ActM3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any running timer cancel on its next tick, so it cannot
                    // reach onCountdownFinish and open P12 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //----------Setup Bottom Screen----------//
    private void setUpBottomBanner() {
        // Called only when no monthly flag is stored. Both listener callbacks are empty, so load
        // and close events change nothing here.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // mBottomBanner is assigned in onCreate even when it is hidden, so these lifecycle calls
        // also reach a subscriber's hidden banner.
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

    //----------Interstitial----------//
    private void requestNewInterstitial() {
        // Builds a new request on each call; runs once from onCreate and again from onAdClosed
        // after every close.
        final AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequestInterstitial);
    }

}

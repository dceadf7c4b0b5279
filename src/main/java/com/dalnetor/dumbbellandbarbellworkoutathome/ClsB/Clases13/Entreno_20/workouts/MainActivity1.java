/*
 * Runs one timed exercise step of a workout: it shows the exercise GIF and title, counts down 35
 * seconds on a text and a rotated progress bar, and when time runs out it whistles, speaks the
 * next step and hands off to the Pause_2 screen. The timer started in onCreate and any timer the
 * play button creates share the isPaused, isCanceled and timeRemaining fields. Buttons and
 * lifecycle callbacks only set the flags, the running timer cancels itself on its next tick, and
 * play builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to pause the
 * countdown and press play again around the activity leaving the screen. Ads are requested only
 * when none of three subscription flags in MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {


    /**
     * Private preference file holding the subscription flags; the "voz" and "pito" switches live
     * in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built below, so that device is served test
     * ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also scales the progress value computed in onTick.
     */
    private int duration;
    /**
     * Set by every control that stops the exercise and by onStop; cleared only by the play button.
     */
    private boolean isPaused = false;
    /**
     * Set by the left arrow, the skip arrow and the dialog's exit button; cleared only by the play
     * button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; play restarts the countdown from this value,
     * and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes what the activity
     * paused itself, never a user pause.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored flag counts as unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //ponemos el layout a la actividad
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        // Spoken after the "pausa" text when this step ends or is skipped.
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ImageView ejercicio3 = (ImageView) findViewById(R.id.image);
        ejercicio3.setImageResource(R.drawable.clases_b_09);

        TextView ejercicio2 = (TextView) findViewById(R.id.titulo);
        ejercicio2.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gifStimuli = null;
        try {
            // The whole asset is read into memory because GifImageView takes a byte array; an
            // IOException is swallowed, leaving the view without an animation.
            gifStimuli = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifStimuli);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies so the click listener below can capture the values set above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejercicio3a = (ImageView) findViewById(R.id.ejer1);
        ejercicio3a.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls gets the exercise through the extras "titulo", "desc", "gif" and
                // "video"; the countdown is paused first so it can't run out while that screen is
                // open.
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        // Default preferences supply the "voz" and "pito" switches, both read with a default of
        // on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "35";

        // 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt(duracion);


        //dialogo informativo
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Nothing is done with the instance after construction; the countdown was paused
                // just before.
                DialogInfoClase9Entreno13 DialogInfoClase9Entreno13 = new DialogInfoClase9Entreno13(MainActivity1.this);

            }
        });

        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }

        }


        //boton continuar
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick rather than the full duration: paused with
                // 20400 ms left, the new timer runs 20400 ms.
                long startTime = timeRemaining;


                // The previous timer may not have ticked since the pause, so cancelling it keeps
                // two timers from both updating the views and both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {


                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, close and the arrows stop it only through isPaused and isCanceled,
                        // which are checked here on every 100 ms tick.
                        if (isPaused || isCanceled) {
                            // Detener la cuenta regresiva cuando se pausa o cancela
                            cancel();
                        } else {
                            // Actualizar la vista TextView y ProgressBar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Recorded only on running ticks, so a tick that cancels leaves the
                            // value from the tick before it.
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Llamar a la función para mostrar el mensaje y lanzar el siguiente activity
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are queued only while "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(sn_weiter);
                }


            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The timer isn't cancelled here; the flag makes it cancel itself on its next
                // tick, within about 100 ms, and timeRemaining keeps the last value for play.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String sn_weiter = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_weiter);
                }



                isPaused = true;


            }
        });

        ImageView buttonEnd = (ImageView) findViewById(R.id.left);
        buttonEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike close and back, this also sets isCanceled; after the dialog's continue
                // button the countdown stays stopped until play is pressed.
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;


            }
        });

        ImageView buttonSkip = (ImageView) findViewById(R.id.right);
        buttonSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags make the current timer cancel on its next tick; this activity is not
                // finished here, unlike the natural end in onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {


                    String sn_pause_weiter = getResources().getString(R.string.pausa);

                    String next = ejercicioNext;
                    String text = sn_pause_weiter + next;

                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);

                // Zero enter and exit animations, so Pause_2 appears without a transition.
                overridePendingTransition(0, 0);

            }
        });

        //boton cerrar clase
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Close only pauses; the dialog decides whether to leave or stay.
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //boton compartir clase
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, with the countdown
                // paused while it is open.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, sAux );
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        //animación
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the falling progress value drains from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created before onCreate returns, so it exists before any listener above can fire.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        long startTime = (duration * 1000);


        // Started immediately, so the exercise begins counting without pressing play.
        countDownTimer = new CountDownTimer(startTime, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                // Same pause and cancel handling as the timer built by the play button.
                if (isPaused || isCanceled) {
                    // Detener la cuenta regresiva cuando se pausa o cancela
                    cancel();
                } else {
                    // Actualizar la vista TextView y ProgressBar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // Llamar a la función para mostrar el mensaje y lanzar el siguiente activity
                onCountdownFinish();
            }
        }.start();


        //ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad after each close keeps one being fetched for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {

                requestNewInterstitial();

            }

        });

        // First load happens here so an ad can be ready by the time the user exits through the
        // dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play listener, which clears both flags and rebuilds the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for resume; the timer is cancelled directly instead
        // of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back doesn't leave directly; it opens the confirmation dialog and pauses.
        new DialogCerrarRutina(MainActivity1.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from onFinish of whichever timer ran out.
     */
    private void onCountdownFinish() {

        // The last tick may have left a small nonzero value, so the bar is emptied explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausetext = getResources().getString(R.string.pausa);

            String next = ejercicioNext;
            // The "pausa" text and ejercicioNext are joined with no separator added.
            String text = pausetext + next;

            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);


        // Finishing means returning from Pause_2 won't land on this completed step.
        finish();


    }

    //ADMOB DIALOGO CERRAR CLASE
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit returns to Clase13ActivityEntreno20 and then finishes this activity.
                    Intent cerrar = new Intent(getApplicationContext(), Clase13ActivityEntreno20.class);

                    startActivity(cerrar);

                    // Same three-flag check as the banner: the interstitial is shown only when no
                    // subscription flag is set.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {


                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                        }else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }else {
                                mInterstitialAd.show();
                            }
                        }

                    }

                    // isCanceled makes any timer still alive cancel on its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown paused by whoever opened the dialog stays
                    // paused until play.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


    //ADMOB BANNER
    private void setUpBottomBanner() {

        // Built with the test device so that device gets test banners.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so its ad processing stops while the
        // screen is hidden.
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

    //ADMOB INTERSTITIAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Each call starts a new load; called once from onCreate and again after every close.
        mInterstitialAd.loadAd(adRequest);
    }

}

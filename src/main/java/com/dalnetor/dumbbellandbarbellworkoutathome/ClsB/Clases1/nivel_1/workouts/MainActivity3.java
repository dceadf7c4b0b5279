/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts down 35
 * seconds on a circular progress bar, and then hands off to a pause screen. A single countdown is
 * driven by the shared isPaused, isCanceled and timeRemaining fields, so pause, info, share and
 * close actions only set a flag, and the continue button rebuilds the timer from the last
 * remembered time. Voice prompts and the whistle depend on the "voz" and "pito" flags in the
 * default preferences. Subscription flags live in a separate private store and decide whether the
 * banner loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Animated exercise preview; it is stopped by every action that pauses the countdown and
     * restarted by continue and onStart.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Checked on each timer tick; setting it true makes the running timer cancel itself on its
     * next tick instead of stopping it directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another activity, so a still-running timer also
     * cancels on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, updated every 100 ms while running; continue restarts
     * from this value, so up to about 100 ms can be lost per pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was actually running, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause prompt when moving forward, either by the next button or when the
     * countdown ends.
     */
    String ejercicioNext;

    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags are read from a store private to the app
     * and kept apart from the default preferences used for voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key never written reads as false, so a user with no stored subscription is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey)
    {
        return getPreferenceObject().getBoolean(itemKey, false);
    }
    public void saveSubscribeItemValueToPref(String itemKey, boolean value)
    {
        // commit() writes synchronously on the calling thread; its success result is discarded.
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is set, so the views are built once in that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //INICIO DE MAPPING INFO-EJERCICIO

        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        ejercicioNext = getResources().getString(R.string.man_m1_1);

        ImageView ivImage = (ImageView) findViewById(R.id.image);
        ivImage.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from the app's assets into memory; if the asset cannot be opened,
        // the exception is swallowed and the view just stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can pass the exercise data to the
        // detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //boton para abrir info detalles de ejercicio

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout abrirInfo = (LinearLayout) findViewById(R.id.info);
        // Opening details pauses the countdown but does not set resumeOnStart, so on returning the
        // user must press continue to resume.
        abrirInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });




        //FIN DE MAPPING INFO-EJERCICIO

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; the timer math and the progress formula below both rely on
        // this value.
        duration = Integer.parseInt("35");

        //Alerta con detalles de la rutina

        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // The info dialog also pauses, leaving the timer stopped until continue is
                // pressed.
                new DialogInfoWeider(MainActivity3.this);

            }
        });


        // Admob

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A stored monthly flag alone hides the banner; the nested biyearly and yearly checks only
        // hide it again, and without the monthly flag the banner is loaded regardless of the other
        // two.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else{
            setUpBottomBanner();

        }








        //boton continuar

       ImageView continueButton = (ImageView) findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also used by onStart through performClick to resume after the activity was
                // stopped.
                gifImageView.startAnimation();
                // Reanuda el conteo desde el tiempo restante
                isPaused = false;
                isCanceled = false;
                // Local copy of the remembered time; the new timer starts from it, so after a
                // pause at 20.3 s it runs from 20300 ms instead of from 35 s.
                long timeRemaining = MainActivity3.this.timeRemaining;
                // Any earlier timer is cancelled first, so repeated presses never leave two timers
                // updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer, based on the full duration, so the
                            // bar keeps its position after resuming instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // El tiempo ha finalizado
                        onCountdownFinish();
                    }
                }.start();

                boolean speakingEnabled = sharedPref.getBoolean("voz", true);
                if (speakingEnabled) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });



        //boton de pausa

        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag; the timer cancels on its next tick and timeRemaining keeps the
        // last value for continue.
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean speakingEnabled = sharedPref.getBoolean("voz", true);
                if (speakingEnabled) {
                    // Reproducir sonido de pausa
                    String pausa = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pausa);
                }
                isPaused = true;

            }
        });


       //boton saltar a Pausa

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels itself and cannot
                // fire onCountdownFinish after this screen starts the pause screen.
                isPaused = true;
                isCanceled = true;
                boolean speakingEnabled = sharedPref.getBoolean("voz", true);

                if (speakingEnabled) {

                    String btnPress = getResources().getString(R.string.pausa);
                    String ejer_n = ejercicioName;
                    ttsManager.initQueue(btnPress + ejer_n);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //boton saltar al sgte ejercicio

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Skips ahead the same way the countdown ending does, going to Pause_4 without waiting for
        // the timer.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean speakingEnabled = sharedPref.getBoolean("voz", true);

                if (speakingEnabled) {
                    String btnPress = getResources().getString(R.string.pausa);
                    String ejer_n = ejercicioNext;
                    ttsManager.initQueue(btnPress + ejer_n);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //Boton para cerrar dialogo rutina

        ImageView deletec = (ImageView) findViewById(R.id.buttonClose);
        // Like the back button, this shows the exit dialog and pauses the timer while the user
        // decides.
        deletec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });



        //boton de compartir

        ImageView sharee = (ImageView) findViewById(R.id.buttonShare);
        sharee.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //================================================================
        // ANIMACION CIRCULO DE TIEMPO
        //================================================================

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the circle empties in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech helper is created here, before the timer starts and before onCreate returns,
        // so it exists before any click listener or timer callback can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms; the cast to long happens before multiplying.
        long durationInMillis = (long) duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 34999 ms displays as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives
                    // 50 and anything below 350 ms gives 0; the value falls from 100 to 0 over the
                    // exercise.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After an interstitial closes, the next one is requested so one can be ready for a later
        // exit.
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
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, which also speaks the resume prompt when voice
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was really running is marked for resuming; one paused by the user
        // stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }



    /**
     * Reached only through a timer's onFinish, which the flag checks in onTick do not stop once
     * the last tick has passed.
     */
    private void onCountdownFinish() {
        // Reinicia la barra de progreso

        progressBar.setProgress(0);
        // Both sound settings default to on when they have never been saved.
        boolean whistleEnabled = sharedPref.getBoolean("pito", true);
        if (whistleEnabled) {
            // Reproducir sonido de silbato
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean speakingEnabled = sharedPref.getBoolean("voz", true);
        if (speakingEnabled) {

            String btnPress = getResources().getString(R.string.pausa);
            String ejer_n = ejercicioNext;
            ttsManager.initQueue(btnPress + ejer_n);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // The exercise screen is finished so the back stack does not return to a countdown that
        // has already ended.
        finish();
    }


    @Override
    public void onResume() {

        super.onResume();

        // Null-checked because the banner field is assigned in onCreate; the banner is paused,
        // resumed and destroyed along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * The listener is attached after loadAd and its callbacks are empty, so loading has no visible
     * effect here beyond the banner itself.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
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

    /**
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);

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
     * Builds and shows the exit dialog as soon as it is constructed; nothing keeps a reference to
     * the object afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncc = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsr = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncr = (Button) dialog.findViewById(R.id.buttonContinuar);



            // Closing or choosing continue only dismisses the dialog; the countdown stays paused
            // until the screen's continue button is pressed.
            buttoncc.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting opens the routine's main screen, shows an interstitial to users without the
            // monthly flag, and finishes this screen.
            buttonsr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                            Clase1ActivityNivel_1.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The interstitial is shown after the routine screen has been started, and
                        // its closing requests the next ad through the listener set in onCreate.
                        mInterstitialAd.show();


                    }
                    // Marks the timer as canceled so a tick that arrives before the activity is
                    // destroyed does not go on to the pause screen.
                    isCanceled = true;



                    dialog.dismiss();
                    finish();
                }
            });

            buttoncr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}

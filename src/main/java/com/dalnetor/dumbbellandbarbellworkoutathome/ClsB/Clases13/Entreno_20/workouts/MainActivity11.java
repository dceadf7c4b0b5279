/*
 * Runs one timed exercise screen of a workout: it shows the exercise's title, animated GIF and
 * tool image, counts down a fixed time, and moves on to a rest screen when the time runs out. One
 * pair of flags, isPaused and isCanceled, is shared by every button, lifecycle callback and timer.
 * Setting either flag stops the running countdown on its next tick, and timeRemaining keeps the
 * point from which the play button restarts it. Spoken cues and a whistle depend on the default
 * preferences, and ads are shown only when the stored monthly subscription flag is false.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Name of the private preference store that holds subscription flags, apart from the default
     * preferences read for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the store is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no saved purchase is treated as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String subsCodeValue) {
        return getPreferenceObject().getBoolean(subsCodeValue, false);
    }

    public void saveSubscribeItemValueToPref(String subsCodeValue,boolean value) {
        // commit() writes to disk synchronously and blocks until the flag is stored.
        getPreferenceEditObject().putBoolean(subsCodeValue, value).commit();
    }

    /**
     * Registered on every ad request so the matching device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

     /**
      * Exercise data filled once in onCreate and read later by the info screen, the spoken cues
      * and the countdown end handler.
      */
     String ejercicioName;
     String ejercicioDesc;
     String ejercicioGif;
     String ejercicioVideo;
     /**
      * Exercise name spoken when moving forward; here it is read from the same string resource as
      * the current name.
      */
     String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //NOMBRE
         ejercicioName = getResources().getString(R.string.man_m3_8);
        //DESCRICION
         ejercicioDesc = getResources().getString(R.string.Desc_man_m3_8);
        //GIF
         ejercicioGif = "man_m3_8.gif";
        //VIDEO
         ejercicioVideo ="P3wb6cCzHBI";

        //PROXIMO
         ejercicioNext = getResources().getString(R.string.man_m3_8);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText( ejercicioName );

        // The GIF is read from the app's assets as raw bytes, because the view takes a byte array
        // rather than a resource id.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the IOException is caught and the screen carries on
            // without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // region DETALLES _ INFO
        final String titulo = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc =ejercicioDesc;
        final String gif =ejercicioGif;
        final String video =ejercicioVideo;
        ((ImageView)findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);//IMAGEN-HERRAMIENTA
        // Clic INFO
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//ACTIVITY DETALLES _ INFO
                // Setting isPaused halts the countdown at its next tick; it does not restart on
                // return, so the user must press play again.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        // endregion

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; every countdown and progress value below is derived from it.
        duration = Integer.parseInt("35") ;//TIEMPO

        // region AYUDA

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the help dialog pauses the countdown the same way the info screen does.
                new DialogInfoClase9Entreno13(MainActivity11.this);
            }
        });
        // endregion

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set, and the inner checks only hide it
        // again; the banner is loaded only when the monthly flag is false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // LANCER BANNER

            setUpBottomBanner();
        }

        // region BOTON_PLAY
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time stored by a tick. The old timer is
                // cancelled first so two timers never tick into the same views.
                long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer directly; it sets a flag, and the timer
                        // cancels itself here within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000) );
                            // Progress is the remaining milliseconds divided by duration*10. With
                            // 35 s: 35000/350 = 100 at the start, 17500/350 = 50 halfway, and 0 at
                            // the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Only stored while running, so the value kept is the last tick before
                            // a pause, and play continues from there.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues default to on when the "voz" setting has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString( R.string.sn_weiter );
                    ttsManager.initQueue(speech);
                }

            }
        });
        // endregion

        // region BOTON_PAUSE
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString( R.string.sn_pause );
                    ttsManager.initQueue(speech);
                }

                // Set after the speech is queued; the timer sees it on its next tick and stops.
                isPaused = true;
            }
        });
        // endregion

        // region BOTON_LEFT
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop, which runs as this screen
                // closes, does not mark it for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString( R.string.pausa );
                    speech = speech + ejercicioName;
                    ttsManager.initQueue(speech);
                }

                // Going back leads to the Pause_11 rest screen, and the cue speaks the current
                // exercise's name.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Zero animations make the switch between exercise and rest screens instant.
                overridePendingTransition(0,0);
                finish();
            }
        });
        // endregion

        // region BOTON_RIGHT
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString( R.string.pausa );
                    speech = speech + ejercicioNext;
                    ttsManager.initQueue(speech);
                }

                // Going forward leads to Pause_12, the same screen that opens when the countdown
                // ends on its own.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // endregion

        // region CLOSE_MODAL
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog only pauses; choosing to continue dismisses it without
                // restarting the timer.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // endregion

        // region SHARE
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store listing address through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // endregion

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so as the value falls from 100 to 0 the bar drains from the
        // opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created after the button listeners are set, but they can only fire
        // after onCreate returns, when it already exists.
        ttsManager  = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts at once with the full time: 35 * 1000 = 35000 ms, ticking
        // every 100 ms.
        long timerDuration = (duration * 1000);
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000) );
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is shown only when leaving the workout through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()) { }
        // After each closed interstitial a new one is requested, so the next exit has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });
        // Initial load, so an ad can be ready by the time the user leaves.
        requestNewInterstitial();

    }

    /**
     * onStart also runs right after onCreate, when resumeOnStart is still false, so the countdown
     * that has just started is left alone.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the play button, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen left view is marked for resuming. One
        // that was paused or cancelled by the user stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once, not left to the next tick, so no tick or finish fires while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {	///// BOTON FISICO SALIR
        // The system back button asks for confirmation through the same dialog as the close icon.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called by whichever countdown reaches zero, the first one or one rebuilt by play, and always
     * ends this screen.
     */
    private void onCountdownFinish() {
        // The last tick comes before zero, so the bar is cleared here explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" setting is saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString( R.string.pausa );
            speech = speech + ejercicioNext;
            ttsManager.initQueue(speech);
        }

        // The sequence continues to the rest screen, and this screen is finished so back does not
        // return to a completed exercise.
        startActivity(new Intent(MainActivity11.this, Pause_12.class));
        overridePendingTransition(0,0);
        finish();
    }
    // region CERRAR_DIALOGS
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation at once; the object itself is not kept, and the
         * dialog holds all the state.
         */
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView CERRAR = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button SALIR = (Button) dialog.findViewById(R.id.buttonSalir);
            Button CONTINUAR = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss, leaving the countdown
            // paused.
            CERRAR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            SALIR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The workout overview is started before this screen finishes, so it becomes
                    // the screen the user sees.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));

                    // Only the monthly flag decides whether the interstitial is shown; the inner
                    // checks have no effect.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // LANCER INTERISTISIAL
                        mInterstitialAd.show();
                    }
                    // Set before finish() so onStop does not mark the countdown for resuming.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            CONTINUAR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
    // endregion
    // region BANNER
    private void setUpBottomBanner() {
        // Each banner request includes the test device registration, like the interstitial
        // requests.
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

    /**
     * The banner is paused, resumed and destroyed with the activity. The null checks cover a
     * lifecycle call that runs before the banner view is looked up.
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
    // endregion
    // region INTERISTISIAL
    private void requestNewInterstitial() {
        // Called from onCreate and after every closed interstitial; each call starts a new load
        // into the same ad object.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    // endregion
}

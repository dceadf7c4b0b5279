/*
 * Runs one timed superset exercise screen: it shows the exercise GIF and title, counts down 35
 * seconds while filling a progress bar and speaking cues, then moves on to Pause_6. Starting and
 * resuming the countdown share one pattern: a CountDownTimer that ticks every 100 ms and cancels
 * itself on its next tick once isPaused or isCanceled is set, while storing the milliseconds left
 * in timeRemaining. Controls that pause (info, dialog, close, share, back, pause) only set
 * isPaused, and the continue button builds a new timer from timeRemaining. Previous and next
 * buttons jump to Pause_5 or Pause_6 and finish this screen. Banner and interstitial ads are shown
 * only when no monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used both for the initial timer and as the progress divisor, so
     * a resumed timer keeps the same scale.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should halt the countdown; the running timer notices it on its
     * next tick rather than being cancelled at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown must never fire again on this screen, because the screen is being
     * left or is about to be.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left on the last tick that ran; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart can resume it automatically after
     * the screen returns to the foreground.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the private preference file that holds the subscription flags; mode 0 is the private
     * mode.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemNme) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemNme, false);
    }

    /**
     * Writes with commit, so the flag is on disk before this returns; the success result is
     * ignored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    //Intersticial
    private InterstitialAd mInterstitialAd;
    // Mi ID de dispositivo para test
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Data for the exercise on screen and the name of the next one, filled once in onCreate and
     * read by the voice cues and the detail screen.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_2);
        ejercicioGif = "man_m2_2.gif";
        ejercicioVideo = "Vy5iwRwEq6g";

        // Only spoken, in the next-button and timer-finish cues; the screen never shows it.
        ejercicioNext = getResources().getString(R.string.barra_m2_8);

        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_b_02);

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets before it plays; if it cannot be read, the
        // exception is ignored and no animation is shown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Información del ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ll = findViewById(R.id.info);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is only flagged as paused, not resumed on return, because onStop sees
                // isPaused already set and leaves resumeOnStart false; the user must press
                // continue.
                gifImageView.stopAnimation();

                // Pause the timer
                isPaused = true;

                //Lanzar la actividad
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Cargar tiempo para el temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown is fixed at 35 seconds; sharedPref is read only for the voice and whistle
        // toggles.
        String durationStr = "35";
        duration = Integer.parseInt(durationStr);

        //Botón de información
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause the timer
                isPaused = true;
                // Building the dialog is enough to show it, so the reference is not kept.
                DialogInfoSuperSet superset = new DialogInfoSuperSet(MainActivity5.this);
            }
        });


        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Cargar  AdView banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Banner ads are requested only when the monthly subscription flag is false.
            setUpBottomBanner();
        }



        //Iniciar timer
        ImageView continueButton = findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the animation again
                gifImageView.startAnimation();
                // Resume the timer
                isPaused = false;
                isCanceled = false;
                // A fresh timer is built from the last saved remaining time. For example, paused
                // at 20000 ms, it restarts at 20000, shows 20 and progress 57, because 20000 / 350
                // = 57.
                long timeRemainingbuttom = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never tick together and
                    // overwrite timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingbuttom, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // While paused, timeRemaining is not updated on this last tick, so it
                            // keeps the value from the tick before.
                            cancel();
                        } else {
                            // Update the timer text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500
                            // gives 50 and values near the end reach 0.
                            progressBar.setProgress(progress);

                            // Save the time remaining to be resumed later
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //Voz
                if(sharedPref.getBoolean("voz", true)){
                    //Voz
                    String sequence = getResources().getString(R.string.sn_weiter);
                    // Spoken only when the voz preference is on, which it is by default.
                    ttsManager.initQueue(sequence);
                }
            }
        });

        // Cargar el botón de pausa
        ImageView stopButton = findViewById(R.id.pausa);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause; the timer stops at its next tick, within 100 ms.
                gifImageView.stopAnimation();
                //Voz

                if(sharedPref.getBoolean("voz", true)){
                    String sequence = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sequence);
                }
                // Pause the timer
                isPaused = true;
            }
        });

        // Cargar el botón de anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels itself and cannot call
                // onCountdownFinish after this screen hands over to Pause_5.
                isCanceled = true;

                //Voz

                if(sharedPref.getBoolean("voz", true)){
                    String sequence = getResources().getString(R.string.pausa);
                    // Here the cue names the current exercise, while the next button names
                    // ejercicioNext.
                    sequence = sequence + ejercicioName;
                    ttsManager.initQueue(sequence);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cargar el botón de siguiente
        ImageView dot = findViewById(R.id.right);
        dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Voz

                if(sharedPref.getBoolean("voz", true)){
                    String sequence = getResources().getString(R.string.pausa);
                    sequence = sequence + ejercicioNext;
                    ttsManager.initQueue(sequence);
                }
                // Same hand-over as when the timer ends, only earlier; the countdown is cancelled
                // through isCanceled.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Cargar el botón de close
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself on construction; choosing to leave inside it sets
                // isCanceled and finishes this screen.
                DialogCerrarRutina cuadro_cerrar = new DialogCerrarRutina(MainActivity5.this);
                // Pause the timer
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Cargar el botón de compartir
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer
                gifImageView.stopAnimation();
                // Sharing opens another app, so the timer is paused and stays paused until
                // continue is pressed.
                isPaused = true;

                //Configurar un intent para compartir el link
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Progressbar y timer
        progressBar =  findViewById(R.id.progressBar);
        // Rotated so the bar appears to drain from the other side as progress falls toward 0.
        progressBar.setRotation(180); // Flip the progress bar by 180 degrees



        textView = findViewById(R.id.timer);

        // Voice
        ttsManager = new TTSManager();
        // Created before any voice cue can run, since every click handler and onCountdownFinish
        // call initQueue on it.
        ttsManager.init(this);

        //Triger del timer
        int durationinmil = duration*1000;
        // 35 seconds becomes 35000 ms, ticking every 100 ms, so the text and bar refresh about ten
        // times a second.
        countDownTimer = new CountDownTimer(durationinmil, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the timer text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Same scale as the resumed timer, so the bar starts at 100 and falls to 0
                    // over the full duration.
                    progressBar.setProgress(progress);

                    // Save the time remaining to be resumed later
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Called only when the timer runs out without being cancelled by a pause or a
                // screen change.
                onCountdownFinish();
            }
        }.start();

        // Intersticial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested once the shown one closes, so a loaded ad is ready for the
                // next exit.
                requestNewInterstitial();
            }
        });
        // The first ad is requested here so it can be loaded by the time the user leaves through
        // the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before clicking so that onStart only resumes once for each onStop
        // that paused the timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; a timer already paused by the user stays paused
        // when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once, not left for the next tick, because ticks should not update the
            // views while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Do something when the back key is pressed
        DialogCerrarRutina cuadro_cerrar = new DialogCerrarRutina(MainActivity5.this);
        // Pause the timer
        gifImageView.stopAnimation();
        // The same pause as the close button: the timer stops on its next tick and the dialog
        // decides whether to leave.
        isPaused = true;
    }

    /**
     * Runs once, when a timer reaches zero; it empties the bar, plays the whistle and voice cues
     * according to their preferences, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        // Actions to be performed when the timer finishes

        //Progressbar vacia
        progressBar.setProgress(0);

        //Reproducir el pitido
        if(sharedPref.getBoolean("pito", true)) {
            // Plays only when the pito preference is on, which it is by default.
            SoundPool.playWhistle(getApplicationContext());
        }


        //Voz
        if(sharedPref.getBoolean("voz", true)){
            String sequence = getResources().getString(R.string.pausa);
            sequence = sequence + ejercicioNext;
            // The cue joins the pause string with the next exercise name, with no space between
            // them.
            ttsManager.initQueue(sequence);

        }

        //Iniciar la siguiente actividad
        Intent siguiente = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(siguiente);
        //Animacion de transicion
        overridePendingTransition(0,0);
        // Finishing removes this screen from the back stack, so returning from Pause_6 does not
        // land back on a finished countdown.
        finish();
    }

    // Carga el banner
    private void setUpBottomBanner() {
        // The same request builder is used for the banner and the interstitial, both marked with
        // DEVICE_ID as a test device.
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

    private class DialogCerrarRutina {
        /**
         * Builds and shows the leave-workout dialog in one step; the outer activity must already
         * have set isPaused, since the continue choice here only dismisses the dialog.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just closes it and leaves the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView closeCuadro = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeCuadro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The class list screen is started before the interstitial is shown.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));
                    // Mostrar Intersticial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        // The interstitial is shown only when no monthly subscription flag is
                        // stored.
                        mInterstitialAd.show();
                    }
                    // This stops the timer so it cannot open Pause_6 after the user has left for
                    // Clase2ActivityNivel_2. This screen is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown resumes when the continue button on
                    // the screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume ads.
        if (mBottomBanner != null) {
            // Banner lifecycle calls follow the activity's, and the null check covers a banner
            // that was never found.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause ads.
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing the banner stops its refresh while the screen is not in front.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy ads.
        super.onDestroy();

        if (mBottomBanner != null) {
            // Frees the banner when the activity is destroyed; the interstitial is not released
            // here.
            mBottomBanner.destroy();
        }
    }

    // Cargar el Intersticial
    private void requestNewInterstitial() {
        // Requested from onCreate and again after each close, so a fresh ad is loading after every
        // display.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}

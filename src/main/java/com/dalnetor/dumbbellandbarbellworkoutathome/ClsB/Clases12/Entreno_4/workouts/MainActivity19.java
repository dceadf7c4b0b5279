/*
 * Runs one timed exercise screen in a workout: it shows the exercise name, a GIF read from the
 * app's assets and a bottom banner ad unless a subscription flag is stored, then counts 35 seconds
 * down on a TextView and a progress bar. The countdown, the play and pause buttons and the
 * lifecycle callbacks share the isPaused, isCanceled and timeRemaining fields. Pausing only raises
 * a flag, and the next tick cancels the timer. Play builds a fresh timer from the saved remaining
 * time. At zero, or on the right arrow, it speaks per stored settings and opens Pause_20; the left
 * arrow opens Pause_19, and close or back asks first through a dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    /**
     * Rotated 180 degrees in onCreate; its progress is derived from the remaining milliseconds, so
     * it shrinks as time runs out.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Raised by pause, info, share, close and back; each tick checks it and cancels the timer, so
     * a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Raised when the screen is being left; unlike isPaused, only the play button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen on an unpaused tick; play restarts the countdown from this
     * value, and it stays 0 until the first tick.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds; scales both the timer length and the progress value.
     */
    private int duration;

    //ejer
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private SharedPreferences sharedPref;

    /**
     * Holds the subscription flags, separate from the default preferences that hold the "voz" and
     * "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Google Ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never saved, so ads show until a flag is stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //Ejercicio
        ejercicioName = this.getResources().getString(R.string.barra_m9_10);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m9_10);
        ejercicioGif = "barra_m9_10.gif";
        ejercicioVideo = "ochDgxyniyw";
        // Spoken after the "pausa" string when the countdown ends or the right arrow is pressed;
        // here it reads the same resource as the name.
        ejercicioNext = this.getResources().getString(R.string.barra_m9_10);
        // Final copies so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView tituloEntreno = findViewById(R.id.titulo);
        tituloEntreno.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if opening or reading fails, the GIF view stays
            // empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView equipo = findViewById(R.id.ejer19);
        equipo.setImageResource(R.drawable.ic_tool_8);
        //Info
        LinearLayout mDetailGifImage = findViewById(R.id.info);
        // Opens the detail screen with the four extras; isPaused makes the running timer cancel
        // itself on its next tick, and it stays stopped until play is pressed.
        mDetailGifImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences, not PREF_FILE; "voz" and "pito" are read from here.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "35";
        // Gives 35 seconds, that is 35,000 ms for the first timer.
        duration = Integer.parseInt(durationString);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and the animation before showing the class info dialog.
                new DialogInfoClase9Entreno11(MainActivity19.this);
            }
        });

        // Google ADS

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner; only when all three
        // are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        // Poner play a el contador
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved remaining time, ticking every 100 ms.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Reanudar la cuenta regresiva
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two timers never tick at once, for example
                    // when play is pressed twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el TextView y el valor del progreso

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35,000 ms left gives 100,
                            // 17,500 ms gives 50, and under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está pausado
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true, so speech plays unless it was explicitly turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String playE = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(playE);
                }
            }
        });
        // Poner pause a el contador
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only raises the flag; the timer cancels on its next tick and timeRemaining keeps
                // the value from the last unpaused tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String playE = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(playE);
                }
                isPaused = true;
            }
        });

        // Button Left ///////
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving so the timer still running cancels itself
                // on its next tick instead of counting on after finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String playE = getResources().getString(R.string.pausa);
                    String sayN = ejercicioName;
                    // The two strings are joined with no separator before being spoken.
                    ttsManager.initQueue(playE + sayN);
                }
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                // Zero for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Button Right ///////////
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String playE = getResources().getString(R.string.pausa);
                    String sayN = ejercicioNext;
                    ttsManager.initQueue(playE + sayN);
                }
                // Goes to the same screen as a countdown that runs out.
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        //SALIR///////////////////////////////////////
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first; the timer keeps running until its next tick sees
                // isPaused.
                new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Compartir la app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so it drains from the opposite side.
        progressBar.setRotation(180);


        // TextView que muestra el contador
        textView = findViewById(R.id.timer);


        // Crear una instancia de TTSManager
        ttsManager = new TTSManager();
        // Must be ready before any listener calls initQueue; listeners can only fire after
        // onCreate returns, by which point this has run.
        ttsManager.init(this);


        // 35 * 1000 is computed as an int, then widened to long.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100; // 100 ms

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView y el valor del progreso

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está pausado
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, without a press of play.
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before performClick so a later onStart does not resume again; the click
        // runs the play listener, which rebuilds the timer from timeRemaining and speaks if "voz"
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had paused, it stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Este método se llama cuando se presiona el botón de retorno
        new DialogCerrarRutina(MainActivity19.this);
        // super is not called, so back never leaves the screen directly; the dialog decides.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Resets the bar, whistles if "pito" is on (default true), speaks if "voz" is on, then
     * replaces this screen with Pause_20.
     */
    private void onCountdownFinish() {
        // Acción a realizar cuando el contador llega a 0
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String playE = getResources().getString(R.string.pausa);
            String sayN = ejercicioNext;
            ttsManager.initQueue(playE + sayN);
        }
        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }
    /**
     * Builds and shows the confirm dialog in its constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it just like the close and continue
            // buttons, leaving the timer paused until play.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //cerrar//////////////////////////////////////
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Salir///////////////////////////////////////////
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown as canceled, returns to Clase12ActivityEntreno4 and
                    // closes this screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                    dialog.dismiss();
                    finish();
                }
            });

            //cancelar///////////////////////////////////////
            Button buttonCancel = dialog.findViewById(R.id.buttonContinuar);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //______________ Google Ads __________________//////

    private void setUpBottomBanner() {
        //create adRequest
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //loadAdMob ad
        mBottomBanner.loadAd(adRequest);
        //adListener
        mBottomBanner.setAdListener(new AdListener() {
            // Both ad callbacks are empty; loading or closing an ad changes nothing on this
            // screen.
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the AdView; the null check covers a banner not yet
        // set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the ad view along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

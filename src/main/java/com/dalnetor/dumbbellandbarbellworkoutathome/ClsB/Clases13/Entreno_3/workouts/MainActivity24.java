/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise name, a picture and an
 * animated GIF from assets, then counts down 35 seconds with a text counter and a progress bar.
 * The flags isPaused and isCanceled are shared by every button, the lifecycle methods and both
 * timers. A running timer checks them on each 100 ms tick, cancels itself once either is set, and
 * leaves the last running value in timeRemaining. Continuing builds a fresh timer from that stored
 * time. When the countdown ends, or an arrow is pressed, the activity may whistle and speak, then
 * opens a pause screen and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, share, close and back actions; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise through the arrows or the exit button of the close dialog;
     * like isPaused it makes the next tick cancel the timer, and it also stops onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts from this
     * value, so the time between that tick and the pause is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor, so both timers
     * depend on it matching the timer length.
     */
    private int duration;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // SUBSCRIPTIONS
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens the named file as private to this app; the subscription flags live here, not in
     * the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItemName) {
        // An item never saved reads as false, so by default the user counts as not subscribed.
        return getPreferenceObject().getBoolean(subscribeItemName, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean val) {
        // commit() writes synchronously and returns only after the file is saved.
        getPreferenceEditObject().putBoolean(subscribeItemName, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Titulo
        ejercicioName = getResources().getString(R.string.man_m3_5);
        final String titu = ejercicioName;

        //Descripciòn
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        // Variable final para transferirla con el boton info
        final String des = ejercicioDesc;

        //Reemplaza por la foto
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        ejercicioGif = "man_m3_5.gif";
        // Final copies such as g, v, titu and des exist so the anonymous info listener can capture
        // them.
        final String g=ejercicioGif;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before being handed to the view; if the asset cannot
        // be opened the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Sin el GIF no se muestra animación
        }

        //Enlace para el video
        ejercicioVideo = "i4hJLPsjNgU";
        final String v=ejercicioVideo;

        //Siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.man_m3_16);

        // Icono del ejercicio
        ImageView ejercicio = findViewById(R.id.ejer24);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        /*
         * Detalle del ejercicio
         */
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Marking the timer paused makes its next tick cancel it, and because isPaused is
                // already true when the detail screen hides this one, onStop does not schedule an
                // automatic resume; the user presses continue on return.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración del ejercicio en segundos
        String sd = "35";

        // Convierta la duración a entero y establezca la duración en la clase CountDownTimer
        duration = Integer.parseInt(sd);

        /*
         * Detalles de info del ejercicio
         */
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the reference is not used
                // further.
                DialogInfoGiantSet mi24 = new DialogInfoGiantSet(MainActivity24.this);
            }
        });

        // Banner Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether an ad is requested: when it is false the banner
        // loads whatever the biyearly and yearly flags hold, and when it is true every branch
        // leaves the banner hidden.
        boolean monthly  = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly  = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) mBottomBanner.setVisibility(View.GONE);
            }
        } else {
            setUpBottomBanner();
        }

        /*
         * Continuar ejercicio
         */
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting from timeRemaining rather than from duration resumes where the last
                // running tick left off.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown timer with the remaining time
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never tick into the same
                    // views at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer calls cancel() on its first tick after the
                        // flag is set, up to 100 ms later.
                        // timeRemaining keeps the last value seen while running.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining share in hundredths: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {onCountdownFinish();}
                };
                countDownTimer.start();
                // Lógica para hablar cuando se hace clic en el botón Continuar
                boolean appsound = sharedPref.getBoolean("voz", true);
                if (appsound == true) {
                    String ts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ts);
                }
            }
        });

        /*
         * Pause button on click
         */
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike continue, this does not cancel the timer directly; it relies on the tick
                // check, and timeRemaining keeps the last running value for continue.
                gifImageView.stopAnimation();
                // Lógica para hablar cuando se hace clic en el botón de pausa
                boolean appsound = sharedPref.getBoolean("voz", true);
                if (appsound == true) {
                    String ts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ts);
                }
                // Pause the countdown timer
                isPaused = true;
            }
        });

        /*
         * Ir a pausa-27
         */
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the countdown timer
                isPaused = true;
                // Setting both flags stops the timer on its next tick, and finish() below closes
                // this screen so it is not returned to from the pause screen.
                isCanceled = true;
                // Lógica para hablar cuando se hace clic en el botón de pausa
                boolean appsound = sharedPref.getBoolean("voz", true);
                if (appsound == true) {
                    String tse = getResources().getString(R.string.pausa);
                    String tsi = ejercicioName;
                    // The spoken text is the pause phrase joined directly to the current exercise
                    // name, with no separator added here.
                    ttsManager.initQueue(tse+ tsi);
                }
                // Switch to a new activity
                Intent intent = new Intent(MainActivity24.this, Pause_27.class);
                startActivity(intent);
                // Passing 0, 0 disables the transition animation so the switch to the pause screen
                // is immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*
         * Ir a pausa-25
         */
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the countdown timer
                isPaused = true;
                isCanceled = true;
                // Lógica para hablar cuando se hace clic en el botón de pausa
                boolean appsound = sharedPref.getBoolean("voz", true);
                if (appsound == true) {
                    String tse = getResources().getString(R.string.pausa);
                    // The right arrow announces the next exercise, matching what onCountdownFinish
                    // says before it opens the same Pause_25 screen.
                    String tsi = ejercicioNext;
                    ttsManager.initQueue(tse+ tsi);
                }
                // Switch to a new activity
                Intent intent = new Intent(MainActivity24.this, Pause_25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*
         * Flecha volver
         */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only appears here; the timer stops on its next tick, and closing the
                // dialog without exiting leaves the workout paused until continue is pressed.
                DialogCerrarRutina mi24 = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*
         * Compartir
         */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the gif
                gifImageView.stopAnimation();
                // Pause the countdown timer
                isPaused = true;
                // Because isPaused is set before the chooser hides this screen, onStop does not
                // schedule a resume and the countdown stays paused on return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        /*
         * CountDownTimer
         */
        progressBar =  findViewById(R.id.progressBar);
        // Rotate y 180 degrees
        progressBar.setRotation(180);
        // The views are looked up after the listeners are set but before the timer starts;
        // listeners and ticks can only run after onCreate returns, so they always find these
        // fields set.
        textView = (TextView) findViewById(R.id.timer);

        // Habla TextToSpech initQueue(texto)
        ttsManager = new TTSManager();
        // The speech helper is created before any button can be pressed, since several listeners
        // and onCountdownFinish call initQueue on it.
        ttsManager.init(this);

        // Convert the duration to milliseconds
        long durationInMillis = duration * 1000;
        // Pass the duration to the CountDownTimer class
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // This first timer works like the one built by continue but starts from the full 35000
            // ms.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown timer
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue in code reuses its logic: the timer is rebuilt from timeRemaining
            // and, when voice is on, the continue phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused automatically; a countdown the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than on its next tick, since the activity may
            // stay stopped for a long time.
            countDownTimer.cancel();
        }
        // The animation stops here too. A running countdown was paused above, so it does not
        // tick while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back only opens the confirmation dialog and does
        // not close the screen.
        DialogCerrarRutina mi24 = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * AlertDialog Cerrar rutina
     */
    private class DialogCerrarRutina {
        /**
         * Builds and shows the confirmation dialog in its constructor; the object is created only
         * for that effect.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, a tap outside it or Back dismisses it like the
            // close icon, leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the timer cancelled stops any remaining ticks before the screen
                    // closes and the workout list opens.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno3.class));
                    dialog.dismiss();
                    finish();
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

    /**
     * Called from onFinish of whichever timer is current, either the first one or one rebuilt by
     * continue.
     */
    private void onCountdownFinish() {
        // Reset  the  progress bar
        progressBar.setProgress(0);
        // Reproducir el sonido del silbato si el pito en ajustes es on
        boolean appSound = sharedPref.getBoolean("pito", true);
        if (appSound == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Lógica para hablar, tsi es el nombre del siguiente ejercicio
        boolean appsound = sharedPref.getBoolean("voz", true);
        if (appsound == true) {
            String tse = getResources().getString(R.string.pausa);
            String tsi = ejercicioNext;
            ttsManager.initQueue(tse+ tsi);
        }
        // Reemplaza la actividad de carga
            startActivity(new Intent(this, Pause_25.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /*
     * Banner ads
     */
    private void setUpBottomBanner() {
        // The request is built with addTestDevice(DEVICE_ID); the listener callbacks below are
        // empty, so loading does nothing beyond showing the ad.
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy; the null checks cover findViewById having found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // BottomBanner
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

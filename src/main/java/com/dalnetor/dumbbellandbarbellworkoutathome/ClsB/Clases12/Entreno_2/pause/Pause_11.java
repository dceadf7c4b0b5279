/*
 * Runs a rest screen that shows the next exercise's name, animated GIF and a 70-second countdown,
 * then opens MainActivity11 when time runs out. The click handlers and lifecycle callbacks share
 * the timer state through isPaused, isCanceled, timeRemaining and resumeOnStart. A running timer
 * cancels itself on its next tick once either flag is set, and "continuar" starts a new timer from
 * the last recorded remaining time. The arrows jump to MainActivity10 or MainActivity11, and the
 * close button or back key open an exit confirmation dialog. A bottom banner ad is loaded unless
 * the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Shows the remaining time in whole seconds, updated on each unpaused tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value computed in each tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Raised by pause, info, share, close and back; the timer does not stop at once but cancels
     * itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving via the arrows or the exit button, so that onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can restart it after the app
     * returns to the foreground.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Text values for the exercise; ejercicio0Name is what gets spoken when going back, and here
     * it holds the same string as ejercicioName.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Subscription flags live in this private file, which is separate from the default preferences
     * that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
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
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //ejercicio
        ejercicio0Name = getResources().getString(R.string.man_m2_9);
        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";

        //titulo
        TextView list_titulo = findViewById(R.id.titulo);
        list_titulo.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing the bytes to the view; if the asset
        // cannot be opened the exception is swallowed and the view stays without an image.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //list_image
        ImageView list_ejer = findViewById(R.id.ejer11);
        list_ejer.setImageResource(R.drawable.ic_ejercicios);
        list_ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView list_image = findViewById(R.id.image);
        list_image.setImageResource(R.drawable.clases_b_02);

        // Final copies so that the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Entrenar_todo_el_cuerpo_2_dialog_info = findViewById(R.id.info);
        Entrenar_todo_el_cuerpo_2_dialog_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the details screen leaves resumeOnStart false in onStop,
                // so on return the countdown stays stopped until the user presses continuar.
                isPaused = true;
                // launch details page
                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly key is true; when it is false the ad is
        // loaded, whatever the biyearly and yearly keys hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Inicio contador...
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 70 seconds, which becomes 70000 ms below.
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); //Para que el progreso empieze arriba desde la izquierda y termine arriba en la derecha...

        textView = findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cast to long after multiplying in int; for 70 s this is 70000.
        final long timeInMilliseconds = (long) (duration * 1000);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; only the pause flag and the stopped GIF are
                // changed here.
                DialogInfoSuperSet cuadro_dialogo_info = new DialogInfoSuperSet(Pause_11.this);
            }
        });

        // Ticks every 100 ms; onFinish moves on to the next exercise.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) { //Se tiene que validar esto para no estar ocupando recursos si se cambió de activity...

            public void onTick(long timeInMilliseconds) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 69950 ms shows as 69.
                    textView.setText(String.valueOf(timeInMilliseconds / 1000));
                    // Dividing by duration*10 gives a percentage of the total time: with 70 s,
                    // 70000/700 = 100 at the start and 35000/700 = 50 halfway, so the bar runs
                    // from 100 down to 0.
                    int progress = (int) (timeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stores the last shown time so that continuar can restart from it.
                    timeRemaining = timeInMilliseconds;
                }
            }

            public void onFinish() {
                //Si el sonido está activo, se ejecutará el sonido al finalizar el contador...
                if (sharedPref.getBoolean("pito", true)) {
                 SoundPool.playWhistle(getApplicationContext());
                }

                //Si la voz está activa, se ejecutará la voz al finalizar el contador...
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //valor inicial del progress bar al finalizar el contador y pasar a siguiente activity...
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity11 does not return to this rest screen.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds and shows the exit dialog, then pauses; the timer cancels itself on its
                // next tick.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Compartir el enlace de la app...
                Intent compartir = new Intent(android.content.Intent.ACTION_SEND);
                compartir.setType("text/plain");
                String subtexto = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                compartir.putExtra(android.content.Intent.EXTRA_TEXT, subtexto);
                // Shows a system chooser so the user picks the app that receives the plain-text
                // link.
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Si la voz está activa, se ejecutará la voz "continuar"...
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Clears both flags before the new timer is created, so its first tick is not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the last remaining time recorded by an
                // unpaused tick; the old timer is cancelled first. timeRemaining starts at 0 and is
                // only set by such ticks.
                final long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick handling as the first timer, so the bar picks up where it
                // stopped; for example, pausing at 42000 ms resumes at progress 42000/700 = 60.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        //Si la voz está activa, se ejecutará la voz al finalizar el contador...
                        if (sharedPref.getBoolean("pito", true)) {
                         // Whistle and voice are played the same way as in the first timer.
                         SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        //valor inicial del progress bar al finalizar el contador y pasar a siguiente activity...
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Ends the task stack the same way as the first timer does.
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value for continuar.
                isPaused = true;

                // Si la voz está activa, se ejecutará la voz "pause"...
                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the timer stops itself and onStop does not arrange an
                // automatic resume after this screen is left.
                isPaused = true;
                isCanceled = true;

                // Si la voz está activa, se ejecutará la voz "anterior"...
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, which in this screen is the same as the exercise
                    // name.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent leftMain = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(leftMain);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen is closed.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same flag handling as the left arrow, but it moves forward to the exercise this
                // pause leads to.
                isCanceled = true;

                // Si la voz está activa, se ejecutará la voz "siguiente"...
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent rightMain = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(rightMain);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even when the timer is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a press on continuar, which also speaks the "continue" phrase
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped here; if the user had already paused or left, nothing is
        // scheduled, so returning keeps the pause.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for a tick, because no further
            // ticks should update a hidden screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never leaves directly; it opens the exit dialog and
     * pauses the timer.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; the close and continue buttons only dismiss
     * it, which leaves isPaused true, so the timer stays stopped until continuar is pressed.
     */
    private class DialogCerrarRutina { // Dialog para cerrar rutina...
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside touch, with the
            // same effect as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps onStop from arranging an automatic resume, and the
                    // running timer cancels itself on its next tick.
                    isCanceled = true;
                    finish();
                    // Opens Clase12ActivityEntreno2 after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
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

    private void setUpBottomBanner() {
        // addTestDevice makes requests from the device with this id receive test ads.
        AdRequest.Builder adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID);

        mBottomBanner.loadAd(adRequest.build());
        // Both listener callbacks are empty, so ad load and close events have no effect on the
        // screen.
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
        // The null check guards the banner lifecycle calls in case onCreate did not get as far as
        // finding the view.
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

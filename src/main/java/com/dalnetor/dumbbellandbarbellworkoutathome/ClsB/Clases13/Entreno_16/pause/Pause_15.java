/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence. It shows the
 * exercise name, its animated GIF from assets and a progress bar, and hides the bottom ad banner
 * when any of three subscription flags is stored. Pause, info, detail, share and close controls
 * set isPaused, so the timer's next tick cancels it. The continue control builds a fresh timer
 * from timeRemaining. onStop and onStart reuse that same pause and continue path across the screen
 * being hidden. When the timer finishes, or the user skips, the screen moves to the previous or
 * next workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One countdown screen in the workout flow: MainActivity14 comes before it and MainActivity15
 * after it.
 */
public class Pause_15 extends AppCompatActivity {

    /**
     * The exercise name, description, GIF asset name and video id, filled once in onCreate and
     * passed on to the detail screen and to speech.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Speech output, set up in onCreate with init(this) before any initQueue call can reach it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by every control that stops the countdown; the running timer's next onTick reads it and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by the exit paths (previous, next and leave) so a tick that is still in flight cannot
     * update views after leaving.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue handler restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the timer was running, so onStart resumes it automatically; a manual
     * pause stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preference file that holds the subscription booleans, separate from the
     * default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the file through the application context in private mode (0), so the same store is
     * read whichever activity saved it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reports false for any product id that was never saved, which shows the banner by default.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * Writes synchronously with commit, so the value is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    //BottomBanner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as the test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation does not recreate the activity and restart
        // the countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name spoken when the user goes back to the previous exercise; here it is read from the
        // same string resource as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m2_3); //Define el nombre del ejercicio 0 antes del ejercicio actual
        ejercicioName = getResources().getString(R.string.man_m2_3); //Define el nombre del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3); //Define la descripción del ejercicio
        ejercicioGif = "man_m2_3.gif"; //Define el gif del ejercicio
        ejercicioVideo = "IlJeJOsm86A"; //Define el video del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo); //Título del ejercicio
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An asset that is missing or unreadable leaves the GIF view empty; the screen still opens
        // and the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

            ImageView img = (ImageView) findViewById(R.id.ejer15);
            img.setImageResource(R.drawable.ic_ejercicios);
            img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);  //color del ejercicio

            ImageView imag = (ImageView) findViewById(R.id.image);
            imag.setImageResource(R.drawable.clases_b_09); //Icono de la parte del cuerpo

            //Ir a la pantalla de detalle del ejercicio
            final String titulo1 = ejercicioName;
            // Final copies so the anonymous listener below can capture them.
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;
            LinearLayout exercise_detail = (LinearLayout) findViewById(R.id.info);
            // Stops the animation and marks the countdown paused before opening the detail screen;
            // the user must tap continue to resume when coming back.
            exercise_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(Pause_15.this, DetailActCls.class);   //Intent al DetailActCls
                    intent.putExtra("titulo", titulo1);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });


        //BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags being true hides the banner; only when
        // all three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Timer
            TextView textPausa = (TextView)findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate); //Texto "Prepárate" durante la cuenta atrás

        // Sound and voice switches ("pito" and "voz") come from the default preferences, not from
        // PREF_FILE, and both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; every timer scales its progress with it.
        duration = Integer.parseInt("60"); //es la variable duration, definida en segundos
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain the other way as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s times 1000 gives 60000 ms, updated every 100 ms.
        long millisInFuture = duration * 1000; //milisegundos
        long countDownInterval = 100;

        //Para mostrar el cuadro con información adicional de los ejercicios
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF, then builds the info dialog from this activity.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno9 dialog = new DialogInfoClase9Entreno9(Pause_15.this);
            }
        });


        // First countdown, started at once from onCreate; the continue handler later replaces it
        // with one that starts from timeRemaining.
        countDownTimer = new CountDownTimer(
                millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left onto 100 to 0: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only on ticks that ran, so after a pause it holds the last value
                    // shown.
                    timeRemaining = millisUntilFinished;

                }else {
                    // Pausing works lazily: the flag is checked here and the timer cancels itself
                    // on its next tick, within about 100 ms.
                    cancel(); // cancela el temporizador si se pulsa el botón pausa
                }
            }
            @Override
            public void onFinish() {
                // Whistle and spoken exercise name mark the end of the rest; each can be switched
                // off on its own.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textMessage = ejercicioName;
                    ttsManager.initQueue(textMessage);
                }
                progressBar.setProgress(0);
                Intent intent;
                intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the same task, so the
                // back button does not return to this countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose); //Cerrar
        // Opens the leave-workout dialog and pauses; closing that dialog does not resume, so the
        // user must tap continue.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare); //Compartir
        // Pauses the countdown before the share chooser covers the screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Compartir
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");        //Enlace de descarga de la app
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Cuenta atras para continuar al siguiente ejercicio
        ImageView btn5 = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown: it speaks the continue prompt, clears both flags and builds a new
        // timer from timeRemaining. onStart also triggers it through performClick.
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (sharedPref.getBoolean("voz", true)) {
                        String textMessage = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(textMessage);
                    }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has run yet, this is still the 0 set in the field, so the new timer
                // starts with nothing left.
                long millisInFuture = timeRemaining; // tiempo restante en milisegundos
                long countDownInterval = 100; // intervalo de actualización en milisegundos
                // Cancels the old timer before replacing it, so two timers never update the same
                // views or both start the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes at the same
                            // place: 30000 ms left again gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancela el temporizador si se pulsa el botón pausa
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textMessage = ejercicioName;
                            ttsManager.initQueue(textMessage);
                        }
                        progressBar.setProgress(0);
                        Intent intent;
                        intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        //Para parar el timer
        ImageView btn6 = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and speaks; the timer stops on its own next tick.
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textMessage = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textMessage);
                }
            }
        });


        //Ir al main del activity anterior
        final ImageView btn15 = (ImageView) findViewById(R.id.left);
        // Sets both flags so the timer cannot fire onFinish and also open MainActivity15 while
        // this screen moves to the previous one.
        btn15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textMessage = ejercicio0Name;
                    ttsManager.initQueue(textMessage);
                }
                Intent intent;
                intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        //Ir al main del siguiente ejercicio
        final ImageView btnext15 = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown; the whistle is not played, but the name is still spoken
        // if voice is on.
        btnext15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textMessage = ejercicioName;
                    ttsManager.initQueue(textMessage);
                }
                Intent intent;
                intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click, so it resumes once for each stop and not on every later
        // onStart.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is frozen and marked for auto-resume; a timer already
        // paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Boton de atrás del telefono para cerrar
    @Override
    public void onBackPressed() {
        // The system back key shows the same leave dialog as the close icon and pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the leave dialog in its constructor; the object itself holds no state and
     * each call makes a new dialog.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it like the close and continue
            // buttons, with the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar); //Boton "cerrar" para salir del dialogbox
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir); //Salir
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar); //Continuar

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the countdown as cancelled before leaving, so a late tick cancels the
                    // timer instead of updating the closing screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno16.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //BottomBanner
    private void setUpBottomBanner() {
        // The test-device id is added to every request built here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // Checks for null because onResume can run with the banner view missing from the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses ad work while the activity is in the background, paired with the resume above.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner's resources when the activity is destroyed; the ad cannot be used after
        // this call.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

/*
 * Runs a 60-second countdown screen shown before exercise 24 of this workout, with the exercise's
 * animation, title and an info link. One CountDownTimer updates the number and progress bar and
 * then opens MainActivity24; the pause, continue, close, info, share and back actions all share
 * the isPaused, isCanceled and timeRemaining fields to stop it and later restart it from the saved
 * time. Arrows jump to MainActivity23 or MainActivity24 at once, and leaving the screen in onStop
 * freezes the countdown so that onStart can resume it. A bottom ad banner is shown only when none
 * of the three subscription flags stored in MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that freezes the countdown; a running timer checks it on each tick and
     * cancels itself when it is true, so setting it is enough to stop the timer within about 100
     * ms.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (arrow navigation or leaving the workout) so onStop does
     * not schedule a resume; the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, kept so the continue button
     * can build a new timer for exactly the time that was still left.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was really running, so that onStart restarts it; a pause
     * the user chose stays paused after returning to the app.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;



    /**
     * Subscription flags live in their own file, MyPrfDB, opened in private mode (0), apart from
     * the default preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user with no stored purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_25);
        ejercicioName = getResources().getString(R.string.man_m3_25);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_25);
        // Asset file name; the same string is passed to the detail screen so it can load the same
        // animation.
        ejercicioGif =  "man_m3_25.gif";
        ejercicioVideo =  "J9K7aiY9dY0";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText( ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view; if the asset is
        // missing, the IOException is swallowed and the screen still works, just without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicio = findViewById(R.id.ejer24);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc3 = ejercicioDesc;
        final String gif3 = ejercicioGif;
        final String video3 = ejercicioVideo;
        LinearLayout infoClases = (LinearLayout) findViewById(R.id.info);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, so the user has to press
                // continue when coming back; onStop will not set resumeOnStart because isPaused is
                // already true.
                isPaused = true;
                android.content.Intent intent = new android.content.Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc3);
                intent.putExtra("gif", gif3);
                intent.putExtra("video", video3);
                startActivity(intent);
            }
        });

        //Para ocultar o mostrar el banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The three subscription keys are checked in turn, and any one of them being true hides
        // the banner; only when all three are false is an ad requested.
        boolean isMonthlySubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (isMonthlySubs) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean is12MonthSubs = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (is12MonthSubs) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean is6MonthSubs = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (is6MonthSubs) {
                    mBottomBanner.setVisibility(View.GONE);
                } else setUpBottomBanner();
            }
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Pause length in seconds; it sets the timer's total and is also the divisor in the
        // progress formula, so both stay in step if it is changed.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);

        // The bar is turned a half turn, so as the progress value drops it empties toward the
        // opposite end from where it would by default.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and then widened to long, which is fine at this
        // size.
        long milisegundos = duration * 1000;



        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor, so the instance is not
                // used after this line.
                DialogInfoClase9Entreno10 cuadroDialogoInfoClases = new DialogInfoClase9Entreno10(Pause_24.this);
            }
        });

        // Ticks every 100 ms, so the seconds label and bar update ten times a second and
        // timeRemaining is never more than about 100 ms out of date.
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59950 ms shows 59 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Turns the time left into a percentage of the full pause: with duration 60
                    // the divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                }else {
                    // The timer stops itself from inside its own tick instead of being cancelled
                    // by the handlers; timeRemaining keeps the value from the last tick that was
                    // not paused.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice cues both default to on when the user has never changed the
                // setting.
                boolean isSounds = sharedPref.getBoolean("pito", true);

                if (isSounds) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean isVoz = sharedPref.getBoolean("voz", true);

                if (isVoz) {
                    String voz = ejercicioName;

                    ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen along with the rest of the task below it, so
                // MainActivity24 is left as the root and back does not return to the finished
                // pause.
                finishAffinity();
            }
        };countDownTimer.start();



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the leave-workout dialog; the countdown is paused behind it, and Continue
                // in the dialog only closes it, so the user still has to press continue on the
                // screen.
                DialogCerrarRutina cuadroDialogoCerrar = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Sends the app's store page address as plain text through the system share
                // chooser.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The continue button is also clicked by code from onStart, so the voice cue is
                // spoken on automatic resumes too.
                boolean isVoz = sharedPref.getBoolean("voz", true);

                if (isVoz) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Usar el tiempo restante para reiniciar el temporizador
                if (countDownTimer != null) {
                    // Cancels the old timer before a new one is put in the field, so two timers
                    // never tick at once and write the bar at the same time.
                    countDownTimer.cancel();
                }
                // A fresh timer is needed because the old one was cancelled; it starts from
                // timeRemaining, but the progress divisor still uses the full duration, so the bar
                // continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {

                        boolean isSounds = sharedPref.getBoolean("pito", true);
                        if (isSounds) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean isVoz = sharedPref.getBoolean("voz", true);

                        if (isVoz) {
                            String voz = ejercicioName;

                            ttsManager.initQueue(voz);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops on its next tick, and timeRemaining keeps
                // the last value it saved.
                gifImageView.stopAnimation();
                isPaused = true;

                // Verificar si la voz está activada en las preferencias
                boolean isVoz = sharedPref.getBoolean("voz", true);

                if (isVoz) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);

                }

            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels itself on its next tick and
                // cannot fire onFinish and open a second screen after this one has gone.
                isPaused = true;
                isCanceled = true;

                // Verificar si la voz está activada en las preferencias
                boolean isVoz = sharedPref.getBoolean("voz", true);

                if (isVoz) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);

                }

                // Unlike onFinish, this uses finish(), so only this screen is closed and the rest
                // of the task stays as it is.
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_24.this.finish();
            }
        });


        final ImageView rigth = findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Verificar si la voz está activada en las preferencias
                boolean isVoz = sharedPref.getBoolean("voz", true);

                if (isVoz) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);

                }

                // Skips the rest of the pause and opens the same next screen that onFinish opens,
                // but without the whistle.
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_24.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation stopped in onStop; the countdown is resumed only through
        // resumeOnStart below.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the resume path, including the voice cue and
            // the fresh timer from timeRemaining, is the same as a manual continue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is frozen and marked for resume; a paused or
        // cancelled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the countdown and asks through the
        // same dialog as the close button.
        DialogCerrarRutina cuadroDialogoCerrar = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A helper whose constructor builds the dialog, wires up its buttons and shows it; it works on
     * the outer activity's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it like the close and Continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(back);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown as abandoned before finishing, so onStop does not set
                    // resumeOnStart while the screen is closing.
                    isCanceled = true;
                    // Salimos del entrenamiento

                    finish();

                          // Opens the workout screen Clase9ActivityEntreno10 after this activity
                          // has been asked to finish.
                          startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno10.class));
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
    // Carga publicidad en banner
    private void setUpBottomBanner() {
        // Crear una solicitud de anuncio.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Cargar el anuncio con la solicitud de anuncio.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
     * Registered as a test device in every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume() {
        super.onResume();
        // The banner view exists whenever onCreate has run, even for subscribers, whose banner is
        // only hidden and never loaded; the check guards the lifecycle calls either way.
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

/*
 * Runs a fixed 60-second "get ready" countdown before one exercise. It shows that exercise's
 * animation and name, then opens the exercise screen when time runs out. The isPaused and
 * isCanceled flags are shared by every button, dialog and lifecycle callback. Each timer tick
 * reads them and cancels itself once either is set, and timeRemaining keeps the last active tick
 * so the play button can start a fresh timer from there. onStop and onStart use resumeOnStart to
 * pause the countdown while the screen is hidden and restart it on return. A bottom banner is
 * loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Registered as a test device on each banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Spoken by the back button; onCreate fills it from the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name; onCreate reads it as bytes for the GIF view and also passes it to the
     * detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also the divisor that turns remaining milliseconds into a
     * progress percentage.
     */
    private int duration;
    /**
     * Set by any control that leaves or interrupts the countdown; the next tick then cancels the
     * running timer.
     */
    private boolean isPaused = false;
    /**
     * Set only by back, next and the dialog's exit button, so onStop will not arm an automatic
     * resume after leaving.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while active; the play button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
     * system interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;


    // preferences for subscribe items
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so these subscription flags live in an app-private file separate
        // from the default preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a device with no stored purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    // subscription conditions ends

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_10);
        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        final TextView ejerName;
        ejerName = (TextView)  findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);


        // show the exercise gif
        gifImageView = findViewById(R.id.gifImageView);
        try{
            // The whole GIF asset is loaded into memory; if it cannot be opened, the exception is
            // swallowed and the screen carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(Pause_24.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e)
        {
        }

        ImageView imagenesEjercicios = (ImageView) findViewById(R.id.ejer24);
        imagenesEjercicios.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN recolours every opaque pixel of the icon in the red colour resource.
        imagenesEjercicios.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        ImageView fotoEjer = (ImageView)  findViewById(R.id.image);
        fotoEjer.setImageResource(R.drawable.clases_b_09);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before leaving for the detail screen; the countdown stays paused on
                // return until play is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Adview
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides visibility. When it is true the banner is hidden; the
        // nested checks run only in that case and also hide it. When it is false the banner is
        // loaded, whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView mPauseMessageView = findViewById(R.id.textPausa);
        mPauseMessageView.setText(R.string.preparate);


        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read
        // as on when absent.
        sharedPref =  PreferenceManager.getDefaultSharedPreferences(Pause_24.this);
        String getDuration = "60";
        duration = Integer.parseInt(getDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the percentage
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // init tts
        ttsManager = new TTSManager();
        // Speech calls below go through this manager, so it must be initialised before any timer
        // or button can speak.
        ttsManager.init(Pause_24.this);

        // convert sec to millisec to match with countdowntimer
        long durationMillisec = duration * 1000;


        ImageView backButton = findViewById(R.id.left);
        ImageView nextButton = findViewById(R.id.right);
        ImageView pauseButton = findViewById(R.id.pausa);
        ImageView close = findViewById(R.id.buttonClose);
        ImageView share = findViewById(R.id.buttonShare);
        ImageView info = findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the information dialog is built; that dialog object
                // is not kept here.
                isPaused = true;

                final DialogInfoClase9Entreno8 dialogInfo = new DialogInfoClase9Entreno8(Pause_24.this);
            }
        });

        // Ticks every 100 ms over 60000 ms. This first timer is started at once in onCreate.
        countDownTimer = new CountDownTimer(durationMillisec, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 59950 ms left shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is the number of milliseconds in one percent. With 60 s that
                    // is 600, so 30000 ms left gives 30000 / 600 = 50 percent.
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly; it stops on the next tick after a
                    // flag is set, leaving timeRemaining at the previous tick's value.
                    cancel();
                }


            }

            @Override
            public void onFinish() {
                // The whistle plays unless the "pito" preference has been switched off.
                boolean pitito = sharedPref.getBoolean("pito", true);
                if (pitito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean vozz = sharedPref.getBoolean("voz", true);
                if (vozz) {
                    final String ejercioName = ejercicioName;
                    ttsManager.initQueue(ejercioName);
                }


                progressBar.setProgress(0);
                Intent newIntent3 = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(newIntent3);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task
                // affinity, so back from the exercise screen does not return into the countdown.
                finishAffinity();
            }
        }.start();

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the countdown is paused
                // here so it does not run out behind the dialog.
                final DialogCerrarRutina cerrarDialog = new DialogCerrarRutina(Pause_24.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens stops the countdown from ending while the user
                // is in another app.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The resume phrase is spoken only when voice is enabled; the countdown restarts
                // either way.
                boolean vozz = sharedPref.getBoolean("voz", true);
                if (vozz) {
                    String infoPlay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(infoPlay);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;

                // Cancelling the old timer first avoids two timers updating the same views and
                // both reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built because a cancelled one does not continue from where it
                // stopped; it runs only for the remaining milliseconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so a resumed bar continues from
                            // its earlier level, not from 100 percent.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean pitito = sharedPref.getBoolean("pito", true);
                        if (pitito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean vozz = sharedPref.getBoolean("voz", true);
                        if (vozz) {
                            final String ejercioName = ejercicioName;
                            ttsManager.initQueue(ejercioName);
                        }


                        progressBar.setProgress(0);
                        // Same ending as the first timer: open the exercise screen and close the
                        // activities below it in this task affinity.
                        Intent newIntent4 = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(newIntent4);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer itself is stopped by its next tick seeing this flag; timeRemaining
                // keeps the value for play to resume from.
                isPaused = true;

                boolean vozz = sharedPref.getBoolean("voz", true);
                if (vozz) {
                    final String espanolPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(espanolPause);
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled keeps onStop from arming resumeOnStart while this screen is
                // being finished.
                isCanceled = true;

                boolean vozz = sharedPref.getBoolean("voz", true);
                if (vozz) {
                    final String ejeName = ejercicio0Name;
                    ttsManager.initQueue(ejeName);
                }

                    // Goes to the previous exercise screen; unlike the timer's end, this only
                    // finishes this activity, not the others in the task.
                    Intent goLast = new Intent(Pause_24.this, MainActivity23.class);
                    startActivity(goLast);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skipping works like the timer ending, but without the whistle and only this
                // activity is finished.
                isCanceled = true;

                boolean vozz = sharedPref.getBoolean("voz", true);
                if (vozz) {
                    final String ejeName = ejercicioName;
                    ttsManager.initQueue(ejeName);
                }

                Intent goNext = new Intent(Pause_24.this, MainActivity24.class);
                    startActivity(goNext);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well, which is harmless because resumeOnStart starts false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the play button's handler, so it also speaks the resume phrase and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or left is not auto-resumed; it stays paused until
        // play is tapped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than on the next tick, so no tick fires while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: the countdown is paused and the exit dialog is shown instead of
        // leaving at once.
        final DialogCerrarRutina cerrarDialog = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a modal exit dialog in its constructor; callers need not keep the instance,
     * since the dialog's listeners hold the Dialog itself.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses; the countdown stays paused until play
                    // is tapped.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled so any remaining tick stops the timer, then
                    // replaces this screen with the routine's main screen.
                    isCanceled = true;
                    Pause_24.this.finish();
                    Pause_24.this.startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));
                }
            });

            continuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    /**
     * setup the main banner at bottom of the screen
     */
    private void setUpBottomBanner() {

        AdRequest.Builder builder2 = new AdRequest.Builder();
        builder2.addTestDevice(DEVICE_ID);
        AdRequest adRequest2 = builder2.build();
        // The request is built and loaded before the listener is attached; both listener callbacks
        // are empty.
        mBottomBanner.loadAd(adRequest2);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes banner activity together with the activity.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner activity while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

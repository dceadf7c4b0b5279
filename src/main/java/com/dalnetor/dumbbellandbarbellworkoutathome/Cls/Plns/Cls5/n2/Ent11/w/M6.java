/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise GIF from assets,
 * counts down 40 seconds on a text view and a progress bar, and speaks prompts by text-to-speech
 * when the "voz" preference allows. The countdown, the buttons and the lifecycle callbacks share
 * the flags isPaused and isCanceled, which make a running timer cancel itself on its next tick,
 * and timeRemaining, which lets the continue button rebuild a timer from where it stopped.
 * Finishing the countdown or pressing forward opens P7, pressing back opens P6, and the close
 * dialog can leave for C5N2E11. A bottom banner ad is requested only when no subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends  AppCompatActivity{

    /**
     * Test device identifier that setUpBottomBanner passes to the ad request builder.
     */
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by every action that halts the countdown; the running timer checks it on each tick and
     * cancels itself, so timeRemaining keeps its last ticked value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it stops the timer on its next tick, and onStop
     * arms no resume while it is true.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Preference file holding the subscription flags, kept apart from the default preferences read
     * into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Milliseconds left as of the last tick; the continue button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when the timer was running, so onStart can restart it by simulating a click
     * on the continue button.
     */
    private boolean resumeOnStart = false;



    public M6() {
    }

    /**
     * Mode 0 is private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productionId) {
        return getPreferenceObject().getBoolean(productionId, false);
    }

    public void saveSubscribeItemValueToPref(String productionId, boolean value) {
        // commit writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(productionId, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog halts both the animation and the countdown; nothing here
                // restarts them, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(M6.this);
            }
        });


        // Exercise data for this screen; ejercicioNext is the name announced when moving on to P7.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z52);

        // Título ejercicio
        ImageView ejercicio = findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the exception
            // is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies of the exercise data that the info click handler passes to the detail
        // screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Detail ejercicio
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because isPaused is already true when onStop runs, resumeOnStart is not armed,
                // and the timer stays paused on return from the detail screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent details = new Intent(M6.this, DetailActCls.class);
                details.putExtra("titulo", titulo2);
                details.putExtra("desc", desc);
                details.putExtra("gif", gif);
                details.putExtra("video", video);
                startActivity(details);
            }
        });



        // Prefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it sets the first timer's length and scales the progress
        // value of every timer.
        duration = Integer.parseInt("40");


        // Banner AdMob, oculto para suscriptores
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView iniciar = findViewById(R.id.continuar);
        iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reiniciar la animación del GIF
                gifImageView.startAnimation();

                // Configurar las variables de estado y de countdown
                isPaused = false;
                isCanceled = false;
                // The previous timer is cancelled before the field is overwritten, since the old
                // instance could not be reached afterwards.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, the value saved by the last tick before
                // pausing, not from the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time in hundredths of the duration: with
                            // duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
                            // gives 50.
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

                // The voice prompt plays only when "voz" is enabled, and it defaults to true when
                // unset.
                if (sharedPref.getBoolean("voz", true)) {
                    final String befehl = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(befehl);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String befehl = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(befehl);
                }
                // Only the flag is set here; the timer cancels itself on its next tick and keeps
                // timeRemaining from the previous tick.
                isPaused = true;
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop arms no resume before the
                // activity finishes.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    final String soundend = getResources().getString(R.string.pausa);
                    final String next = ejercicioName;
                    // Speaks the pausa string followed by the current exercise name before moving
                    // back to P6.
                    ttsManager.initQueue(soundend + next);
                }
                Intent i = new Intent(M6.this, P6.class);
                startActivity(i);
                // Turns off the transition animation so exercise screens swap in place, and finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String soundend = getResources().getString(R.string.pausa);
                    final String next = ejercicioNext;
                    ttsManager.initQueue(soundend + next);
                }
                Intent i = new Intent(M6.this, P7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M6.this);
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
                // Pauses the workout, then shares a plain-text message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // onTick uses these views, so they must be found before the first timer starts at the end
        // of onCreate.
        progressBar = findViewById(R.id.progressBar);

        // Establecer la orientación del ProgressBar para que se muestre en sentido antihorario
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);
        // Created after the listeners are set but before the first timer starts, so
        // onCountdownFinish and the click handlers find it ready.
        ttsManager = new TTSManager();
        ttsManager.init(this);

// Configurar el CountDownTimer
        long milisegundo = duration * 1000;
        // The first timer runs the full duration, 40 * 1000 = 40000 ms; its onTick and onFinish
        // match those of the timer built by the continue button.
        countDownTimer = new CountDownTimer(milisegundo, 100) {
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
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, and restarts the GIF even while the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume builds a fresh timer from timeRemaining and
            // replays the voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is marked for resume; a pause the user chose stays in
        // place after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving, and pauses the workout behind it.
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the close dialog entirely in its constructor; callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled by touch or back; like the close and continue buttons,
            // that leaves the workout paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                public void onClick(View view) {
                    // Stops the timer, clears this task's activities with finishAffinity, then
                    // opens C5N2E11.
                    isCanceled = true;
                    finishAffinity();
                    Intent inicio = new Intent(getApplicationContext(), C5N2E11.class);
                    startActivity(inicio);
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
     * End step shared by both timers: a whistle if "pito" is on, a voice prompt naming the next
     * exercise if "voz" is on, then a switch to P7 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String soundend = getResources().getString(R.string.pausa);
            final String next = ejercicioNext;
            ttsManager.initQueue(soundend + next);
        }

        Intent i = new Intent(M6.this, P7.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The builder names DEVICE_ID as a test device for this request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Forwards the lifecycle to the banner, which onCreate looks up whether or not it is
        // hidden.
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

/*
 * Runs one timed 40-second exercise screen in a workout sequence. It shows the exercise title and
 * an animated GIF from assets, then counts down with a rotated progress bar and a timer text. When
 * the countdown ends it can whistle and speak the exercise name, then starts M7 and closes the
 * stacked activities. Pausing is cooperative: each pause path sets isPaused or isCanceled, the
 * timer's next tick cancels itself, and timeRemaining keeps the last reported milliseconds so the
 * continue button can build a fresh timer from them. onStop and onStart use resumeOnStart to pause
 * while hidden and resume on return, and subscription flags in a private preference file decide
 * whether a bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timer state lives in instance fields shared by the lifecycle callbacks, the click listeners and
 * the anonymous timers.
 */
public class P7 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Opens PREF_FILE in private mode (0); subscription flags are read from the same file that
     * saveSubscribeItemValueToPref writes.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns false when the key was never saved, so a missing subscription flag counts as not
     * subscribed and the banner loads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * commit() writes synchronously on the calling thread, and its boolean success result is
     * ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * ejercicio0Name is spoken when the left view is pressed, and ejercicioName is shown as the
     * title and spoken on finish or skip; the gif and video values are passed as extras to
     * DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor, so changing it
     * rescales both the countdown and the bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped; on the first start it is already running from
        // onCreate.
        gifImageView.startAnimation();
        // Set only when onStop interrupted a running timer; clicking the continue view reuses its
        // listener to rebuild the timer from timeRemaining and to speak the resume prompt if voice
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here, so a screen the user already paused stays paused on
        // return instead of resuming automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * isPaused holds the countdown until continue is pressed; isCanceled marks that the user is
     * leaving through left, right or exit. Both are checked on every tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;


    /**
     * Last millisUntilFinished reported by a running tick; it starts at 0 and is the starting
     * length of each resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // 40-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens; nothing here resumes the timer, so the user
                // must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        //EJERCICIO NAME TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GIF IMAGE VIEW ANIMACION
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be read, the exception is
            // swallowed and the countdown runs beside an empty image.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //IMAGE RUTINA
        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //ButtonInfo
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String  v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused before leaving for DetailActCls means onStop sees a paused
                // timer and schedules no automatic resume.
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides between hiding and loading the banner; the biyearly and
        // yearly checks run inside that branch and set the same GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{

            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised once here and reused by every spoken prompt below.
        ttsManager.init(P7.this);

        // Multiplied as int values: 40 * 1000 = 40000 fits before it widens to long.
        long durationInMillis = duration * 1000;


        // Crea un CountDownTimer con la duración del ejercicio y un intervalo de 100 ms (0,1 segundo)
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress maps the remaining time to 0..100 for 40 s: 40000 / (40 * 10) = 100 at
                // the start and 20000 / 400 = 50 halfway. The seconds text truncates, so 39999 ms
                // shows 39.
                if (!isPaused && !isCanceled) {
                    // Actualiza el TextView con el tiempo restante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcula el progreso basado en el tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Actualiza el ProgressBar con el progreso calculado
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Reached once a pause flag is set: the timer cancels itself within about 100
                    // ms, and timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }
            // Whistle and voice default to on when the "pito" and "voz" keys are absent;
            // afterwards the bar is zeroed and M7 starts with no transition animation.
            @Override
            public void onFinish() {
                // El timer ha terminado, puedes realizar acciones después de que termine
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                //  FINALIZA LA ACTIVIDAD
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from M7 does not return to this finished exercise.
                finishAffinity();
            }
        };

        // Inicia el CountDownTimer
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; the dialog's close and continue buttons leave
                // the timer paused until continue is pressed.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the share chooser, which offers a fixed plain-text
                // store-listing link.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume prompt before restarting, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reinicia el CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // The previous timer is cancelled so it cannot keep ticking alongside its
                    // replacement.
                    countDownTimer.cancel();
                }
                // Built from timeRemaining: for example, 23400 ms left gives a new 23.4-second
                // countdown whose first progress is 23400 / 400 = 58. Each resume replaces the
                // timer object.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's onFinish, this finish path plays the whistle and
                    // speaks the name as the "pito" and "voz" settings allow.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P7.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        //  FINALIZA LA ACTIVIDAD
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the GIF stops at once, but the running timer stops
                // itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the current timer on its next tick before M6 starts;
                // finish() ends only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = P7.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping forward sets the same flags, speaks ejercicioName, starts M7 without
                // animation and finishes only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: it opens the exit dialog and pauses the timer and GIF.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Construction builds and shows a transparent, untitled dialog; the instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes the dialog just like the
            // close and continue buttons, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise cancelled so that any tick arriving before the activity
                    // is gone stops the timer, then returns to Clase6Nivel3Entreno22.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //ADMOB
    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID registered as a test device and loads it; the listener
        // overrides only call through to the defaults.
        AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so the check only guards against the view being
        // absent from the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner ad activity while the screen is out of the foreground. The exercise timer is
     * not paused here; only onStop pauses it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed, after finish or
     * finishAffinity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}

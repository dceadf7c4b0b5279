/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, then counts down 55 seconds on a progress bar and a seconds label. The shared
 * flags isPaused and isCanceled link the controls to the countdown: pause, info, detail, share and
 * close set isPaused, and the running timer cancels itself on its next tick, leaving the last
 * remaining time in timeRemaining. The continue control builds a fresh timer from that value, and
 * onStop and onStart use the same path to stop and resume the countdown when the activity leaves
 * and returns to view. When a timer finishes, or the user skips forward or back, optional whistle
 * and speech cues play and the screen hands over to M5 or M4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.DialogInfoClases6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Handlers that halt the countdown mostly set isPaused or isCanceled instead of calling cancel.
 * Only onStop and the continue handler call cancel on countDownTimer directly.
 */
public class P5 extends AppCompatActivity {

    /**
     * Text and asset values for the current exercise. ejercicioGif is an asset file name, and all
     * four values are passed on to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Spoken when moving back to the previous exercise.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It is also the base of the divisor used for the progress
     * value.
     */
    private int duration;
    /**
     * Every onTick reads both flags, and once either is true that tick cancels its timer. Only the
     * continue handler clears them again.
     */
    private boolean isPaused  = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds last shown before a pause. The continue handler uses it as the length
     * of the timer it builds.
     */
    private long timeRemaining = 0; // variable to store time remaining
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running. This lets onStart resume it once without
     * restarting a countdown the user had paused.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(name, false);
    }

    public void saveSubscribeItemValueToPref(String name, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.putBoolean(name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO INCLINADA
        ImageView ImageButton = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF before opening the info dialog. Nothing here resumes
        // them; the continue control does.
        ImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno2(P5.this);
            }
        });

        //EJERCICIO 0
        ejercicio0Name = (getResources().getString(R.string.z01));

        //Clase Ejercicio 1
        ejercicioName = (getResources().getString(R.string.z38));
        ejercicioDesc=(getResources().getString(R.string.Desc_z38));
        ejercicioGif="z38.gif";
        ejercicioVideo="8XToAM3I8YE";

        TextView ejercicio1 = (TextView) findViewById(R.id.titulo);
        ejercicio1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the whole GIF into memory and starts it. If the asset cannot be opened or read,
        // the exception is swallowed and the screen carries on with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex){
        }

        //Imagen ejercicio
        ImageView imageViewEjercicio0 = (ImageView) findViewById(R.id.ejer5);
        imageViewEjercicio0.setImageResource(R.drawable.ic_ejercicios);
        imageViewEjercicio0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen Clase
        ImageView imageyCoach = (ImageView) findViewById(R.id.image);
        imageyCoach.setImageResource(R.drawable.clases_06);

        //Popup
        final String titulo = ejercicioName;
        // Copied into final locals so the click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Popu = (LinearLayout) findViewById(R.id.info);
        Popu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                gifImageView.stopAnimation();
                isPaused = true;

                // After pausing the countdown, opens the detail screen with the exercise's title,
                // description, GIF name and video id as extras.
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //THREE LINES CON ANIMACION
        ImageView img11 = findViewById(R.id.ejer11);
        // The five small image views in this layout are hidden on this screen.
        img11.setVisibility(View.GONE); // Oculta el ImageView

        ImageView img12 = findViewById(R.id.ejer12);
        img12.setVisibility(View.GONE); // Oculta el ImageView

        ImageView img13 = findViewById(R.id.ejer13);
        img13.setVisibility(View.GONE); // Oculta el ImageView

        ImageView img14 = findViewById(R.id.ejer14);
        img14.setVisibility(View.GONE); // Oculta el ImageView

        ImageView img15 = findViewById(R.id.ejer15);
        img15.setVisibility(View.GONE); // Oculta el ImageView

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. If it is true, the banner is hidden and the
        // nested checks only hide it again. If it is false, the ad loads whatever the other two
        // flags say.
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


        //BARRA Y PROGRESO
        final TextView tvPausa = (TextView) findViewById(R.id.textPausa);
        tvPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences. The keys "pito" and "voz" default to
        // true, so whistle and speech stay on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 55 seconds, which makes timerDuration 55 × 1000 = 55000 ms.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar is drawn upside down and mirrored, emptying toward the opposite side
        // as progress falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        //SP Ejercicio
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long timerDuration = duration * 1000;

        // Uses a 100 ms tick interval, so a pause set by any control takes effect within about one
        // tick.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, so 54999 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0–100 as millis / (55 × 10) = millis / 550. For
                    // example, 55000 ms gives 100 and 27500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update time remaining
                } else {
                    // The timer stops itself here, so timeRemaining keeps the value from the last
                    // unpaused tick.
                    cancel(); // Cancel timer when paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // Both cues are read when the timer finishes, so a setting changed during the
                // countdown still applies.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity. The skip control calls finish only.
                finishAffinity();
            }
        };
        countDownTimer.start();// START

        //Cerrar
        ImageView ImageButton2 = findViewById(R.id.buttonClose);
        ImageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the instance is not kept.
                DialogCerrarRutina customDialogClass = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView imageView3 = findViewById(R.id.buttonShare);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a fixed text through a share chooser. The countdown stays paused when the
                // user returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView imageView4 = findViewById(R.id.continuar);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces continuing before the timer restarts.
                    String name = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded value. Paused with 30400 ms left, the new timer
                // runs 30400 ms and the bar continues from 30400 / 550 = 55.
                long timerDuration = timeRemaining;

                // Cancels the old timer in case it has not ticked since the pause, so two timers
                // never update the bar together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update time remaining
                        } else {
                            cancel(); // Cancel timer when paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish steps as the first timer, so a resumed countdown ends
                        // exactly like an uninterrupted one.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();// START
            }
        });

        //PAUSA
        ImageView imageView5 = findViewById(R.id.pausa);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sets only the flag; the timer itself is cancelled on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(name);
                }
            }
        });

        //Siguiente ejercicio
        ImageButton = findViewById(R.id.right);
        ImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick of the current timer cancel it before
                // this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this screen, so earlier activities stay on the back stack,
                // unlike the timer's finishAffinity.
                finish();
            }
        });

        //ANTERIOR ejercicio
        ImageButton = findViewById(R.id.left);
        ImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name, then moves to M4.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation even when the timer is paused; only a countdown that onStop paused
        // is resumed here.
        gifImageView.startAnimation(); // Reanudar animación al volver a la actividad
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also plays the spoken continue cue when
            // voice is on and builds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. One the user already paused, or one that is
        // leaving, is left as is, and resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Detener animación al salir de la actividad
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        DialogCerrarRutina customDialogClass = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a titleless dialog with a transparent background in its constructor. It
     * relies on the outer activity for isCanceled, finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable with the back key, which only dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // CERRAR
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled so a pending tick stops the timer, then finishes this screen
                    // and opens Clase6Nivel1Entreno2.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
                }
            });

            // CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume; the countdown stays paused until the continue
                    // control is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Google Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwarded so the banner's ad work pauses, resumes and is released together with the
        // activity.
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

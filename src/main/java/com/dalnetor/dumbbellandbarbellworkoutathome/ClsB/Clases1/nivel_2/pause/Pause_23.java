/*
 * Runs a 70-second rest countdown shown before a superset exercise, with the exercise title, a GIF
 * read from assets, a progress bar and a banner ad that only non-subscribers see. A CountDownTimer
 * ticks every 100 ms and, while the shared isPaused and isCanceled flags are both false, writes
 * the seconds left, the progress and timeRemaining. When it runs out it whistles and speaks the
 * exercise name if the "pito" and "voz" settings allow, then opens MainActivity23. Pausing actions
 * set isPaused so the next tick cancels the timer, and continuar builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown and resume it
 * later.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen placed before MainActivity23; the left button leads back to MainActivity22 instead.
 */
public class Pause_23 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name is spoken only when going back with the left button; the other four are
     * passed to the detail screen, and ejercicioName is also spoken when moving on.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Private preferences file that holds the subscription booleans. The "pito" and "voz" switches
     * are read from the default preferences kept in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It sets the timer length and is also the divisor in the progress
     * formula, so both stay consistent when it changes.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    /**
     * isPaused makes the running timer cancel itself on its next tick. isCanceled marks a screen
     * that is leaving, so onStop will not arm resumeOnStart.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a live countdown, and cleared by onStart once the
     * countdown has been resumed.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor= getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItemName){
        // Returns false for any item that was never saved, so a fresh install counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(subscribeItemName,false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean newState){
        // commit() writes synchronously, so a read made right after this call sees the new value.
        getPreferenceEditObject().putBoolean(subscribeItemName, newState).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m1_20);
        ejercicioName = getResources().getString(R.string.barra_m1_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_11);
        ejercicioGif = "barra_m1_11.gif";
        ejercicioVideo = "QUvr8_RHHno";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the view simply shows no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView tipo1  = findViewById(R.id.ejer23);
        tipo1.setImageResource(R.drawable.ic_ejercicios);
        tipo1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);
        // Final copies so the anonymous click listener below can capture them.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the details pauses the countdown. The user resumes it with continuar
                // once they come back.
                isPaused = true;
                Intent intent = new Intent(Pause_23.this,DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Hide the banner for any active subscription
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 70 seconds, which gives milisegundos = 70000 below.
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Flipped by 180 degrees, so the bar is drawn from the opposite end as it drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_23.this);

        // The product is computed in int (70 * 1000 = 70000), which fits easily, and is then
        // widened to long.
        long milisegundos = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_23.this);
            }
        });

        // A 100 ms tick makes the progress bar move smoothly while the text changes once per
        // second.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 70 the divisor is 700, so 70000 ms left gives 100, 35000 gives
                    // 50 and under 700 gives 0: the share of the full rest still left, in
                    // hundredths.
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // Pausing only sets a flag, so the countdown actually stops here within about
                    // 100 ms. timeRemaining keeps the value from the last live tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Both switches default to true when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back in MainActivity23 does not return to the rest screen.
                finishAffinity();
            }

        }.start();

        ImageView imageButton = (ImageView) findViewById(R.id.buttonClose);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The timer is paused behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView imageButton2 = (ImageView) findViewById(R.id.buttonShare);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown, so the rest does not run out while the share
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // BOTON CONTINUAR EJERCICIO

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume if voice is enabled. onStart also goes through this
                    // path when it resumes the countdown.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The timer that was paused is cancelled first. This one picks up from the stored
                // remainder with the same tick rate and progress formula.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer lasts only the stored remainder. For example, pausing at 42300 ms
                // shows 42 again and still ends at progress 0, because the divisor is still based
                // on the full duration.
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

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        // Reaching the end after any number of pauses leads to the same next
                        // exercise as the uninterrupted timer.
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here. Its next onTick sees the flag and cancels
                // itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume.
                // Only this activity is finished, unlike the finishAffinity call at the end of the
                // countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the exercise, announcing it
                // just as the end of the countdown does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // GIF AL INICIAR
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible again, to match onStop stopping
        // it.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. A countdown the user paused stays
        // paused until continuar is pressed.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the resume also speaks the voice prompt and builds
            // the new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // GIF AL STOP
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the timer directly instead of waiting for a tick, because ticks while the screen
        // is stopped would otherwise keep counting down.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // BOTON SALIR
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the countdown and asks for
        // confirmation through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;}

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The listener below reacts to no ad events.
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
        // The banner is paused, resumed and destroyed together with the activity. The null checks
        // cover a view that was not found in the layout.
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

    /**
     * Building an instance creates and shows the exit confirmation dialog, so callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it just like the close and continue
            // buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Only dismisses the dialog. The countdown stays paused until the user presses
            // continuar.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so onStop will not schedule a resume, then
                    // leaves for the level's class list.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the timer. Continuing the countdown still needs
                    // the continuar button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

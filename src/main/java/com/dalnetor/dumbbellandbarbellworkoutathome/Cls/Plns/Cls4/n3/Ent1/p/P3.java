/*
 * Runs one timed 35-second exercise step of a workout: it shows the exercise's looping GIF, counts
 * down with a text timer and a progress bar, and then moves to the next step screen (M3). Pause,
 * info, share, close and back all set isPaused; the running CountDownTimer sees the flag on its
 * next tick and cancels itself, leaving timeRemaining as the point to restart from. Continue, and
 * onStart after an onStop, build a fresh timer from timeRemaining. The left and right arrows jump
 * to M2 or M3. The ad banner is hidden or loaded from subscription flags kept in the "MyPrfDB"
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step; all state lives in fields that the anonymous listeners and
 * timers created in onCreate share.
 */
public class P3 extends AppCompatActivity {

    /**
     * Strings set once in onCreate; ejercicio0Name is only spoken when the left arrow is pressed,
     * and ejercicioName is spoken on finish and on the right arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;

    // TextToSpeech
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the timer at its next tick and can be undone by Continue; isCanceled is set
     * when leaving the screen, and onStop only plans a resume when neither flag is set.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick, so a restart can lose up to one 100 ms tick
     * of time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;

    //Banner Ad
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner is loaded.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    //Preferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used so the same file is opened
     * from any screen.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored subscription counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key,false);
    }

    /**
     * commit writes synchronously and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key,value);
        editor.commit();
    }



    /**
     * Wires every button to the shared pause and timer state and starts the first countdown;
     * ttsManager and sharedPref must be set before the timer is started, because its callbacks use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The info dialog only pauses the countdown; nothing restarts it when the dialog closes,
        // so the user must press Continue.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel3Entreno1(P3.this);

            }
        });


        // Define los ejercicios
        ejercicio0Name = getResources().getString(R.string.z15);
        // Title, description, GIF asset name and video id are also forwarded unchanged to the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";


        // Titulo
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        //Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // stays empty while the timer still runs.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but paints it entirely in the red color
        // resource.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        //Imagen de fondo
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        //Actividad
        final String titu = ejercicioName;
        // Final copies so the anonymous click listener can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        LinearLayout infoOpen = findViewById(R.id.info);
        infoOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                // The detail screen reads the extras under the keys titulo, desc, gif and video;
                // the countdown stays paused when this screen returns.
                Intent desc = new Intent(P3.this, DetailActCls.class);
                desc.putExtra("titulo", titu);
                desc.putExtra("desc", des);
                desc.putExtra("gif", g);
                desc.putExtra("video", v);
                startActivity(desc);

            }
        });


        // Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is stored true; the nested biyearly and
        // yearly checks run only inside that branch and set the same GONE state, so a user with
        // only a biyearly or yearly flag gets setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            /**
             *   1-Monthly User Part
             */
            mBottomBanner.setVisibility(View.GONE);
            /**
             *   2-6 Months User Part
             */
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                /**
                 *   3-Yearly User Part
                 */
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }


        // Textview informacion
        TextView texPausa = findViewById(R.id.textPausa);
        texPausa.setText(R.string.preparate);


        // Cargar sharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds; both the timer length and the progress scale are derived from
        // it.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Activar cronometro
        long totalDuration = (long) duration * 1000;
        // Ticks every 100 ms over duration*1000 ms, which is 35000 ms here.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            public void onTick(long millisUntilFinished) {

                // A paused or canceled timer is not stopped directly; it cancels itself on its
                // next tick, so pausing takes effect within about 100 ms.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis/(duration*10) gives the remaining percentage: 35000/350 = 100 at the
                    // start, 17500/350 = 50 halfway, and 0 near the end.
                    int scale = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(scale);

                    // Guardar el tiempo restante

                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();
                }

            }

            public void onFinish() {

                //Sonido pito
                if (sharedPref.getBoolean("pito", true)) {
                    // Both the whistle and the voice default to on when their preference has never
                    // been set.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Decir ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                //Reiniciar progressbar
                int scale = 0;
                progressBar.setProgress(scale);

                // finishAffinity closes this activity and those below it in the task, so going
                // back from M3 does not return here.
                Intent i  = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finishAffinity();

            }
        }.start();

        // Cerrar la actividad y salir
        ImageView exit = findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back and close share this dialog; the pause below means the countdown stays
                // stopped even if the dialog is dismissed.
                new DialogCerrarRutina(P3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                final String subject = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Shares the store link as plain text through the system chooser; the countdown
                // stays paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, subject);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        // Continuar cronometro
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Also fired programmatically from onStart, so a resume after the screen returns also
        // speaks the sn_weiter string when voice is on.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Decir weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                // Reanudar animación
                gifImageView.startAnimation();
                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isPaused=false;
                isCanceled=false;

                // Reanudar el cronómetro con el tiempo guardado

                long remainingDuration = timeRemaining;

                // Cancels any timer still running, for example when Continue is pressed without a
                // pause, so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the remaining time, while the scale still divides by
                // the full duration: resuming at 14000 ms shows 40, not 100.
                countDownTimer = new CountDownTimer(remainingDuration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int scale = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(scale);

                            // Guardar nuevamente el tiempo restante para reanudar más tarde
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish steps as the first timer: whistle, voice, progress reset, then
                    // M3 with the task cleared.
                    public void onFinish() {

                        // Decir ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        // Reiniciar progressbar
                        int scale = 0;
                        progressBar.setProgress(scale);

                        Intent i2  = new Intent(P3.this, M3.class);
                        startActivity(i2);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        // Botón pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el cronómetro
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value Continue resumes from.
                isPaused=true;

                // Decir pause
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }

            }
        });


        //Boton izquierda
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Setting isCanceled as well stops the running timer on its next tick and keeps
                // onStop from scheduling a resume once this screen is left.
                isPaused = true;
                isCanceled = true;

                //ir al ejercicio anterior

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                // Plain finish here, unlike onFinish, so screens below this one stay in the task.
                Intent i  = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        //Boton derecha

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Jumping forward announces ejercicioName, the same text that is spoken when
                    // the countdown finishes normally.
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                // Skips the rest of the countdown and opens the same next screen that onFinish
                // opens.
                Intent i  = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif when the screen is visible again. A countdown paused by onStop resumes;
        // one the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for resume; a user
        // pause or a screen being left is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for a tick, so no tick runs while the screen
            // is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it opens the close dialog and pauses, and leaving happens only
     * through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {

        // Llama al cuadro de diálogo cuando se presiona el botón "volver"
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before the ad is loaded into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so ad load and close events have no effect on this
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
    /**
     * The null check guards against the banner view being absent from the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //Dialog
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor; creating an instance is all that
         * callers do.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap just dismisses it, like the close and
            // continue buttons, without restarting the countdown.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeDialog = dialog.findViewById(R.id.buttonCerrar);
            Button closada = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing only; the countdown stays paused until Continue is pressed.
            closeDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            closada.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // isCanceled stops any timer that is still running and keeps onStop from
                    // marking a resume.
                    isCanceled = true;

                    // After finish, the C4N3E1 screen is started from the application context.
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N3E1.class));

                }
            });

            // Closes the dialog without resuming; the timer and GIF stay stopped.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}

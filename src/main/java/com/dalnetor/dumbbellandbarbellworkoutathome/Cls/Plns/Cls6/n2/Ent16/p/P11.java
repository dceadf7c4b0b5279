/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and looping
 * GIF, counts down 40 seconds on a text label and a progress bar, and then opens the next exercise
 * screen, M11. A shared set of flags (isPaused, isCanceled, timeRemaining, resumeOnStart) ties the
 * pause button, resume button, navigation buttons, dialogs and lifecycle callbacks to the
 * countdown. Pausing never stops the timer directly; the timer cancels itself on its next tick
 * once a flag is set, and resuming builds a new timer from the last recorded remaining time.
 * Speech and a whistle are gated by the "voz" and "pito" entries of the default preferences. A
 * bottom ad banner is shown unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each path that leaves the screen or opens another view sets isPaused, isCanceled or both before
 * doing so, so that a running countdown stops itself instead of moving on to the next screen.
 */
public class P11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Read by both timers on every tick; once true, the running timer cancels itself and the
     * countdown stays frozen until the resume button starts a new timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this exercise, so a timer that is still running cancels itself and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds at the last tick that ran while the countdown was active; the
     * resume button uses it as the total for the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it; a screen the
     * user paused stays paused after coming back.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicioName is spoken when this screen ends or when the right button is pressed;
     * ejercicio0Name is spoken by the left button before it opens M10.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private preference file that holds the subscription flags, separate from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice so that ad requests from the matching device are served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription item that has never been stored reads as false, which leaves the banner
     * visible.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes the value synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait orientation, so a rotation does not recreate the activity and reset
        // the timer or the flags.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Info Clase ---------------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog freezes the countdown through isPaused, and it stays frozen
        // after the dialog closes until the resume button is pressed.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(P11.this);
            }
        });


        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Ejercicio ---------------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view; if an IOException
        // occurs it is swallowed and the screen opens without an animation.
        try {
            byte[] anim = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(anim);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Detalle Ejercicio -------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and paints it entirely in the red color.
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Imagen ------------------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);


        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Detalle Ejercicio -------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout cardInfo = findViewById(R.id.info);
        cardInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Bottom Banner ------------------------------------------------------------------------------------------------------>
        // <---------------------------------------------------------------------------------------------------------------------------->

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner shows depends only on the monthlyId flag: when it is true the banner
        // is hidden, and the two inner checks only hide it again. When it is false an ad is
        // requested, whatever the other two flags hold.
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

        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Prepárate ---------------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Timer -------------------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration_time = "40"; // ---> (seconds) <---
        // duration is in seconds; the timer below gets duration * 1000 = 40,000 ms, and the
        // progress formula divides by duration * 10 = 400.
        duration = Integer.parseInt(duration_time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar appears mirrored as it drains toward zero.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);
        // ---> Text to Speech <---------------------------------------------------------------->
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // ---> Timer Countdown <--------------------------------------------------------------->
        countDownTimer = new CountDownTimer((duration * 1000), 100) {

            public void onTick(long millisUntilFinished) {

                // A pause is applied here rather than in the pause button: the first tick after a
                // flag is set stops the timer and leaves timeRemaining at the value of the
                // previous tick.
                if (!isPaused && !isCanceled) {

                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            // Runs only if the timer reached zero without being cancelled. It plays the whistle
            // and speaks the name when those preferences are on (both default to true), then opens
            // M11.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // ---> Text to Speech <---------------------------------------------------------------->
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent iClase6 = new Intent(P11.this, M11.class);
                startActivity(iClase6);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the same task
                // that share its affinity, so the next exercise starts with a short back stack.
                finishAffinity();

            }

        }.start();


        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Botón Cerrar ------------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        ImageView close = findViewById(R.id.buttonClose);

        // The close button shows the exit confirmation and then freezes the countdown and the GIF,
        // just as the back key does.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Share Button ------------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        ImageView shareButton = findViewById(R.id.buttonShare);
        // Sharing freezes the countdown first, so the timer does not run out while the chooser is
        // open.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Reanudar Temporizador ---------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ---> Text to Speech <---------------------------------------------------------------->
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one is built, so two timers never update
                // the label and the progress bar at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new total is the time left at the last active tick, for example 15,300 ms.
                // Progress is still divided by the full duration, so the bar resumes at 15,300 /
                // 400 = 38 instead of jumping back to 100.
                countDownTimer = new CountDownTimer((timeRemaining), 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();
                        }

                    }

                    // Mirrors the first timer's onFinish, so a countdown that was resumed also
                    // ends by opening M11 and clearing the task.
                    public void onFinish() {

                        // ---> Text to Speech <---------------------------------------------------------------->
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent iClase6 = new Intent(P11.this, M11.class);
                        startActivity(iClase6);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });


        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Pausa Temporizador ------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        ImageView pausa = findViewById(R.id.pausa);
        // Only the flag and the animation change here; the running timer notices isPaused on its
        // next tick and cancels itself.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // ---> Text to Speech <---------------------------------------------------------------->
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Botón Izquierda ---------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself and onStop, which runs as
                // this screen goes away, does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                // ---> Text to Speech <---------------------------------------------------------------->
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent iBefore = new Intent(P11.this, M10.class);
                startActivity(iBefore);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // <---------------------------------------------------------------------------------------------------------------------------->
        // <--- Botón Derecha ----------------------------------------------------------------------------------------------------->
        // <---------------------------------------------------------------------------------------------------------------------------->

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and opens M11, the same screen that a finished countdown
        // opens, but it uses finish instead of finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // ---> Text to Speech <---------------------------------------------------------------->
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent iNext = new Intent(P11.this, M11.class);
                startActivity(iNext);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * On the first start this only starts the GIF. After onStop has stopped a running countdown,
     * it presses the resume button in code, which restarts the timer from timeRemaining and speaks
     * the resume phrase if voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * The countdown is considered running only when neither flag is set; in that case it is
     * paused, cancelled at once and marked to resume in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave the screen directly; it shows the exit confirmation and freezes
     * the countdown.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown in the constructor, so creating an instance is enough to show
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context cont) {

            final Dialog dialog = new Dialog(cont);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key can also dismiss the dialog; dismissing it by any means
            // leaves isPaused true until the resume button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            // <---------------------------------------------------------------------------------------------------------------------------->
            // <--- Close button dismisses the dialog ----------------------------------------------------------------------------------->
            // <---------------------------------------------------------------------------------------------------------------------------->

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });


            // <---------------------------------------------------------------------------------------------------------------------------->
            // <--- Exit button leaves the routine -------------------------------------------------------------------------------------->
            // <---------------------------------------------------------------------------------------------------------------------------->

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown as cancelled before leaving, so a timer that is still
                    // running stops instead of opening M11 later.
                    isCanceled = true;

                    finish();
                    // Finishes this activity and opens the Clase6Nivel2Entreno16 screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));

                }
            });


            // <---------------------------------------------------------------------------------------------------------------------------->
            // <--- Continue button dismisses the dialog -------------------------------------------------------------------------------->
            // <---------------------------------------------------------------------------------------------------------------------------->

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // Continue only closes the dialog; the countdown stays paused until the resume button
            // is pressed.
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
     * Called only when the monthly subscription flag is false. It loads an ad and attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

    /**
     * The ad view is paused and resumed with the activity and destroyed with it, as the Mobile Ads
     * SDK expects of a host activity.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Only the banner is released here; the timer and the TTS manager are not touched in this
     * method.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

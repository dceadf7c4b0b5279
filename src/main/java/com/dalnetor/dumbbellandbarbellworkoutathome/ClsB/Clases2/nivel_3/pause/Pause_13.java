/*
 * Runs a 70-second rest countdown before the next exercise, showing that exercise's title and
 * looping GIF, and opens MainActivity13 when the countdown runs out. onCreate builds a
 * CountDownTimer whose ticks update the seconds text and the reversed progress bar and record
 * timeRemaining. Pause actions, dialogs and onStop set isPaused or isCanceled so that the next
 * tick cancels the timer, and the continue button builds a fresh timer from timeRemaining. onStart
 * replays the continue click when onStop had stopped a running countdown. The "voz" and "pito"
 * default preferences gate the spoken and whistle cues, and a stored subscription flag decides
 * whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Registered with every ad request built in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that store "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is spoken when stepping back to MainActivity12, and ejercicioName is spoken
     * when moving on to MainActivity13. The remaining fields are passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are read on each tick, and either one makes the running timer cancel
     * itself. isCanceled also marks the screen as left, so onStop must not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. A new timer resumes from this
     * value, so it can lag the real remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private int duration; // pause duration in seconds
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Mode 0 is private access. Every call fetches the same file from the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a user without a saved subscription
     * counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeType){
        return getPreferenceObject().getBoolean(subscribeType, false);
    }

    public void saveSubscribeItemValueToPref(String itemSKu, boolean value) {
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(itemSKu, value).commit();
    }

    /**
     * Wires every control to the shared pause flags and starts the first countdown. The timer is
     * created after all views and ttsManager are assigned because its callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m2_10);
        ejercicioName = getResources().getString(R.string.man_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif = "man_m2_4.gif";
        ejercicioVideo = "7dN7GGlBHP4";
        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // The GIF is read from assets as raw bytes. If the asset fails to open or read, the title
        // still shows and the image simply stays empty.
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream mIS = null;
        try {
            mIS = this.getAssets().open(ejercicioGif);
            byte[] bytess = IOUtils.toByteArray(mIS);
            gifImageView.setBytes(bytess);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Tints this workout's step indicator red to mark the current position in the sequence.
        ImageView botonEjercicio = findViewById(R.id.ejer13);
        botonEjercicio.setImageResource(R.drawable.ic_ejercicios);
        Context context =getApplicationContext();
        botonEjercicio.setColorFilter(ContextCompat.getColor(context, R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        final String titulo1=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        // Sets isPaused before leaving, so the countdown stops at its next tick. It only resumes
        // when the user presses continue.
        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_13.this, DetailActCls.class);
                detailIntent.putExtra("titulo",titulo1);
                detailIntent.putExtra("desc",desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden. Otherwise an ad is requested, so the
        // biyearly and yearly flags only matter once monthly is already set.
        if ( getSubscribeItemValueFromPref( SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if ( getSubscribeItemValueFromPref( SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if ( getSubscribeItemValueFromPref( SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the user's "pito" and "voz" switches. Both default to true when they were never
        // saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction as the progress value
        // falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 seconds times 1000 gives 70000 ms. The int multiplication stays far below overflow.
        long millisInFuture = duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_13.this);
            }
        });

        // 100 is the interval between ticks in milliseconds
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Runs only while the countdown is active. Once a flag is set, the first tick that
            // sees it cancels the timer without touching timeRemaining, which keeps the last good
            // value for resuming.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives a percentage because duration*10 equals total milliseconds divided by
                    // 100. With 70 s the divisor is 700, so 70000 ms maps to 100 and 35000 ms maps
                    // to 50.
                    int calcProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(calcProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause or Cancel the CountDownTimer
                    this.cancel();
                }
            }

            // finishAffinity closes this screen and the activities below it in the task, so only
            // MainActivity13 stays open. The zero transition makes the switch look seamless.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on top while isPaused stops the countdown. Closing the dialog
                // without leaving keeps the countdown paused until continue is pressed.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser, and pauses the
                // countdown the same way the other actions do.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Also runs when onStart replays this click after the screen returns to the
                // foreground, so the resume phrase is spoken then too.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local value shadows the one from onCreate and restarts from the last
                // recorded tick instead of the full 70 s.
                long millisInFuture = timeRemaining;  // Get the remaining time
                // Cancels a timer that may still be running, for example when continue is pressed
                // without a pause. Otherwise two timers would update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Keep the two in step when either
                // one changes.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int calcProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(calcProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();  // Pause or Cancel the CountDownTimer
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes the timer stop at its next tick and
                // stops onStop from scheduling a resume for this finished screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this calls plain finish, so activities lower in the task stay
                // in place.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                // Skips the rest of the countdown and opens the next exercise straight away,
                // speaking its name first when voice is on.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the animation and resumes a countdown that onStop paused; a countdown stopped by a
     * user pause stays stopped.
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
     * If the countdown is running, it stops it now and marks it for resuming in onStart. A
     * countdown that is already paused or canceled is left as it is.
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
     * Does not call super, so Back never closes the screen directly. It only opens the exit dialog
     * and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The listener callbacks are empty, so a loaded or closed ad does not change the countdown.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }
    /**
     * Forwards the activity lifecycle to the banner. The null check covers any banner view that
     * was never found.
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog. Only "salir" leaves the workout, while the close icon and
     * "continuar" just dismiss the dialog and leave the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be cancelled with Back or an outside touch, which, like the
            // dismiss buttons, leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume, and the countdown cancels
                    // itself at its next tick.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(),
                            Clase2ActivityNivel_3.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

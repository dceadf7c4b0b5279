/*
 * Runs a ten-second "get ready" countdown before one workout exercise, showing that exercise's
 * title and animated GIF. When the countdown ends it can whistle and speak the exercise name, then
 * opens MainActivity16 and finishes the activities beneath it. Pausing is cooperative: buttons set
 * isPaused or isCanceled, and the running timer checks those flags on each tick and cancels
 * itself. The continue button builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause and later resume a timer that was running when the screen left view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each control stops the GIF and sets a flag rather than cancelling the timer directly, so the
 * flags are the single source of truth for whether the countdown runs.
 */
public class Pause_16 extends AppCompatActivity {

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private android.widget.TextView textView;
    /**
     * Countdown length in seconds; it sets the total milliseconds and also scales the progress bar
     * value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * When true, the next tick cancels the timer; it is cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen so no further tick or resume runs on this one.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is written only by ticks, so it holds the last remaining time seen before a
     * pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so onStart should resume it.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the file private to this app; PREF_FILE keeps subscription flags apart from
        // the default preferences read later.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean flag) {
        // commit writes synchronously, so the flag is on disk when the call returns.
        getPreferenceEditObject().putBoolean(itemName, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m9_11);//EJERCICIO anterior
        ejercicioName = getResources().getString(R.string.barra_m9_7);//EJERCICIO actual
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_7);
        ejercicioGif = "barra_m9_7.gif";
        ejercicioVideo = "SMvzBHcu_UI";

        TextView tituloEj = (TextView) findViewById(R.id.titulo);

        tituloEj.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable GIF asset is ignored; the screen and countdown work without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer16);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoText = (LinearLayout) findViewById(R.id.info);
        // The timer is not cancelled here; the next tick sees isPaused and stops it. Because
        // isPaused is already true when onStop runs, resumeOnStart stays false, and the user must
        // press continue after returning from the detail screen.
        infoText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_16.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is true the banner is hidden whatever the other two
        // hold, and the nested checks just hide it again. If it is false the ad is loaded even
        // when biyearly or yearly is set.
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

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds, so time_b below is 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time_b = 1000 * duration;

        ImageView info_v = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown while the info dialog is shown; resuming needs the continue button.
        info_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_16.this);
            }
        });

        // Ticks every 100 ms so the progress bar moves smoothly, while the text changes once per
        // second.
        countDownTimer = new CountDownTimer(time_b, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Check if timer is paused or not

                if (isPaused || isCanceled) {
                    // Cancel the current timer

                    this.cancel();

                }
                else {

                    // Display the remaining time is second

                    textView.setText((millisUntilFinished / 1000) + "");


                    // With duration 10 the divisor is 100, so 7300 ms left gives progress 73 and
                    // the bar falls from 100 toward 0; the bar is rotated 180 degrees above, so it
                    // drains the other way.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Saved on each tick so a later resume starts from here instead of from the
                    // full ten seconds.
                    timeRemaining = millisUntilFinished;

                }

            }



            @Override
            public void onFinish() {

                // Both the whistle and the voice default to on when the user has never set "pito"
                // or "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    // play a whistle sound
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // say a notification after finish
                    String say_text = ejercicioName;
                    ttsManager.initQueue(say_text);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // back from the exercise screen does not return to this pause.
                finishAffinity();

            }

        };

        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { DialogCerrarRutina miCuadro= new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String appName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appName);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resuming announces itself by voice; this also runs when onStart resumes through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    // say a notification before finish
                    String say_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say_text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled; if no tick has run yet this is still
                // 0.
                long mili = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Duplicates the first timer's tick and finish logic but counts only the remaining
                // time. Progress is still scaled by the full duration, so resuming at 4200 ms
                // shows 42, not a restarted bar.
                countDownTimer = new CountDownTimer(mili, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Check if timer is paused or not

                        if (isPaused || isCanceled) {
                            // Cancel the current timer

                            this.cancel();

                        }
                        else {

                            // Display the remaining time is second

                            textView.setText((millisUntilFinished / 1000) + "");

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            // play a whistle sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String say_text = ejercicioName;
                            ttsManager.initQueue(say_text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer, so finishing after a resume behaves like
                        // finishing without a pause.
                        finishAffinity();

                    }
                }.start();
            }

        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the timer stops on its next tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // say pause
                    String say_pause_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say_pause_text);
                }
            }
        });

        ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels itself and onStop does not
                // schedule a resume for a screen that is going away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //entrenamiento hacia atras
                    String say_text = ejercicio0Name;
                    ttsManager.initQueue(say_text);
                }

                Intent i = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen is closed when going
                // back.
                finish();
            }
        });

        ImageView der = (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // entrenamiento hacia adelante
                    String say_text = ejercicioName;
                    ttsManager.initQueue(say_text);
                }

                Intent i = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Skipping ahead also uses finish, unlike the timer's own finish path.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts whenever the screen becomes visible; the countdown resumes only if
        // onStop interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's listener so the resume uses the same
            // timer-rebuilding logic and voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }


    /**
     * The constructor builds and shows the confirm-exit dialog; no reference is kept, and the
     * dialog lives on through its own listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back leaves isPaused true, so the
            // countdown stays stopped until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close_v = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close_v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Marks the countdown cancelled before leaving, so no later tick or onStop
                    // resume acts on this screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Dismissing does not restart the timer; the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it shows the same confirm dialog
        // as the close button and pauses the countdown.
        DialogCerrarRutina miCuadro= new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
            /*
             * Setting up AdMob bottom banner
             */

        AdRequest adRequest = new AdRequest.Builder()
                // test device
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called; its callbacks take no action.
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // mBottomBanner is found in onCreate even when hidden, so the ad view is paused, resumed
        // and destroyed with the activity whether or not an ad was requested.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

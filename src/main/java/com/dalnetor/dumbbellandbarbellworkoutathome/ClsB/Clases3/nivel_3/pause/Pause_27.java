/*
 * Runs a 10-second "get ready" countdown before one exercise of a giant set, then opens the next
 * workout screen. The screen shows the exercise title, its looping GIF and a progress bar. A
 * single CountDownTimer and the isPaused, isCanceled and timeRemaining fields are shared by every
 * button, so each control that interrupts the rest sets a flag. The running timer cancels itself
 * on its next tick, and Continue later builds a fresh timer from the last recorded remaining time.
 * onStop and onStart use resumeOnStart to stop and restart a countdown that was running when the
 * screen left view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {
    /**
     * Length of the rest in whole seconds; it also scales the progress percentage in every onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops ticking and can be cleared by Continue, while isCanceled marks that the
     * screen is leaving. Each onTick checks both flags and cancels its own timer when either is
     * set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent accepted tick. It stays 0 until the first tick runs,
     * and it is the starting value for every timer that Continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes automatically
     * only in that case.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; every read and write here goes to the same named file, separate
        // from the default preferences used for the sound and voice settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * ejercicio0Name is spoken when the user goes back to the previous exercise; ejercicioName is
     * spoken when moving on to the next exercise.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Fixed content for this step: the previous and upcoming exercise names, plus the
        // description, asset file, and video id passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        final TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView =(GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory because the view takes raw bytes. On
            // IOException the view is left without an animation and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ImageView ejer= findViewById(R.id.ejer27);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image_ejer=findViewById(R.id.image);
        image_ejer.setImageResource(R.drawable.clases_b_03);

        // Final copies let the anonymous listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo ;

        LinearLayout b_ir=(LinearLayout) findViewById(R.id.info);
        b_ir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused is set before the detail screen starts, so onStop does not set
                // resumeOnStart and the countdown stays paused after returning until Continue is
                // tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_27.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the ad loads. The biyearly and yearly checks run
        // only when that flag is already true, and they hide the same banner again.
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

        final TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timeDuration = "10";

        // "10" parses to 10, so the first timer runs for 10,000 ms with a tick every 100 ms.
        duration = Integer.parseInt(timeDuration);

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so the shrinking progress value empties it from
        // the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The text-to-speech manager is created once here and reused by every voice prompt on this
        // screen.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor, so the object is not
                // kept.
                DialogInfoGiantSet dialogInfo=new DialogInfoGiantSet(Pause_27.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds shown, e.g. 9,950 ms displays 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentageComplete);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how a pause takes effect, so
                    // timeRemaining keeps the value from the last tick before the pause.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // The whistle sounds and the exercise name is spoken only if their preference
                // switches are on.
                if(sharedPref.getBoolean("pito", true) == true){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true) == true){
                    String ejercicioText = ejercicioName;
                    ttsManager.initQueue(ejercicioText);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and the activities below it in the task, so
                // Back from the workout does not return here.
                finishAffinity();
            }
        }.start();

        ImageView ibtnClose = findViewById(R.id.buttonClose);
        ibtnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing pauses the rest and asks whether to leave the routine; the dialog
                // choices are handled in DialogCerrarRutina.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_27.this);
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
                // Sends a fixed store-link text through the system share chooser; the rest is
                // paused first so it does not finish behind the chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Says the resume prompt only when voice is enabled. This handler also runs from
                // onStart, so an automatic resume speaks it too.
                if(sharedPref.getBoolean("voz", true) == true){
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last value recorded by a tick, after
                // cancelling the old timer.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling first prevents two timers from ticking and finishing at the same
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick and finish behaviour, only starting from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentageComplete);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true) == true){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true) == true){
                            String ejercicioText = ejercicioName;
                            ttsManager.initQueue(ejercicioText);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag is enough to pause: the running timer cancels itself on its
                // next tick, within about 100 ms.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

            }
        });

        ImageView buttonBack= findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and onStop does not arrange a
                // resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    String ejercicioText = ejercicio0Name;
                    ttsManager.initQueue(ejercicioText);
                }
                // Goes back to the previous exercise screen and finishes only this activity.
                Intent next = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonNext= findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Skipping the rest goes straight to the same exercise screen that onFinish would
                // open.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    String ejercicioText = ejercicioName;
                    ttsManager.initQueue(ejercicioText);
                }
                Intent next = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking Continue programmatically reuses its restart logic, building a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resumption; one already paused by a
        // button stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The system back key shows the leave-routine dialog and pauses the rest instead of
        // leaving directly.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Confirmation dialog for leaving the routine; it captures the activity's flags through the
     * inner-class reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog, like its close and continue buttons, leaves the rest paused
            // until Continue on the main screen is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so any timer tick still pending stops
                    // instead of advancing.
                    isCanceled = true;
                    finish();
                    Intent i=new Intent(getApplicationContext(), Clase3ActivityNivel_3.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events have no effect on this screen.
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
        // The AdView follows the activity's lifecycle here and in onPause and onDestroy; the null
        // check covers a layout without the banner view.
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

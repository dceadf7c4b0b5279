/*
 * Drives a timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, then counts down 40 seconds in 100 ms ticks. At zero it can play a whistle and speak the
 * exercise name, depending on saved settings, and then opens M5 and finishes this task's
 * activities. Pause, info, share, close and skip all work through two shared flags, isPaused and
 * isCanceled, which each running timer checks on every tick before cancelling itself; continuing
 * builds a fresh timer from the saved timeRemaining. onStop and onStart use the same flags to stop
 * a running timer and later restart it by simulating a tap on the continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Set once in onCreate. ejercicioName is spoken when the countdown ends or on skipping
     * forward; ejercicio0Name is spoken on skipping back.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Private file holding the subscription flags, kept apart from the default preferences in
     * sharedPref that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe) {
        return getPreferenceObject().getBoolean(subscribe, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String subscribe, boolean value) {
        getPreferenceEditObject().putBoolean(subscribe, value).commit();
    }
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer cancel itself on its next tick. isCanceled marks that the
     * screen is being left, so onStop will not arrange a resume. Only the continue button clears
     * both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Because it is updated only on ticks,
     * it can trail the true time by up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown; onStart reads it and clears it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Length in seconds. It sets the first timer's total and is also the divisor that maps
     * remaining milliseconds onto the progress bar.
     */
    private int duration;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // The timer is not cancelled here; it stops on its next tick and stays stopped
                // after the info dialog closes, until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the empty
            // catch leaves the view blank and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        ImageView iconoEjer = (ImageView)findViewById(R.id.ejer5);
        iconoEjer.setImageResource(R.drawable.ic_ejercicios);
        iconoEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // The detail listener captures these locals, so it sends the values the fields held at
        // this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout dialog = (LinearLayout) findViewById(R.id.info);
        dialog.setOnClickListener(new LinearLayout.OnClickListener(){
            @Override
            public void onClick(View v2) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent details = new Intent(P5.this, DetailActCls.class);
                details.putExtra("titulo",title);
                details.putExtra("desc",desc);
                details.putExtra("gif",gif);
                details.putExtra("video",video);

                startActivity(details);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only repeat the same hiding. When it is false the ad loads
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausado = (TextView)findViewById(R.id.textPausa);
        textPausado.setText(R.string.preparate);

        // Default preferences holding the "pito" and "voz" switches, each read with a default of
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String segundos = "40";
        duration = Integer.parseInt(segundos);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds × 1000 gives 40000 ms for the first timer.
        long duracion = duration * 1000;

        // Preparation countdown; when it ends, the next exercise screen opens
        countDownTimer = new CountDownTimer (duracion, 100) {

            public void onTick(long millisUntilFinished) {

                // The pause button never stops this timer from outside. The timer ends itself here
                // on the first tick after isPaused or isCanceled is set.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 (400) scales the remaining time to 0–100. For
                    // example, 40000 ms gives 100, 20000 ms gives 50 and anything under 400 ms
                    // gives 0.
                    int time = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(time);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the same task, so
                // going back does not return to this countdown.
                Intent startIntent = new Intent(P5.this, M5.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not needed
                // afterwards. Setting isPaused stops the countdown on its next tick while the
                // dialog is open.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text link through the system chooser. The countdown stays paused
                // when the user comes back.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // This also runs when onStart simulates a tap, so the resume phrase is spoken
                // after returning from the background too.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemaining2 = timeRemaining;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Without this cancel, tapping continue while a timer is still running would
                    // leave two timers ticking, and both would open M5 when they finish.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remainder, but the bar still divides by
                // the original duration, so it resumes where it stopped. For example, 25000 ms
                // left gives 62.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int time = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(time);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this ending follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        Intent startIntent = new Intent(P5.this, M5.class);
                        startActivity(startIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer sees it within 100 ms and cancels itself,
                // keeping the last timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled stops the timer on its next tick and keeps onStop from
                // scheduling a resume. finish() closes only this activity, unlike the
                // finishAffinity used at the end of the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                Intent startIntent = new Intent(P5.this, M4.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward opens M5 like the natural end of the countdown, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent startIntent = new Intent(P5.this, M5.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. A countdown the user paused stays
        // paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume. The timer is
        // cancelled directly because it would otherwise go on calling back while the activity is
        // stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the leave-routine dialog instead of closing the screen, and pauses the
        // countdown meanwhile.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Confirmation dialog for leaving the routine. Closing it by the X, the continue button, back
     * or an outside tap only dismisses it; the countdown stays paused until the continue icon is
     * tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog cerrarRutina = new Dialog(context);
            cerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrarRutina.setCancelable(true);
            cerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) cerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) cerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) cerrarRutina.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarRutina.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so the onStop that follows finish() does not mark
                    // the countdown for resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarRutina.dismiss();
                }
            });

            cerrarRutina.show();
        }
    }

    /**
     * Forwards the activity's resume, pause and destroy to the banner view so its ad loading
     * follows the screen's lifecycle.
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

}

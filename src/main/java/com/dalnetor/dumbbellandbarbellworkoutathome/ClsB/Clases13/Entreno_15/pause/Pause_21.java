/*
 * Runs a 60-second rest countdown before an exercise, showing its title, an animated GIF from
 * assets, a progress bar, the remaining seconds and, for non-subscribers, a banner ad. Two flags,
 * isPaused and isCanceled, are shared by every button handler and the timer: setting either makes
 * the next tick cancel the timer. timeRemaining holds the last ticked value, so the continue
 * button can build a new timer that picks up where the old one stopped. When a timer finishes, it
 * whistles and speaks according to the "pito" and "voz" settings, then opens MainActivity21 and
 * closes this task's activities. onStop and onStart pause and resume a running countdown through
 * resumeOnStart and a simulated continue click.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    private int duration;
    /**
     * Set by pause, info, share, close and back; the running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so a tick still pending cancels the timer
     * instead of updating views.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last tick while running; a resumed timer starts from this value,
     * and it stays 0 until the first tick is recorded.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;


    /**
     * Mode 0 opens the "MyPrfDB" file privately; subscription flags are read and written here,
     * apart from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so an item never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemCode) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemCode, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this returns; its success
     * result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemCode, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemCode, value);
        editor.commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Building an instance shows the exit dialog at once; the instance is never kept. Callers set
     * isPaused themselves, so closing the dialog leaves the countdown paused until the continue
     * button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses, leaving the timer stopped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Marks the screen canceled so any pending tick cancels the timer, then leaves the
            // routine for Clase13ActivityEntreno15.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity and starting a fresh
        // 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_9);
        ejercicioName = getResources().getString(R.string.barra_m6_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_9);
        ejercicioGif = "barra_m6_9.gif";
        ejercicioVideo = "GPAhm5A-am4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The GIF bytes are read from assets and handed to the view; if the asset cannot be
            // opened, the view just stays empty and the countdown runs anyway.
            inputStream = getAssets().open( ejercicioGif );
            byte[] bytes = IOUtils.toByteArray( inputStream );
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer21 = (ImageView) findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and fills it entirely with the red color.
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener capture the values passed as DetailActCls
        // extras.
        final String ejercicioN = ejercicioName;
        final String ejercicioD = ejercicioDesc;
        final String ejercicioG = ejercicioGif;
        final String ejercicioV = ejercicioVideo;

        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intnt = new Intent(Pause_21.this, DetailActCls.class);
                intnt.putExtra("titulo", ejercicioN);
                intnt.putExtra("desc", ejercicioD);
                intnt.putExtra("gif", ejercicioG);
                intnt.putExtra("video", ejercicioV);
                startActivity(intnt);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the stored monthly flag is true, the banner is hidden; when it is false, an ad is
        // requested, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView nombre = (TextView) findViewById(R.id.textPausa);
        nombre.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, the rest length in seconds that both the initial timer length and the
        // progress scale use.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill, and so drain, from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS object
        ttsManager = new TTSManager();
        // The speech engine is set up before any timer starts, so onFinish and the buttons can
        // queue phrases on it.
        ttsManager.init(this);

        // Computed in int and then widened: 60 * 1000 = 60000 ms.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_21.this);
            }
        });

        // Ticks every 100 ms, so the display and the saved time lag a pause by at most about one
        // tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                    // Pausing does not stop the timer directly; the first tick that sees either
                    // flag calls cancel(), and timeRemaining keeps the value from the tick before
                    // it.
                    if (!isPaused && !isCanceled) {
                        long seconds = millisUntilFinished / 1000;
                        textView.setText(String.valueOf(seconds));
                        // Divides by duration * 10 = 600 to map milliseconds onto 0–100: at 30000
                        // ms left the progress is 30000 / 600 = 50, and at 60000 it is 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
            }
            @Override
            public void onFinish() {

                // "pito" and "voz" default to true, so the whistle and the spoken name play until
                // the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // The next activity is started first; finishAffinity then closes this activity and
                // those below it in the task that share its affinity, so Back from the exercise
                // does not return here.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first and the flag is set right after; both run on the UI
                // thread before any tick can run.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND through a chooser lets the user pick any app that can
                // share text; pausing first keeps the rest from running out while the chooser is
                // open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));            }
        });
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume phrase is spoken only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_voz );
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick was recorded before the pause, this is 0 and the new timer finishes
                // right away.
                long milissInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer first, so a press while it is still running does
                    // not leave two timers updating the same views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it runs from the saved
                // remaining time instead of the full 60 seconds.
                countDownTimer = new CountDownTimer(milissInFuture, 100) {
                    @Override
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
                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish handler checks the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new OnClickListener() {
            // Only stops the GIF and sets the flag; the timer ends itself on its next tick, and
            // the continue button resumes it.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_voz);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick still pending cancels the timer
                // instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, which onCreate fills from the same string resource as
                    // ejercicioName.
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity21; finish()
                // removes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    /**
     * The GIF restarts every time the screen becomes visible, even when the user had paused it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, so it also speaks the resume phrase
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or left is not flagged, so coming back leaves it
        // paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back shows the exit dialog and pauses instead of closing the screen directly.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }





    private void setUpBottomBanner(){
        // Requests marked with the listed test device get test ads on that device; both listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle, pausing while the screen is in the background
        // and being destroyed with it.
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

/*
 * Runs a 60-second rest countdown before the next exercise of a routine: it shows the upcoming
 * exercise's name and a looping gif read from assets, counts down with a number and a progress
 * bar, and on finish can whistle and speak the name, then opens MainActivity7. The activity's
 * flags isPaused and isCanceled, plus timeRemaining, are shared by every button, the lifecycle
 * callbacks and each timer's onTick. Buttons and callbacks set the flags, and a running timer
 * reads them on its next tick and cancels itself. Resuming builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to do the same across a trip to the
 * background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    /**
     * ejercicioName is the upcoming exercise that is shown and spoken; ejercicio0Name is only
     * spoken when the user steps back to MainActivity6.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Subscription flags live in this private store (mode 0), separate from the default
     * preferences that hold the "pito" and "voz" sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An unknown key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * commit() writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // These five values feed the title, the asset gif and the extras that the info panel
        // passes to DetailActCls.
        ejercicio0Name = getResources().getString(R.string.man_m7_15);
        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        ejercicioGif = "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory, because GifImageView is fed raw bytes rather
            // than a stream.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        final ImageView ejer = (ImageView) findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imgcategoria = (ImageView)findViewById(R.id.image);
        imgcategoria.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener below can capture them.
        final String titulo_activity = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the gif and setting isPaused makes the running timer cancel itself on
                // its next tick, so the countdown is frozen while the detail screen is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_7.this,
                        DetailActCls.class);
                i.putExtra("titulo", titulo_activity);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set; the biyearly and yearly checks
        // run only inside that branch and set the same visibility. With the monthly flag false, an
        // ad is requested instead.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; every timer and the progress formula derive from it.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar fills from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // One TTS instance serves the timer callbacks and every button that speaks.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        long fraction = 100;
        // 60 × 1000 = 60000 ms, with a tick every 100 ms, so roughly 600 ticks per full rest.
        long millisInFuture = duration * 1000 ;
        long countDownInterval = fraction ;

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The timer is paused first, so the countdown does not run on while the info
                // dialog is in use.
                new DialogInfoClase9Entreno4(Pause_7.this);
            }
        });

        //initialize our counter
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {


            @Override
            public void onTick(long millisUntilFinished) {
                // Both flags are read on every tick, so any button only has to set a flag and the
                // timer stops itself here.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // progress as percent of the full duration
                    int dur = (int) (millisUntilFinished /(duration * 10));
                    // At 45000 ms left, 45000 / (60 × 10) = 75, so the bar shows 75 of 100.
                    progressBar.setProgress(dur);
                    // Only a tick that runs updates the saved time, so after a pause it holds the
                    // last value shown, which the resume button starts from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // This cancels only this timer instance; the remaining time is left as last
                    // saved.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound options default to on when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nex = ejercicioName;
                    ttsManager.initQueue(nex);
                }

                progressBar.setProgress(0);
                // Opens the next exercise with no transition animation.
                Intent act = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(act);
                overridePendingTransition(0,0);

                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from MainActivity7 does not return to this pause screen.
                finishAffinity();
            }

        }.start();

        final ImageView buttonCerrar= (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the pause takes effect; both of its dismiss paths
                // leave the timer paused until continuar is tapped.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare= (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store page as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonResume= (ImageView)findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spoken before the timer is rebuilt; onStart also reaches here through
                // performClick, so coming back from the background speaks it too.
                if (sharedPref.getBoolean("voz", true)) {
                    String nex = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nex);
                }

                gifImageView.startAnimation();
                // Both flags are cleared, so a countdown stopped by the previous or next buttons
                // can also be restarted here.
                isPaused = false;
                isCanceled = false;
                                                      long fraction = 100;

                                                      // Starts from the time saved by the last running
                                                      // tick; the old timer is cancelled first.
                                                      long millisInFuture = timeRemaining;
                                                      long countDownInterval = fraction ;
                //initialize our counter
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking and writing timeRemaining at
                    // once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; progress is still divided by the
                // full duration, so resuming at 30000 ms shows 50 rather than 100.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {


                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // progress as percent of the full duration
                            int dur = (int) (millisUntilFinished /(duration * 10));
                            progressBar.setProgress(dur);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nex = ejercicioName;
                            ttsManager.initQueue(nex);
                        }
                        progressBar.setProgress(0);

                        Intent act = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(act);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }

                }.start();

            }
        });

        final ImageView buttonPausa= (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only pauses; the timer is not rebuilt until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nex = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nex);
                }

            }
        });

        final ImageView but_pre= (ImageView)findViewById(R.id.left);
        but_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well keeps onStop from marking the timer for resume while
                // the next activity opens.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise being returned to, not the upcoming one.
                    String pre = ejercicio0Name;
                    ttsManager.initQueue(pre);
                }

                Intent act = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(act);
                overridePendingTransition( 0, 0);
                // Only this activity is finished here, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        final ImageView but_next= (ImageView)findViewById(R.id.right);
        but_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the countdown and goes straight to MainActivity7 without the
                // whistle.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nex = ejercicioName;
                    ttsManager.initQueue(nex);
                }

                Intent act = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(act);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar button's handler so resuming after the background follows the
            // same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a timer that is actually running is marked for resume, so a countdown the user
        // paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; the user must confirm through the
        // dialog, and the timer is paused meanwhile.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    //To pause and resume your banner ads.
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate; the null check covers the AdView lifecycle calls.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing an instance builds and shows a fresh dialog; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context contexto) {
            final Dialog dialog = new Dialog(contexto);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it like the close icon, leaving the
            // timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Setting isCanceled keeps onStop from scheduling a resume as this activity
                    // finishes, before the routine screen Clase9ActivityEntreno4 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno4.class));
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close and back actions; cleared only by the resume handler.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the previous, next or exit actions, so onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is first set by the first running tick.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;

}

/*
 * Shows a 10-second countdown screen ahead of an exercise, with a looping exercise GIF, whistle
 * and text-to-speech cues, and a bottom ad banner unless a subscription flag is stored. onCreate
 * wires the views and starts a CountDownTimer whose ticks update a number and a progress bar.
 * isPaused and isCanceled are shared flags that each tick checks, cancelling the timer when either
 * is set, while timeRemaining keeps the last ticked value so the continue button can start a new
 * timer from it. A finished timer opens MainActivity26 and calls finishAffinity; the left and
 * right buttons jump to MainActivity25 or MainActivity26 instead. onStop halts a running countdown
 * and flags it so that onStart resumes it through the continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_26 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back actions; the running timer only notices it on its
     * next tick, so the countdown can stop up to 100 ms late.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through navigation or the exit dialog, so that a tick arriving
     * after the jump cancels the timer instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a countdown that was running, so onStart knows to restart it;
     * a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    //AdMob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //IAP
    public static final String PREF_FILE = "MyPrfDB";

    //Detalle Actividad
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * get preference object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; subscription flags live in this file, apart from the default
        // preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Keys never stored read as false, so a subscription counts only after
        // saveSubscribeItemValueToPref has written true.
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, so the value is on disk before this
        // method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so rotation does not recreate the activity and restart the countdown
        // from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);




        //Detalle Actividad
        ejercicio0Name = getResources().getString(R.string.man_m3_16);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        // Asset file name under assets/, read into bytes for the GIF view and also passed to the
        // detail screen.
        ejercicioGif = ("man_m3_21.gif");
        ejercicioVideo = ("v7aAWNSzuS8");

//Pause
        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset can't be opened the exception is swallowed, and the view is left with
            // no image while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getResources().getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }




        ImageView ej = findViewById(R.id.ejer26);
        ej.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with the red colour while keeping its shape.
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView im = findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_b_03);

        //Detalle Actividad
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before leaving means onStop does not set resumeOnStart, so after
                // returning from the detail screen the countdown stays paused until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_26.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; the biyearly and yearly checks
        // run only inside that branch and set the same visibility, so with the monthly flag false
        // the ad is always loaded.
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

//Pause
        TextView tp = findViewById(R.id.textPausa);
        tp.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // speech, both on when never stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 the countdown runs for 10000 ms.
        final long total = duration * 1000;



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick and is not restarted when the info is
                // closed; only the continue button resumes it.
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_26.this);
            }
        });

        // Ticks every 100 ms; both this timer and the one the continue button builds use the same
        // tick and finish logic.
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, rounded down: 9950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 = 100, so 10000 ms gives 100 and 4300 ms gives 43,
                    // making progress a percentage of the full 10 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing and cancelling both work through this branch; timeRemaining keeps
                    // the value of the last normal tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                // Reads the activity field, so the spoken name is the upcoming exercise shown as
                // the title.
                String ejercicioName = Pause_26.this.ejercicioName;
                Pause_26.this.ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent sec2 = new Intent(Pause_26.this, MainActivity26.class);

                startActivity(sec2);

                overridePendingTransition(0, 0);
                // finishAffinity closes every activity of this task beneath this one, so back from
                // MainActivity26 does not return to this screen or earlier ones.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog helper shows it at once; pausing alongside stops the
                // countdown while the dialog is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_26.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Paused before the chooser opens, so the countdown does not run out and navigate
                // away while the user is sharing.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spoken only when voice is enabled; the restart below happens either way,
                // including when onStart triggers this click.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejer);
                }

                // Resume the countdown from the remaining time
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled; the new timer runs from here while
                // progress is still scaled to the full duration, so resuming at 4300 ms shows 43,
                // not 100.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the previous timer so two timers never tick together and write to
                    // the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Same stop path as the first timer: a later pause leaves
                            // timeRemaining at the last shown value for the next resume.
                            cancel(); // Cancel
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                        String no = Pause_26.this.ejercicioName;
                        Pause_26.this.ttsManager.initQueue(no);
                        }


                        progressBar.setProgress(0);

                        Intent sec = new Intent(Pause_26.this, MainActivity26.class);
                        startActivity(sec);
                        overridePendingTransition(0, 0);
                        // Ends the same way as the first timer, so resuming does not change where
                        // the screen goes.
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick, and continue
                // builds a fresh timer from timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejer);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes any tick still arriving cancel the timer before
                // finish() completes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String no = Pause_26.this.ejercicio0Name;
                    Pause_26.this.ttsManager.initQueue(no);
                }
                Intent sec2 = new Intent(Pause_26.this, MainActivity25.class);

                startActivity(sec2);


                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity(), so activities below this one in the task
                // stay on the back stack.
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
                    String no = ejercicioName;
                    Pause_26.this.ttsManager.initQueue(no);
                }
                Intent sec2 = new Intent(Pause_26.this, MainActivity26.class);

                startActivity(sec2);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue button reuses its restart logic, which also speaks the
            // resume phrase when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked to resume; one already paused or cancelled is
        // left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        // Back does not leave the screen directly; it shows the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor, so creating an instance is enough
         * and no reference needs to be kept.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it; like the close and
            // continue buttons, this leaves isPaused set and the countdown stays stopped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonJetzt = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonNonStop = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonJetzt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown cancelled so any pending tick stops it before the
                    // activity goes away.
                    isCanceled = true;

                    finish();
                    // Uses the application context to open the routine screen after finishing this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno3.class));

                }
            });


            buttonNonStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The constant is registered as a test device, so the ad library serves test ads on the
        // matching device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty; loading and closing an ad trigger no extra work here.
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
        // The null check covers these lifecycle methods if they run before onCreate has assigned
        // the banner; the AdView's resume, pause and destroy calls follow the activity's own
        // lifecycle.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }




}

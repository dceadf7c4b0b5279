/*
 * Runs a 60-second rest countdown that shows the upcoming exercise's name, looping GIF and a
 * draining progress bar, then opens the MainActivity23 exercise screen. One timer drives the
 * display, and the pause, info, share, close and back controls only set the shared isPaused and
 * isCanceled flags, so the running timer cancels itself on its next tick. The resume control
 * starts a fresh timer from the saved timeRemaining. onStop and onStart form a pair that pauses
 * while the screen is hidden and resumes through a simulated resume click. The left and right
 * arrows jump straight to MainActivity22 or MainActivity23, and a nested dialog can leave for the
 * routine's overview.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {


    // =============================
    // VAR
    // =============================

    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; besides the timer length it is the divisor base for the
     * progress value, so changing it rescales both.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be stopped; onTick checks it and cancels the timer instead
     * of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (skip arrows or quitting), so onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown; the resume handler uses it as the length
     * of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously and returns only once the value is stored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, which also avoids the activity being recreated and the
        // countdown restarting on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // =========================================================================================

        ejercicio0Name = this.getResources().getString(R.string. barra_m9_5);

        ejercicioName = this.getResources().getString(R.string. barra_m9_5);
        ejercicioDesc = this.getResources().getString(R.string. Desc_barra_m9_5);
        ejercicioGif = "barra_m9_5.gif";
        ejercicioVideo="pSS4m5o-L2o";


        // =========================================================================================

        TextView lblInfoTitulo = (TextView) findViewById(R.id.titulo);
        lblInfoTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF comes from the app's assets as raw bytes; if the asset cannot be opened the
        // exception is ignored and the view just stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // =========================================================================================

        ImageView _ejer23 = (ImageView) findViewById(R.id.ejer23);
        _ejer23.setImageResource(R.drawable.ic_ejercicios);
        _ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // =========================================================================================


        ImageView _image = (ImageView) findViewById(R.id.image);
        _image.setImageResource(R.drawable.clases_b_09);

        // =========================================================================================

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, and the title, description, GIF
        // file and video id are passed as extras under the keys that screen reads.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // =========================================================================================
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: if it is set the banner is hidden (the nested
        // biyearly and yearly checks set the same visibility again), and otherwise an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else

            setUpBottomBanner();


        // =========================================================================================

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // =========================================================================================

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 60, so the rest period is 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech manager is initialised with this activity before any initQueue call from the
        // timer or the buttons.
        ttsManager.init(Pause_23.this);

        // Integer arithmetic, 60 * 1000 = 60000 ms; a tick every 100 ms gives roughly ten screen
        // updates per second.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // =======================================================================================
        //===Dialogo info ejercicio SOLO

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF before creating the info dialog; the timer is not
        // restarted when the dialog closes, so the user must press resume.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno6 dialog = new DialogInfoClase9Entreno6(Pause_23.this);

            }
        });


        // =========================================================================================

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly; the flag is checked here, so the timer
                // stops within one 100 ms tick and timeRemaining keeps the value from the last
                // tick shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, rounded down: 59999 ms shows 59 and 999 ms shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration*10 = 600, so 60000 ms gives 100 and 30000 ms gives 50:
                    // the percentage of the rest period still left.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {


                // Both feedback sounds default to on when the "pito" or "voz" keys have never been
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_23.this,
                        MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, so back from the next exercise does not return to
                // this pause.
                finishAffinity();


            }
        }
                .start();


        // =========================================================================================

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the quit dialog and pauses; closing the dialog without quitting leaves the
        // countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // =========================================================================================

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Shares the app's store link as plain text through the system chooser, pausing the
        // countdown while the user is away.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // =========================================================================================

        final ImageView buttonstop = (ImageView) findViewById(R.id.continuar);

        // Resume: replaces any previous timer with a new one for timeRemaining. Its callbacks
        // repeat the first timer's, so changes to tick or finish behaviour must be made in both
        // places.
        buttonstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = getResources().getString(R.string.sn_weiter);
                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, otherwise its first
                // onTick would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long millisInFuture = timeRemaining;

                long countDownInterval = 100;

                // Cancelling the old instance keeps two timers from running together when resume
                // is pressed more than once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same scaling as the first timer: the bar still measures against the
                            // full 60 seconds, not against the shorter resumed length.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_23.this,
                                MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }
                        .start();

            }
        });

        // =========================================================================================

        final ImageView buttonstop2 = (ImageView) findViewById(R.id.pausa);
        // Pause only stops the GIF and raises the flag; the timer stops itself on its next tick
        // and nothing else is torn down.
        buttonstop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                String text = getResources().getString(R.string.sn_pause);

                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(text);
                }



            }
        });

        // =========================================================================================

        final ImageView adelantar = (ImageView) findViewById(R.id.left
        );
        // Left arrow: sets both flags so the timer stops and onStop will not schedule a resume,
        // then goes back to MainActivity22. Unlike the normal finish, it uses finish(), which
        // closes only this activity.
        adelantar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //=========================================================================================

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //=========================================================================================

                Intent intent = new Intent(Pause_23.this,
                        MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // =========================================================================================

        final ImageView adelantar3 = (ImageView) findViewById(R.id.right);
        // Right arrow: skips the rest of the pause and opens MainActivity23 at once, with the same
        // flag handling as the left arrow.
        adelantar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;


                //=========================================================================================
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //=========================================================================================

                Intent intent = new Intent(Pause_23.this,
                        MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // =========================================================================================

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, where resumeOnStart is still false, so only the
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the resume button's own handler, so it also speaks the resume phrase
            // when voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped here and marked for resumption; a
        // countdown the user paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the screen is not closed, and the quit dialog is
        // shown with the countdown paused.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // addTestDevice registers DEVICE_ID with the ad request builder as a device that receives
        // test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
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


    @Override
    public void onResume() {
        super.onResume();

        // The banner reference is filled in onCreate; these lifecycle calls forward pause, resume
        // and destroy to the AdView.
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
    // =========================================================================================
    // Cerrar entrenamiento
    // =========================================================================================

    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView button_cerrar_rutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button button_salir_rutina = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button button_back2preview = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button both only dismiss the dialog and leave the
            // countdown paused until resume is pressed.
            button_cerrar_rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            button_salir_rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the pause as cancelled so onStop does not schedule a resume, then
                    // closes this screen and opens the Clase9ActivityEntreno6 overview.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));
                }
            });

            button_back2preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

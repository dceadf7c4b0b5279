/*
 * Runs one timed step of a giant-set workout: it shows the exercise's title and animated GIF,
 * counts down on a progress bar and label, and then moves on to the following rest screen. A
 * single CountDownTimer field is shared by the start code in onCreate and by the continue button.
 * Pausing only sets isPaused or isCanceled; the next tick then cancels the timer, and
 * timeRemaining keeps the last ticked value for a later restart. onStop and onStart suspend and
 * resume a running count while the activity is off screen. Buttons and the end of the count speak
 * through TTSManager when the "voz" preference allows, and the bottom ad is shown unless the
 * monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, because duration *
     * 10 turns remaining milliseconds into a percentage.
     */
    private int duration;
    private TTSManager ttsManager =null;
    /**
     * isPaused stops the countdown at its next tick and is cleared by the continue button.
     * isCanceled marks that the step is being left, so onStop won't schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last processed tick, which the continue button builds its new
     * timer from. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so that onStart can restart it by clicking
     * the continue button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo,ejercicioNext;
    /**
     * Name of the private preferences file (mode 0) that holds subscription flags. It is separate
     * from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Unknown item names read as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously and returns only after the flag is stored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The exercise shown here and the one announced when moving on come from fixed string
        // resources. ejercicioNext is spoken by the right button and by onCountdownFinish.
        ejercicioName = getResources().getString(R.string.barra_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_21);
        ejercicioGif = "barra_m3_21.gif";
        ejercicioVideo = "c92QRrBHM30";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ImageView imgDescanso = findViewById(R.id.image);
        imgDescanso.setImageResource(R.drawable.clases_b_08);

        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        //iniciar gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF from assets into memory. On IOException the view is left without an
        // animation and setup continues.
        try {
            byte [] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies for the anonymous listener below, holding the values as of this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgEjer = findViewById(R.id.ejer12);
        imgEjer.setImageResource(R.drawable.ic_tool_8);


        LinearLayout btnVerEjercicio = findViewById(R.id.info);
        btnVerEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here, and the running timer cancels itself on its next
                // tick. Because isPaused is already true when onStop runs, returning from the
                // detail screen doesn't restart the count; the continue button must be pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(MainActivity12.this);
            }
        });
//ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden (the inner checks
        // set the same GONE state); otherwise an ad is requested, whatever the other two flags
        // hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

//btn continuar
        ImageView svButton = findViewById(R.id.continuar);
        svButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resumes from timeRemaining rather than from the full duration. For example, a
                // pause with 12400 ms left restarts a 12400 ms timer.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long durationInMillis = timeRemaining;
                long tickInterval = 100;

                // Cancels any previous timer so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, tickInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the initial timer created in onCreate.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percent of the full length. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The "voz" preference defaults to true, so speech is on unless it was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
            }
        });

        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
                // The flag takes effect at the next tick, up to 100 ms later.
                isPaused = true;

            }
        });

        //retroceder
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled before leaving keeps onStop from marking a resume, and it
                // makes any further tick cancel the timer.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    String voz = sonido +  nombre;
                    ttsManager.initQueue(voz);
                }

                // Goes back to the rest screen before this exercise. finish() removes this
                // activity, and the zero transitions switch screens without animation.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        //avanzar
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    String voz = sonido +  nombre;
                    ttsManager.initQueue(voz);
                }

                // Skips ahead to the rest screen that follows this exercise, the same target that
                // onCountdownFinish uses.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //salir alertdialog
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the object isn't kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's fill is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //finalizar
        ttsManager = new TTSManager();
        // Created after the listeners above are attached; those listeners only use it when
        // clicked, after onCreate has finished.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, updated every 100 ms.
        long durationInMillis = duration * 1000;
        long tickInterval = 100;

        countDownTimer = new CountDownTimer(durationInMillis, tickInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only while the count is running, so after a pause it holds the last
                    // value shown, ready for the continue button.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled run stops here on its next tick. This is how pause,
                    // the dialogs and the navigation buttons halt the count.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, including the first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener to rebuild the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is suspended and flagged for resume. A count the user had already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Doesn't call super, so back never closes the screen directly. Instead it pauses the count
     * and shows the exit dialog.
     */
    @Override
    public void onBackPressed(){
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the timer finishes. It clears the bar, plays the whistle if the "pito"
     * preference (default true) is on, announces the next exercise, opens Pause_13 and finishes
     * this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sonido = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            String voz = sonido +  nombre;
            ttsManager.initQueue(voz);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
     * Forwards the activity lifecycle to the AdView, so the banner pauses and resumes with the
     * screen and is destroyed with it.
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



    //create a class for showing the dialog
    private class DialogCerrarRutina {

        /**
         * Exit confirmation, built and shown entirely in its constructor. The close icon and the
         * continue button only dismiss it, so the count stays paused until the screen's continue
         * control is used. The exit button leaves the workout.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so back also dismisses the dialog, again without resuming the count.
            dialog.setCancelable(true);

            //transparent dialog background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView btnCancelGrid = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnCancel = dialog.findViewById(R.id.buttonContinuar);


            btnCancelGrid.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the run cancelled before leaving, so the timer stops on its next tick
                    // and onStop doesn't schedule a resume. It then opens Clase8ActivityEntreno3
                    // and finishes this activity.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));

                    dialog.dismiss();
                    finish();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}

/*
 * Runs a 60-second rest countdown before an exercise: it shows the exercise title and looping GIF,
 * a draining progress bar and the seconds left, then whistles, speaks the exercise name and opens
 * MainActivity5. Pause, info, share, close and back only set isPaused, and the timer cancels
 * itself on its next tick. The continue button builds a new timer from timeRemaining, the last
 * tick's value. onStop and onStart use resumeOnStart to stop a running countdown and restart it
 * later. The ad banner is shown only when no subscription flag is stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Default app preferences that hold the "pito" (whistle) and "voz" (speech) switches; a
     * different store from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds; also the divisor base for the progress bar, so the bar always
     * spans the full 60 seconds.
     */
    private int duration;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown at its next tick; isCanceled also marks that the user is
     * leaving, so onStop does not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, the start value for the timer that the continue button
     * builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and read once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any SKU that was never saved, so a fresh install shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    /**
     * commit() writes synchronously, so a read straight after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemSku, boolean itemValue) {

        getPreferenceEditObject().putBoolean(itemSku, itemValue).commit();
    }

    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Read from the same resource as the title; the left button speaks it before going back to
        // MainActivity4.
        ejercicio0Name = getResources().getString(R.string.barra_m2_3);

        //TITULO
        ejercicioName = getResources().getString(R.string.barra_m2_3);

        //DESCRIPCION
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_3);

        //GIF
        ejercicioGif = "barra_m2_3.gif";

        //VIDEO
        ejercicioVideo = "HTWaWHZBueY";

        TextView textViewActName = (TextView) findViewById(R.id.titulo);
        textViewActName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into memory; on IOException the view gets no
            // frames and onCreate carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageViewEjer4 = (ImageView) findViewById(R.id.ejer5);

    imageViewEjer4.setImageResource(R.drawable.ic_ejercicios);
    imageViewEjer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies for the detail-screen listener to capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The countdown stays paused after returning from the detail screen: onStop sees
                // isPaused set and leaves resumeOnStart false, so only the continue button
                // restarts it.
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //PUBLICIDAD

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            // GONE removes the banner from the layout, and setUpBottomBanner is skipped, so no ad
            // is requested.
            mBottomBanner.setVisibility(View.GONE);
        } else {

            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length of 60 seconds.
        duration = Integer.parseInt("60"); //TIEMPO APAGADO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms for the first timer.
        long timerDuration = duration * 1000;

        //INFO

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is marked paused before the info dialog is built.
                DialogInfoClase9Entreno2 dialogo1 = new DialogInfoClase9Entreno2(Pause_5.this);
            }
        });

        countDownTimer = new CountDownTimer(timerDuration, 100) { // adjust the milli seconds here


            public void onTick(long millisUntilFinished) {

                // The flags are checked on each tick, so the pause and exit controls can stop the
                // timer.
                if (isPaused || isCanceled) {
                    // Cancellation happens on the first tick after a flag is set, so up to 100 ms
                    // can pass before the timer stops.
                    cancel();
                } else {

                    // Integer division floors, so 59950 ms shows "59" and the last second before
                    // finish shows "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divisor is 60 * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and 599
                    // ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only while running, so after a pause it holds the value from the last
                    // tick before the stop.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both switches default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String sn = ejercicioName;
                    // Announces the exercise that the next screen starts.
                    ttsManager.initQueue(sn);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Building the helper object shows the exit dialog; the countdown is paused in
                // either case.
                final DialogCerrarRutina customDialogCerrarEntreno = new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume phrase before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {

                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the remaining time, not from the full duration; for example, a pause
                // at 42300 ms resumes with "42" shown and progress 70.
                long timerDuration = timeRemaining;

                // Cancels the previous timer, so pressing continue while running replaces it
                // instead of adding a second countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so pausing and resuming can
                // repeat any number of times.
                countDownTimer = new CountDownTimer(timerDuration, 100) { // adjust the milli seconds here
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn = ejercicioName;
                            ttsManager.initQueue(sn);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The countdown stops at its next tick and the GIF freezes at once.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView imageViewL = (ImageView) findViewById(R.id.left);
        imageViewL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the old timer stops and onStop, which runs as this screen
                // leaves, does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sn = ejercicio0Name;
                    ttsManager.initQueue(sn);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish(), unlike the timer's finishAffinity, leaves the activities below
                // this one in place.
                finish();
            }
        });

        ImageView imageViewR = (ImageView) findViewById(R.id.right);
        imageViewR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest and goes to the same next screen that the countdown's finish
                // opens, but without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sn = ejercicioName;
                    ttsManager.initQueue(sn);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, when resumeOnStart is still
        // false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the restart also cancels the stopped timer, starts
            // from timeRemaining and speaks the resume phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is running; a user pause or an exit in progress leaves
        // resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the tick check, so no tick runs while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        final DialogCerrarRutina customDialogCerrarEntreno = new DialogCerrarRutina(Pause_5.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request names DEVICE_ID as a test device before loading into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed ad changes nothing on this screen.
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
        // Passes the activity's resume, pause and destroy on to the banner, as the AdView
        // lifecycle needs.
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
     * Exit-confirmation dialog; creating an instance builds the dialog and shows it, and no
     * reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close button, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set before finish so the onStop that follows does not arm a
                    // resume.
                    isCanceled = true;
                    finish();

                    // Goes to the routine screen instead of continuing the workout.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only dismisses; the countdown stays paused until the continue image is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

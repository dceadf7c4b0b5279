/*
 * Shows a 60-second rest countdown before the exercise named by R.string.man_m7_15, with the
 * exercise GIF, a title, and an ad banner unless a monthly subscription flag is stored. One
 * CountDownTimer at a time drives the digits and a progress bar. Buttons and lifecycle callbacks
 * stop it by setting isPaused or isCanceled; the next tick sees the flag and cancels itself. The
 * continue button, which onStart also presses, swaps in a new timer built from timeRemaining. A
 * finished timer or the right arrow leads to MainActivity5, the left arrow to MainActivity4, and
 * the exit dialog to Clase10ActivityEntreno8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds, parsed from "60" in onCreate; it sets both the starting
     * milliseconds and the progress divisor.
     */
    private int duration;

    /**
     * Both flags are read on every tick: if either is true, the tick cancels its own timer, so a
     * pause takes effect within one 100 ms step.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so onStart resumes a countdown the app
     * stopped but not one the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken by the left arrow; here it comes from the same string resource as ejercicioName.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences in sharedPref that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Defaults to false, so a key that was never stored counts as not subscribed and the
        // banner is shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read R.string.man_m7_15, so the left and right arrows announce the same text.
        ejercicio0Name = getResources().getString(R.string.man_m7_15);

        ejercicioName = this.getString(R.string.man_m7_15);
        ejercicioDesc = this.getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole asset into memory and hands the bytes to the GIF view; on an
            // IOException the view is simply left without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) { }



        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgPaisaje = findViewById(R.id.image);
        imgPaisaje.setImageResource(R.drawable.clases_b_09);




        // Local copies for the anonymous listener to capture; they hold the values set above.
        String titulofinal = ejercicioName;
        String descfinal = ejercicioDesc;
        String giffinal = ejercicioGif;
        String videofinal = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Marks the timer paused before leaving: its next tick cancels it, and on return
                // onStart restarts only the GIF, because onStop saw isPaused already true and left
                // resumeOnStart false.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titulofinal);
                intent.putExtra("desc", descfinal);
                intent.putExtra("gif", giffinal);
                intent.putExtra("video", videofinal);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is true the banner is hidden, and the inner
        // biyearly and yearly checks can only hide it again; otherwise an ad is loaded.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        String value = "60";

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With "60" this gives 60 seconds.
        duration = Integer.parseInt(value);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it shrinks toward the opposite side as
        // the time runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 60 * 1000 = 60000 ms, computed in int before widening to long.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog leaves the countdown paused; it resumes only through the
                // continue button.
                new DialogInfoClase9Entreno4(Pause_5.this);

            }
        });


        // Created with the full duration in milliseconds and a 100 ms step.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms displays as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100: with duration 60 the divisor is 600,
                    // so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping here leaves timeRemaining at the last unpaused tick, which the
                    // continue button uses as its starting point.
                    cancel();
                }
            }

            public void onFinish() {
                // "pito" and "voz" default to true, so the whistle and the spoken name play unless
                // the settings turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String fraseNuevaFinal = ejercicioName;
                    ttsManager.initQueue(fraseNuevaFinal);
                }

                progressBar.setProgress(0);




                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task, so MainActivity5 is left as the entry point.
                finishAffinity();
            }
        };
        countDownTimer.start();



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog only offers exit or dismiss; dismissing it leaves isPaused true, so
                // the countdown stays stopped until continue is pressed.
                new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });



        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link for the app through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        ImageView contactSend = findViewById(R.id.continuar);
        contactSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The resume phrase plays on every press, including the automatic press from
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase7 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase7);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick has run yet, timeRemaining is still 0 and the new timer starts with
                // nothing left.
                long millisInFuture = timeRemaining;

                // This is a fresh timer that runs only for the time left. The first timer is
                // cancelled first, because both write to timeRemaining and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the original duration as the scale, so a resumed bar continues
                            // from where it stopped instead of refilling: 30000 ms left still
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same end-of-countdown steps as the first timer, repeated because each timer
                    // is a separate anonymous object.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String fraseNuevaFinal = ejercicioName;
                            ttsManager.initQueue(fraseNuevaFinal);
                        }

                        progressBar.setProgress(0);



                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String frase7 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase7);
                }


            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {



                // Setting isCanceled as well keeps any tick that is still pending from updating
                // the views after the screen has been left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String fraseNuevaFinal = ejercicio0Name;
                    ttsManager.initQueue(fraseNuevaFinal);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the finish path, only this activity is closed, so earlier activities in
                // the task stay.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String fraseNuevaFinal = ejercicioName;
                    ttsManager.initQueue(fraseNuevaFinal);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });





    }



    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume a second
        // time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continue button rebuilds the timer from timeRemaining and restarts
            // the GIF, the same as a user resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown still running is stopped and marked for resume; one the user paused or
        // left stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while the dialog
        // is shown.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a borderless, transparent exit dialog as soon as it is constructed; the
     * object itself is not kept.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown canceled so no later tick updates this screen before it
                    // finishes.
                    isCanceled = true;


                    finish();
                    // Returns to Clase10ActivityEntreno8 after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno8.class));
                }
            });


            // Like the close icon, this only dismisses; the countdown stays paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Called only when the monthly flag is false; loads one banner ad request.
     */
    private void setUpBottomBanner() {

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Registers the stored device id as a test device on the request.
        adRequestBuilder.addTestDevice(DEVICE_ID);

        AdRequest adRequest = adRequestBuilder.build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the listener changes nothing when an ad loads or closes.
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
        // The null check covers the case where onCreate did not reach the findViewById for the
        // banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner with the activity stops ad activity while the screen is not in
            // the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }






}

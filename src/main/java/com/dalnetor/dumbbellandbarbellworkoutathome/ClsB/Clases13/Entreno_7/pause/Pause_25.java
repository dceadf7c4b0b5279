/*
 * Shows a 70-second rest countdown before the next exercise of a giant-set routine, with the
 * upcoming exercise's title, GIF animation and icons, then opens MainActivity25 when the count
 * reaches zero. The click handlers and lifecycle callbacks write two flags, isPaused and
 * isCanceled, and the timer reads them. When either flag is set, the running timer cancels itself
 * on its next tick, and the continue button builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to stop the count while the screen is hidden and restart it
 * afterwards. A bottom banner ad is loaded unless a stored subscription flag is set, and the
 * banner follows the activity's lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity {
    /**
     * Speaks audio cues; it is created once in onCreate and reused by every handler that announces
     * a phrase.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every action that stops the count. The timer's onTick checks it and cancels itself,
     * so the count stops on the next tick, within about 100 ms, rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog. Only the continue button
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick, and the continue button starts
     * its new timer from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a running timer, which tells onStart to resume it. A count the
     * user paused by hand stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    // duration in seconds
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;

    /**
     * Passed as a test device to every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Names the private preferences file that holds the subscription flags read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Name of the previous exercise, spoken when the user goes back to MainActivity24.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise. It is shown as the title, passed to the detail screen, and
     * spoken when the count ends or the user skips ahead.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // 00 is an octal literal equal to 0, which opens the file in private mode.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 00);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 00);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Returns false for a key that was never stored, so a user with no saved subscription sees
        // ads.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId,  boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        ejercicio0Name = getResources().getString(R.string.man_m6_5);
        ejercicioName = getResources().getString(R.string.man_m6_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_6);
        ejercicioGif = "man_m6_6.gif";
        ejercicioVideo = "ydrrNlJvLlM";


        //Nombre del ejercicio
        TextView tvd = findViewById(R.id.titulo);
        tvd.setText(ejercicioName);

        // gif animación
        gifImageView = findViewById(R.id.gifImageView);
        try{
            // Reads the whole GIF asset into memory before handing it to the view. If the asset
            // cannot be opened, the view gets no bytes and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch ( IOException e){

        }

        // Icono del ejercicio.
        ImageView setDrawableColor = findViewById(R.id.ejer25);
        setDrawableColor.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red color.
        setDrawableColor.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );
        //Icono del rutina.
        ImageView setImageView = findViewById(R.id.image);
        setImageView.setImageResource(R.drawable.clases_b_07);


        // Copied into final locals so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before opening the detail screen keeps the rest time from running out in
                // the background. The user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_25.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        //Quitar anuncios por las actualizaciones.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // If any one of the three stored subscription flags is true, the banner is hidden. An ad
        // is requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner(); // attaches and loads ad to mBottomBanner  (Anuncios)
        }

        // Texto de pausa.
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // spoken cues. Both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");

        // set progress bar values
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the other side as the count falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 × 1000 = 70,000 ms for the first timer.
        final long startTime = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_25.this);
            }
        });

        // create the timer
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 69,950 ms shows "69".
                    textView.setText("" + millisUntilFinished / 1000);
                    // the progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            // Runs when the count reaches zero. It plays the whistle and speaks the upcoming
            // exercise name when the user's settings allow, then moves on to MainActivity25.
            public void onFinish() {
                // alarm sound effect (1)

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // alarm voice (2)

                        if (sharedPref.getBoolean("voz", true)) {
                            String phraseToThink = ejercicioName;
                            ttsManager.initQueue(phraseToThink);
                        }


                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(myIntent);
                Pause_25.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back from MainActivity25 does not return here.
                Pause_25.this.finishAffinity();

            }

        }.start();

        //ON CLICK Cerrar rutina

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The count is paused while the
                // dialog is open and stays paused after it closes.
                DialogCerrarRutina cerrarRutinaCls = new DialogCerrarRutina(Pause_25.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share APP

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the share chooser opens keeps the rest time from running out
                // while the user shares.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });










        //Continuar la rutina

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Announces the resume phrase only when "voz" is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String phraseToThink = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phraseToThink);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the time saved by the last tick. For example, if paused at 42,300
                // ms, the new timer counts down from 42,300 ms and the bar restarts at 42,300 /
                // 700 = 60.
                final long startTime = timeRemaining;


                // A new timer is used, and the previous one is cancelled first so only one
                // runs.
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps a single timer updating the views and
                    // firing onFinish.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, so it also ends by
                // opening MainActivity25.
                countDownTimer = new CountDownTimer(startTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            // the progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        // alarm sound effect (1)

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // alarm voice (2)

                        if (sharedPref.getBoolean("voz", true)) {
                            String phraseToThink = ejercicioName;
                            ttsManager.initQueue(phraseToThink);
                        }


                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(myIntent);
                        Pause_25.this.overridePendingTransition(0, 0);
                        Pause_25.this.finishAffinity();

                    }

                }.start();
            }
        });

        //Pausar ejercicio

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only sets the flag; the timer stops itself on its next tick, and timeRemaining
                // keeps the value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phraseToThink = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phraseToThink);
                }
            }

        });

        //IR Atras

        ImageView regresar = (ImageView) findViewById(R.id.left);

        regresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Setting both flags makes the timer cancel itself on its next tick instead of
                // counting on after this screen closes.
                isPaused = true;
                isCanceled = true;

                // alarm voice (2)
                if (sharedPref.getBoolean("voz", true)) {
                    String phraseToThink = ejercicio0Name;
                    ttsManager.initQueue(phraseToThink);
                }


                // Returns to the previous exercise's screen and removes only this one.
                Intent myIntent = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(myIntent);
                Pause_25.this.overridePendingTransition(0, 0);
                Pause_25.this.finish();

            }
        });

        //IR al siguiente ejercicio


        ImageView avanzar = (ImageView) findViewById(R.id.right);
        avanzar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // alarm voice (2)
                if (sharedPref.getBoolean("voz", true)) {
                    String phraseToThink = ejercicioName;
                    ttsManager.initQueue(phraseToThink);
                }


                // Skips the rest of the countdown and opens the next exercise. finish removes only
                // this screen, unlike the finishAffinity used when the count ends.
                Intent myIntent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(myIntent);
                Pause_25.this.overridePendingTransition(0, 0);
                Pause_25.this.finish();

            }
        });



    }
    @Override
    protected void onStart() {
        super .onStart();
        // Restarts the GIF each time the activity becomes visible, which matches the stop in
        // onStop.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continue handler. It builds a new timer from
            // timeRemaining and also speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super .onStop();
        // Only a timer that is actually running is stopped and marked to resume. A count that was
        // already paused or canceled is left as it is.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the count while the dialog is
        // shown.
        DialogCerrarRutina cerrarRutinaCls = new DialogCerrarRutina(Pause_25.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog inside its constructor. The object keeps no
     * state, so callers need not hold on to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the count stays paused until the continue button is
                    // pressed.
                    dialog.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing stops the timer on its next tick, then
                    // the routine screen Clase13ActivityEntreno7 is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));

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




    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the banner.
     * Both listener callbacks are empty.
     */
    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume, pause and destroy to the banner, so the ad follows the
        // screen's lifecycle.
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

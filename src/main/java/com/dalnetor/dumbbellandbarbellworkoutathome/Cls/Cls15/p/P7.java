/*
 * Runs one timed exercise step: it shows the exercise title and a GIF from the app assets, counts
 * down 40 seconds with a text and a progress bar, and when the count ends it may play a whistle
 * and speak the exercise name before starting M7 and finishing the task's activities. The pause,
 * continue, back, next, close and share controls all share the isPaused and isCanceled flags, and
 * the running timer reads them on each 100 ms tick. A tick that sees either flag cancels its own
 * timer, and Continue builds a fresh timer from the last saved timeRemaining. onStop and onStart
 * use resumeOnStart to stop a live countdown when the screen leaves view and restart it on return.
 * A bottom ad banner loads unless one of three subscription flags in the "MyPrfDB" preference file
 * is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * Test-device id passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    /**
     * Private preference file that holds only the subscription flags; the whistle and voice
     * settings are read from the default shared preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name ;

    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif ;

    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, share, close and the back key, but the timer stops only at its next tick
     * after it sees this flag, so up to 100 ms more countdown can pass.
     */
    private boolean isPaused = false;

    /**
     * Marks the step as abandoned (back, next, or Salir in the exit dialog); only the Continue
     * handler resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick, used as the start value when Continue builds a
     * new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was live, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    /**
     * Returns false for a key that was never written, so a user with no stored flags gets the ad
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String val) {
        boolean SubscribeItem = getPreferenceObject().getBoolean(val, false);
        return SubscribeItem;
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the write finishes.
     */
    public void saveSubscribeItemValueToPref(String val, boolean newValue) {
        getPreferenceEditObject().putBoolean(val, newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when going back, and ejercicioName is spoken on finish and
        // next.
        ejercicio0Name = getResources().getString(R.string.z49);

        ejercicioName = getResources().getString(R.string.z52);

        ejercicioDesc = getResources().getString(R.string.Desc_z52);

        // The GIF name is looked up in the assets folder, and the video id is only forwarded to
        // the detail screen.
        ejercicioGif = "z52.gif";

        ejercicioVideo = "E0H8ps7zvb8";

        TextView txtTitle = findViewById(R.id.titulo);

        txtTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF into memory; if the asset cannot be opened, the IOException is
        // swallowed and the view stays blank while the rest of setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicio7 = findViewById(R.id.ejer7);
        ejercicio7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with the red tint.
        ejercicio7.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView cl = findViewById(R.id.image);

        cl.setImageResource(R.drawable.clases_15);

        //PASAR STRINGS

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // The info row pauses before it opens DetailActCls with the four extras. Because isPaused
        // is already set when onStop runs, the countdown is not resumed on return and the user
        // must press Continue.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P7.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                P7.this.startActivity(myIntent);
            }
        });

        // The dialog object is built only for the side effect of its constructor showing it; the
        // countdown is paused the same way as for the info row.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases15NoEquip(P7.this);
            }
        });

        //CONFIGURACION ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three plans hides the banner, and in that case no ad is ever requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        //BOTONERA PARTE INFERIOR

        TextView textoPlay = findViewById(R.id.textPausa);
            int gi=R.string.preparate;
        textoPlay.setText(gi);

        //TEMPORIZADOR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length in seconds, parsed from constant text, so it is 40.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);

        // Rotating by 180 degrees mirrors the bar, so it drains in the opposite direction as the
        // progress falls.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Text-to-speech is set up before the timer starts so that onFinish and the buttons can
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 * 1000 = 40 000 ms; the multiplication is done in int and then widened to long.
        long duraMil = duration * 1000;

        // Ticks every 100 ms, which sets how quickly a pause takes effect and how finely
        // timeRemaining is saved.
        countDownTimer = new CountDownTimer(duraMil, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are checked here rather than in the buttons, so a paused or cancelled
                // step ends its own timer and timeRemaining keeps the last live value.
                if(!isPaused && !isCanceled){
                    // Integer division rounds down: 39 999 ms shows as 39, and the display reaches
                    // 0 during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration*10 = 400, so 40 000 ms gives 100, 20 000 gives 50 and 399 gives 0;
                    // the progress runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration*10));

                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // The "pito" and "voz" settings default to true when they were never saved.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)){
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);}
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those below it in the task that share
                // its affinity, so going back from M7 does not land on this step.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //CERRAR
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the dialog with X or Continuar does not restart the timer; the
                // countdown stays paused until the Continue control is pressed.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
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

        //FORWARD NEXT
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue speaks the sn_weiter phrase when voice is enabled, then restarts the
                // animation and clears both flags before it rebuilds the timer.
                if (sharedPref.getBoolean("voz", true)){
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
                gifImageView.startAnimation();
                isPaused = false; // Reset pause state
                isCanceled = false; // Reset cancel state

                // Resumes from the last saved tick rather than the full duration; the old timer is
                // cancelled first and not reused.
                long remainingTime = timeRemaining; // Use the saved remaining time

                // Continue the countdown from where it left off
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from remainingTime.
                // Progress still divides by the full duration, so the bar resumes where it
                // stopped; for example, 25 000 ms left gives 62.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate progress for the progress bar
                            int progress = (int) (millisUntilFinished / (duration*10));

                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)){
                            String siguiente = ejercicioName;
                            ttsManager.initQueue(siguiente);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //PAUSAR
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the live timer cancels itself at its next tick, and
                // timeRemaining keeps the value for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //BACK
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer and keeps onStop from
                // arming a resume. finish(), unlike finishAffinity(), leaves earlier activities in
                // the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //NEXT
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips straight to M7 without waiting for the countdown, but speaks the same
                // announcement as a natural finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Inner, non-static class, so its handlers can reach the activity's isCanceled and finish();
     * all of its work happens in the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finish() so that a pending tick cancels the timer
                    // and onStop does not arm a resume; Cl15Act is started after this activity
                    // finishes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl15Act.class));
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
     * Also runs right after onCreate, when resumeOnStart is still false, so only the GIF is
     * started then.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation(); // Start the GIF animation
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, which rebuilds the timer from timeRemaining and also
            // speaks the sn_weiter phrase if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resume; a step the user paused or cancelled stays
        // that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Stop the GIF animation
    }

    /**
     * Replaces the default back action with the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the request with the test-device id, then loads it into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner so that it stops refreshing while the activity is
        // not in the foreground.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Releases the banner's resources; the null check covers the banner view not having been
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs a portrait rest screen before the next exercise. It shows that exercise's title and
 * animated GIF, counts down 95 seconds on a label and a progress bar, then plays the enabled
 * whistle and voice cues and opens MainActivity13, closing the activities under it. The buttons
 * and the lifecycle methods share three fields with the timer: isPaused, isCanceled and
 * timeRemaining. Each tick checks the two flags and cancels its own timer once either is set.
 * Continue builds a new timer from timeRemaining, and onStop with onStart uses resumeOnStart to
 * halt and restart a running countdown. Subscription flags kept in a private preference file
 * decide whether the banner ad is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then used to speak exercise names and the pause and
     * continue cues.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the rest and cleared only by the continue handler; a
     * tick that sees it true cancels its own timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, so no later tick runs and onStop
     * does not mark a resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick, so continue resumes from there,
     * about 100 ms behind the true stop; it starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and cleared by onStart when it restarts the
     * countdown.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; it sets the timer length and also scales the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the preceding exercise, spoken when the left button goes back to it.
     */
    String ejercicio0Name;

    /**
     * File holding the subscription flags, kept apart from the default preferences that hold
     * "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Uses the application context, so every caller reads the same file whatever activity it runs
     * in.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences.Editor editor =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        return editor;

    }

    /**
     * A key that was never saved reads as false, so an unrecorded subscription counts as not
     * purchased.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * commit writes synchronously and returns a success flag, which this method discards.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m2_9);
        ejercicioName = getResources().getString(R.string.barra_m2_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_15);
        ejercicioGif = "barra_m2_15.gif";
        ejercicioVideo = "MJ56DT34U64";

        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

            // The whole GIF is read from assets into memory; on IOException the view shows no
            // animation and the countdown still runs.
            gifImageView= (GifImageView) findViewById(R.id.gifImageView);
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

        ImageView ejercicios = findViewById(R.id.ejer13);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_02);

        // Final copies of the exercise fields, captured by the info listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets only isPaused, so the timer stops on its next tick; onStop then sees the
                // pause and arms no resume, and on return the countdown waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_13.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //Controldeanuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the inner
        // checks just hide it again; when it is false an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //monthly package is purchased
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //biyearly package is purchased
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //yearly package is purchased
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" whistle and "voz" voice switches, and both read as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("95");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int arithmetic and then widened: 95 * 1000 = 95,000 ms, well within int
        // range.
        long millisInFuture = duration * 1000;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_13.this);
               }
        });

        // Ticks every 100 ms. Pausing never cancels the timer directly; it only sets a flag, and
        // the timer stops itself here.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 4,900 ms left shows as 4.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // millis / (duration * 10) gives the share of the rest still left as 0 to 100;
                    // for example 47,500 / 950 = 50.
                    int remainingProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(remainingProgress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Whistle and spoken name are separate switches, and each plays unless it was
                // saved as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity13 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; the dialog's own buttons never restart
                // the timer.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text message through the system chooser, pausing first so the rest
                // does not run out behind it.
                Intent shareIntent =   new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,   "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue, restarts the GIF and clears both flags before the new
                // timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A fresh timer is built from the saved remainder, after the earlier one is
                // cancelled.
                long millisInFuture = timeRemaining;

                // Clearing the flags above would let a still-live earlier timer keep ticking, and
                // two timers would then both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int remainingProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(remainingProgress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish speaks the name only when the "voz"
                        // preference is on.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent inn = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(inn);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                        }
                }.start();
            }
        });

        // Only sets the flag and speaks the cue; the running timer cancels itself on its next
        // tick, keeping timeRemaining.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Setting both flags stops the running timer on its next tick and keeps onStop from arming
        // a resume; finish rather than finishAffinity keeps earlier activities in the task.
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent izq = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(izq);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and opens the next exercise at once, speaking its name.
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent der = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(der);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    /**
     * The GIF restarts on every start. A resume marked by onStop is replayed through the continue
     * button's handler, including its spoken cue.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a timer that is actually running is halted and marked to resume, so a pause the user
     * chose stays paused after the app returns.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit confirmation and pauses instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, and the instance is not kept. Close and
     * continue only dismiss it, so the countdown stays paused until the on-screen continue button
     * is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context cntxt) {

            final Dialog dialog = new Dialog(cntxt);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar1 = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Marks the screen cancelled so no tick resumes, then finishes it and opens the
            // level's class list.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase2ActivityNivel_2.class));
                }
            });

            continuar1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The request registers the test device, and the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    /**
     * Forwards resume to the banner when one was found; pause and destroy below do the same for
     * their lifecycle steps.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}

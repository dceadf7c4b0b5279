/*
 * A 60-second rest countdown shown before an exercise. It shows the coming exercise's title and an
 * animated GIF read from assets, and counts down with a seconds label and a progress bar. When the
 * countdown ends it plays a whistle and/or speaks the exercise name, as set in preferences, then
 * opens MainActivity22. The pause, info, share and close controls only set isPaused, and the
 * running CountDownTimer sees the flag on its next tick and cancels itself. The continue button
 * builds a new timer from timeRemaining, and onStop/onStart use resumeOnStart to pause and later
 * resume through that same button. The left and right arrows stop the countdown and jump to
 * MainActivity21 or MainActivity22.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity
{

    /**
     * Hidden when the monthly subscription flag is set, otherwise loaded by setUpBottomBanner.
     */
    private AdView mBottomBanner;

    private ProgressBar progressBar;

    /**
     * Length of the rest in seconds; it sets the first timer's length and is also the divisor that
     * turns remaining milliseconds into progress.
     */
    private int duration;

    private GifImageView gifImageView;

    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Name of the previous exercise, spoken only when the left arrow is pressed.
     */
    String ejercicio0Name;

    private TTSManager ttsManager = null;

    /**
     * Read by every onTick. Once true, the current timer cancels itself instead of updating the
     * label and bar.
     */
    private boolean isPaused = false;

    /**
     * Set by the exit dialog and both arrows. onStop checks it with isPaused so a screen that is
     * already paused or leaving is never marked for automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and cleared by onStart before it triggers
     * continue.
     */
    private boolean resumeOnStart = false;

    /**
     * Building an instance shows the dialog at once; callers set isPaused themselves. Only Salir
     * leaves the screen, while the close icon and Continuar just dismiss it, so the countdown
     * stays paused until continue is pressed.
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

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {

                    dialog.dismiss();

                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // Setting isCanceled before finishing makes any pending tick cancel the timer
                    // instead of updating views.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno5.class));

                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {

                    dialog.dismiss();

                }

            });

            dialog.show();
        }

    }

    /**
     * A preferences file of its own for subscription flags, separate from the default preferences
     * that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences savedSubscription = getPreferenceObject();
        // A key that was never saved reads as false, which counts as not subscribed.
        return savedSubscription.getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes the value synchronously before returning.
        editor.putBoolean(key,value).commit();
    }

    /**
     * Details of the coming exercise. They are passed to the detail screen, and the name is also
     * spoken when the rest ends or is skipped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_10);

        ejercicioName = getResources().getString(R.string.man_m8_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
        ejercicioGif = "man_m8_8.gif";
        ejercicioVideo = "kGWLLbB3Wy0";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try
        {
            // Reads the whole GIF into memory for GifImageView. On an IOException the view stays
            // empty and the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView ejer20 = (ImageView) findViewById(R.id.ejer22);
        ejer20.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN tints the icon's shape with the red color resource.
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenCirculoEjercicio = (ImageView) findViewById(R.id.image);
        imagenCirculoEjercicio.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String tituloS = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);

        // Pauses the countdown, then opens DetailActCls with title, description, GIF file name and
        // video id as extras.
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(Pause_22.this, DetailActCls.class);
                myIntent.putExtra("titulo", tituloS);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is GONE, and the nested
        // checks set that same state again. When it is false an ad is requested whatever the other
        // two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }

        else
        {

            setUpBottomBanner();

        }

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // The default preferences hold "pito" (whistle) and "voz" (voice), and both are read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half-turn rotation draws the bar mirrored, so it drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the int product fits easily before widening to long.
        long millisInFuture = duration * 1000;

        ImageView imageInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        imageInfoClase.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno1(Pause_22.this);

            }
        });

        // Ticks every 100 ms, so the label and bar refresh ten times a second while running.
        countDownTimer = new CountDownTimer(millisInFuture, 100)
        {

            public void onTick(long millisUntilFinished)
            {

                // Pausing or cancelling only sets flags, and the timer stops itself on its next
                // tick, up to 100 ms later. timeRemaining therefore keeps the value from the last
                // running tick.
                if (!isPaused && !isCanceled)
                {

                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText("" + millisUntilFinished / 1000);

                    // Remaining time as a percentage of the full duration
                    int mProgress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(mProgress);

                    timeRemaining = millisUntilFinished;

                }

                else
                {

                    // Pausing takes effect here, up to one tick after the flag was set.
                    this.cancel();

                }

            }

            public void onFinish()
            {

                // Whistle first, then the voice cue, both gated by user settings.
                if (sharedPref.getBoolean("pito", true))
                {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true))
                {

                    // Announces the exercise that MainActivity22 is about to show.
                    String queueMode = ejercicioName;
                    ttsManager.initQueue(queueMode);

                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task with the
                // same affinity, so back from the exercise does not return to this rest screen.
                finishAffinity();

            }

        }.start();

        // Button cerrar rutina
        ImageView button = (ImageView) findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Shows the exit dialog and freezes the GIF and countdown while it is open.
                new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button compartir
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then offers the share text through the system chooser; the countdown
                // stays paused until continue is pressed.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }

        });

        // Button continuar
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                // Spoken cue for resuming, only when voice is enabled.
                if (sharedPref.getBoolean("voz", true))
                {

                    String text = getResources().getString(R.string.sn_weiter);
                    String queueMode = text;
                    ttsManager.initQueue(queueMode);

                }

                // Clearing both flags lets the new timer's ticks run. Clearing isCanceled also
                // undoes a Salir tap whose finish had not yet taken effect.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Starts from the last value recorded by a running tick. 45000 ms left resumes
                // with the label at 44 and the bar at 75 on the first tick.
                long millisInFuture = timeRemaining;

                // A fresh timer is started after the previous one is cancelled.
                if (countDownTimer != null) {
                    // Cancelling the old timer before replacing it keeps two timers from ticking
                    // together and both finishing.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so changes to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100)
                {

                    public void onTick(long millisUntilFinished)
                    {

                        if (!isPaused && !isCanceled)
                        {

                            textView.setText("" + millisUntilFinished / 1000);

                            int mProgress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(mProgress);

                            timeRemaining = millisUntilFinished;

                        }

                        else
                        {

                            this.cancel();

                        }

                    }

                    public void onFinish()
                    {

                        if (sharedPref.getBoolean("pito", true))
                        {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String queueMode = ejercicioName;
                            ttsManager.initQueue(queueMode);
                        }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }

        });

        // Button pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                // Pause only freezes the GIF and sets the flag. The timer stops itself on its next
                // tick and timeRemaining keeps the last running value.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {

                    String text = getResources().getString(R.string.sn_pause);

                    String queueMode = text;
                    ttsManager.initQueue(queueMode);

                }

            }

        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                // Setting both flags stops the timer's next tick and keeps onStop from marking the
                // screen for resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {

                    // Speaks the previous exercise's name before going back to it.
                    String queueMode = ejercicio0Name;
                    ttsManager.initQueue(queueMode);

                }

                Intent myIntent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Plain finish closes only this screen, unlike the countdown's end, which uses
                // finishAffinity.
                finish();

            }

        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips the rest: same path as the countdown's end but without the whistle, and it
        // finishes only this activity.
        buttonRight.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {

                    String queueMode = ejercicioName;
                    ttsManager.initQueue(queueMode);

                }

                Intent myIntent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    /**
     * Restarts the GIF on every return to the foreground. If onStop froze a running countdown, a
     * simulated click on continue restarts it from timeRemaining and speaks the resume cue when
     * voice is on.
     */
    protected void onStart()
    {

        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop()
    {

        super.onStop();
        // Only a running countdown is marked for resume. A countdown the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so nothing runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Back shows the exit dialog instead of leaving, and pauses like the close button.
     */
    public void onBackPressed()
    {

        new DialogCerrarRutina(Pause_22.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner()
    {

        // Builds a request that marks DEVICE_ID as a test device, then loads the banner. Both
        // listener callbacks are empty.
        AdRequest adRequestD = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestD);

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

    @Override
    public void onResume()
    {

        super.onResume();
        // Forwards the activity lifecycle to the AdView: resume here, pause in onPause, destroy in
        // onDestroy.
        if (mBottomBanner != null)
        {

            mBottomBanner.resume();

        }

    }

    @Override
    public void onPause()
    {

        super.onPause();
        if (mBottomBanner != null)
        {

            mBottomBanner.pause();

        }

    }

    @Override
    public void onDestroy()
    {

        super.onDestroy();
        if (mBottomBanner != null)
        {

            mBottomBanner.destroy();

        }

    }

}

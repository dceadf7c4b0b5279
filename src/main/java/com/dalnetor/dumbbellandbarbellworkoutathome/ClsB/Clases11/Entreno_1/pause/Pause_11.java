/*
 * A one-minute rest screen: it shows an exercise's title and looping GIF, counts down with a
 * progress bar and a seconds label, and then opens the MainActivity11 workout screen. The info,
 * pause, close, share and back controls stop the countdown only by setting isPaused. The running
 * timer sees that flag on its next tick and cancels itself, so resuming always builds a new timer
 * from timeRemaining. onStop and onStart reuse the resume button's handler to restart the
 * countdown when the screen comes back. A subscription flag in a private preferences file decides
 * whether the bottom ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity
{
    /**
     * Name of the private preferences file that holds the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also scales onTick's progress value, so the bar always
     * measures against the full length, even after a resume.
     */
    private int duration;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * Polled by both timers' onTick; setting it true stops the countdown at the next 100 ms tick
     * rather than immediately.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so onTick keeps cancelling and onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * The last millisecond value reported by onTick; a resume restarts from it, so it reflects the
     * last tick, not the exact moment of pausing.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only while the countdown is running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file is opened from the application context on every
     * call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item_id) {
        return getPreferenceObject().getBoolean(item_id, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        getPreferenceEditObject().putBoolean(item_id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when the left arrow leads back to MainActivity10; ejercicioName
        // is spoken when the countdown ends or the right arrow leads on to MainActivity11.
        ejercicio0Name = getResources().getString(R.string.barra_m3_9);
        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from the app's assets into a byte array; on an IOException the
        // view is simply left without image data.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Copied into locals so the anonymous listener below can capture them as effectively final
        // values.
        String titulito = ejercicioName;
        String subtitulo = ejercicioDesc;
        String imGif = ejercicioGif;
        String videoserie = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // Opening the detail screen pauses the countdown; it resumes only through the
                // continuar button or the onStop/onStart path.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", titulito);
                intent.putExtra("desc", subtitulo);
                intent.putExtra("gif", imGif);
                intent.putExtra("video", videoserie);
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // checks only set the same GONE state again. When it is false an ad is requested, whatever
        // the other two flags hold.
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

        } else
            {
                setUpBottomBanner();
            }

        TextView textposter = findViewById(R.id.textPausa);
        textposter.setText(R.string.preparate);


        // The default preferences hold the "pito" (whistle) and "voz" (voice) toggles; both are
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS engine is created once here and reused for every spoken prompt on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long PROGRESS_INTERVAL = 100;
        // The total countdown length in milliseconds (60 * 1000 =
        // 60000). The 100 ms PROGRESS_INTERVAL is the tick rate.
        long millisInFuture = duration * 1000;

        ImageView infoserie = findViewById(R.id.buttonInfoClases);
        infoserie.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The listener keeps no reference to the dialog; it only constructs it and pauses
                // the countdown.
                DialogInfoClase9Entreno3 dialogInfoClase9Entreno3 = new DialogInfoClase9Entreno3(Pause_11.this);
            }
        });

        // The first timer covers the full 60 000 ms. Pressing continuar replaces it with one of
        // the same shape that starts from timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, PROGRESS_INTERVAL)
        {

            @Override
            public void onTick(long l)
            {
                // Pausing works by cancellation: once a flag is set, the timer stops itself here
                // and a fresh one is needed to continue.
                if (isPaused || isCanceled)
                {
                    cancel();
                } else
                    {
                        // Integer division truncates, so 59 950 ms shows as 59.
                        textView.setText(String.valueOf(l / 1000));
                        // duration * 10 turns milliseconds into a percentage of the whole
                        // countdown: with duration 60 the divisor is 600, so l = 30 000 gives 50
                        // and l = 60 000 gives 100.
                        int progress = (int) (l / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = l;
                    }
            }

            @Override
            public void onFinish()
            {
                // When the countdown ends, the whistle and the spoken exercise name each play only
                // if their preference is on.
                if (sharedPref.getBoolean("pito", true) == true)
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true) == true)
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so Back from MainActivity11 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // The close button and onBackPressed behave the same way: show the exit dialog and pause
        // the countdown.
        cerrar.setOnClickListener((View v) -> {

           DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_11.this);
            gifImageView.stopAnimation();
            isPaused = true;

        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, and pauses the
                // countdown while the user does so.
                String packageName = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, packageName);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resuming speaks a prompt when voice is on, restarts the GIF and clears both
                // flags before the new timer starts, because a flag still set would cancel the new
                // timer on its first tick.
                if (sharedPref.getBoolean("voz", true) == true)
                {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemainingMillis = timeRemaining;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling first means pressing continuar while the countdown runs never
                    // leaves two timers writing to the same views; the countdown restarts from the
                    // last tick.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingMillis, PROGRESS_INTERVAL)
                {
                    @Override
                    public void onTick(long v)
                    {

                        if (isPaused || isCanceled)
                        {
                            cancel();
                        } else
                            {
                                textView.setText(String.valueOf(v / 1000));
                                // The divisor is still the full duration, so after a resume the
                                // bar continues from its earlier position instead of refilling.
                                int progress = (int) (v / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = v;
                            }
                    }

                    @Override
                    public void onFinish()
                    {
                        // Same end-of-countdown path as the first timer: optional whistle and
                        // voice, then on to MainActivity11 with no transition animation.
                        if (sharedPref.getBoolean("pito", true) == true)
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Only the flag is set; the running timer cancels itself on its next tick and
                // timeRemaining keeps the last value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true)
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set so the timer stops and onStop does not schedule a resume
                // while this screen closes. finish() closes only this screen, unlike the
                // finishAffinity() call in onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true)
                {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();


            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skips the rest of the countdown and goes straight to MainActivity11, speaking
                // ejercicioName first when voice is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true)
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();


            }
        });


    }


    /**
     * The GIF restarts on every start, even while the countdown is paused.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continuar view programmatically reruns its whole handler, including the
            // spoken prompt when voice is on and the timer rebuilt from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that was running when the screen went to the background is stopped and marked
     * for resumption. One that was already paused stays paused when the screen returns.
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


    @Override
    public void onBackPressed()
    {
        // Back does not leave the screen directly; it opens the exit dialog and pauses the
        // countdown, as the close button does.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void setUpBottomBanner()
    {
        // Built only when the monthly subscription flag is false; the listener callbacks below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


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
     * Builds and shows the exit dialog from its constructor. The close icon and the continue
     * button only dismiss it and do not resume the countdown, so the user must press continuar.
     * Exit sets isCanceled so onStop will not schedule a resume, finishes this screen and opens
     * Clase11ActivityEntreno1.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back closes the dialog in the same way as
            // its close icon.
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            // The transparent window background lets the custom layout's own shape show without
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();

                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));

                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();

                }

            });

            dialog.show();

        }
    }

    /**
     * The ad view's resume, pause and destroy calls follow the activity lifecycle so the banner
     * stops its work while this screen is not visible.
     */
    @Override
    public void onResume()
    {
        super.onResume();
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

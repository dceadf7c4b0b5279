/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name, GIF and
 * detail link. When the countdown ends, it whistles and/or speaks the exercise name and opens the
 * next workout screen. onCreate wires everything. State is shared through the isPaused, isCanceled
 * and timeRemaining fields. Every tick cancels the timer once either flag is set, and the continue
 * button builds a fresh timer from timeRemaining. onStop and onStart pause a running countdown and
 * resume it through resumeOnStart. Banner and interstitial ads are used only while the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("Convert2Lambda")
public class Pause_10 extends AppCompatActivity
{
    /**
     * ejercicio0Name is spoken when the user steps back to MainActivity9. ejercicioName is spoken
     * when moving forward to MainActivity10, whether by skipping or by finishing the countdown.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to every ad request this class builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read on each timer tick. Setting either one makes the next tick cancel the
     * running timer, which is how pause, skip and exit stop the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until such a tick
     * occurs, and continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the countdown was running, so onStart resumes it automatically. A
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * A separate preference file from the default preferences that hold the "pito" and "voz"
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId)
    {
        // A product that was never saved reads as false, so it counts as not subscribed.
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productName, boolean value)
    {
        // commit writes synchronously, so the value is on disk before the method returns.
        getPreferenceEditObject().putBoolean(productName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        String ejer0Name = getResources().getString(R.string.man_m3_5);
        ejercicio0Name = ejer0Name;

        String ejer = getResources().getString(R.string.barra_m3_4);
        ejercicioName = ejer;

        String desc = getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioDesc = desc;

        // This asset name is loaded below and also passed to the detail screen, so the two always
        // show the same GIF.
        String gif = "barra_m3_4.gif";
        ejercicioGif = gif;

        String video = "QTMg2_gVyXU";
        ejercicioVideo = video;


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejer);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // A failed asset read is swallowed and leaves the view without an animation. onStart still
        // calls startAnimation on it.
        try
        {
            inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored){}

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color and keeps its shape.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView tituloImage = findViewById(R.id.image);
        tituloImage.setImageResource(R.drawable.clases_b_09);

        // These values are captured by the info listener and sent to the detail screen as the
        // "titulo", "desc", "gif" and "video" extras.
        String finalEjer = ejer;
        String finalDesc = desc;
        String finalGif = gif;
        String finalVideo = video;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stopping here pauses the countdown at its next tick while the detail screen is
                // open. The user resumes it with continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjer);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Determine whether the user has purchased our subscription
        // and display ads accordingly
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



        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The default preferences supply the sound toggles. Both "pito" and "voz" default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length in seconds. It is both the timer length (60000 ms) and the divisor base
        // for progress.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Widened to long before multiplying, so the millisecond total is computed in long
        // arithmetic.
        long durationInMillis = (long)duration * 1000L;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(Pause_10.this);
            }
        });

        // Ticks every 100 ms, so the label and the bar update ten times per second.
        countDownTimer = new CountDownTimer(durationInMillis, 100)
        {
            @Override
            public void onTick(long l)
            {
                if (!isPaused && !isCanceled)
                {
                    // Integer division truncates, so 59999 ms left shows "59".
                    textView.setText(String.valueOf(l / 1000L));
                    // The divisor is duration*10, which is 600 for 60 s. For example, 60000 ms
                    // gives 100 and 30000 ms gives 50, so progress falls from 100 toward 0.
                    int progress = (int) (l/(duration*10)) ;
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
                else
                {
                    // The timer cancels itself here. The pause, skip and exit paths only set
                    // flags, so the countdown actually stops on the following tick.
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // The whistle and the spoken next exercise name are each controlled by their own
                // preference.
                if (sharedPref.getBoolean("pito", true))    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true))     ttsManager.initQueue(ejercicioName);

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it with the same affinity
                // in the task, so the next workout screen replaces them.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the exit confirmation and pauses the countdown until the user chooses.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sharing pauses the countdown, and the chooser lets the user pick the target app.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Resumes after any pause. It speaks the resume phrase if voice is on, restarts
                // the GIF, clears both flags, cancels any old timer so two timers never tick
                // together, and starts a new timer from timeRemaining with the same tick and
                // finish logic as the first one.
                String activity;
                if (sharedPref.getBoolean("voz", true))
                {
                    activity = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(activity);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    @Override
                    public void onTick(long l)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(l / 1000L));
                            int progress = (int) (l/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                        else
                        {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        if (sharedPref.getBoolean("pito", true))    SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent= new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only stops the GIF and sets the flag. The running timer cancels itself at its
                // next tick, and timeRemaining keeps the last shown value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String activity = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(activity);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both flags are set so the running timer cancels itself. The previous exercise
                // name is spoken, and MainActivity9 opens. Only this activity is finished, not the
                // whole affinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Skips the rest. It stops the countdown the same way, speaks the next exercise
                // name and opens MainActivity10 without waiting for the timer.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // A new interstitial is requested at creation and again whenever one is closed, so the
        // exit dialog has an ad to show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialId);
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts on every start. When resumeOnStart is armed, a programmatic click on
        // continue resumes the countdown from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is paused and armed for resume, so a manual pause is kept when
        // the user returns.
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
        // Back does not leave directly. It opens the exit confirmation and pauses the countdown,
        // just like the close button.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner, non-static class, so its listeners can call this activity's startActivity, finish
     * and preference helpers and set isCanceled.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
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
                    // Exiting opens Clase10ActivityEntreno11 and shows the interstitial only when
                    // the monthly flag is false. It then sets isCanceled so the timer stops, and
                    // finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only closes the dialog. The countdown stays paused until the main continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Each request includes the test device ID. The result is loaded into the interstitial that
     * the exit path shows.
     */
    private void requestNewInterstitial()
    {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * Called only when the monthly flag is false. Its listener callbacks do nothing.
     */
    private void setUpBottomBanner()
    {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
            }

            @Override
            public void onAdLoaded()
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The banner's pause, resume and destroy calls follow the activity lifecycle. The null
        // checks guard these calls.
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

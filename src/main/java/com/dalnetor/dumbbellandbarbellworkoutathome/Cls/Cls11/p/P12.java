/*
 * Runs one timed exercise screen in a workout sequence. It loads the exercise's animated GIF from
 * assets and counts down 40 seconds as text and a progress bar. When the countdown ends it may
 * whistle and speak the exercise name, depending on the default preferences, then opens M12. The
 * pause, continue, previous and next buttons, the dialogs and the lifecycle methods all work
 * through the shared isPaused, isCanceled, timeRemaining and resumeOnStart fields: pausing only
 * sets flags, and continuing replaces the timer with a new one built from timeRemaining.
 * Subscription flags in a private preference file decide whether the banner ad is loaded and
 * whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity
{
    /**
     * Added as the test device to every ad request built in this class.
     */
    public static final String DEVICE_ID     = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preference file holding subscription flags, separate from the default preferences
     * read into sharedPref.
     */
    public static final String PREF_FILE  = "MyPrfDB";

    /**
     * Spoken when the countdown finishes and when the next button is pressed, and passed to the
     * detail screen as its title.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Spoken only by the previous button, which opens M11.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Loaded in onCreate and reloaded each time it is closed; shown only from the exit dialog, and
     * only when the monthly flag is false.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private SharedPreferences    sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private             GifImageView gifImageView;
    /**
     * Countdown length in seconds; it is also the divisor in the progress formula, so it stays 40
     * even after a resume.
     */
    private int duration;
    private                  TTSManager ttsManager = null;

    /**
     * Cleared only by the continue button; every control that interrupts or leaves the exercise
     * sets it.
     */
    private boolean isPaused = false;
    /**
     * Set by the previous, next and exit actions. It also stops onStop from scheduling an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the length of the replacement timer. It stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart restarts just that case.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String PRODUCT_ID)
    {
        // An id that was never saved reads as not subscribed.
        return getPreferenceObject().getBoolean(PRODUCT_ID, false);
    }

    public void saveSubscribeItemValueToPref(final String PRODUCT_ID, boolean value)
    {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(PRODUCT_ID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z22);

        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be read, the error is swallowed and the countdown runs without an animation.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {

        }

        ImageView bodyImage = findViewById(R.id.ejer12);
        bodyImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's opaque shape and fills it with the red color.
        bodyImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView infoClase = findViewById(R.id.image);
        infoClase.setImageResource(R.drawable.clases_11);

        // Final copies let the anonymous click listener capture these values.
        final String titulitlo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // The countdown is paused but resumeOnStart is not set, because onStop skips the
                // already paused case. After returning from the detail screen, the timer waits for
                // the continue button.
                isPaused = true;

                Intent i = new Intent(P12.this, DetailActCls.class);
                i.putExtra("titulo", titulitlo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested checks only hide it
        // again. When the monthly flag is false the banner loads, whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, which count as
        // on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the bar drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms for a fresh exercise.
        final long totalSize = (duration * 1000);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Closing this dialog does not resume the countdown; the continue button must be
                // pressed.
                new DialogInfoClases11NoEquip(P12.this);
            }
        });

        // Ticks every 100 ms. This first timer is used until the continue button replaces it.
        countDownTimer = new CountDownTimer(totalSize, 100)
        {
            @Override
            public void onTick(long milliseconds)
            {
                // Pausing or cancelling only sets a flag, and the timer cancels itself at its next
                // tick, within 100 ms. Resuming builds a new timer from timeRemaining.
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else
                {
                    // Seconds are truncated, so 25300 ms shows "25".
                    textView.setText(String.valueOf(milliseconds / 1000));
                    // Maps the remaining time to 0–100: 40000 / (40 * 10) = 100 at the start,
                    // 20000 / 400 = 50 halfway, and 399 ms or less gives 0.
                    final int progress = (int) (milliseconds / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = milliseconds;
                }
            }

            @Override
            public void onFinish()
            {
                // The whistle and the spoken name are independent, so either, both or neither may
                // play.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true))
                {
                    final String textEjer = ejercicioName;
                    ttsManager.initQueue(textEjer);
                }

                // Clears the last value left by the ticks, which stop short of 0 ms.
                progressBar.setProgress(0);

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so leaving
                // M12 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The dialog builds and shows itself in its constructor; the countdown pauses
                // behind it.
                new DialogCerrarRutina(P12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text message holding the app's store
                // address.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                final String shareTitulo = "Share with";
                startActivity(Intent.createChooser(intent, shareTitulo));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (sharedPref.getBoolean("voz", true))
                {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer starts, so its first tick runs
                // normally.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer must be cancelled here. With both flags just cleared it would
                // otherwise keep ticking beside the new one, and its onFinish would open M12 a
                // second time.
                countDownTimer.cancel();
                // Starting from timeRemaining lets the text and progress carry on from the last
                // shown value; for example, 18000 ms left resumes at 18 and 45.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    @Override
                    public void onTick(long milliseconds)
                    {
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else
                        {
                            textView.setText(String.valueOf(milliseconds / 1000));
                            final int progress = (int) (milliseconds / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = milliseconds;
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        // Same finishing steps as the first timer: optional whistle and voice,
                        // empty bar, then M12 with the task's lower activities closed.
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textEjer = ejercicioName;
                            ttsManager.initQueue(textEjer);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself at its next tick, and
                // timeRemaining keeps the value from the last tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both flags are set so the running timer cancels at its next tick instead of
                // reaching onFinish after this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    final String textEjer = ejercicio0Name;
                    ttsManager.initQueue(textEjer);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, plain finish() leaves the activities below this one in place.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The same stopping logic as the previous button, but it moves on to M12 and
                // speaks the current exercise's name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    final String textEjer = ejercicioName;
                    ttsManager.initQueue(textEjer);
                }

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context and loaded at once, so it is ready before the exit
        // dialog can show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a fresh ad for the next exit.
        mInterstitialAd.setAdListener(new AdListener()
        {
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
        // The animation restarts on return. A countdown paused by onStop resumes; one the user
        // paused stays paused until the continue button is pressed.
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
        // Only a running countdown is interrupted and marked for resume. One the user paused, or a
        // cancelled one, is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The animation stops in every case, and onStart starts it again.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the exit dialog instead of closing the screen, and the countdown pauses
        // behind it.
        new DialogCerrarRutina(P12.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina
    {
        /**
         * Builds and shows the exit dialog. The close icon and the continue button only dismiss
         * it, so the countdown stays paused until the screen's own continue button is pressed.
         */
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch also dismisses it with the countdown still
            // paused.
            dialog.setCancelable(true);
            // A transparent window lets the layout draw its own shape without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Cl11Act is started before the interstitial is shown, so the ad appears over
                    // the routine screen.
                    startActivity(new Intent(getApplicationContext(), Cl11Act.class));

                    // Only the monthly flag decides whether the interstitial is shown; the nested
                    // checks have no effect on it.
                    if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled stops the timer at its next tick and keeps onStop from
                    // scheduling a resume as this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial()
    {
        // Each request adds DEVICE_ID as a test device before the ad loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading starts before the listener is attached, and both listener callbacks are empty.
        mBottomBanner.loadAd(adRequest);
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
        // Pause, resume and destroy are passed on to the banner to follow this screen's lifecycle.
        // The null checks cover a layout without the banner view.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            // Releases the banner's resources when the screen is destroyed.
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF read from assets,
 * then counts down 40 seconds with a seconds readout and a progress bar before moving on to P14.
 * Every pause path (pause button, details, info, share, exit dialog, back) only sets the shared
 * isPaused flag. The running timer cancels itself on its next tick and keeps the time left in
 * timeRemaining, and the play button later builds a new timer from that value. The arrows and the
 * exit dialog also set isCanceled before finishing. Spoken cues and a whistle depend on switches
 * in the default preferences, and ads load unless a subscription flag is stored in a separate
 * preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-only activity whose timer state lives in fields shared by the click listeners, the
 * lifecycle callbacks and both timer instances.
 */
public class M13 extends AppCompatActivity
{
    private GifImageView gifImageView;
    /**
     * Checked on every timer tick; when true the running timer cancels itself, so setting it is
     * how each pause path stops counting.
     */
    private boolean isPaused = false;
    /**
     * Set only by the arrows and the exit dialog; while it is true, onStop arms no resume.
     */
    private boolean isCanceled = false; // Flag para indicar si se debe cancelar el CountDownTimer
    /**
     * Milliseconds left as of the last unpaused tick; the play button starts its new timer from
     * this value, so it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Always the current timer; each resume replaces it with a new instance instead of restarting
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" and "pito" switches, separate from the MyPrfDB file
     * that stores subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, also used to scale the progress bar.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * File for the subscription flags, opened with mode 0, the private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so a device with no saved subscription state is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes synchronously and returns only after the write is done.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    /**
     * Set once in onCreate and read later by the detail, speech and finish paths.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the following exercise, spoken before P14 is opened.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The name, description and next name come from string resources, the GIF name is a path
        // inside assets, and the video value is passed to the detail screen unchanged.
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView image;
        image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_15);

        final String titu;
        titu = ejercicioName;
        TextView titulo;
        titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(titu);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try
        {
            // GifImageView takes raw bytes, so the whole asset is read into memory before the
            // animation starts.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        /* Image Ejer Stuck */

        image = (ImageView)findViewById(R.id.ejer13);
        image.setImageResource(R.drawable.ic_tool_8);

        /* Go To Detail Ejercicio Description */

        final String titulo1, desc1, gif1, video1;
        // Final copies so the anonymous listener below can capture them.
        titulo1 = ejercicioName;
        desc1 = ejercicioDesc;
        gif1 = ejercicioGif;
        video1 = ejercicioVideo;

        LinearLayout botonDetalle = (LinearLayout)this.findViewById(R.id.info);
        botonDetalle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing before DetailActCls opens means isPaused is already true when onStop
                // runs, so no auto-resume is armed and the user presses play after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent objIntent = new Intent(M13.this, DetailActCls.class);
                objIntent.putExtra("titulo", titulo1);
                objIntent.putExtra("desc", desc1);
                objIntent.putExtra("gif", gif1);
                objIntent.putExtra("video", video1);
                M13.this.startActivity(objIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a literal; 40 seconds becomes a 40000 ms countdown below.
        duration = Integer.parseInt("40");

        /* Info Clases */

        ImageView botonInfoClases = (ImageView)this.findViewById(R.id.buttonInfoClases);

        botonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The timer stays stopped after the info dialog until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases15NoEquip alert = new DialogInfoClases15NoEquip(M13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored as true the banner is hidden and never loaded, whatever
        // the inner checks find; otherwise setUpBottomBanner requests an ad.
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

        ImageView play = (ImageView)this.findViewById(R.id.continuar);

        /* Continue Workout */

        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar el flag para permitir que el temporizador continúe
                // Resuming builds a fresh timer from the last saved remaining time. The old timer
                // is cancelled first and not reused.
                long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick handling as the first timer built in onCreate, with a tick every 100
                // ms.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel is noticed here and not at the button, so counting
                        // stops within one tick and timeRemaining keeps the last running value.
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 39950 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration * 10 is 400 for 40 s, so 40000 ms gives 100 and 20000 ms
                            // gives 50, and the value falls to 0 as time runs out.
                            int x = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(x);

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

                // "voz" defaults to true, so spoken cues are on unless false was stored.
                if (sharedPref.getBoolean("voz", true))
                {
                    String sn_pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        /* Pause & Information Workout */

        ImageView pausa = (ImageView)this.findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This does not cancel the timer directly; setting isPaused below makes the next
                // tick cancel it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true; // Establecer isPaused en true cuando se pausa la actividad
            }
        });

        ImageView left = (ImageView)this.findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // instead of reaching its finish handler.
                isPaused = true; // Establecer isPaused en true cuando se pausa la actividad
                isCanceled = true; // Activar el flag para detener el temporizador
                if (sharedPref.getBoolean("voz", true))
                {
                    String Pausa = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioName;
                    // Speaks the pausa string followed by this exercise's name.
                    ttsManager.initQueue(Pausa + nombreEjer);
                }
                // Starts P13 with no transition animation and finishes, so this screen does not
                // stay on the back stack.
                Intent objIntent = new Intent(M13.this, P13.class);
                M13.this.startActivity(objIntent);
                overridePendingTransition(0, 0);
                M13.this.finish();
            }
        });

        ImageView right = (ImageView)this.findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true; // Establecer isPaused en true cuando se pausa la actividad
                isCanceled = true; // Activar el flag para detener el temporizador
                if (sharedPref.getBoolean("voz", true))
                {
                    String Ausf = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioNext;
                    // Unlike the left arrow, this speaks the next exercise's name, as
                    // onCountdownFinish does.
                    ttsManager.initQueue(Ausf + nombreEjer);
                }
                // Same target as the natural end of the countdown.
                Intent objIntent = new Intent(M13.this, P14.class);
                M13.this.startActivity(objIntent);
                overridePendingTransition(0, 0);
                M13.this.finish();
            }
        });
        /* Close  */
        ImageView cerrar = (ImageView)this.findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Building a DialogCerrarRutina is enough to show it, because its constructor
                // calls show.
                DialogCerrarRutina alert = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /* Share */
        ImageView shareApp = (ImageView)this.findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares fixed plain text through the system chooser; the countdown stays paused
                // after the user returns.
                Intent intent= new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra (Intent.EXTRA_TEXT ,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after every listener is registered; the listeners use it only on clicks, which
        // arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s times 1000 gives 40000 ms.
        long countDownMillis = duration * 1000;
        countDownTimer = new CountDownTimer(countDownMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar también el flag isCanceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int x = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(x);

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
        // The countdown starts as soon as the screen is created, with no user action needed.
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Prepare the Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener()
        {
            // Loading the next ad after each close keeps one ready for a later show call.
            @Override
            public void onAdClosed()
            {
                // Prepare the Interstitial Ad
                requestNewInterstitial();
            }
        });

        // Prepare the Interstitial Ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Also runs on the first start; the GIF resumes whenever the screen becomes visible, even
        // while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's listener, so a returning user gets the same new timer and
            // spoken cue as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is stopped and remembered; one the user had already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of on the next tick; timeRemaining keeps the value from
            // the last tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation; creating an instance shows the dialog, and the object itself is not kept.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context c)
        {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close icon, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens Cl15Act, shows the interstitial unless the monthly flag is set, sets
                    // isCanceled so a still-running timer stops on its next tick, then finishes.
                    M13.this.startActivity(new Intent(M13.this.getApplicationContext(), Cl15Act.class));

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
                    isCanceled = true; // Activar el flag para detener el temporizador
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only dismisses; the countdown stays paused until the play button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back never closes the activity directly; it pauses and asks
        // through the exit dialog.
        DialogCerrarRutina alert = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end path for both timers: it clears the bar, whistles if "pito" (default true) is on,
     * speaks the next exercise if "voz" is on, then opens P14 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String Pausa = getResources().getString(R.string.pausa);
            String nombreEjer = ejercicioNext;
            ttsManager.initQueue(Pausa + nombreEjer);
        }
        Intent objIntent = new Intent(M13.this, P14.class);
        M13.this.startActivity(objIntent);
        overridePendingTransition(0, 0);
        M13.this.finish();
    }

    // test device ids

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Sets up the ads on the bottom of the activity
     */
    private void setUpBottomBanner()
    {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder;
        // Requests from a device registered with addTestDevice receive test ads.
        adRequestBuilder = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID);
        // Start loading the ad in the background.
        AdRequest adRequest = adRequestBuilder.build();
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
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause, resume and destroy ties the banner's refresh and resources to the
        // activity lifecycle.
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request marked with the test device and loads it into the shared interstitial;
     * called once from onCreate and again after every close.
     */
    private void requestNewInterstitial()
    {
        AdRequest.Builder creatorRequest = new AdRequest.Builder();
                creatorRequest.addTestDevice(DEVICE_ID);

        AdRequest creator = creatorRequest.build();
        mInterstitialAd.loadAd(creator);
    }
}

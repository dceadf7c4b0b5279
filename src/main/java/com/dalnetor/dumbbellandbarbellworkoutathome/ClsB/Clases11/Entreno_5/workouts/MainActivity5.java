/*
 * Runs one timed exercise screen. It loads an exercise GIF from assets, counts down 35 seconds on
 * a label and a progress bar, and then plays an optional whistle and spoken cue before handing off
 * to the Pause_6 screen. Play state lives in the shared flags isPaused and isCanceled plus
 * timeRemaining. Each timer checks those flags on every tick and cancels itself, so buttons,
 * dialogs and lifecycle callbacks pause the countdown by setting flags rather than stopping the
 * timer. The continuar button and onStart build a fresh timer from timeRemaining, while
 * subscription flags in preferences decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity
{

    /**
     * Name of the private preferences file that holds subscription flags; the voice and whistle
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continuar button starts a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it; a
     * countdown the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    public MainActivity5()
    {

    }

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE, and going through the application context opens the same
        // file whichever activity calls this.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key)
    {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes synchronously, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        // Asset file name, which is also passed on to the detail screen.
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_16);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView takes a byte array. If the
            // asset can't be opened or read, the IOException is swallowed and no animation shows,
            // while the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout=(LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Setting isPaused does not stop the timer directly; its next tick sees the flag
                // and cancels. Because isPaused is already true when onStop runs, onStart leaves
                // the countdown paused after the user returns until continuar is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds: 35, which gives a 35000 ms countdown and a divisor of 350 in
        // the progress formula.
        duration = Integer.parseInt("35");

        ImageView action = (ImageView)findViewById(R.id.buttonInfoClases);
        action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog class builds and shows itself in its constructor, and the reference
                // is not used afterwards.
                final DialogInfoClase16 dilogoInfoClase16 = new DialogInfoClase16(MainActivity5.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other two flags hold; when it is false setUpBottomBanner loads an ad even if the
        // biyearly or yearly flag is set.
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
        }else
        {
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from writing the same label, bar
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time with 100 ms ticks. The tick body matches
                // the initial timer's, so progress continues on the same 35-second scale.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Progress is scaled against the full duration, not the resumed
                            // length: with duration 35, 17500 ms left gives 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts count as on when the "voz" setting was never saved.
                if (sharedPref.getBoolean("voz", true))
                {
                    String sonidoContinue = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but a listener only reads it when
                    // clicked, after onCreate has returned.
                    ttsManager.initQueue(sonidoContinue);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String sonidoStop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonidoStop);
                }

                // The tick that sees this flag cancels before overwriting timeRemaining, so the
                // last active value is kept for resuming.
                isPaused = true;
            }
        });
        ImageView previous = (ImageView)findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes the running timer cancel on its
                // next tick rather than go on counting.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String pausas = getResources().getString(R.string.pausa);
                    String ejercicios = ejercicioName;
                    // Speaks the pause word followed by the current exercise name.
                    ttsManager.initQueue(pausas + ejercicios);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animations make the swap to the pause screen look instant, and finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView nextt = (ImageView)findViewById(R.id.right);
        nextt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String pausas = getResources().getString(R.string.pausa);
                    String ejercicios = ejercicioNext;
                    ttsManager.initQueue(pausas + ejercicios);
                }
                // Pause_6 is the same screen the countdown opens when it runs out, so skipping
                // ahead and finishing normally lead to the same place.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Opening the confirm dialog pauses the countdown. Closing it with its own buttons
                // does not clear isPaused, so the user resumes with continuar.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. The exercise is
                // paused first, and on return it stays paused because onStop saw isPaused set.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareContent = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so the falling progress value drains from the
        // opposite side.
        progressBar.setRotation(180);
        // These views must be found before the timer below is created and started, because its
        // ticks write to them.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created after the click listeners are registered but before any of them can fire.
        ttsManager.init(this);

        // Total time is 35 * 1000 = 35000 ms with 100 ms ticks. At 34999 ms left, integer division
        // makes the label show 34, and the bar reads 34999 / 350 = 99.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished)
            {
                // A paused or canceled tick cancels instead of updating, so timeRemaining keeps
                // the value from the last active tick.
                if (isPaused || isCanceled)
                {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new interstitial is requested as soon as one closes, so a later show call has a fresh
        // load behind it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Confirmation dialog for leaving the routine, built and shown entirely in its constructor.
     * Callers only construct it and set isPaused themselves.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialogoCerrar = new Dialog(context);

            dialogoCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it just like the close icon and the
            // continuar button do.
            dialogoCerrar.setCancelable(true);
            dialogoCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogoCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar_dialogoCerrar = (ImageView) dialogoCerrar.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialogoCerrar.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialogoCerrar.findViewById(R.id.buttonContinuar);

            cerrar_dialogoCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogoCerrar.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno5.class);
                    startActivity(intent);
                    // With the monthly flag true no interstitial is shown and the nested reads
                    // change nothing; otherwise show is called.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else
                    {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes the countdown's next tick cancel it after the user
                    // leaves the routine.
                    isCanceled = true;
                    dialogoCerrar.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only dismisses: isPaused stays true, so the countdown stays stopped until
                    // the continuar icon is pressed.
                    dialogoCerrar.dismiss();
                }
            });

            dialogoCerrar.show();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the click reuses the resume path. It restarts the GIF, clears both flags,
            // replaces the timer from timeRemaining and speaks the continue cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for resume; one already paused by the user, or
        // canceled, stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well as flagged, so it stops now instead of on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the leave confirmation instead of closing the screen; super.onBackPressed is
        // not called.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish()
    {
        // The bar is set empty before leaving, whatever value the last tick left on it.
        progressBar.setProgress(0);
        // The whistle setting "pito" also counts as on when never saved.
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String pausas = getResources().getString(R.string.pausa);
            String ejercicios = ejercicioNext;
            // Same announcement as the next button: the pause word followed by ejercicioNext.
            ttsManager.initQueue(pausas + ejercicios);
        }
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner()
    {
        // The request registers DEVICE_ID through addTestDevice, built the same way as the
        // interstitial requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the BannerView.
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

        // Forwards the activity lifecycle to the banner so its ad refresh pauses and resumes with
        // the screen.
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

    private void requestNewInterstitial()
    {
        // Called once from onCreate and again after each interstitial closes, so a new load
        // follows every display.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}

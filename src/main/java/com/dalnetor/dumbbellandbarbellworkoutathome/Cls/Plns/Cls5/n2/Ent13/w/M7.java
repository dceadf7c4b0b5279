/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from the assets, then counts down 40 seconds with a text readout and a progress bar before
 * handing off to P8. The isPaused and isCanceled flags are shared by the click handlers, the
 * lifecycle methods and the timer callbacks. Any tick that sees either flag set cancels its own
 * timer, and resuming builds a fresh timer from timeRemaining. Spoken cues go through TTSManager
 * and an end whistle plays when enabled, while banner and interstitial ads load unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity
{

    /**
     * ejer11 through ejer15 are looked up only to be hidden in onCreate.
     */
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    /**
     * Filled in onCreate and copied into final locals, so the info click handler can pass them to
     * DetailActCls as extras.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * ejercicioNext is spoken when moving forward, while ejercicioName is spoken when leaving with
     * the left button.
     */
    String ejercicioNext;
    String ejercicioName;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * isPaused makes the next tick cancel the countdown. isCanceled also marks that the screen is
     * being left, so onStop does not arm an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode. Subscription flags live in this named file, separate from the
     * default preferences that hold the voz and pito switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved flag counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and returns whether it succeeded; that result is not used here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last active tick, which the resume handler restarts from. It stays
     * 0 until the first active tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds, also used as the divisor base for the progress value.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info Treinig
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Sets isPaused so the next tick cancels the countdown. Restarting goes through the
        // continuar button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno13 dialog = new DialogInfoClases5Nivel2Entreno13(M7.this);
            }
        });




        // DATOS
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name read below and also passed to the detail screen; the video id travels
        // only as an extra.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        ejercicioNext = getResources().getString(R.string.z37);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF into memory at once. An IOException is caught with no action, so the
        // view then shows no animation.
        try
        {
            InputStream inputStream;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous click listener captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;



        ((ImageView)findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });





        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so the first timer below runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden (the inner
        // checks hide it again); otherwise an ad is requested.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, since its first tick
                // would otherwise cancel it straight away.
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and builds a new one from the saved remainder.
                long unfinishedTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, and its body mirrors the first timer built in onCreate.
                countDownTimer = new CountDownTimer(unfinishedTime, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int timeElapsed = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timeElapsed);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String wordsToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wordsToSpeak);
                }

            }
        });

        // Pause only sets the flag. The running timer cancels itself on its next tick, about 100
        // ms later, and timeRemaining keeps its last active value.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // VOZ PAUSA
                if (sharedPref.getBoolean("voz", true)) {
                    String wordsToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wordsToSpeak);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // VOZ
                isPaused = true;
                // Setting both flags makes the old timer cancel itself on its next tick and keeps
                // onStop from arming a resume once this activity stops.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String wordsToSpeak = getResources().getString(R.string.pausa);
                    // Going this way announces the current exercise name, not the next one.
                    String ejercicioNombre = ejercicioName;
                    String anuncioEjNext = wordsToSpeak + ejercicioNombre;
                    ttsManager.initQueue(anuncioEjNext);
                }

                // Starts P7 with no transition animation and finishes, so this screen leaves the
                // back stack.
                Intent intent=new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // VOZ
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String wordsToSpeak = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioNext;
                    String anuncioEjNext = wordsToSpeak + ejercicioNombre;
                    ttsManager.initQueue(anuncioEjNext);
                }

                // Same hand-off as onCountdownFinish, but without the whistle.
                Intent intent=new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context applicationContext= M7.this;
                // The dialog builds and shows itself in its constructor, so creating the object is
                // all that is needed.
                DialogCerrarRutina cr = new DialogCerrarRutina(M7.this);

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

                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });




        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value shrinks from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before onCreate returns, so it exists before any click handler or onStart can
        // call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timeToEnd = duration * 1000;
        countDownTimer = new CountDownTimer(timeToEnd, 100)
        {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 30000 ms left, 30000 / (40 * 10) = 75. The bar therefore runs
                    // from 100 at the start down to 0, and the text shows whole seconds, so 29999
                    // ms reads 29.
                    int timeElapsed = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timeElapsed);
                    // Recorded only while active, so a paused tick never overwrites the value that
                    // resume will use.
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close so a fresh ad can be ready for a later exit.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load. Later loads happen only from onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate, where it was
        // already started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so the new timer, the flag reset and the voice cue
            // follow the same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is suspended. If the user had paused, it stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate before this can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of leaving directly.
        DialogCerrarRutina cr = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish()
    {
        // Clears the bar before the hand-off.
        progressBar.setProgress(0);

        // PITO AL FINALIZAR
        if (sharedPref.getBoolean("pito", true)) {
            // The pito preference defaults to true, so the whistle plays unless it was turned off.
            SoundPool.playWhistle(this.getApplicationContext());
        }

        // VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String wordsToSpeak = getResources().getString(R.string.pausa);
            String ejercicioNombre = ejercicioNext;
            String anuncioEjNext = wordsToSpeak + ejercicioNombre;
            // The cue is the pausa string directly followed by the next exercise name, with no
            // separator added here.
            ttsManager.initQueue(anuncioEjNext);
        }

        // Always moves to P8 when the countdown finishes, with no transition animation, and
        // finishes this activity.
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }




    /**
     * Called only from onCreate, and only when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();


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
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // along with the screen.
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

    /**
     * A confirmation dialog built and shown entirely in its constructor. It reads and writes the
     * outer activity's flags and ads.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it. The countdown stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Closing or choosing continuar only dismisses the dialog and does not restart
                    // the timer, so the user resumes with the on-screen continuar button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // SALIR DEL ENTRENAMIENTO
                    startActivity(new Intent(getApplicationContext(), C5N2E13.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // MOSTRAR FULLSCREEN ADS
                        mInterstitialAd.show();
                    }

                    // Marks the screen as left so no tick or onStop resumes the countdown, then
                    // dismisses the dialog and finishes the activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Builds a fresh request each time. It is called once from onCreate and again after every
     * closed interstitial.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}

/*
 * Runs one timed exercise screen: it shows an animated asset, counts down 60 seconds with a
 * progress bar, and then moves on to the M6 screen. Pause, the info button, share, close and back
 * set isPaused, and the running timer cancels itself on its next tick. The last remaining time is
 * kept in timeRemaining, and the continue button starts a fresh timer from it. onStop and onStart
 * use the same pause and continue path when the screen leaves and returns. Banner and interstitial
 * ads are loaded only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The screen is locked to portrait. Spoken cues and the end-of-timer whistle each depend on a flag
 * in the default preferences ("voz" and "pito"), and both flags default to true when unset.
 */
public class P6 extends AppCompatActivity {

    /**
     * Created and first loaded in onCreate, then reloaded after each close, so a loaded ad can be
     * ready for the exit path in DialogCerrarRutina.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the preference store that holds the subscription booleans. It is separate from the
     * default preferences that sharedPref reads.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Cronometro
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Timer length in seconds. It also sets the progress scale: progress is the remaining
     * milliseconds divided by duration * 10.
     */
    private int duration;
    private TextView textView;
    /**
     * Default preference store, read for the "pito" and "voz" flags each time a sound or spoken
     * cue could play.
     */
    private SharedPreferences sharedPref;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicio0Name;
    String ejercicioGif;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should halt the countdown. The timer has no pause of its own: its
     * next onTick sees this flag and cancels it.
     */
    private boolean isPaused = false;
    /**
     * Set only by the left and right buttons and the exit dialog. Continue clears it, and so does
     * the timer built there.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran while not paused. It is the starting
     * value for the timer that continue rebuilds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown. onStart then resumes it once and clears
     * the flag.
     */
    private boolean resumeOnStart = false;

    /** Retrieve the shared preference object */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the store as private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /** Retrieve the editor to edit the shared preference */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /** Get the state of the subscription  from preference; Returns false if not available */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }
    /** Saves the state of the subscription to preferences */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The info dialog pauses the countdown by flag only. Nothing here restarts it;
                 // the continue button does.
                 gifImageView.stopAnimation();
                 isPaused = true;

                DialogInfoClases5Nivel1Entreno5 dialogView = new DialogInfoClases5Nivel1Entreno5(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc =  getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        // Passed to DetailActCls as the "video" extra, together with the title, description and
        // asset name.
        ejercicioVideo = "CfPpScpPQVc";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is = null;
        // Reads the whole asset into memory and hands the bytes to the view. If the open or read
        // throws, the view simply stays without an animation.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        {
            // Final copies so the anonymous listener below can capture them.
            final String ejercicioName1 = ejercicioName;
            final String ejercicioDesc1 = ejercicioDesc;
            final String ejercicioGif1 = ejercicioGif;
            final String ejercicioVideo1 = ejercicioVideo;

            LinearLayout buttonInformacion = (LinearLayout) findViewById(R.id.info);
            buttonInformacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent myIntent = new Intent(P6.this, DetailActCls.class);
                    myIntent.putExtra("titulo", ejercicioName1); //Optional parameters
                    myIntent.putExtra("desc", ejercicioDesc1);
                    myIntent.putExtra("gif", ejercicioGif1);
                    myIntent.putExtra("video", ejercicioVideo1);
                    startActivity(myIntent);
                }

            });

        }


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the
        // biyearly and yearly checks nested inside it also just hide it. When it is false the
        // banner is loaded.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sixty seconds, so duration2 below is 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw in the opposite direction as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //ON_CREATE
        long duration2 = duration * 1000;

        // Starts the countdown right away in onCreate, with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(duration2, 100) {

            public void onTick(long millisUntilFinished) {

                // The pause or cancel flags take effect at the next tick, so the display can lag a
                // press by up to one interval.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 0–100. For example, 30000 / (60 * 10) = 50, and
                    // the full 60000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that ran, so after a pause it holds the last value that
                    // was shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer instance. Resuming always builds a new one from
                    // timeRemaining.
                    cancel();
                }
            }

            public void onFinish() {

                // Runs only when the countdown reaches zero. A timer that was cancelled by the
                // flags never gets here.
                if (sharedPref.getBoolean("pito", true))  {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }

                progressBar.setProgress(0);

                // A finished countdown leads to M6, the same target as the right button.
                Intent myIntent = new Intent(P6.this, M6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Finishes this activity and all activities below it in the task, so the next
                // screen becomes the only one on the back stack.
                finishAffinity();

            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);

        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                // Resuming restarts the animation and clears both flags before the new timer runs.
                // Otherwise its first tick would cancel it again.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                //CountDownTimer-Continuar

                long millsInFuture = timeRemaining;

                // Cancels any older instance before the reference is replaced, so two timers never
                // update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts only the remaining time. For example, a pause at 42300 ms starts this
                // timer at 42300, and the bar resumes at 70.
                countDownTimer = new CountDownTimer(millsInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, not by millsInFuture, so the bar
                            // keeps the same 0–100 scale after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))  {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(P6.this, M6.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The countdown stops at its next tick. timeRemaining keeps the last value shown
                // until continue is pressed.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the still-running timer cancels itself and never
                // reaches onFinish after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                // Goes to M5 and speaks ejercicio0Name. finish() closes only this activity, unlike
                // the finishAffinity used when the countdown ends.
                Intent myIntent = new Intent(P6.this, M5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Skips ahead to M6 without waiting for the countdown to end.
                Intent myIntent = new Intent(P6.this, M6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Initialize an InterstitialAd
        mInterstitialAd =new InterstitialAd(getApplicationContext());

        //Set the ad unit ID for the InterstitialAd
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();
        //Set an AdListener for the InterstitialAd
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Load new ad when ad is closed
                requestNewInterstitial();

            }
        });

        //Load 1st interstitial request, if you don't load new ad here
        //your interstitial won't automatically load when first ad is shown
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // Resumes by simulating a press on the continue button. That restarts the timer from
        // timeRemaining and, when "voz" is on, speaks the continue phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming. A screen the user had
        // already paused stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick, so no tick runs while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves the screen directly. It pauses the countdown and opens the close
        // dialog, which decides whether to exit.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Called only for unsubscribed users. The listener set afterwards has empty callbacks.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        // Set the adListener
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner. The null check guards against mBottomBanner
     * being unset.
     */
    public void onResume() {

        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {

        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();

        }
    }

    public void onDestroy() {

        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Called once in onCreate and again from onAdClosed, so a newly loaded ad follows each one
     * shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest =new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the dialog right away. Callers discard the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When cancelled with back or an outside touch, the dialog closes without restarting
            // the countdown, just as the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears the whole task first, then starts C5N1E5 as the next screen.
                    finishAffinity();
                    Intent myIntent = new Intent(getApplicationContext(), C5N1E5.class);
                    startActivity(myIntent);

                    // As with the banner, only the monthly flag decides whether to show an ad. The
                    // biyearly and yearly reads inside it do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        // Shows the ad only for users without the monthly flag, after the task has
                        // been cleared.
                        mInterstitialAd.show();
                    }
                    // Set last. It makes any timer still running cancel itself on its next tick,
                    // so its onFinish never opens M6 after exit.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

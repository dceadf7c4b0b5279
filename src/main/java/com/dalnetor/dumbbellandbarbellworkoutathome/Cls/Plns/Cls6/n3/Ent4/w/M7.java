/*
 * Runs one timed exercise screen. It shows a looping gif read from assets and a 20-second
 * countdown drawn on a progress bar and a seconds label, with voice cues and a whistle switched by
 * the "voz" and "pito" default preferences. The countdown's state lives in isPaused, isCanceled
 * and timeRemaining: setting a flag makes the running timer cancel itself on its next tick, and
 * Continue builds a fresh timer from timeRemaining. When the countdown ends, or the right arrow is
 * pressed, it moves to P15; the left arrow goes to P7, and leaving through the close dialog opens
 * Clase6Nivel3Entreno4. Banner and interstitial ads are loaded only when the monthly subscription
 * flag stored in "MyPrfDB" is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.Clase6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.DialogInfoClases6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each screen change replaces this activity with startActivity followed by finish, so only one
 * exercise screen stays on the back stack.
 */
public class M7 extends AppCompatActivity {

    //SHARED PREF
    private SharedPreferences sharedPref;
    /**
     * Subscription flags live in this private file (mode 0); the voice and whistle switches are
     * read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref;
    }
    /**
     * A key that was never saved reads as false, so a user with no stored subscription is treated
     * as not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String s) {
        return getPreferenceObject().getBoolean(s, false);
    }
    /**
     * commit writes to disk synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String s, boolean firstTime) {
        getPreferenceEditObject().putBoolean(s, firstTime).commit();
    }
    //SHARED PREF
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated only on ticks that run while neither flag is set, so a pause
     * keeps the last value shown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView mButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag does not stop the timer at once: the timer cancels itself on
                // its next tick, within 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno4(M7.this);
            }
        });



        // The exercise's name, description, gif and video are fixed here and are also passed to
        // the detail screen.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);


        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole gif is read into memory. On an IOException the view stays empty, but the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //do nothing
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout mInfoTouch = (LinearLayout) findViewById(R.id.info);
        mInfoTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //COUNTDOWN
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String t = "20";
        // 20 seconds, which gives a starting timer of 20000 ms.
        duration = Integer.parseInt(t);
        // Search for the ad in the view by using the ad's ID.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Setup the ad if not Pro Version
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // The banner is hidden whenever the monthly flag is true, and the nested checks only
            // hide it again. When the monthly flag is false, the banner loads whatever the other
            // two flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must be cleared before the new timer starts, or its first onTick
                // would see them set and cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long milliseconds = timeRemaining;

                // Cancels any earlier timer so that two timers never update the label and bar
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded remaining time, ticking every 100 ms.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10, which is 200 for 20 s, so 20000 ms gives
                            // 100, 10000 ms gives 50 and 0 ms gives 0. The label uses integer
                            // division, so 19999 ms shows 19.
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

                // The cue is spoken only when "voz" is on, and it is on by default when the key is
                // absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String WeiterText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(WeiterText);
                }

            }
        });

        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause sets only isPaused, so onStop sees the screen as paused and will not
                // auto-resume it on return.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String DescansoText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(DescansoText);
                }

                isPaused = true;
            }
        });

        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that a tick arriving before finish cancels the timer, and
                // so that onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String DescansoText = getResources().getString(R.string.pausa);
                    String EjerciciosName = ejercicioName;
                    ttsManager.initQueue(DescansoText + EjerciciosName);
                }
                // The zero transition animations make the swap to the previous exercise look
                // instant.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the right arrow, but the spoken cue names the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String DescansoText = getResources().getString(R.string.pausa);
                    String EjerciciosName = ejercicioNext;
                    ttsManager.initQueue(DescansoText + EjerciciosName);
                }


                // Same destination that onCountdownFinish opens when the time runs out.
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown is paused; the timer only continues if the
                // user later presses Continue on this screen.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView mButtonCompartir = (ImageView) findViewById(R.id.buttonShare);
        mButtonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser to share a text message that contains the app's store
                // page.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        // Set up before the first timer starts, because that timer's onFinish and the buttons
        // speak through it.
        ttsManager.init(this);
        //Voz

        long milliseconds = duration * 1000;

        // The first timer runs the full duration, 20 × 1000 = 20000 ms, with 100 ms ticks. It
        // follows the same tick logic as the Continue handler.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        //COUNTDOWN

        // Create the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources; the ad is loaded below and shown only from
        // the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a new ad once the shown one closes, so a later exit has one ready.
            public void onAdClosed() {
                // Load the next ad once this one is closed.
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler: it rebuilds the timer from timeRemaining and, with
            // "voz" on, speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown was running. It cancels the timer directly, because no
        // further tick would arrive to do it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exists only for its constructor, which builds, wires and shows the exit dialog; the object
     * itself holds no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside tap leaves isPaused true, so the countdown stays
            // stopped until Continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //Cerrar
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the routine screen before the interstitial is shown and before this
                    // activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));


                    // The interstitial is shown only when the monthly flag is false; otherwise no
                    // ad appears.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        //Do not show ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Show an ad.
                        mInterstitialAd.show();
                    }

                    // Marks the exercise as canceled so that the onStop triggered by finish does
                    // not set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly: the dialog decides, and
        // the timer is paused meanwhile.
        DialogCerrarRutina mDialogNullAd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can fire up to 100 ms before the end and leave a small value, so the bar
        // is cleared here.
        progressBar.setProgress(0);
        //pito final
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle is on by default when "pito" has never been set.
            SoundPool.playWhistle(getApplicationContext());
        }
        //voz final
        if (sharedPref.getBoolean("voz", true)) {
            // Speaks the pause text followed by the next exercise's name, the same cue the right
            // arrow uses.
            String DescansoText = getResources().getString(R.string.pausa);
            String EjerciciosName = ejercicioNext;
            ttsManager.initQueue(DescansoText + EjerciciosName);
        }

        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Start loading the ad in the background.
    private void setUpBottomBanner() {
        // Requests are built with a fixed test device id, which is passed on every banner and
        // interstitial request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Resume the AdView if present
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView if present
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView if present
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Initiate a request to load an ad.
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call starts a fresh load that replaces the previous ad.
        mInterstitialAd.loadAd(adRequest);
    }
}

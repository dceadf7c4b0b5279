/*
 * Runs one timed exercise screen: it shows an animated GIF of the exercise, counts down from a
 * fixed duration, and then hands off to the rest screen Pause_2. Every button and lifecycle
 * callback talks to the running CountDownTimer only through the shared flags isPaused and
 * isCanceled; each tick checks them and cancels itself. Resuming builds a new timer from
 * timeRemaining, the last value a tick recorded. Spoken cues go through TTSManager and the whistle
 * through SoundPool, gated by the "voz" and "pito" default preferences. Subscription flags in a
 * separate preference file decide whether the banner and the exit interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    /**
     * Name of the preference file that holds subscription flags keyed by SubsActivity ids; the
     * voice and whistle settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise; the running timer only notices
     * it on its next tick, so it stops within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Unlike isPaused, this marks the exercise as abandoned; onStop will then not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran, which is where the start button restarts the
     * countdown; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can resume it by simulating a tap
     * on the start button.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Both helpers open the same private file through the application context, so reads and writes
     * see one store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, which the callers treat as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(Item, false);
    }

    /**
     * commit writes synchronously and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String Item, boolean Value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(Item, Value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise data is fixed for this screen; the next-exercise name uses the same string
        // resource and is spoken when the countdown ends.
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.man_m7_1);

        ImageView preview = (ImageView) findViewById(R.id.image);
        preview.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into memory; if the asset cannot be opened, the
        // exception is swallowed, the view stays empty and the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ImageView add_ejercicio_completo = (ImageView) findViewById(R.id.ejer1);
        add_ejercicio_completo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pausing here stops the countdown on its next tick; the detail screen receives title,
        // description, GIF asset name and video id under the extra keys shown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent actIntent = new Intent(MainActivity1.this, DetailActCls.class);
                actIntent.putExtra("titulo", finalTitulo);
                actIntent.putExtra("desc", finalDesc);
                actIntent.putExtra("gif", finalGif);
                actIntent.putExtra("video", finalVideo);
                 startActivity(actIntent);
            }
        });


        // Default preferences hold the user settings "voz" (spoken cues) and "pito" (whistle);
        // both default to true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; both the millisecond total and the progress scaling below
        // derive from it.
        duration = Integer.parseInt("35");

        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and builds the info dialog with this activity as its
                // context.
                DialogInfoClase9Entreno8 dialogInfoClase9Entreno8 = new DialogInfoClase9Entreno8(MainActivity1.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides anything here: when it is set the banner is hidden, and
        // the nested biyearly and yearly checks only hide it again; with the monthly flag unset
        // the banner is loaded whatever the other flags are.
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


        ImageView buttonstart = (ImageView) findViewById(R.id.continuar);
        buttonstart.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The start button both resumes after a pause and is the target of
                        // onStart's simulated click.
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // The old timer is cancelled first, so two timers never tick into the same
                        // fields.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // The new timer runs only for the remaining time; its tick logic mirrors
                        // the first timer built in onCreate.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {


                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Scaling to roughly 0–100: with duration 35 the divisor is
                                    // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                                    // gives 0.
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
                        // ttsManager is created later in onCreate, but any click happens after
                        // onCreate returns, so it exists by then.
                        if (sharedPref.getBoolean("voz", true)) {

                            String mensaje3 = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(mensaje3);
                        }
                    }
                }

        );

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only isPaused is set, so the countdown stops on its next tick and
                        // timeRemaining keeps the last value for the start button.
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {

                            String mensaje2 = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(mensaje2);
                        }
                        isPaused = true;
                    }
                }

        );

        ImageView Atras = (ImageView) findViewById(R.id.left);
        Atras.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog shows itself from its constructor, so the returned object is
                        // not used; marking the exercise canceled keeps onStop from scheduling a
                        // resume.
                        DialogCerrarRutina dialogCerrarRutina = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                        isCanceled = true;
                    }
                });

        ImageView Next = (ImageView) findViewById(R.id.right);
        Next.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both flags are set so the still-running timer cancels on its next tick
                        // and never reaches onCountdownFinish.
                        isPaused = true;
                        isCanceled = true;


                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje58 = getResources().getString(R.string.pausa);

                            ttsManager.initQueue(mensaje58 + ejercicioNext);
                        }
                        // Unlike the natural finish, this path opens the rest screen without
                        // calling finish, so this activity stays on the back stack.
                        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });


        ImageView CerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        CerrarRutina.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same exit dialog as the back arrow, but only isPaused is set, so
                        // choosing Continue in the dialog leaves the countdown paused until the
                        // start button is pressed.
                        DialogCerrarRutina dialogCerrarRutina = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses the workout before handing off to the system share chooser with a
                // plain-text store link.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the shrinking progress value appear to drain from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must be initialised before the timer can finish, because onCountdownFinish may speak
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // With duration 35 this is 35000 ms; the int product is widened to long on assignment.
        final long milisegundos = duration * 1000;

        // First run of the countdown, started automatically on entry; a tick every 100 ms keeps
        // the displayed whole seconds current.
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34900 ms shows "34".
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
        };
        countDownTimer.start();


        // The interstitial is built with the application context and is only shown from the exit
        // dialog for users without the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requesting a new ad after each close keeps one loaded for the next time the exit dialog
        // is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // Request ads.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown resumes only when resumeOnStart was set by onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the start button's listener so resuming follows the same path as a manual
            // resume, from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is paused here and marked for resume; a user
        // pause or cancel stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it opens the exit dialog and pauses,
        // with the same Continue behaviour as the close button.
        new MainActivity1.DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish, which ticks reach only when neither flag was set.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle and the spoken announcement of the next exercise are independent, each
        // controlled by its own preference.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String mensaje5 = getResources().getString(R.string.pausa);

            ttsManager.initQueue(mensaje5 + ejercicioNext);
        }
        // Passing 0, 0 to overridePendingTransition turns off the transition animation, and finish
        // removes this screen so Back from the rest screen does not return here.
        startActivity(new Intent(MainActivity1.this, Pause_2.class));
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Builds the request with the device id registered as a test device, then attaches a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        //You can have a custom Ad listener depending on your needs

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

        // The null checks guard these forwards if the lifecycle reaches them without a banner
        // view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // Pausing the banner alongside the activity stops its ad work while the screen is not in
        // the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit-confirmation dialog; being an inner class, its listeners call the activity's own
     * methods and fields directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back only dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

            // Leaving opens the class screen, shows the interstitial when the monthly flag is
            // unset, and then finishes this activity.
            salir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getApplicationContext(),Clase10ActivityEntreno19.class));
                            // Only the monthly flag matters; when it is set the nested checks run
                            // but do nothing, so no ad is shown.
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                    }

                                }

                            } else {
                                mInterstitialAd.show();
                            }
                            // Marking the exercise canceled before finish keeps onStop from
                            // flagging a resume and stops any timer still running.
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }
                    });

            // Continue only closes the dialog; the caller has already paused, so the user resumes
            // with the start button.
            continuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });

            dialog.show();

        }
    }

    /**
     * Shared by onCreate and the close listener; uses the same test-device request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}

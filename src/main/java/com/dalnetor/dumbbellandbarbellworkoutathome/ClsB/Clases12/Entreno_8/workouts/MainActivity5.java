/*
 * Runs one timed exercise screen. It loads an animated GIF from assets, counts down 35 seconds
 * with a text readout and a progress bar, and moves to a Pause_6 screen when time runs out. The
 * isPaused and isCanceled flags are shared by every button, the lifecycle callbacks and the
 * timer's onTick, which cancels itself once either flag is set; timeRemaining carries the last
 * ticked value so Continue can restart a fresh timer from it. Spoken cues and the whistle depend
 * on the "voz" and "pito" preferences. Banner and interstitial ads are shown only when no
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Added as the test device on every AdRequest built in setUpBottomBanner and
     * requestNewInterstitial.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Details passed to the detail screen and used in spoken cues; ejercicioNext is what the right
     * button and the countdown's end announce.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is a private preference file. Subscription flags are read here from PREF_FILE, apart
     * from the default preferences used for "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Unknown SKUs read as false, so with nothing stored the user is treated as unsubscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sku, false);
    }

    /**
     * commit writes synchronously, so a later getSubscribeItemValueFromPref in the same flow sees
     * the new value.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(sku, value);
        editor.commit();
    }

    /**
     * Builds the UI, wires every button and starts the countdown immediately. The ttsManager must
     * be created before any button can speak, and all of this runs before the user can tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // info para el detalle del ejercicio
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";
        ejercicioNext = getResources().getString(R.string.man_m3_6);

        ImageView imgclases = (ImageView) findViewById(R.id.image);
        imgclases.setImageResource(R.drawable.clases_b_15);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF con movimiento
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the view stays without
        // animation while the rest of setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageView2;
        imageView2 = (ImageView) findViewById(R.id.ejer5);
        imageView2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the exercise. The running timer notices isPaused on its
        // next tick and cancels itself, so the user must press Continue to resume.
        info.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent in = new Intent(MainActivity5.this, DetailActCls.class);
                in.putExtra("titulo", title);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It drives the initial timer (35 × 1000 = 35000 ms) and the
        // progress scale in both onTick bodies.
        duration = Integer.parseInt("35");

        // button infoclases
        buttonInfoclases = (ImageView) findViewById(R.id.buttonInfoClases);

        // The DialogInfoClase15 object is created only for its side effect of showing the dialog;
        // the exercise stays paused afterwards.
        buttonInfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Bring up the dialog
                DialogInfoClase15 cuadro = new DialogInfoClase15(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription SKUs hides the banner. Only when all three are false
        // is a banner ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        buttonContinue = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining by replacing the timer rather than unpausing it. Any previous
        // timer is cancelled first so two timers never tick at once.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long stepTime = 100;
                long totalTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This onTick and onFinish mirror the timer built at the end of onCreate; a change
                // to one must be made to both.
                countDownTimer = new CountDownTimer(totalTime, stepTime) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration × 10 scales milliseconds to a 0–100 range. For example,
                            // with 35 s: 35000 / 350 = 100 at the start, 17500 / 350 = 50 halfway,
                            // and under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speaks only when "voz" is on, which is the default when the preference is
                // missing.
                if (sharedPref.getBoolean("voz", true)) {
                    textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer cancels on its next 100 ms tick, so timeRemaining
        // can lag the real stop point by up to one step.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
                isPaused = true;
            }
        });

        buttonLeft = (ImageView) findViewById(R.id.left);
        // Jumps back to Pause_5 and announces the current exercise name. isCanceled stops the
        // timer so onCountdownFinish can't also fire, and finish removes this screen from the back
        // stack.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech1 = getResources().getString(R.string.pausa);
                    String textToSpeech2 = ejercicioName;
                    ttsManager.initQueue(textToSpeech1+textToSpeech2);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        buttonRight = (ImageView) findViewById(R.id.right);
        // Same as the left button but goes forward to Pause_6 and announces ejercicioNext,
        // matching what happens when the countdown ends naturally.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech1 = getResources().getString(R.string.pausa);
                    String textToSpeech2 = ejercicioNext;
                    ttsManager.initQueue(textToSpeech1+textToSpeech2);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses. Dismissing the dialog without exiting leaves the
        // exercise paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Sharing pauses the exercise, so returning from the chooser needs a Continue tap.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated because its value falls from 100 to 0, so it drains from the other
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first run starts from the full duration. Later runs come from the Continue button
        // using timeRemaining.
        long stepTime = 100;
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, stepTime) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // Loaded up front so it is ready when the user leaves through the exit dialog. After each
        // close the listener requests the next one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Prepara el siguiente intersticial
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    /**
     * Restarts the GIF. If onStop interrupted a running countdown, it resumes that countdown by
     * simulating a Continue tap.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was actually running is marked for auto-resume; one the user had
     * paused stays paused after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back asks for confirmation through the exit dialog instead of leaving directly, and pauses
     * the exercise meanwhile.
     */
    @Override
    public void onBackPressed() {
        //Bring up the dialog
        DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private InterstitialAd mInterstitialAd;

    private TextView textView;
    private ProgressBar progressBar;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop and cleared by onStart, so auto-resume happens at most once per stop.
     */
    private boolean resumeOnStart = false;
    /**
     * Read by every onTick. When true, the timer cancels itself, and Continue clears it again.
     */
    private boolean isPaused = false;
    /**
     * Marks the exercise as abandoned or moved on from (left, right, exit), so a still-pending
     * tick cancels instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last counted tick. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    private ImageView buttonClose, buttonShare, buttonPause, buttonContinue, buttonLeft, buttonRight, buttonInfoclases;
    private int duration;
    private SharedPreferences sharedPref;
    private String textToSpeech;

    /**
     * Called from onFinish of whichever timer is current. It sets the bar to 0, then plays the
     * whistle and the announcement per preference before moving to Pause_6 and closing this
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeech1 = getResources().getString(R.string.pausa);
            String textToSpeech2 = ejercicioNext;
            ttsManager.initQueue(textToSpeech1+textToSpeech2);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // anuncio de abajo
    private AdView mBottomBanner;

    /**
     * Loads the banner for non-subscribers only. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // anuncio banner
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }
                    @Override
                    public void onAdClosed() {
                    }

                });
    }

    /**
     * The banner follows the activity lifecycle through resume, pause and destroy. The null checks
     * keep these calls guarded in case the banner was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when the activity is paused. */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call starts a fresh load on the same interstitial instance; it runs once at setup and
     * again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog itself, so callers only need to instantiate it.
     * The X and Continue buttons only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            //Set component do dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Recovery a reference to dialog components
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonDialogSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonDialogContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exiting opens the workout list, shows the interstitial unless a subscription SKU is
            // set, and then finishes this screen.
            buttonDialogSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno8.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref((SubsActivity.monthlyId))) {

                    } else {
                        if (getSubscribeItemValueFromPref((SubsActivity.biyearlyId))) {

                        } else {
                            if (getSubscribeItemValueFromPref((SubsActivity.yearlyId))) {

                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Setting isCanceled before finish stops a still-running timer from reaching
                    // onCountdownFinish and opening Pause_6 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismisses only. The exercise stays paused from the caller, so the user still has to
            // tap Continue.
            buttonDialogContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Show a dialog
            dialog.show();
        }
    }

}

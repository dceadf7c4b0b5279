/*
 * Runs one timed exercise screen of a workout. It loads the exercise's title and description from
 * resources and its animated GIF from assets, then counts down 35 seconds with a progress bar and
 * a seconds label. The countdown is a CountDownTimer whose ticks check the shared isPaused and
 * isCanceled flags and cancel themselves when either is set, so each pause path only flips a flag.
 * Resuming builds a new timer from the last remaining time a tick stored. When time runs out, or
 * Next is pressed, it announces the next exercise through TTSManager if voice is on and replaces
 * itself with Pause_8, while Previous goes to Pause_7; subscription flags decide whether the
 * banner and an exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Name of the private preference file holding the subscription flags; the voice and whistle
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request built here, for the banner and for the interstitial alike.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 35 in onCreate. Each tick divides by it to scale the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;

    //The TTSManager
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise. The next timer tick sees it and cancels the
     * timer, and only the Continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (Previous, Next, exit). Like isPaused it makes the next
     * tick cancel the timer, and Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last tick that ran unpaused. Continue restarts the
     * countdown from this value, so a tick must have run before it is nonzero.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never stored, so a user with no saved subscription is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously; its boolean result is ignored here.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which also avoids recreating the activity and its timer on
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        this.ejercicioName = getResources().getString(R.string.barra_m7_7);
        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        this.ejercicioGif = "barra_m7_7.gif";
        this.ejercicioVideo = "0PuG0p5MXMs";
        // The next-exercise name announced when moving on is read from the same string resource as
        // the title.
        this.ejercicioNext = getResources().getString(R.string.barra_m7_7);

        ImageView ImagenEjercicio = (ImageView) findViewById(R.id.image);
        ImagenEjercicio.setImageResource(R.drawable.clases_b_09);

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened or read, the exception is caught and the screen runs without the animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies of the exercise fields, captured by the info listener below and put into
        // the extras DetailActCls reads.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Icono Ejercicio
        ImageView icoEjercicio = (ImageView) findViewById(R.id.ejer7);
        icoEjercicio.setImageResource(R.drawable.ic_tool_8);

        //Boton Info Ejercicio
        LinearLayout buttonEjercicioCompletoInfo = (LinearLayout) findViewById(R.id.info);
        buttonEjercicioCompletoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only stops the countdown at its next tick. When the user returns, onStart
                // restarts the GIF but the timer stays stopped until Continue is pressed, because
                // resumeOnStart is not set on this path.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);


            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. 35 here gives a 35000 ms countdown below.
        duration = Integer.parseInt("35");


        //Info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno4(MainActivity7.this);

            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true. Otherwise setUpBottomBanner requests
        // an ad.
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


        //Boton Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the exercise. Both flags are cleared first, or the new timer would
                // cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field, which is why the tick below reaches the seconds
                // value through MainActivity7.this.duration.
                long duration = timeRemaining;

                // Cancels any old timer so two timers never update the same views and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The 100 ms interval matches the first timer, so pauses take effect within about
                // a tenth of a second.
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows as "34".
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales remaining time to a 100-down-to-0 value: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only on unpaused ticks, so a later Continue resumes from the
                            // last shown value.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                //If the text to speech is checked
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken each time the countdown resumes, including the automatic resume
                    // triggered from onStart.
                    String textToSay = getResources().getString(R.string.sn_weiter);

                    //Queue the text on the TTSManager
                    ttsManager.initQueue(textToSay);
                }


            }
        });

        //Boton Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //If the text to speech is checked
                if (sharedPref.getBoolean("voz", true)) {
                    //Going to say Pause
                    String textToSay = getResources().getString(R.string.sn_pause);
                    //Queue the text on the TTSManager
                    ttsManager.initQueue(textToSay);
                }
                // Stopping relies on the running timer seeing this flag on its next tick; the
                // timer object is not cancelled here.
                isPaused = true;
            }
        });


        //Boton Anterior Segunda Pausa
        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well stops any tick that fires before finish takes effect.
                isCanceled = true;

                //If the text to speech is checked
                if (sharedPref.getBoolean("voz", true)) {
                    //Going to say Pause
                    String textToSay = getResources().getString(R.string.pausa);
                    textToSay = textToSay + ejercicioName;
                    //Queue the text on the TTSManager
                    ttsManager.initQueue(textToSay);
                }

                // Previous goes to Pause_7 and finishes this screen, so Back from the pause screen
                // will not return here.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Boton Siguiente Segunda Pausa
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //If the text to speech is checked
                if (sharedPref.getBoolean("voz", true)) {
                    //Going to say Pause
                    String textToSay = getResources().getString(R.string.pausa);
                    textToSay = textToSay + ejercicioNext;
                    //Queue the text on the TTSManager
                    ttsManager.initQueue(textToSay);
                }

                // Next goes to Pause_8, the same destination the countdown reaches when it runs
                // out.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog shows it. The countdown stops at its next tick because
                // isPaused is set.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the share chooser, so the exercise does not keep running
                // behind it.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees, so the falling progress value drains from the opposite
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Init text to speech manager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Seconds to milliseconds: 35 becomes 35000.
        long duration = this.duration * 1000;

        // First countdown, started as soon as the screen is created. Its ticks behave the same as
        // those of the timer Continue builds.
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        }.start();


        // The interstitial is requested here and requested again after each close, so one is ready
        // when the exit button calls show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. A countdown paused by onStop
        // resumes; after the detail screen isPaused stays true and the countdown remains stopped
        // until Continue is pressed.
        gifImageView.startAnimation();
        // Cleared before clicking so the resume runs once. performClick takes the same path as
        // tapping Continue, with the same cleared flags and spoken prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused
        // stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since no tick runs to check isPaused while the screen is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Called when the countdown runs out: announces the next exercise and moves on to the next pause.
     */
    private void onCountdownFinish() {

        // Set to zero because the last tick before finishing can leave a small nonzero value.
        progressBar.setProgress(0);


        //If the Whistle is checked
        if (sharedPref.getBoolean("pito", true)) {
            //Play a whistle
            SoundPool.playWhistle(getApplicationContext());
        }

        //If text to speech is checked
        if (sharedPref.getBoolean("voz", true)) {
            //Going to say Pause
            String textToSay = getResources().getString(R.string.pausa);
            // The announcement is the pause string followed directly by the next exercise name.
            textToSay += ejercicioNext;
            //Queue the text on the TTSManager
            ttsManager.initQueue(textToSay);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack once the pause screen is started.
        finish();


    }

    private void setUpBottomBanner() {

        // The banner gets a single request here; its listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null only if onCreate failed before the banner view was found; these lifecycle calls
        // forward pause, resume and destroy to the ad view.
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
     * Builds a fresh request each time; called at creation and from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


    //Close
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only create it and keep
         * no reference.
         */
        private DialogCerrarRutina(Context context) {


            //Abre la ventana emergente con la informacion

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Opens the routine screen, then this activity finishes below.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));


                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false; if it is
                        // not loaded yet, nothing is shown.
                        mInterstitialAd.show();
                    }


                    // Stops the running countdown at its next tick. The dialog is then dismissed
                    // and this activity finished.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // on-screen Continue button is pressed.
                    dialog.dismiss();

                }
            });


            dialog.show();


        }
    }


}

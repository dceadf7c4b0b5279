/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds on a progress bar and a text label, and speaks pause,
 * continue and end messages when the "voz" preference allows. The countdown is steered by two
 * flags, isPaused and isCanceled, which every onTick checks. Pause and navigation handlers only
 * set those flags, while the play button builds a fresh timer from the last saved timeRemaining.
 * The left arrow leads to the Pause_27 screen, and the close button or Back opens a confirmation
 * dialog whose exit button returns to the level list. The banner is loaded, and the interstitial
 * is shown on exit, only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity27 extends AppCompatActivity {
    /**
     * Length of the exercise in seconds. It is also the base of the divisor that maps remaining
     * milliseconds onto a 0 to 100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every onTick of whichever timer is current. Setting either flag makes the next tick,
     * at most about 100 ms later, cancel that timer, so most handlers never cancel it directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick before a pause, which play uses as the start of its new
     * timer. It starts at 0 and is only updated while a timer is ticking.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches; both count as
     * on when absent.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the separate preference file that holds the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    //--------------------------------------------------------------------------------------------------
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so the file belongs to this app alone.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a device with no stored purchase is treated as unsubscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is stored before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A rotation would recreate the activity, and onCreate would then restart the countdown
        // from the full duration.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = this.getResources().getString(R.string.man_m7_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m7_5);
        ejercicioGif = "man_m7_5.gif";
        ejercicioVideo = "KkApch9gRe4";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // GifImageView animates from a byte array, so the whole asset is read into memory
            // first. If the asset cannot be opened, the view is left without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {

                // Opening the detail screen pauses the exercise. The GIF stops, the next tick
                // cancels the timer, and the play button later resumes from timeRemaining.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);
                isPaused = true;

                Intent intent = new Intent(MainActivity27.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        ImageView ejers = (ImageView)findViewById(R.id.ejer27);
        ejers.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "35";
        // Gives 35 seconds, which convertedTime below turns into 35000 ms.
        duration = Integer.parseInt(duracion);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused=true;
                // The dialog is created here without keeping a reference. Raising isPaused first
                // means the countdown does not run while the info is read.
                new DialogInfoGiantSet(MainActivity27.this);

            }
        });

        // L I S T E N E R S   E N    A N U N C I O   --->  B A N N E R
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //########### QUITAR ANUNCIOS POR SUSCRIPCION##################
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // When the monthly flag is true, the banner is hidden and never loaded. The nested
            // biyearly and yearly checks only set the same GONE state again.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {

            // L I S T E N E R S   E N    A N U N C I O   --->  B A N N E R

            setUpBottomBanner();

        }

        //Agregar play
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);

        buttonPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: after a pause at 20000 ms, the new timer runs 20000 ms. Its first tick
                // shows 19 and a progress of 20000 / 350 = 57.
                long remaining = timeRemaining;

                // Cancels any earlier timer so that two timers never tick into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(""+ millisUntilFinished / 1000);
                            // duration * 10 = 350, so 35000 ms maps to 100 and 0 ms to 0. Integer
                            // division drops the remainder, so 349 ms already gives 0.
                            int prog = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(prog);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is only created later in onCreate. Click listeners run only after
                // onCreate returns, so it is set by the time this line runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String continues = MainActivity27.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continues);
                }
            }
        });


        //Agregar pausa
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and raises isPaused. The running timer cancels itself
                // on its next tick and keeps timeRemaining for the resume.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = MainActivity27.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are raised so that the running timer stops on its next tick while
                // this screen is being replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = MainActivity27.this.getResources().getString(R.string.pausa);
                    String nameExercise = ejercicioName;
                    // The spoken text is the pause phrase directly followed by the exercise name,
                    // with no separator added.
                    ttsManager.initQueue(pause + nameExercise);
                }

                Intent intent = new Intent(MainActivity27.this, Pause_27.class);
                MainActivity27.this.startActivity(intent);
                // Zero enter and exit animations make the switch instant. finish removes this
                // screen from the back stack.
                MainActivity27.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRigth = (ImageView) findViewById(R.id.right);
        // The right arrow is hidden on this screen; moving on goes through the left arrow to
        // Pause_27.
        buttonRigth.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exercise pauses behind the dialog. If the user picks continue or dismisses
                // it, the exercise stays paused until play is pressed.
                new DialogCerrarRutina(MainActivity27.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The exercise is paused before the share chooser covers the screen.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //The ProgressBar widget
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar empty toward the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //A text to speech manager
        ttsManager = new TTSManager();
        // Created before the first timer starts and before any handler can run, so spoken messages
        // have an initialised manager.
        ttsManager.init(MainActivity27.this);

        //10 ticks for every second
        long convertedTime = duration * DateUtils.SECOND_IN_MILLIS;
        //Start the Countdown timer
        countDownTimer = new CountDownTimer(convertedTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(""+ millisUntilFinished / 1000);
                    int prog = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(prog);
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown begins as soon as the screen opens; no play press is needed.
        countDownTimer.start();

        //------------------------------------------------------------------------------------------
        // L I S T E N E R S   E N    A N U N C I O   --->  I N T E R S T I C I A L
        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each close, a new ad is requested so that a later show has content loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load happens at creation, giving the ad time to arrive before the user exits.
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // Only the GIF follows visibility; the countdown is left as it is in onStart and onStop.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(MainActivity27.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }


    /**
     * Called from whichever timer finishes. It shows the end state and plays the whistle and the
     * spoken end when their switches are on.
     */
    private void onCountdownFinish() {
        //On finish set the progress of the progressBar to 0
        progressBar.setProgress(0);
        //Set Countdown Indicator
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        //Play counter sound
        if (sharedPref.getBoolean("pito", true)) {
            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
        }
        //se habilita la voz "The end"
        if (sharedPref.getBoolean("voz", true)) {
            String ende = MainActivity27.this.getResources().getString(R.string.end);
            ttsManager.initQueue(ende);
        }
    }

    private void requestNewInterstitial() {
        // Both ad request builders mark DEVICE_ID as a test device.
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    private void setUpBottomBanner() {
        // Setup bottom banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener's callbacks are empty, so loading the banner has no further effect on this
        // screen.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Confirmation dialog for leaving the routine. It builds and shows itself in its constructor,
     * and each of its buttons acts through the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means a tap outside or Back dismisses the dialog just like
            // continue, leaving the exercise paused.
            dialog.setCancelable(true);
            //Draw background to sides of screen
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The level list is started first, then the interstitial may be shown, and
                    // finally this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));

                    //########### QUITAR ANUNCIOS POR SUSCRIPCION##################
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Only the monthly flag decides: when it is true nothing is shown, and the
                        // inner checks do nothing.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    // Marks the run as canceled before finish, so no timer tick updates the views
                    // again.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check only guards a banner view that was not found in the layout.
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
    public void onDestroy(){
        super.onDestroy();
        // Cancels whichever timer is current, so no tick reaches the views of the destroyed
        // screen.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Passed to every AdRequest.Builder in this class as the test device, for both banner and
     * interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}

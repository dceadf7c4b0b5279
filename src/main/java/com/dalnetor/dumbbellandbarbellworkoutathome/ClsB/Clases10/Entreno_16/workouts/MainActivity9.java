/*
 * Runs one timed exercise of a workout: it shows the exercise title, an animated GIF read from
 * assets and a 35-second countdown whose ticks update a seconds label and a progress bar. The
 * isPaused and isCanceled flags are shared by the buttons, the lifecycle callbacks and the timer,
 * which cancels itself on its next tick once either flag is set; the continue button rebuilds the
 * timer from timeRemaining. When the countdown ends, or an arrow is pressed, the screen may speak
 * and whistle, then opens a rest screen and finishes. The banner is loaded, and the interstitial
 * shown on exit, only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Exercise data fixed in onCreate; the title, description, GIF and video are also passed as
     * extras to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Unknown keys read as false, so a device with no stored purchase counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    //Banner
    private AdView mBottomBanner;

    /**
     * Set in onCreate before any click listener can run, and started or stopped together with the
     * timer.
     */
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it sets the timer length and the divisor for the progress
     * value.
     */
    private int duration;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * True stops the countdown: the next onTick sees it and cancels the timer, leaving
     * timeRemaining at the last shown value.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a pending tick cancels instead of drawing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last drawn tick; the continue button starts a new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart resumes it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //Titulo, desc, gif y video del ejercicio
        ejercicioName = getResources().getString(R.string.barra_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);
        ejercicioGif = "barra_m8_1.gif";
        ejercicioVideo = "EM6dZSEsgFk";
        ejercicioNext = getResources().getString(R.string.barra_m8_1);

        //Imagen dia de entrenamiento
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        //Titulo del ejercicio
        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        //TODO load gif OUT of the UI thread
        try {
            // The whole asset is read into memory because GifImageView takes the GIF as a byte
            // array; if the read fails the view stays empty and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Imagen ejercicio rutina
        ImageView imageView3 = findViewById(R.id.ejer9);
        imageView3.setImageResource(R.drawable.ic_tool_8);

        //Abrir DetailAct
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the timer first; because isPaused is already true when
        // onStop runs, resumeOnStart is not set and the countdown stays paused on return until
        // continue is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                //Titulo, desc, gif y video del ejercicio

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        //Duracion
        duration = Integer.parseInt("35");

        //Abrir DialogoInfo
        ImageView imageView2 = findViewById(R.id.buttonInfoClases);
        // Shows the info dialog while pausing the GIF and the countdown.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoWeider(MainActivity9.this);
            }
        });

        //-----------------------------------------------------
        // Banner SlideView
        //-----------------------------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise the
        // banner ad is requested.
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

        //------------------------------------------------
        //Action Listener
        //------------------------------------------------

        //Boton continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes the countdown: both flags are cleared, and any old timer is cancelled before a
        // new one starts, so two timers never tick into the same views.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick logic matches the first timer in onCreate but starts from the saved
                // remainder, e.g. a pause at 12345 ms resumes with "12" shown and progress 35.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //Sound
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Boton pausa
        ImageView getButtonPausa = findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer cancels itself on its next tick, within about 100
        // ms, and timeRemaining keeps the last drawn value.
        getButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //Sound
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        //Boton left
        ImageView buttonLeft = findViewById(R.id.left);
        // Goes back to the previous rest screen, Pause_9, announcing this exercise's name; both
        // flags are set first so a pending tick or onFinish cannot also open a screen.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName ;
                    ttsManager.initQueue(texto + nombre);
                }
                // overridePendingTransition(0,0) removes the switch animation, and finish removes
                // this screen from the back stack.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        //Boton right
        ImageView buttonRight = findViewById(R.id.right);
        // Skips ahead to the next rest screen, Pause_10, the same screen a finished countdown
        // opens, announcing ejercicioNext.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(texto + nombre);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Boton cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // The close dialog appears and the countdown pauses; leaving or staying is decided in
        // DialogCerrarRutina.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND inside a chooser lets the user pick any app that
                // accepts shared text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so onCountdownFinish and the buttons always find
        // a ready manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Progress is millisUntilFinished / (duration * 10): 35000 / 350 = 100 at the start, 17500
        // / 350 = 50 halfway, reaching 0 at the end, so the bar works in percent for any duration.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 12345 ms shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        }.start();



        //-----------------------------------------------------
        // ADMOB
        //-----------------------------------------------------

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // The ad unit id comes from a string resource, so it can be changed without touching this
        // code.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so a later show has a loaded
        // ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Load ads into Interstitial Ads
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including when returning from the
        // detail screen, even if the timer is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the resumed timer starts from timeRemaining
            // with the same voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resumption.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the countdown while it is
        // open.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called from onFinish of whichever timer is running; it ends this exercise and opens the next
     * rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The "pito" setting defaults to true, so the whistle plays unless disabled.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(texto + nombre);
        }

        // Both finishing the countdown and the right arrow lead to Pause_10, so either way the
        // workout moves forward.
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //---------------------------------
    //  Dialog
    //---------------------------------

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the rounded layout show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the caller already
            // paused the timer, so the user must press continue to resume.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving returns to the workout's main screen, shows an interstitial when the monthly
            // flag is false, and then finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno16.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        mInterstitialAd.show();
                    }
                    // Stops the running timer so it cannot finish and open a pause screen; this
                    // activity is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //---------------------------------
    //  SlideView ADMOB
    //---------------------------------

    private void setUpBottomBanner() {
        // Load ads into banner Ads
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //for test
        mBottomBanner.loadAd(adRequestBanner);

        // Both callbacks are empty, so the banner behaves the same whether it loads or not.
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
     * The lifecycle callbacks pass resume, pause and destroy on to the banner so it matches the
     * activity's state; the null checks cover a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    //---------------------------------
    //  Intestitial ADS
    //---------------------------------

    private void requestNewInterstitial() {
        AdRequest adRequest  = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //for test

        // requestNewInterstitial() loads new interstitial ads every time.
        mInterstitialAd.loadAd(adRequest);
    }

}

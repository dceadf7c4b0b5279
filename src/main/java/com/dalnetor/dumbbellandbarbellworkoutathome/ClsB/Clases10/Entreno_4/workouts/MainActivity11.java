/*
 * Runs one timed exercise screen of a workout. It shows the exercise's title, header image and
 * looping GIF, counts down 35 seconds on a text label and a progress bar, and at zero it can play
 * a whistle, can speak a cue, and then moves to the next pause screen. The countdown state lives
 * in shared fields: isPaused and isCanceled make the running timer cancel itself on its next tick,
 * and timeRemaining keeps the last shown time so the resume button can start a fresh timer from
 * there. The left button, the right button and the end of the countdown each open a pause screen
 * and finish this one, while the close button and the back key open a confirmation dialog. Voice
 * and whistle follow the default preferences, and banner and interstitial ads appear only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Name is spoken by the left button; Next is spoken by the right button and when the countdown
     * finishes.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in whole seconds; it sets both the timer length (times 1000) and the
     * progress divisor (times 10).
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused halts the countdown but allows a resume, while isCanceled is set when leaving the
     * screen; every tick checks both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the voice ("voz") and whistle ("pito") flags, each read as on
     * when the key is absent.
     */
    private SharedPreferences sharedPref;
    //Banner de anuncios
    private AdView mBottomBanner;
    //Anuncio
    private InterstitialAd mInterstitialAd;

    // key for perfer_db
    public static final String PREF_FILE = "MyPrfDB";
    // add id device test
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean itemValue) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, itemValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloquear orientacion
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        // Next uses the same string resource as the name, so both spoken cues name the same
        // exercise.
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        //Poner imagen de cabecera
        ImageView imagenCabecera = (ImageView) findViewById(R.id.image);
        imagenCabecera.setImageResource(R.drawable.clases_b_03);

        //Poner titulo a la barra
        TextView txtCat = (TextView) findViewById(R.id.titulo);
        txtCat.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if opening or reading throws IOException, the
            // view is left without bytes and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the click listener below captures these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer11);
        img.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen. Because isPaused is already true when onStop
        // runs, resumeOnStart stays false, so on return the timer stays paused until resume is
        // pressed.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", videoId);
                startActivity(intent);


            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity11.this);
        // Countdown length of 35 seconds.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the info dialog after pausing; the countdown stays stopped until the resume button
        // is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity11.this);
            }
        });

        //Banner de anuncios, oculto para suscriptores
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true (the inner checks only hide it
        // again); otherwise the banner loads an ad.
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

        //Funcion al boton reanudar
        ImageView a04 = (ImageView) findViewById(R.id.continuar);
        // Resume: any previous timer is cancelled first so two never tick at once. For example,
        // pausing at 20400 ms restarts a timer of 20400 ms whose first label reads 20.
        a04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar el contador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled screen stops this timer on its next tick without
                        // touching timeRemaining.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoWeiter =
                            getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoWeiter);
                }
            }
        });

        //Funcion al boton pausa
        ImageView a05 = (ImageView) findViewById(R.id.pausa);
        a05.setOnClickListener(new View.OnClickListener() {
            // Pause only raises the flag; the running timer sees it on its next tick and cancels
            // itself, keeping the last timeRemaining.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPause =
                            getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPause);
                }
                isPaused = true;
            }
        });

        //Funcion al boton left pausa
        ImageView a06 = (ImageView) findViewById(R.id.left);
        a06.setOnClickListener(new View.OnClickListener() {
            // Goes to Pause_11 with the exercise name spoken. isCanceled is set first so a pending
            // tick of this timer cancels instead of updating views.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa =
                            getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoPausa + ejercicioName);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Funcion al boton right pausa
        ImageView a07 = (ImageView) findViewById(R.id.right);
        a07.setOnClickListener(new View.OnClickListener() {
            // Goes to Pause_12, the same screen the finished countdown opens, speaking the next
            // exercise.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa =
                            getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoPausa + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Funcion al boton cerrar rutina
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            // Pauses the countdown while the confirmation dialog is open.
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then sends the app's store page address as plain text through a share chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Draws the bar rotated half a turn, so it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners that speak run only after onCreate returns, by which time this manager
        // exists.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        // 35 * 1000 = 35000 ms. progressBar and textView are assigned above because onTick writes
        // to them as soon as the timer starts.
        long millisInFuture = duration * 1000;
        // Iniciar el contador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (350 here) turns the remaining time into a share
                    // of 100: 35000 ms gives 100, 17500 ms gives 50, and values under 350 ms give
                    // 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each close so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Cargar el siguiente anuncio
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the exit button is pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused
        // until resume is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the resume button's logic, which also speaks the resume cue when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; a countdown the user paused leaves resumeOnStart
        // false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of leaving the screen directly.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-countdown path: empties the bar, then whistles and speaks if each is enabled,
     * then opens Pause_12 without a transition and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoPausa =
                    getResources().getString(R.string.pausa);
            ttsManager.initQueue(textoPausa + ejercicioNext);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the dialog itself; callers discard the instance. Closing it
     * with the X, Continuar or the back key dismisses it without restarting the timer, so resume
     * must be pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog cierramidialog = new Dialog(context);
            cierramidialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses the dialog.
            cierramidialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            cierramidialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cierramidialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialogo = (ImageView) cierramidialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) cierramidialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) cierramidialog.findViewById(R.id.buttonContinuar);
            buttonCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cierramidialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen and finishes this activity below. isCanceled stops
                    // this activity's timer so its onTick cancels instead of continuing.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno4.class));
                    // The interstitial is shown only when the monthly flag is false, the same test
                    // that decides the banner.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    cierramidialog.dismiss();
                    // Finishing removes this screen, leaving the routine screen that was just
                    // started.
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cierramidialog.dismiss();
                }
            });
            cierramidialog.show();
        }
    }
    /**
     * Called only from onCreate for users without the monthly flag.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events cause no action.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //Ads
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so its ad work resumes, pauses and is
        // released with the screen.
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
     * Builds each interstitial request with the test device and loads it; called once at start and
     * again after every close.
     */
    private void requestNewInterstitial(){
        AdRequest adRequestInters = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequestInters);
    }
}

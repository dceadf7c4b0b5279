/*
 * Runs one timed exercise screen of a workout. It shows the exercise's name and looping GIF,
 * counts down 35 seconds with a circular progress bar and a seconds label, and then opens the next
 * rest screen. The flags isPaused and isCanceled are shared by the buttons, the lifecycle
 * callbacks and the timer. The timer checks them on each tick and cancels itself, while
 * timeRemaining records where a resume restarts. Speech and whistle cues follow default
 * preferences, ads load only when a stored subscription flag is false, and a private dialog class
 * handles leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private int duration;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick the timer processed; the resume button starts a new timer
     * from this value, so it stays 0 until a first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioNext, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Private preference file holding subscription flags, separate from the default preferences
     * read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so a user with no stored flag counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit writes synchronously; its boolean success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String id, boolean status) {
        getPreferenceEditObject().putBoolean(id, status).commit();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);
        ejercicioGif = "man_m1_8.gif";
        ejercicioVideo = "92NOG_GGx1Y";
        ejercicioNext = getResources().getString(R.string.man_m1_8);

        ImageView imageLogo = (ImageView) findViewById(R.id.image);
        imageLogo.setImageResource(R.drawable.clases_b_09);

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole GIF is read from the assets folder into a byte array before animating; if
            // the file cannot be opened or read, the exception is swallowed and the view shows
            // nothing.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejercicio1 = (ImageView)findViewById(R.id.ejer11);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick;
                // counting restarts only through the resume button.
                isPaused = true;

                Intent i = new Intent(MainActivity11.this, DetailActCls.class);


                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it sets the starting total of 35000 ms and the divisor used
        // for progress.
        duration = Integer.parseInt("35");

        final ImageView bInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        bInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno1(MainActivity11.this);
            }
        });



        // bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and
        // when it is false the banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }



        final ImageView bRestart = (ImageView)findViewById(R.id.continuar);
        bRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would see them and cancel it at once.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling any earlier timer keeps two timers from ticking and writing to the
                // same views together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10 = 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and the value falls to 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts are on unless the "voz" preference is explicitly false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2);
                }
            }
        });

        final ImageView bPause = (ImageView)findViewById(R.id.pausa);
        bPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }

                isPaused = true;
            }
        });

        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from scheduling a resume while this
                // activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = getResources().getString(R.string.pausa);
                    String text3 = ejercicioName;
                    ttsManager.initQueue(text2 + text3);
                }

                Intent i = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(i);
                // Switches with no animation; finish removes this screen, so Back from the rest
                // screen does not return here.
                overridePendingTransition( 0,0);
                finish();
            }
        });

        final ImageView bNext = (ImageView)findViewById(R.id.right);
        bNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = getResources().getString(R.string.pausa);
                    String text3 = ejercicioNext;
                    ttsManager.initQueue(text2 + text3);
                }

                // Skipping forward goes to the same rest screen as a finished countdown, while the
                // left button opens a different one.
                Intent i = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition( 0,0);
                finish();
            }
        });

        final ImageView bQuit = (ImageView)findViewById(R.id.buttonClose);
        bQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The confirm dialog opens and the timer is paused; whether the routine ends
                // depends on the button chosen in the dialog.
                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView bShare = (ImageView)findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share sent through the system chooser, so the user picks the
                // receiving app.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // circulo
        progressBar =  (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the ring drains in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // init and let's go
        ttsManager = new TTSManager();
        // Created before the first timer starts; every voice prompt in the listeners and in
        // onCountdownFinish calls initQueue on it.
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, ticked every 100 ms.
        long totalMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {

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

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Started only after progressBar and textView are assigned, because every tick writes to
        // both.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial closes, another is requested, so one is usually ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }

    @Override protected void onStart() {
        super.onStart();
        // Also runs on first launch, after onCreate has already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the resume listener, which builds a fresh timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted here; a timer the user had already paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override public void onBackPressed() {
        // Back opens the confirm dialog instead of leaving, and pauses the timer and animation
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the ring, because the last tick usually leaves a small nonzero value.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is explicitly false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text2 = getResources().getString(R.string.pausa);
            String text3 = ejercicioNext;
            ttsManager.initQueue(text2 + text3);
        }
        // A finished countdown leads to the same next screen as the right button.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition( 0,0);
        finish();
    }

    //solitamos anuncios
    private void setUpBottomBanner(){
        // The request is built with addTestDevice(DEVICE_ID), and the same builder call appears in
        // requestNewInterstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Null checks guard the banner's lifecycle calls, which forward resume, pause and destroy
        // to the AdView.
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
     * Loads asynchronously; show in the exit dialog displays it only once loading has finished.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses the dialog and leaves the routine
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the routine's overview screen before this one finishes.
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno5.class);
                    startActivity(i);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // lookups never show it.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled, so onStop does not set it to resume once
                    // this activity is finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing the dialog does not restart the timer; the user must press the
                    // resume button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

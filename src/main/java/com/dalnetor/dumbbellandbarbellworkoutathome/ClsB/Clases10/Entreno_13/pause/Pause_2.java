/*
 * Runs a ten-second get-ready countdown before the second exercise of a superset routine. It shows
 * that exercise's title, its animated GIF from assets and a link to its details, then opens the
 * next workout screen when time runs out. onCreate wires every view and starts a CountDownTimer.
 * The isPaused and isCanceled flags are shared by the timer callbacks, the buttons and the
 * lifecycle methods, and a tick that sees either flag cancels the timer. Resuming builds a fresh
 * timer from timeRemaining, the value saved by the last tick. Non-subscribers get a bottom banner
 * and an interstitial shown when they leave the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Set by every button that interrupts or leaves the screen; the next tick that sees it true
     * cancels the running timer, so the countdown stays stopped until the continue button builds a
     * new one.
     */
    private boolean isPaused = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Set when leaving through the previous/next buttons or the exit dialog; ticks then cancel,
     * and onStop skips its auto-resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Passed as the test device to both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so an unknown user is treated as a
     * non-subscriber.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean purchased) {
        getPreferenceEditObject().putBoolean(item, purchased).commit();
    }

    /**
     * Filled in onCreate; ejercicio0Name is the previous exercise, spoken when the left button
     * goes back to it.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m2_2);

        ejercicioName = getResources().getString(R.string.barra_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_8);
        // The GIF is a file name inside the app's assets, and the video value is only forwarded to
        // the detail screen.
        ejercicioGif = "barra_m2_8.gif";
        ejercicioVideo = "4O2HCJJOR-8";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //***************************************** DETALLES EJERCICIO ******************************************
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory; on IOException the view just stays empty and the
        // screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clase_image = (ImageView) findViewById(R.id.image);
        clase_image.setImageResource(R.drawable.clases_b_02);

        //***************************************** VENTANA INFO EJERCICIO ******************************************
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the details pauses the countdown; onStop then sees isPaused and does not
                // schedule a resume, so the user must press continue on return.
                isPaused = true;

                Intent nextIntent = new Intent(Pause_2.this, DetailActCls.class);

                nextIntent.putExtra("titulo", titu);
                nextIntent.putExtra("desc", des);
                nextIntent.putExtra("gif", g);
                nextIntent.putExtra("video", v);

                startActivity(nextIntent);
            }
        });

        //***************************************** ADMOB ******************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner); //Subs.
        // The banner is hidden whenever the monthly flag is set, and the nested checks only set
        // the same GONE again; without that flag, an ad request loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Subscriber User Code
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Subscriber User Code
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Subscriber User Code
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();  //load ad banner Admob.
        }

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //***************************************** GET TIME ******************************************
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length is fixed at 10 seconds; duration also scales the progress value in every
        // tick.
        duration = Integer.parseInt("10");

        //***************************************** TIMER ******************************************
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped so the bar drains in the reverse direction as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 * 1000 = 10000 ms for the first timer.
        final long startTime = duration * 1000;

        //***************************************************************************************************
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_2.this);
            }
        });

        //Tiempo de pausa (cuenta regresiva)
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused) {
                    if(isCanceled){
                        cancel();
                    }else{
                        textView.setText("" + millisUntilFinished / 1000);
                        // duration * 10 = 100, so the value is hundredths of the total time: 10000
                        // ms gives 100, 4500 ms gives 45 while the text shows 4.
                        int i = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(i);

                        timeRemaining = millisUntilFinished; //guardar para continuar despues de pausar
                    }
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the next exercise name when the "pito" and "voz"
            // settings allow (both default to on), then moves on.
            public void onFinish() {
                String desc = ejercicioName;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(desc);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity2 does not return to this pause.
                finishAffinity();
            }
        }.start();

        //***************************************** BOTON CERRAR RUTINA ******************************************
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the continue button on this screen is pressed.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //***************************************** BOTON COMPARTIR ******************************************
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown so it does not run out behind the chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        //***************************************** BOTON CONTINUAR ******************************************
        final ImageView continuarB = (ImageView) findViewById(R.id.continuar);
        continuarB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks a resume cue before restarting; onStart also reaches this through
                // performClick, so the cue plays after returning to the app too.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming builds a new timer from timeRemaining after cancelling the earlier one.
                // timeRemaining starts at 0 and changes only on ticks.
                final long time = timeRemaining;
                //Continuar del tiempo donde se quedo
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by duration * 10, so the bar resumes at the same
                // fraction: 4500 ms left shows 45 again.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused) {
                            if(isCanceled){
                                cancel();
                            }else{
                                textView.setText("" + millisUntilFinished / 1000);
                                int i = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(i);
                                timeRemaining = millisUntilFinished;
                            }
                        } else {
                            cancel();
                        }
                    }

                    // Same finishing steps as the first timer, so a resumed countdown ends exactly
                    // like an uninterrupted one.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String desc = ejercicioName;
                            ttsManager.initQueue(desc);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //***************************************** BOTON PAUSA ******************************************
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer cancels on its next tick, within 100 ms, and
        // timeRemaining keeps the last ticked value.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
            }
        });

        //***************************************** BOTON ANTERIOR ******************************************
        ImageView buttonAntes = (ImageView) findViewById(R.id.left);
        buttonAntes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any pending tick cancels and onStop does not schedule a
                // resume for a screen being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicio0Name;
                    ttsManager.initQueue(sonido);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Plain finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //***************************************** BOTON DESPUES ******************************************
        ImageView buttonDespues = (ImageView) findViewById(R.id.right);
        buttonDespues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = ejercicioName;
                    ttsManager.initQueue(sonido);
                }

                // Skips the rest of the pause and goes straight to the same screen onFinish would
                // open.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //********************************* ADMOB *******************************
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new ad after each close so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Request for Interstitial Ad
        requestNewInterstitial();
    }

    /**
     * Runs on the first start too, when resumeOnStart is still false; after an interrupted
     * countdown it replays the continue button, which restarts from timeRemaining.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, because ticks may not arrive
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses and asks through the exit
        // dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called once from onCreate and again each time the interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd and both callbacks are empty, so banner load and
        // close events have no effect here.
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
        // Resume, pause and destroy are forwarded to the banner; it is looked up in onCreate, so
        // it is non-null unless the layout lacks it.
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

    /**
     * Builds and shows the exit dialog inside its constructor; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //***************************************** CONTINUAR ******************************************
            final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir  = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar  = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen first, then shows the interstitial to
                    // non-subscribers before this screen finishes.
                    Pause_2.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));

                    // The interstitial is skipped whenever the monthly flag is set; the nested
                    // reads do not change that outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Subscriber User Code
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //Subscriber User Code
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show Ad Interstitial
                        mInterstitialAd.show();
                    }

                    // Marks the screen as left so pending ticks cancel and onStop does not arrange
                    // a resume.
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
}

/*
 * Runs a 60-second rest countdown between two exercise screens: it shows the exercise title and
 * looping GIF from assets, counts down on a progress bar and timer text, and when the time runs
 * out plays a whistle, speaks the exercise name and opens MainActivity6. Pausing works only
 * through the isPaused and isCanceled flags, which every timer instance checks on each 100 ms
 * tick, and resuming builds a new timer from timeRemaining. Buttons pause for info, share and
 * close dialogs, or skip back to MainActivity5 or forward to MainActivity6. onStop and onStart
 * pause and resume a running countdown while the screen is hidden, and ads appear unless the
 * stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by every control that halts or leaves the countdown, and only the continue button clears
     * it. The running timer reads it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown that is abandoned: set when skipping left or right or quitting through the
     * dialog, and cleared only by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled. The continue button starts a
     * fresh timer from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Replaced, not restarted, on each resume, and onStop cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between onStop halting a running countdown and the next onStart, which resumes it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Default shared preferences, read with a default of true: the "pito" key gates the whistle
     * and "voz" gates spoken text. This store is separate from the PREF_FILE store that holds
     * subscription flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Private preferences file (mode 0) where subscription items are stored as booleans keyed by
     * item id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //--------- Sharedpref -----------
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Returns false for any item id never saved, so a device with nothing stored counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously and returns only after the write finishes.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
//----------- Sharedpref hasta aqui ----------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotation never recreates the activity, so onCreate does not
        // run again and start another countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when skipping left and ejercicioName when moving forward or
        // finishing. Here both hold the same string.
        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc  = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read from the assets folder into memory and handed to the view as
            // bytes. If the asset cannot be opened, the view is left without an animation.
            byte[] imagenBytes= IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imagenBytes);
            gifImageView.startAnimation();
        } catch (
                IOException e)
        {}

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener capture them.
        final String dTitulo = ejercicioName;
        final String dDesc = ejercicioDesc;
        final String dGif = ejercicioGif;
        final String dVideo = ejercicioVideo;
        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. isPaused is already true when
                // onStop runs, so no automatic resume is arranged and the user must press continue
                // on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", dTitulo);
                intent.putExtra("desc", dDesc);
                intent.putExtra("gif", dGif);
                intent.putExtra("video", dVideo);

                startActivity(intent);
            }
        });

        // ---------- Banner ---------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner stays hidden whenever the monthly flag is stored as true. Otherwise an ad
        // request is made.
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
        
        //---------cargar sharedPreferences para el audio--------
        TextView textpause  = (TextView) findViewById(R.id.textPausa);
        Resources res = getResources();
        String text = res.getString(R.string.preparate);
        textpause.setText(text);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, which gives millis = 60000 below.
        int duracion = Integer.parseInt("60");
        duration = duracion;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotate the progress bar 180 degree
        textView = (TextView) findViewById(R.id.timer);
        //----------  Text to speech -------------
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since its callbacks speak through this manager.
        ttsManager.init(this);

        // duration * 1000 is int arithmetic, so it stays exact only while duration is below about
        // 2.1 million seconds.
        long millis = duration * 1000;

        //---------  Info ----------------
        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog only pauses. Closing it does not resume, so continue must be pressed.
                new DialogInfoClase9Entreno7(Pause_6.this);
            }
        });

        // Ticks every 100 ms. Progress is millisUntilFinished / (duration * 10): with 60 s this
        // gives 60000 / 600 = 100 at the start, 30000 / 600 = 50 halfway and 0 at the end. The bar
        // therefore uses a 0–100 scale for any duration.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button works only through these flags: the running timer cancels itself
                // on its next tick, at most 100 ms after the flag is set. Resuming starts a new
                // timer from timeRemaining.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the time remaining
                }
            }

            @Override
            public void onFinish() {
                // Reached only if no tick cancelled the timer, that is, when the full rest elapsed
                // without a pause or skip.
                if(sharedPref.getBoolean( "pito", true )){ SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String key = ejercicioName;
                    ttsManager.initQueue(key);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0); //0 for no animation
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity6 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens first and the flag is set right after. Both run on the UI
                // thread before any further tick, so the countdown stops on its next tick either
                // way.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnCompartir = (ImageView) findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused after returning from the
                // chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });


        ImageView button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When "voz" is on, continue speaks the sn_weiter string before the countdown
                // resumes.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String mytext = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(mytext);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming from the last recorded tick gives back at most one tick interval (100
                // ms) that passed before the pause was noticed.
                long millisContinuar = timeRemaining; // Restore the time remaining
                // The current instance is cancelled first because isPaused was just cleared. If
                // continue were pressed while counting, the old timer would otherwise keep running
                // beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Tick and finish behaviour match the timer from onCreate, so progress still
                // scales against the full duration, not the remaining time. For example, resuming
                // at 30000 ms shows 50.
                countDownTimer = new CountDownTimer(millisContinuar, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the time remaining
                        }
                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean( "pito", true )){ SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String key = ejercicioName;
                            ttsManager.initQueue(key);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0); //0 for no animation
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnpausa = (ImageView) findViewById(R.id.pausa);
        btnpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pause speaks sn_pause when "voz" is on. The timer itself stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String mytext = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(mytext);
                }
            }
        });

        //-------- Fondo Left ------------
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so the timer stops and onStop schedules no resume. finish()
                // rather than finishAffinity() leaves earlier activities in the task.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String key = ejercicio0Name;
                    ttsManager.initQueue(key);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);

                startActivity(intent);
                overridePendingTransition(0,0); //0 for no animation

                finish();
            }
        });

        //-------- Fondo Right ------------
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as skipping left, but this opens the next screen, MainActivity6, and speaks
                // ejercicioName.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String key = ejercicioName;
                    ttsManager.initQueue(key);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0); //0 for no animation

                finish();
            }
        });

//----------  Anuncios ----------------
        //Inicializa el anuncio
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //Comprueba si el anuncio ha sido cargado
        mInterstitialAd.isLoaded();

        //crea el oyente para el anuncio
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        //Llama al metodo para solicitar nuevo anuncio interstitial
        requestNewInterstitial();
}

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a press of continue, which also speaks its resume text when
            // "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is handled here. One the user already paused
        // or cancelled stays that way on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops ticks now instead of waiting for the next tick to see the
            // flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of leaving, and pauses the countdown until the user
        // chooses.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //cuadro dialogo cerrar
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context Context) {

            // Cancelable, so tapping outside or pressing back dismisses it just as the close and
            // continue buttons do. None of these resume the countdown, which stays paused until
            // continue is pressed on the main screen.
            final Dialog dialog = new Dialog(Context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started before the interstitial is shown, and the
                    // interstitial is shown only when the monthly flag is false.
                    Intent myIntent = new Intent(getApplicationContext(), Clase12ActivityEntreno15.class);
                    startActivity(myIntent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The countdown stops on its next tick. The dialog is then dismissed and this
                    // activity finished.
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

    //-------------- Interstitial ----------
    private void requestNewInterstitial() {

        // Every interstitial request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //-------------- Interstitial hasta aqui ----------


    //-------------- Bottom Banner ----------
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad is requested before the listener is attached, and both listener callbacks are
        // empty.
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
    //-------------- Bottom Banner hasta aqui ----------

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused with the activity. The interstitial gets no
            // lifecycle calls here.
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
            // Releases the banner when the activity is destroyed. The null check skips this if the
            // view was never found.
            mBottomBanner.destroy();
        }
    }
}

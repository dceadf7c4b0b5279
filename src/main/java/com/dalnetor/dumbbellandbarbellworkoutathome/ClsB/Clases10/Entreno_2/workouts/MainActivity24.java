/*
 * Runs one timed exercise screen. onCreate fills the title, still image and looping GIF, then
 * starts a 35-second countdown that updates a seconds label and a progress bar every 100 ms.
 * Pause, info, share, close and back all set the shared isPaused or isCanceled flags, and the
 * running timer cancels itself on its next tick. Continue builds a new timer from the last ticked
 * timeRemaining. Subscription flags in a private preference file decide whether banner and
 * interstitial ads are loaded or shown. Voice and whistle cues follow the "voz" and "pito" keys in
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state for the exercise. The timer callbacks and every button listener read
 * and write the same fields.
 */
public class MainActivity24 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Added to every banner and interstitial request as the test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags live in this file, separate from the default preferences that hold the
     * sound settings.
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
     * A flag that was never saved reads as false, so an unknown subscription counts as not
     * subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String identifier) {
        return getPreferenceObject().getBoolean(identifier, false);
    }
    /**
     * commit() writes synchronously, so a later read in the same process already sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String identifier, boolean value) {
        getPreferenceEditObject().putBoolean(identifier, value).commit();
    }

    /**
     * Created near the end of onCreate. Every listener that speaks runs only after onCreate has
     * returned, so it is set by then.
     */
    private TTSManager ttsManager = null;

    //Gif
    private GifImageView gifImageView;

    //Banner: Ads
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    //Pause:
    private boolean isPaused = false;
    /**
     * Unlike isPaused, isCanceled marks that the exercise is being left. Either flag makes the
     * running timer stop itself on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. Continue restarts from this value. It stays 0 until the
     * first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    //Cuenta regresiva - Sonidos e indicadores de cuenta regresiva
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Imagen Ejercicio
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_14);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from assets. If the asset can't be read, the view gets
        // no bytes and the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //Info
        final String titulo2 = ejercicioName;
        // Final copies so the click listener can capture the exercise data.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gif
                gifImageView.stopAnimation();

                //sound settings
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);

                //Gif Pause
                isPaused = true;

                //Lead info
                Intent intent= new Intent(MainActivity24.this, DetailActCls.class);
                // The detail screen receives the four values under these keys.
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //Imagen Progreso
        ImageView img2 = findViewById(R.id.ejer24);
        img2.setImageResource(R.drawable.ic_tool_8);

        //Cuenta regresiva - Sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Cuenta regresiva
        String timetxt = "35";
        // 35 gives 35000 ms of countdown below.
        duration = Integer.parseInt(timetxt);

        //Info Clases
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gif Pause
                gifImageView.stopAnimation();
                // Setting the flag stops the countdown while the info dialog is open. The user
                // resumes with Continue.
                isPaused = true;

                //Info dialog
                new DialogInfoClase14(MainActivity24.this);
            }
        });

        //Banner: Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, whatever the
        // other two flags hold. Otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        //Button Continue
        ImageView sigue = findViewById(R.id.continuar);
        sigue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gif Play
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before any cancel so the restart uses the time shown at the last tick.
                long remaining = timeRemaining;
                // The old timer must be cancelled here. With isPaused now false it would not stop
                // on its own, and two timers would both update the label and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the remaining time and progress bar.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer: 35000 / 350 = 100 at the start and 0
                            // at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Call the onCountdownFinish method when the timer is done.
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();
                //Sound
                if(sharedPref.getBoolean("voz",true)){
                    String text = MainActivity24.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        //Button Pause
        ImageView pausa = findViewById(R.id.pausa);
        // Pause leaves timeRemaining at its last ticked value, so Continue picks up from there.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gif Pause
                gifImageView.stopAnimation();

                //Sound
                if(sharedPref.getBoolean("voz",true)){
                    String text = MainActivity24.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        //Button Backward
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops before the screen is replaced.
                isPaused = true;
                isCanceled = true;

                //Sound
                if(sharedPref.getBoolean("voz",true)){
                    String part1 = MainActivity24.this.getResources().getString(R.string.pausa);
                    String part2 = MainActivity24.this.ejercicioName;
                    String text = part1 + part2;
                    ttsManager.initQueue(text);
                }
                //pausa
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Zero resources mean the switch to the pause screen has no animation.
                overridePendingTransition(0, 0);

                // This screen is removed from the back stack, so Back on the pause screen does not
                // return here.
                finish();
            }
        });
        //Button Forward
        ImageView adelante = findViewById(R.id.right);
        // Forward is hidden because this screen never moves ahead to another exercise.
        adelante.setVisibility(View.GONE);

        //Close Button
        ImageView boton_cerrar = findViewById(R.id.buttonClose);
        boton_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog decides whether to leave. Pausing the timer right away keeps it from
                // running out while the dialog is open.
                new DialogCerrarRutina(MainActivity24.this);

                //Gif Pause
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Button Share
        ImageView boton_compartir = findViewById(R.id.buttonShare);
        boton_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gif Pause
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends plain text through the system chooser. The countdown stays paused until
                // Continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction((Intent.ACTION_SEND));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Cuenta regresiva
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the shrinking progress value empties the bar from the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For 35 s this is 35000 ms, ticked every 100 ms.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause is only a flag. The timer notices it on its next tick, within 100 ms,
                // and cancels itself.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the remaining time and progress bar.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Worked example: at 17500 ms left, 17500 / (35 * 10) = 50, so the bar is half
                    // full. The label reads 17500 / 1000 = 17.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Call the onCountdownFinish method when the timer is done.
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Banner: Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Another ad is requested after each close, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    //Gif: Play onStart
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again.
        gifImageView.startAnimation();
    }
    //Gif Pause
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the close button: it pauses and asks before leaving.
        new DialogCerrarRutina(MainActivity24.this);

        //Gif Pause
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Cuenta regresiva
    private void onCountdownFinish() {
        // update any UI elements or perform any other necessary actions here.
        progressBar.setProgress(0);
        // Called from onFinish of whichever timer ran out. It sets the bar and label to their end
        // state.
        textView.setText(R.string.end);

        //Gif Stop
        gifImageView.stopAnimation();

        //Sound
        if(sharedPref.getBoolean("pito",true)) {
            // The whistle plays when "pito" is true or has never been saved.
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)){
            String text = this.getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    //Banner: Ads
    private void requestNewInterstitial() {
        // Each call builds a new request and replaces whatever the interstitial held before.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // The listener is set after loadAd, and both of its callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume, pause and destroy.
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
        // Cancelling here stops a running timer from calling onCountdownFinish after the screen is
        // gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Salir rutina - Dialog
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor. The caller keeps no reference, so the
         * dialog lives only through its own listeners.
         */
        private DialogCerrarRutina(final Context context) {
            // Show dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A color of 0 is fully transparent, so only the layout's own shapes are drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set the custom dialog components - image and buttons
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Boton Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //close dialog
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine's list screen before finishing this one.
                    Intent intent= new Intent(getApplicationContext(), Clase10ActivityEntreno2.class);
                    startActivity(intent);

                    //Banner: Ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as left so any running timer stops on its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishing here, after the dialog is dismissed, removes the exercise from the
                    // back stack.
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //close dialog
                    dialog.dismiss();
                }
            });

            // Both the close icon and continue only dismiss the dialog. The timer stays paused
            // until Continue on the screen is pressed.
            dialog.show();
        }
    }
};

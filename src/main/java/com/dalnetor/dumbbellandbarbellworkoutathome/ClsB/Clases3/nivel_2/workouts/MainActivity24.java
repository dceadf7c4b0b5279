/*
 * Runs one timed exercise of a workout. It shows the exercise GIF, counts down 35 seconds on a
 * text label and a progress bar, and announces events by voice and whistle when the stored
 * preferences allow. A CountDownTimer drives the countdown. The click handlers pause, resume or
 * cancel it only through the shared isPaused, isCanceled and timeRemaining fields: each tick
 * checks the flags and cancels itself, and a resume builds a fresh timer from the last remaining
 * time. Ads are shown only when the stored monthly subscription flag is false, and the nested
 * DialogCerrarRutina confirms leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Pause and cancel requests are only recorded in these flags; the running timer reads them on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as written by the last tick that ran while not paused; the
     * resume handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Ad's
    private AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Subscriptions's
    public static final String PREF_FILE= "MyPrfDB";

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
     * A key that was never stored reads as false, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // These four values feed the detail screen extras, the title, the GIF asset lookup and the
        // spoken text on cancel.
        ejercicioName = (getResources().getString(R.string.barra_m3_17));
        ejercicioDesc = (getResources().getString(R.string.Desc_barra_m3_17));
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo ="Ty7tQLXEha4";

        //Estas propiedades son para poner titulo e imagen al ejercicio.
        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        // Leemos el GIF y comenzamos la animación
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is loaded from assets as raw bytes; if the asset cannot be opened, the exception
        // is swallowed and the view simply has no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final copies of the exercise fields, captured by the info listener below and sent as
        // extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        // Opening the details halts the GIF and sets isPaused, so the countdown stops on its next
        // tick and waits for the continue button.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView img = (ImageView) findViewById(R.id.ejer24);
        img.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds. It gives both the first timer length (35 * 1000 = 35000 ms) and the
        // progress divisor (35 * 10 = 350).
        duration = Integer.parseInt("35");

        ImageView imageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pone en Pausa el GIF y mueve los datos a la ventana Informacion
                gifImageView.stopAnimation();

                // Only the flag is set here; the timer notices it on its next tick, at most about
                // 100 ms later.
                isPaused = true;

                DialogInfoSuperSet superset = new DialogInfoSuperSet(MainActivity24.this);

            }
        });
        // Ads inicio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and when it is
        // false a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                };
            };

        }else{
            setUpBottomBanner();
        };

        //ADs fin

        ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause. It restarts the GIF, clears both flags and replaces the timer
        // with one that runs for the saved timeRemaining.
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Reanuda el GIF y asigna variables a false
                isPaused = false;
                isCanceled = false;

                // Inicia el contador con el tiempo restante
                long timeElapsed = timeRemaining;
                // Any earlier timer is cancelled, and a new one is built from the saved remaining
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, so a resumed count keeps updating
                // timeRemaining and can be paused again the same way.
                countDownTimer = new CountDownTimer(timeElapsed, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress scales milliseconds left against the full duration:
                            // 35000 / 350 = 100 at the start, 17500 / 350 = 50 halfway, and 0 in
                            // the final 350 ms.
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

                // Comprueba si voz esta activo
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
            }
        });


        // Evento para poner el GIF en pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pause keeps timeRemaining at its last value, because the tick that sees isPaused cancels
        // without writing to it.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Comprueba si esta activa la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }

                isPaused = true;
            }
        });

        // Evento boton cancelar
        ImageView left = (ImageView) findViewById(R.id.left);
        // Cancel sets both flags so the timer stops. It speaks the pause text joined to the
        // exercise name, opens Pause_24 with no transition animation and finishes this activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Comprueba si esta activa la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }

                // Inicia la actividad Pausa
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Esconde el boton derecho
        ImageView imgButton = (ImageView) findViewById(R.id.right);
        // This screen has no forward navigation button, so the right arrow is removed from the
        // layout.
        imgButton.setVisibility(View.GONE);


        ImageView imageViewCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Closing asks for confirmation through DialogCerrarRutina and halts the GIF and the
        // countdown while the dialog is open.
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, after pausing the
                // exercise.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created here in onCreate. Clicks are delivered only after onCreate
        // returns, so every listener that calls initQueue finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity24.this);

        // Start countdown timer
        long timeElapsed = duration * 1000;
        countDownTimer = new CountDownTimer(timeElapsed, 100) { // Update the progress bar every 100 ms
            public void onTick(long millisUntilFinished) {
                // Canceling from inside onTick stops the timer without calling onFinish, so a
                // paused or canceled run never plays the end whistle or voice.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the percentage of time remaining
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Inicia el anuncio intersticial y solicita uno nuevo
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    };

    /**
     * The GIF runs only while the activity is visible. Stopping it does not touch the countdown
     * flags.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the same confirmation dialog as the close button and
     * pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        // show the Dialog
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity24.this); // pass the current activity context
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer reaches zero without being canceled. It zeroes the bar, shows the end
     * text, stops the GIF, then plays the whistle and voice if their preferences allow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // The whistle preference, like voice, defaults to true when unset.
        if(sharedPref.getBoolean("pito", true)){
            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
        }

        // Comprueba si voz esta activo
        if(sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue (text);
        }

    };

    /**
     * Builds a request that marks DEVICE_ID as a test device and starts loading an interstitial in
     * the background.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner. It is called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * The banner's resume and pause follow the activity lifecycle; the null checks cover a banner
     * view that was not found.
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

    /**
     * The timer is cancelled so that no tick or finish callback touches views or TTS after the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialog - Cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside tap, with the same
            // effect as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarImageView = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens the level's class list, shows the interstitial for non-monthly users
            // and marks the run canceled before the dialog is dismissed and the activity finishes.
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            };
                        };

                    }else{
                        mInterstitialAd.show();
                    };
                    // The timer cancels on its next tick. Then the dialog is dismissed and this
                    // activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog. isPaused stays true, so the countdown stays
            // stopped until the screen's own continue button is pressed.
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

/*
 * Runs a ten-second rest countdown before the next exercise of a six-exercise giant set, showing
 * that exercise's title and looping GIF. When the countdown ends it can play a whistle and speak
 * the exercise name, depending on two settings, then opens MainActivity6. The buttons and
 * lifecycle callbacks share the flags isPaused and isCanceled and the last remaining time. A tick
 * that sees either flag cancels its own timer, and the continue button starts a new timer from the
 * time left. Ads are loaded only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * Name of the preference file that holds subscription flags; the exercise settings "pito" and
     * "voz" are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; the progress bar formula divides by duration * 10, so the bar runs
     * from 100 down to 0 whatever this value is.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Opens the file with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no stored subscription state sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is stored before this call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;

    /**
     * Set by every button that leaves or interrupts the rest; the running timer checks it on each
     * tick rather than being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen for good, so a timer still pending cannot later reach
     * onFinish and open a second screen.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick that is not paused, so it keeps the last shown value (within 100 ms)
     * for the continue button to restart from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart uses it to resume
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is spoken when going back to MainActivity5; ejercicioName is shown, spoken on
     * finish and sent to the detail screen.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m3_7);
        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        ejercicioGif = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";

        final TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory because the view takes a byte array. On
            // IOException the view simply stays empty.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Imagenes del 1 al 6
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        //Se le asigna color ROJO para identificar el ejercicio actual
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Imagen izquierda
        ImageView left = (ImageView) findViewById(R.id.image);
        left.setImageResource(R.drawable.clases_b_03);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        infoEjer.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving makes the next tick cancel the timer. On return onStop
                // saw isPaused and left resumeOnStart false, so the rest stays paused until
                // continue is pressed.
                isPaused = true;

                Intent i = new Intent(Pause_6.this, DetailActCls.class);
                //Parametros que viajan a DetailActCls.class
                i.putExtra("titulo", titulo); //Datos String
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        // Suscripción
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides: when true the banner is hidden (the nested checks set the
        // same GONE again), and when false a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //Mensual
            mBottomBanner.setVisibility(View.GONE); //Si el usuario se subcribe ya no se muestran los adds
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {//Semestral
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //Anual
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner(); //sino se muestran los adds
        }

        //textview Pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo
        duration = Integer.parseInt("10"); //Donde de coloca los seg de descanso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Milliseconds
        long mils = duration * 1000L;

        //boton info clases
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dialog
                gifImageView.stopAnimation();
                // The dialog is created only for display; pausing here means the rest does not
                // continue behind it.
                isPaused = true;
                DialogInfoGiantSet dialog = new DialogInfoGiantSet(Pause_6.this);
            }
        });

        //Countdown
        countDownTimer = new CountDownTimer(mils, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9,950 ms left shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7,500 ms left gives progress 75 and
                    // 10,000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how the pause and navigation buttons stop
                    // the countdown, at most one tick later.
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true, so with no stored preference the whistle plays
                // and the name is spoken.
                if (sharedPref.getBoolean("pito", true)) {
                    //Pito
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                //cambiar a proximo pantalla
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from MainActivity6 does not return to this rest.
                finishAffinity();
            }
        }.start();

        //btncerrar
        ImageView buttonCerrarCls = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once; the countdown is paused while it is
                // open.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //btncompartir
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Leaving through the chooser triggers onStop, but isPaused is already true, so
                // the rest does not resume automatically on return.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler also runs from onStart after an interrupted countdown, so returning
                // to the app speaks this phrase when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    String text = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before cancelling. If the timer never ticked, this is still 0 and the
                // new timer finishes almost at once.
                long continueTime = timeRemaining;
                if (countDownTimer != null) {
                    // Stops any old timer so two timers cannot both reach onFinish and open
                    // MainActivity6 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(continueTime, 100) { //100 es para que funcione el efecto gradual
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as the base, not the resumed time, so the bar
                            // continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        //voz
                        if (sharedPref.getBoolean("pito", true)) {
                            //Pito
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        //cambiar  siguiente pantalla
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick and
                // timeRemaining keeps the value for continue.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //izquierda MainActivity5
        ImageView buttonLeftCls = (ImageView) findViewById(R.id.left);
        buttonLeftCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from scheduling an automatic resume
                // while this screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the countdown's own finish, only this screen is closed here.
                finish();
            }
        });

        //derecha MainActivity6
        ImageView buttonRightCls = (ImageView) findViewById(R.id.right);
        buttonRightCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Anuncios
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial now so it can be shown from the exit dialog; onAdClosed
        // above loads a fresh one after each showing.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, which restarts the countdown from
            // timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is recorded for resumption; a user-paused rest
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, so no finish or navigation
            // happens while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of closing the screen, and the rest pauses
        // while it is shown.
        final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Class DialogCerrar
    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog with three buttons. The close and keep-resting buttons only
         * dismiss it and leave the rest paused; the exit button leaves the workout.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog openDialog = new Dialog(context);
            openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back also dismisses it, with the countdown still
            // paused.
            openDialog.setCancelable(true);
            openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            openDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Attribs
            final ImageView cerrarDialog =
                    (ImageView) openDialog.findViewById(R.id.buttonCerrar);
            final Button salirRutina =
                    (Button) openDialog.findViewById(R.id.buttonSalir);
            final Button continuarRutina =
                    (Button) openDialog.findViewById(R.id.buttonContinuar);

            //btncerrar
            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDialog.dismiss();
                }
            });

            //btnsalir
            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to Clase10ActivityEntreno14. Setting isCanceled below stops the
                    // paused timer from being resumed by onStop/onStart.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno14.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {//Mensual
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {//Semestral
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //Anual
                            }
                        }
                    } else {
                        // Shown only for users without the monthly flag, matching the banner rule
                        // in onCreate.
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    openDialog.dismiss();
                    finish();
                }
            });

            //btncontinuar descanso
            continuarRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openDialog.dismiss();
                }
            });

            openDialog.show();
        }
    }

    // AD REQUEST
    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // BOTTOM BANNER AD
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd; both callbacks are empty, so the banner behaves
        // the same with or without it.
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
        // Forwards the activity lifecycle to the banner. The null check covers a layout without
        // the banner view.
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
            // Releases the banner's resources with the activity.
            mBottomBanner.destroy();
        }
    }
}

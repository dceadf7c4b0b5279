/*
 * Runs a 60-second rest countdown before an exercise. It shows the exercise title and an animated
 * GIF read from assets, with the seconds left as text and a progress bar. When the countdown ends,
 * it can play a whistle and speak the exercise name, depending on two default preferences. It then
 * opens MainActivity12 and clears the task's stack. The buttons and lifecycle callbacks all work
 * through the shared isPaused and isCanceled flags. A running timer cancels itself on its next
 * tick once either flag is set, and Continue builds a new timer from timeRemaining. The bottom
 * banner and the exit interstitial are used only when the monthly subscription flag stored in
 * PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    private GifImageView gifImageView;


    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private TextView textView;

    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Shared by every timer instance and every button. Either flag being true makes the current
     * timer cancel itself at its next tick rather than at once. isCanceled marks that the user
     * left this screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. Continue restarts from this value, so a paused rest
     * loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically. A
     * rest the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    String ejercicioName;
    /**
     * Spoken by the backward button. It is loaded from the same string resource as ejercicioName,
     * so back and forward speak the same text.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Subscription flags are kept in this private file, separate from the default preferences that
     * hold the sound and voice switches.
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
     * A key that was never saved reads as false, which counts as not subscribed, so ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean subscribeValue) {

        // commit writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(itemName, subscribeValue).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //evita el giro
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for the GIF view. If the file cannot be opened, the
        // exception is caught and the rest of the screen still sets up without an animation.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);

            //inicia la animación del GIF
            gifImageView.startAnimation();

        } catch (final IOException ex) {
        }


        //numero ejercicio
        ImageView number = findViewById(R.id.ejer12);
        number.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the drawable's own colours with the red colour while keeping its shape.
        number.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //image
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //boton info
        final String titleEj = ejercicioName;
        final String descEj = ejercicioDesc;
        final String imgEj = ejercicioGif;
        final String videoEj = ejercicioVideo;

        LinearLayout iconoInfoEjercicio = findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF name and video id. The timer is
        // flagged paused first, so after returning the rest only continues when Continue is
        // pressed.
        iconoInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titleEj);
                intent.putExtra("desc", descEj);
                intent.putExtra("gif", imgEj);
                intent.putExtra("video", videoEj);
                startActivity(intent);

            }
        });




        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: true hides the banner and false loads it. The nested
        // biyearly and yearly checks only set GONE again and never load an ad.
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

        //texto pause
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both treated
        // as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "60";
        // Rest length in seconds, used both for the starting time and as the divisor in the
        // progress formula.
        duration = Integer.parseInt(seconds);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        // objetos para pronunciar el/los el/los Namen de los ejercicios
        ttsManager = new TTSManager();
        // Initialised here so it exists before any button or the timer's end queues speech.
        ttsManager.init(this);

        // The cast makes the multiplication use long arithmetic: 60 becomes 60000 ms.
        long durationInMillis = (long) (duration) * 1000; // cast one of the operands to long
        long millisInFuture = durationInMillis;
        // Ticks every 100 ms, so a pause takes effect within one tick.
        long countDownInterval = 100;


        //boton i
        ImageView iconoInfo = findViewById(R.id.buttonInfoClases);
        iconoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Shows the info dialog with the timer flagged paused; the dialog object is not
                // kept.
                new DialogInfoClase9Entreno4(Pause_12.this);
            }
        });


        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                // Pausing works by letting the timer stop itself here instead of being cancelled
                // directly by each button.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, e.g. 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 gives 50
                    // and 599 gives 0: a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                // Suena el pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Pronuncia el nombre del proximo ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                //set 0 progress
                progressBar.setProgress(0);
                // inicia el siguiente ejercicio
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Finishes this activity and every activity below it in the task with the same
                // affinity, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();


        // Boton x
        ImageView iconoCerrar = findViewById(R.id.buttonClose);
        iconoCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. The timer is flagged
                // paused while it is open.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_12.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });



        //boton Share
        ImageView iconoShare = findViewById(R.id.buttonShare);
        iconoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Sharing pauses the rest as well. The user resumes with Continue after coming
                // back.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });



        // boton Continue
        ImageView FabButtonContinuar = findViewById(R.id.continuar);
        FabButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spoken confirmation of resuming, only when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Starts from the last recorded tick value, not from the full duration.
                long durationInMillis = timeRemaining;
                long millisInFuture = durationInMillis;
                long countDownInterval = 100;

                // Cancelling any existing timer stops a second one from running alongside it when
                // Continue is pressed while the countdown is still going.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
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
                    // Ends the same way as the first timer: optional whistle and name, then the
                    // next exercise with the task cleared.
                    public void onFinish() {

                        // Pronuncia el nombre del proximo ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        // inicia el siguiente ejercicio
                        Intent i = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // boton pause
        ImageView FabButtonPause = findViewById(R.id.pausa);
        FabButtonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the timer stops at its next tick and timeRemaining keeps
                // that tick's value for Continue.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });

        //boton backward
        ImageView FabButtonBackward = findViewById(R.id.left);
        FabButtonBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer at its next tick so it cannot open
                // the next exercise after this screen is left. Only this activity is finished,
                // unlike on timer end.
                isPaused = true;
                isCanceled = true;

                // Pronuncia el nombre del ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //boton forward
        ImageView FabButtonForward = findViewById(R.id.right);
        FabButtonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest. The timer is stopped through the flags, and MainActivity12 opens
                // without waiting for the countdown.
                isPaused = true;
                isCanceled = true;

                // Pronuncia el nombre del proximo ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });




        //intersticial ad
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this.getApplicationContext());
        // Defining the AdUnit of our Interstitial
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a fresh ad after each close so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }

        });

        // request Interstitial
        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // resumeOnStart is cleared before clicking, so the automatic resume happens only once per
        // stop. Clicking reuses the Continue logic, including its spoken phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is paused and marked for resuming. The timer
        // is cancelled directly because no tick arrives in between.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves the screen directly. It opens the exit
        // dialog and pauses instead.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_12.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }


    // Interstitial call
    private void requestNewInterstitial() {

        // Every request includes the DEVICE_ID constant as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loaded only for users whose monthly flag is false, as decided in onCreate.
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

    //banner ad
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            // Runs whenever the view exists, including when it is hidden for subscribers.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


    /**
     * Exit confirmation. Closing or continuing only dismisses the dialog and leaves the timer
     * paused. Leaving cancels the rest and ends this screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets the back key or an outside touch dismiss it, also leaving the
            // countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Solicitar layout sobre jercicio
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Capturar Boton cerrar ventana
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            // Capturar Boton salir rutina
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            // Capturar Boton Continuar rutina
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // Botón cerrar ventana
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the countdown; the Continue button on the screen
                    // does.
                    dialog.dismiss();
                }
            });

            // Botón para regresar al main
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to Clase13ActivityEntreno11. The interstitial is shown only when the
                    // monthly flag is false.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno11.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Makes any still-running countdown cancel on its next tick so it can't start
                    // the next exercise after the user has left. Then the dialog is dismissed and
                    // this activity finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });


            // Botón para continuar con la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // Like the close icon, this only dismisses. The rest stays paused until Continue
                // is pressed on the screen.
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Mostrar cuadro de diálogo
            dialog.show();


        }

    }


}

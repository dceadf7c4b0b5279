/*
 * Runs a 60-second rest countdown before an exercise in a workout sequence, showing the exercise
 * name, an animated GIF from the assets and a draining progress bar. When the countdown ends it
 * can whistle and speak the exercise name, then opens MainActivity21 and clears the task. The
 * timers and the buttons share isPaused, isCanceled and timeRemaining: each running CountDownTimer
 * checks the two flags on every tick and cancels itself, and the continue button builds a new
 * timer from timeRemaining. onStop pauses a running timer and marks it to resume, and onStart
 * resumes it by clicking the continue button in code. The bottom banner ad loads unless the
 * monthly subscription flag is true in the "MyPrfDB" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" flag (gates the whistle) and the "voz" flag (gates
     * every spoken word); both count as true when absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Length of the countdown in seconds; used both to build the timer length and to scale ticks
     * into progress values.
     */
    private int duration;
    private GifImageView gifImageView;

    //Ejercicio//

    String ejercicio0Name;
    /**
     * Spoken when the countdown finishes and by the next button; ejercicio0Name, given the same
     * string in onCreate, is spoken by the back button instead.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * A running timer checks these flags on every 100 ms tick and cancels itself once one is set.
     */
    private boolean isPaused = false;
    /**
     * Set by back, next and the dialog's exit button; while it is true onStop will not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; a tick that sees a flag set
     * cancels without updating it, so a resume starts from that earlier value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continue is pressed; onStop cancels whichever timer is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a timer was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;

    ///Ads//

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    ///COMPRAS//

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns false when the product id has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String product_id){
        return getPreferenceObject().getBoolean(product_id,false);
    }
    /**
     * commit writes synchronously; its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String isPremiumPurchased,boolean value){
        getPreferenceEditObject().putBoolean(isPremiumPurchased,value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicio//

        ejercicio0Name = getResources().getString(R.string.barra_m9_10);
        ejercicioName = getResources().getString(R.string.barra_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_10);
        // Asset file name, loaded into the GIF view below and passed to the detail screen.
        ejercicioGif = "barra_m9_10.gif";
        ejercicioVideo = "ochDgxyniyw";

        ImageView ejercicio = findViewById(R.id.ejer21);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(
                ContextCompat.getColor(
                        getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN
        );

        // Final local copies captured by the info listener and sent as extras.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(titleText);

        //GIF IMAGEN//

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory; on an IOException the view gets no bytes, but later
        // startAnimation and stopAnimation calls still run against it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // continue without the animation
        }

        // Opens the detail screen and pauses; because isPaused is already true when onStop runs,
        // no automatic resume is armed, so the user must press continue on return.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; //Activar Pausa
                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titleText);
                i.putExtra("desc", descText);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        ImageView imageView = findViewById(R.id.image);//GENERAL
        imageView.setImageResource(R.drawable.clases_b_09);

        ///ADS///

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: any true monthly flag hides it, and the
        // biyearly and yearly checks run only inside that branch, where the banner is already
        // gone.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /////ENTRENO/////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds gives durationMillis = 60000.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so shrinking progress drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // CUENTA ATRÁS

        long durationMillis = (duration * 1000);

        // Shows the info dialog and pauses the countdown; closing the dialog does not resume it.
        ImageView INFO = findViewById(R.id.buttonInfoClases);
                INFO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; //Activar Pausa
                new DialogInfoClase9Entreno11(Pause_21.this);
            }
        });

        // Ticks every 100 ms. Example: with 45300 ms left the text shows 45 and progress is 45300
        // / (60 * 10) = 75, so the full 60000 ms maps to 100.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {

                // cancel() inside a tick stops later ticks, so any pause takes effect within about
                // 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division; the cast cannot overflow because the result is at most 100
                    // for this duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Whistle and voice both play before navigation, and progress is zeroed because
                // the last tick may have left a small value.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String word = ejercicioName;
                    ttsManager.initQueue(word);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task that share its affinity, so
                // back from the next screen does not return here.
                finishAffinity();
            }
        }.start();

        // FIN CUENTA ATRÁS


        ImageView cerrar = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; the dialog's continue and close buttons only dismiss
        // it, so the countdown stays paused until the on-screen continue is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true; //Activar Pausa

            }
        });

                // Pauses and opens the system chooser with a plain-text store link.
                ImageView BOTTONSare = findViewById(R.id.buttonShare);
                BOTTONSare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gifImageView.stopAnimation();
                                isPaused = true; //Activar Pausa

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, "Share with"));

                            }
                        });

                // Resumes the countdown from timeRemaining. Example: paused at 23450 ms, a new
                // 23450 ms timer starts and the first tick shows 23 and progress 39.
                ImageView Continuar = findViewById(R.id.continuar);
                Continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        if (sharedPref.getBoolean("voz", true)) {

                            String word = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(word);
                        }
                        gifImageView.startAnimation();

                        isPaused = false;//Desactivar Pausa
                        // Both flags must be false, or the new timer would cancel itself on its
                        // first tick.
                        isCanceled = false; // Reset isCanceled to false
                        long remaining = Pause_21.this.timeRemaining; // Get the remaining time when paused

                        // RESUME
                        if (countDownTimer != null) {
                            // Cancels the old timer first, so two timers never tick and write
                            // timeRemaining at once.
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first timer; progress is still scaled
                        // by the full duration, so the bar continues from where it stopped instead
                        // of refilling.
                        countDownTimer = new CountDownTimer(remaining, 100) {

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

                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String word = ejercicioName;
                                    ttsManager.initQueue(word);
                                }
                                progressBar.setProgress(0);

                                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        // Only sets the flag; the running timer notices it on its next tick. timeRemaining keeps
        // the value used by continue.
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; //Activar Pausa

                if (sharedPref.getBoolean("voz", true)) {

                    String word = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(word);
                }
            }
        });

        // Setting both flags stops the timer and keeps onStop from arming a resume; it then
        // returns to MainActivity20 and finishes only this activity.
        ImageView Back = findViewById(R.id.left);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String word = ejercicio0Name;
                    ttsManager.initQueue(word);
                }

                Intent i = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

                // Skips the rest of the countdown and moves on to MainActivity21 without the
                // whistle.
                ImageView NEXT = findViewById(R.id.right);
                NEXT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {

                            String word = ejercicioName;
                            ttsManager.initQueue(word);
                        }

                        Intent i = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF animates even while the countdown
        // is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue handler, so the continue word is spoken too when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked to resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {// BOTÓN ATRÁS: muestra el diálogo de cerrar rutina en lugar de salir
        // Does not call super, so the back key never leaves directly and only opens the exit
        // dialog.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true; //Activar Pausa
    }

    ///DIALOGO CERRAR RUTINA///

    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless exit dialog; because it is cancelable, tapping outside or
         * pressing back also dismisses it without resuming the countdown.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking cancel makes sure no tick keeps running before the activity finishes
                    // and the class screen opens.
                    isCanceled = true; // Set isCanceled to true
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    ///ADS///

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect.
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
        // Forwards lifecycle events to the banner so it pauses and resumes ad activity with the
        // screen and releases its resources on destroy.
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
}

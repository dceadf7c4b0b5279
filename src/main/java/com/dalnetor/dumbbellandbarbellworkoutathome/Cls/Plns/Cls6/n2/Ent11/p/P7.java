/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title, an animated GIF
 * and an image, then counts down 40 seconds on a text field and a progress bar. When the countdown
 * ends it can whistle and speak, then moves on to the next screen. The pause, continue, previous,
 * next, info, share and close controls all set the shared isPaused and isCanceled flags; the
 * running timer checks them on every tick and cancels itself, and continuing builds a new timer
 * from the last recorded remaining time. onStop and onStart reuse that continue path to suspend
 * and resume the countdown, and the bottom ad banner loads only when none of three stored
 * subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";  //file to store appsubs
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //Device used for testing
    private AdView mBottomBanner;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the divisor that scales remaining milliseconds to
     * progress-bar units.
     */
    private int duration;
    private TextView textView;
    /**
     * isPaused stops the countdown but allows resuming; isCanceled also marks the step as
     * abandoned. onStop checks both flags, so it only saves a resume request for a countdown that
     * was actually running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    //file to store app subscription
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the reads and writes below all go through this same
        // named file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription id that was never stored reads as false, so an unknown id counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }

    public void saveSubscribeItemValueToPref(String subscriptionId, boolean value) {
        // commit writes synchronously; its boolean result is not checked here.
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Establecer orientación en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog also freezes the GIF and pauses the countdown; only the
        // continue control restarts it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(P7.this);
            }
        });

        //Valores de variables según ejercicio
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // Asset file name for the GIF and a video id; both are only passed on to the detail
        // screen, and the GIF name is also loaded below.
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        // Final copies let the anonymous info listener capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video = ejercicioVideo;

        //Agregar título según ejercicio
        TextView textView3 = (TextView) findViewById(R.id.titulo);
        textView3.setText(ejercicioName);

        //Mostrar Gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before display; if reading fails, the exception
        // is swallowed and the view stays empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //Mostrar elemento posición
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // Tints this step's position marker with colorRojo through SRC_IN, so only the icon's
        // shape takes the color.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Mostrar imagen del ejercicio
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //Mostrar información del ejercicio al dar click en el botón info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //banda inferior para anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if the monthly, biyearly or yearly flag is true, checked in that
        // order; only when all three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its shrinking value is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Proceso de inicio del ejercicio
        long counter = duration*1000;
        countDownTimer = new CountDownTimer(counter, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing by duration×10 maps the remaining time onto 0–100, for example
                    // 40000/400 = 100 at the start, 20000/400 = 50 halfway and 0 at the end.
                    int i = (int)((millisUntilFinished)/(duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }else{
                    // A paused or canceled state makes the timer stop itself on its next tick;
                    // timeRemaining keeps the last running value.
                    cancel();
                }
            }

            public void onFinish() {

                // The "pito" and "voz" settings default to true when they are unset, so the
                // whistle and the voice are on unless turned off.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // next step M7 becomes the only screen.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown and the countdown is paused, which keeps the timer
                // from advancing while the user decides.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store link as plain text through a chooser; the countdown stays
                // paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String path = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String shareBody = path;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        final ImageView scontinuar= (ImageView) findViewById(R.id.continuar);
        scontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one starts from timeRemaining, so two
                // timers never tick at once on the shared fields.
                long counter = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and finish logic of the first one, but its length is
                // only the remaining time rather than the full 40 seconds.
                countDownTimer = new CountDownTimer(counter, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int i = (int)((millisUntilFinished)/(duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView spausa = (ImageView) findViewById(R.id.pausa);
        spausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the timer notices it on its next tick and cancels
                // itself, so up to one more 100 ms interval may pass.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }

            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the current timer stops on its next tick and onStop
                // does not schedule a resume for this finishing screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name (ejercicio0Name) before going back to
                    // M6.
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Skipping forward announces the current exercise name and opens M7 without
                    // waiting for the countdown to finish.
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on first launch, after onCreate has assigned gifImageView;
        // resumeOnStart is false then, so nothing is resumed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it speaks the continue
            // message and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and flagged for resuming; one the user already
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation through the close dialog instead of leaving, and it
        // pauses the countdown.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressWarnings("unused")
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog with a transparent background in its constructor.
         * The close and continue buttons only dismiss it and leave the workout paused; the exit
         * button ends the routine.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the step as canceled first keeps onStop from saving a resume request
                    // while the class overview Clase6Nivel2Entreno11 is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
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

    //Banda inferior para anuncios
    private void setUpBottomBanner() {
        final AdRequest.Builder builder = new AdRequest.Builder();
        // Requests are built with DEVICE_ID registered as a test device, so that device is served
        // test ads.
        AdRequest adRequest = builder.addTestDevice(P7.DEVICE_ID).build(); //to get test ads on this device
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
        // mBottomBanner is assigned in onCreate, before onResume, onPause and onDestroy can run;
        // the banner's resume, pause and destroy calls follow the activity's lifecycle even when
        // the banner is hidden.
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

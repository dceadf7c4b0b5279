/*
 * Runs a 60-second rest countdown between two exercises of a workout sequence. It shows the
 * upcoming exercise's title and animated GIF, and offers buttons for info, pause, continue, share,
 * close and skipping in either direction. A CountDownTimer ticking every 100 ms drives the digits
 * and the progress bar. Every button and lifecycle callback shares the isPaused and isCanceled
 * flags, and any tick that sees either flag set cancels its own timer, which is how pausing works.
 * Continuing builds a fresh timer from timeRemaining. When the countdown ends it can whistle and
 * speak the next exercise, then starts MainActivity13 and calls finishAffinity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; it is opened with mode 0,
     * which is private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Looks the preferences file up again on every call instead of caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Hands out a new editor on each call, so changes take effect only when that same editor is
     * committed.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private AdView mBottomBanner;/////BANNER//////////

    //The private variables
    private GifImageView gifImageView;
    /**
     * Set by every button that overlays or leaves the screen, and by onStop for a running
     * countdown. Only the continue listener clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by both arrows and by the dialog's exit button. Like isPaused, it is cleared only by the
     * continue listener.
     */
    private boolean isCanceled= false;

    /**
     * Last millisUntilFinished seen by an unpaused tick. A restarted countdown begins from this
     * value, so up to 100 ms since that tick is given back.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop paused a countdown that was running. onStart then resumes it, while a
     * pause made by the user stays paused.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used to scale the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /////////////////Variables a transmitir////////////
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Returns false for a key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        boolean value = pref.getBoolean(key, false);
        return value;
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(key, value);
        // commit writes synchronously before returning.
        edit.commit();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when moving back with the left arrow. ejercicioName is the
        // upcoming exercise used for the header and the end or right-arrow announcement.
        ejercicio0Name=getResources().getString(R.string.barra_m7_14);
        ejercicioName=getResources().getString(R.string.man_m6_3);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif="man_m6_3.gif";
        ejercicioVideo="OARzmxR_B08";
        TextView cabecera = (TextView) findViewById(R.id.titulo);
        cabecera.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. If the asset cannot
        // be read, the view stays blank and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] readBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(readBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //This can safely be ignored
        }

        ImageView navIcon = (ImageView) findViewById(R.id.ejer13);
        navIcon.setImageResource(R.drawable.ic_ejercicios);
        navIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView myImage = (ImageView)findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_b_09);

        //Detail act cls, en el boton i
        final String titulo =  ejercicioName;
        final String desc =  ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;

        LinearLayout infoclicables3 = (LinearLayout) findViewById(R.id.info);
        // Opening details sets isPaused, so the next tick cancels the timer. onStop then sees
        // isPaused already set and does not mark a resume, so the countdown stays stopped after
        // returning until continue is pressed.
        infoclicables3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pausa gif apenas se abala
                gifImageView.stopAnimation();
                isPaused = true;
                Intent activity = new Intent(Pause_13.this, DetailActCls.class);

                activity.putExtra("titulo", titulo);
                activity.putExtra("desc", desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);

                startActivity(activity);
            }
        });

        /////////////////BANNER/////////////////

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and requesting an ad. The nested
        // checks apply the same GONE visibility again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: duration is 60, so millisInFuture is 60000. Each tick divides by duration*10 =
        // 600, so 45000 ms left gives progress 75. The text shows 45000/1000 = 45, and the
        // division truncates, so 44950 ms shows 44.
        final String timer = "60";
        duration= Integer.parseInt(timer);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);////////Rotar 180 grados
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised here, before any initQueue call from the timer or the buttons.
        ttsManager.init(this);
        long millisInFuture = duration*1000;


        ImageView infoClases = findViewById(R.id.buttonInfoClases);

        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept. The pause takes effect at the timer's next tick.
                new DialogInfoClase9Entreno4(Pause_13.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                // A paused or cancelled state is detected here rather than by the buttons
                // themselves. The timer cancels itself and leaves timeRemaining at the last
                // unpaused value.
                if (!isPaused && !isCanceled) {
                    //do something every 100 ms
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            public void onFinish() {
                // Both the "pito" and "voz" preferences default to true when unset, so a fresh
                // install whistles and speaks.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                progressBar.setProgress(0);

                //finalisiert den timer
                Intent activiti = new Intent(Pause_13.this, MainActivity13.class);

                startActivity(activiti);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and the activities beneath it with the same
                // affinity, so Back from the next exercise does not return here.
                finishAffinity();

            }
        }.start();


        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog itself. The countdown is then paused and stays
                // so whether the dialog is dismissed or cancelled.
                DialogCerrarRutina cdt = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it remains paused after the chooser closes.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Resumes the countdown from the remaining time
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before the timer restarts. This also happens when onStart
                // triggers this click after an automatic pause.
                if(sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded tick. If no tick has been recorded yet, this is
                // the field's initial 0.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled first so that two timers cannot both tick and both
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled by the full duration, so the bar continues
                            // from where it stopped. For example, 30000 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    // Same end-of-countdown path as the first timer: optional whistle and speech,
                    // then MainActivity13 with finishAffinity.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);

                        //finalisiert den timer
                        Intent activiti = new Intent(Pause_13.this, MainActivity13.class);

                        startActivity(activiti);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ///Aca pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; the next tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick.
                // finish closes only this activity, unlike the end of the countdown.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent activity = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity13, announcing the
                // same exercise name the countdown's end would.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent activity = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();


            }
        });
    }

    /**
     * onStart also runs on the first launch, when resumeOnStart is still false, so only the GIF
     * starts. After an automatic pause, the continue button's own click restarts the timer.
     */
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
        // Only a countdown that is actually running is paused here and marked for resuming, so a
        // user pause or a cancelled countdown is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The gif stops here too. A running countdown is paused above, so it does not run while
        // the activity is hidden.
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close-routine dialog and pauses, instead of leaving the screen.
     */
    @Override
    public void onBackPressed(){

        DialogCerrarRutina cdt = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog inside its constructor; callers need not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            //final Dialog is for stopping the dialog on screen when required.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by Back or an outside tap, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            Cerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exiting marks the countdown cancelled, closes this screen and opens
            // Clase9ActivityEntreno4.
            Salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    isCanceled = true;
                    finish();

                    Intent activity = new Intent(getApplicationContext(), Clase9ActivityEntreno4.class);

                    startActivity(activity);

                }
            });
            // Dismisses only. The countdown stays paused until the screen's continue button is
            // pressed.
            Continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests a banner ad with the test device registered and attaches a listener whose callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        //Anuncios de BottomBanner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); /////BANNER/////
        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);
        //Cargar un listener
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Resumes the banner along with the activity, if the banner view was found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause() {

        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

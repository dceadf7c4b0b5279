/*
 * Runs a 60-second rest countdown before the next exercise of a workout. It shows that exercise's
 * title and looping GIF, speaks cues through a text-to-speech helper and, when time runs out,
 * opens MainActivity21 and clears the task. Pausing is cooperative: buttons, the back key and
 * onStop set isPaused or isCanceled, and each timer cancels itself at its next tick once it sees
 * either flag. timeRemaining keeps the last ticked value, so the continue button can start a fresh
 * timer from there. The side arrows jump to the previous or next exercise screen, and a bottom
 * banner ad is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 60 in onCreate; it also scales the progress bar value in
     * every onTick.
     */
    private int duration;
    private TextView textView;
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the screen; only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set when navigating away so a still-running timer stops at its next tick rather than running
     * on toward onFinish.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0; // sirve para poder almacenar el tiempo que falta para finalizar,
    /**
     * Replaced by a new instance each time continue is pressed; onStop cancels whichever instance
     * is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was actually running, so onStart knows to
     * resume it; a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    //y lo uso en el metodo onClick() del button 'continuar'
    private SharedPreferences sharedPref;
    /**
     * Spoken by the left arrow when returning to the previous exercise, while ejercicioName is
     * spoken when moving on to the next one.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /*Configuración de Anuncios*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private GifImageView gifImageView;


    /*Verificar compra*/
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE; the same "MyPrfDB" file is read for subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    public boolean getSubscribeItemValueFromPref(String subscribeItemKey){
        // Keys never written read as false, so an unsubscribed user sees the banner by default.
        return getPreferenceObject().getBoolean(subscribeItemKey, false);

    }
    public void saveSubscribeItemValueToPref(String subscribeItemKey, boolean subscriprionState){
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subscribeItemKey, subscriprionState).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.man_m9_10);
        ejercicioName = getResources().getString(R.string.man_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_10);
        ejercicioGif = "man_m9_10.gif";
        ejercicioVideo = "8xUcnn-GH7U";

        TextView textTitle = (TextView) this.findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; if the asset can't be opened the
        // IOException is ignored and onCreate carries on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icono = this.findViewById(R.id.ejer21);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView nameClases=(ImageView)this.findViewById(R.id.image);
        nameClases.setImageResource(R.drawable.clases_b_09);


        /*event para el boton info de un link a detail_activity*/
        final String titleName = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Opening the detail screen sets isPaused first, so onStop does not set resumeOnStart and
        // the countdown stays paused after returning until continue is pressed.
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titleName);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        /*Configuracion de Anuncios*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Verificar si el usuario compro para poder mostrar o no banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // ... then we previously subscribed with monthly, bi-yearly or yearly and GOODBYE ADS
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) toggles, both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 60 seconds, so the first timer runs for 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so the shrinking fill retreats toward the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Initialised before any timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This is milliseconds: 60 * 1000 = 60000.
        long millisInFuture = (duration) * 1000;

        ImageView buttonInfoClases=(ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info dialog only pauses; nothing here resumes the countdown when the
                // dialog closes.
                isPaused = true;
                new DialogInfoClase9Entreno2(Pause_21.this);
            }
        });

        // Total of millisInFuture with a 100 ms tick interval; the anonymous subclass supplies
        // onTick and onFinish.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {


                // A paused or cancelled timer is not stopped from outside; it cancels itself here
                // on its next tick, at most about 100 ms later.
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds, e.g. 59900 ms displays "59".
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and values near the end give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every live tick so the continue button can restart from the last
                    // displayed point.
                    timeRemaining = millisUntilFinished;
                }else {
                    this.cancel();
                }
            }

            // Plays the whistle only when the "pito" preference is on.
            private void configuration() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
            }

            public void onFinish() {

                configuration();
                // The name of the next exercise is queued for speech before the screen switches.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity21 does not return to this rest screen.
                finishAffinity();
            }
        }.start();



        ImageView buttonClose=(ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the confirm-exit dialog and pauses the countdown; dismissing the dialog
                // does not resume it.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare=(ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share sheet; opening it pauses the countdown like the other
                // overlays.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView buttonContinuar=(ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Continuing starts a fresh timer from timeRemaining, after cancelling the
                // paused one.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Copied before cancelling, because the new timer's ticks overwrite timeRemaining.
                long continuar = timeRemaining;
                // Cancelling the previous instance keeps two timers from driving the text and bar
                // at once, for example when continue is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(continuar, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Same self-cancelling check as the first timer, so pause and cancel work
                        // on resumed countdowns too.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Repeats the whistle and voice steps of the first timer's onFinish, since
                        // that timer's configuration helper is private to its own anonymous class.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa=(ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it and cancels itself on its next
                // tick, leaving timeRemaining at the last displayed value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft=(ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the running timer stops before this activity finishes and
                // MainActivity20 takes over.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight=(ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the remaining rest and opens MainActivity21 directly; unlike onFinish this
                // uses finish(), so the screens below stay in the task.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF after onStop stopped it, including on first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it speaks the resume cue and
            // builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resumption; if it was already
        // paused or cancelled, this leaves it as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not call super; it shows the exit dialog and pauses, so leaving
        // requires the dialog's exit button.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            // Built and shown from the constructor; creating an instance is all a caller does.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);
            Button buttonClose2 = dialog.findViewById(R.id.buttonSalir);

            // The close icon and continue button only dismiss, leaving isPaused set, so the
            // countdown stays stopped until the screen's continue button is pressed.
            buttonClose.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonClose2.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before finishing, so a timer callback arriving
                    // afterwards cancels itself instead of changing the UI.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno9.class));

                }
            });
            buttonContinue.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /*Configuracion de Anuncios Google Ads*/
    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device with the ads SDK; both listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // along with the screen; it is null only if the view lookup failed.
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

/*
 * Runs a ten-second get-ready countdown before one exercise. It shows the exercise title and a
 * looping GIF, and counts down on a text label and a circular progress bar. When the countdown
 * ends it can play a whistle and speak the exercise name, then opens M5 and closes the task's
 * activities. The pause, continue, close, info and share controls and the back key share the
 * isPaused and isCanceled flags: a running timer cancels itself on its next tick once either flag
 * is set, and continue builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and restart it on return,
 * while left and right jump straight to M4 or M5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.DialogInfoClases6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity{

    /**
     * ejercicio0Name is spoken when moving left to M4, and ejercicioName is used as the title and
     * spoken on finish or moving right; here both are read from the same string resource.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * Names the private store that holds the subscription flags; the whistle and voice switches
     * are read from the default store held in sharedPref instead.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    /**
     * Set by every control that halts the countdown and by onStop; only the continue handler
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; while it is set, onStop does not
     * mark the countdown for resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;

    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the store in private mode (0) on every call rather than caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    /**
     * Any key that was never saved reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously before returning; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder to register a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before building the class info dialog;
                // the timer resumes only through continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno13 dialogCerrarRutina = new DialogInfoClases6Nivel1Entreno13(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        // If the asset can't be read, the IOException is caught with no action, so the image stays
        // empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // icono ejercicios
        ImageView buttonEjercicios = findViewById(R.id.ejer5);
        buttonEjercicios.setImageResource(R.drawable.ic_ejercicios);
        buttonEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // icono serie
        ImageView buttonImage = findViewById(R.id.image);
        buttonImage.setImageResource(R.drawable.clases_06);
        // These final copies let the click listener below capture the values it sends to the
        // detail screen.
        final String titleText = ejercicioName, descText = ejercicioDesc, gifName = ejercicioGif, videoId = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing makes the countdown cancel itself on its next tick while the detail
                // screen is in front.
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        //adMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
                else {
                    setUpBottomBanner();
                }
            }
        }
        //Cronometro
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at "10" rather than read from sharedPref, so duration is always 10 seconds.
        String durationPref = "10";

        duration = Integer.parseInt(durationPref);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the circular bar half a turn, which changes the point where its fill starts.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // iniciamos el TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // milisegundos que durará la cuenta
        long milisInFuture = duration*1000;
        // cada cuanto se ejecuta onTick()
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(milisInFuture,countDownInterval){
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the next tick cancels the timer instead of updating the
                // views, so timeRemaining keeps the last value from a running tick.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 7300 ms left shows "7".
                    textView.setText("" + millisUntilFinished / 1000);
                    // logica para calcular cuanto debe avanzar el ProgressBar circular
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);

                    timeRemaining = millisUntilFinished; // Update the time remaining

                } else {
                    cancel(); // Stop the countdown timer if paused or canceled
                }
            }

            public void onFinish() {
                    //si el pitido esta activo reproduce pitido
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    //si la voz esta activa reproduce voz
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }

                    progressBar.setProgress(0);

                    Intent intent = new Intent(P5.this, M5.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finishAffinity();
            }
        }.start();

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; if the dialog is dismissed, the countdown
                // stays paused.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown pauses while the share chooser is open; the text sent is fixed.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase, then restarts the GIF and clears both flags so the new
                // timer's ticks update the screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


                gifImageView.startAnimation();
                isPaused = false; // Reanudar el timer
                isCanceled = false;

                // For example, a pause at 4300 ms gives a new 4300 ms timer whose first progress
                // value is 43.
                long milisInFuture = timeRemaining; // Resume from the remaining time

                // Cancels the previous timer so only one drives the views, because a paused timer
                // stops itself only at its next tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer; duration is still 10, so
                // progress keeps the same scale of 100 down to 0.
                countDownTimer = new CountDownTimer(milisInFuture,countDownInterval){
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // logica para calcular cuanto debe avanzar el ProgressBar circular
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);

                            timeRemaining = millisUntilFinished; // Update the time remaining

                        } else {
                            cancel(); // Stop the countdown timer if paused or canceled
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only sets the flag: the running timer cancels itself at its next tick, up
                // to about 100 ms later, after recording the last remaining time.
                isPaused = true; // Pausar el timer
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags means the old timer's next tick cancels it instead of
                // updating the views of a closed screen.
                isPaused = true; // Pausar el timer
                isCanceled = true; // Stop the countdown timer if paused or canceled

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the left button but goes forward to M5 and speaks the current
                // exercise name.
                isPaused = true; // Pausar el timer
                isCanceled = true; // Stop the countdown timer if paused or canceled
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }




    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including returns from the detail or share screens,
        // even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the resume path, spoken phrase
            // included, is the same as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation from its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close and continue only dismiss the dialog; the countdown stays paused until
                    // continue is tapped on the main screen.
                    dialog.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit marks the countdown canceled, closes this screen and opens
                    // Clase6Nivel1Entreno13.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));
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

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; it shows the exit dialog
        // and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener's callbacks do
        // nothing.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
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
        // The banner follows the activity's lifecycle: it is resumed here and paused and destroyed
        // in the handlers below.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }

    }
}

/*
 * Runs the timed rest screen before one exercise. It shows the exercise title and a looping GIF,
 * counts 60 seconds down on a text field and a progress bar, then whistles or speaks according to
 * the "pito" and "voz" settings and opens MainActivity17. The isPaused and isCanceled flags are
 * shared by every button, the lifecycle callbacks and the timer: buttons only set them, and the
 * running timer cancels itself on its next tick. Resuming starts a fresh timer from timeRemaining,
 * and onStop and onStart use resumeOnStart to halt a running countdown while the screen is hidden
 * and restart it afterwards. A bottom banner ad is loaded unless a monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Name of the private preference file read by the subscription helpers below; it is separate
     * from the default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; the running timer reads it on each tick and
     * cancels itself, so a pause takes effect within about 100 ms rather than instantly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer still ticking stops itself and onStop does not arm
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was still running; onStart then clears it and
     * resumes, so a countdown the user paused stays paused when the screen returns.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Mode 0 opens the file private to the app; both helpers reopen it through the application
     * context on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never stored, so with no saved subscription the banner is treated
     * as not purchased.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(id, false);
    }
    /**
     * commit writes synchronously on the calling thread, so the value is stored by the time this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Valores ejercicio
        ejercicio0Name = getResources().getString(R.string.man_m9_7);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view is left empty and the screen carries on
        // without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifRes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifRes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ((ImageView) findViewById(R.id.ejer17)).setImageResource(R.drawable.ic_ejercicios);
        ((ImageView) findViewById(R.id.ejer17)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //Valores imagen
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        //Info Ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Pausing before the detail screen opens keeps the countdown from finishing underneath
            // it; because isPaused is already true, onStop will not arm a resume, so the user must
            // tap continue on return.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner=(AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides between hiding the banner and loading an ad; when it is
        // true the banner stays hidden whatever the biyearly and yearly keys hold.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds: 60 gives a 60000 ms countdown and the divisor 600 used for
        // progress.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the shrinking progress drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long sDuration = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno14 dialogInfoClase9Entreno14 = new DialogInfoClase9Entreno14(Pause_17.this);
            } });

        // Ticks every 100 ms, so the shown seconds and timeRemaining lag the true time by at most
        // about a tenth of a second.
        countDownTimer = new CountDownTimer(sDuration, 100) {

            public void onTick(long millisUntilFinished) {
                // Buttons only set the flags; each tick checks them and cancels this timer,
                // skipping the display update so timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows 59 and the last partial second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 0–100: with duration 60 the divisor is 600, so
                    // 30000 ms gives 50 and 60000 ms gives 100.
                    int progress = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no flag stopped the timer first; the whistle and the spoken exercise
            // name follow "pito" and "voz", both on when never stored.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                progressBar.setProgress(0);
                Intent siguiente = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it with the same affinity,
                // so going back from MainActivity17 does not return here.
                finishAffinity();
            }

        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Constructing the dialog shows it at once; pausing keeps the countdown stopped
                // while it is open and after it is dismissed, until continue is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            } });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            } });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            // Also invoked from onStart through performClick, so resuming after the screen was
            // hidden speaks the same prompt as a manual tap.
            public void onClick(View v) {
                //Texto
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                // Clearing both flags before starting lets the new timer tick; the old timer is
                // cancelled before the new one starts.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the new timer starts, since its ticks overwrite timeRemaining.
                long tiempoRestante = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same body as the first timer but starting from the saved remaining time, while
                // progress still divides by the full duration: 30000 ms left shows 50 and counts
                // down from there.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            } });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {

            // Leaves the timer to cancel itself on its next tick; timeRemaining keeps the last
            // value shown, for continue to use.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Texto
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            } });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Setting both flags makes the old timer cancel itself on its next tick even after
                // this screen finishes, so it stops instead of later running its onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }

                // Goes back to MainActivity16 after speaking ejercicio0Name, which is loaded from
                // the same resource as ejercicioName.
                Intent siguiente = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            } });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                // Skips the rest of the countdown and opens MainActivity17 right away; unlike
                // onFinish, no whistle plays and finish closes only this screen.
                Intent siguiente = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            } });
    }

    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown still running is halted and marked for resume; if the user had paused
        // or left, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it pauses and asks through the close dialog.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor, so creating an instance is all the callers
     * do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, which, like the close and continue
            // buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                } });

            // isCanceled stops any timer still ticking before this screen finishes and
            // Clase13ActivityEntreno21 opens.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Salir actividad
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno21.class));
                } });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                } });

            dialog.show();
        }
    }

    /**
     * Builds a request that names DEVICE_ID as a test device and loads it into the banner; the
     * listener overrides are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards the lifecycle to the ad view so it pauses, resumes and is released with the
        // screen; the null check covers a banner view that was not found.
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

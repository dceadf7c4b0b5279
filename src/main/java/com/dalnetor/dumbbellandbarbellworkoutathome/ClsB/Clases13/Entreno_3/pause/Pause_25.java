/*
 * Runs a 70-second get-ready countdown before the next exercise of a giant-set routine, showing
 * the exercise title, an animated GIF loaded from assets and a circular progress bar. A
 * CountDownTimer ticking every 100 ms updates the seconds label and the bar, and keeps the
 * remaining milliseconds in timeRemaining. The pause, info, share and close actions only set
 * isPaused, which makes the running timer cancel itself on its next tick. The continuar button
 * builds a new timer from timeRemaining. When a timer finishes, an optional whistle and spoken
 * exercise name lead to MainActivity25, while onStop and onStart together resume a countdown that
 * was running when the screen went to the background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * of which count as on when absent.
     */
    private SharedPreferences sharedPref; // Para guardar datos
    private TextView textView;
    /**
     * Read by every tick; setting it true does not stop the timer at once but makes the next tick,
     * at most 100 ms later, cancel it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through back, forward or the exit dialog; like isPaused it stops ticks, and
     * it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, so it can lag the real time by up to one
     * 100 ms interval; continuar restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed by onStart to restart it through
     * the continuar button.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicio0Name,ejercicioVideo;

    /**
     * Private preference file, separate from the default preferences, that holds the subscription
     * flags keyed by SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so an unknown subscription counts as not
     * bought.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_16);
        ejercicioGif = "man_m3_16.gif";
        ejercicioVideo = "Uh-FSTBcqJU";


       // Titulo
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before being handed to the view; if the asset
        // cannot be opened, the IOException is caught and the view gets no bytes.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ejercicios
        ImageView item = (ImageView) findViewById(R.id.ejer25);
        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo.
        item.setImageResource(R.drawable.ic_ejercicios);
        item.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Image
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);

        // Info
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when this screen stops, onStop does not set
                // resumeOnStart, so on return the countdown stays paused until continuar is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_25.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The inner checks run only when monthlyId is already true and set the same GONE state, so
        // visibility follows monthlyId alone; when it is false, setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // Para visible Banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // Para visible Banner
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // Para visible Banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner(); // AdMob
        }

        // Paused
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Voice android
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Circular progress
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned half a circle, so it fills and drains from the opposite side to its
        // default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS - Text-to-Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // CountDownTimer
        long totalTime = duration * 1000;

        // Info
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(Pause_25.this);
            }
        });

        // contador
        countDownTimer = new CountDownTimer(totalTime, 100) {

            // What to execute while the interval is left?
            public void onTick(long millisUntilFinished) {
                // Pause?
                if (isPaused || isCanceled) {
                    // The timer stops itself here instead of being cancelled by the button
                    // handlers; continuar later replaces it with a new one.
                    this.cancel();
                } else {
                    // Update textview for countdown
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update duration remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            // What to happen when interval is over?
            public void onFinish() {

                // Sound cues are on unless the user turned them off, since both preference lookups
                // default to true.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }

                // Cleared explicitly because the last tick can leave the bar at 1 rather than 0.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity together with those below it that share its affinity, so
                // going back from MainActivity25 does not return to this countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Cerrar
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating the dialog object shows it; the timer is paused while it is on screen.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_25.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens means the countdown does not run out while the
                // user is sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String mensaje = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken cue for resuming, only when voice is enabled.
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the remaining time; if no tick has run yet it is still 0 and the new
                // timer starts with no time left.
                long timeRemaining2 = timeRemaining;

                // contador
                if (countDownTimer != null) {
                    // Cancelling first means the timer from onCreate, or the one from an earlier
                    // continuar, stops before the replacement starts.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {

                    // What to execute while the interval is left?
                    public void onTick(long millisUntilFinished) {
                        // Pause?
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Update textview for countdown
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update duration remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // What to happen when interval is over?
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String frase = ejercicioName;
                            ttsManager.initQueue(frase);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the point to resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });

        // Atras
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the last tick cancels the timer and onStop does not
                // schedule a resume after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicio0Name;
                    ttsManager.initQueue(frase);
                }
                // Goes back to the previous exercise screen; unlike onFinish, plain finish()
                // closes only this activity.
                Intent intent = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Fordward
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Skips the rest period: the same destination as onFinish, but without the whistle and
            // closing only this activity.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar handler, so it also replays the spoken resume
            // cue and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only while a countdown is active; a user pause or cancel is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, since the activity is leaving the
            // foreground.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is handled by showing the exit dialog; super is not called, so the default back
        // action does not happen.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;

    /**
     * Test device id passed to every banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed ad changes nothing on this screen.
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
        // mBottomBanner is set in onCreate before any of these callbacks run; the banner's resume,
        // pause and destroy follow the activity's lifecycle.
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

    ////////////////////
   /* Cuadro de llamada cerrar rutina */
    ///////////////////
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor, so callers only create the object and
         * discard the reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape and corners show
            // instead of the default frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT /* 0x00000000 */));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Cerrar
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continuar is pressed.
                    dialog.dismiss();
                }
            });

            // Salir
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume once this activity is
                    // stopped, before the routine screen Clase13ActivityEntreno3 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase13ActivityEntreno3.class));
                }
            });

            // Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}

/*
 * Counts down a ten-second rest before an exercise in a superset sequence, showing the next
 * exercise's name and looping GIF, then opens MainActivity24 and closes the task. The pause,
 * continue, left, right, info, share, close and back controls talk to the running timer only
 * through the isPaused and isCanceled flags: each timer checks them on every tick and cancels
 * itself if either is set. Continuing builds a new timer from timeRemaining. onStop pauses a
 * running countdown and sets resumeOnStart, so onStart can resume it by clicking the continue
 * button. A bottom ad banner loads only while the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    //Adds
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Timer
    private SharedPreferences sharedPref;
    /**
     * Updated on every tick with the share of time left; see the progress formula in onTick.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the first timer's total milliseconds and scales
     * progress, so both depend on it.
     */
    private int duration;

    //Valores Ejercicio
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //DetailAct
    private GifImageView gifImageView;

    //Pause Timer
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit paths so that no timer keeps ticking and onStop does not arm
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused. The continue handler starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * The live timer. The continue handler replaces it, so cancel calls always reach the newest
     * instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    //TTS
    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE. This store holds the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }
    /**
     * commit writes synchronously and blocks the caller until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String value, boolean itemValue) {
        getPreferenceEditObject().putBoolean(value, itemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //Texto Ejercicios
        ejercicio0Name = getResources().getString(R.string.barra_m6_5);
        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        // Asset file name, read from the assets folder below and also sent to the detail screen.
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        //Botom
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //GifImageView
        {
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            byte[] gifAsBytes;
            try {
                // Reads the whole asset into memory for the GIF view. On IOException the catch
                // leaves the view without an image and the rest of the screen still builds.
                gifAsBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(gifAsBytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
        }

        {
            // Tints this exercise's indicator red, using SRC_IN so only the icon's shape takes the
            // colour.
            ImageView ejer = (ImageView) findViewById(R.id.ejer24);
            ejer.setImageResource(R.drawable.ic_ejercicios);
            ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        }
        {
            ImageView ejer = (ImageView) findViewById(R.id.image);
            ejer.setImageResource(R.drawable.clases_b_07);
        }

        //Boton Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                // Pausing lets the timer's next tick cancel it. Because isPaused stays true,
                // returning from the detail screen does not restart the countdown until continue
                // is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Public Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested checks only hide it
        // again. With the monthly flag false, the banner loads whatever the biyearly and yearly
        // flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //Timer Progress Bar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before any timer or button callback can queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //TempsRestanst Time
        long temps = duration*1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_24.this);
            }
        });

        //Timer Progress Bar
        countDownTimer = new CountDownTimer(temps, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause only takes effect here, so up to one 100 ms interval passes before
                // cancel(). timeRemaining keeps the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left to a percentage of the full run, e.g. 4500 ms / (10 × 10)
                    // = 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el temporizador está en modo pausa o cancelado, salir del bucle
                    cancel();
                }
            }

            // Whistle and voice follow the stored toggles. Then the bar is emptied and the
            // exercise screen opens with no animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                Pause_24.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one with the same
                // affinity, so going back does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //Boton x
        ImageView buttonX = findViewById(R.id.buttonClose);
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The dialog opens first; the flag then stops the running timer at its next tick.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Crear intent de compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                // Iniciar activity con chooser
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase when voice is on, then clears both flags before the new
                // timer runs its first tick.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from updating the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continues from the saved value, e.g. paused at 6300 ms gives a 6300 ms timer
                // whose first tick shows 6 and progress 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el temporizador está en modo pausa o cancelado, salir del bucle
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        Pause_24.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Left
        ImageView left = findViewById(R.id.left);
        // Both flags are set first so the current timer cancels itself and onStop does not arm a
        // resume. Then the first exercise's name is spoken and MainActivity23 opens.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                Pause_24.this.overridePendingTransition(0, 0);
                // Unlike the timer's finish, this ends only this activity.
                finish();
            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity24 at once, announcing this
        // exercise's name.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                Pause_24.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Start y Stop Gif
    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate has already
        // started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume also speaks the resume phrase
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A paused or cancelled one
        // stays as it is after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for a tick, since no ticks are wanted while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog back
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks through the exit dialog.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor. Close and continue only dismiss it, and
     * the countdown stays paused until the on-screen continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            //Dialog Salir
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside touch dismiss the dialog like the close
            // button does.
            dialog.setCancelable(true);
            // The transparent window background leaves only the layout's own drawn shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen cancelled before finishing keeps onStop from arming a
                    // resume and stops the timer at its next tick.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });
            continuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Public Banner
    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID registered as a test device, then loads it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events cause no action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * Forwards the lifecycle to the AdView so it can resume ad activity while the screen is
     * visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Pauses the AdView while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Destroying the AdView with the activity releases its resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

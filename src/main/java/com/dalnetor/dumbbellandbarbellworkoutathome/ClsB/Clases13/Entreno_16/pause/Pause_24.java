/*
 * Runs a 60-second rest countdown before one exercise of a workout sequence. It shows the
 * exercise's GIF and title, a seconds counter and a progress bar that drains as time runs out.
 * Pause, resume, leave and background handling all share the isPaused/isCanceled flags and
 * timeRemaining. Any tick that sees either flag set cancels the running timer, and resuming builds
 * a fresh timer from the last remaining time. When the time runs out, it plays a whistle and
 * speaks the exercise name if those preferences allow, then opens MainActivity24. A bottom ad
 * banner is loaded unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen activity; the timer, GIF and banner are created in onCreate and must exist before
 * onStart, onStop and the back handler touch them.
 */
public class Pause_24 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress percentage, so
     * changing it rescales both the timer and the bar.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Set by every pause-like action (pause button, info, close dialog, share, backgrounding); the
     * next tick then cancels the timer rather than updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it stops the timer on its next tick, and
     * it keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; resume restarts from this
     * value, so the display picks up where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once to resume
     * automatically.
     */
    private boolean resumeOnStart = false;

    private com.google.android.gms.ads.AdView mBottomBanner;

    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    public static final String PREF_FILE = "MyPrfDB"; //subs

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //subscription
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the subscription flags stored in this
        // file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // A flag that was never saved reads as false, so a user with no stored subscription data
        // sees the banner.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }//subscription







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // The previous-exercise name is set from the same string as the current one, so the
        // previous button speaks this same title.
        ejercicio0Name = getResources().getString(R.string.barra_m2_4);
        ejercicioName = getResources().getString(R.string.barra_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_4);
        ejercicioGif = "barra_m2_4.gif";
        ejercicioVideo = "lnQN-X_h2qE";

        final TextView subtitulo1 = (TextView) findViewById(R.id.titulo);
        subtitulo1.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; if the asset is missing or unreadable the
            // exception is swallowed and the view stays empty while the timer still runs.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        final ImageView pausa0 = (ImageView) findViewById(R.id.ejer24);
        pausa0.setImageResource(R.drawable.ic_ejercicios);
        pausa0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView  image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout click5 = findViewById(R.id.info);
        click5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; since isPaused is now true,
                // onStop will not arrange an automatic resume, so the user must press continue on
                // return.
                isPaused = true;

                Intent intent = new Intent(Pause_24.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        //subscription


        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // hide the banner for any active subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags hides the banner, and no ad request is made
            // then.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //subscriptionfin


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, giving durationMillis = 60 * 1000 = 60000.
        duration = Integer.parseInt("60");

        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the filled part shrink from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // inicializa TTSManager
        ttsManager = new TTSManager();
        // The speech engine is set up once here and reused by finish, resume, pause and navigation
        // announcements.
        ttsManager.init(this);

        //boton info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(Pause_24.this);

            }
        });
        //boton info


        long durationMillis = duration * 1000; // Convertir la duración de segundos a milisegundos

        // Ticks every 100 ms, so timeRemaining is at most about one tick behind the real time when
        // a pause takes effect.
        countDownTimer = new CountDownTimer(durationMillis,100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {



                    // Integer division truncates, so 59999 ms shows 59 and the final partial
                    // second shows 0.
                    long secondsRemaining = millisUntilFinished / 1000;

                    // Mostrar el contador regresivo en el TextView
                    textView.setText(String.valueOf(secondsRemaining));

                    // Calcular el progreso como un porcentaje del tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Actualizar el progreso en el ProgressBar
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;


                }

                else {
                    // Cancelling here rather than in the click handlers means a pause or leave
                    // takes effect on the following tick, and this timer object is then dead;
                    // resume has to create a new one.
                    cancel();
                }


            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true, so sound and speech play until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Actualizar el ProgressBar a 0
                progressBar.setProgress(0);

                // The next step of the sequence is always MainActivity24, the same screen the
                // forward button opens.
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those beneath it in the task
                // that share its affinity, so back from the exercise screen does not return to
                // this countdown.
                finishAffinity();


            }
        };

        countDownTimer.start();



        //cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog only pauses the countdown; dismissing it leaves the timer stopped
                // until continue is pressed.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //cerrar fin

        //compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Sharing pauses the countdown like the other overlays; coming back requires
                    // pressing continue.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));

            }

        });
        //compartir

        //continuar
        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pressing continue also serves as the automatic resume from onStart, so the
                // resume announcement is spoken after returning from the background as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String reanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reanudar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copies the last saved remaining time before the old timer is cancelled; e.g. a
                // pause seen at 42300 ms restarts a 42300 ms timer.
                long remainingTime = timeRemaining;

                // Cancels any timer still alive, so pressing continue while already running does
                // not leave two timers updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from the saved time;
                // the progress divisor still uses the full duration, so the bar resumes at the
                // correct percentage instead of restarting at 100.
                countDownTimer = new CountDownTimer(remainingTime,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {



                            long secondsRemaining = millisUntilFinished / 1000;

                            // Mostrar el contador regresivo en el TextView
                            textView.setText(String.valueOf(secondsRemaining));

                            // Calcular el progreso como un porcentaje del tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Actualizar el progreso en el ProgressBar
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;


                        }

                        else {
                            cancel();
                        }


                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        // Actualizar el ProgressBar a 0
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };

                // The new timer replaces the field, so later pauses, onStop and resumes act on
                // this instance.
                countDownTimer.start();

            }
        });
        //continuar fin

        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pause only sets the flag; the running timer stops on its next tick and keeps
                // timeRemaining at the last shown value.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });
        //pausa fin

        //previo
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled keeps onStop, which runs as this screen is left, from marking the
                // countdown for resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                // Moves back to the previous exercise screen; finish() closes only this activity,
                // unlike the finishAffinity used when the time runs out.
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //previo fin


        //siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Skipping the rest goes straight to the same exercise screen that the countdown
                // would open when it ends.
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //siguiente fin

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including when the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the remaining-time timer is
            // rebuilt in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for resume; one that
        // was already paused or cancelled stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, since ticks may keep firing
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses the countdown and asks for confirmation in the
        // close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Confirmation dialog built and shown as a side effect of construction; it reads and writes
     * the activity's isCanceled flag directly as an inner class.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and leaves the
            // countdown paused.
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
                public void onClick(View view) {

                    // Marks the countdown cancelled before finishing so onStop does not schedule a
                    // resume, then opens the routine screen Clase13ActivityEntreno16.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno16.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog shows at once from the constructor, so callers only need to create the
            // object.
            dialog.show();

        }
    }


    //subscription


    //
    // Creates and initializes the bottom banner and request for Google ads.
    //
    private void setUpBottomBanner() {

        //create an AdRequest builder and add a test device id.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                        .build();
        //load the ad request into the banner
        mBottomBanner.loadAd(adRequest);
        //set a listener for ad events.
        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has closed the ad
                // (user had clicked on the ad and is bringing app back to the foreground)
            }
        });
    }


    //enables the banner to call resume to work properly with the other google services.
    @Override
    public void onResume() {
        super.onResume();

        // The banner is assigned in onCreate even when hidden, and the null check guards any call
        // that happens before that assignment.
        if (mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }


    //enables the banner to call pause to work properly with the other google services.
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null ) {
            // Pausing the banner with the activity stops its ad work while the screen is not in
            // the foreground.
            mBottomBanner.pause();
        }
    }

    //enables the banner to call destroy to work properly with the other google services.
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null ) {
            // Destroying the banner with the activity releases the ad view's resources once this
            // screen is gone.
            mBottomBanner.destroy();
        }
    }
    //SUBS FIN
}

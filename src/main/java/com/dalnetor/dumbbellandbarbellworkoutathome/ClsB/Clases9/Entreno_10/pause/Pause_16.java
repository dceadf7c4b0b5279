/*
 * Runs a 60-second rest countdown before the next exercise in a fixed workout sequence, showing
 * that exercise's name, its looping GIF and a shrinking progress bar, then opening the next
 * workout screen when time runs out. The countdown is driven by flags shared with every button
 * handler: isPaused or isCanceled makes the running timer cancel itself on its next tick, while
 * timeRemaining keeps the last ticked value so the continue button can build a fresh timer for
 * what is left. onStop halts a running timer and sets resumeOnStart, and onStart replays a
 * continue click to restart it. A bottom banner ad is loaded only when no subscription flag is
 * stored in the private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between MainActivity15 and MainActivity16; left goes back to 15, while right
 * or the end of the countdown goes on to 16.
 */
public class Pause_16 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, kept in a field so both timers can scale their progress by it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the rest; a timer seeing it true cancels itself on its
     * next tick instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so a later onStop does not schedule a resume for an
     * activity that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; stays 0 if no tick has run, so a continue click
     * then starts a timer of zero length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running timer and the next onStart that
     * resumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is the spoken name of the previous exercise used by the left button,
     * ejercicioName that of the upcoming one.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Preference file holding the subscription flags, opened in private mode (0) and separate from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the subscription preference file through the application context, so it does not
     * depend on this activity's lifetime.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so a fresh install counts as not subscribed and shows
     * the ad.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }
    /**
     * commit() writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed here before the layout is inflated, which keeps the screen from being
        // recreated and restarting the countdown on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name =  getResources().getString(R.string.man_m3_4);
        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        // Asset file name read below and also passed to the detail screen, so both show the same
        // animation.
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        TextView txtTitulo =  findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes raw bytes; if the asset
        // cannot be opened the screen still works without animation.
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // GIF missing: continue without animation
        }

        // Tints the exercise icon red through SRC_IN, which keeps only the icon's shape and
        // replaces all of its colours.
        ImageView ejercicio = findViewById(R.id.ejer16);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(
                getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //Mostrar la explicacion del ejercicio
        final String titulo = ejercicioName;
        // Final copies are needed because the anonymous click listener below can only capture
        // effectively final locals.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout abrircuadro =  findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it only restarts when the user presses
        // continue.
        abrircuadro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_16.this,DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //COMPRAR/SUB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //mostrar segun comprobacion
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription periods is enough to hide the banner, and
            // setUpBottomBanner is then never called.
            mBottomBanner.setVisibility(View.GONE);
        }else {
            // mBottomBanner has already been found above, so the lifecycle methods below pause,
            // resume or destroy it in either case.
            setUpBottomBanner();
        }

        TextView pausatxt =  findViewById(R.id.textPausa);
        pausatxt.setText(R.string.preparate);

        // Obtener las preferencias del usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtener una referencia al ProgressBar
        int durationInSeconds = Integer.parseInt("60");
        // With 60 seconds, duration * 10 is 600, the divisor the tick handlers use to map
        // milliseconds onto a 0 to 100 scale.
        duration = durationInSeconds;
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the filled part shrink from the opposite end as
        // the value falls.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        // The same text-to-speech manager is reused for every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convertir los segundos a milisegundos
        long durationInMillis = durationInSeconds * 1000;

        //info dialog
        ImageView infoJ2 =  findViewById(R.id.buttonInfoClases);
        infoJ2.setOnClickListener(new View.OnClickListener() 	{
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(Pause_16.this);
            }
        });

        // Crear un CountDownTimer para actualizar el estado de progreso en el ProgressBar
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            // A tick arriving after a pause, cancel or stop does not touch the display; the timer
            // cancels itself and timeRemaining keeps the last shown value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Calcular el progreso actual en función del tiempo transcurrido
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 30000 ms left, 30000 / 600 gives 50, half of the 100 shown at
                    // the start; integer division truncates, so 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every accepted tick so continue can resume from here with at most
                    // one 100 ms tick of drift.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Whistle and voice cues both default to on when the user never set "pito" or "voz".
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                // Restablecer el ProgressBar a su estado inicial
                progressBar.setProgress(0);
                // The next exercise screen is opened before finishAffinity, which closes this
                // activity and every one below it in the task.
                Intent intent = new Intent(Pause_16.this , MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // Starts counting as soon as the screen is created; the button handlers below can only
        // pause or replace this timer.
        countDownTimer.start();

        //cerrar Rutina
        ImageView close =  findViewById(R.id.buttonClose);
        // The close button shows the confirm dialog and pauses, so dismissing the dialog leaves
        // the countdown stopped until continue is pressed.
        close.setOnClickListener(new View.OnClickListener() 	{
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView buttonShare =  findViewById(R.id.buttonShare);
        // Sharing also pauses the countdown and the animation before the chooser opens.
        buttonShare.setOnClickListener(new View.OnClickListener() 	{
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain text is handed to the system chooser so any app accepting text can receive
                // the store link.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar =  findViewById(R.id.continuar);
        // Resume path, also triggered programmatically from onStart after the activity comes back
        // from the background.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled, so the new timer covers exactly the time
                // the last accepted tick left.
                long timeRemaining1 = timeRemaining;

                // Cancelling first keeps two timers from running at once when continue is pressed
                // while the countdown is still going.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Mirrors the first timer: same tick display, same progress formula and same move
                // to the next exercise on finish.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Calcular el progreso actual en función del tiempo transcurrido
                            //tiempo a milisegundos los mostramos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        // Restablecer el ProgressBar a su estado inicial
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this , MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // Iniciar el timer
                countDownTimer.start();
            }
        });

        //Pausar
        ImageView pausar =  findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer notices it on its next tick and cancels
        // itself.
        pausar.setOnClickListener(new View.OnClickListener() 	{
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        //left, right
        ImageView left =  findViewById(R.id.left);
        // Both flags are set so the old timer stops on its next tick and onStop does not schedule
        // a resume; finish closes only this screen, unlike the end of the countdown.
        left.setOnClickListener(new View.OnClickListener() 	{
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                // The previous exercise screen is started before this one finishes, so the task
                // never becomes empty during the switch.
                Intent intent = new Intent(Pause_16.this , MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right =  findViewById(R.id.right);
        // Skips the remaining rest and goes straight to the upcoming exercise, announcing its name
        // when voice is on.
        right.setOnClickListener(new View.OnClickListener() 	{
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                // Same destination as the end of the countdown, but reached with finish instead of
                // finishAffinity.
                Intent intent = new Intent(Pause_16.this , MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    /**
     * Runs after onCreate and every time the activity becomes visible again, which is when an
     * interrupted countdown is picked up.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so resuming after the background follows exactly the
            // same path as a user tap, including its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a timer that was actually running is marked for resume; one the user paused stays
     * paused after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it pauses and asks through the same confirm dialog as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Pop up cerrar rutina
    private class DialogCerrarRutina {
        /**
         * A dialog built from the given context with its title removed and a transparent window,
         * so only the custom layout is visible; the constructor shows it at once.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back cancels the dialog just like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ImageViewC = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            ImageViewC.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Marked canceled first so the timer stays stopped and onStop does not
                    // schedule a resume while this screen finishes.
                    isCanceled = true;
                    finish();
                    // Returns to the routine's overview screen instead of the previous exercise.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno10.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // -----------------------------------------------------
    //	AdMob Banner ads
    // -----------------------------------------------------
    // ads, test devices
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Found in onCreate even for subscribers, so it is non-null for the lifecycle calls below
     * whenever the layout has the view.
     */
    private AdView mBottomBanner;
    /**
     * Registers the test device id in the request so that device receives test ads, then loads the
     * banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test device
                .build();
        mBottomBanner.loadAd(adRequest);

        // Register AdListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }
    /**
     * Resumes the banner each time the activity returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume Ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Pauses the banner while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pause Ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroying the banner releases the ad view's resources together with the activity.
        super.onDestroy();
        // Destroy Ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs a fixed 60-second rest countdown before one exercise, showing its name, animated GIF and an
 * info panel, then opens the next workout screen when time runs out. onCreate loads the exercise
 * data, wires the buttons and starts the first timer. Pause, info, share, close and back only
 * raise flags that the running timer checks on its next tick; the continue button builds a fresh
 * timer from the last recorded remaining time. onStop and onStart use resumeOnStart so a countdown
 * that was running when the screen was left picks up again on return. Whistle and spoken cues
 * follow the "pito" and "voz" default preferences, and the bottom ad banner is loaded only when no
 * monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Raised by every action that should halt the countdown; onTick reads it and cancels the
     * timer, so a pause takes effect at the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Raised when the screen is being left for good (arrows or exit dialog); only the continue
     * button clears it, and onStop skips its auto-resume handling while it or isPaused is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value, so a paused timer loses at most one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart resumes it just for that
     * case and not on the first start.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Rest length in seconds; besides sizing the timer it is the divisor that turns remaining
     * milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    /**
     * Separate private file holding the subscription flags, kept apart from the default
     * preferences that store the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // for ads
    private AdView mBottomBanner;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored flag is treated as not
        // subscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        TextView titulo = findViewById(R.id.titulo); // textView para mostrar el ejercicio

        // Ejercicio 0 Name para Botón Left
        ejercicio0Name = getResources().getString(R.string.barra_m3_22);
        // Ejercicio Name
        ejercicioName = getResources().getString(R.string.barra_m3_22);
        // Ejercicio Desc
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_22);
        // Ejercicio Gif
        ejercicioGif = "barra_m3_22.gif"; //gif
        // Ejercicio Video
        ejercicioVideo = "KAyAw02knWM"; //video
        // Ejercicio ImageView
        ImageView imageView0 = findViewById(R.id.image);
        // The header image is a fixed drawable for this class of workout, independent of the
        // exercise shown.
        imageView0.setImageResource(R.drawable.clases_b_09);
        // Set Ejercicio
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //fill the gif
        InputStream inputStream = null;
        try {
            // The GIF is loaded by file name from the app assets; an IOException is swallowed, so
            // a missing file leaves the view blank while the rest of the screen still works.
            inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the GIF view takes a byte array rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ikono //
        ImageView icon_ejercicios = findViewById(R.id.ejer23);
        icon_ejercicios.setImageResource(R.drawable.ic_ejercicios);
        icon_ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
            PorterDuff.Mode.SRC_IN);

        // Adding Listener Activity detalle ejercicio
        LinearLayout infoEjercicio = findViewById(R.id.info);
        // Ejercicio Desc
        final String desc = ejercicioDesc;
        // Ejercicio Gif
        final String gif = ejercicioGif; //gif
        // Ejercicio Video
        final String video = ejercicioVideo; //video
        // Ejercicio Name
        final String tit = ejercicioName; //title

        // Opening the detail screen stops the animation and pauses the countdown; because isPaused
        // is already true when onStop runs, the timer is not auto-resumed on return and the user
        // must tap continue.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop animation
                gifImageView.stopAnimation();
                //pause the loop
                isPaused = true;
                // start DetailAct
                Intent x = new Intent(Pause_23.this, DetailActCls.class);
                x.putExtra("titulo", tit);
                x.putExtra("desc", desc);
                x.putExtra("gif", gif);
                x.putExtra("video", video);
                startActivity(x);
            }
        });

        // Level Subscribe User
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is false the ad is requested; when it
        // is true the banner is hidden and the later biyearly and yearly reads can only hide it
        // again.
        boolean isSubscribeAdsFree = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribeAdsFree) {
            // Hide AD Banner
            mBottomBanner.setVisibility(View.GONE);
            // Double Check
            isSubscribeAdsFree = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribeAdsFree) {
                // Hide AD Banner
                mBottomBanner.setVisibility(View.GONE);
                // Double Check
                isSubscribeAdsFree = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribeAdsFree) {
                    // Hide AD Banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Prepare To Exhibit Ads Banner
            setUpBottomBanner();
        }

        // Change pause text
        final TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Preference: Voz del entrenador y pito activados o no
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Tiempo entre ejercicios fijo
        String defValue = "60"; // 60 seg
        // The rest time is always 60 seconds here, so the first timer runs for 60 * 1000 = 60000
        // ms.
        int parseTime = Integer.parseInt(defValue);
        duration = parseTime;
        // Progres Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        // Timer
        textView = findViewById(R.id.timer);

        // The speech helper is created once per activity and reused by every cue below, so init
        // must run before any initQueue call.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Converting seconds into milliseconds
        long millisInput = duration * 1000;

        // Botón Info Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Stop animation
                gifImageView.stopAnimation();
                //pause the loop
                isPaused = true;
                //iniciar dialogo info
                new DialogInfoClase9Entreno13(Pause_23.this);
            }
        });

        // Create a countdown time equal to Timer
        countDownTimer = new CountDownTimer(millisInput, 100) {


            // This method will be invoked on finishing or expiring the countdown time.
            @Override
            public void onFinish() {

                // Both preferences default to true, so with nothing stored the whistle plays and
                // the upcoming exercise name is spoken.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String spokenText = ejercicioName;
                    ttsManager.initQueue(spokenText);
                }
                // Set progressbar value empty.
                progressBar.setProgress(0);

                // Ir a siguiente ejercicio MainActivity
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                // finishAffinity closes this activity and those below it in the task, so the next
                // exercise screen becomes the new base and back cannot return to the rest screen.
                startActivity(intent);

                /////
                 //INTENT OVERRIDE NO ANIMACION entre activities
                overridePendingTransition(0, 0);
                ////

                finishAffinity();
            }

            // This method will be invoked in every 0.1 second until the countdown timer finishes.
            @Override
            public void onTick(long millisUntilFinished) {

                // Cancelling from inside onTick is how every pause request actually stops the
                // timer; timeRemaining keeps the last value written before the pause.
                if (isPaused || isCanceled) {
                    //If the user request cancel this timer
                    cancel();
                } else {
                    //If the user does NOT request cancel this timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0, mapping the countdown onto 0 to 100.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);

                    //track the total remaining time
                    timeRemaining = millisUntilFinished;
                }
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exit dialog is shown first and the countdown paused behind it; closing the
                // dialog without exiting leaves the timer paused until continue is tapped.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir Ejercicio
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pause the gif
                gifImageView.stopAnimation();
                isPaused = true;


                // Ejercicio Compartir
                Intent shareEjercicios = new Intent(android.content.Intent.ACTION_SEND);
                // Plain-text type lets any app that accepts shared text appear in the chooser.
                shareEjercicios.setType("text/plain");

                shareEjercicios.putExtra(Intent.EXTRA_TEXT, "https://play" +
                        ".google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                // Leaving for the chooser triggers onStop, but since isPaused is already set the
                // timer is not queued for auto-resume.
                startActivity(Intent.createChooser(shareEjercicios, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preference: Voz del entrenador activado o no
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume cue is spoken only when voice guidance is on, the same switch
                    // used for the exercise name.
                    final String spokenText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(spokenText);
                }

                //resume the gif
                gifImageView.startAnimation();

                //unpause timer
                isPaused = false;
                // Both flags are cleared so that ticks of the new timer are no longer cancelled,
                // even after an arrow or exit set isCanceled.
                isCanceled = false;

                // remaining time in milliseconds
                long input = timeRemaining;

                //if the clock was paused, let's continue our countdown!
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced, so it cannot keep ticking
                    // or fire onFinish alongside the new one.
                    countDownTimer.cancel();
                }
                // The new timer starts from the stored remaining time, e.g. 42300 ms if paused at
                // that tick, and repeats the original finish and tick behaviour.
                countDownTimer = new CountDownTimer(input, 100) {


                    // This method will be invoked on finishing or expiring the countdown time.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String spokenText = ejercicioName;
                            ttsManager.initQueue(spokenText);
                        }
                        // Set progressbar value empty.
                        progressBar.setProgress(0);

                        // Ir a siguiente ejercicio MainActivity23
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        // Same transition as the first timer: the next exercise screen opens
                        // without animation and finishAffinity clears the stack below it.
                        startActivity(intent);

                        /////
                         //INTENT OVERRIDE NO ANIMACION entre activities
                        overridePendingTransition(0, 0);
                        ////

                        finishAffinity();

                    }

                    // This method will be invoked in every 0.1 second until the countdown timer
                    // finishes.
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // The pause check is repeated here because this replacement timer must
                        // also stop itself whenever a later pause is requested.
                        if (isPaused || isCanceled) {
                            //If the user request cancel this timer
                            cancel();
                        } else {
                            //If the user does NOT request cancel this timer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress stays relative to the full 60 seconds, not to the resumed
                            // length, so the bar continues from where it stopped instead of
                            // refilling.
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);

                            //track the total remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pause the gif
                gifImageView.stopAnimation();

                //pause the loop
                isPaused = true;

                // Pausing only raises the flag and speaks a cue; the timer stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    final String spokenText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spokenText);
                }
            }
        });

        // LeftButton to go to MainActivity22
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause loop
                isPaused = true;
                // isCanceled as well as isPaused is set so the still-running timer cancels on its
                // next tick and cannot reach onFinish after this screen has moved on.
                isCanceled = true;

                // Preference: Voz del entrenador activado o no
                if (sharedPref.getBoolean("voz", true)) {
                    final String spokenText = ejercicio0Name;
                    ttsManager.initQueue(spokenText);
                }

                // Goes back to the previous exercise screen; plain finish is used here, so only
                // this activity is closed rather than the whole affinity stack.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);

                /////
                 //INTENT OVERRIDE NO ANIMACION entre activities
                overridePendingTransition(0, 0);
                ////

                finish();
            }
        });

        // RightButton to go to MainActivity23
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause loop
                isPaused = true;
                // Skips the rest of the countdown and jumps straight to the next exercise,
                // speaking its name as onFinish would.
                isCanceled = true;

                // Preference: Voz del entrenador activado o no
                if (sharedPref.getBoolean("voz", true)) {
                    final String spokenText = ejercicioName;
                    ttsManager.initQueue(spokenText);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);

                /////
                 //INTENT OVERRIDE NO ANIMACION entre activities
                overridePendingTransition(0, 0);
                ////

                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        //start the gif
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume twice;
        // performClick reuses the continue handler, which also speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is paused and remembered; an already paused
        // or cancelled one is left alone so returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        //stop the gif
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of closing the screen, and pauses the countdown while
        // the dialog is up.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {

        // The request marks the given device as a test device, and the ad loads only when
        // setUpBottomBanner is called for non-subscribers.
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's own pause, resume and destroy calls follow the activity lifecycle so it
        // stops work while the screen is not in front.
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

    /// Clase Dialogo Salir Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog as soon as it is constructed; callers create it and
         * discard the reference, and the dialog itself holds its listeners.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it, which, like the close and
            // continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel loop
                    isCanceled = true;

                    // Exit marks the countdown cancelled, finishes this screen and opens the
                    // routine overview, so no later tick or onFinish can open the next exercise.
                    finish();
                    Intent intent = new Intent(getApplicationContext(),
                        Clase13ActivityEntreno20.class);
                    startActivity(intent);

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

}

/*
 * Shows a 60-second rest countdown before the next exercise: the upcoming exercise's name and
 * looping GIF, a seconds label and a progress bar, all driven by a CountDownTimer. When the
 * countdown finishes, it optionally whistles and speaks the exercise name, then opens
 * MainActivity20. The isPaused and isCanceled flags are shared by the click handlers, the
 * lifecycle callbacks and each timer; the timer cancels itself on the next tick once either flag
 * is set. timeRemaining holds the last ticked value, so Continue can start a fresh timer from
 * where the old one stopped. The bottom ad banner loads only when none of the three subscription
 * flags is set in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    /**
     * Banner shown at the bottom of the screen; hidden in onCreate for subscribers and forwarded
     * the activity's resume, pause and destroy calls.
     */
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription booleans, read through
     * getPreferenceObject.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the timer length and the divisor that maps milliseconds to
     * progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Set by every control that halts the countdown; the running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so a pending tick cancels its timer instead of updating
     * views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the views; Continue resumes from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        // A subscription counts as active only if its key was stored as true; a missing key reads
        // as false.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value)
    {
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken by the left arrow when it moves back to MainActivity19.
        this.ejercicio0Name = getResources().getString(R.string.barra_m3_17);

        this.ejercicioName = getResources().getString(R.string.barra_m3_17);
        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        this.ejercicioGif = "barra_m3_17.gif";
        this.ejercicioVideo = "nh_IOBlX3cA";

        TextView nameejercicio = this.findViewById(R.id.titulo);
        nameejercicio.setText(ejercicioName);

        this.gifImageView = this.findViewById(R.id.gifImageView);

        // Loads the GIF from assets into memory and starts it looping; an IOException is caught
        // and ignored, leaving the view without animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer20 = this.findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        LinearLayout buttonInfo = this.findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen, so returning from it leaves the
        // timer stopped until Continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_20.this.gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_20.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; setUpBottomBanner,
        // and therefore the ad request, runs only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        TextView textPause = this.findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60 seconds, giving millisInFuture = 60 * 1000 = 60000.
        this.duration = Integer.parseInt("60");

        this.progressBar = this.findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the opposite end as the counter falls.
        this.progressBar.setRotation(180);

        this.textView = this.findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so the product is computed in int before widening; 60 * 1000 fits
        // easily.
        long millisInFuture = this.duration * 1000;
        long countDownInterval = 100;

        //Cuadro Información Clase
        ImageView buttonInfoClases = this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_20.this.gifImageView.stopAnimation();
                isPaused = true;

               // The dialog's constructor presumably shows itself; the timer stays paused after it
               // closes until Continue is pressed.
               new DialogInfoClase9Entreno13(Pause_20.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval)
        {
            public void onTick(long millisUntilFinished) {
                // A pause or cancel does not stop the timer at once; the next tick, at most about
                // 100 ms later, calls cancel() instead of updating the views.
                if(!isPaused && !isCanceled){
                    // Integer division floors, so 59999 ms shows 59 and the label reads 0 during
                    // the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto a 0–100 scale: divisor = 60 * 10 = 600, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int counter = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(counter);
                    // Saved on every active tick so Continue and onStop resume from the last shown
                    // position.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both the whistle and speech default to on when the user never set the "pito" or
                // "voz" preference.
                if (Pause_20.this.sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (Pause_20.this.sharedPref.getBoolean("voz", true)){
                    String textToSpeak = Pause_20.this.ejercicioName;
                    Pause_20.this.ttsManager.initQueue(textToSpeak);
                }

                Pause_20.this.progressBar.setProgress(0);

                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons, which call finish(), this also finishes the activities
                // below this one in the task, leaving MainActivity20 at its root.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the exit dialog; the countdown is paused while
                // it is open.
                DialogCerrarRutina dialog = new Pause_20.DialogCerrarRutina(Pause_20.this);
                Pause_20.this.gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_20.this.gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // type of the content to be shared
                sendIntent.setType("text/plain");
                // Body of the content
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // add the body of the content to the intent
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes the countdown by replacing the timer rather than restarting the old one, and
        // onStart reuses this handler through performClick.
        ImageView buttonContinue = this.findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Pause_20.this.sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    Pause_20.this.ttsManager.initQueue(textToSpeak);
                }


                Pause_20.this.gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // If no tick has stored a value yet, timeRemaining is still 0 and the new timer
                // has zero length.
                long timerReanudar = timeRemaining;
                long milisInFuturo = timerReanudar;
                long contador = 100;

                // Cancelling first keeps two timers from updating the same views, for example when
                // Continue is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisInFuturo, contador)
                {
                    public void onTick(long timerReanudar) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(timerReanudar / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // the resumed point; 30000 ms left still maps to 50.
                            int counter = (int) (timerReanudar / (duration * 10));
                            progressBar.setProgress(counter);
                            timeRemaining = timerReanudar;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (Pause_20.this.sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (Pause_20.this.sharedPref.getBoolean("voz", true)){
                            String textToSpeak = Pause_20.this.ejercicioName;
                            Pause_20.this.ttsManager.initQueue(textToSpeak);
                        }

                        Pause_20.this.progressBar.setProgress(0);

                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = this.findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag stops the timer, through its next tick; timeRemaining keeps the
                // last shown value for Continue.
                Pause_20.this.gifImageView.stopAnimation();
                isPaused = true;

                if (Pause_20.this.sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    Pause_20.this.ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot fire
                // onFinish after this screen is closed.
                isPaused = true;
                isCanceled = true;

                if (Pause_20.this.sharedPref.getBoolean("voz", true)){
                    String textToSpeak = Pause_20.this.ejercicio0Name;
                    Pause_20.this.ttsManager.initQueue(textToSpeak);
                }

                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skipping ahead goes to MainActivity20, the same screen the countdown would open
                // on finishing.
                isPaused = true;
                isCanceled = true;

                if (Pause_20.this.sharedPref.getBoolean("voz", true)){
                    String textToSpeak = Pause_20.this.ejercicioName;
                    Pause_20.this.ttsManager.initQueue(textToSpeak);
                }

                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, whether or not the countdown resumes.
        this.gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted; one the user paused by hand stays
        // paused when the screen returns.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records the interruption only while the timer is actually running, then halts it
        // directly instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    /**
     * Back opens the same exit confirmation as the close button instead of leaving the screen.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_20.this);
        Pause_20.this.gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside touch closes it; like Cerrar and Continuar,
            // this does not resume the paused countdown.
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
                    // Marks the countdown canceled so a pending tick stops the timer before this
                    // activity finishes and the routine screen opens.
                    isCanceled = true;
                    Pause_20.this.finish();
                    startActivity(new Intent(
                            getApplicationContext(),
                            Clase12ActivityEntreno6.class)
                    );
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

    /**
     * Builds an ad request and starts loading it into the banner; the listener callbacks are
     * empty, so load and close events do nothing.
     */
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest rq = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Add ad request to the AdView and start loading the ad.
        mBottomBanner.loadAd(rq);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /** Called before the activity is resumed. */
    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume on to the banner; the null check skips this if findViewById
        // found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is paused. */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity.
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

/*
 * Shows a 60-second rest countdown before the next exercise, with that exercise's title, a looping
 * GIF from the assets and a rotated progress bar, then opens the next workout screen when time
 * runs out. The buttons, the lifecycle callbacks and the timers all share the isPaused and
 * isCanceled flags. Setting either flag makes the running timer cancel itself, and the continue
 * button builds a fresh timer from timeRemaining. onStop pauses a running countdown and sets
 * resumeOnStart, so that onStart resumes it by clicking the continue button. Subscription flags in
 * a private preference file decide whether the bottom banner ad is hidden or loaded, and the
 * whistle and speech cues follow the "pito" and "voz" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {


    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the scale that turns the remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every onTick checks both flags. isPaused is cleared again by the continue button, while
     * isCanceled is set when the screen is left on purpose, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a running tick; the continue button restarts from it,
     * so a pause loses less than one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is the private mode, and the file is looked up again on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor storeEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strKey) {
        return getPreferenceObject().getBoolean(strKey, false);
    }

    public void saveSubscribeItemValueToPref(String strKey, boolean isSubscribed) {
        // commit() writes synchronously and returns only after the value is stored.
        storeEditObject().putBoolean(strKey, isSubscribed).commit();
    }

    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is what the left button announces, and ejercicioName is announced when
        // moving forward; both are read from the same string resource here.
        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        // Passed to the detail screen as the "video" extra.
        ejercicioVideo = "kP3lsV51r_w";


        final TextView ejerciciotitulo = findViewById(R.id.titulo);
        ejerciciotitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // On an IOException the GIF view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer11Image = (ImageView) findViewById(R.id.ejer11);
        ejer11Image.setImageResource(R.drawable.ic_ejercicios);
        ejer11Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        // Final copies so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout butonInfo = findViewById(R.id.info);
        butonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused before the detail screen opens, and because isPaused is
                // already true, onStop will not set resumeOnStart; the user must press continue
                // after coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is set, the banner is hidden whatever
        // the inner biyearly and yearly checks return, and ads are requested only when it is
        // false.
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
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds.
        duration = Integer.parseInt(("60"));
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn reversed as its progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Computed as int seconds times 1000, then widened to long; 60 gives 60000 ms.
        long time = duration * 1000;


        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_11.this);

            }
        });



        /*Cronometro empieza la primera vez*/
        countDownTimer = new CountDownTimer(time, 100) {
            // Ticks every 100 ms, updating the label, the bar and timeRemaining while the
            // countdown is neither paused nor cancelled.
            public void onTick(long millisUntilFinished) {
                // The timer stops itself on the next tick (at most 100 ms later) once a pause or
                // cancel flag is set.
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration*10 maps the full time to 100: 60000 / 600 = 100, and
                    // 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();  // stop countdown
                }

            }

            // Runs only if the timer was not cancelled. It queues the whistle and the next
            // exercise name, then opens MainActivity11. finishAffinity also finishes the
            // activities below this one in the task that share its affinity.
            public void onFinish() {
/*Sonido cuando se para la cuenta atras*/
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
 /*Voz al terminar la cuenta atras*/
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once. If the dialog is dismissed, the
                // countdown stays paused until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Compartir aplicacion*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown just like the other buttons that take the user away
                // from the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView butonContinuar = findViewById(R.id.continuar);
        butonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {

                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the recorded remainder rather than the full duration; after a
                // pause at 42300 ms, the new timer runs for 42300 ms.
                long millisInFuture = timeRemaining;
                // The previous timer is cancelled before it is replaced, so only the new timer
                // drives the label and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer; the progress formula still
                // divides by duration*10, so the bar continues from the same proportion.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();  // stop countdown
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Only the flag is set; the timer object stays in place until continue cancels and
                // replaces it.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });


        ImageView butonLeft = findViewById(R.id.left);
        butonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from scheduling a resume.
                // The user then goes back to MainActivity10, announced with ejercicio0Name, and
                // only this activity is finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView butonRight = findViewById(R.id.right);
        butonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the remaining rest and moves straight on to MainActivity11, announcing the
                // next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    /*Boton atras*/
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor, so callers need not keep the
         * instance.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            final ImageView butonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button butonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            butonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the rest as cancelled so onStop will not arm a resume, then leaves for
                    // Clase10ActivityEntreno3.
                    isCanceled = true;

                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno3.class);
                    startActivity(intent);
                }
            });

            butonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view runs its full handler, including the spoken resume cue
            // and a new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is interrupted here; if the user had paused it, resumeOnStart
        // stays false and the screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close-routine dialog instead of leaving; super is not called, so back never
     * closes the screen on its own.
     */
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Each request carries the test device id, and the listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner follows the activity lifecycle, so ad refresh stops while the screen is
        // paused.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView here pairs with the resume call in onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the AdView releases its resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

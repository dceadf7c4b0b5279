/*
 * Shows a rest countdown before the next exercise of a workout, with that exercise's name and
 * animated GIF, plus a banner ad for users without a stored subscription flag. onCreate sets up
 * every view and starts a 95-second timer; each tick updates a text counter and a progress bar and
 * stores the time left in timeRemaining. Pausing never stops the timer directly: handlers set
 * isPaused or isCanceled, and the running timer cancels itself on its next tick. The resume button
 * builds a fresh timer from timeRemaining, and onStop and onStart reuse that resume path. When the
 * count ends the activity whistles, speaks the exercise name and opens MainActivity13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-only screen whose fields are shared between the timer callbacks, the click handlers and
 * the lifecycle methods.
 */
public class Pause_13 extends AppCompatActivity {

    /**
     * Created in onCreate before the timer starts, so onFinish and the button handlers can queue
     * speech.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by each handler that halts the countdown; a running timer checks it on every tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left by the arrows or the exit dialog; it also stops onStop from
     * arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the resume button starts its new timer from this value,
     * so it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and cleared by onStart as it resumes.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file that holds the subscription flags read below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private com.google.android.gms.ads.AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, so the ad path is taken by default.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean Value) {
        getPreferenceEditObject().putBoolean(itemName, Value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name belongs to the exercise reached by the left arrow and is spoken there;
        // ejercicioName is the upcoming exercise, shown as the title and spoken when the rest ends
        // or the right arrow is tapped.
        ejercicio0Name = this.getResources().getString(R.string.man_m6_5);
        ejercicioName = this.getResources().getString(R.string.barra_m6_8);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m6_8);
        // Asset file name read below and also passed to the detail screen.
        ejercicioGif = "barra_m6_8.gif";
        ejercicioVideo = "w8tq3-9aLWc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView animates from a byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The GIF is optional; without it the screen works as usual
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        String titulo1 = this.ejercicioName;
        String desc = this.ejercicioDesc;
        String gif = this.ejercicioGif;
        String video = this.ejercicioVideo;

        LinearLayout llayoutInfo = findViewById(R.id.info);
        // The countdown is paused before the detail screen opens, so the rest does not run out
        // while the user reads; these local copies become its extras.
        llayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent pantalla = new Intent(Pause_13.this, DetailActCls.class);

                pantalla.putExtra("titulo", titulo1);
                pantalla.putExtra("desc", desc);
                pantalla.putExtra("gif", gif);
                pantalla.putExtra("video", video);

                startActivity(pantalla);

            }
        });

        // Ads
        this.mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored as true, and the nested checks
        // only run in that case; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //Ad setup
            this.mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            this.setUpBottomBanner();
        }

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the progress formula in both timers depends on this value.
        duration = Integer.parseInt(("95")); //represents the time on the progress bar in seconds

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Make progress bar duration work with the time we set
        long timerTime = duration * 1000;

        ImageView btninfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF, then shows the superset info dialog built with this
        // activity as its context.
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet infoSuperSet = new DialogInfoSuperSet(Pause_13.this);

            }
        });


        // Ticks every 100 ms, so a pause or exit takes effect within one tick.
        countDownTimer = new CountDownTimer(timerTime, 100) {
            public void onTick(long milisUntilFinishing) {
                if ((isPaused == false) && (isCanceled == false)) {
                    // Integer division floors the seconds, so 94999 ms shows 94.
                    textView.setText(String.valueOf(milisUntilFinishing / 1000));
                    //setting the displayed value in the timer textview
                    int progress = (int) (milisUntilFinishing / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milisUntilFinishing;
                } else {
                    // Pause and exit take effect here; timeRemaining keeps the value from the last
                    // running tick for the resume button.
                    this.cancel();
                }
            }

            public void onFinish() {
                // The whistle and voice preferences default to on when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0); // To make the progress to zero

                Intent nextScreen = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities beneath this one in the task that
                // share its affinity, not just this screen.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Building the dialog shows it; the countdown stays paused whether the user exits
                // or dismisses it, until the resume button is tapped.
                DialogCerrarRutina closeDialog = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser so the rest does not end while another app is
                // open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase when voice is on, then restarts counting from
                // timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so it cannot keep ticking alongside the new
                // one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because the paused one cancelled itself; for example,
                // paused at 40000 ms, it restarts with 40000 ms and the bar continues from 40000 /
                // 950 = 42.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long milisUntilFinishing) {

                        if ((isPaused == false) && (isCanceled == false)) {
                            textView.setText(String.valueOf(milisUntilFinishing / 1000));
                            //setting the displayed value in the timer textview
                            int progress = (int) (milisUntilFinishing / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milisUntilFinishing;
                        } else {
                            this.cancel();
                        }
                    }

                    // Same end-of-rest steps as the first timer: whistle, spoken name, empty bar,
                    // next screen.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0); // To make the progress to zero

                        Intent nextScreen = new Intent(Pause_13.this, MainActivity13.class);

                        startActivity(nextScreen);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer keeps its state until the next tick sees this flag and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags are set so the timer cancels on its next tick and onStop does not
                // schedule a resume after this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent nextScreen = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished here.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens the same screen onFinish would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent nextScreen = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Only true after onStop interrupted a running countdown, so a first start or a user pause
        // is not resumed automatically.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the resume button's handler, which also speaks the resume phrase when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled is left alone, so returning to the
        // screen keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Just to override the screen going back
    @Override
    public void onBackPressed() {
        // Back never leaves directly, because super is not called; the exit dialog opens and the
        // countdown pauses.
        DialogCerrarRutina closeDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Ads
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the given device as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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

        // The null check guards against a layout without the banner view, in which case
        // findViewById returns null.
        if (null != this.mBottomBanner) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != this.mBottomBanner) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != this.mBottomBanner) {
            this.mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only create an
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back closes it just as the close and continue buttons do, leaving the
            // countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any running timer on its next tick and keeps onStop from
                    // scheduling a resume before the workout screen opens.
                    isCanceled = true;

                    Pause_13.this.finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno18.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}

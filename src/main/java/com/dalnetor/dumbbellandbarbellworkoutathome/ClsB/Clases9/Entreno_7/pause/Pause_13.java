/*
 * Runs a 60-second countdown screen that shows the exercise named by ejercicioName with its GIF,
 * then opens MainActivity13 when time runs out. onCreate loads the texts and the asset GIF, wires
 * the buttons and starts the first CountDownTimer. The isPaused and isCanceled flags are shared by
 * the click handlers, the timer callbacks and the lifecycle methods: any of them can set a flag,
 * and the next tick then calls cancel(). timeRemaining holds the last ticked value so the continue
 * button can start a fresh timer from there. onStop and onStart use resumeOnStart to pause a
 * running countdown and resume it, and the banner ad follows onResume, onPause and onDestroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the progress scale, because each tick divides by
     * duration * 10.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the countdown; a tick that sees it true
     * cancels the running timer instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen (left, right, the exit button in the close dialog), so
     * that onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished value seen by a running tick; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, and cleared by onStart once it
     * has triggered a resume.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Mode 0 is Context.MODE_PRIVATE, and the file is opened through the application context, so
     * every call returns the same shared store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which means not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

        /**
         * Package-private fields filled in onCreate and read later by the timer callbacks and the
         * left and right buttons.
         */
        String ejercicio0Name;
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ejercicio0Name is spoken only by the left button, before it opens MainActivity12;
        // ejercicioName is the title, is spoken when the countdown ends and by the right button.
        ejercicio0Name = getResources().getString(R.string.barra_m3_4);
        ejercicioName = getResources().getString(R.string.barra_m3_20);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_20);
        ejercicioGif = "barra_m3_20.gif";
        ejercicioVideo = "1FDYUAsPMV8";



        final TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageview = findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them for the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout linearLayout = findViewById(R.id.info);
        // Stops the animation and sets isPaused before opening DetailActCls, so the countdown
        // stays frozen on return until the continue button is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthlyId flag is true, whatever the other two flags
        // hold; with monthlyId false, setUpBottomBanner runs and the ad loads.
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

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" and "voz" switches, each read with a default of
        // true, so both sounds are on until they are saved as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 60 * 1000 is computed as an int and then widened, giving 60000 ms for the first timer.
        long milliseconds = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown; constructing the dialog object is the only other action
                // here.
                DialogInfoClase9Entreno7 cdd = new DialogInfoClase9Entreno7(Pause_13.this);
            }
        });

            // Ticks are requested every 100 ms, so the whole-second text and the progress bar
            // refresh about ten times a second.
            countDownTimer = new CountDownTimer(milliseconds, 100) {


                public void onTick(long millisUntilFinished) {
                    // Pausing has no direct effect on the timer object; it takes effect on the
                    // next tick, which cancels this timer and leaves timeRemaining at its previous
                    // value.
                    if (!isPaused && !isCanceled) {


                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // remaining time as a percentage of the full duration
                        int progreso = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progreso);

                        timeRemaining = millisUntilFinished;

                    } else {
                        cancel();
                    }

                }

                // The whistle and the spoken exercise name each depend on their own preference,
                // and both are issued before moving on to the next screen.
                public void onFinish() {

                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    if (sharedPref.getBoolean("voz", true)) {
                        String text1 = ejercicioName;
                        ttsManager.initQueue(text1);
                    }

                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity finishes this activity and the ones below it in the task with
                    // the same affinity, so back from MainActivity13 does not return to this
                    // countdown.
                    finishAffinity();

                }
            }.start();


        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon pauses just like the back key; the dialog decides whether to
                // leave or to carry on.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes by building a new timer, because a cancelled one is not restarted; this handler
        // is also triggered from onStart through performClick.
        final ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milliseconds = timeRemaining;
                // Cancels any timer still present, so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {


                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 60 the divisor is 600: 30000 ms left gives 50 and
                            // 59999 ms gives 99, so the bar runs from about 100 down to 0.
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);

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
                            String text1 = ejercicioName;
                            ttsManager.initQueue(text1);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer keeps running until its next tick sees the
                // flag and cancels it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the next tick cancels the timer and onStop does not
                // arrange a resume once this activity is leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicio0Name;
                    ttsManager.initQueue(text1);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() closes only this activity, unlike the finishAffinity() used when
                // the countdown runs out.
                finish();
            }
        });
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * Builds and shows the close-routine dialog from its constructor; callers only create it and
     * never keep a reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog while isPaused
            // stays true; the countdown then waits for the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops the paused timer for good and keeps onStop from
                    // setting resumeOnStart.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno7.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            // Showing the dialog from the constructor means that creating the object is enough to
            // display it.
            dialog.show();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on return, and a countdown onStop paused resumes. Coming back
        // from DetailActCls, isPaused stays true, so the countdown waits for the continue button.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume twice; the click
        // also speaks the resume text when the "voz" preference is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running (neither paused nor cancelled) is marked for resume, so
        // a pause made by the user survives leaving and returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is created in onCreate, so it is not null by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not close the activity; it opens the close dialog and pauses, as the
        // close icon does.
        final DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both of its callbacks are empty, so it
        // changes nothing.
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

    /**
     * The null checks here and in onPause and onDestroy guard the banner's lifecycle calls in case
     * the view lookup in onCreate returned null.
     */
    public void onResume() {
        super.onResume();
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
        // Releases the banner whether or not an ad was requested.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

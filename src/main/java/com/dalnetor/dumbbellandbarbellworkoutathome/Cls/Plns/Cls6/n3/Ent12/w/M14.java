/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF loaded from assets and an equipment icon, then counts down 45 seconds on a reversed progress
 * bar and a seconds label. At zero it whistles, speaks the next exercise's name and opens P15. The
 * pause, continue, previous (P14), next (P15), info, share and close controls all work through the
 * shared isPaused and isCanceled flags: each timer tick checks them and cancels the timer once
 * either is set. Continue builds a new timer from the saved timeRemaining, and onStop and onStart
 * use resumeOnStart to suspend and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M14 extends AppCompatActivity {

    /**
     * Private preferences file holding subscription booleans keyed by the SubsActivity ids; the
     * voice and whistle switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Filled in onCreate; ejercicioNext is the following exercise's name, spoken after the "pausa"
     * text when moving forward or when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it also scales the progress value computed in each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share and close actions and cleared only by the continue button, so
     * after any of those the countdown stays stopped until continue is pressed.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (back, next, exit from the dialog) so no further tick
     * updates the views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it and does not
     * restart a countdown the user had paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so this reads the same file the editor below writes.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }


    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoEjercicio = findViewById(R.id.buttonInfoClases);
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the next tick cancel the timer, so
                // the countdown halts while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(M14.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z75);

        //----------Clase
        ImageView imageR = findViewById(R.id.image);
        imageR.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //------------//------Clase

        //----------Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before being handed to the view; on an
            // IOException the GIF stays empty and the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies that the info click listener below can capture.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        //----------//Ejercicio

        //------------------Icono equipo
        ImageView icon = findViewById(R.id.ejer14);
        icon.setImageResource(R.drawable.ic_tool_8);
        //------------------Icono equipo

        //------------------Info
        LinearLayout inffo = findViewById(R.id.info);
        inffo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M14.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        //------------------Info

        //--------------------Demo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "45";
        // Gives duration 45, i.e. a 45000 ms countdown.
        duration = Integer.parseInt(duracion);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set. The nested biyearly and yearly
        // checks run only in that case and also hide it. In every other case an ad request is
        // made.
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
        //--------------------//Demo

        //--------------------Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the animation and clears both flags before building a new timer, so its
                // ticks are not cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemainingMillis = timeRemaining;

                // Cancels any older timer so only one timer updates the label and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 45: the divisor is 450, so 45000 ms gives 100,
                            // 22500 gives 50 and anything under 450 gives 0; the bar falls from
                            // 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself on its next tick, up to 100
                            // ms after the flag is set, while timeRemaining keeps the last running
                            // value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks the resume prompt only when the voice switch is on.
                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn) {
                    String tip = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tip);
                }

            }
        });
        //--------------------//Continuar

        //--------------------Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The announcement happens before isPaused is set, and the countdown actually
                // stops on the following tick.
                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn) {
                    String tip = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tip);
                }
                isPaused = true;
            }
        });
        //--------------------//Pausa

        //--------------------Back
        ImageView bakc = findViewById(R.id.left);
        bakc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any pending tick cancels the timer rather than updating
                // views of a screen that is finishing.
                isPaused = true;
                isCanceled = true;

                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn) {
                    String des = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(des + name);
                }

                // Goes to the previous exercise with no transition animation and finishes this
                // screen, so it does not stay on the back stack.
                Intent intent = new Intent(M14.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //--------------------//Back

        //--------------------Front
        ImageView front = findViewById(R.id.right);
        front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the back button, but it announces and opens the next exercise, P15,
                // which is also where onCountdownFinish goes.
                isPaused = true;
                isCanceled = true;

                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn) {
                    String des = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(des + name);
                }

                Intent intent = new Intent(M14.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //--------------------//Front

        //----------------Close
        ImageView buttonCerrarClase = findViewById(R.id.buttonClose);
        buttonCerrarClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses the countdown, which stays paused if the
                // dialog is dismissed.
                new DialogCerrarRutina(M14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //----------------//Close

        //----------------Share
        ImageView shareexercise = findViewById(R.id.buttonShare);
        shareexercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser after pausing the
                // workout.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //----------------//Share

        //----------------------Cronometro
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are attached; the listeners reach ttsManager only on clicks,
        // which come after onCreate returns, so it is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The long literal keeps the multiplication in long arithmetic.
        long timeInMilliseconds = duration * 1000L;

        // Starting countdown with the same tick logic as the continue button, ticking every 100 ms
        // from 45000 ms.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        //---------------------- //Cronometro

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate too, where resumeOnStart is still false, so the first start
        // only runs the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, which builds a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; a countdown the user had already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly; it opens the close dialog
        // and pauses instead.
        new DialogCerrarRutina(M14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from either timer's onFinish: it empties the bar, plays the whistle and voice cues if
     * their switches are on, then moves to P15 with no transition animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        boolean pitoEon = sharedPref.getBoolean("pito", true);
        if (pitoEon) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean vozOn = sharedPref.getBoolean("voz", true);
        if (vozOn) {
            String des = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(des + name);
        }

        Intent intent = new Intent(M14.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds the ad request with the test device id and loads it into the bottom banner; this runs
     * only for users without the monthly subscription flag.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad for bottom banner
        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd is called, and both of its callbacks are empty.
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
        // Resume, pause and destroy are forwarded to the banner so it follows the activity's
        // lifecycle.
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
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //------------------Dialog cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the close-routine dialog as soon as it is created; as an inner class it
         * sets the activity's isCanceled and starts activities directly.
         */
        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the shape drawn by the layout show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing only dismisses the dialog; isPaused stays true, so the countdown waits for
            // the continue button.
            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops any pending tick. finishAffinity then closes this
                    // activity and the ones below it in the same task, and the routine overview
                    // screen is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                }
            });

            // Acts the same as the close icon: it only dismisses the dialog and leaves the
            // countdown paused.
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
    //------------------// Dialog cerrar rutina

}

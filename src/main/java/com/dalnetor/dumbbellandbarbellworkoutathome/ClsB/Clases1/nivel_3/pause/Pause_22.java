/*
 * Runs a 70-second rest countdown before the next exercise of a giant set, showing that exercise's
 * name and looping GIF, with a bottom ad banner unless a stored subscription flag says otherwise.
 * A CountDownTimer drives the on-screen seconds and the progress bar. Every button and lifecycle
 * callback controls it only through the shared isPaused and isCanceled flags, which make the next
 * tick cancel the timer. Resuming builds a new timer from timeRemaining, the time saved at the
 * last tick. When time runs out, or the right arrow is pressed, MainActivity22 starts; the left
 * arrow goes back to MainActivity21.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the timer's sound
     * and voice settings come from a different file, the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Setting either flag makes the running timer cancel itself on its next tick. isCanceled also
     * marks the screen as being left, so onStop will not arrange an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; the progress and total-time arithmetic both use it.
     */
    private int duration;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item that was never saved reads as false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean itemValue) {
        // commit() writes to disk synchronously before returning; its boolean result is ignored
        // here.
        getPreferenceEditObject().putBoolean(itemName, itemValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lock this activity to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // add the layout
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken when the left arrow goes back to it.
        ejercicio0Name = getResources().getString(R.string.barra_m1_13);

        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // bind the gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF from the assets folder into memory for the view. On an IOException
        // the view simply stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Ignore
        }


        ImageView ejer_main = (ImageView) findViewById(R.id.ejer22);
        ejer_main.setImageResource(R.drawable.ic_ejercicios);
        ejer_main.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        final String titulo_detail = ejercicioName;
        final String desc_detail = ejercicioDesc;
        final String gif_detail = ejercicioGif;
        final String video_detail = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses both the animation and the countdown; only the
                // continue button restarts the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(Pause_22.this, DetailActCls.class);
                detail.putExtra("titulo", titulo_detail);
                detail.putExtra("desc", desc_detail);
                detail.putExtra("gif", gif_detail);
                detail.putExtra("video", video_detail);
                startActivity(detail);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only set the same GONE visibility again. When it is false the
        // ad is loaded.
        boolean cm = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (cm == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean cb = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (cb == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean cy = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (cy == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //set the banner:
            setUpBottomBanner();
        }

        // Creating the Timer
        TextView pausadesc = (TextView) findViewById(R.id.textPausa);
        pausadesc.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal always gives 70 seconds.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill shrink from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);  // make progressBar rotate by 180 degree
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // calculate the exercise time in milliseconds
        final long timeCountInMilliSeconds = duration * 1000;

        ImageView infogiantset = (ImageView) findViewById(R.id.buttonInfoClases);
        infogiantset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor builds and shows the dialog itself, so the reference is
                // not needed.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_22.this);
            }
        });

        // Creating the timer  with countDownTimer Animation
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly; the next tick, at most 100 ms later,
                // sees the flag and cancels. That tick's value is not saved, so timeRemaining
                // keeps the last value that was shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives a value from 100 down to 0: with duration 70 the divisor is 700, so
                    // 70000 ms gives 100, 35000 ms gives 50 and 699 ms gives 0. The label shows
                    // whole seconds, so 69999 ms displays as 69.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // when time is finished

                //play pito sound
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                //say exercise name
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }

                // Ticks stop before reaching zero, so the bar is cleared here explicitly.
                progressBar.setProgress(0);

                //Next Activity
                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);

                // Passing 0 and 0 turns off the transition animation for the switch to the next
                // exercise.
                overridePendingTransition(0, 0);

                // finishAffinity() closes this activity and the ones below it with the same
                // affinity, so going back from the exercise screen does not return to this pause.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself on construction; the countdown is paused while it is
                // open.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String linkapp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, linkapp);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resuming announces itself by voice when the voice setting is on.
                if(sharedPref.getBoolean("voz", true)) {
                    String actividad_sig = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(actividad_sig);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved tick. For example, a pause shown at 42 s restarts
                // from about 42000 ms rather than from 70000.
                long timeLeft = timeRemaining;

                //Initializing timer with countDownTimer Animation
                if (countDownTimer != null) {
                    // The old timer may still be alive if no tick has run since the pause, so it
                    // is cancelled before being replaced. Otherwise two timers would update the
                    // same views.
                    countDownTimer.cancel();
                }
                // This timer works the same way as the first one, but its length is the remaining
                // time. The progress formula still divides by the full duration, so the bar
                // carries on from where it stopped.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // when time is finished
                        //say exercise name
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }
                        progressBar.setProgress(0);

                        //Next Activity
                        Intent i = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(i);

                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer cancels itself on its next tick.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer cancels on its next tick and onStop does
                // not arrange a resume while the activity finishes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicio0Name;
                    ttsManager.initQueue(exercise);
                }

                //Previous Activity
                Intent i = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(i);

                overridePendingTransition(0, 0);

                // finish() closes only this screen, unlike the finishAffinity() used when the
                // timer runs out.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }

                //Next Activity
                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);

                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only the animation starts. After a stop
        // that interrupted the countdown, clicking the continue button resumes the timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic resume. A countdown
        // the user paused stays paused when the app comes back to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly. It opens the same
        // exit dialog as the close button and pauses the countdown.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_22.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // banner. The listener callbacks are empty.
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
        super.onResume();

        // The banner is assigned in onCreate; the null checks protect these lifecycle calls if
        // that assignment did not happen.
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

    @SuppressLint("ResourceAsColor")
    private class DialogCerrarRutina {
        /**
         * Builds, wires up and shows the dialog in one step. The countdown stays paused whatever
         * button is pressed, because the caller has already set isPaused.
         */
        private DialogCerrarRutina(Context context) {
            super();
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, the same as the close and
            // continue buttons.
            dialog.setCancelable(true);
            // Colour value 0 is fully transparent, so only the custom layout's own shape is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops the timer at its next tick and stops onStop from arranging
                    // a resume, before this screen finishes and the class overview opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes only when the continue button
                    // on the pause screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}

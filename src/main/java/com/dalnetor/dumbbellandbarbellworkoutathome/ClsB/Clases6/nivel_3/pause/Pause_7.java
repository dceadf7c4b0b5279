/*
 * Runs a timed rest screen before the next exercise in a workout session. It shows that exercise's
 * name and an animated GIF from the app assets, then counts down 70 seconds with a number and a
 * progress bar. When the countdown ends it can play a whistle and speak the exercise name,
 * depending on the "pito" and "voz" entries in the default preferences, then opens MainActivity7
 * and finishes this activity's affinity. Every timer and button shares the isPaused, isCanceled
 * and timeRemaining fields, so pausing only sets a flag and resuming builds a new timer from the
 * saved time. onStop and onStart use resumeOnStart to freeze the countdown while hidden and
 * restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The main countdown and the one built by the continue button use the same tick logic, so a change
 * to the display or the finish steps must be made in both.
 */
public class Pause_7 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Setting this stops the running timer on its next tick, because onTick cancels itself when
     * the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves toward another screen. onStop then leaves resumeOnStart false, so
     * the countdown is not restarted.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. A paused tick never updates
     * it, so it holds the resume point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart after it
     * resumes.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Length of the rest in seconds. It scales both the timer length and the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so these subscription flags are read from the app-private
        // "MyPrfDB" file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // An item that has never been stored reads as false, so the banner loads for a user who
        // has no saved subscription.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes to storage synchronously, so a read right after this call sees the new
        // value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m9_12);
        ejercicioName = getResources().getString(R.string.man_m9_1); //STRING
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_1); //STRING
        ejercicioGif = "man_m9_1.gif";
        ejercicioVideo = "RhfZDHOKgzE";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, no animation is shown and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); //GIF
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06); //IMAGE

        // Final copies are made so the anonymous click listener below can capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details screen pauses the countdown. It stays paused after returning until
        // the continue button is pressed.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }});

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides whether an ad request is made. When it is false,
        // setUpBottomBanner loads an ad whatever the other two flags hold.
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 70 seconds gives m = 70 * 1000 = 70000 ms below. This fits easily in int before widening
        // to long.
        duration = Integer.parseInt("70"); //TIEMPO
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long m = duration *1000; //TIEMPO

        ImageView buttonLibros = findViewById(R.id.buttonInfoClases);
        buttonLibros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only pauses the countdown and shows the info dialog. Resuming needs the continue
                // button.
                DialogInfoGiantSet dialog = new DialogInfoGiantSet(Pause_7.this);
            }
        });

        //TIMER PRINCIPAL
        countDownTimer = new CountDownTimer(m, 100) {
            // The timer is never cancelled directly by the buttons. Each tick, every 100 ms,
            // checks the shared flags and stops itself.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds. For example, 69950 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the full length to 100. With duration 70 the
                    // divisor is 700, so 70000 ms gives 100 and 35000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both sound preferences default to true when unset.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String autoText = ejercicioName;
                    ttsManager.initQueue(autoText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class); //SESION
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity7 does not return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown. Dismissing the dialog does not
                // resume it.
                Pause_7.DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bintent = findViewById(R.id.buttonShare);
        bintent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent =
                        new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,
                        "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also runs when onStart calls performClick, so returning to the app speaks this
                // prompt when voice is enabled.
                if (sharedPref.getBoolean("voz",true)) {
                    String autoText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(autoText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick. If no unpaused tick has run yet,
                // timeRemaining is still 0 and the new timer is built with 0 ms.
                final long m = timeRemaining;
                //TIMER CONTINUAR
                if (countDownTimer != null) {
                    // Cancelling the previous timer first means two timers never update the
                    // display or open MainActivity7 together.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(m, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, not the resumed length, so the
                            // bar continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String autoText = ejercicioName;
                            ttsManager.initQueue(autoText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class); //SESION
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing keeps timeRemaining, so a later continue picks up at the same second.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String autoText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(autoText);
                }
            }
        });

        ImageView leftImageView = (ImageView)findViewById(R.id.left);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes any pending tick cancel the timer. It also stops onStop from
                // scheduling a resume while this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    // Announces the previous exercise's name, which matches the activity being
                    // opened.
                    String autoText = ejercicio0Name;
                    ttsManager.initQueue(autoText);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class); // ANTERIOR
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this activity is finished here, unlike the countdown end, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView rightImageView = (ImageView)findViewById(R.id.right);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String autoText = ejercicioName;
                    ttsManager.initQueue(autoText);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class); //SIGUIENTE
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, including the first, so the GIF begins animating even after the
        // onCreate call.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the restart logic lives in one
            // place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Acts only on a countdown that is still running. A user pause or a navigation away is
        // left as it is, so it is not resumed automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick, so no tick or finish runs
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks through the exit dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Add a test device for admob
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        // Load the adView with the add request.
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
        // The null check guards the case where the banner view was not found in the layout.
        if (mBottomBanner != null) {
            // The ad view's resume, pause and destroy calls follow the activity lifecycle so the
            // banner stops work while the screen is hidden or gone.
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

    /**
     * The constructor builds and shows the dialog itself, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets Back or a touch outside close the dialog, with the same effect as
            // the close button.
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Dismissing leaves the countdown paused. The user must press the continue
                    // button on the main screen to resume.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Marks the session as abandoned so a pending tick stops the timer and onStop
                    // does not schedule a resume.
                    isCanceled = true;
                    finish();
                    // Returns to the level's class screen. Starting it from the application
                    // context after finish does not depend on this activity staying alive.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Also only dismisses. The countdown is not resumed here, so it stays paused
                    // until the continue button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }

}

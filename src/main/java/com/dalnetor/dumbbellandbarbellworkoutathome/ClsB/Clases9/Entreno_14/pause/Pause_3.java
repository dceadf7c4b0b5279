/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * animated GIF, title and a shrinking progress bar. Each control pauses, resumes or skips by
 * flipping the shared isPaused and isCanceled flags: the running timer checks them on every tick
 * and cancels itself. Resuming builds a fresh timer from timeRemaining, the value saved by the
 * last tick. When the countdown ends, or the user skips forward, the screen opens MainActivity3;
 * skipping back opens MainActivity2. Optional whistle and voice cues follow the "pito" and "voz"
 * settings, and a banner ad is shown unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen whose countdown state lives in instance fields shared by the timer callbacks, the
 * click listeners and the lifecycle methods.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Preference file that holds the subscription flags; the sound and voice switches are read
     * from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, kept after start because every tick divides by it to scale the
     * progress bar.
     */
    private int duration;

    private SharedPreferences sharedPref;

    /**
     * Set by any control that should stop the countdown; the next tick sees it and cancels the
     * timer, so the shown time freezes.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown abandoned by navigation or exit, as opposed to a pause the user may
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue button restarts from this value, and it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so this helper and getPreferenceEditObject open the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, that is, not subscribed.
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes to storage before returning, so an immediate read sees the new value.
        editor.commit();
    }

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

        // ejercicio0Name is announced when skipping back and ejercicioName when moving forward or
        // finishing; both are loaded from the same string resource here.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read from the assets folder into a byte array in one piece, because
            // GifImageView is given raw bytes rather than a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView iconEjer = findViewById(R.id.ejer3);
        iconEjer.setImageResource(R.drawable.ic_ejercicios);
        iconEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejerImage = findViewById(R.id.image);
        ejerImage.setImageResource(R.drawable.clases_b_09);

        LinearLayout infoLayout = findViewById(R.id.info);

        // Final copies let the anonymous click listener capture the current exercise values.
        final String titulo30 = ejercicioName;
        final String desc30 = ejercicioDesc;
        final String gif30 = ejercicioGif;
        final String video30 = ejercicioVideo;

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Pausing before leaving means the timer stops on its next tick, and since onStop
                // then finds isPaused already set, coming back leaves the countdown paused until
                // the continue button is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActCls.class);


                intent.putExtra("titulo", titulo30);
                intent.putExtra("desc", desc30);
                intent.putExtra("gif", gif30);
                intent.putExtra("video", video30);

                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is true the banner is hidden whatever the other two
        // flags hold; if false, setUpBottomBanner requests an ad.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Holds the "pito" and "voz" switches; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 60, so durationInMillis below comes to 60 * 1000 = 60000.
        String parameterValue = "60";


        duration = Integer.parseInt(parameterValue);

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, which flips the side it fills from.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        long durationInMillis = duration * 1000L;


        ImageView buttonVideosClases = findViewById(R.id.buttonInfoClases);
        buttonVideosClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The countdown is paused before the info dialog is created.
                isPaused = true;

                DialogInfoClase9Entreno14 clase3 = new DialogInfoClase9Entreno14(Pause_3.this);
            }
        });


        // Initial countdown; it starts at once and is replaced by a new timer each time the
        // continue button is pressed.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the tick, so timeRemaining keeps the
                // value from the last tick that ran while unpaused.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 turns the remaining time into a 0-100 value: with 60 s the
                    // divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A whistle and then the exercise name announce the end of the rest, each only if
                // its setting is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String selectedText = ejercicioName;
                    ttsManager.initQueue(selectedText);
                }
                progressBar.setProgress(0);

                Intent intent2 = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity3 does not return to this rest screen.
                finishAffinity();
            }

        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog object shows it, since the constructor calls show; the
                // countdown is paused while it is open.
                final Pause_3.DialogCerrarRutina DialogCerrarRutina = new Pause_3.DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The share chooser is opened with a plain-text body, and the countdown is paused
                // first.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String bodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume: say the resume prompt, restart the GIF, clear both flags, then start a
                // new timer from the last remaining time.
                if (sharedPref.getBoolean("voz", true)) {
                    String selectedText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(selectedText);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // resume the countdown from where it was paused
                long timeRemainingSnapshot = timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking and both writing
                    // timeRemaining and updating the views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingSnapshot, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar carries on from
                            // the same percentage instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }


                    }

                    // Same ending as the first timer: cues, empty bar, open MainActivity3 and
                    // close the task's earlier screens.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String selectedText = ejercicioName;
                            ttsManager.initQueue(selectedText);
                        }

                        progressBar.setProgress(0);

                        Intent intent2 = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent2);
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

                isPaused = true;

                // Pausing only sets the flag; the timer cancels itself on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String selectedText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(selectedText);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick, which keeps
                // onFinish from opening MainActivity3 after this screen has moved to
                // MainActivity2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String selectedText = ejercicio0Name;
                    ttsManager.initQueue(selectedText);
                }


                Intent intent2 = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);

                // Unlike onFinish this calls finish, not finishAffinity, so only this activity is
                // closed.
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest and goes straight to MainActivity3, stopping the timer the same
                // way the back-skip button does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String selectedText = ejercicioName;
                    ttsManager.initQueue(selectedText);
                }

                Intent intent2 = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);

                finish();

            }
        });


    }

    /**
     * Restarts the animation; a countdown onStop paused resumes, and one the user paused is
     * left as it was.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so a resume after onStop also plays the
            // voice prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that is running when the screen leaves view is paused and cancelled here and
     * flagged so onStart resumes it; one the user already paused or abandoned is left alone.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for a tick, which could not
            // arrive while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and the countdown stays paused until the
        // continue button is pressed.
        final Pause_3.DialogCerrarRutina DialogCerrarRutina = new Pause_3.DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Exit dialog built and shown entirely in its constructor, so callers only need to create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or outside touch just closes the dialog, leaving the countdown
            // paused like the close and continue buttons do.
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

                    // Exit marks the countdown abandoned, closes this screen and opens
                    // Clase9ActivityEntreno14.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno14.class));
                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    // begin admob

    private AdView mBottomBanner;

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; only called when the monthly flag is false.
     */
    private void setUpBottomBanner() {

        com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(request);

        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The banner is forwarded the activity's lifecycle; the null check guards against the view
        // not being found in the layout.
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


}

/*
 * Runs a fixed 60-second rest countdown before one exercise, showing the exercise's title and
 * looping GIF, a seconds counter and a draining progress bar. A CountDownTimer ticks every 100 ms;
 * when it ends, it optionally whistles and speaks the exercise name, then opens MainActivity17 and
 * clears the task's stack. The flags isPaused and isCanceled are shared by every handler and both
 * timers. Handlers only set the flags, the running timer cancels itself on its next tick, and the
 * continuar handler starts a new timer from the saved timeRemaining. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and resume it on return,
 * and a banner ad is shown unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Hidden when a subscription flag is set, otherwise loaded in setUpBottomBanner; its resume,
     * pause and destroy follow the activity lifecycle below.
     */
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set to 60 in onCreate and also used as the divisor in the progress formula, so changing it
     * rescales the bar as well as the countdown.
     */
    private int duration; // Duration in seconds
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Each timer reads this on every tick and cancels itself when it is set, so a pause stops the
     * countdown on the next tick, not at the moment of the click.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through left, right or the exit dialog; like isPaused it stops a
     * ticking timer, and while it is true onStop does not arm resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was allowed to run; the continuar handler
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current: the first one from onCreate, or the latest one made by
     * continuar. onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so a pause the user chose stays in
     * force after leaving and returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding "pito", which gates the whistle, and "voz", which gates speech;
     * both are read with default true, so a missing key counts as on.
     */
    private SharedPreferences sharedPref;

    /**
     * Spoken when leaving with the left button; here it is loaded from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //COGER TEXTO DE STRING PARA VOZ
    private TTSManager ttsManager = null;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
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
     * Returns false for a key that has never been written.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously; its boolean result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_17);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        // Asset file name; read into bytes below and also passed to the detail screen by the info
        // handler.
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";


        TextView ejercicioNameTitulo = (TextView) findViewById(R.id.titulo);
        ejercicioNameTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to GifImageView; on
        // IOException the view stays empty and the rest of the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicioImage = (ImageView) findViewById(R.id.ejer17);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acción a realizar cuando se hace clic en el LinearLayout
                gifImageView.stopAnimation(); // Pause the GIF animation
                // The timer is not cancelled here; its next tick sees the flag. Because isPaused
                // is already true when onStop runs, resumeOnStart stays false and the countdown
                // waits for continuar on return.
                isPaused = true; // Set the paused flag to true
                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //COMPROBAR SUSCRIPCION
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three flags hides the banner; an ad is requested only when all three are
        // false or missing.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed into duration, giving a 60-second countdown.
        String durationStr = "60";
        duration = Integer.parseInt(durationStr); // Set the desired duration in seconds

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill is drawn from the opposite end of the bar.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // for tts
        ttsManager = new TTSManager();
        // Initialised before any timer or handler can reach initQueue.
        ttsManager.init(this);

        final long interval = 100; // 100 milliseconds

        // 60 * 1000 = 60000 ms, computed as int and then widened to long.
        final long timeInMilliseconds = duration * 1000;

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Pause the GIF animation
                isPaused = true; // Set the paused flag to true
                // Only the constructor is called and the object is not kept; the countdown is
                // paused through the flag while the info is shown.
                DialogInfoClase9Entreno3 cuadroDialogoInfo = new DialogInfoClase9Entreno3(Pause_17.this);
            }
        });

        countDownTimer = new CountDownTimer(timeInMilliseconds, interval) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows "59" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so 60000 ms gives 100, 30000 ms gives 50 and anything
                    // under 600 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer, and timeRemaining keeps the value from the last tick that
                    // ran.
                    cancel();
                }
            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }

                progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                    startActivity(intent);
                    // Passing 0, 0 turns off the transition animation between the screens.
                    overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // going back from MainActivity17 does not return to this pause.
                finishAffinity();


            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown by its constructor, then the countdown is paused.
                // Closing the dialog does not resume it; that takes continuar.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation(); // Pause the GIF animation
                isPaused = true; // Set the paused flag to true
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Pause the GIF animation
                isPaused = true; // Set the paused flag to true
                //Creating an intent with action send
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                //Setting the text /desc in the intent
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                //Adding the text in intent
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                //Creating a share intent
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                //Starting the share intent
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see a flag and cancel itself.
                gifImageView.startAnimation(); // Start the GIF animation
                isPaused = false; // Set the paused flag to false
                isCanceled = false;

                // A fresh timer is started from the saved timeRemaining, after the old one is
                // cancelled. If pausa was never pressed, timeRemaining still holds the running
                // timer's latest value.
                if (countDownTimer != null) {
                    // Keeps only one timer writing timeRemaining and able to reach onFinish, so
                    // the next screen is not opened twice.
                    countDownTimer.cancel();
                }
                // duration is unchanged, so progress is still measured against the full minute:
                // resuming at 30000 ms puts the bar back at 50.
                countDownTimer = new CountDownTimer(timeRemaining, interval) {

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

                    // Like the first timer's onFinish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsText = ejercicioName;
                            ttsManager.initQueue(ttsText);
                        }

                        progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Pause the GIF animation
                // The GIF stops at once, while the countdown stops on its next tick.
                isPaused = true; // Set the paused flag to true

                // Spoken only when "voz" is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a pending tick cancels the timer and
                // onStop does not arm resumeOnStart.
                isPaused = true; // Set the paused flag to true
                isCanceled = true; // Set the canceled flag to true
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicio0Name;
                    ttsManager.initQueue(ttsText);
                }
                    Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finish() closes only this screen, unlike the finishAffinity used when the
                    // countdown ends.
                    finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Set the paused flag to true
                isCanceled = true; // Set the canceled flag to true
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }
                    // Same destination as when the countdown ends, but reached at once and without
                    // the whistle.
                    Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, after onCreate has already started the GIF. On
        // return to a paused screen the GIF restarts while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler, so it also speaks that handler's announcement
            // when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. It is cancelled directly instead of
        // waiting for a tick, so it cannot reach onFinish while hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; like the close button, it opens the exit dialog and
        // pauses.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation(); // Pause the GIF animation
        isPaused = true; // Set the paused flag to true
    }

    /**
     * Builds and shows an exit confirmation in its constructor. It keeps no state, and its buttons
     * act on the enclosing activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key dismisses the dialog the same way as buttonCerrar, which leaves the
            // countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing, so no tick can run the countdown on and onStop does
                    // not arm resumeOnStart.
                    isCanceled = true;
                    finish();
                    // finish() does not end this method, so the workout screen is still started
                    // after it.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until continuar is
                    // tapped.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    /**
     * Requests one banner ad for the registered test device; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The banner reference comes from findViewById in onCreate, so it is null-checked before
        // each lifecycle call.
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
            // Releases the banner's resources once the activity is being destroyed.
            mBottomBanner.destroy();
        }
    }
}

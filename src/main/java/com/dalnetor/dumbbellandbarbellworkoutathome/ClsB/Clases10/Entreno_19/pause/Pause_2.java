/*
 * Runs a one-minute rest countdown before the next exercise of a workout, showing that exercise's
 * title, description and looping GIF, then opens the next workout screen. onCreate builds the
 * screen and starts a CountDownTimer whose ticks update the seconds label, a progress bar and
 * timeRemaining. Pausing sets isPaused or isCanceled, which each tick checks; resuming replaces
 * the timer with a new one that starts from timeRemaining. onStop and onStart pause and resume a
 * running countdown around visibility, and a stored subscription flag decides whether the banner
 * and interstitial ads are shown. Arrow buttons skip back or forward, and a confirmation dialog
 * ends the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class Pause_2 extends AppCompatActivity {

    // Passed as a test device to both AdRequest builders in this class.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Set once in onCreate. ejercicio0Name is spoken by the back arrow, and ejercicioName by the
    // forward arrow and when the countdown ends.
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private ProgressBar progressBar;
    private TextView textView;
    // Total rest length in seconds, used as the base for the progress percentage in both timers.
    private int duration;
    private SharedPreferences sharedPref;
    // Read by every tick of either timer, so setting either flag stops the countdown. isCanceled
    // is set when leaving the screen; continuar clears both.
    private boolean isPaused = false, isCanceled = false;
    // Milliseconds left at the last running tick. It stays 0 until the first tick and is the start
    // value of any resumed timer.
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    // Set only by onStop when it interrupts a running countdown, so that onStart knows to resume
    // it.
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    //SharedPreferences Section
    public static final String PREF_FILE = "MyPrfDB";

    // Mode 0 is MODE_PRIVATE. Both helpers open this named file, which is separate from the
    // default preferences read in onCreate.
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // A key that was never saved reads as false, so it counts as not subscribed.
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //SharedPreferences Section

    @SuppressLint({"SetTextI18n", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //PORTRAIT - LANDSCAPE
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_1);

        // Both names come from the same string resource, so the back and forward arrows announce
        // the same text.
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        // Asset file loaded below. The video id is only passed on to the detail screen.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        final String titulo = ejercicioName;
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(titulo);
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view. If the asset cannot be opened,
        // the view shows no animation and the rest of the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // isPaused is set before the detail screen covers this one, so onStop will not
                // mark the countdown for automatic resume. It stays stopped until continuar is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only a true monthly flag hides the banner. The nested checks run only inside that
        // branch, so a false monthly flag always loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE); //quitar Banner
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE); //quitar Banner
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE); //quitar Banner
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds.
        int durationInSeconds = Integer.parseInt("60");
        duration = durationInSeconds;

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn mirrored and shrinks from the opposite end
        // as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Text-to-speech is prepared before any handler or timer callback can queue speech.
        ttsManager.init(this);

        // 60 s becomes 60000 ms; the L suffix keeps the multiplication in long.
        long durationInMillis = durationInSeconds * 1000L;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the same way as the info row while the help dialog is used.
                new DialogInfoClase9Entreno8(Pause_2.this);
            }
        });

        //timer
        countDownTimer = new CountDownTimer(durationInMillis, 100L) {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel takes effect when the timer stops itself on its next tick, at
                // most 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0. This is a percentage of the full rest even for a
                    // resumed timer.
                    int progress = (int) (millisUntilFinished / (duration * 10L));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice both default to on when these settings keys were never
                // written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name_train = ejercicioName;
                    ttsManager.initQueue(name_train);
                }
                progressBar.setProgress(0);
                // When the rest ends, the next exercise screen opens. finishAffinity() also
                // finishes the activities below this one in the task that share its affinity.
                Intent intent2 = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent2);
                // Passing 0 for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog shows itself from its constructor, and the countdown is paused
                // while it is open.
                DialogCerrarRutina dialog_cerrar_rutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown like the other overlays, and it needs continuar
                // afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With voice on, the continue prompt is spoken before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it. If no tick has run yet, timeRemaining is 0, so the new timer
                // starts at 0 ms.
                isCanceled = false;
                // Resuming starts a fresh timer from the last recorded tick rather than restarting
                // the old one, which is cancelled first.
                long remainingDurationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, so a change to one
                // must also be made to the other.
                countDownTimer = new CountDownTimer(remainingDurationInMillis, 100L) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name_train = ejercicioName;
                            ttsManager.initQueue(name_train);
                        }
                        progressBar.setProgress(0);
                        Intent intent4 = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent4);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The timer stops on its next tick, and timeRemaining
                // keeps the last value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and onStop will not arrange a
                // resume for a screen that is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String back_train = ejercicio0Name;
                    ttsManager.initQueue(back_train);
                }
                // Goes back to the previous exercise screen. This uses finish(), unlike the end of
                // the countdown, which uses finishAffinity().
                Intent intent5 = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent5);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and opens the same next screen the countdown would, announcing
                // its name when voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name_train = ejercicioName;
                    ttsManager.initQueue(name_train);
                }
                Intent intent6 = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent6);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // An interstitial is requested for every visit, but the exit dialog shows it only to users
        // without the monthly flag.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested after each one is closed, so another can be shown later.
                requestNewInterstitial(); // Load the next Ad
            }
        });
        // First load, started once the listener is attached.
        requestNewInterstitial();
        //Interstitial Ad
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility; it restarts here even if the countdown is paused.
        // A countdown the user paused still waits for continuar; one paused by onStop resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs continuar's listener. Resuming here therefore clears both flags,
            // restarts the GIF and, with voice on, speaks the continue prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. Cancelling here stops it
        // at once instead of on the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the exit dialog and pauses, like the
        // close button.
        DialogCerrarRutina dialog_cerrar_rutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each call builds a fresh request and starts a new load into the same InterstitialAd.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The load starts before the listener is attached. Both callbacks are empty, so load
        // results change nothing on screen.
        mBottomBanner.loadAd(adRequest);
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
        // The banner view follows the activity's resume, pause and destroy callbacks.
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

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own shape visible.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves isPaused set, so the countdown stays stopped until
                    // continuar is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the routine screen. The interstitial is shown only when the
                    // monthly flag is false; under a true flag the nested checks only read values.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The timer cancels itself on its next tick; the confirmation dialog is then
                    // dismissed and this screen finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; the countdown still waits for
                    // continuar.
                    dialog.dismiss();
                }
            });
            // The dialog is shown as soon as it is built, so creating DialogCerrarRutina is enough
            // to display it.
            dialog.show();
        }
    }
}

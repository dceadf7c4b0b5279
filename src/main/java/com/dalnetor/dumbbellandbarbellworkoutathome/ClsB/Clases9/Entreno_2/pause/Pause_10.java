/*
 * Runs a rest countdown of 60 seconds before the next exercise, then starts MainActivity10.
 * onCreate fills the screen for the upcoming exercise, starts a timer whose ticks update a counter
 * and a progress bar, and wires buttons to pause, continue, skip, share, open help or close.
 * Pausing works through the shared flags isPaused and isCanceled, which each tick checks.
 * timeRemaining carries the last remaining time so that continue can start a fresh timer from it.
 * Subscription flags in a private preference file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Private preference file that holds subscription flags. It is separate from the default
     * preferences, which hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as a test device to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Rest length in seconds, which also scales the progress value, so changing it affects both
     * the timer and the bar.
     */
    private int duration;
    /**
     * ejercicioName and its description, GIF and video describe the upcoming exercise;
     * ejercicio0Name is spoken only when going back.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by any action that should halt the countdown; the running timer notices it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or quitting; while set, onStop will not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It starts at 0 and is the value that continue
     * restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when it interrupted a running countdown, so a pause made by the user is
     * not undone on return.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Keys that are absent read as false, so a device with no stored flags counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(final String value, final boolean isSubscribe) {
        getPreferenceEditObject().putBoolean(value, isSubscribe).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids rotation recreating the activity, which would restart the
        // rest at 60 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Name of the previous exercise, spoken only by the left button before it returns to
        // MainActivity9.
        ejercicio0Name = getResources().getString(R.string.man_m2_5);

        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        // Asset file name, also passed to DetailActCls as the gif extra.
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";


        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A failed read is swallowed and leaves the view empty, though onStart still calls
        // startAnimation on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        final ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagenFondo = findViewById(R.id.image);
        imagenFondo.setImageResource(R.drawable.clases_b_09);

        final String titulo00 = ejercicioName;
        final String desc00 = ejercicioDesc;
        final String gif00 = ejercicioGif;
        final String video00 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before DetailActCls opens means onStop will not arm a resume, so on
                // return the countdown waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo00);
                intent.putExtra("desc", desc00);
                intent.putExtra("gif", gif00);
                intent.putExtra("video", video00);
                startActivity(intent);
            }
        });

        //Init Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check for If user is subscribed or not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here: when it is true the banner is hidden, otherwise
            // setUpBottomBanner loads it.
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
        String pause = getResources().getString(R.string.preparate);
        textPausa.setText(pause);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so millisInFuture below is 60000.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar flipped, so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // One TTSManager is initialised here and reused by every spoken cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened; 60 gives 60000.
        long millisInFuture = (duration * 1000);

        final ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // A Dialog does not stop this activity, so onStop is not involved here and
                // isPaused alone halts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno2 cuadro = new DialogInfoClase9Entreno2(Pause_10.this);

            }
        });

        // Timer for every ejercise
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // Cancellation is cooperative. A pause only sets a flag, and the first tick after it
            // cancels this timer, so timeRemaining keeps the value from the tick before.
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so the label shows 59 for every value from 59999
                    // down to 59000.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The value is the time left as a percentage of the full rest, divided by
                    // duration*10 = 600. For example, 60000 ms gives 100, 30000 gives 50 and 599
                    // gives 0.
                    int timeElapsed = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timeElapsed);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the voice cue default to on when their settings keys are
                // absent.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String finalExName = ejercicioName;
                    ttsManager.initQueue(finalExName);
                }

                progressBar.setProgress(0);

                // Starts the exercise activity with no transition animation.
                Intent dos = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(dos);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so back from MainActivity10 won't return to this rest screen.
                finishAffinity();

            }
        }.start();

        final ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog opens and the countdown pauses; choosing to stay in the
                // dialog does not resume, so continue must be pressed.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView button_share = findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, and the screen stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume before restarting, under the same voz setting as the other
                // cues.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If continue is pressed before any tick has recorded time, this is 0.
                long millisInFuture0 = timeRemaining;

                // Cancelling the old timer directly ensures two timers never update the screen
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from timeRemaining.
                // duration stays the divisor, so the bar continues at the right percentage:
                // resuming at 30000 ms shows 50.
                countDownTimer = new CountDownTimer(millisInFuture0, 100) {

                    @Override
                    public void onTick(long millisUntilFinished0) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished0 / 1000));
                            int timeElapsed0 = (int) (millisUntilFinished0 / (duration * 10));
                            progressBar.setProgress(timeElapsed0);
                            timeRemaining = millisUntilFinished0;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exName = ejercicioName;
                            ttsManager.initQueue(exName);
                        }

                        progressBar.setProgress(0);

                        // Ends like the first timer: the next exercise starts, with no transition,
                        // and finishAffinity runs.
                        Intent dos = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(dos);
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only flags the pause; the timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausado);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well stops the running timer and keeps onStop, reached
                // while leaving, from arming a resume.
                isPaused = true;
                isCanceled = true;

                final String finalExName = ejercicio0Name;
                final boolean talk = sharedPref.getBoolean("voz", true);
                if (talk) {
                    ttsManager.initQueue(finalExName);
                }

                // Goes back to MainActivity9 and ends with finish, not finishAffinity, so
                // activities below remain in the task.
                Intent i2 = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(i2);
                overridePendingTransition(0, 0);

                finish();
            }
        });


        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Skipping forward announces the upcoming exercise, just as the finish of the
                // countdown would.
                final String finalExName = ejercicioName;
                final boolean talk = sharedPref.getBoolean("voz", true);
                if (talk) {
                    ttsManager.initQueue(finalExName);
                }

                // Same destination as the finish of the timer, but plain finish leaves activities
                // beneath it in the task.
                Intent i2 = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i2);
                overridePendingTransition(0, 0);

                finish();
            }
        });


        // The interstitial is prepared up front so the close dialog can show it when the user
        // quits.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed ad triggers loading of the next one, so a later quit can show another.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Request for next interstitial ad
                requestNewInterstitial();
            }
        });

        // Request for Interstitial Ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, and the GIF restarts on every return to the
        // foreground even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume after a stop restarts the GIF, clears both
            // flags, speaks the cue and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets remembered for resume, and it is
        // cancelled now rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves directly; like the close button, it opens the
     * confirm dialog and pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*function to Request for new Interstitial ad */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        //Setup Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The banner request carries the same test device id as the interstitial requests.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener for the AdView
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
        // The banner follows the activity's lifecycle, pausing, resuming and being destroyed along
        // with it.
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

    /**
     * Confirmation dialog for quitting the routine. As an inner class, it reads and sets the
     * activity's isCanceled, ad and preference state directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing or continuing only dismisses the dialog, and the countdown remains
                    // paused.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine's activity before this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from arming a resume as this activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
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


}

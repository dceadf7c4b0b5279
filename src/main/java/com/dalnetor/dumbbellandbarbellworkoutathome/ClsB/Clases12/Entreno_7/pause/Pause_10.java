/*
 * Runs a 60-second rest countdown before exercise 10, showing that exercise's name, GIF and a
 * draining progress bar, with pause, continue, skip, info, share and close controls. The countdown
 * timer and the click handlers share isPaused, isCanceled and timeRemaining. Any pause only sets a
 * flag, the timer cancels itself on its next tick, and continue builds a new timer from the last
 * remaining time. onStop pauses a running countdown and marks it so that onStart replays the
 * continue click. When the count ends, a whistle and spoken name follow the user's preferences,
 * and the next exercise screen opens; subscription flags in a private preference file decide
 * whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Default preferences; the "pito" (whistle) and "voz" (voice) switches are read here, and both
     * default to on.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Checked on every tick; setting it to true makes the running timer cancel itself within about
     * 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by a tick, in milliseconds; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so that onStart resumes it; a pause the
     * user chose stays paused after returning.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onStart() {
        super.onStart();
        // Animation is stopped in onStop, so it is restarted every time the screen becomes visible
        // again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which restarts the timer from timeRemaining and also
            // speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here; the timer is cancelled directly
        // because no ticks arrive while the screen is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed () {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is announced when stepping back, and ejercicioName is used for the title
        // and when moving forward.
        ejercicio0Name = this.getResources().getString(R.string.barra_m2_10);
        ejercicioName = this.getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            byte[] bytes = IOUtils
                    .toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Tints the exercise 10 marker red; SRC_IN keeps the icon's shape and replaces its colour.
        ImageView number = findViewById(R.id.ejer10);
        number.setImageResource(R.drawable.ic_ejercicios);
        number.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Final copies for the anonymous listener below, which passes them to the detail screen as
        // extras.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening details pauses the countdown through the flag; because isPaused is then
                // true, onStop does not arm a resume, so the user presses continue after
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly subscription flag is set; otherwise a banner ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, so durationMs below is 60000.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        long durationMs = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno14 dialogInfoClase9Entreno14 = new DialogInfoClase9Entreno14(Pause_10.this);
            }
        });

        // Ticks every 100 ms; the displayed seconds are truncated, so 45300 ms remaining shows
        // "45".
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time divided by duration*10 maps to 0 to 100: for 60 s the divisor
                    // is 600, so 60000 ms gives 100 and 45300 ms gives 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here, so the pause, info and skip handlers need no
                    // reference to it.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true, so a missing preference means whistle and voice
                // are on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String NamePause = ejercicioName;
                    ttsManager.initQueue(NamePause);
                }
                progressBar.setProgress(0);
                // Moves on to the next exercise with no transition animation; finishAffinity also
                // closes the activities below this one that share its task affinity.
                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Same behaviour as the back key: confirmation dialog plus pause.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown first, so it does not run out while the chooser is
                // open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String NamePause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(NamePause);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long durationMsLong = timeRemaining;

                // The old timer may still be scheduled if no tick has seen the pause yet;
                // cancelling it prevents two timers from ticking and finishing together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts at timeRemaining, while progress still divides by the full
                // duration, so the bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(durationMsLong, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String NamePause = ejercicioName;
                            ttsManager.initQueue(NamePause);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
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
                // The pause only sets the flag; the running timer notices it on its next tick and
                // cancels itself, keeping timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String NamePause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(NamePause);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop any pending tick and keep onStop from arming a resume after this
                // screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String NamePause = ejercicio0Name;
                    ttsManager.initQueue(NamePause);
                }
                // Goes back to the previous exercise screen and closes only this activity, unlike
                // the finishAffinity used when the countdown ends.
                Intent i = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and opens the same next screen that the timer's onFinish
        // opens.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String NamePause = ejercicioName;
                    ttsManager.initQueue(NamePause);
                }
                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is created and loaded up front, so one is ready when the exit dialog's
        // leave button calls show().
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (!mInterstitialAd.isLoaded()) {
        }

//        request full screen ad
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                /* Request for the next ad. */
                requestNewInterstitial();
            }
        });
//         request ad for first time
        requestNewInterstitial();
    }

    /**
     * Request new ad for the interstitial ad
     */
    private void requestNewInterstitial() {
        // Builds a request that registers DEVICE_ID as a test device, then loads the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Set Up banner at the bottom of the screen
     */
    private void setUpBottomBanner() {
        // Same request as the interstitial's, used for the bottom banner.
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
        // Forwarding the activity's lifecycle lets the banner pause its refresh in the background,
        // resume it on return and release itself in onDestroy.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Saving subscription item values into the preference
     *
     * @param itemName Product ID
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes to the private PREF_FILE synchronously, the same file that
        // getSubscribeItemValueFromPref reads.
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(itemName, value);
        edit.commit();
    }

    /**
     * Getting subscription item value from the preference
     *
     * @param itemName Product ID
     * @return boolean True/False
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A key that has never been saved reads as false, meaning not subscribed, so ads are
        // shown.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * An inner class, so its handlers can reach the activity's flags, the interstitial and
     * finish(); creating an instance shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog or choosing to continue only dismisses it; the countdown stays
            // paused until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the workout screen and shows the interstitial unless the
                    // monthly subscription flag is set.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // InterstitialAd
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled, so onStop does not arm a resume and any
                    // pending tick stops the timer.
                    isCanceled = true;

                    // The dialog is dismissed before finish() so that its window is not still
                    // attached to a finishing activity.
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

    /**
     * Returns the object of the preference for getting and saving data
     *
     * @return object of preference
     */
    private SharedPreferences getPreferenceObject() {
        // A separate private file holds the subscription flags, apart from the default preferences
        // used for the sound switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Editor object for the preference with write permission
     *
     * @return Returns the editor object of the shared preference
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Returns a new editor on the same private file; the caller must commit or apply it for
        // the writes to take effect.
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        editor = pref.edit();
        return editor;
    }

    /**
     * Name of the private preference file shared by the subscription read and write helpers.
     */
    public static final String PREF_FILE = "MyPrfDB";
}

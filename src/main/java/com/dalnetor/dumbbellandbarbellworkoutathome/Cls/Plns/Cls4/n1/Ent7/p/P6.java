/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF read
 * from the app assets, counts down 40 seconds on a text label and a progress bar, and then opens
 * M6. The isPaused and isCanceled flags are shared by every button, the lifecycle callbacks and
 * the timer's onTick, which cancels the countdown on its next tick once either flag is set.
 * Resuming builds a new timer from the saved timeRemaining. Voice and whistle cues follow the
 * "voz" and "pito" settings, and ads are shown unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.C4N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.DialogInfoClases4Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One screen of the sequence; the left and right arrows jump to M5 and M6 without waiting for the
 * countdown.
 */
public class P6 extends AppCompatActivity {

/**
 * Passed to addTestDevice in both the interstitial and the banner ad requests.
 */
public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

/**
 * Set once in onCreate; ejercicioName is the title and is spoken on finish or right skip, while
 * ejercicio0Name is spoken on left skip.
 */
String
        ejercicio0Name,
        ejercicioName,
        ejercicioDesc,
        ejercicioGif,
        ejercicioVideo;
/**
 * Only ejer11 to ejer15 are looked up here, and all of them are hidden in onCreate.
 */
ImageView
        ejer8,
        ejer9,
        ejer10,
        ejer11,
        ejer12,
        ejer13,
        ejer14,
        ejer15;

private GifImageView gifImageView;
private ProgressBar progressBar;
private TextView textView;
private TTSManager ttsManager = null;
/**
 * Set by every control that interrupts the exercise and cleared only by the continue handler; a
 * running timer stops itself on its next tick once this is true.
 */
private boolean isPaused = false;
/**
 * Set when leaving through the arrows or the exit dialog, so any timer still ticking cancels
 * itself instead of updating the views.
 */
private boolean isCanceled = false;

/**
 * Milliseconds left at the last tick that ran while not paused; the resumed timer starts from this
 * value, and it stays 0 until the first such tick.
 */
private long timeRemaining = 0;
private CountDownTimer countDownTimer;
/**
 * Set by onStop only when the countdown was running, so onStart resumes it once and leaves a user
 * pause in place.
 */
private boolean resumeOnStart = false;

/**
 * Length of the countdown in seconds; it is also the divisor base for the progress percentage.
 */
private int duration;
private InterstitialAd mInterstitialAd;
private com.google.android.gms.ads.AdView mBottomBanner;

/**
 * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both read with a
 * default of true.
 */
private SharedPreferences sharedPref;

/**
 * Separate private store holding only the subscription booleans, distinct from the default
 * preferences.
 */
public static final String PREF_FILE = "MyPrfDB";

private SharedPreferences getPreferenceObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
}

private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
}

/**
 * Returns false for a key that was never saved, so a fresh install counts as unsubscribed.
 */
public boolean getSubscribeItemValueFromPref(String itemID) {
    return getPreferenceObject().getBoolean(itemID, false);
}

public void saveSubscribeItemValueToPref(String itemID, boolean value) {
    // commit writes synchronously before returning.
    getPreferenceEditObject().putBoolean(itemID, value).commit();
}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Locks the screen to portrait, so rotation cannot recreate the activity and restart the
    // countdown.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.activity_clase_ejercicio);

    final ImageView info = findViewById(R.id.buttonInfoClases);
    info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the info dialog pauses both the animation and the countdown; only the
            // continue button restarts them.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases4Nivel1Entreno7(P6.this);
        }
    });

    this.ejercicio0Name = getResources().getString(R.string.z38);
    this.ejercicioName = getResources().getString(R.string.z28);
    this.ejercicioDesc = getResources().getString(R.string.Desc_z28);
    // Asset file name read below and also passed to the detail screen as the "gif" extra.
    this.ejercicioGif = "z28.gif";
    this.ejercicioVideo = "RpBphrBnkzM";
    this.ejer11 = findViewById(R.id.ejer11);
    this.ejer11.setVisibility(View.GONE);
    this.ejer12 = findViewById(R.id.ejer12); this.ejer12.setVisibility(View.GONE);
    this.ejer13 = findViewById(R.id.ejer13); this.ejer13.setVisibility(View.GONE);
    this.ejer14 = findViewById(R.id.ejer14); this.ejer14.setVisibility(View.GONE);
    this.ejer15 = findViewById(R.id.ejer15); this.ejer15.setVisibility(View.GONE);

    final String title = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;

    TextView Titulo = findViewById(R.id.titulo);
    Titulo.setText(title);

    gifImageView = findViewById(R.id.gifImageView);
    try {
        // Reads the whole GIF into memory with IOUtils; if the asset cannot be opened the view
        // stays empty and the countdown still runs.
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ignored) {
    }

    final ImageView ejer6 = findViewById(R.id.ejer6);
    ejer6.setImageResource(R.drawable.ic_ejercicios);
    // Tints the exercises icon with the red colour through SRC_IN, so only its opaque shape shows
    // the colour.
    ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    ImageView imagen = findViewById(R.id.image);
    imagen.setImageResource(R.drawable.clases_04);

    final LinearLayout linearLayout = findViewById(R.id.info);
    linearLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Pauses the exercise and opens the detail screen with the title, description, GIF
            // name and video id as string extras.
            Intent cerrar = new Intent(P6.this, DetailActCls.class);
            cerrar.putExtra("titulo",title);
            cerrar.putExtra("desc",desc);
            cerrar.putExtra("gif",gif);
            cerrar.putExtra("video",video);
            startActivity(cerrar);
        }
    });

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    // The banner is hidden whenever the monthly flag is true, and the nested biyearly and yearly
    // checks only set the same GONE state again; with the monthly flag false, the banner is loaded
    // whatever the other flags hold.
    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
        mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref((SubsActivity.biyearlyId))) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
        }
    } else {
        setUpBottomBanner();
    }

    TextView timerTextPause = findViewById(R.id.textPausa);
    timerTextPause.setText(R.string.preparate);

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    // Parses to 40, so the first timer runs 40 * 1000 = 40000 ms.
    duration = Integer.parseInt("40");
    progressBar = findViewById(R.id.progressBar);
    // The bar is drawn rotated half a turn, so it empties toward the opposite end as progress
    // drops.
    progressBar.setRotation(180f);
    textView= findViewById(R.id.timer);

    ttsManager = new TTSManager();
    // The voice cues below queue text through this manager once it has been initialised with this
    // activity.
    ttsManager.init(this);

    // Ticks every 100 ms over 40000 ms; each tick refreshes the label, the bar and timeRemaining.
    countDownTimer = new CountDownTimer(duration * 1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {

            if (!isPaused && !isCanceled) {
                // Integer division truncates, so 12950 ms left shows "12".
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // remaining time as a percentage of the full duration
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            } else {
                this.cancel();
            }
        }

        @Override
        public void onFinish() {
            // Plays the whistle and speaks the exercise name if enabled, empties the bar, and
            // opens M6; finishAffinity then closes this activity along with the rest of its task
            // affinity stack.
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String name = ejercicioName;
                ttsManager.initQueue(name);
            }
            progressBar.setProgress(0);
            Intent myIntent = new Intent(P6.this, M6.class);
            P6.this.startActivity(myIntent);
            P6.this.overridePendingTransition(0, 0);
            P6.this.finishAffinity();
        }
    }.start();

    final ImageView close = findViewById(R.id.buttonClose);
    close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the exit dialog and pauses; choosing continue in the dialog only dismisses it,
            // so the user must press the continue button to resume.
            new DialogCerrarRutina(P6.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });
    final ImageView share = findViewById(R.id.buttonShare);
    share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Sends the store page link as plain text through the system chooser, pausing the
            // exercise first.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        }
    });

    ImageView weiter = findViewById(R.id.continuar);
    weiter.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Announces the resume if voice is enabled, restarts the animation and clears both
            // flags before building the new timer, because the new ticks check those flags.
            if (sharedPref.getBoolean("voz", true)) {
                String name = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(name);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // resume the countdown from where it was paused
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Starts a fresh timer for the saved remaining time, so the text, the bar and the
            // finish path continue from where the pause left off.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // The percentage stays based on the full duration: with 20000 ms left,
                        // 20000 / (40 * 10) = 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        this.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // Same finish steps as the first timer: cues, empty bar, then M6 with the task
                    // affinity cleared.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String name = ejercicioName;
                        ttsManager.initQueue(name);
                    }
                    progressBar.setProgress(0);
                    Intent myIntent = new Intent(P6.this, M6.class);
                    P6.this.startActivity(myIntent);
                    P6.this.overridePendingTransition(0, 0);
                    P6.this.finishAffinity();
                }
            }.start();
        }
    });

    final ImageView pausar = findViewById(R.id.pausa);
    pausar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // The timer itself is cancelled by its next onTick, which sees this flag, so the label
            // keeps the value of the last tick.
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String name = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(name);
            }
        }
    });

    final ImageView left = findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting both flags before leaving makes the running timer cancel itself on its next
            // tick instead of reaching onFinish and opening M6 as well.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                // Speaks the name held in ejercicio0Name, then opens M5 without animation and
                // finishes only this activity.
                String ejercicioName = ejercicio0Name;

                ttsManager.initQueue(ejercicioName);
            }
            Intent siguiente = new Intent(P6.this, M5.class);
            startActivity(siguiente);
            overridePendingTransition(0, 0);
            finish();
        }
    });

    final ImageView right = findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the left arrow, but speaks this step's exercise name and moves on to M6.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String ejercicioName = P6.this.ejercicioName;

                ttsManager.initQueue(ejercicioName);
            }
            Intent siguiente = new Intent(P6.this, M6.class);
            startActivity(siguiente);
            overridePendingTransition(0, 0);
            finish();
        }
    });

    // The listener loads a new interstitial whenever one is closed, so a later exit can show a
    // fresh ad; the first load is requested right after.
    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    mInterstitialAd.isLoaded();
    mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
            requestNewInterstitial();
        }
    });
    requestNewInterstitial();
}

@Override
protected void onStart() {
    super.onStart();
    // Restarts the animation on every start; if onStop interrupted a running countdown, clicking
    // the continue button resumes it through the same path as the user would.
    this.gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        findViewById(R.id.continuar).performClick();
    }
}

@Override
protected void onStop() {
    super.onStop();
    // Only a running countdown is marked for resuming; a countdown the user already paused stays
    // paused after returning.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    this.gifImageView.stopAnimation();
}

@Override
public void onBackPressed() {
    // Back does not leave directly; it opens the exit dialog and pauses, like the close button.
    new DialogCerrarRutina(P6.this);
    gifImageView.stopAnimation();
    isPaused = true;
}

/**
 * Builds and shows a borderless confirm dialog at construction time; the close and continue
 * buttons only dismiss it.
 */
private class DialogCerrarRutina {
    private DialogCerrarRutina(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Transparent window background, so only the drawn content of the dialog layout is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Clears this task affinity stack and opens C4N1E7, the workout screen.
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), C4N1E7.class));
                // The interstitial is shown only when the monthly flag is false; the nested
                // biyearly and yearly reads do not change what happens.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                } else {
                    mInterstitialAd.show();
                }
                // Marks the step as cancelled, so the countdown stops at its next tick if it was
                // still running.
                isCanceled = true;
            }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

/**
 * Builds a request that also registers DEVICE_ID as a test device and starts loading the
 * interstitial.
 */
private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

    mInterstitialAd.loadAd(adRequest);
}

/**
 * Loads the bottom banner with the same test device setting; both listener callbacks are left
 * empty.
 */
private void setUpBottomBanner() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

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
    // Null checks guard these lifecycle calls; the banner view is assigned in onCreate whether or
    // not it is shown.
    if (mBottomBanner != null) {
        mBottomBanner.resume();
    }
}

@Override
public void onPause() {
    super.onPause();
    if (mBottomBanner != null) {
        // Pauses the banner's ad activity while the screen is not in the foreground.
        mBottomBanner.pause();
    }
}

@Override
public void onDestroy() {
    super.onDestroy();
    // Releases the banner's resources when the activity is destroyed.
    if (mBottomBanner != null) {
        mBottomBanner.destroy();
    }
}

}

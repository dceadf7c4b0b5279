/*
 * Runs one timed exercise screen. It shows the exercise name and a GIF loaded from assets, runs a
 * 45-second countdown, and on finish plays the enabled cues and moves to M7. The countdown, the
 * buttons and the lifecycle callbacks coordinate through the shared isPaused and isCanceled flags
 * and timeRemaining: a tick that sees either flag cancels its own timer, and Continue builds a new
 * timer from timeRemaining. The left and right buttons jump to M6 or M7, while the close button
 * and the back key open an inner dialog that can leave for C5N1E6. Subscription flags in a private
 * preference file decide whether the bottom banner is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    // =====================================================
    // CONSTANTS
    // =====================================================
    public static final String PREF_FILE  = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID  = "899ABEC6DA55F3824DEA401D5FBA9793";

    // =====================================================
    // FIELDS
    // =====================================================
    private TTSManager   ttsManager   = null;
    private TextView     textView;
    private ProgressBar  progressBar;
    /**
     * Countdown length in seconds, set in onCreate. It sets the first timer's length and is also
     * the scale for every progress value.
     */
    private int          duration;

    /**
     * Set by the info, detail, share, pause, close, left and right handlers, by onBackPressed and
     * by onStop. Only the Continue handler clears it.
     */
    private boolean      isPaused     = false;
    /**
     * Set when leaving the screen through left, right or the dialog's exit button, so onStop does
     * not arm resumeOnStart. Continue clears it as well.
     */
    private boolean      isCanceled   = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue starts its new
     * timer from this value, and it stays 0 until the first such tick.
     */
    private long         timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes it once and then
     * disarms it.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the "pito" and "voz" settings, which gate the whistle and the
     * spoken cues. Both default to true when absent.
     */
    private SharedPreferences sharedPref;

    // EJERCICIO
    String ejercicio0Name, ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // GIF
    private GifImageView gifImageView;

    // ADS
    private AdView mBottomBanner;

    // =====================================================
    // SUBSCRIPTION PREF HELPERS
    // =====================================================
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Both helpers open the same named file, so values written
        // through one are read through the other.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription record counts as
     * unsubscribed and the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // =====================================================
    // ON CREATE
    // =====================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // ── INFO BUTTON ──
        final ImageView info = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before opening the info dialog. The countdown then
        // cancels itself on its next tick and waits for Continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(P7.this);
            }
        });

        // ── EJERCICIO DATA ──
        final String titulo;
        final String desc;
        final String gif;
        final String video;

        // ejercicio0Name is spoken when moving back to M6. ejercicioName is spoken when moving
        // forward or when the countdown ends. The description, the GIF asset name and the video
        // value are only forwarded to DetailActCls.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName  = getResources().getString(R.string.z15);
        ejercicioDesc  = getResources().getString(R.string.Desc_z15);
        ejercicioGif   = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        final TextView titltView = (TextView) findViewById(R.id.titulo);
        titltView.setText(ejercicioName);
        // Copied into final locals so the anonymous click listener below can capture them.
        titulo = ejercicioName;
        desc   = ejercicioDesc;
        gif    = ejercicioGif;
        video  = ejercicioVideo;

        // ── GIF ──
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. If the asset
            // cannot be opened, the screen shows no animation and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // GIF not found silently
        }

        // ── CURRENT EXERCISE ICON ──
        final ImageView ejer7img = (ImageView) findViewById(R.id.ejer7);
        // Tints the ejer7 icon with colorRojo. SRC_IN keeps the icon's shape and replaces its
        // colors.
        ejer7img.setImageResource(R.drawable.ic_ejercicios);
        int colorEjer = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer7img.setColorFilter(colorEjer, PorterDuff.Mode.SRC_IN);

        // ── HEADER IMAGE ──
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        // ── INFO LAYOUT ──
        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, like the info button, and passes the exercise fields as extras
                // keyed titulo, desc, gif and video.
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",   desc);
                intent.putExtra("gif",    gif);
                intent.putExtra("video",  video);
                startActivity(intent);
            }
        });

        // ── BANNER AD ──
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // =====================================================
        // TIMER
        // =====================================================
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 45, so the first timer runs for 45 000 ms.
        duration   = Integer.parseInt("45");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn flipped.
        progressBar.setRotation(180);
        textView   = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms for duration * 1000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // This activity's buttons pause only through these flags. Each tick checks them and
                // cancels itself, so a pause takes effect within one 100 ms tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates. For example, 22 500 ms left shows 22, and the
                    // last 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / (1000)));
                    // duration * 10 is 450 here, so 45 000 ms gives 100 and 22 500 ms gives 50.
                    // The value falls in step with the time left.
                    final int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name are started before the switch to M7.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textExer = ejercicioName;
                    ttsManager.initQueue(textExer);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, unlike the left and right buttons, which call finish only.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // =====================================================
        // CLOSE BUTTON
        // =====================================================
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog also sets isPaused, so the countdown halts. Dismissing the
                // dialog leaves it paused until Continue is pressed.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // =====================================================
        // SHARE BUTTON
        // =====================================================
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses first, then opens a system chooser for a plain-text ACTION_SEND carrying
                // fixed text.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // =====================================================
        // CONTINUE BUTTON
        // =====================================================
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onStart also calls this handler to resume after onStop. It speaks sn_weiter if
                // voice is on, restarts the GIF and clears both flags before building the
                // replacement timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);
                }
                gifImageView.startAnimation();
                isPaused   = false;
                isCanceled = false;

                // The resumed timer starts from timeRemaining rather than from duration. The
                // earlier timer is cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: pausing at 22 500 ms left gives a 22 500 ms timer. Progress still
                // divides by duration * 10, so the bar continues from 50 instead of restarting at
                // 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / (1000)));
                            final int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's onFinish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textExer = ejercicioName;
                            ttsManager.initQueue(textExer);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // =====================================================
        // PAUSE BUTTON
        // =====================================================
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer cancels itself on its next tick, and
                // timeRemaining keeps the last ticked value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });

        // =====================================================
        // LEFT BUTTON — previous exercise
        // =====================================================
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from arming resumeOnStart while this
                // activity finishes.
                isPaused   = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name before opening M6.
                    String textExer = ejercicio0Name;
                    ttsManager.initQueue(textExer);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // =====================================================
        // RIGHT BUTTON — next exercise
        // =====================================================
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused   = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same name and opens the same M7 screen as the countdown's end,
                    // but closes only this activity with finish().
                    String textExer = ejercicioName;
                    ttsManager.initQueue(textExer);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, so the GIF resumes after
        // returning from DetailActCls, the share chooser or the background.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so the resumed timer, the flag reset and the spoken cue
            // all follow one path. The flag is cleared first, so this runs once per stop.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here. A countdown the user already paused stays
        // paused when the screen returns, because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick. timeRemaining keeps the last ticked
            // value for the resume.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly. It opens the same
        // close dialog as the close button and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // =====================================================
    // BOTTOM BANNER
    // =====================================================
    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device. The listener's callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when the banner is hidden, so these callbacks
        // forward lifecycle events to the AdView for subscribers too.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    // =====================================================
    // DIALOG — CLOSE RUTINA
    // =====================================================
    private class DialogCerrarRutina {

        /**
         * Builds and shows a dialog with no title and a transparent window background. The close
         * icon and the stay button only dismiss it, which leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key dismiss the dialog, with the same effect as the
            // stay button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView    aCerrar    = dialog.findViewById(R.id.buttonCerrar);
            final Button aSalir     = dialog.findViewById(R.id.buttonSalir);
            final Button aQuedarme  = dialog.findViewById(R.id.buttonContinuar);

            aCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });
            aSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled so onStop does not arm a resume, then finishes it
                    // and opens C5N1E6.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), C5N1E6.class);
                    startActivity(i);
                }
            });
            aQuedarme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });
            dialog.show();
        }
    }
}

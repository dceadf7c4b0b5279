/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF from the assets,
 * counts down 40 seconds on a text view and a progress bar, and then plays a whistle and speaks
 * the exercise name if the settings allow, before opening M7. The pause, resume, back, forward,
 * info and close controls all drive the same countdown through the shared fields isPaused,
 * isCanceled, timeRemaining and currentTimer. Pausing never stops a timer directly: the timer
 * cancels itself on its next tick once a flag is set, and resuming starts a new timer for the
 * saved remainder. onStop and onStart reuse the resume button to carry a running countdown across
 * the screen leaving view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    private TextView textView;
    /**
     * Length of the countdown in seconds, set to 40 in onCreate; it is also the divisor that
     * scales the remaining milliseconds to the progress value.
     */
    private int duration;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Spoken when the left button moves back to M6, while ejercicioName is spoken on the forward
     * path.
     */
    String ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * The default preferences, which hold the "pito" (whistle) and "voz" (voice) switches; they
     * are separate from the PREF_FILE store that holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back; each timer checks this flag and isCanceled on
     * every tick and cancels itself once either is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds seen at the last tick that ran unpaused; resume starts its new
     * timer from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * The timer that resume and onStop cancel; it is replaced each time resume builds a new timer.
     */
    private CountDownTimer currentTimer;
    /**
     * Set by onStop only when a countdown was still running, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags are readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved subscription sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, and its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z100);

        ejercicioName = getResources().getString(R.string.z101);
        ejercicioDesc = getResources().getString(R.string.Desc_z101);
        ejercicioGif = "z101.gif";
        ejercicioVideo = "zZxMxLtjVgI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed and the GIF view stays empty,
        // but the countdown below still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageViewINDICATION = findViewById(R.id.ejer7);
        imageViewINDICATION.setImageResource(R.drawable.ic_ejercicios); // Set the image for ejer7
        // SRC_IN replaces the icon's colors with the red color while keeping its shape.
        imageViewINDICATION.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_01);

        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the details pauses the countdown through isPaused, and it stays paused on return
        // until the user presses play.
        info.setOnClickListener(view1 -> {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(P7.this, DetailActCls.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);
            startActivity(intent);
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested biyearly and yearly reads hide it again; when it is false the ad loads whatever
        // the other two flags hold.
        boolean subsmonth = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subsmonth) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subs6months = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subs6months) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subsyear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subsyear) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView txpausa = findViewById(R.id.textPausa);
        txpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationValue = "40";

        duration = Integer.parseInt(durationValue);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000L gives 40000 ms; the L suffix keeps the product in a long.
        long durationInMs = duration * 1000L;

        ImageView info1 = findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(view13 -> {
            gifImageView.stopAnimation();
            isPaused = true;
            new DC1ActM2(P7.this);
        });

        // It ticks every 100 ms, so a pause is noticed within about a tenth of a second.
        CountDownTimer timer = new CountDownTimer(durationInMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that sees either flag cancels the timer without updating timeRemaining,
                // so the value stored by the previous tick is the point resume continues from.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0; the text shows whole seconds truncated, so 39950 ms
                    // shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String value = ejercicioName;
                    ttsManager.initQueue(value);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this screen and the activities below it in the same task
                // affinity, whereas the arrow buttons close only this one.
                finishAffinity();
            }
        };
        // Stored so that resume and onStop can cancel the timer that started here.
        currentTimer = timer;
        timer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(view15 -> {
            // The close dialog appears first, and the countdown is then paused until the user
            // chooses to exit or presses play.
            new DialogCerrarRutina(P7.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView buttonShare1 = findViewById(R.id.buttonShare);
        buttonShare1.setOnClickListener(view14 -> {
            gifImageView.stopAnimation();
            isPaused = true;
            // Sharing pauses the countdown like the other overlays, then offers the store link as
            // plain text through a system chooser.
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(view16 -> {

            // Resume speaks its prompt first, then restarts the GIF and clears both flags before
            // the new timer is built.
            if (sharedPref.getBoolean("voz", true)) {
                String value = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(value);
            }

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // Cancelling the old timer first keeps two timers from writing to the same views and
            // both opening M7.
            if (currentTimer != null) {
                currentTimer.cancel();
            }
            long remainingTime = timeRemaining;
            // Resuming needs a new timer because the old one is cancelled above; it counts down
            // only the saved remainder, so progress continues from where it stopped.
            CountDownTimer timer1 = new CountDownTimer(remainingTime, 100) {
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
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String value = ejercicioName;
                        ttsManager.initQueue(value);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(P7.this, M7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            };
            // The new timer becomes the current one, so a later pause, resume or onStop acts on
            // it.
            currentTimer = timer1;
            timer1.start();
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(view17 -> {
            gifImageView.stopAnimation();
            // This only raises the flag; the running timer stops itself on its next tick, at most
            // about 100 ms later.
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {
                String value = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(value);
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(view18 -> {
            // Setting isCanceled as well keeps the running timer from finishing and opening M7
            // while M6 is being started.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String value = ejercicio0Name;
                ttsManager.initQueue(value);
            }

            Intent intent = new Intent(P7.this, M6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(view19 -> {
            // Skipping forward opens the same M7 screen that a finished countdown opens, but
            // without the whistle, and it closes only this activity.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String value = ejercicioName;
                ttsManager.initQueue(value);
            }

            Intent intent = new Intent(P7.this, M7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on the first launch, when resumeOnStart is still false, so only the
        // GIF is started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the play button reuses its whole resume path, including the spoken prompt
            // when the voice switch is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or cancelled is left as it is, so returning does
        // not resume it on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            currentTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; it pauses the
        // countdown and leaves the choice to the dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner shows whatever loads and a failed load is
        // ignored.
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
        // The null checks guard against onCreate having failed before the banner was looked up.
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
        /**
         * Building an instance shows the dialog right away; the object itself is not kept
         * anywhere.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or the back key dismiss it, and, like the close
            // and continue buttons, that leaves isPaused true, so the countdown waits for play.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            Button btnrutina = dialog.findViewById(R.id.buttonContinuar);

            btnCerrarRutina.setOnClickListener(view -> dialog.dismiss());
            btnsalir.setOnClickListener(view -> {
                // Marking the countdown as cancelled stops any timer still ticking before this
                // screen finishes and C1ActM2 opens.
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), C1ActM2.class);
                startActivity(intent);
            });
            btnrutina.setOnClickListener(view -> dialog.dismiss());

            dialog.show();

        }
    }
}

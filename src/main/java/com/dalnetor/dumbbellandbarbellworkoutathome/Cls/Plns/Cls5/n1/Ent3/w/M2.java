/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a GIF loaded from
 * assets, a seconds countdown and a progress bar, and it moves on by itself when time runs out.
 * One CountDownTimer ticking every 100 ms is steered by two shared flags, isPaused and isCanceled:
 * every control that interrupts or leaves the screen sets them, and the tick handler then cancels
 * the timer, leaving timeRemaining as the point to restart from. Stepping back opens P2, while
 * stepping forward or finishing opens P3, each replacing this activity. Spoken cues and a whistle
 * depend on the "voz" and "pito" default preferences, and a banner ad appears only when no
 * subscription flag is stored in the MyPrfDB file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.C5N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.DialogInfoClases5Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Step length in whole seconds. It sets both the starting timer length (duration * 1000 ms)
     * and the progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Pause flags are checked only inside the timer's onTick, so setting either one stops the
     * countdown on the next tick, at most about 100 ms later, not at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running when the screen was hidden, so that
     * onStart restarts it once and then clears the flag.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Subscription flags live in this named file, which is separate from the default preferences
     * read for the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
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
     * An absent key counts as not subscribed, so a fresh install shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes to disk synchronously and blocks until the write finishes, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        getPreferenceEditObject().putBoolean(productID, value).commit();
    }
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced here, so rotation does not recreate the activity and restart the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttoninfoclases = findViewById(R.id.buttonInfoClases);
        buttoninfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each control that takes the user away stops the GIF and sets isPaused, so the
                // countdown halts while they are gone. For the info dialog, only the continue
                // button or onStart restarts it.
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown

                DialogInfoClases5Nivel1Entreno3 infoclases = new DialogInfoClases5Nivel1Entreno3(M2.this);
            }
        });

        // Values fixed for this step: the current exercise, the asset GIF file name, a video id
        // passed to the detail screen, and the name of the following exercise, which is spoken
        // when moving forward.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the error is swallowed and the GIF view stays empty, while
        // the timer still runs.
        try {
            InputStream inputStream;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below capture the current values.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // Voice and whistle settings come from the default preferences, and both count as on when
        // never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Subscribers get no banner ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }



        // Restarts the countdown from timeRemaining. Any earlier timer is cancelled first so that
        // two timers never tick at once, and isCanceled is cleared so the new timer's ticks are
        // not cancelled straight away.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false; // Resume the countdown
                isCanceled = false; // Reset the cancellation flag

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The same progress formula as the first timer. For example, 15000 ms
                            // left with duration 20 gives 15000 / 200 = 75, and the start gives
                            // 20000 / 200 = 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks a resume cue. ttsManager is created later in onCreate, but this code runs
                // only on click, after it exists.
                if (sharedPref.getBoolean("voz", true)) {
                    String part1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(part1);
                }
            }
        });

        // Pausing stops the GIF and sets the flag only. The timer cancels itself on its next tick,
        // and timeRemaining keeps the last value for the continue button.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String part1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(part1);
                }
                isPaused = true; // Pause the countdown

            }
        });

        // Goes back to the previous step, P2. It sets both flags first so that a tick arriving
        // before finish() cannot update views or reach onCountdownFinish's navigation.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true; // Pause the countdown
                isCanceled = true; // Cancel the countdown

                if (sharedPref.getBoolean("voz", true)) {
                    String part1 = getResources().getString(R.string.pausa);
                    String part2 = ejercicioName;
                    ttsManager.initQueue(part1 + part2);
                }
                // With transitions set to 0, 0, the swap between step screens has no animation.
                // finish() keeps these screens from stacking up.
                Intent rIntent = new Intent(M2.this, P2.class);
                startActivity(rIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to P3 the same way the timer's end does, and it announces the next
        // exercise's name rather than the current one.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true; // Pause the countdown
                isCanceled = true; // Cancel the countdown

                if (sharedPref.getBoolean("voz", true)) {
                    String part1 = getResources().getString(R.string.pausa);
                    String part2 = ejercicioNext;
                    ttsManager.initQueue(part1 + part2);
                }
                Intent rIntent = new Intent(M2.this, P3.class);
                startActivity(rIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Opens the close-routine dialog and pauses the countdown. Dismissing the dialog does not
        // resume it; that needs the continue button.
        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown

            }
        });

        // Offers the app's store page as plain text through the system share chooser, pausing the
        // countdown first.
        ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown
                String share_url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,share_url);

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar visibly empties toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180); // Rotate the ProgressBar by 180 degrees


        // textView, progressBar and ttsManager must be assigned before the timer starts below,
        // because onTick and onCountdownFinish use them.
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Calculate the total duration in milliseconds
        long totalDurationMillis = duration * 1000;

        // The first countdown runs the full duration. Its ticks show whole seconds by integer
        // division, so 19999 ms displays as 19.
        countDownTimer = new CountDownTimer(totalDurationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                } else {
                    cancel();
                }
            }


            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    /**
     * onStart also runs right after onCreate, but resumeOnStart is false then, so only a return
     * from onStop triggers the simulated continue click.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is marked for resume. One the user paused stays
     * paused when the screen comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the routine. Its constructor builds and shows the dialog, so
     * creating an instance is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Inflate the custom Dialog layout
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Initialize the buttons and close button
            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button exitButton = dialog.findViewById(R.id.buttonSalir);
            Button continueButton = dialog.findViewById(R.id.buttonContinuar);

            // Add click listeners to the buttons and close button
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Quitting clears this task's activities with finishAffinity() and then opens C5N1E3
            // through the application context. isCanceled keeps any late tick from navigating.
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true; // Cancel the countdown
                    finishAffinity();
                    Intent targetActivity = new Intent(getApplicationContext(), C5N1E3.class);
                    startActivity(targetActivity);
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Show the custom Dialog
            dialog.show();

        }
    }

    /**
     * Back does not leave directly. It shows the same confirmation dialog as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pause the countdown

    }

    /**
     * Reached only through a timer's onFinish. It zeroes the bar, optionally whistles, announces
     * the next exercise, then replaces this screen with P3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String part1 = getResources().getString(R.string.pausa);
            String part2 = ejercicioNext;
            ttsManager.initQueue(part1 + part2);
        }
        Intent rIntent = new Intent(M2.this, P3.class);
        startActivity(rIntent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * The built request registers DEVICE_ID as a test device. Called only when none of the three
     * subscription flags is set.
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
    /**
     * The banner's lifecycle follows the activity through pause, resume and destroy. The null
     * check guards calls made before the view was found.
     */
    @Override
    public void onResume() {
        super.onResume();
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

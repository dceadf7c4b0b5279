/*
 * Runs one 40-second exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, counts down with a text timer and a progress bar, and then opens M13.
 * The countdown state lives in isPaused, isCanceled and timeRemaining, which the buttons, the
 * lifecycle callbacks and the timer's onTick all share. Pausing only sets flags, and the running
 * timer cancels itself on its next tick. The continuar button rebuilds a timer from timeRemaining,
 * and onStart reuses it by clicking it from code. A bottom ad banner is loaded unless a
 * subscription flag is stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Created and initialised in onCreate before any listener or timer callback can queue speech
     * on it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; it is also the divisor base for the progress bar,
     * including after a resume.
     */
    private int duration;

    /**
     * Passed to addTestDevice in setUpBottomBanner so that device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Private preferences file that holds the subscription flags, separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private boolean isPaused = false; // Track if the activity is paused
    private boolean isCanceled = false; // Track if the countdown was canceled
    /**
     * Written only by ticks that run while not paused or canceled, so after a pause it holds the
     * last time shown; for example, a pause at 25000 ms makes continuar start a new 25000 ms
     * timer.
     */
    private long timeRemaining = 0; // Store the time remaining for the current tick
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart knows to resume
     * it; it is cleared before resuming so it acts only once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        // A missing key reads as false, so a flag that was never saved counts as not subscribed
        // and the banner is loaded.
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    /**
     * ejercicio0Name is announced when going back to M12; ejercicioName is announced when the
     * timer finishes or the step is skipped.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; it sees isPaused on its next tick and stops
                // itself, and it stays stopped after the dialog closes until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(P13.this);
            }
        });
        LinearLayout info = findViewById(R.id.info);

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif =  "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; an IOException is swallowed, which leaves
            // the view without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it with the red colour.
        ejer.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // The info listener reads these local copies, taken when onCreate runs.
        final String titulo1 = ejercicioName, titulo2 = ejercicioDesc, titulo3 = ejercicioGif, titulo4 = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", titulo2);
                intent.putExtra("gif", titulo3);
                intent.putExtra("video", titulo4);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true, and the nested checks run only
        // in that case; when the monthly flag is false, the ad loads whatever the other flags
        // hold.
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

        TextView textPausa  = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first timer runs 40 × 1000 = 40000 ms.
        duration = Integer.parseInt(  "40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since every spoken message goes through initQueue.
        ttsManager.init(this);

        long intervalLong = 1000;
        // Ticks every 100 ms, so the text and bar update about ten times a second.
        countDownTimer = new CountDownTimer(duration * intervalLong, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the activity is paused
                if (!isPaused && !isCanceled) {
                    // Update UI with remaining seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate and set progress value (percent of time remaining)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The value is ms / 400: 40000 gives 100, 20000 gives 50 and 39950 gives 99,
                    // so it stays within 0 to 100 for a 40-second run.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // The timer stops itself here, so a pause takes effect within about 100 ms
                    // while timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            // Runs when the time runs out: it plays the cue sounds allowed by the "pito" and "voz"
            // settings (both default to on), empties the bar and moves to M13.
            public void onFinish() {
                // Play sound when the countdown finishes
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Play text-to-speech message when the countdown finishes
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                // Ensure the progress is set to 0 at the end
                progressBar.setProgress(0);

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one with the same affinity,
                // so back from M13 does not return here; the prev and skip buttons use plain
                // finish instead.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens while the countdown pauses on its next tick; dismissing it does
                // not resume.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(  Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick which app shares the store-link text.
                P13.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView contibuar = findViewById(R.id.continuar);
        contibuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming announces sn_weiter when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                // Resume the countdown from the stored remaining time
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is read before the old timer is cancelled, so the new timer
                // starts from the last value shown.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking and writing timeRemaining at
                    // the same time.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, but progress still divides by
                // duration × 10, so the bar continues from where it stopped; for example, 25000 ms
                // gives 62.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Check if the activity is paused
                        if (!isPaused && !isCanceled) {
                            // Update UI with remaining seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate and set progress value (percent of time remaining)
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    // Does the same end-of-step work as the first timer's onFinish, so both paths
                    // end by opening M13 with finishAffinity.
                    public void onFinish() {

                        // Play text-to-speech message when the countdown finishes
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        // Ensure the progress is set to 0 at the end
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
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
                gifImageView.stopAnimation();
                // Only sets the flag, and the running timer cancels on its next tick;
                // timeRemaining keeps the position for continuar.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well makes the onStop that follows finish() skip arming
                // resumeOnStart.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is closed, so the back stack below it is kept.
                finish();
            }
        });

        ImageView skip = findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skipping reaches the same next screen as finishing, but with finish instead of
                // finishAffinity.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar from code reuses its resume steps: it clears both flags, speaks
            // sn_weiter if voice is on and starts a timer from timeRemaining. On first launch
            // resumeOnStart is false, so nothing happens.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown, so a countdown the user paused stays paused after the
        // app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, since ticks would keep
            // running in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance creates, wires and shows the close-routine dialog; the instance keeps
     * no state of its own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btn = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button butonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button butoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until continuar is
                    // pressed.
                    dialog.dismiss();
                }
            });
            butonsalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the run as canceled so the onStop that follows finish() does not
                    // schedule a resume.
                    isCanceled = true;
                    finish();
                    // Returns to the C5N3E15 screen.
                    startActivity(new Intent(getApplicationContext(), C5N3E15.class));
                }
            });
            butoncontinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Like the close icon, this leaves the countdown paused.
                    dialog.dismiss();
                }
            });


            dialog.show();
    }
}
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it shows the close dialog
        // and pauses instead.
        P13.DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        // The test-device id makes that device receive test ads instead of live ones.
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
        // mBottomBanner is set in onCreate, which runs before onResume, even when the banner is
        // hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view whenever the activity pauses, including when it is hidden.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}

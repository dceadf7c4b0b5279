/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, then counts down 40 seconds on a text view and a progress bar.
 * When the count reaches zero it can play a whistle and speak the exercise name, then opens M13.
 * Pausing works by flags: handlers only set isPaused or isCanceled, and the running timer cancels
 * itself on its next tick, which leaves timeRemaining at the last value it reported. The continue
 * button builds a fresh timer from timeRemaining, and onStart triggers it too after onStop
 * interrupted a running count; the arrows jump to M12 or M13, and close or back opens an exit
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {
    /**
     * Resource strings and asset names for this exercise; ejercicio0Name is spoken when moving
     * back to M12, and ejercicioName is spoken when moving forward or finishing.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate; it also scales the progress formula
     * millis / (duration * 10), which maps the full length to 100.
     */
    private int duration;
    private boolean isPaused = false; // Flag to track whether countdown is paused
    private boolean isCanceled = false; // Flag to track whether the countdown timer is canceled
    /**
     * Last millisUntilFinished seen by a tick that ran while not paused or canceled; the continue
     * button restarts the count from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0; // Variable to store the remaining time
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart knows to resume it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is set up.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //testDevice
    private AdView mBottomBanner;
    /**
     * Name of the preferences file holding the subscription flags; it is a different store from
     * the default preferences that hold the pito and voz sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a stored subscription flag; a key that was never written reads as false, so the ad
     * banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }

    /**
     * Writes a flag with commit, which saves synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and pauses the timer before showing the info dialog; the
                // count resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno22 dialogInfo = new DialogInfoClases6Nivel1Entreno22(P13.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z93);
        ejercicioName = getResources().getString(R.string.z95);
        ejercicioDesc = getResources().getString(R.string.Desc_z95);
        // Asset file read into bytes for the GIF view, and also passed on to the detail screen.
        ejercicioGif = "z94.gif";
        ejercicioVideo = "CtCXpxIJpZs";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is ignored and the screen runs
        // without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer13Image = findViewById(R.id.ejer13);
        ejer13Image.setImageResource(R.drawable.ic_ejercicios);
        int rojoColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer13Image.setColorFilter(rojoColor, PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies so that the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                // Inicia la nueva actividad
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any of the three subscription keys is true; an ad is requested
        // only when all three are false.
        boolean subscribedValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean subscribedValuebi = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean subscribedValueyear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (subscribedValue || subscribedValuebi || subscribedValueyear) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length of 40 seconds; the timer below therefore runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is initialised here, before any handler or timer callback queues text
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long[] durationMillis_tmp = {duration * 1000}; // Duration in milliseconds

        // First run of the countdown, started at once. With 40000 ms and a 100 ms tick, a tick at
        // 25400 ms shows 25 and sets progress to 25400 / 400 = 63.
        countDownTimer = new CountDownTimer(durationMillis_tmp[0], 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled state is noticed only here: the timer cancels itself on its
                // next tick, so the text, the progress and timeRemaining do not change after that.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Update the remaining time
                } else {
                    cancel(); // Cancel the timer if paused or canceled
                }
            }

            @Override
            public void onFinish() {
        // Both sound settings default to true when never saved. After the cues the bar is emptied
        // and M13 opens with no transition animation; finishAffinity closes this activity together
        // with those below it in the task that share its affinity.
        if (sharedPref.getBoolean("pito", true)){  SoundPool.playWhistle(getApplicationContext()); }
        if (sharedPref.getBoolean("voz", true)){
        String text = ejercicioName;
        ttsManager.initQueue(text);}
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog class builds and shows the exit dialog; the timer is
                // then paused, so it stays stopped while the dialog is open and after it is
                // dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses the count, which restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks a resume cue, restarts the animation and clears both flags
                // before it rebuilds the timer, because the new timer's ticks check those flags
                // and would cancel themselves if either were still set.
                if (sharedPref.getBoolean("voz", true)){
                String text = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(text);}

                gifImageView.startAnimation();
                isPaused = false; // Resume the countdown
                isCanceled = false; // Resume the countdown

        // Any existing timer is canceled first, so pressing continue while the count is running
        // does not leave two timers driving the same views. The new timer starts from the last
        // recorded remaining time, for example 25400 ms after a pause at 25 seconds.
        long timeRemaining_tmp = timeRemaining;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Same tick and finish behaviour as the first timer, including the progress formula based
        // on the original 40-second duration, so the bar continues from where it stopped instead
        // of refilling.
        countDownTimer = new CountDownTimer(timeRemaining_tmp, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Update the remaining time
                        } else {
                            cancel(); // Cancel the timer if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){  SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the running timer stops at its next tick, and
                // timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown
                if (sharedPref.getBoolean("voz", true)){
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);}
            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick that still arrives cancel the timer instead of
                // updating views while the activity finishes. M12 then opens with no transition,
                // and this screen is finished.
                isPaused = true; // Pause the countdown
                isCanceled = true; // Stop the countdown
                if (sharedPref.getBoolean("voz", true)){
                String text = ejercicio0Name;
                ttsManager.initQueue(text);}
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward mirrors the finish path but calls finish instead of
                // finishAffinity, so only this activity is closed.
                isPaused = true; // Pause the countdown
                isCanceled = true; // Stop the countdown
                if (sharedPref.getBoolean("voz", true)){
                String text = ejercicioName;
                ttsManager.initQueue(text);}
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including right after onCreate, so the animation restarts here even
        // when the count stays paused.
        gifImageView.startAnimation();
        // Resuming reuses the continue button's click handler, so it also speaks the resume cue
        // when voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted and flagged for resume; a count the user had already
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; like the close button, it opens the exit dialog
        // and pauses the count.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit dialog from its constructor, so creating an instance is all its
     * callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key can also dismiss it; like the close
            // and continue buttons, that leaves the count paused.
            dialog.setCancelable(true);
            // A ColorDrawable with colour 0, which is fully transparent, replaces the window
            // background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving marks the count canceled so that any late tick stops the timer. It
                    // then finishes this screen and opens Clase6Nivel1Entreno22.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class);
                    startActivity(intent);
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // Requests an ad for the banner; the listener callbacks are empty, so loading and closing
        // trigger nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is looked up in onCreate even when it is hidden for subscribers, so these
        // lifecycle forwards run in both cases.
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

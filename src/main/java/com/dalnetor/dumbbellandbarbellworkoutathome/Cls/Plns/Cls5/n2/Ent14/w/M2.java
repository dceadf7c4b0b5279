/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF loaded from assets, counts
 * down a fixed time with a text readout and a progress bar, then moves on to P3. Pausing works
 * through the shared flags isPaused and isCanceled. The running timer cancels itself on its next
 * tick and keeps the time left in timeRemaining, and the continue button builds a new timer from
 * that value. onStop and onStart use the same path to halt a running countdown and resume it.
 * Spoken cues and a whistle follow default-preference flags, while subscription flags in a
 * separate preference file decide whether the bottom banner ad is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) flags; assigned in
     * onCreate before any listener can read it.
     */
    private SharedPreferences sharedPref;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also scales the progress value in every onTick.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the countdown; the timer only checks it on its
     * next tick, so stopping is not instant.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (navigating away or exiting) rather than paused; either
     * flag makes onTick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick taken while running; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Separate preference file from the default one; it holds only the subscription flags read and
     * written below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the screen counts as unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the timer before the info dialog is built with this
                // activity.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno14 infoDialog = new DialogInfoClases5Nivel2Entreno14(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z51);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the view; on an IOException
            // the GIF stays empty and the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Missing GIF asset: continue without the animation
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo_intent = ejercicioName;
        final String desc_intent = ejercicioDesc;
        final String gif_intent = ejercicioGif;
        final String video_intent = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info_linear = findViewById(R.id.info);
        info_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent PageClase = new Intent(M2.this, DetailActCls.class);
                PageClase.putExtra("titulo", titulo_intent);
                PageClase.putExtra("desc", desc_intent);
                PageClase.putExtra("gif", gif_intent);
                PageClase.putExtra("video", video_intent);
                startActivity(PageClase);
            }
        });

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 35 seconds, so the first timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // Looked up before the subscription check because both branches use it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer first so two timers never run at once, each reaching
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer from the saved remaining time with the same tick logic as
                // the one built in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 0–100: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 ms gives 50 and 350 ms gives 1.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping happens here, from inside the tick, which leaves
                            // timeRemaining at the last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless "voz" was explicitly saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M2.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself.
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so any tick still queued cancels the timer instead of updating
                // views or saving time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseEjercicioPrevivo = M2.this.getResources().getString(R.string.pausa);
                    String Ejercicio = ejercicioName;
                    // Speaks the pausa string followed by this screen's exercise name, while the
                    // right button and the finish handler append the next exercise instead.
                    ttsManager.initQueue(pauseEjercicioPrevivo+Ejercicio);
                }
                Intent left = new Intent(M2.this, P2.class);
                startActivity(left);
                // Passing 0 for both animations swaps screens without a transition.
                overridePendingTransition( 0, 0);
                // Closes this screen so it is replaced by P2 rather than left under it.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseEjercicioSiguiente = M2.this.getResources().getString(R.string.pausa);
                    String Ejercicio = ejercicioNext;
                    ttsManager.initQueue(pauseEjercicioSiguiente+Ejercicio);
                }
                Intent right = new Intent(M2.this, P3.class);
                startActivity(right);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is paused and the GIF
                // stopped while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a plain-text link to the app's store listing through the system chooser.
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the shrinking progress drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created inside onCreate, before any click or tick can call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Seconds to milliseconds: 35 * 1000 = 35000.
        long durationMillis = duration * 1000;
        // Same tick and finish logic as the continue button's timer, but starting from the full
        // duration.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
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
                onCountdownFinish();
            }
        };
        // Starts as soon as the screen is created, with no user action needed.
        countDownTimer.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even if the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's path, which cancels any old timer, restarts from
            // timeRemaining and speaks the resume cue if "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; if the user had already paused, the
        // screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit confirmation and pauses the countdown
        // while it is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in one step; the object holds no state after construction.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            // Dismissing leaves isPaused true, so the countdown stays stopped until the screen's
            // continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown abandoned, closes this task's activities and then opens
                    // C5N2E14.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E14.class);
                    startActivity(intent);
                }
            });
            // Like the close icon, this only dismisses; resuming the countdown is left to the
            // screen's continue button.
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
     * Called from either timer's onFinish; it empties the bar, plays the enabled cues and moves on
     * to P3 like the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle is on unless "pito" was saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pauseEjercicioSiguiente = M2.this.getResources().getString(R.string.pausa);
            String Ejercicio = ejercicioNext;
            ttsManager.initQueue(pauseEjercicioSiguiente+Ejercicio);
        }

        Intent right = new Intent(M2.this, P3.class);
        startActivity(right);
        overridePendingTransition( 0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the request with the DEVICE_ID constant registered as a test device and loads it
        // into the banner.
        final AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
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

        // Forwards the lifecycle to the banner; the null check covers a lifecycle call arriving
        // before onCreate assigned it.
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

        // Releases the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs a 90-second rest countdown before moving on to MainActivity13, with an animated GIF
 * preview, a progress bar and optional spoken and sound cues. onCreate wires the views and starts
 * a CountDownTimer. The pause, info, share and close actions set isPaused, and the running timer
 * cancels itself on its next tick while timeRemaining keeps the last remaining milliseconds. The
 * play button builds a fresh timer from timeRemaining, and onStop/onStart use resumeOnStart to
 * pause and resume across visibility changes. A bottom banner ad is loaded unless a subscription
 * flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Main signal for stopping a running timer: once set, the next onTick calls cancel(). Only the
     * play button and onStop cancel a timer directly.
     */
    private boolean isPaused = false;
    /**
     * Marks that the activity is leaving, through the arrow buttons or the exit dialog. Like
     * isPaused it stops ticks, and onStop schedules no resume when either flag is set.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that updated the UI. The play button restarts the
     * countdown from this value. It starts at 0 and changes only on such ticks.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just what the lifecycle
     * paused, never a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file holding the subscription flags. It is separate from the
     * default preferences read for "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so with no stored flag the user is treated as unsubscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and returns whether it succeeded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        // Name spoken when the left arrow opens MainActivity12.
        ejercicio0Name = getResources().getString(R.string.barra_m2_10);
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        // Asset file name for the preview, also passed to the detail screen under "gif".
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory and handed to the view. If the asset cannot be opened,
        // the catch block does nothing: the view shows no animation and the rest of onCreate still
        // runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_08);
        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // Pausing before opening the detail screen makes the next tick stop the
                        // timer. Because isPaused is already true, onStop will not set
                        // resumeOnStart, so on return the user resumes with the play button.
                        isPaused = true;
                        Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                        intent.putExtra("titulo",title);
                        intent.putExtra("desc",desc);
                        intent.putExtra("gif",gif);
                        intent.putExtra("video",video);
                        startActivity(intent);
                    }
                }
        );

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; the ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else setUpBottomBanner();
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. Every progress calculation below divides by duration * 10, so it
        // must be non-zero.
        duration = Integer.parseInt("90");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Computed in int and widened to long: 90 * 1000 = 90000 ms.
        long durationMillis = duration * 1000;
        ImageView info_clase = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clase.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The instance is not kept. The timer stays paused until the play button
                        // is pressed.
                        DialogInfoWeider die = new DialogInfoWeider(Pause_13.this);
                    }
                }
        );
        // Ticks every 100 ms. Each tick either updates the UI or, if a flag is set, cancels this
        // timer, so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 45900 ms displays "45".
                    textView.setText("" + millisUntilFinished / 1000);
                    // remaining time as a percentage of the total duration (in seconds)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Each cue is read from the default preferences and defaults to on when its key
                // has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so
                // going back from MainActivity13 does not return here.
                finishAffinity();
            }
        }.start();
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Constructing the dialog shows it at once. The pause means the next tick
                        // stops the timer, and dismissing the dialog leaves the countdown paused.
                        DialogCerrarRutina dcr = new DialogCerrarRutina(Pause_13.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                }
        );
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resume path: speaks the resume phrase if voice is on, restarts the
                        // animation, clears both flags, then replaces the timer with one lasting
                        // timeRemaining.
                        if (sharedPref.getBoolean("voz", true)) {
                            String speechText = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(speechText);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        long durationMillis = timeRemaining;
                        if (countDownTimer != null) {
                            // Cancelling the old instance first keeps two timers from ticking at
                            // once, for example when play is pressed while the countdown is
                            // already running.
                            countDownTimer.cancel();
                        }
                        // Same body as the timer in onCreate, but it starts from the remaining
                        // time. Progress still divides by the full duration, so resuming at 45000
                        // ms shows 50, not 100.
                        countDownTimer = new CountDownTimer(durationMillis, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText("" + millisUntilFinished / 1000);
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    ttsManager.initQueue(ejercicioName);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                }
        );
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets only the flag. The running timer cancels itself on its next tick,
                        // and timeRemaining keeps its last value for the play button.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String speechText = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(speechText);
                        }
                    }
                }
        );
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With the flags set, no further tick touches the UI, and onStop will not
                        // schedule a resume while this screen finishes.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicio0Name);
                        }
                        Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finish removes only this screen. The timer-end path uses finishAffinity
                        // instead.
                        finish();

                    }
                }
        );
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skips the rest and jumps straight to the next exercise screen, the same
                        // target the timer opens when it ends.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible. The countdown restarts only
        // when onStop paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler, so an automatic resume also speaks the resume
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; if the user already paused or the screen is
        // leaving, nothing is scheduled. The direct cancel stops the timer at once instead of
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly. Like the close button, it opens the exit dialog and pauses.
        DialogCerrarRutina dcr = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows an exit confirmation in its constructor. Callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or an outside touch dismisses it just like the close
            // icon, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }
            );
            salir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // isCanceled keeps any remaining tick from touching the UI. This
                            // activity finishes and Clase8ActivityEntreno2 opens.
                            isCanceled = true;
                            finish();
                            Pause_13.this.startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno2.class));
                        }
                    }
            );
            continuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }

    }
    private void setUpBottomBanner() {
        // addTestDevice makes requests from the device with DEVICE_ID receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener has no effect on the screen.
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
        // mBottomBanner is assigned in onCreate even when the banner is hidden, so a hidden banner
        // still gets these lifecycle calls without a loaded ad.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }


    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView while the activity is in the background mirrors the resume call
            // above.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy releases the AdView's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and a looping GIF
 * from assets, counts down 40 seconds on a text view and a progress bar, and when time runs out
 * plays a whistle, speaks an exercise name and starts M7. The fields isPaused, isCanceled and
 * timeRemaining are shared by the timer callbacks and every button. Pausing only sets a flag, the
 * next tick cancels the timer, and continuing builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to halt a running countdown while hidden and restart it on return. A
 * bottom banner ad loads only when none of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    TextView textView;
    /**
     * Only ejer11 to ejer15 are looked up in onCreate, and only to be hidden.
     */
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
    /**
     * Created and initialised in onCreate; every spoken cue (exercise names, pause, continue) goes
     * through its initQueue.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Step length in seconds, set to 40 in onCreate; it also scales the progress value in both
     * timers.
     */
    private int duration;
    /**
     * Default app preferences, read for the keys "pito" and "voz", which gate the whistle and the
     * speech; each counts as true when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * ejercicioName is the title and the name spoken when the countdown ends or Right is pressed;
     * ejercicio0Name is spoken only when Left goes back.
     */
    String ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name;

    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    // Banner

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Still non-null after onCreate even when hidden for subscribers, so the lifecycle methods
     * below still resume, pause and destroy it.
     */
    private AdView mBottomBanner;

    /**
     * Set by the pause, info, share, close and arrow buttons. The running timer checks it on each
     * tick and cancels itself, so a pause takes effect at the next tick, up to 100 ms later.
     */
    private boolean isPaused = false; // Track the paused state
    /**
     * Set when leaving the step (Left, Right, Salir); together with isPaused it keeps onStop from
     * arming a resume.
     */
    private boolean isCanceled = false; // Flag to track cancellation state
    /**
     * Last millisUntilFinished seen by an unpaused tick. Continuing starts a new timer with this
     * value, so pausing at 23 400 ms resumes from 23 400 ms.
     */
    private long timeRemaining = 0; // Track the remaining time
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and cleared by onStart when it resumes
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file is opened through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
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
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno17(P7.this);
            }
        });

        // Set Translate Ejercicio
        String titu;
        String desc;
        String gif;
        String video;

        ejercicio0Name = getResources().getString(R.string.z28);

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        // Effectively final copies, so the anonymous info click listener can capture them for the
        // detail screen's extras.
        titu = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        ejer11 = findViewById(R.id.ejer11);
        // GONE removes each icon from the layout without leaving its space.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Find the GIF view
        gifImageView = findViewById(R.id.gifImageView);
        InputStream is;

        // Load the GIF from assets
        try {
            is = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the GIF and sets isPaused. The countdown
                // cancels on its next tick and stays stopped until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Subscribers never reach setUpBottomBanner, so no ad request is made for them.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always 40; the constant string parses to the step length in seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar drains from the other side as the progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts 40 000 ms with a 100 ms step. Progress is millisUntilFinished / 400, so 40 000 ms
        // gives 100, 20 000 ms gives 50 and 399 ms gives 0.
        countDownTimer = new CountDownTimer(duration * 1000L, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Check if the timer is paused or canceled
                    // Integer division floors, so 39 950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside a tick is how a pause takes effect; timeRemaining
                    // keeps the value from the last unpaused tick.
                    cancel(); // Cancel the timer if paused or canceled
                }
            }

            // Ends the step: cues, then M7 with no transition animation. finishAffinity closes
            // this activity and the ones below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Cerrar Rutina

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog only stops things. Its Cerrar and Continuar buttons just dismiss
                // it, so the countdown stays paused until continuar is tapped.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The share chooser pauses the step like the info screen does; nothing resumes it
                // automatically.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Continuar

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks sn_weiter only when voz is on. onStart also replays this click after
                // onStop has interrupted a countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);
                }
                gifImageView.startAnimation();
                isPaused = false; // Unpause the timer
                isCanceled = false; // Reset the canceled flag
                // Resume the timer using the remaining time
                if (countDownTimer != null) {
                    // Cancels the old timer first so two timers never tick on the same views.
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with the same 100 ms step. Progress still divides by
                // duration * 10, so the bar continues from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Check if the timer is paused or canceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer if paused or canceled
                        }
                    }

                    // When the timer finishes after a resume, it follows voz and pito, like the
                    // first run's onFinish.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P7.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        // Navigate to the next activity
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause

        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the next tick cancels the timer. onStop later sees isPaused
                // and arms no resume.
                isPaused = true; // Pause the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
            }
        });

        // Left

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pause the timer
                // Both flags stop the running timer at its next tick and keep onStop from arming a
                // resume while this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = P7.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so only this activity closes.
                finish();
            }
        });

        // Right

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pause the timer
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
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
        // Restarts the GIF on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A countdown interrupted by onStop resumes through the continuar click handler, which
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted. A user pause or a leave has already stopped it,
        // and it must stay stopped on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor; the instance is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it and leaves the step paused.
            dialog.setCancelable(true);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the countdown at its next tick; then this activity finishes
                    // and Clase6Nivel2Entreno17 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses
        // instead.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /******************************/
    /**         Banner Ads        **/
    /****************************/

    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device for this request.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();

        mBottomBanner.loadAd(bannerRequest);

        // Both callbacks are empty, so the load result changes nothing here.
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

        if (mBottomBanner != null) {
            // The ad view is paused and resumed along with the activity.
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
            // Frees the ad view together with the activity.
            mBottomBanner.destroy();
        }

    }
}

/*
 * Runs a 70-second rest countdown between two exercises of a workout sequence. It shows the next
 * exercise's title and GIF and speaks prompts through TTSManager. When the countdown ends, it
 * opens MainActivity16 and clears this task. The shared flags isPaused and isCanceled connect the
 * timer to the buttons and lifecycle callbacks: anything that sets one of them makes the running
 * timer cancel itself on its next tick. The "continuar" button resumes by building a new timer
 * from timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown while the
 * screen is hidden and resume it on return. Banner ads are skipped when any subscription flag is
 * stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription booleans, kept apart from the
     * default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Device id to use
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets both the timer length and the divisor that scales
     * milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every pause-style action; the timer checks it on each tick and cancels itself instead
     * of updating the UI.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the rest screen, so a running timer stops and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuing restarts from
     * here, so up to one 100 ms tick of time can be repeated.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart reads it once and clears it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context is used, so the file does not
        // depend on this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Missing keys read as false, so an item that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    // Save the subscription status to shared preference.
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the value is saved.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * ejercicio0Name is the exercise spoken when going back; ejercicioName is the upcoming
     * exercise, used for the title, detail screen and spoken prompts.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m3_8);
        ejercicioName = getResources().getString(R.string.barra_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_5);
        ejercicioGif = "barra_m3_5.gif";
        ejercicioVideo = "_aokq5sk1fw";

        final TextView tituloTextView = (TextView)findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes; if the file
            // can't be opened, the exception is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView iconoEjercicios = findViewById(R.id.ejer16);
        iconoEjercicios.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicios.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_03);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout llinfo = findViewById(R.id.info);
        llinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Pausing here lets the timer cancel itself while the detail screen is shown;
                // nothing resumes it on return, so the user must press continue.
                isPaused = true;

                Intent myIntent = new Intent(Pause_16.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription ids is enough to hide the banner; the ad is never
        // requested in that case.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // If the user has any subscription, do not show the banner ads.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Initialize the banner ads that target to a particular AdUnitId.
            setUpBottomBanner();
        }

        TextView pausaTextView = (TextView) findViewById(R.id.textPausa);
        pausaTextView.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 s gives 70000 ms. Each tick divides by duration*10 = 700, so progress starts near 100
        // and falls to 0 (35000 ms left gives 50).
        long progressMax = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_16.this);
            }
        });

        // Ticks every 100 ms. The display shows whole seconds by integer division, so 69999 ms
        // reads as 69.
        countDownTimer = new CountDownTimer(progressMax, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is the only place a pause actually stops the countdown: flags are set
                    // elsewhere, and the timer cancels itself the next time it ticks.
                    cancel();
                }
            }
            // Runs even if the user has not moved on. It sounds the whistle and announces the next
            // exercise, then starts MainActivity16. finishAffinity also finishes the activities
            // beneath this one that share its affinity, unlike the arrow buttons, which finish
            // only this screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not resume the timer when it is dismissed, so the rest stays
                // paused until continue is pressed.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The share chooser hides this screen; because isPaused is already true, onStop
                // will not schedule an automatic resume.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the rest by starting a fresh timer for timeRemaining. The old timer is
                // cancelled first, so only the new one runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Uses the value saved by the last running tick. If continue is pressed before any
                // tick has run, this is still 0 and the new timer finishes at once.
                long progressMax = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(progressMax, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by the full duration rather than the shortened timer length,
                            // so the bar resumes at its old level instead of jumping back to full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same finishing steps as the first timer; the copy is needed because each
                    // resume creates a new anonymous timer.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops on its next tick, at most 100 ms later, and
                // timeRemaining keeps that tick's value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // marking a resume while the next screen opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // Goes back to the previous exercise screen, MainActivity15, and announces
                // ejercicio0Name.
                Intent myIntent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // Skips the rest of the pause and opens MainActivity16 at once, the same screen
                // the timer opens when it finishes.
                Intent myIntent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, including on first launch,
        // because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so a resume after returning follows the same
            // path as a manual resume, including the spoken prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; an explicit pause stays
        // paused after the app returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, so no tick or finish runs
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows its dialog in the constructor, so callers create it only for that side
     * effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView boton_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button boton_si = (Button) dialog.findViewById(R.id.buttonSalir);
            Button boton_no = (Button) dialog.findViewById(R.id.buttonContinuar);

            boton_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            boton_si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the rest as cancelled before finishing, so onStop does not schedule a
                    // resume. The activity then hands control to Clase10ActivityEntreno14.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));
                }
            });

            boton_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Does not call super; Back asks for confirmation through the dialog instead of closing the
     * screen directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        String adRequestId = DEVICE_ID;
        // Registers DEVICE_ID as a test device before the request is built and loaded.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(adRequestId).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd is called; both callbacks are empty.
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
        // The banner is assigned in onCreate; the null checks here and below guard against
        // lifecycle calls made before it is set.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

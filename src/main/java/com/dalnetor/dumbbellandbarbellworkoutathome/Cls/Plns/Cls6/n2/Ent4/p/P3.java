/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a looping
 * GIF from assets, then counts down ten seconds on a text label and a progress bar. At zero it can
 * whistle and speak the exercise name before opening M3. Every button and lifecycle callback
 * shares the flags isPaused and isCanceled: setting either makes the running timer cancel itself
 * on its next tick, and timeRemaining keeps the last tick so the continue button can start a new
 * timer from there. Left and right jump to M2 or M3, close and back open an exit dialog, and a
 * bottom ad banner loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags, kept apart from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id when the banner is set up.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, detail, share, pause, close and back actions and by onStop; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; only the continue button clears it.
     */
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Milliseconds left at the last active tick, which the continue button restarts from; it stays
     * 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes a countdown the app
     * interrupted but not one the user paused.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Opens MyPrfDB in private mode (0) through the application context.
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
     * Returns false for any key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning, and its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String key,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the info dialog stops the GIF and pauses the timer; nothing here resumes
                // it, so the user has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno4(P3.this);
            }
        });

        // ejercicio0Name is only spoken when moving back to M2; the other values describe this
        // exercise and go to the detail screen.
        ejercicio0Name = this.getResources().getString(R.string.z33);
        ejercicioName = this.getResources().getString(R.string.z38);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array before handing it to the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String finalejtitulo = ejercicioName;
        final String finalejdesc = ejercicioDesc;
        final String finalgif = ejercicioGif;
        final String finalvideo = ejercicioVideo;

        LinearLayout infoArticulo = (LinearLayout) findViewById(R.id.info);
        infoArticulo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true, onStop will not schedule an automatic resume
                // when the detail screen covers this one.
                isPaused = true;
                Intent i = new Intent(P3.this, DetailActCls.class);
                i.putExtra("titulo", finalejtitulo);
                i.putExtra("desc", finalejdesc);
                i.putExtra("gif", finalgif);
                i.putExtra("video", finalvideo);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is stored and loaded otherwise; the biyearly
        // and yearly checks run only inside the monthly branch.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // User is subscribed, so hide the ad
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

        TextView prepare = (TextView) findViewById(R.id.textPausa);
        prepare.setText(R.string.preparate);

        // Sound options come from the default preferences: key pito controls the whistle and voz
        // the spoken cues, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P3.this);

        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the filled part of the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down duration * 1000 = 10000 ms with a 100 ms tick. At 7500 ms left, the label
        // shows 7500 / 1000 = 7 and the progress is 7500 / (10 * 10) = 75, so the value falls from
        // about 100 toward 0 over the ten seconds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how pausing takes effect: the first tick after a flag is set cancels
                    // the timer from inside its own callback, and timeRemaining keeps the value
                    // from the tick before.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // onFinish closes with finishAffinity, which also closes the activities below this
                // one in the task that share its affinity, while left and right only finish this
                // screen.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String finalejNombre = ejercicioName;
                    ttsManager.initQueue(finalejNombre);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back and close both lead here; dismissing the dialog leaves the timer paused.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause stays in effect after returning from the share chooser.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also triggered from onStart through performClick, so an automatic resume speaks
                // the continue cue as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String sad = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sad);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and starts a new one from the saved remaining
                // time. The bar still divides by duration, so it carries on from where it stopped.
                if (countDownTimer != null) {
                    // Cancelling first means only one timer updates the label, even when continue
                    // is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                // Example: paused with 4300 ms left, the new timer counts 4300 ms, and its first
                // tick shows 4 and progress 43, which matches the stopped bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String finalejNombre = ejercicioName;
                            ttsManager.initQueue(finalejNombre);
                        }
                        // Same ending as the first timer, so a resumed countdown moves on exactly
                        // like an uninterrupted one.
                        progressBar.setProgress(0);
                        final Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer sees it on its next tick, at most about 100
                // ms later, and cancels itself then.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sad = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sad);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer stops on its next tick and onStop schedules no
                // resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String finalejNombre0 = ejercicio0Name;
                    ttsManager.initQueue(finalejNombre0);
                }
                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves to M3 as a finished countdown would, but without the whistle, speaking
                // this exercise's name when voz is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String finalejNombre = ejercicioName;
                    ttsManager.initQueue(finalejNombre);
                }
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, when resumeOnStart is still false, so on that path only the
        // GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The running timer is cancelled here directly instead of waiting for a tick, and
        // resumeOnStart records that onStart should resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so back never closes the screen directly; leaving happens
        // only through the dialog's exit button.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; no reference to the object is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close and continue both only dismiss; the countdown stays paused until the
                    // screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any timer tick from updating the screen, and then
                    // Clase6Nivel2Entreno4 is opened after this activity is finished.
                    isCanceled = true;
                    finish();
                    Intent salirEnt = new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class);
                    startActivity(salirEnt);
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

    private void setUpBottomBanner() {
        // Builds a request with the test device id, loads it, and attaches a listener whose
        // callbacks do nothing.
        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(
                new AdListener() {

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
        // The banner's resume, pause and destroy follow the activity's lifecycle, and run even
        // when the banner is hidden for subscribers.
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

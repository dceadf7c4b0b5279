/*
 * Runs one timed exercise screen. It shows the exercise name, a GIF read from assets and a
 * 45-second countdown that drives a text counter and a progress bar, then moves to P13 when time
 * runs out. The buttons and lifecycle callbacks coordinate through the shared isPaused, isCanceled
 * and timeRemaining fields. A running CountDownTimer checks the flags on each 100 ms tick and
 * cancels itself, and resuming builds a fresh timer from the last remaining time. Spoken cues and
 * a whistle depend on the "voz" and "pito" preferences, and a bottom ad banner loads unless a
 * stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    /**
     * Names the private preference file that holds the subscription flags; it is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Uses commit(), which writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {  getPreferenceEditObject().putBoolean(key, value).commit(); }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the running timer on its next tick but keeps the screen, while isCanceled
     * marks that the screen is leaving; onStop auto-pauses only when both are false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left, copied on each tick; the resume button starts a new timer from
     * this value, so it is still 0 before the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. Progress divides by duration * 10, which is 450 for 45, so
     * 45000 ms maps to 100 and 22500 ms maps to 50.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before DialogInfoClases6Nivel3Entreno12
                // is constructed with this activity.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno12 dialog = new DialogInfoClases6Nivel3Entreno12(M12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into bytes from assets and hands them to the view; if the asset
        // cannot be opened, the view stays empty and the rest of the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info listener, so the detail screen gets the values set
        // above.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the four values as string extras under the keys "titulo", "desc", "gif"
                // and "video".
                Intent myIntent = new Intent(M12.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo2);
                myIntent.putExtra("desc", desc2);
                myIntent.putExtra("gif", gif2);
                myIntent.putExtra("video", video2);
                startActivity(myIntent);
            }
        });

        // The default preferences hold the "voz" and "pito" toggles; both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string to an int, giving 45 seconds.
        String time = "45";
        duration = Integer.parseInt(time);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true; otherwise
        // setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final ImageView comen = (ImageView) findViewById(R.id.continuar);
        comen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume clears both flags first, so the new timer's ticks are not cancelled at
                // once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field; the new timer's ticks update the field itself
                // through M12.this.
                long timeRemaining = M12.this.timeRemaining;
                // Cancelling the previous timer keeps only one timer writing timeRemaining, even
                // if resume is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Setting isPaused or isCanceled stops a timer on its next tick, within
                        // about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 44999 ms shows as 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M12.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created at the end of onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M12.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause keeps the current timer object, which cancels itself on its next tick;
                // timeRemaining stays at the last ticked value for resume.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M12.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        final ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps onStop from scheduling a
                // resume, since this activity finishes right after starting P12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M12.this.getResources().getString(R.string.pausa);
                    String ej = ejercicioName;
                    ttsManager.initQueue(text + ej);
                }
                Intent myIntent = new Intent(M12.this, P12.class);
                startActivity(myIntent);
                // Zero animation ids switch screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left button, but speaks ejercicioNext and opens P13, the same
                // target onCountdownFinish uses.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M12.this.getResources().getString(R.string.pausa);
                    String ej = ejercicioNext;
                    ttsManager.initQueue(text + ej);
                }
                Intent myIntent = new Intent(M12.this, P13.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView cer = (ImageView) findViewById(R.id.buttonClose);
        cer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown stays paused
                // afterwards until the resume button restarts it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser.
                String appName = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, appName);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar 180 degrees, so it appears flipped as its progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer runs 45 * 1000 = 45000 ms with a tick every 100 ms; its onTick matches
        // the resume timer's.
        long millisecondsInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisecondsInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, so the GIF starts on first show and again whenever the
        // screen comes back.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's listener, which rebuilds the timer from timeRemaining and
            // speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-pauses only a running countdown; a user pause or a screen that is leaving is left
        // as is, so coming back does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and shows the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish; sets the bar to 0 because the last tick may have left
     * it above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the spoken next-exercise cue play before the switch to P13, and each can
        // be turned off through its preference.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = M12.this.getResources().getString(R.string.pausa);
            String ej = ejercicioNext;
            ttsManager.initQueue(text + ej);
        }

        Intent myIntent = new Intent(M12.this, P13.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a no-title dialog with a transparent window background inside its
     * constructor, so callers only create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the user restarts it with the resume
                    // button.
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled so onStop does not arrange a resume.
                    // finishAffinity then finishes this activity and those below it in the task
                    // with the same affinity, and Clase6Nivel3Entreno12 is opened.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Requests a banner ad with DEVICE_ID registered as a test device; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The banner is found in onCreate, so it is normally set; these three callbacks pass
        // resume, pause and destroy on to the AdView.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}

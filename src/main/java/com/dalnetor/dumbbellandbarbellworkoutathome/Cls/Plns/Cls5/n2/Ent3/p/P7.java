/*
 * Runs one timed step of a workout sequence: a 10-second get-ready countdown that shows an
 * exercise's name and animated GIF, then moves on to M7 when it ends. A CountDownTimer ticks every
 * 100 ms. While the isPaused and isCanceled flags are clear, each tick updates the seconds text,
 * the progress bar and timeRemaining, and setting either flag makes the next tick cancel the
 * timer. Pause, info, share, close and back all stop the GIF and set isPaused. The continue
 * button, which onStart also clicks after onStop, rebuilds the timer from timeRemaining; the left
 * and right buttons skip to M6 or M7, and a banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file that holds the subscription flags; the mode 0 passed below is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved subscription flag
     * counts as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full countdown length in seconds; every tick also uses it as the base for the progress
     * percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Only the timers' onTick reads these two flags, so setting one doesn't stop the timer at
     * once; the next tick, at most 100 ms later, calls cancel.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Nothing here clears isPaused, so the countdown stays paused until the continue
                // button runs.
                DialogInfoClases5Nivel2Entreno3 info = new DialogInfoClases5Nivel2Entreno3(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory; if it can't be opened, the exception is caught
        // and the screen goes on without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView imageView = findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P7.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored as true; otherwise
        // setUpBottomBanner loads an ad, whatever the biyearly and yearly flags hold.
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

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for spoken
        // cues, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so the countdown always lasts 10 seconds.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so the filled part of the bar is drawn from the opposite end.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds gives 10000 ms in 100 ms ticks; at 7450 ms left the text shows 7 and the
        // progress is 7450 / 100 = 74.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows as 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer from inside its own tick; timeRemaining keeps the value
                    // from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name both depend on settings, while the
                // switch to M7 below happens in every case.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent m7Intent = new Intent(P7.this, M7.class);
                startActivity(m7Intent);
                P7.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the same task, so
                // back from M7 doesn't return into this sequence.
                P7.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first, then the GIF and countdown are paused; closing the
                // dialog without quitting leaves both paused.
                DialogCerrarRutina close = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; the countdown stays paused when the
                // user returns.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new timer is needed because a paused timer has already cancelled itself; with
                // 6300 ms left the new timer runs 6300 ms, but the progress still divides by the
                // full duration, so the bar carries on from 63.
                if (sharedPref.getBoolean("voz", true)){
                    String weiter =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once, for
                // example when continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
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
                        // This completion path plays the whistle and announces the exercise as the
                        // "pito" and "voz" settings allow, then moves on to M7.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent m7Intent = new Intent(P7.this, M7.class);
                        startActivity(m7Intent);
                        P7.this.overridePendingTransition(0, 0);
                        P7.this.finishAffinity();
                    }
                }.start();
            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself on its next tick
                // instead of reaching onFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                // Goes back to M6 and closes only this activity with finish, unlike the
                // finishAffinity used when the timer runs out.
                Intent ejc0 = new Intent(P7.this, M6.class);
                startActivity(ejc0);
                P7.this.overridePendingTransition(0, 0);
                P7.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Skips the rest of the countdown and opens M7 at once.
                Intent ejc1 = new Intent(P7.this, M7.class);
                startActivity(ejc1);
                P7.this.overridePendingTransition(0, 0);
                P7.this.finish();
            }
        });
    }
    @Override
    protected void onStart() {
        // When onStop interrupted the countdown, clicking the continue button reuses its resume
        // path, including its spoken cue.
        super.onStart(); gifImageView.startAnimation();
        if (resumeOnStart) { resumeOnStart = false; findViewById(R.id.continuar).performClick(); } }
    @Override
    protected void onStop() {
        super.onStop(); gifImageView.stopAnimation();
        // Only a running countdown is interrupted and marked for resume; one the user had paused
        // stays paused when the activity comes back.
        if (!isPaused && !isCanceled) { resumeOnStart = true; isPaused = true; countDownTimer.cancel(); } }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the quit dialog and pauses, just like the close
        // button.
        DialogCerrarRutina close = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing.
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
        // Forwarded so the ad view pauses and resumes along with the activity.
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
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the quit dialog as soon as it is constructed, so callers need to keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also closes the dialog, which, like its buttons other
            // than quit, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set; the countdown resumes only through the
                    // screen's continue button.
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the paused timer for good before this screen finishes and
                    // C5N2E3 opens.
                    isCanceled = true;
                    P7.this.finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E3.class));
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses, like the close icon; resuming still needs the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

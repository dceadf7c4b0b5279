/*
 * Runs one timed exercise step: it shows the exercise title and a looping GIF read from assets,
 * then counts down 40 seconds on a text view and a progress bar. When the countdown ends it may
 * whistle and speak, then opens M7 and closes the task's activities. Pause, continue, the
 * lifecycle callbacks and the close dialog all work through the shared isPaused, isCanceled and
 * timeRemaining fields. Pausing never stops the timer directly; the timer's next tick sees the
 * flag and cancels itself, and continuing starts a new timer from the saved remainder. Left and
 * right skip to M6 or M7, and a banner ad is loaded unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Name of the preferences store that holds the subscription flags; the sound and voice toggles
     * live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Any tick that sees isPaused or isCanceled set cancels its own timer, so setting either flag
     * is how every handler here stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran, and the starting length of the timer that
     * continuar builds. It can lag the real remainder by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceManager() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Reads a subscription flag from PREF_FILE; a key that was never stored counts as false.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceManager().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused before the info dialog opens, so the next tick
                // cancels the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView Ejer4 = findViewById(R.id.ejer7);
        Ejer4.setImageResource(R.drawable.ic_ejercicios);
        Ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies of the exercise fields for the anonymous listener below, which passes them
        // as extras to DetailActCls.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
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

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides what happens. If it is true the banner is gone, and the
        // biyearly and yearly checks just set GONE again. If it is false an ad is requested,
        // whatever the other two flags hold.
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

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) toggles. Both are
        // read with a default of true, so sound and speech are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40 seconds, so the timer below runs for 40000 ms and ticks every 100 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties from the other end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first timer starts as soon as the activity is created, with no start button.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long milisUntilFinish) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down. For example, 39950 ms
                    // shows "39".
                    textView.setText(String.valueOf(milisUntilFinish / 1000));
                    // The divisor is 40 * 10 = 400, so 40000 ms maps to 100, 20000 ms to 50 and
                    // values under 400 ms to 0.
                    int progress = (int) (milisUntilFinish / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milisUntilFinish;
                } else {
                    // This is the only place a pause takes effect: the timer cancels itself, and
                    // timeRemaining keeps the previous tick's value.
                    cancel();
                }
            }
            @Override public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);
                Intent i;
                i = new Intent(P7.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, unlike left and right, which only call finish.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The close dialog opens with the countdown paused. Its close and continue buttons
                // only dismiss it, so the timer stays stopped until continuar is tapped.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The text shared is a store-listing link for the app, sent as plain text through
                // a chooser.
                String key = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, key);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // When the voice toggle is on, resuming speaks the sn_weiter string before the
                // countdown starts again.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled. The new timer then runs only for what
                // was left, while the progress math below still divides by the full 40 seconds.
                // For example, 12000 ms left gives progress 30.
                long millisuntilFinish = timeRemaining;
                // Cancelling here keeps the old timer from finishing alongside the new one, which
                // would open M7 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisuntilFinish, 100) {
                    public void onTick(long milisUntilFinish) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(milisUntilFinish / 1000));
                            int progress = (int) (milisUntilFinish / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milisUntilFinish;
                        } else {
                            cancel();
                        }
                    }
                    // Does the same as the first timer's onFinish: optional whistle and speech,
                    // then M7 and finishAffinity.
                    @Override public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }
                        progressBar.setProgress(0);
                        Intent i;
                        i = new Intent(P7.this, M7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Sets isPaused only; the running timer cancels itself on its next tick, within
                // 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(siguiente);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Setting both flags stops the countdown before this activity moves back to M6 and
                // finishes, so no tick or onFinish runs afterwards.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the name loaded from z49, when moving back.
                    String siguiente = ejercicio0Name;
                    ttsManager.initQueue(siguiente);
                }
                Intent i;
                i = new Intent(P7.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Skips ahead to M7 the same way the finished countdown does, but only this
                // activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                Intent i;
                i = new Intent(P7.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a tap on continuar, so the timer is rebuilt from timeRemaining
            // and the resume phrase is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume. A countdown the user had already
        // paused stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than by waiting for a tick, because ticks may not arrive
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back no longer leaves the screen directly; it pauses the countdown and asks through the
     * close dialog.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request with DEVICE_ID registered as a test device and loads it into the bottom
     * banner. It is called only when the monthly flag is false.
     */
    private void setUpBottomBanner(){
        // Request for Ads
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks only defer to the superclass, so ad events change nothing on this screen.
        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        } );
    }

    /**
     * The banner's resume, pause and destroy follow the activity's own lifecycle. The null checks
     * cover the case where findViewById found no banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A dialog built entirely in its constructor: an untitled, cancelable window with a
     * transparent background, shown as soon as it is created.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick( View view ) { dialog.dismiss(); }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick( View view ) {
                    // isCanceled is set before leaving, so any timer still running cancels itself
                    // on its next tick instead of finishing.
                    isCanceled = true;
                    finish();
                    // The activity is finished, then C5N2E11 is started from the application
                    // context.
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick( View view ) { dialog.dismiss(); }
            });
            dialog.show();
        }
    }
}

/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 45 seconds on a text label and a progress bar, then opens the next screen. A
 * CountDownTimer ticks every 100 ms. The pause, info, share and close handlers only set isPaused
 * (or isCanceled), and the next tick sees the flag and cancels the timer, so timeRemaining keeps
 * the value of the last live tick. The play button, which onStart can trigger, builds a new timer
 * from timeRemaining, so resuming continues from that point, while sound and voice cues depend on
 * default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Read later by click handlers and by the timer's finish callback; ejercicio0Name is the text
     * announced when stepping back to the previous screen.
     */
    String ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo,
            ejercicio0Name;

    /**
     * Preference file holding subscription flags keyed by SKU, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    /**
     * Most handlers set this instead of cancelling the timer; the timer checks it on its next tick
     * and stops itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or the exit dialog; like isPaused it stops the timer
     * on its next tick, and it also keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last unpaused tick; any resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, used both for the start time and as the progress divisor.
     */
    private int duration;

    private GifImageView gifImageView;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        // An SKU never stored reads as false, so a fresh install counts as unsubscribed.
        return pref.getBoolean(sku, false);
    }
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause; the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                // custom dialog
                new DialogInfoClases6Nivel1Entreno15(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";

        TextView Title = (TextView) findViewById(R.id.titulo);
        Title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory; if it cannot be opened the exception is swallowed
        // and the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(P4.this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView set = (ImageView) findViewById(R.id.image);
        set.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them for the detail screen's
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden (the nested checks just
        // hide it again), when false the banner ad is loaded.
        boolean monthlyIdValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(monthlyIdValue) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlyIdValue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlyIdValue) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyIdValue = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(yearlyIdValue) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences hold the "pito" and "voz" switches; both read as true when never
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String reps = "45";
        // 45 seconds, so the timer below starts at 45 * 1000 = 45000 ms.
        duration = Integer.parseInt(reps);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;
        // Ticks every 100 ms so the label and bar update smoothly.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 30500 ms shows "30".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 450, giving the percentage of the full time left:
                    // 45000 ms gives 100, 30500 gives 67, 0 gives 0.
                    int progress =  (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while running, so a paused timer keeps the value from its last
                    // live tick.
                    timeRemaining = millisUntilFinished;
                }else{
                    // Once stopped here, this timer instance is done; resuming needs a new one.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // On completion the whistle and the spoken name play if enabled, then the next
                // screen opens.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P4.this.getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                // Passing 0, 0 removes the transition animation.
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; dismissing the dialog does not restart the
                // timer, so the play button is needed.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens means onStop sees isPaused and does not set
                // resumeOnStart, so the timer stays paused on return.
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces resuming when voice cues are on, then clears both flags so the new
                // timer's ticks run.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the old timer first so two timers never tick together.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, while progress is still divided by the full duration,
                // so the bar resumes at the same level.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same completion sequence as the first timer: cues, empty bar, next
                        // screen, task finished.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P4.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P4.this, M4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause; the running timer stops on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this screen is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P4.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike finishAffinity in the timer's finish
                // callback.
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created once; the listener reloads an ad after each close so the next exit has one
        // ready.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play handler, which announces, clears the flags and rebuilds
            // the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected  void onStop(){
        super.onStop();
        // Only a running countdown is remembered; a pause the user chose stays in place after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it shows the exit dialog and pauses instead of
        // leaving.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // salir rutina
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once; the instance itself is not kept.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close and continue buttons only dismiss; the countdown stays paused.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities, then opens the plan screen; the interstitial
                    // is shown only when the monthly flag is false.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class);
                    startActivity(intent);
                    boolean monthlyIdValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(monthlyIdValue) {
                        boolean biyearlyIdValue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(biyearlyIdValue) {
                            boolean yearlyIdValue = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the routine as cancelled so onStop does not arrange a resume.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener's callbacks are empty, so loading and closing trigger nothing here.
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
        if (mBottomBanner != null) {
            // Forwards the lifecycle to the banner; the null check guards the calls.
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

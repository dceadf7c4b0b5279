/*
 * Runs one timed exercise screen of a workout: it shows a looping GIF, counts down 35 seconds on a
 * text label and a progress bar, and hands off to a pause screen when time runs out. Every pause
 * path (pause button, info, details, share, close dialog, going to the background) sets isPaused,
 * and the next timer tick then cancels the timer, leaving the remaining time in timeRemaining. The
 * continue button, or onStart after a background stop, builds a fresh timer from that value.
 * Spoken cues and the whistle depend on default-preference toggles, while banner and interstitial
 * ads depend on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this private file, apart from the default preferences that hold
     * the "voz" and "pito" toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a device with no stored purchase counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        String titulo, desc, gif, video;

        // The current exercise's text, asset name and video id are fixed for this screen and
        // reused by the detail intent and the spoken cues.
        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";

        // The next exercise's name is what gets spoken when moving forward or when the countdown
        // ends, since both lead to Pause_10.
        ejercicioNext = getResources().getString(R.string.barra_m7_22);

        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_b_09);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before animating; if the asset cannot be opened,
        // the view stays empty and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The values are copied into locals assigned once, so the anonymous click listener below
        // can capture them as effectively final.
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        ImageView ejer9 = findViewById(R.id.ejer9); ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detalle = findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isPaused makes the running timer cancel itself on its next tick, so the
                // countdown does not run while the details screen is open.
                gifImageView.stopAnimation();  isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Both voice and whistle toggles default to true when the user has never set them.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String input_Time_Interval = "35";

        // duration is in seconds; it sets the first timer's length and also the divisor that
        // scales the progress bar.
        duration = Integer.parseInt(input_Time_Interval);

        final ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  isPaused = true;
                DialogInfoClase9Entreno12 DialogClase = new DialogInfoClase9Entreno12(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set; the nested biyearly and yearly
        // checks only hide it again, so only a false monthly flag leads to loading the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }

        else { setUpBottomBanner();  }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing both flags first matters, because a new timer whose first tick still
                // saw isPaused or isCanceled would cancel itself at once.
                gifImageView.startAnimation(); isPaused = false;
                isCanceled = false;

                // The new timer starts from the time left at the last tick, e.g. a pause at 21,400
                // ms resumes with 21,400 ms; before any tick has run, timeRemaining is still 0.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling the previous timer keeps two timers from ticking and finishing at the
                // same time when continue is tapped more than once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long leftInterval) {
                        // Don't do anything if the timer is canceled or the activity is paused
                        if (isPaused || isCanceled) {
                            // Cancelling from inside onTick is how a pause takes effect;
                            // timeRemaining keeps the value from the tick before.
                            cancel();
                        } else {
                            textView.setText(String.valueOf(leftInterval / 1000));
                            // With duration 35, the divisor is 350: 35,000 ms gives 100, 17,500 ms
                            // gives 50, and under 350 ms gives 0.
                            int progress = (int) (leftInterval / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every tick so a later resume knows where to restart.
                            timeRemaining = leftInterval;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued only when the voice toggle is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text_weiter = getResources().getString((R.string.sn_weiter));
                    ttsManager.initQueue(text_weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text_pause = getResources().getString((R.string.sn_pause));
                    ttsManager.initQueue(text_pause);
                }

                isPaused = true;
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled, together with isPaused, stops the timer's next tick from doing
                // anything and keeps onStop from arranging a resume.
                isPaused = true; isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_pausa = getResources().getString((R.string.pausa));
                    String text_ex = ejercicioName;
                    ttsManager.initQueue(text_pausa + text_ex);
                }

                // Going back opens Pause_9 with no animation; finish() removes this screen from
                // the back stack.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead cancels the timer the same way and announces the next exercise
                // before opening Pause_10.
                isPaused = true; isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_pausa = getResources().getString((R.string.pausa));
                    String text_ex = ejercicioNext;
                    ttsManager.initQueue(text_pausa + text_ex);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView button = (ImageView) findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused reference only
                // triggers that; the timer is paused while the dialog is open.
                DialogCerrarRutina menuInicio = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();  isPaused = true;

            }
        });

        final ImageView button2 = (ImageView) findViewById(R.id.buttonShare);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the workout; the user must tap continue to restart the countdown
                // afterwards.
                gifImageView.stopAnimation();  isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // to flip the progress from clockwise to anticlockwise

        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, and the click listeners defined above use it only
        // later, when they fire.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        // The first run lasts the full duration: 35 × 1000 = 35,000 ms, ticking every 100 ms.
        long millisInFuture= duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){
            @Override
            public void onTick(long leftInterval) {
                // Don't do anything if the timer is canceled or the activity is paused
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(leftInterval / 1000));
                    int progress = (int) (leftInterval / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftInterval;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded at startup, so it can already be loaded by the time the close
        // dialog's exit button shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed, another is requested so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Builds and shows a confirm-exit dialog entirely in its constructor; no instance state is
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close_dialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Exit first opens the workout's overview activity, then finishes this one.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks for the other plans have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }   else
                    { mInterstitialAd.show(); }

                    // isPaused is already true from opening the dialog, so onStop after finish()
                    // will not set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Staying only closes the dialog; the countdown remains paused until the continue
            // button is tapped.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // resumeOnStart is set only by onStop when the timer was running, so returning from
        // background resumes automatically, but a user-paused workout stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue tap reuses its restart logic, including the "voz" cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged for resume; a paused or cancelled one is
        // left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private GifImageView gifImageView;

    private TextView textView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Milliseconds left at the last tick; read by the continue button to build the next timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity leaves the screen mid-countdown and cleared once onStart has resumed
     * it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of closing the screen, pausing the workout
        // meanwhile.
        DialogCerrarRutina menuInicio = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();  isPaused = true;
    }

    /**
     * Called when a timer runs to zero: clears the bar, plays the whistle and spoken cue if their
     * toggles are on, then replaces this screen with Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text_pausa = getResources().getString((R.string.pausa));
            String text_ex = ejercicioNext;
            ttsManager.initQueue(text_pausa + text_ex);
        }

        Intent f = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(f);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that also registers DEVICE_ID as a test device; the
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = (new AdRequest.Builder())
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // The banner is forwarded the activity's resume, pause and destroy events so it follows
        // the activity's lifecycle.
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

    /**
     * Builds a request with the same test-device setting and starts loading the interstitial;
     * called once in onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = (new AdRequest.Builder())
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}

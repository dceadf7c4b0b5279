/*
 * Runs one timed exercise screen in a workout sequence: it plays an exercise GIF from the assets,
 * counts down 50 seconds on a text view and a progress bar, and when the count ends it moves on to
 * M5. The left and right arrows leave early for M4 or M5. The lifecycle callbacks, the button
 * listeners and the timer share the flags isPaused, isCanceled and resumeOnStart plus
 * timeRemaining. Pausing only sets a flag, and the running timer cancels itself on its next tick.
 * Resuming builds a fresh timer from the last remaining time. A banner ad is loaded unless a
 * subscription flag is stored, and the whistle and voice cues follow the "pito" and "voz"
 * settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all timer state in instance fields, so the listeners created in onCreate, the inner dialog
 * and the lifecycle methods read and write the same flags.
 */
public class P5 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as the test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is spoken when the left arrow opens M4; ejercicioName is spoken on the way to
     * M5.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * Restarts the GIF each time the activity becomes visible. If onStop interrupted a running
     * countdown, a simulated tap on the resume button builds a new timer from timeRemaining. The
     * flag is cleared first so the resume happens only once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one paused by the user
        // or cancelled by navigation stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Shows the exit confirmation dialog in place of the default back behavior. The timer is not
     * cancelled here, but setting isPaused makes its next tick cancel it.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Every tick checks both flags, and either one being true makes the timer cancel itself; the
     * resume button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick processed while running; a resumed timer starts from this
     * value, so progress survives pauses.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop and consumed in onStart.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;

    /**
     * Countdown length in seconds; it also scales the progress value on each tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * This file holds the subscription flags, kept apart from the default preferences that hold
     * the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing flag leaves the banner shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases8Nivel2(P5.this);
            }
        });

        // The name of the exercise reached by the left arrow, spoken just before M4 opens.
        ejercicio0Name = getResources().getString(R.string.z44);

        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        TextView tituloEjer = (TextView) findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty;
        // the later start and stop calls still run.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final copies that the click listener below can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout imageButton = (LinearLayout) findViewById(R.id.info);
        imageButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opens the detail screen with the title, description, GIF file name and video id
                // under the keys it reads; the countdown stops through isPaused.
                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner without loading an ad;
        // setUpBottomBanner runs only when none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // "pito" and "voz" are read from here and count as true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, so the first timer runs for 50000 ms.
        String segundo = "50";
        duration = Integer.parseInt(segundo);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar by 180 degrees makes it drain from the opposite side as its value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long stop = duration*1000;

        // Ticks every 100 ms. While neither flag is set, each tick updates the display and records
        // the remaining time; otherwise it cancels this timer.
        countDownTimer = new CountDownTimer(stop,100){
            @Override
            public void onTick(long msis) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates to whole seconds, so 4999 ms shows as 4.
                    textView.setText(String.valueOf(msis / 1000));
                    // The divisor is 50 × 10 = 500, so 50000 ms gives 100, 25000 ms gives 50 and
                    // 499 ms gives 0: the percentage of the full duration left.
                    int progress = (int) (msis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = msis;
                } else { cancel(); }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Constructing the dialog builds and shows it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The countdown stops through isPaused before the share chooser opens.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                // Speaks the resume cue, then restarts the GIF and the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phrase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer replaces the old one, which is cancelled; both flags are cleared
                // first so the new one's first tick is not cancelled at once.
                long stop = timeRemaining;
                // Cancelling the old timer keeps two timers from ticking at once and both reaching
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(stop, 100) {
                    @Override
                    public void onTick(long msis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(msis / 1000));
                            int progress = (int) (msis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = msis;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String phrase = ejercicioName;
                            ttsManager.initQueue(phrase);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; within 100 ms its next tick sees the flag and
                // cancels itself, leaving timeRemaining at the last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                // Setting both flags makes any tick that arrives before the activity is gone
                // cancel the timer. finish closes only this screen, not the whole task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = ejercicio0Name;
                    ttsManager.initQueue(phrase);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes to M5 directly, with the same flag
                // handling as the left arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the exit confirmation dialog inside its constructor, with no title bar and
     * a transparent window background.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContunue = dialog.findViewById(R.id.buttonContinuar);

            // Closing only dismisses the dialog; isPaused stays true, so the countdown remains
            // stopped until the resume button is tapped.
            buttonClose.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so no tick continues, then closes it and opens
                    // C8ActN2.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C8ActN2.class));
                }
            });

            // Like the close icon, this only dismisses the dialog and leaves the countdown paused.
            buttonContunue.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads one banner request; both listener callbacks are empty, so no code reacts to load or
     * close events.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Forwards the activity lifecycle to the banner when the view was found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name, a GIF loaded
 * from assets and a 35-second countdown with a progress bar, then moves to P12 when time runs out.
 * The isPaused and isCanceled flags are shared by the buttons, the lifecycle callbacks and the
 * timer ticks. Setting either flag makes the next tick cancel the timer, while timeRemaining keeps
 * the last running value so the continuar button can start a fresh timer from there. onStop and
 * onStart use resumeOnStart to pause and later resume a running countdown. Spoken cues go through
 * TTSManager when the "voz" preference is on, and ads appear only when the monthly subscription
 * flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags, read and written
     * through the two helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the file is opened through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Returns false for a key that was never stored, so a user with no saved subscription is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * commit() writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        //init info button
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused so the countdown cancels itself on its next
                // tick; restarting it goes through the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(M11.this);

            }

        });
        //nombre del ejercicio
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z78);
        //imagen del ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // load gif

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view is
        // left empty and not animated.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
        // info button ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView eq = findViewById(R.id.ejer11);
        eq.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the title, description, GIF asset name and the ejercicioVideo value as
                // extras; the countdown stays paused when the user comes back.
                Intent ni = new Intent(M11.this, DetailActCls.class);
                ni.putExtra("titulo", title);
                ni.putExtra("desc", desc);
                ni.putExtra("gif", gifName);
                ni.putExtra("video", videoId);
                startActivity(ni);
            }
        });


        //text to speech
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration in seconds
        duration = Integer.parseInt("35");
        // Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Load bottom banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            // Only the monthly flag decides the outcome: when it is true the banner is hidden
            // whatever the biyearly and yearly flags hold, and when it is false setUpBottomBanner
            // loads an ad.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();

        }
        //init button iniciar
        ImageView buttonIniciar = findViewById(R.id.continuar);
        buttonIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from timeRemaining, the value the last running tick stored, and cancels
                // any earlier timer first so two timers do not drive the display together.
                long remainingMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms left shows 34.
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Converts time left to a 0–100 value. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50, and the bar falls
                            // toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled state stops the timer from inside its own tick,
                            // and timeRemaining keeps the value from the last running tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true when unset, so spoken cues are on unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M11.this.getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks arrive only after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        //init button pausa

        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer directly; the flag set below makes the next tick do
                // it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = M11.this.getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;

            }
        });
        //init button  menos

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and keeps onStop from arming
                // resumeOnStart. The button then opens P11 with no transition animation and closes
                // this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = M11.this.getResources().getString(R.string.pausa);

                    // The announcement is the pausa string directly followed by the exercise name,
                    // with no separator added.
                    ttsManager.initQueue(sn_pause+ejercicioName);
                }

                Intent ni = new Intent(M11.this, P11.class);
                startActivity(ni);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        //init button  add
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button but goes to P12 and announces ejercicioNext, the same
                // step onCountdownFinish takes when time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = M11.this.getResources().getString(R.string.pausa);

                    ttsManager.initQueue(sn_pause+ejercicioNext);
                }

                Intent ni = new Intent(M11.this, P12.class);
                startActivity(ni);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        // init button close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close dialog and pauses; dismissing the dialog leaves the countdown
                // paused until continuar is tapped.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //init button share

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing a plain-text message to the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        //init progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn mirrored as the progress value drops.
        progressBar.setRotation(180);
        // init text view
        textView = findViewById(R.id.timer);
        // Must be initialized before any cue is queued by the listeners above or by
        // onCountdownFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration is 35 seconds, so the first countdown runs 35000 ms with a tick every 100 ms
        // and starts as soon as the screen is created.
        final long millisInFuture = duration*1000;

        final long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused&& !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration *10));
                   progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();

                }
            }
            public void onFinish() {
                onCountdownFinish();

            }

        }.start();
        //inter
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // Initial load, so an ad may be ready by the time the close dialog's exit button calls
        // show.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // If onStop interrupted a running countdown, a simulated tap on continuar resumes it from
        // timeRemaining. The flag is cleared first so the resume happens once.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is remembered; one already paused or canceled stays
        // paused after returning. The timer is cancelled directly here so it stops while the
        // screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen by itself; it opens the close
        // dialog and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Zeroes the bar and plays the whistle when "pito" is on (default true). It then announces
        // the next exercise, opens P12 with no animation and finishes this screen.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_pause = M11.this.getResources().getString(R.string.pausa);

            ttsManager.initQueue(sn_pause+ejercicioNext);
        }

        Intent ni = new Intent(M11.this, P12.class);
        startActivity(ni);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Its constructor builds and shows a title-less, cancelable dialog with a transparent
     * background. It is an inner class so its listeners can reach the activity's flags, ads and
     * finish().
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            // init button cerrar
            ImageView buttonExit_ = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // listener button
            buttonExit_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The close icon and the continuar button only dismiss, so the activity stays
                    // paused.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen; this activity is closed at the end.
                    Intent ni = new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
                    startActivity(ni);
                    //subscripcion mensual
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marked canceled so that a pending tick cancels its timer and onStop does not
                    // arm resumeOnStart before finish() closes the screen.
                    isCanceled = true;




                    dialog.dismiss();
                    finish();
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
    /**
     * The request names DEVICE_ID as a test device, and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner view is found in onCreate even when a subscription hides it, so pause, resume
        // and destroy are forwarded whether or not an ad was loaded.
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


    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Called from onCreate and from onAdClosed, and each call starts a new load with the same
     * test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}

/*
 * Runs one timed exercise step of a workout: it shows the exercise's title and looping GIF, counts
 * down 35 seconds on a text label and a progress bar, then plays a whistle, speaks, and hands off
 * to the next screen, P12. Playback is steered by shared flags: isPaused and isCanceled are read
 * on every 100 ms tick of the CountDownTimer, which cancels itself when either is set, and
 * timeRemaining keeps the last tick so continuar can start a fresh timer from there. onStop and
 * onStart use resumeOnStart to pause and resume across backgrounding. Subscription flags in the
 * MyPrfDB preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Text for the current exercise, filled from string resources and asset names in onCreate;
     * ejercicioNext names the following exercise and is only spoken, never displayed.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,
            ejercicioNext;

    /**
     * Name of the private preference file that holds one boolean per subscription id; it is
     * separate from the default preferences that hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M11.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(M11.PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the id has never been stored, so a missing entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sku, false);
    }

    /**
     * commit writes synchronously and blocks until the value is on disk, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId, isSubscribed);
        editor.commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Created near the end of onCreate; the click handlers that call initQueue rely on it already
     * being set.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in whole seconds; also the divisor base for the progress calculation.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last uncanceled tick; continuar restarts from this value after a
     * pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart knows to resume it automatically.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, which also means a rotation cannot recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog freezes the GIF and sets isPaused, so the running timer
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno18(M11.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";

        ejercicioNext = getResources().getString(R.string.z74);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because GifImageView takes a byte array; if the
        // asset cannot be opened the exception is swallowed and the view shows no animation.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the exercise fields handed to the info listener as Intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer11);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before opening the detail screen keeps the countdown from running out
                // while the user reads it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of this step: parsed to 35, giving 35000 ms for the first timer.
        String value = "35";

        duration = Integer.parseInt(value);

        ImageView continuar = findViewById(R.id.continuar);
        ImageView pausa = findViewById(R.id.pausa);
        ImageView left = findViewById(R.id.left);
        ImageView right = findViewById(R.id.right);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden and no ad is
        // loaded, and the nested checks hide it again; when it is false the banner is loaded
        // regardless of the other two flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
        }
        }else{
            setUpBottomBanner();
        }

        // Resumes after a pause: it cancels any old timer and builds a new one starting from
        // timeRemaining rather than restarting the full duration.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long totalTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate; see the worked progress example
                // there.
                countDownTimer = new CountDownTimer(totalTimeRemaining, 100) {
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
                };
                countDownTimer.start();

                // Voice prompts default to on when the voz setting has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(str);
                }

            }

        });

        // Pausing only sets the flag; the timer is actually cancelled on its next tick, at most
        // 100 ms later, and timeRemaining keeps the value from the last uncanceled tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });

        // Steps back to P11. Setting both flags first makes the running timer cancel itself
        // instead of firing onFinish after this screen has gone.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str1 = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;
                    // The spoken text is the pausa string followed directly by the name of this
                    // exercise, with no separator added here.
                    ttsManager.initQueue(str1 + str2);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Passing 0, 0 switches screens without a transition animation, and finish removes
                // this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to P12, the same target onCountdownFinish uses, and announces the next
        // exercise's name.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str1 = getResources().getString(R.string.pausa);
                    String str2 = ejercicioNext;
                    ttsManager.initQueue(str1 + str2);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the new object needs no
                // reference.
                new DialogCerrarRutina(M11.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds times 1000 gives 35000 ms; the int multiply cannot overflow for a duration
        // this small.
        long totalTimeMilliseconds = duration * 1000;

        // Ticks every 100 ms. The label shows whole seconds (34999 ms becomes "34"), and progress
        // is millisUntilFinished divided by duration*10, here 350, so 35000 ms gives 100, 17500 ms
        // gives 50, and the bar counts down to 0.
        countDownTimer = new CountDownTimer(totalTimeMilliseconds, 100) {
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
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so one is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, including the first one right after onCreate, so the GIF is
        // animating again after returning from another screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap reuses continuar's resume path: a new timer from timeRemaining,
            // plus the voice prompt when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user had paused stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: it opens the exit dialog and pauses instead of closing the screen.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from onFinish of either timer; it clears the bar, plays the whistle and voice cues if
     * enabled, and moves on to P12.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // The whistle defaults to on when the pito setting has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str1 = getResources().getString(R.string.pausa);
            String str2 = ejercicioNext;
            ttsManager.initQueue(str1 + str2);
        }

        Intent intent = new Intent(this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Registers DEVICE_ID as a test device in the request; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(M11.DEVICE_ID)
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

    /**
     * Forwards the lifecycle to the banner so it resumes refreshing while the screen is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner pauses its work while the activity is in the background.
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
     * Exit dialog shown from the close button and from back. The close and continue buttons only
     * dismiss it, so the countdown and GIF stay paused until continuar is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also just dismisses it.
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            // Leaves the workout: it opens the Clase6Nivel3Entreno18 screen, sets isCanceled so
            // the timer cannot fire onFinish, and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(
                            new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));

                    // As with the banner, only the monthly flag matters: when it is true nothing
                    // is shown, and when it is false the interstitial is shown whatever the other
                    // two flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                           if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                           }
                        }
                    }
                    else {

                        mInterstitialAd.show();

                    }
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
     * Loads into the single InterstitialAd created in onCreate, which must exist before this is
     * called; it is used both there and from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}

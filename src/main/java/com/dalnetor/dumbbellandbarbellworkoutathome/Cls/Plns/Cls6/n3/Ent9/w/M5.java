/*
 * Runs one timed exercise screen of a workout sequence. It shows a looping GIF read from the app
 * assets and counts down a fixed number of seconds, updating a seconds label and a progress bar
 * every 100 ms. When the countdown ends it can whistle and speak the next exercise, depending on
 * the "pito" and "voz" preferences, then opens P6. The left and right arrows jump to P5 or P6 at
 * once. Pause only sets a flag that makes the running timer cancel itself, and continue builds a
 * fresh timer from the last remaining time. Ads are shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.Clase6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.DialogInfoClases6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Exercise slots from the shared layout; the unused ones are hidden in onCreate so only the
     * slots this exercise needs stay visible.
     */
    ImageView ejer10, ejer8, ejer11, ejer15, ejer12, ejer9, ejer13, ejer14;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; continue uses it as the length
     * of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart restarts it by clicking continue.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, also the divisor that scales remaining milliseconds to a
     * progress value.
     */
    private int duration;
    private GifImageView gifImageView;

    // Control ads
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioNext;

    /**
     * Shared-preferences file that holds the subscription flags, opened in mode 0 (private to the
     * app).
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
     * Returns false for any item never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog sets the pause flag, so the timer cancels on its next tick and
        // only continue restarts it.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(M5.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView ejCount = (TextView)findViewById(R.id.titulo);
        ejCount.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        InputStream gifUrl = null;
        try {
            // The whole asset is read into memory before being handed to the view; on an
            // IOException the screen carries on without an animation.
            gifUrl = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifUrl);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the click listener below can put them into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView herr5 = (ImageView) findViewById(R.id.ejer5);
        herr5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detL = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses first, so the countdown does not run on while the user
        // reads.
        detL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent;
                intent = new Intent(M5.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 40 seconds, which becomes a 40000 ms timer below.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only when it is false is an ad loaded.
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

///////************////////

        ImageView cont = (ImageView) this.findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from both reaching
                // onCountdownFinish and opening P6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // update text views and progress bars
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time scaled to hundredths of the duration: with duration
                            // 40, 20000 ms gives 20000 / 400 = 50 and 40000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state stops this timer at its next tick
                            // without touching timeRemaining, so the last shown value is kept for
                            // a restart.
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference defaults to true, so spoken cues play unless turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        ImageView pau = (ImageView) this.findViewById(R.id.pausa);
        pau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                // Pausing only raises the flag; the timer cancels itself on its next tick, up to
                // 100 ms later.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are raised so the running timer cancels on its next tick instead of
                // later reaching onCountdownFinish after this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNextLeft = ejercicioName;
                    // Here the spoken cue uses this screen's own exercise name, not the next one.
                    ttsManager.initQueue(pausa + ejercicioNextLeft);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Passing 0,0 removes the transition animation so moving between exercise screens
                // looks like one screen changing.
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same stop-and-leave steps as the left arrow, but moves forward to P6 and speaks
                // the next exercise name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNextRight = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNextRight);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView bClose = (ImageView)this.findViewById(R.id.buttonClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the returned object is not
                // needed.
                DialogCerrarRutina cerrarDlg = new DialogCerrarRutina(M5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
///////************////////

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Turned half a circle so the bar fills from the opposite end as the remaining time
        // shrinks.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are set, but before any of them can run, since clicks
        // arrive only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // First run of the countdown, started at once with the full duration; continue later
        // replaces it with one built from timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update text views and progress bars
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scaling as in the continue timer: 40000 ms / (40 * 10) = 100 at the
                    // start, falling to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();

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
        // Each time an interstitial is closed a new one is requested, so one can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, whether or not the timer resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continue button reuses its logic: cancel any old timer, build one
            // from timeRemaining, start it and speak the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user had paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses and asks through the close dialog.
        DialogCerrarRutina cerrarDlg = new DialogCerrarRutina(M5.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Ends the exercise in the same way as the right arrow, with the optional whistle first.
     */
    private void onCountdownFinish() {
        // perform actions to be completed once the countdown is finished

        progressBar.setProgress(0);
        
        // The "pito" preference defaults to true, so the whistle plays unless turned off.
        if (sharedPref.getBoolean("pito", true)) {
        		SoundPool.playWhistle(getApplicationContext());
            }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNextFinish = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNextFinish);
        }

        // The activity finishes after starting P6, so back from the next screen does not return to
        // a finished countdown.
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }

    private void setUpBottomBanner() {
        // Every banner request registers DEVICE_ID as a test device.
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
    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls follow the activity's own, so the ad view pauses, resumes and is
        // released along with the screen.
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
     * Builds and shows the confirm-exit dialog; its three buttons close it, leave the workout, or
     * keep going.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets only the shape drawn by the dialog layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView BuCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button BuSalir = dialog.findViewById(R.id.buttonSalir);
            Button BuContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing just dismisses the dialog; the exercise stays paused until
            // continue is pressed on the screen.
            BuCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            BuSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens the workout's overview screen and then finishes this one.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true nothing is shown, whatever the other two flags return.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // The flag makes any running timer cancel on its next tick, and this screen is
                    // finished at the end.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            BuContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Loads an interstitial into the shared ad object; it is called once from onCreate and again
     * after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}

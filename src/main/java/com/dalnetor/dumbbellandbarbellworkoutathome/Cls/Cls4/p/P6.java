/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF, and
 * counts 40 seconds down on a text view and a progress bar; when the count ends it plays a whistle
 * and/or speaks the exercise name, launches M6 and finishes this activity together with the
 * activities below it that share its affinity. Pause, info, share, close and back only set
 * isPaused, and the running timer cancels itself on its next tick, leaving timeRemaining at the
 * last tick's value. The continue button builds a new timer from timeRemaining, and onStop/onStart
 * use resumeOnStart to pause and then restart a timer that was running when the screen was hidden.
 * Banner ads are set up, and the interstitial is shown, only when the monthly subscription flag in
 * MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, which both
     * default to true; subscription flags live in the separate MyPrfDB file.
     */
    private SharedPreferences sharedPref ;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress percentage in both
     * onTick bodies.
     */
    private int duration;
    /**
     * Marks this device as a test device in both ad requests below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the countdown; a running timer checks it on each tick
     * and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this step (left, right, exit); together with isPaused it stops
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused, so continue restarts from about
     * where the count stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running count; onStart reads it to restart the timer
     * once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the MyPrfDB file is private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    /**
     * Returns false for any item id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String ItemId) {
        return getPreferenceObject().getBoolean(ItemId, false);
    }
    public void saveSubscribeItemValueToPref(String ItemId, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(ItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Asset file name, loaded below and also passed to the detail screen as the "gif" extra.
        ejercicioGif ="z49.gif";
        ejercicioVideo ="P7nsub4t6AE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; on an IOException the view simply stays without
        // an animation and setup continues.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        }catch (IOException ex){
        }


        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its color with the red resource, highlighting
        // the current step's icon.
        ejer6.setColorFilter(ContextCompat.getColor(this.getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);


        // Info Detail
        final String titulo5 = ejercicioName;
        final String desc5 = ejercicioDesc;
        final String gif5 = ejercicioGif;
        final String video5 = ejercicioVideo;

        LinearLayout info = (LinearLayout )findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the count; because isPaused is set, onStop will
                // not schedule a resume, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent show = new Intent(P6.this, DetailActCls.class);
                show.putExtra("titulo",titulo5 );
                show.putExtra("desc",desc5 );
                show.putExtra("gif",gif5 );
                show.putExtra("video",video5 );
                P6.this.startActivity(show);
            }
        });

        //Gone For Subs
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A true monthly flag is enough to hide the banner; the nested checks only hide it again.
        // When the flag is false, the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide Banner Ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Hide Banner Ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Hide Banner Ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Show Banner Ads
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Pito

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed below to 40, giving duration1 = 40 * 1000 = 40000 ms.
        String durationStr = "40";

        //progressBar

        duration = Integer.parseInt(durationStr);
        progressBar =  findViewById(R.id.progressBar);
        // A 180° rotation makes the bar drain in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration1 = duration * 1000;

        ImageView info5 = (ImageView) findViewById(R.id.buttonInfoClases);

        info5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only pauses the count and the GIF; the dialog object is created, and nothing
                // here resumes the timer.
                final DialogInfoClases4NoEquip dialog = new DialogInfoClases4NoEquip(P6.this);
            }
        });

        // The first countdown covers the full 40000 ms, with 100 as its interval argument.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isCanceled || isPaused) {
                    // Cancelling here rather than in the click handlers means a pause takes effect
                    // on the next tick, and timeRemaining keeps the value from the previous tick.
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms left shows "39".
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    // Converts remaining time to a percentage: the divisor is 40 * 10 = 400, so
                    // 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {

                // The whistle and the voice cue are independent; each is skipped only when its own
                // preference is explicitly false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String speek = ejercicioName;
                    ttsManager.initQueue(speek);
                }

                progressBar.setProgress(0);
                Intent p7 = new Intent(P6.this, M6.class);
                P6.this.startActivity(p7);
                P6.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so they are not left behind M6.
                P6.this.finishAffinity();

            }

        };
        countDownTimer.start();

        // Exit
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; the count is paused while
                // it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the count the same way as the other interruptions; it resumes
                // only through continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Wraps the send intent in a chooser so the user picks the target app each time.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        // Continuar Play
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resuming clears both flags and cancels the previous timer before starting a new
                // one.
                if (sharedPref.getBoolean("voz", true)) {
                    String speek = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speek);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If the count was never interrupted by a tick-time cancel, this is the value of
                // the most recent tick, so continue does not reset the step.
                long timeLeftInMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            // Stop the timer while paused or canceled
                            cancel();
                        } else {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            // Still divides by the full 40-second base, so a resumed timer keeps
                            // the bar at the same scale, e.g. 10000 ms left shows 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speek = ejercicioName;
                            ttsManager.initQueue(speek);
                        }
                        progressBar.setProgress(0);
                        Intent p7 = new Intent(P6.this, M6.class);
                        P6.this.startActivity(p7);
                        P6.this.overridePendingTransition(0, 0);
                        P6.this.finishAffinity();

                    }

                }.start();

            }
        });

        // Pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag and stops the GIF; the timer object stays alive until its next tick
        // cancels it.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speek = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speek);

                }
            }
        });

        // Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the old timer on its next tick and stops onStop from
                // arranging a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the earlier exercise's name (ejercicio0Name) before launching M5.
                    String speek =ejercicio0Name;
                    ttsManager.initQueue(speek);
                }
                Intent m = new Intent(P6.this, M5.class);
                P6.this.startActivity(m);
                P6.this.overridePendingTransition(0, 0);
                // Unlike onFinish, plain finish() closes only this activity.
                finish();
            }
        });

        // Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces this step's exercise name and launches M6 without
                    // waiting for the countdown.
                    String speek = ejercicioName;
                    ttsManager.initQueue(speek);
                }

                Intent r6 = new Intent(P6.this, M6.class);
                P6.this.startActivity(r6);
                P6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create an InterstitialAd object and load an ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {
        }

        // Requesting a new ad whenever one is closed keeps the next interstitial loading after
        // each showing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts loading the first interstitial so it can be ready before the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped, whether or not the timer resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so the resume runs only once per stop/start cycle.
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and clears
            // both flags.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was actually running is marked for an automatic resume; a user pause
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, because ticks while hidden
            // would keep updating timeRemaining.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back shows the close dialog instead of leaving, and pauses the count like the close
        // button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ///Admob

    private void requestNewInterstitial() { // Request Interstitial Ad Admob

        // The test-device entry applies only to the device ID in DEVICE_ID; any other device
        // receives normal ad requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Runs only when the monthly flag is false, so subscribers never load a banner.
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
        // mBottomBanner is assigned in onCreate even when hidden, so the banner lifecycle calls
        // are forwarded for subscribers too.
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
    // Dialog Close
    private class DialogCerrarRutina { // Close Progress
        /**
         * Building the dialog in the constructor means callers only need to construct the object;
         * setCancelable(true) lets back or an outside tap dismiss it without resuming the count.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves the count paused; only the continue button restarts it.
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The start of Cl4Act is requested before this activity finishes, so the exit
                    // goes to that screen.
                    final Intent intent = new Intent(getApplicationContext(), Cl4Act.class);
                    P6.this.startActivity(intent);

                    // As with the banner, a true monthly flag alone skips the interstitial; only
                    // non-subscribers reach show().
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Hide
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Hide
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Hide
                            }
                        }
                    }else {
                        // Show Inters.
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled before finish() stops onStop from scheduling a resume for
                    // an activity that is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continue in the dialog only closes it; the timer stays paused until the
                    // screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}

/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, then counts down 20 seconds on a progress bar and timer text.
 * When the countdown ends it plays a whistle, speaks the next exercise and moves to P6. One
 * CountDownTimer and the isPaused and isCanceled flags are shared by every control: pause, resume,
 * info, share and the lifecycle callbacks set or clear the flags, and a running timer cancels
 * itself on its next tick once either flag is set. Subscription flags in a private preference file
 * decide whether banner and interstitial ads are shown, while voice and whistle settings come from
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise. Navigation replaces this screen with P5, P6 or C5N2E3 instead of
 * stacking on top of it.
 */
public class M5 extends AppCompatActivity {

    /**
     * Opens the private (mode 0) preference file named PREF_FILE. It holds only the subscription
     * flags, separate from the default preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns false when the key was never saved, so a user with no stored purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key)
    {
        return getPreferenceObject().getBoolean(pref_key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String pref_key,boolean value)
    {
        getPreferenceEditObject().putBoolean(pref_key,value).commit();
    }
    /**
     * Passed to addTestDevice when both ad requests in this class are built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

/**
 * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches. Both read as
 * true when unset.
 */
private SharedPreferences sharedPref;


    private InterstitialAd mInterstitialAd;
    /**
     * Countdown length in seconds. It sets both the initial timer length and the divisor in the
     * progress formula.
     */
    private int duration;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Together with isCanceled, this is polled by the timer's onTick. Setting either flag stops
     * the countdown within one 100 ms tick, not at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * The time remaining in the countdown when the timer is paused
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced here, so a rotation never recreates the activity and restarts the
        // countdown from its full length.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the animation and pauses the countdown. Nothing here
        // resumes it; the user must press resume afterwards.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno3(M5.this);


            }

        });

        // Exercise data for this screen. ejercicioNext is the name announced when moving forward,
        // and the other four values are forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);
        ImageView image = (ImageView) 	findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loading animation from bytes
          try {
            // Reads the whole GIF asset into memory for the view. On an IOException the error is
            // swallowed and the screen runs without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer5);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown and opens DetailActCls with the exercise's title, description, GIF
        // file and video id under the keys that screen reads.
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 20, so the countdown is 20 seconds.
        duration = Integer.parseInt("20");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. Every path inside this branch hides the
        // banner whatever the biyearly and yearly flags hold, and any other case loads the banner.
        if(getSubscribeItemValueFromPref( SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref( SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref( SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else {
            setUpBottomBanner();
        }
        ImageView resume = (ImageView) findViewById(R.id.continuar);
        // Resume: the old timer is cancelled and a new one is built from timeRemaining. That value
        // is the millisUntilFinished of the last tick before the pause, so the countdown continues
        // where it stopped.
        resume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
            long countdownLength = timeRemaining;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same tick logic as the initial timer. It is repeated here because a new instance is
            // needed for each resume.
            countDownTimer = new CountDownTimer(countdownLength, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps the remaining time onto 0 to 100. With duration 20 the divisor is
                        // 200, so 20000 ms gives 100 and 10000 ms gives 50. Integer division
                        // truncates, so 199 ms already gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Saved on every tick so that a later resume knows where to start.
                        timeRemaining = millisUntilFinished;
                    }
                }
                @Override
                public void onFinish() {
                onCountdownFinish();
                }
            };
            countDownTimer.start();

            // Spoken feedback is on by default when the "voz" key is absent.
            if (sharedPref.getBoolean("voz", true)) {
                String button = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(button);

            }

            }

        });
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag. The timer sees it on its next tick and cancels itself, keeping
        // the last stored timeRemaining.
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String button = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(button);
                }
                isPaused = true;
            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags stops the running timer at its next tick, and keeps onStop
                // from arming resumeOnStart once this activity goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerc = ejercicioName;
                    // The previous-exercise button announces the current exercise name, while the
                    // next button announces ejercicioNext.
                    ttsManager.initQueue(pausa +  ejerc);
                }

                // Goes to P5 with no transition animation. finish() removes this screen so the
                // user cannot go back to it.
                Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                M5.this.overridePendingTransition(0, 0); //0 for no animation
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerc = ejercicioNext;
                    ttsManager.initQueue(pausa + ejerc);
                }
                Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                M5.this.overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Close shows the confirm dialog and pauses the countdown. Choosing continue in that
        // dialog only dismisses it, so the timer stays paused until resume is pressed.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the workout before handing a plain-text message to the system share chooser.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }

        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so its decreasing progress shrinks from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts. Listeners above use it only
        // when clicked, which happens after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(M5.this);


        // 20 seconds times 1000 gives 20000 ms, ticking every 100 ms.
        long timerLength2 = duration * 1000;
        countDownTimer = new CountDownTimer(timerLength2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how pause, navigation and onStop stop the
                // countdown. No other call site stops this first timer while it is running.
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
        // After an interstitial closes, a new one is requested so the next exit can show an ad
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial, which the exit dialog may show later.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation. A countdown paused by onStop resumes; one the user paused stays
        // stopped until resume is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume view runs the same path as the user's resume: it restarts the
            // timer from timeRemaining and speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is remembered. One the user paused, or one cancelled
        // by navigation, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

/**
 * Back does not call super. It opens the same confirm dialog as the close button and pauses the
 * countdown.
 */
@Override
    public void onBackPressed() {
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
}
    /**
     * Called from either timer's onFinish. It clears the bar, optionally whistles and speaks the
     * next exercise, then replaces this screen with P6, as the right button does.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle is on by default when the "pito" key is absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejerc = ejercicioNext;
            ttsManager.initQueue(pausa + ejerc);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



/**
 * Confirm dialog for leaving the workout. It builds and shows itself in its constructor, so
 * callers create it and discard the reference.
 */
private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so tapping outside or pressing back dismisses the dialog and leaves the
        // countdown paused.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
        // Exit clears this task's activities with finishAffinity, starts C5N2E3 and then shows the
        // interstitial. As with the banner, only the monthly flag skips the ad.
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finishAffinity();
                        Intent intent = new Intent(getApplicationContext(), C5N2E3.class);
                        startActivity(intent);
                if(getSubscribeItemValueFromPref( SubsActivity.monthlyId)) {

                    if(getSubscribeItemValueFromPref( SubsActivity.biyearlyId)) {

                        if(getSubscribeItemValueFromPref( SubsActivity.yearlyId)) {

                        }
                    }
                }
                else {
                    mInterstitialAd.show();
                }
                // Marks the countdown as cancelled so no timer tick or onStop handling resumes it
                // while the activity is torn down.
                isCanceled = true;

            }
        });
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }
}
    /**
     * Builds a banner request that includes the DEVICE_ID test-device entry and loads it into the
     * bottom banner. It is called only for users without the monthly flag.
     */
    private void setUpBottomBanner()
    {
        AdRequest OpeningRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(OpeningRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {


            }


        });


    }
    /**
     * Forwards resume, pause and destroy to the banner. The null checks cover these callbacks
     * running before the banner view has been looked up.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {

        super.onDestroy();
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a fresh request each time, because each interstitial load needs its own request. It
     * is called once in onCreate and again after every closed ad.
     */
    private void requestNewInterstitial() {

        AdRequest iOpeningRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(iOpeningRequest);
    }

}

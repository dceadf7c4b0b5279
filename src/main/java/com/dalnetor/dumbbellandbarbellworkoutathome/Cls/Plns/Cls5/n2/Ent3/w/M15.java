/*
 * Runs one timed exercise step: it shows the exercise title, a looping GIF read from assets and a
 * 20-second countdown with a reversed progress bar, spoken cues and an optional whistle. Pause,
 * info, share, close and back set isPaused, and the next timer tick turns that flag into a cancel.
 * The continue button builds a fresh timer from timeRemaining, which is the value last written by
 * a tick. The left button returns to P15, while the close dialog's exit clears the task and opens
 * C5N2E3. Subscription flags in the MyPrfDB preference file decide whether the bottom banner loads
 * and whether the interstitial shows on exit.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It is also the divisor base for the progress value, so changing
     * it rescales both the timer and the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    /**
     * Default preference store holding the "voz" (spoken cues) and "pito" (whistle) switches, both
     * read with a default of true.
     */
    private SharedPreferences sharedPref;

    /**
     * Exercise data set in onCreate. Final copies of these are handed as extras to the detail
     * screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;


    // google ads shows
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the exercise. Running timers check it on each
     * tick and cancel themselves.
     */
    private boolean isPaused  = false;
    /**
     * Set when the user leaves through the left button or the exit dialog. Like isPaused, it stops
     * any running timer at its next tick, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It starts at 0, so pressing continue before
     * any tick has run builds a timer with no time.
     */
    private long timeRemaining = 0;
    /**
     * Holds the most recent timer so continue can cancel it before starting a replacement, and
     * onDestroy can stop it.
     */
    private CountDownTimer countDownTimer;


    // shared prefrance object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so the subscription flags live in an app-only file named by
        // PREF_FILE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // return value from shared prefrance
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        // A product ID that was never saved reads as false, so a fresh install counts as not
        // subscribed.
        return pref.getBoolean(productId, false);

    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before this method returns.
        prefEditor.putBoolean(productId, value).commit();

    }

    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The GIF stops and the timer is flagged to cancel before the info dialog opens,
                // so the exercise does not keep running behind it.
                new DialogInfoClases5Nivel2Entreno3(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo= "rOmAC7jScvU";

        //set up UI
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. If the asset cannot be read, the
        // screen simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the click listener below can capture them as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Re-reads the default preferences. The timer is flagged to stop before the detail
                // screen is started.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);

        // get preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "20";
        // Parses the literal, so the countdown is always 20 s, which is 20000 ms at a 100 ms tick
        // interval.
        duration = Integer.parseInt(time);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //remove ads if subscribe
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Removing ads if user has subscribed.
            mBottomBanner.setVisibility(View.GONE);
            // The banner is hidden whenever the monthly flag is true, whatever the other two flags
            // hold. Only when the monthly flag is false does the banner load.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Removing ads if user has subscribed.
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Removing ads if user has subscribed.
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuebutton = findViewById(R.id.continuar);
        continuebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both stop flags first. Otherwise the new timer would cancel
                // itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Stops the old timer so that two timers never update the same views at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer (timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // countDown is counting down...
                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else
                        {
                            textView.setText(""+(millisUntilFinished / 1000));
                            // Maps the remaining time onto a value from 100 down to 0. For
                            // duration 20, the divisor is 200, so 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // countDown is finished
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when voice is enabled.
                if(sharedPref.getBoolean("voz", true)) {
                    String eje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(eje);
                }
            }
        });

        ImageView pausebutton = findViewById(R.id.pausa);
        pausebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String eje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(eje);
                }
                // The running timer is not cancelled here directly. Its next tick sees the flag
                // and cancels, leaving timeRemaining at its last value.
                isPaused = true;
            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer stops while the previous exercise screen
                // opens.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String eje = getResources().getString(R.string.pausa);
                    String eje2 = ejercicioName;
                    ttsManager.initQueue(eje+eje2);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Zero animations make the swap to P15 instant, and finish() keeps this screen off
                // the back stack.
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView nxt = findViewById(R.id.right);
        // No forward step is reachable from this screen, so the right arrow is hidden.
        nxt.setVisibility(View.GONE);

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // UI form count down timer
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so that it drains from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must be initialised before any cue. Continue, pause, left and finish all queue speech
        // through it.
        ttsManager.init(this);

        // First run of the countdown. The continue listener repeats this same body but starts from
        // timeRemaining instead of the full duration.
        countDownTimer = new CountDownTimer (duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // countDown is counting down...
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates the seconds shown, so 19999 ms displays as 19.
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // countDown is finished
                onCountdownFinish();
            }
        }.start();

        // GOOGLE AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested, so a later show has an ad
        // to display.
        mInterstitialAd.setAdListener(new AdListener() {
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
        // The GIF animation follows visibility: it starts here and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses the exercise, as the
        // close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. No reference to the
     * instance is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled with back or an outside tap, which leaves the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button back = dialog.findViewById(R.id.buttonSalir);
            Button keep = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Closes every activity in this task, then opens C5N2E3 as the new entry
                    // point.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E3.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false. The nested
                    // checks run no code.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Flags any timer still alive to cancel at its next tick.
                    isCanceled = true;
                }
            });

            keep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Resets the bar and text to the finished state. Callers are the onFinish callbacks of
        // both timer variants.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // Play the whistle
        if(sharedPref.getBoolean("pito", true)) {
            // The whistle plays only while the "pito" switch is on.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Announce activity completion
        if(sharedPref.getBoolean("voz", true)) {
            String eje = getResources().getString(R.string.end);
            ttsManager.initQueue(eje);
        }
    }

    private void setUpBottomBanner() {
        // Both ad loaders build their requests the same way, including DEVICE_ID as a test device.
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

    // Banner view for BottomBanner start
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner, which is also done on pause and destroy. The null
        // check guards against a banner that was never found.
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
        // Stops the last timer so that no tick touches views after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // Banner view for BottomBanner end

    // InterstitialAd start
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once at startup and again after each close, so at most one load is started per
        // shown ad.
        mInterstitialAd.loadAd(adRequest);
    }
    // InterstitialAd end

}

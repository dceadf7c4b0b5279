/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and animated
 * GIF, counts down 40 seconds with a progress bar and a seconds label, and then moves to P4; the
 * right arrow also goes to P4 and the left arrow goes to P3. Pausing works through the shared
 * isPaused and isCanceled flags, which each timer tick checks before it cancels itself.
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * it. Voice cues and a whistle depend on default preferences, and the ads are shown only when none
 * of three subscription flags in MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Added as a test device to every ad request built by setUpBottomBanner and
     * requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by the pause, info, detail, share, close and back actions and by onStop; when it is
     * true, the next timer tick cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, and cleared only by the continue
     * button, so a leaving screen never resumes counting.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Named preference file that holds the subscription flags, separate from the default
     * preferences that hold the "voz" and "pito" options.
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
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }
    /**
     * commit writes the value synchronously, before this method returns.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses, so the timer cancels itself on its next tick
                // while the info dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(M3.this);
            }
        });


        //DATOS
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Read from the app assets below and also passed to the detail screen.
        ejercicioGif = "z78.gif";
        // Passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "P4JLDGwpY1w";
        // Spoken after the "pausa" text when moving forward to P4.
        ejercicioNext = getResources().getString(R.string.z01);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView; on IOException the view is left
            // without animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //DESCRIPCION DEL EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the timer length and the progress formula both come from it.
        duration = Integer.parseInt("40");

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; the banner is loaded only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancelled timer is not restarted; resuming clears both flags and builds a new
                // timer from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any older timer first, so two timers never update the display together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration times 10, so with 40 seconds it is 400:
                            // 40000 ms gives 100 and 20000 ms gives 50, and the value falls to 0
                            // by the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling here leaves timeRemaining at its previous value, which
                            // becomes the resume point.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so voice cues play unless the option was stored as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is only created further down in onCreate; that works because
                    // clicks arrive after onCreate has returned.
                    ttsManager.initQueue(text);
                }
            }
        });

        //BOTON PAUSA
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled directly; it cancels itself on its next tick once it
                // sees this flag.
                isPaused = true;
            }
        });
        //EJERCICIO ANTERIOR Y SIGUIENTE
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that any tick still pending cancels the timer instead of
                // touching a finishing screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }
                Intent myIntent = new Intent(M3.this, P3.class);
                startActivity(myIntent);
                // Removing the transition makes the next exercise replace this one in place.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so Back does not return to
                // it.
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent myIntent = new Intent(M3.this, P4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BOTON X
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears and the countdown pauses; its buttons decide whether to leave
                // or stay.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Shares a fixed plain-text message through a system chooser, so the user picks
                // the target app.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //CONTADOR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(M3.this);
        // 40 seconds become 40000 ms, ticking every 100 ms.
        long durationMillis = duration * 1000;
        // The first countdown starts as soon as the screen is created and uses the same tick logic
        // as the continue handler.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a new interstitial after each one closes, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad can be ready before the user leaves.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is false on the first start, so only a return after onStop interrupted a
        // running countdown resumes it; performClick reuses the continue handler, including its
        // voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resuming; a screen the user paused stays paused
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not finish the screen; it asks through the exit dialog instead.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOG EXIT

    private class DialogCerrarRutina {

        /**
         * All the work happens in the constructor, so callers only create the object and the
         * dialog shows itself.
         */
        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour value 0 is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown waits for the continue
                    // button.
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes this activity and those below it in the task with the same affinity,
                    // then opens C5N2E1 as a fresh start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E1.class));

                    // The empty branches let subscribers skip the ad; only users with none of the
                    // three flags get the interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {
                        mInterstitialAd.show();
                    }
                    // Ensures any tick still pending cancels the timer instead of updating the
                    // display.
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



    /**
     * Runs when a countdown ends uninterrupted. It empties the bar, plays the whistle when "pito"
     * is on (default true), announces the next exercise when "voz" is on, then replaces this
     * screen with P4 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);

        }
        startActivity(new Intent(this, P4.class));
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Only called when no subscription flag is set; each call builds a new request tagged with the
     * test device.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);

        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume on to the banner; the null check skips this when the field
        // holds no view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Passes the activity's pause on to the banner so it stops its ad work while the screen is
        // not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Each call builds a fresh request. It runs once when the screen is created and again each
     * time an interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequestInter);
    }
}

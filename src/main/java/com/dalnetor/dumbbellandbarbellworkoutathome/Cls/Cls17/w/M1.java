/*
 * Runs one timed exercise screen. It loads an animated GIF from assets and counts down 35 seconds
 * with a text readout and a progress bar, then whistles, announces the next exercise by speech and
 * hands over to P2. The pause, continue, skip, exit and info controls all work through two shared
 * flags, isPaused and isCanceled, which each running timer checks on every tick. A third field,
 * timeRemaining, lets a new timer pick up where the last one stopped. onStop and onStart use the
 * same flags to suspend and resume a running countdown, and ads are loaded unless the stored
 * monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.DialogInfoClases17NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private int duration; // duration of the timer in seconds

    /**
     * Subscription flags live in this private file (mode 0), which is separate from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * A key that was never stored reads as false, so a device with no saved purchase is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously before returning, so a read made straight afterwards sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    ImageView ejer8, ejer9, ejer10,
            ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * isPaused is set by every control that leaves or halts the screen and is cleared only in the
     * continue handler, so a stopped countdown stays stopped until continue runs.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so a countdown the user paused by hand
     * stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prevent Screen Rotation from happening
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // The GIF name is an asset path opened below, and the video value is only passed on as an
        // extra to DetailActCls.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z63);

        // Slots ejer8 to ejer15 are hidden here; of the other slots, this file sets an image only
        // on ejer1, further down.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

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
        image.setImageResource(R.drawable.clases_17);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory with IOUtils and handed to GifImageView as bytes; on
        // IOException the screen carries on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // These final locals let the anonymous listener below use the values as they are at this
        // point.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen, so isPaused is already true when onStop runs
        // and the countdown does not resume on its own when the user comes back.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds gives durationInMillis 35000 and a progress divisor of 350; a zero here would
        // throw ArithmeticException in onTick.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases17NoEquip(M1.this);

            }
        });
        //Banner Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //follows is checking subscription status. If user has a monthly subscription, hide the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Reached only when the monthly flag is true; the nested biyearly and yearly checks
            // set the same GONE again, so they change nothing.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Runs for every user without the monthly flag, whatever the other two flags hold.
            setUpBottomBanner();
        }

        ImageView go = (ImageView) findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer first keeps two timers from writing to the same
                // views and to timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Worked example: a pause at 12400 ms left resumes with 12 shown and progress 35
                // (12400 / 350).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each timer checks the flags on its own 100 ms tick and cancels itself, so
                        // a pause takes effect on the next tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350, which maps the 35000 ms run onto progress 100
                            // down to 0; at 17500 ms left the value is 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so speech stays on unless the setting was saved as
                // false.
                if (sharedPref.getBoolean("voz", true)){
                    String strToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strToSpeak);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String strToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strToSpeak);
                }
                // The timer cancels itself on its next tick, leaving timeRemaining at the last
                // value shown, which continue later resumes from.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                // Both flags are set, so if the dialog is dismissed, the countdown stays stopped
                // until continue is pressed.
                isPaused = true;
                isCanceled = true;
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags stop this screen's timer at its next tick; this activity is not
                // finished here, so it stays in the back stack under P2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strToSpeak1 = getResources().getString(R.string.pausa);
                    String strToSpeak2 = ejercicioNext;
                    // The pause phrase and the next exercise name are joined and queued as one
                    // utterance.
                    String utteranceId = strToSpeak1 + strToSpeak2;
                    ttsManager.initQueue(utteranceId);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                // Only isPaused is set here, while the left button also sets isCanceled.
                isPaused = true;

            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; it resumes only through continue.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Both views are bound before the first timer starts, because every tick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The bar is turned 180 degrees, and its value falls from 100 to 0 over the run.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before onCreate returns, so it is already set when any click listener above that
        // speaks can first run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

// convert duration to milliseconds and start the countdown timer
        long durationInMillis = duration * 1000;
        // duration * 1000 is computed in int and then widened; for 35 this is 35000.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // check if the timer is paused or canceled
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // calculate the progress percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // set the progress of the circular ProgressBar
                    progressBar.setProgress(progress);
                    // save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        }.start();

        // The onAdClosed listener reloads after each close, so a fresh ad is requested for the
        // next exit; the first load is requested at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // The animation restarts on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, so resuming restarts the timer from
            // timeRemaining and speaks the continue phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // A resume is recorded only when the countdown was actually running at the time of the
        // stop.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for its next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed(){
        // Show the exit dialog instead of leaving the activity
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * The constructor builds and shows the dialog itself, so callers only instantiate it. Its
     * close and continue buttons just dismiss, leaving the caller's paused state as it was.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cl17Act is started and this activity is finished. isCanceled keeps the old
                    // timer from later opening P2.
                    startActivity(new Intent(getApplicationContext(), Cl17Act.class));
                    //show the interstitial only if the user has no monthly subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // These nested lookups have no effect; when the monthly flag is true, no
                        // interstitial is shown.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishing after starting Cl17Act takes this screen off the back stack.
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
    private TTSManager ttsManager = null;
    /**
     * Both timers call this from onFinish. The progress is set to 0 explicitly, and "pito"
     * defaults to true like "voz".
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String strToSpeak1 = getResources().getString(R.string.pausa);
            String strToSpeak2 = ejercicioNext;
            String utteranceId = strToSpeak1 + strToSpeak2;
            ttsManager.initQueue(utteranceId);
        }


        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish removes this screen, so going back from P2 does not return to a countdown that
        // has already ended.
        finish();
    }



    /**
     * Passed as a test device to both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //bottom banner
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    //AdMob.
    private void setUpBottomBanner() {
        //bottom banner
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
        // mBottomBanner is bound in onCreate for every user, including those whose banner is
        // hidden, so these lifecycle calls still reach it.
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
     * Called at the end of onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}

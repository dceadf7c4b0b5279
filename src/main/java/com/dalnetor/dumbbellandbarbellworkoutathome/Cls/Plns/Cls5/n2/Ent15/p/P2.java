/*
 * Runs one timed exercise screen of a workout sequence. It plays the exercise's GIF from assets
 * and counts down 40 seconds on a label and a progress bar. When the count ends, it plays a
 * whistle and speech according to preferences and moves on to M2. The timer callbacks, the button
 * handlers and the lifecycle methods share isPaused, isCanceled, timeRemaining and resumeOnStart.
 * Pausing only raises a flag, and resuming builds a new timer from the last stored remaining time.
 * A bottom banner and an interstitial are loaded unless the monthly subscription flag is stored as
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Set up in onCreate before any timer starts, so the timer and button callbacks can queue
     * speech with it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * When set, the next tick of the running timer cancels that timer instead of updating the
     * screen, so a pause takes effect within one tick.
     */
    private boolean isPaused = false;
    /**
     * Set together with isPaused when leaving for another exercise or closing the routine, so a
     * running timer stops on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it with a simulated
     * continue click.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is a private preferences file shared by the subscription getter and setter below.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // Returns false when the item has never been stored.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // Uses commit(), which writes synchronously and finishes before the method returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the screen to portrait before the layout is inflated.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown on its next tick; the user resumes it with the continue
                // button.
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView tituloTextView = ((TextView) this.findViewById(R.id.titulo));
        tituloTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory because the GIF view is fed raw bytes before the
            // animation starts.
            byte[] bytes = IOUtils.toByteArray(P2.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView ejercicios = (ImageView) findViewById(R.id.ejer2);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        // Final copies let the click listener below capture the current values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info;
        info = ((LinearLayout) findViewById(R.id.info));
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF asset name and video id
                // as extras, after pausing the countdown.
                Intent i = new Intent(P2.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                P2.this.startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded; when it is true, the banner
        // is hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, which are
        // read separately from the subscription file.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Counts down duration * 1000 = 40000 ms with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // The seconds shown are floored; for example, 39950 ms shows 39.
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    // Divides by 10 * duration, so the progress value runs from 100 at the start
                    // down to 0. For example, 40000 / 400 = 100 and 20000 / 400 = 50.
                    int progress = (int) (millisUntilFinished / (10*duration));
                    progressBar.setProgress(progress);
                    // Stored only while running, so after a pause it holds the value from the last
                    // tick before the pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and voice switches default to true when they have never been
                // stored.
                if (true == sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (true == sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    // Speaks the name of this exercise, the same message the right arrow speaks
                    // when skipping to M2.
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent int0 = new Intent(P2.this, M2.class);
                startActivity(int0);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the activities below it in the task
                // that share its affinity, so M2 becomes the root of the task.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new OnClickListener() {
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (true == sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume message before the timer restarts.
                    final String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clears both flags before the new timer is created, so its first tick is not
                // cancelled.
                isCanceled = false;

                // Starts a new timer from the value the previous one last stored. The old timer is
                // cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not from duration. Progress still divides by 10 *
                // duration, so the bar resumes at the level where it stopped; for example, 12000
                // ms resumes at 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (10*duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (true == sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (true == sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        // Same completion path as the first timer, so a resumed countdown also
                        // ends in M2.
                        progressBar.setProgress(0);
                        Intent int0 = new Intent(P2.this, M2.class);
                        startActivity(int0);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike the skip buttons, this leaves isCanceled false, so continue can resume
                // from timeRemaining.
                isPaused = true;
                if (true == sharedPref.getBoolean("voz", true)) {
                    final String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Raising both flags cancels the running timer on its next tick, so its onFinish
                // cannot also open M2 after this activity moves to M1.
                isCanceled = true;
                if (true == sharedPref.getBoolean("voz", true)) {
                    // Speaks the z63 string while going back to M1; the right arrow speaks this
                    // exercise's name.
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                Intent int0 = new Intent(P2.this, M1.class);
                startActivity(int0);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this activity is removed.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Raising both flags cancels the running timer on its next tick, so its completion
                // path does not run as well.
                isCanceled = true;
                if (true == sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent int0 = new Intent(P2.this, M2.class);
                startActivity(int0);
                overridePendingTransition(0, 0);
                // Only this activity closes; activities below it in the task stay.
                finish();
            }
        });

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close of the interstitial loads a new ad, so the next show() call has a fresh one
        // to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //self reload
                requestNewInterstitial();
            }
        });
        // Call fct to load Interstitial Ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which rebuilds the timer from
            // timeRemaining and also speaks the resume message when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resuming; one the user already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the flag, since no further ticks should run
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving, and the countdown is paused while
        // the dialog is up.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Interstitial fct:
    private void requestNewInterstitial() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the
        // interstitial; it is called from onCreate and after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Now load the adRequest
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {

        // Requests with DEVICE_ID registered as a test device, the same way the interstitial does.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)//test phones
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
        // The banner, and the interstitial too, are kept in step with the activity's pause, resume
        // and destroy calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner activity while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close confirmation as soon as it is constructed, so callers only need
     * to use new. Its buttons act on the enclosing activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon and
            // the continue button do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the workout's activity stack and starts C5N2E15.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // biyearly and yearly reads do not change the result.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Stops any timer that is still running on its next tick, so its completion
                    // path does not start M2 after leaving.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // on the screen is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}

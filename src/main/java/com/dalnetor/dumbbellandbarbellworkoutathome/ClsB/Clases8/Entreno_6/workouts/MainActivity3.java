/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise's GIF and title,
 * counts down 35 seconds with a number and a progress bar, then moves on to a pause screen. The
 * countdown shares its state through isPaused, isCanceled and timeRemaining: each tick cancels the
 * timer once either flag is set, and the continue button builds a fresh timer from the last
 * recorded remaining time. Leaving by the previous or next buttons, by the timer ending or through
 * the exit dialog finishes the activity. Voice cues and the whistle follow default preferences,
 * while subscription flags in a separate preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity{

    /**
     * Passed to addTestDevice in every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise length in seconds, set once in onCreate. Both timers use it for their starting
     * length (duration * 1000 ms) and to scale the progress value.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Every tick reads both flags, and either one makes the timer cancel itself. isCanceled is set
     * on the paths that leave the activity, and the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds still to go, updated on each running tick. The continue button starts its new
     * timer from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was running, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    // Banner Ads
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    // Ads
    private InterstitialAd mInterstitialAd;

    /**
     * Texts and asset names for this exercise, filled in onCreate. ejercicioNext is the name
     * announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //Preferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * This method will return Shared preference instance
     * pointing to root of shared preference file.
     */
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences held
        // in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * This method will return Editor instance for
     * Shared preference, which can be used to perform
     * read/write operation on shared preference file.
     */
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * This method will extract value from shared preference file,
     * based on the key provided in caller method and return
     * corresponding boolean value.
     *
     * By default value to be returned will be false.
     */
    public boolean getSubscribeItemValueFromPref(String itemNameKey)
    {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return pref.getBoolean(itemNameKey, false);
    }

    /**
     * This method will be used to persist value of given
     * key in shared preference file.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, val);
        // commit() writes synchronously before returning.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";
        ejercicioNext = getResources().getString(R.string.man_m1_1);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the GIF from assets as raw bytes. If the asset cannot be opened, the
            // IOException is caught and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Empty Exception
        }

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout showInfo = (LinearLayout) findViewById(R.id.info);
        showInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means onStop sees isPaused and does not set resumeOnStart, so after
                // returning from the detail screen the timer stays paused until the continue
                // button is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // The default preferences hold the "voz" (voice) and "pito" (whistle) switches, both read
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        String integerString = "35";

        duration = Integer.parseInt(integerString);

        ImageView imageView1 = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoGiantSet dialogInfoGiantSet=new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true and loaded otherwise. The nested
        // checks only set GONE again, so the monthly flag alone decides the outcome.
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

        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer first, so that two timers never both tick and write
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the stored remaining time at a 100 ms interval. For example,
                // pausing at 12400 ms left resumes with the display showing 12 and progress at
                // 12400 / 350 = 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10, which is 350 for 35 seconds, so 35000
                            // ms gives 100 and 17500 ms gives 50: a 0–100 scale falling toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel takes effect at the first tick after the flag is
                            // set, so timeRemaining keeps the value from the last running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                if(sharedPref.getBoolean("voz",true)) {
                    final String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    final String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                // Only the flag changes here; the running timer stops itself on its next tick.
                isPaused = true;
            }
        });

        ImageView imageView5 = (ImageView) findViewById(R.id.left);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before finish() makes the still-running timer cancel itself
                // on its next tick instead of carrying on to onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    final String str = getResources().getString(R.string.pausa);
                    // Announces the current exercise's name, whereas the right button and the end
                    // of the timer announce ejercicioNext.
                    ttsManager.initQueue(str+ejercicioName);
                }

                // Send intent
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing 0, 0 switches screens without an animation. finish() removes this
                // screen, so pressing back on the next screen does not return here.
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView imageView6 = (ImageView) findViewById(R.id.right);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    final String str = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(str+ejercicioNext);
                }

                // Send intent
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView imageView8 = (ImageView) findViewById(R.id.buttonClose);
        imageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog also shows it. The countdown stays paused while it is
                // open and afterwards, until the continue button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView imageView9 = (ImageView) findViewById(R.id.buttonShare);
        imageView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotate the ProgressBar to correct angle to start the countdown from the top
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created during onCreate, before any click can be delivered, so every listener that calls
        // initQueue finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // The first timer runs the full 35 * 1000 = 35000 ms, ticking every 100 ms, with the same
        // tick logic as the continue button's timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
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
        };

        countDownTimer.start();

        // Interstitial Ad initialization
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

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
        // onStart also runs on the first launch, when resumeOnStart is false. Only a return after
        // an interrupted run triggers the simulated continue click, which restarts from
        // timeRemaining and speaks the resume cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; a countdown the user paused
        // stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving at once, and the countdown is paused
        // meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Called by whichever timer reaches its end. It sets the bar to 0 explicitly rather than
     * relying on the last tick's value, then goes forward exactly as the right button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            final String str = getResources().getString(R.string.pausa);
            ttsManager.initQueue(str+ejercicioNext);
        }
        // Send intent
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * All the work happens in the constructor, which builds, wires and shows the dialog. The
     * object keeps no state, so callers only construct it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be dismissed without choosing an option, which
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled below stops this activity's timer, and finish() closes the
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));

                    // The interstitial is shown only when the monthly flag is false. The nested
                    // yearly check discards its result and changes nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish() makes the paused or running timer cancel
                    // itself on any further tick.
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

    private void setUpBottomBanner() {

        // Builds a fresh request for each load. The listener callbacks below are empty, so load
        // and close events cause no action here.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the activity lifecycle to the banner AdView: resume here, pause in onPause and
        // destroy in onDestroy.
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

    private void requestNewInterstitial() {
        // Called once from onCreate and again after every interstitial close, each time building a
        // new request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}

/*
 * Runs a single timed exercise screen: it loads an exercise's name, description and animated GIF
 * from resources and assets, then counts down 40 seconds on a progress bar and a seconds label.
 * When the countdown ends it plays a whistle and speaks the exercise name, if the default
 * preferences allow, then opens M4. Pause, info, share, close, back and the arrow buttons only set
 * the shared flags isPaused and isCanceled, and the running timer stops itself on its next tick.
 * The continue button and onStart build a new timer from the saved timeRemaining. Users without
 * the monthly subscription flag get a bottom banner and an interstitial ad that is reloaded after
 * each close.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read through the
     * helper methods below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed as a test device to both ad requests built in this class, the interstitial and the
     * banner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate; both timers also divide by it when they
     * compute the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; the timer reads it on each tick and cancels
     * itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrow buttons and the exit button so the timer stops and onStop does not mark it
     * for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, saved on each unpaused tick; it stays 0 until the first such tick, and
     * the continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes just that case.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device that has never stored a flag is treated as a free
     * user.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and pauses the countdown before building the info dialog; nothing here
        // resumes it later.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno15 alert = new DialogInfoClases5Nivel2Entreno15((P4.this));


            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the asset no animation is shown
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // Final local copies so the click listener below can capture the exercise values as they
        // are at this point.
        final String ejercicioNameF = ejercicioName;
        final String ejercicioDescF = ejercicioDesc;
        final String ejercicioVideoF = ejercicioVideo;
        final String ejercicioGifF = ejercicioGif;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the exercise's title, description, GIF asset name and video
        // id as extras, after pausing the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioNameF);
                intent.putExtra("desc", ejercicioDescF);
                intent.putExtra("gif", ejercicioGifF);
                intent.putExtra("video", ejercicioVideoF);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded. When it is true the banner
        // is hidden, and the nested biyearly and yearly checks just hide it again. When it is
        // false the banner is set up and loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Premium User
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Premium User
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Premium User
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Free User
            setUpBottomBanner();
        }
        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);


        // Default preferences supply the "pito" (whistle) and "voz" (voice) switches; both read as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first timer runs for 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, with a tick every 100 ms.
        long duracion = (duration * 1000);
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, info, share, close and the arrows only set flags, and the next tick
                // (within 100 ms) cancels the timer itself. The time left stays in timeRemaining
                // for the continue button.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39" and the last second
                    // before the end shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 400, which makes the value the percentage of
                    // the full 40 s still left: 40000 / 400 = 100, 20000 / 400 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String prepareVoice = ejercicioName;
                    ttsManager.initQueue(prepareVoice);
                }
                progressBar.setProgress(0);
                // Whistle and speech are started before leaving; finishAffinity then closes this
                // activity and the ones below it that share its task affinity.
                Intent intent3 = new Intent(P4.this, M4.class);

                startActivity(intent3);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is marked paused
                // right after, and the next tick stops it.
                DialogCerrarRutina alert = new DialogCerrarRutina((P4.this));
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed store link as plain text through the system chooser, after
                // pausing.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the continue phrase if voice is on, restarts the GIF and clears both
                // flags before a new timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never tick at the same time and
                // write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remaining time. It repeats the first
                // timer's tick and finish logic, including the jump to M4.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still based on the full 40 s, so resuming with 15000
                            // ms left starts the bar at 15000 / 400 = 37, not at 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String prepareVoice = ejercicioName;
                            ttsManager.initQueue(prepareVoice);
                        }
                        progressBar.setProgress(0);
                        Intent intent3 = new Intent(P4.this, M4.class);
                        startActivity(intent3);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing keeps timeRemaining as saved by the last tick, ready for the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prepareVoice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prepareVoice);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer cancels itself on its next tick and onStop does
                // not mark it for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String prepareVoice = ejercicio0Name;
                    ttsManager.initQueue(prepareVoice);
                }
                Intent myIntent = new Intent(P4.this, M3.class);
                startActivity(myIntent);
                overridePendingTransition(
                        0, 0);
                // Unlike the end of the countdown, the arrows call plain finish(), which closes
                // only this activity.
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prepareVoice = ejercicioName;
                    ttsManager.initQueue(prepareVoice);
                }
                Intent myIntent = new Intent(P4.this, M4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial uses the application context and its unit id from resources. The
        // listener below asks for a new ad after each close, so a fresh one is loading for the
        // next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String PAYWALL_INTERSTITIAL_AD_UNIT_ID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(PAYWALL_INTERSTITIAL_AD_UNIT_ID);
        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
		
        	  //start loading ads here...
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF plays again after the activity
        // returns to the foreground.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap on the continue button rebuilds the timer from timeRemaining and
            // speaks the continue phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resuming; one the user had
        // already paused stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina alert = new DialogCerrarRutina((P4.this));
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the exit dialog; the caller pauses the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside touch, which only
            // closes it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays set,
            // so the countdown stays stopped until the continue button on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities, opens C5N2E15 and, when the monthly flag is
                    // false, shows the interstitial. The biyearly and yearly checks inside have
                    // empty bodies.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Premium User
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Premium User
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Premium User
                            }
                        }
                    } else {
                        // Free User
                        mInterstitialAd.show();
                    }
                    // Set after leaving so any timer tick still pending cancels the countdown.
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
     * Builds a request that includes the test device id and starts loading the interstitial; it is
     * called once from onCreate and again each time the ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with a request that includes the test device id; both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the banner view not being found in the layout; its ad work follows
        // the activity's resume, pause and destroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Lets the banner stop its ad work while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed; the activity holds no other
        // reference to it.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}

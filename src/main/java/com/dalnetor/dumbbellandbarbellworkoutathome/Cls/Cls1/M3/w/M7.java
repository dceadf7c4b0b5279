/*
 * Runs one timed exercise screen: it shows a fixed exercise name, an animated GIF and a 40-second
 * countdown with a circular progress bar, and it can speak cues through text to speech and play a
 * whistle. Pause, resume, stop and navigation all go through the shared isPaused and isCanceled
 * flags, which each timer checks on every 100 ms tick and uses to cancel itself. When a countdown
 * finishes on its own, the screen moves on to P8; the arrows jump to P7 or P8 at once.
 * Subscription flags stored in PREF_FILE decide whether the bottom banner and the exit
 * interstitial are shown. Leaving the screen while it is running pauses the timer, and coming back
 * resumes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Length of the exercise in whole seconds. It is multiplied by 1000 to get the start time and
     * by 10 to scale the progress bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Fixed content for this screen, filled in onCreate and reused by the detail screen, the
     * spoken cues and the share action.
     */
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioVideo, ejercicioGif;
    private TTSManager ttsManager = null;
    /**
     * Pause and cancel never stop a timer directly. The flags are only read inside onTick, so a
     * running timer stops within one 100 ms interval of either being set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as of the last tick that ran while not paused. A resume starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * The most recently started timer. It is kept so that a resume or onStop can cancel it
     * explicitly.
     */
    private CountDownTimer runningTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes only a
     * countdown that the app paused, not one the user paused.
     */
    private boolean resumeOnStart = false;

    //for preference functions
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode. Subscription flags live in this named file, while the voice and
        // whistle settings are read from the default preferences instead.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that has never been stored reads as false, which means not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The exercise name, description and next name come from string resources. The GIF file
        // name and the video id are fixed for this screen.
        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";
        ejercicioNext = getResources().getString(R.string.z13);

        ImageView image_cat = (ImageView) findViewById(R.id.image);
        image_cat.setImageResource(R.drawable.clases_01);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Create and start Animation for gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes before its
        // animation starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the gif view stays empty if the asset can't be read
        }

        // Final copies are kept so the click listener below can capture them for the detail
        // screen's intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);


        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // The countdown is paused but not cancelled. When the user returns, isPaused is
                // still true, so onStop sets no resume flag and the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                //use a seperate detailed activity and pass the reference
                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });


        // The voice ("voz") and whistle ("pito") settings both default to true when they are not
        // stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parsed value is 40, so a full run lasts 40 seconds.
        duration = Integer.parseInt("40");

        ImageView info_ejer = (ImageView) findViewById(R.id.buttonInfoClases);
        info_ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM3(M7.this);
            }
        });

        //admob banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Google Play Billing
        // if user subscribed, hide bottom banner ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // The chain stops at the first subscription flag that is true, so any one of the three
            // hides the banner, and setUpBottomBanner is never called for a subscriber.
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // otherwise show bottom banner ads
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming starts a fresh timer from the last value a tick stored. Pausing only
                // set a flag, so any older timer is cancelled here before the new one starts.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick has stored a value yet, timeRemaining is still 0 and the new timer
                // starts from zero.
                long startTime = timeRemaining;
                long interval = 100;
                if (runningTimer != null) {
                    runningTimer.cancel();
                }
                CountDownTimer countDownTimer = new CountDownTimer(startTime, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress value is the share of the full duration that is left,
                            // as a whole-number percentage. With duration 40, 40000 ms gives 40000
                            // / 400 = 100, and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                runningTimer = countDownTimer;

                // The resume cue is spoken only when voice is on. ttsManager was created later in
                // onCreate, but this listener can only fire after onCreate has returned.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Saying the pause cue before setting the flag does not change the outcome. The
                // timer stops on its next tick either way.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself even while the next
                // screen is starting. The cue spoken is the pause text followed by this exercise's
                // name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    toSpeak = toSpeak + ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // A zero transition swaps screens without animation, and finish removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This button works like the left one, but the cue names the next exercise and the
                // target is P8, the same screen the countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    toSpeak = toSpeak + ejercicioNext;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, and the countdown is then paused behind it. Only its
                // exit button cancels the routine; the other two buttons leave it paused.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link through the system chooser after pausing the countdown.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        // CircularProgressBar
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        // The progress bar and the timer text are looked up before the first timer starts, because
        // every tick writes to both.
        textView = (TextView) findViewById(R.id.timer);

        // add text to speech init
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // start count down
        long startTime = duration * 1000;
        long interval = 100;
        CountDownTimer countDownTimer = new CountDownTimer(startTime, interval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausing and cancelling work through these flags. The timer stops itself
                    // within one 100 ms interval of a flag being set.
                    cancel();
                } else {
                    // Integer division drops the fraction, so 39999 ms shows "39" and anything
                    // under 1000 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        runningTimer = countDownTimer;

        //interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Reload new interstitial after completion of previous interstitial ads
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //start and stop the gif animation with the activity
    @Override
    protected void onStart() {
        // onStart also runs after onCreate. On that first pass resumeOnStart is false, so only the
        // animation starts.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The click runs the same path as pressing continue: it cancels the old timer, starts
            // a new one from timeRemaining and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This branch runs only when the countdown is running. A countdown the user paused, or one
        // that was cancelled, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            runningTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the same confirmation dialog as the
        // close button and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being cancelled. It clears the bar, plays the whistle
     * and speaks the next exercise's name if those settings are on, then replaces this screen with
     * P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //add resting tts
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.pausa);
            toSpeak = toSpeak + ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }

        //move into next page
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only for users who are not subscribed. The request includes the DEVICE_ID constant as
     * a test device.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to various ad-related events
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //admob
        if (mBottomBanner != null) {
            // The banner's pause, resume and destroy calls follow the activity's lifecycle. The
            // null checks cover the banner not being assigned.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // admob
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // admob
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //admob  interstitial ads
    private void requestNewInterstitial() {
        // Builds a new request each time, because every completed interstitial needs a fresh load
        // before it can be shown again.
        AdRequest intRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(intRequest);
    }

    /**
     * Constructing this class is enough to build and show the dialog. Callers keep no reference to
     * it, and the dialog's buttons act on the outer activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, just like the close icon,
            // and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The C1ActM3 screen is started first. The interstitial is shown only when
                    // none of the three subscription flags is set, and the empty branches are the
                    // subscribed cases.
                    startActivity(new Intent(getApplicationContext(), C1ActM3.class));
                    // subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any timer still running stop on its next tick, before
                    // finish closes this screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog. The countdown stays paused until the user
                    // presses the resume button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

/*
 * Runs one timed exercise screen in a workout sequence: it shows an animated GIF from assets,
 * counts 40 seconds down on a text label and a rotated progress bar, and when time runs out plays
 * a whistle, speaks the next exercise name and moves on to P8. Pausing works through the shared
 * flags isPaused and isCanceled: handlers set them, and the next timer tick sees them and cancels
 * the timer, leaving timeRemaining as the point to resume from. The continue button and onStart
 * build a fresh timer from timeRemaining, while onStop pauses a running timer and marks it for
 * automatic resumption. Subscription flags from a private preference file decide whether ads are
 * shown, and voice and whistle switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    //BottomBanner
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Bound in onCreate, loaded only for users without the monthly flag, and paused, resumed and
     * destroyed along with the activity.
     */
    private AdView mBottomBanner;

    //InterstitialAd
    private InterstitialAd mInterstitialAd;

    /**
     * Exercise data for this screen, filled once in onCreate; the name is spoken on the left
     * button and the next name on leaving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Created and initialised near the end of onCreate, before any click handler can run, so the
     * speech calls in the handlers find it set.
     */
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; the progress formula divides by duration * 10 and so
     * needs it non-zero.
     */
    private int duration;
    /**
     * Checked on every tick; setting either flag stops the current timer at its next tick instead
     * of cancelling it directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from each tick that runs while not paused, so it holds the value
     * from the last tick before a pause.
     */
    private long timeRemaining = 0; // este es el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it automatically; a pause
     * by the user leaves it false.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both read with
     * a default of true.
     */
    private SharedPreferences sharedPref; //audio pito

    //SubsIap
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; the subscription flags live in this named file, apart from the
     * default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemType) {
        return getPreferenceObject().getBoolean(itemType, false);
    }
    /**
     * commit() writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemType, boolean value) {
        getPreferenceEditObject().putBoolean(itemType, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait keeps rotation from recreating the activity and restarting the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z17);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_11);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView); //Gif to byte Animated
        try {
            // Reads the whole asset into memory for the GIF view; on an IOException the view is
            // left with no frames and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Stops the GIF and sets isPaused so the running timer cancels itself at its next tick
        // before the detail screen opens; onStop then sees a paused state and does not mark it for
        // resumption.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //audio pito
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M7.this);

        //tiempo duracion (Duracion de la actividad en segundos)
        String time = "40";
        // With "40", duration is 40 and the first timer runs for 40000 ms.
        duration = Integer.parseInt(time);

        ImageView imageView4 = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the timer the same way, so the user must press continue
        // afterwards.
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases11NoEquip dialogInfo = new DialogInfoClases11NoEquip(M7.this);
            }
        });

        //BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden (the inner
        // checks set the same GONE state), otherwise a banner is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView image2 = findViewById(R.id.continuar);
        // Continue starts the GIF, clears both flags and replaces any existing timer with one
        // counting down from timeRemaining, so it resumes where the last tick left off.
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick body matches the one in onCreate, so a resumed timer updates the label,
                // the bar and timeRemaining the same way.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent of the full duration left: with duration 40 the divisor is
                            // 400, so 40000 ms gives 100 and 20000 ms gives 50.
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
                // The spoken cue is queued after the timer starts, so speech does not delay the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(talk);
                }
            }
        });

        ImageView image3 = findViewById(R.id.pausa);
        // Pause only sets the flag; the timer cancels itself at its next tick, and timeRemaining
        // keeps that last value for continue.
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(talk);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel at its next tick, so it cannot
                // call onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(talk + name);
                }
                // Goes back to P7 with no transition animation and finishes this screen, so it
                // does not stay on the back stack.
                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Same as the left button but moves forward to P8, announcing the next exercise name as
        // onCountdownFinish does.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String talk = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(talk + name);
                }
                Intent i = new Intent(M7.this, P8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the confirmation dialog and pauses; the dialog builds and shows itself in its
        // constructor.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses and offers a fixed text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Cirucre ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar empties as progress drops.
        progressBar.setRotation(180);
        //Timer
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // Seconds to milliseconds: 40 * 1000 = 40000, with ticks requested every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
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
        // The first run starts as soon as onCreate finishes; onStart then only restarts the GIF,
        // because resumeOnStart is still false.
        countDownTimer.start();

        //Interestitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad whenever one is closed keeps one ready for the next exit from the
        // routine.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Runs after onCreate and after each return from the background; a timer paused by onStop is
     * restarted by clicking continue in code, which rebuilds it from timeRemaining.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running timer (neither flag set) is paused and marked for resumption; a timer the
     * user paused stays paused on return.
     */
    @Override protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave at once; it shows the close dialog and pauses, and only its exit button
     * finishes the activity.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero; empties the bar, plays the optional whistle and
     * speech, then replaces this screen with P8 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext() );
        }
        if (sharedPref.getBoolean("voz", true)) {
            String talk = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(talk + name);
        }
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Holds no state and is not kept by callers; constructing it builds, wires and shows the
     * dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // No title, cancelable by back or outside touch, and a transparent window background
            // so the layout's own shape shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit returns to Cl11Act, sets isCanceled so the paused timer cannot resume, and
            // finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Cl11Act.class));
                    // As with the banner, only the monthly flag matters: without it the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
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

    /**
     * Requests a banner marked with the test device id; the listener methods are left empty.
     */
    private void setUpBottomBanner(){
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Pauses the banner while the activity is in the background; the null check covers a
        // banner never bound.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // Resumes the banner paused in onPause.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //for InterstitialAd (Cerrar rutina)
    private void requestNewInterstitial() {
        // Builds a request with the same test device id as the banner and loads it into the single
        // interstitial instance.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}

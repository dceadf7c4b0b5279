/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF from assets,
 * counts down 35 seconds on a label and a progress bar, then whistles, announces the next exercise
 * by text-to-speech and replaces itself with P12. Every button handler and the timer's tick
 * callback share the isPaused and isCanceled flags; handlers only set them, and the next tick sees
 * them and cancels the timer, leaving timeRemaining at its last value. Resuming, from the continue
 * button or from onStart after onStop, builds a fresh timer from timeRemaining. Flags in the
 * "MyPrfDB" preferences decide whether the banner loads and whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each arrow and the finished countdown start another exercise screen with no transition animation
 * and then call finish, so this screen is not left behind on the back stack.
 */
public class M11 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags, separate from the default
     * preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Instance for AddMob Banner Ad
    private AdView mBottomBanner;
    /**
     * Passed as a test device id to every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Default app preferences; only the "voz" (spoken cues) and "pito" (whistle) keys are read,
     * and both count as on when absent.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise length in seconds, set once in onCreate and used both for the timer's total
     * milliseconds and as the divisor that turns remaining milliseconds into a progress value.
     */
    private int duration;

    /**
     * ejercicioGif must name a file under assets; ejercicioNext is the name spoken when moving on
     * to the next screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // TTS object
    private TTSManager ttsManager = null;

    /**
     * Set by any action that stops the countdown; the timer does not stop at once but cancels
     * itself on its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so a tick arriving after navigation cancels instead of
     * updating views; only the continue button clears it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused, and the starting point for
     * any resumed timer; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref (String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously and returns only once the value is stored.
     */
    public void saveSubscribeItemValueToPref (String itemId, boolean keepValue) {
        getPreferenceEditObject().putBoolean(itemId, keepValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses both the animation and the countdown; nothing here
        // resumes them, so the user must press continue afterwards.
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno18(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext = getResources().getString(R.string.z74);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before playback; if the asset cannot be opened or
        // read, the exception is swallowed, the view stays empty and the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info row pauses the exercise and opens DetailActCls with the title,
        // description, GIF asset name and video id as the "titulo", "desc", "gif" and "video"
        // extras.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so totalTime below becomes 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true and loaded only when it is false;
        // the biyearly and yearly flags are read only after that and only hide it again, so the
        // outcome depends on the monthly flag alone.
        if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        // Continue restarts the countdown from timeRemaining, not from the full duration, and
        // clears isCanceled so the new timer's ticks are not ignored.
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeToCount = timeRemaining;

                //initialize countdown timer
                if (countDownTimer != null) {
                    // Cancel any timer still alive so two timers never tick in parallel and
                    // overwrite each other's timeRemaining.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, with 100 ms ticks; a
                // change to one needs the same change in the other.
                countDownTimer = new CountDownTimer(timeToCount, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Once paused or canceled, the tick skips the view updates and stops this
                        // timer, so timeRemaining keeps the previous tick's value.
                        if (!isPaused && !isCanceled) {
                            //convert milliseconds to seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // set progress according to milliseconds remaining
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The divisor duration * 10 maps the full time to 100: with 35 s,
                            // 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway.
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // completed the countdown time, do process here
                        onCountdownFinish();
                    }

                }.start();

                // The spoken cue plays only when the "voz" setting is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Text);
                }
            }
        });

        // Pause only sets the flag and stops the GIF; the running timer stops itself on its next
        // tick.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Text);
                }
                isPaused = true;
            }
        });

        //Esta es la parte donde llamamos a los click de los botones
        ImageView left = (ImageView)findViewById(R.id.left);
        // Previous arrow: cancels the countdown, announces the pausa string followed by this
        // exercise's name, and replaces this screen with P11.
        left.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String prev = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(prev);
                }
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M11.this,com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // Next arrow does what the finished countdown does, without the whistle and the progress
        // reset: it announces ejercicioNext and opens P12.
        right.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String prev = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(prev);
                }
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                // Constructing the dialog shows it at once, and the instance is not kept.
                new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M11.DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share pauses the exercise and opens the system chooser with the app's store page as
        // plain text.
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener (new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // rotating the progressbar to initially counterclockwise
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180.0f);

        // the textview is used to show the actual countdown time
        textView = (TextView) findViewById(R.id.timer);

        // initialize the Text-To-Speech service
        ttsManager = new TTSManager();
        // Assigned after the listeners above were registered; they reach it only when clicked,
        // which happens after onCreate returns.
        ttsManager.init(this);

        // timer duration in milliseconds
        long totalTime = duration * 1000;

        // The first countdown starts as soon as the screen is created, from the full 35000 ms.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    //convert milliseconds to seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // set progress according to milliseconds remaining
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            // Reached only when the timer runs down to zero without being canceled.
            public void onFinish() {
                // completed the countdown time, do process here
                onCountdownFinish();
            }

        }.start();

        // AddMob Interstitial unit id is initialized
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources; the load on the last line of onCreate prepares an ad
        // for the exit dialog, and the listener loads a replacement after each one is closed.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // request a new interstitial once the shown one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    // Animation start
    @Override
    protected void onStart() {
        // The GIF restarts on every start; a countdown cut off by onStop resumes through a
        // simulated continue click, so it gets the same voice cue as a manual resume.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Animation stop
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; if the user had already paused, resumeOnStart
        // stays false and returning does not auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here at once rather than left to the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the exit dialog.
        new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M11.DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Ends the exercise when the timer reaches zero: zeroes the bar, whistles if "pito" is on,
     * announces ejercicioNext if "voz" is on, then opens P12 and finishes this screen.
     */
    private void onCountdownFinish() {

        // when the time is up, it sets again the progress bar to 0
        {
            progressBar.setProgress(0);
        }

        // play the whistle
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        // speak out the action name
        if(sharedPref.getBoolean("voz", true)){
            String next = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(next);
        }

        Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //AddMob Banner Ad
    private void setUpBottomBanner() {
        // Create an ad request with the test device
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only for users without the monthly flag; both listener callbacks are empty.
        mBottomBanner.loadAd(adRequest);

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

    // Called when leaving the activity
    @Override
    public void onPause() {
        // Only the banner is paused here; the countdown is suspended in onStop instead.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each request marks DEVICE_ID as a test device; loading runs asynchronously, and the ad can
     * be shown only after it finishes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog, built and shown by its constructor; the X and continue buttons
     * only dismiss it, and setCancelable(true) lets back or an outside tap dismiss it too, all
     * leaving the exercise paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // Exit returns to Clase6Nivel2Entreno18 and, for users without the monthly
                    // flag, shows the preloaded interstitial; the nested biyearly and yearly
                    // checks lead to no action.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
                    if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise canceled so a tick arriving before the activity is gone
                    // stops the timer instead of updating the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

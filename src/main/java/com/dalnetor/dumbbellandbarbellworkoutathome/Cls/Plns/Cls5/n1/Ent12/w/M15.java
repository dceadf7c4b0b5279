/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF animation read from assets
 * and a 40-second countdown with optional spoken cues, plus pause, resume, back, info, share and
 * quit controls. onCreate wires the buttons and starts the first CountDownTimer. Pause, back, info
 * and quit only set the shared isPaused and isCanceled flags, which each timer reads on every
 * tick. Resume builds a fresh timer from timeRemaining, the last value a live tick stored.
 * Subscription flags kept in a separate preference file decide whether the bottom banner loads and
 * whether quitting shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Exercise timer activity whose state lives in instance fields that are shared by the anonymous
 * click listeners, the timers and the quit dialog.
 */
public class M15 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription booleans. It is separate from the
     * default preferences, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns a fresh editor each call, so each write made through it is committed on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Looks up a subscription flag by its key. A key that was never saved reads as false, so that
     * user is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeStatus) {
        SharedPreferences pref = getPreferenceObject();
        Boolean isMonthlySubscribed = pref.getBoolean(subscribeStatus, false);
        return isMonthlySubscribed;
    }

    /**
     * Uses commit(), which writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subscribeStatus, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeStatus, value).commit();
    }

    /**
     * Exercise title, description, asset file name and video id. onCreate sets them, and they are
     * forwarded to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    /**
     * Total countdown length in seconds. The progress formula also divides by it, so it must stay
     * nonzero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Read by the running timer on every tick. Either flag being true makes the timer cancel
     * itself instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Resume restarts from this
     * value, and it stays 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer was started last. Resume replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button_Info_Clases = findViewById(R.id.buttonInfoClases);
        button_Info_Clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog object is
                // built with this activity.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno12 dialogInfoClases = new DialogInfoClases5Nivel1Entreno12(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView ejercicioTitulo =  findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty.
        // The rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies captured by the info listener below, so the detail screen receives the
        // values as they were when onCreate ran.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        ImageView icon = findViewById(R.id.ejer15);
        icon.setImageResource(R.drawable.ic_tool_8);

        // Default preferences, read for the "voz" (speech) and "pito" (whistle) switches. Both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

//Subs status
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

            // The banner is hidden whenever the monthly flag is true, and the nested checks only
            // hide it again. Only when that flag is false does the banner get loaded.
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }
        else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resume path: it clears both flags before creating the timer, otherwise the new
                // timer's first tick would cancel it straight away.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Starts from the last stored remaining time. For example, after pausing with
                // about 23,400 ms left, the new timer counts down from 23,400.
                long timeLeftInMillis = timeRemaining;

                // Cancels the previous timer so that two timers never update the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, back and exit only set these flags, and the running timer
                        // cancels itself on its next tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining milliseconds onto 0–100. With duration 40 the
                            // divisor is 400, so 40,000 ms gives 100, 20,000 gives 50 and 399
                            // gives 0.
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks the resume cue only when the voice setting is on. The speech manager is
                // created later in onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz",true)) {

                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView button_pausa = findViewById(R.id.pausa);
        button_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only stops the GIF, speaks a cue and sets the flag. The timer stops
                // itself on its next 100 ms tick, leaving timeRemaining at the last unpaused
                // value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {

                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;

            }
        });

        ImageView button_left = findViewById(R.id.left);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Setting both flags stops the running timer before this screen finishes and
                    // the previous exercise's screen opens.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz",true)) {

                        // The spoken text is the R.string.pausa text directly followed by this
                        // exercise's name, with no separator added.
                        String left = getResources().getString(R.string.pausa);
                        String ejercicioAnterior = ejercicioName;
                        String izquierda = left + ejercicioAnterior;
                        ttsManager.initQueue(izquierda);
                    }
                    // Opens P15 with no transition animation and finishes this activity, so going
                    // back does not return here.
                    Intent intent = new Intent(M15.this, P15.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
        });

        ImageView button_right = findViewById(R.id.right);
        // The forward button is hidden on this screen.
        button_right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the quit dialog and pauses the countdown. If the user dismisses the
                // dialog, the timer stays stopped until resume is pressed.
                M15.DialogCerrarRutina dialogCerrarRutina = new M15.DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            gifImageView.stopAnimation();
            // Pauses the animation and countdown before the share chooser covers the screen.
            isPaused = true;

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(intent,"Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the filled part is drawn from the opposite edge as progress
        // drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because the finish callback and the button
        // listeners speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // 40 seconds becomes 40,000 ms. The int product cannot overflow for durations below about
        // 2.1 million seconds.
        long timeLeftMilliseconds = duration * 1000;

        // First countdown with a 100 ms tick. Its tick logic matches the resume timer, so pausing
        // and resuming behave the same for both.
        countDownTimer = new CountDownTimer(timeLeftMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same 0–100 mapping as the resume timer, for example 10,000 ms left gives
                    // 10,000 / 400 = 25.
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        };
        countDownTimer.start();


        // The interstitial is prepared for the quit path. onAdClosed requests another ad, so a new
        // one is loading after each showing.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();
    }

@Override
protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again. The countdown is not resumed
        // here and waits for the resume button.
        gifImageView.startAnimation();
        }

@Override
protected void onStop() {
         super.onStop();
        gifImageView.stopAnimation();
         }

    /**
     * Builds, wires and shows the quit confirmation dialog inside its constructor, so creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons. Each of these leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clears this task's activity stack and then opens the C5N1E12 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E12.class));

                    //Subs check
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        // The interstitial is shown only when the monthly flag is false. For
                        // subscribers the nested checks lead to no ad.
                        mInterstitialAd.show();
                    }

                    // Also marks the countdown as canceled, so a timer still running stops on its
                    // next tick.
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
    @Override
    public void onBackPressed(){

        // Back opens the quit dialog instead of leaving directly, and it pauses the GIF and the
        // countdown.
        M15.DialogCerrarRutina dialogCerrarRutina = new M15.DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called from either timer's onFinish. It zeroes the bar, shows the end text, stops the GIF,
     * then plays the whistle and voice cue if each setting is on.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {

                String end = getResources().getString(R.string.end);
                ttsManager.initQueue(end);
            }

        }
//Banner
    private void setUpBottomBanner() {
        // Builds a request tagged with DEVICE_ID and loads it into the banner. Both listener
        // callbacks are empty, so load and close events cause no action.
        AdRequest adRequest =
                new AdRequest.Builder()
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
        // The banner field is assigned in onCreate, so this check only guards lifecycle calls that
        // arrive before it is set.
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
        // Cancels the most recently started timer so its callbacks cannot touch views after the
        // activity is destroyed.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // device testing
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //  InterstitialAd
    private void requestNewInterstitial() {
        // Each call starts a new interstitial load with the same test-device tag as the banner
        // request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    }

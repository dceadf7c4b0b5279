/*
 * Runs one timed exercise screen: it loops an exercise GIF from the assets, counts down 40 seconds
 * on a text view and progress bar, then plays a whistle, speaks the next exercise and replaces
 * itself with P8. The countdown is a chain of CountDownTimer objects that stop themselves: any
 * handler that sets isPaused or isCanceled makes the running timer cancel on its next 100 ms tick,
 * and continue starts a fresh timer from the last saved timeRemaining. onStop and onStart pause
 * and resume a running countdown through resumeOnStart. Banner and interstitial ads load only when
 * the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen. It loops the exercise GIF and runs a 40 second countdown, then moves
 * on to P8. The left arrow opens P7 and the right arrow opens P8. Timer state lives in isPaused,
 * isCanceled and timeRemaining; continue and onStop also cancel the timer held in countDownTimer.
 */
public class M7 extends AppCompatActivity {
    // Shared Prefernce
    private SharedPreferences sharedPref;
    // GifImageView
    private GifImageView gifImageView;
    // Duration of wait
    private int duration;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    // ProgressBar and TextView
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences in sharedPref, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set by every handler that stops or leaves the screen; a running timer reads it on each tick
     * and cancels itself, so stopping takes up to one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, so onStop does not arm a resume and the timer
     * cancels itself.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in ms seen by a tick; continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart then resumes it once and
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; a new lookup is done on every call rather than caching
        // the object.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    // Get Boolean for SharedPreference specific for SubscribeItem
    public boolean getSubscribeItemValueFromPref(String SubscribeItem) {
        // Unknown keys read as false, so a flag that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(SubscribeItem, false);
    }

    //Stores values for SharedPreference specific for SubscribeItem
    public void saveSubscribeItemValueToPref(String SubscribeItem, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(SubscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Exercise data for this screen; ejercicioNext is the name spoken when the screen moves on
        // to P8.
        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";
        ejercicioNext = getResources().getString(R.string.z37);

        // Hides the exercise icons with ids ejer11 to ejer15 in the shared layout.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView dumbell = (ImageView) findViewById(R.id.image);
        dumbell.setImageResource(R.drawable.clases_07);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if opening or
        // reading fails, the catch leaves the view without frames and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the exercise data for the info listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ej7 = (ImageView) findViewById(R.id.ejer7);
        ej7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused so the timer cancels itself; it does not arm
                // resumeOnStart, so after returning from the detail screen the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intt = new Intent(M7.this, DetailActCls.class);
                intt.putExtra("titulo", titu);
                intt.putExtra("desc", des);
                intt.putExtra("gif", gif);
                intt.putExtra("video", video);
                startActivity(intt);
            }
        });

        // Get shared prefernces
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration of wait
        duration = Integer.parseInt("40");

        ImageView infoClasesNoEquip = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClasesNoEquip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7NoEquip(M7.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthlyId flag is true and loaded otherwise.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before the new timer exists, so its first tick does not cancel
                // it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Begin countdown timer
                long durationLeft = timeRemaining;
                // Cancels the old timer so two timers never tick at once and write timeRemaining
                // in turn.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationLeft, 100) {
                    @Override
                    public void onTick(long millisecondsRemaining) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update time remaining text view
                            textView.setText(String.valueOf(millisecondsRemaining / 1000));

                            // Update progress bar
                            int progressValue = (int) (millisecondsRemaining / (duration * 10));
                            progressBar.setProgress(progressValue);

                            // Update timeRemaining variable
                            timeRemaining = millisecondsRemaining;
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Countdown is complete
                        onCountdownFinish();

                    }
                }.start();

                // Voice prompts are on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_vol_weit = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_vol_weit);

                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the arrows, pause sets only isPaused, so continue can pick the countdown
                // up again from timeRemaining.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                // Pause the timer
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer and keep onStop from arming a resume, because this
                // screen finishes right after starting P7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicionext = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicionext);
                }

                Intent intt = new Intent(M7.this, P7.class);
                startActivity(intt);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left arrow, but it speaks the next exercise name and opens P8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicionext = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicionext);
                }

                Intent intt = new Intent(M7.this, P8.class);
                startActivity(intt);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; closing the dialog without leaving keeps
                // the countdown paused until continue is pressed.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise and opens a chooser to share a plain text message.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Rotated 180 degrees so the bar is drawn mirrored as it empties.
        progressBar = findViewById(R.id.progressBar);//Timer//
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);//Timer//

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Timer//
        long durationLeft = duration * 1000;
        countDownTimer = new CountDownTimer(durationLeft, 100) {
            @Override
            public void onTick(long millisecondsRemaining) {

                // Same tick logic as the continue handler: cancel when flagged, otherwise update
                // text, bar and timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update time remaining text view
                    textView.setText(String.valueOf(millisecondsRemaining / 1000));

                    // Update progress bar
                    int progressValue = (int) (millisecondsRemaining / (duration * 10));
                    progressBar.setProgress(progressValue);

                    // Update timeRemaining variable
                    timeRemaining = millisecondsRemaining;
                }

            }

            @Override
            public void onFinish() {

                // Countdown is complete
                onCountdownFinish();

            }
        }.start();


        // Prepare the interstitial advertisement
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new load, so the next exit has a fresh ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    // play GIF///
    @Override
    protected void onStart() {
        // On the first start resumeOnStart is false, so only the GIF restarts; the countdown
        // started in onCreate is already running.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by pressing continue in code, so resuming uses the same path as the user:
            // new timer from timeRemaining plus the spoken prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one paused by the user
        // or cancelled by navigation stays stopped after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so back opens the exit confirmation and pauses instead of closing
        // the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called as soon as countdown finishes.
     */
    private void onCountdownFinish() {

        // Ensure progress bar is empty
        progressBar.setProgress(0);

        // Play a sound effect
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicionext = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicionext);
        }


        // Start a new activity
        Intent intt = new Intent(this, P8.class);
        startActivity(intt);

        overridePendingTransition(0, 0);
        finish();


    }

    private void setUpBottomBanner() {

        // Builds a request with the test device id and starts the banner load; the listener
        // callbacks do nothing.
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
        // Forwards the activity lifecycle to the banner; these checks also cover the case where
        // the banner is hidden and never loaded.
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
        // Called once from onCreate and again after every closed interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is created, so callers only construct
     * it. The close icon and the continue button only dismiss the dialog; the countdown stays
     * paused until continue is pressed on the screen. setCancelable(true) also lets the back key
     * dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // Quitamos el título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show as the dialog
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens Cl7Act, then dismisses the dialog and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Cl7Act.class));
                    // The interstitial is shown only when the monthlyId flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled makes the paused timer cancel itself and keeps onStop from arming
                    // a resume while this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

/*
 * Runs one timed exercise screen in a sequence. It shows the exercise title and GIF, then counts
 * down 40 seconds on a label and a reversed progress bar. When time runs out it plays a whistle
 * and/or speaks the exercise name, depending on the "pito" and "voz" preferences, and moves on to
 * M10. Pause, continue, info, share, close and back all work through the shared isPaused and
 * isCanceled flags: setting either one makes the running timer cancel itself on its next tick, and
 * timeRemaining lets continue start a fresh timer where the old one stopped. onStop and onStart
 * pause and resume automatically, and the left and right arrows jump straight to M9 or M10. Banner
 * and interstitial ads load only when the monthly subscription flag is not stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {


    /**
     * Hidden when subscribed, loaded otherwise; it is told about resume, pause and destroy in the
     * matching lifecycle callbacks.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags live in this named preferences file opened in private mode (0), separate
     * from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String value) {
        // A key that was never stored reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(value, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor, so changing it
     * rescales the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer at its next tick; isCanceled also marks the screen as being left,
     * so onStop will not arm an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, used as the starting time when continue is pressed;
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    /**
     * Name spoken when the left arrow goes back to M9.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;

    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info popup pauses the timer, and closing the popup does not resume
                // it; the user has to press continue.
                new DialogInfoClases6Nivel2Entreno18(P10.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // An asset file name, opened with getAssets below and passed on to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            //Ignored
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon red while keeping only its shape.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final locals capture the values as they are now, for the info click listener below.
        final String titulo10 = ejercicioName;
        final String desc10 = ejercicioDesc;
        final String gif10 = ejercicioGif;
        final String video10 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the four values as string extras under the keys
                // titulo, desc, gif and video.
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo10);
                intent.putExtra("desc", desc10);
                intent.putExtra("gif", gif10);
                intent.putExtra("video", video10);
                startActivity(intent);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and the nested
        // checks only hide it again; when it is false the banner loads, whatever the biyearly and
        // yearly flags hold.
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



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips its direction, so the falling progress value drains it
        // from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Speech is set up before the timer starts, so onFinish and the buttons can queue phrases.
        ttsManager.init(this);

        // 40 * 1000 = 40 000 ms, computed as an int and then widened to long.
        final long millis = duration * 1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                //check for pause state
                if (isPaused || isCanceled) {
                    // Pausing never stops the timer directly: the first tick that sees either flag
                    // cancels it and skips the UI update, so timeRemaining keeps the last value
                    // shown.
                    cancel();
                } else {
                    //update UI elements

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                 // The divisor is duration * 10 = 400, so 40 000 ms gives 100, 20 000 gives 50 and
                 // anything under 400 gives 0; the value is the share of the full 40 s that
                 // remains.
                 int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                //check if sound is set to play
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //check if voice is set to play
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                //show next activity and finish
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so going back from M10 does not land here.
                finishAffinity();
            }
        }.start();



        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer stays paused after the popup is dismissed with its continue button;
                // only this screen's continue button restarts it.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers the store link as plain text through the system
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });



        ImageView buttonWeiter = findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if voice is set to play
                if (sharedPref.getBoolean("voz", true)) {
                    //play voice
                    final String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the remaining time before the old timer is cancelled; the cancel also
                // stops a timer that is still running when continue is pressed without a pause.
                long timeToCount = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, so any change to one
                // must be made to the other. Progress still divides by the full duration, e.g.
                // resuming with 12 000 ms left shows 30.
                countDownTimer = new CountDownTimer(timeToCount, 100) {
                    public void onTick(long millisUntilFinished) {
                        //check for pause state
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //update ui elements
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                         int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        //check if voice is set to play
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        //show next activity and finish
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF along with the timer, and continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                //check if voice is set to play
                if (sharedPref.getBoolean("voz", true)) {
                    //play voice
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags cancels the running timer on its next tick and keeps onStop
                // from arming an automatic resume. finish closes only this screen.
                isPaused = true;
                isCanceled = true;
                //check if voice is set to play
                if (sharedPref.getBoolean("voz", true)) {
                    //play voice
                    final String rest = ejercicio0Name;
                    ttsManager.initQueue(rest);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works like finishing the countdown early, except that it uses finish instead of
                // finishAffinity and plays no whistle.
                isPaused = true;
                isCanceled = true;
                //check if voice is set to play
                if (sharedPref.getBoolean("voz", true)) {
                    //play voice
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });



        // A new interstitial is requested after every close, so one is already loading for the
        // next exit through the close popup.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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
    protected void onStart() {
        super.onStart(); {
        // The inner braces only form a block; the GIF restarts on every start, even when the timer
        // stays paused.
        gifImageView.startAnimation();
    }

        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap on continue restarts the countdown from timeRemaining and speaks the
            // continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop(); {
        // Only a running countdown is remembered, so a countdown the user paused stays paused
        // after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the flags, since a stopped screen may get no
            // further tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    }

    @Override public void onBackPressed() {
        // Back never leaves the screen directly; like the close icon, it shows the exit popup and
        // pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // addTestDevice marks ad requests from the device with this id as test requests; the same
        // constant is used for the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
               .addTestDevice(DEVICE_ID)
               .build();
       mBottomBanner.loadAd(adRequest);
       // The listener is attached after loadAd, and both callbacks are empty.
       mBottomBanner.setAdListener(new AdListener() {
           @Override
           public void onAdLoaded() {

           }

           @Override
           public void onAdClosed() {

           }

       });
   }

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner (non-static) class, so its buttons can use the activity's finishAffinity,
     * startActivity, preference lookups, ad and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this exercise sequence, then opens Clase6Nivel2Entreno18 through the
                    // activity's own startActivity.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));

                    // Same rule as the banner: the interstitial is shown only when the monthly
                    // flag is false, and the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //Ignored
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as left, so the onStop that follows the exit will not arm
                    // an automatic resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the popup; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
}

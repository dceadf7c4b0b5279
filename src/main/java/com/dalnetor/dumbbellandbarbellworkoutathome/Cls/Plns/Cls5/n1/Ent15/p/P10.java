/*
 * Runs one timed exercise screen. It shows the exercise name and GIF and counts down 40 seconds on
 * a label and a rotated progress bar. When the count ends it plays a whistle and speaks the name
 * if those are enabled, then opens M10 and clears the task. Pausing only sets flags: the running
 * timer sees them on its next tick and cancels itself, leaving timeRemaining at the last value
 * shown, and the continue button builds a fresh timer from that value. onStop and onStart use
 * resumeOnStart to pause while hidden and resume by simulating a continue click, and ads are
 * loaded unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken prompt on this screen is queued through
     * it.
     */
    private TTSManager ttsManager = null;
    /**
     * isPaused halts the count while staying on the screen, and isCanceled marks that the screen
     * is being left. Either flag makes the next tick cancel the timer instead of updating the
     * views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 40 in onCreate. It is also the base of the progress
     * divisor, so a resumed timer still maps onto the full 40-second scale.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran with neither flag set. The continue button
     * restarts the count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running count. onStart clears it before resuming,
     * so it triggers one resume per stop.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Sent with every ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds the subscription flags. The whistle and voice
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set once in onCreate. ejercicio0Name is spoken only by the left button, before M9 opens.
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo,  ejercicio0Name;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same file is
        // returned whichever activity calls.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {

        // A key that was never stored reads as false, so a device with no saved purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags are set here; the timer cancels itself on its next tick. The count
                // stays stopped after the dialog closes until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno15(P10.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";

        final TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // On IOException the view is left without an animation and setup continues. onStart calls
        // startAnimation again when the activity becomes visible.
        gifImageView =  findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView Tipo = findViewById(R.id.ejer10);
        Tipo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and paints it entirely in the red colour resource.
        Tipo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView Clase = findViewById(R.id.image);
        Clase.setImageResource(R.drawable.clases_05);

        // These final copies let the anonymous listener below capture the values just assigned.
        final String tit=ejercicioName,des= ejercicioDesc,gif=ejercicioGif,vid= ejercicioVideo;
        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Because isPaused is already true when onStop runs, resumeOnStart stays false.
                // The count therefore does not auto-resume on return from the detail screen.
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo",tit);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",vid);
                startActivity(intent);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //To verify if the monthly item is purchased
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            //To verify if the biyearly item is purchased
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                //To verify if the yearly item is purchased
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa=findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so durationInMillis below is 40 * 1000 = 40000.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value drains the bar from the opposite side
        // to an unrotated bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000;
        // Ticks every 100 ms and starts immediately, before any button listener below is attached.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {

                // When either flag is set, the tick calls cancel() and leaves the label, bar and
                // timeRemaining at their last values. This is what lets the continue button resume
                // from the same point.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 400, so progress = millis / 400. For example, 40000 ms gives
                    // 100, 23400 ms gives 58 and anything under 400 ms gives 0; the label shows
                    // whole seconds, so 23400 gives "23".
                    int progress = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            public void onFinish() {
                // pito and voz default to true when unset, so both the whistle and the voice are
                // on until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                    // finishAffinity removes this activity and those below it in the task once M10
                    // is started.
                    Intent intent = new Intent(P10.this, M10.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();

            }
        }.start();

        ImageView cerrar= findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog's continue button only dismisses it, so after that the count
                // stays paused until the screen's own continue button is pressed.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share= findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store-page text through a chooser. Since isPaused is set, the
                // count does not auto-resume when the user comes back.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView wieter=findViewById(R.id.continuar);
        wieter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also reached from onStart through performClick, so the resume prompt is spoken
                // then too when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last stored remaining time, not from the full 40 seconds.
                long durationInMillis = timeRemaining;
                // The previous timer is stopped before the new one replaces it in countDownTimer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same divisor of 400 as the first timer; resuming from 23400
                            // ms continues at progress 58 instead of jumping back to 100.
                            int progress = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    // Same finish path as the first timer: whistle, spoken name, then M10 with the
                    // task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pause=findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the prompt is handled here; the timer itself stops on its next tick because
                // isPaused is now set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left= findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes any pending tick cancel the timer, and onStop then does
                // not arm resumeOnStart.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                    Intent intent = new Intent(P10.this, M9.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finish() rather than finishAffinity, so only this activity is removed from
                    // the task.
                    finish();

            }
        });

        ImageView right= findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                    // Skips to M10 as the timer's finish would, but without the whistle and by
                    // finishing only this activity.
                    Intent intent = new Intent(P10.this, M10.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });

        // The first ad is requested at the end of onCreate, and each close requests another, so
        // one is loading for the next exit from the dialog.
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
        // Runs on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // True only if onStop interrupted a running count. Clearing it before the click makes the
        // resume happen once.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue listener, which unsets both flags and rebuilds the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is remembered; a paused or abandoned screen is left as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than on the next tick, and timeRemaining keeps the last
            // shown value for onStart.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not close the screen; it opens the exit dialog and pauses, like the close
        // icon.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can reach the activity's finishAffinity, startActivity, the
     * subscription lookup and the interstitial. As in the other dialog, all the work is in the
     * constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose=dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit=dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue=dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the task's activities and starts C5N1E15. The interstitial is shown
                    // only when the monthly flag is false, because the inner biyearly and yearly
                    // checks have empty bodies.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E15.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //To verify if the biyearly item is purchased
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //To verify if the yearly item is purchased
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //If all the items purchase
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The timer was already stopping because opening this dialog set isPaused.
                    // With both flags now set, onStop does not arm a resume.
                    isCanceled = true;
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog, so the count stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called at startup and again after each interstitial closes. Every request carries DEVICE_ID
     * as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Reached only when the monthly flag is false, and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //banner load success
            }

            @Override
            public void onAdClosed() {
                //banner close
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner resume, pause and destroy follow the activity's own lifecycle callbacks.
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

}

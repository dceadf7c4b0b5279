/*
 * Runs a ten-second "get ready" countdown before one exercise of a workout, showing the exercise's
 * looping GIF, title and controls, then opens MainActivity9 when the count ends. The countdown
 * shares three fields with every button and lifecycle callback: isPaused, isCanceled and
 * timeRemaining. Pausing actions only set a flag, and the running timer cancels itself on its next
 * tick; the continue button builds a fresh timer from timeRemaining. Subscription flags read from
 * the "MyPrfDB" preference file decide whether the bottom banner ad is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate: the previous exercise's name (spoken when going back), this
     * exercise's name, description, asset GIF file name and video id, which are passed on to the
     * detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Set by every action that leaves or interrupts the countdown; onTick checks it and cancels
     * the timer, so the displayed time freezes at the last tick.
     */
    private boolean isPaused = false;

    /**
     * Marks the countdown as abandoned (back, next or exit), which also keeps onStop from
     * arranging an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes it; a countdown
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private int duration;

    //Ads
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the same file is read here and written by the editor helper
     * below.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag, treating a missing key as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m2_2);
        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        ejercicioGif = "man_m2_3.gif";
        ejercicioVideo = "IlJeJOsm86A";

        final TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        try {
            gifImageView = findViewById(R.id.gifImageView);
            // Reads the whole GIF from the assets folder into memory for the view; if the asset
            // cannot be opened the screen shows no animation and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer_9 = findViewById(R.id.ejer9);
        ejer_9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels red.
        ejer_9.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView ejercicio = findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_b_02);

        final String title1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it resumes only through the continue
        // button or the onStop/onStart resume path.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Ads Activate
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Each subscription id is a key in the private preference file; a missing key counts as
        // unpaid.
        boolean isFullyPaidMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean isFullyPaidBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean isFullyPaidYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any active subscription hides the banner
        if(isFullyPaidMonthly || isFullyPaidBiYearly || isFullyPaidYearly) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView txt_siguiente = findViewById(R.id.textPausa);
        txt_siguiente.setText(R.string.preparate);

        // Sound and voice settings ("pito", "voz") come from the default preferences, not from
        // MyPrfDB; both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For duration 10 this gives 10000 ms; the int product is widened to long only after
        // multiplying.
        long timeInMilliSec = duration * 1000;

        ImageView info_entreno = findViewById(R.id.buttonInfoClases);
        info_entreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                new DialogInfoGiantSet(Pause_9.this);
            }
        });

        // Ticks every 100 ms. At 4500 ms left the label shows 4500 / 1000 = 4, since integer
        // division truncates, and the bar gets 4500 / (10 * 10) = 45, so progress runs from 100
        // down toward 0 for a ten-second duration.
        countDownTimer = new CountDownTimer(timeInMilliSec, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int val = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(val);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping from inside onTick is how every pause path takes effect;
                    // timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }
            public void onFinish() {
                // When the countdown ends, the whistle and the spoken exercise name are each
                // optional and independent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent newActivity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the same
                // task, so the workout screen opened next becomes the task's base.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the close dialog pauses the countdown; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the countdown first, so it does not finish while the chooser is
                // open.
                gifImageView.stopAnimation();
                isPaused= true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView imageContinue = findViewById(R.id.continuar);
        imageContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The voice prompt plays on every resume, including the automatic one triggered
                // from onStart.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the last recorded tick; the previous timer is cancelled first so two
                // timers never update the same views.
                long timeInMilliSec = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, so pausing again and resuming any number of
                // times keeps counting down from where it stopped.
                countDownTimer = new CountDownTimer(timeInMilliSec, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int val = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(val);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings for the whistle and the next exercise name.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent newActivity = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(newActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView imagePausa = findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops on its next tick, and the voice
                // announces the pause when enabled.
                isPaused= true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    // Going back announces the previous exercise, then opens MainActivity8 and
                    // finishes this activity.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent newActivity = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the countdown announces this exercise and opens its workout screen at
                // once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent newActivity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the timer restart and voice
            // prompt are the same as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted here; the flag is set before
        // cancelling so no later tick updates timeRemaining.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of closing the screen, and pauses the
        // countdown while the dialog is up.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the instance itself is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown abandoned before finishing, so onStop does not plan a
                    // resume, then returns to Clase13ActivityEntreno2.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(),Clase13ActivityEntreno2.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        // The request is built with the device id constant as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The banner's lifecycle follows the activity's; the null check covers calls made before
        // the banner view is assigned in onCreate.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner in onDestroy releases it together with the activity.
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }
}

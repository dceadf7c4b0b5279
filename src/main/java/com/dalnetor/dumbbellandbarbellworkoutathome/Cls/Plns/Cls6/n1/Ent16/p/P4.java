/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and a 40-second countdown that drives a text counter and a rotated progress
 * bar. When the countdown ends it can whistle, can speak the exercise name, and then opens M4.
 * Pause, continue, lifecycle callbacks and every dialog or detail screen share the isPaused,
 * isCanceled and timeRemaining fields to stop the timer and restart it from where it stopped. Left
 * and right arrows jump to M3 or M4, and the exit dialog returns to Clase6Nivel1Entreno16. A
 * bottom banner and an interstitial ad are shown only when the monthly subscription flag is not
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Exercise texts and asset names set once in onCreate; ejercicio0Name is spoken only when the
     * left arrow opens M3.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Private preference file that holds the subscription flags, separate from the default
     * preferences read for the "voz" and "pito" keys.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // test

    /**
     * Created in onCreate and shared by every path that speaks: finish, continue, pause and both
     * arrows.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is the base for both the timer's millisecond length and the
     * progress formula.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Each timer tick checks these flags and cancels the timer when either is set. isPaused means
     * stopped but resumable; isCanceled means this screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The continue button builds its new timer from
     * this value, so time lost after that tick is not counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it by itself.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is private mode, so the flag file belongs to this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key never saved reads as false, so a user with no stored purchase is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk before it returns; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps the activity from being recreated on rotation, which would
        // otherwise start a new timer and lose the running one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView btninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused before the info dialog opens, so the timer
                // cancels on its next tick and waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(P4.this);
            }
        });

        // Resource strings are read by id; the GIF file name and the video id are passed on
        // unchanged to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF view takes raw bytes, so the asset is read whole into memory first. If opening
        // or reading fails, the view gets no source and its animation is not started.
        byte[] bytes = null; //convert the gif to byte to set as a source for the view
        try {
            // get input stream for image file from assets folder
            InputStream inputStream = getAssets().open(ejercicioGif);
            // get byte array from input stream
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejerimg = (ImageView) findViewById(R.id.ejer4);
        ejerimg.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon with the red color and keeps its
        // transparency.
        ejerimg.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clsimg = (ImageView) findViewById(R.id.image);
        clsimg.setImageResource(R.drawable.clases_06);

        final LinearLayout layInfo = (LinearLayout) findViewById(R.id.info);
        // Final copies so the click listener below can read them; they hold the same values as the
        // fields.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        layInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the timer before the detail screen opens. Because isPaused is already
                // true when onStop runs, resumeOnStart stays false and the countdown remains
                // stopped after returning until continue is pressed.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        //Setting Up Adview
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly checks
        // are reached only then and hide it again. With the monthly flag false the banner loads,
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // The default preferences hold the sound settings; both keys default to true, so the
        // whistle and the voice are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar, so the falling progress value drains it from the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Runs for duration × 1000 = 40000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving does not stop the timer directly; the next tick sees the flag
                // and cancels, so up to about 100 ms passes first.
                if(isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration × 10) = millis / 400, so 40000 ms gives 100
                    // and 20000 ms gives 50. The counter text uses integer division, so 39999 ms
                    // shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name are controlled separately by their two
                // preference keys.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String senal = ejercicioName;
                    ttsManager.initQueue(senal);
                }

                // Zeroes the bar because the last tick usually leaves it a little above 0.
                progressBar.setProgress(0);
                // auto call activity
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // The transition is turned off and finishAffinity closes this activity together
                // with the ones below it in the task, so M4 replaces the whole chain.
                finishAffinity();
            }
        };
        countDownTimer.start();

        final ImageView btnclose = (ImageView) findViewById(R.id.buttonClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so no reference is kept.
                // isPaused then holds the timer until the continue button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView btnshare = (ImageView) findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the timer the same way as the info screens; the countdown stays
                // stopped after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,shareBodyText);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        final ImageView btncontinue = (ImageView) findViewById(R.id.continuar);
        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks a resume cue only when voice is enabled.
                    String senal = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(senal);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer that may still be running, so two timers never tick at once
                // and drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because the running one cannot be resumed. It starts from
                // timeRemaining: pausing with 23400 ms left resumes a 23.4-second countdown, and
                // the progress formula still divides by 400, so the bar continues from 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this path checks the "voz" preference
                        // before speaking the name and "pito" before the whistle.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String senal = ejercicioName;
                            ttsManager.initQueue(senal);
                        }

                        progressBar.setProgress(0);
                        // auto call activity
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView btnpause = (ImageView) findViewById(R.id.pausa);
        btnpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isPaused only, not isCanceled, so the continue button can restart the
                // countdown from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String senal = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(senal);
                }
            }
        });

        final ImageView btnleft = (ImageView) findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels and onStop will not mark it to
                // resume. finish closes only this activity, unlike onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String senal = ejercicio0Name;
                    ttsManager.initQueue(senal);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView btnright = (ImageView) findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the left arrow, but it moves forward to M4 and speaks this
                // screen's exercise name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String senal = ejercicioName;
                    ttsManager.initQueue(senal);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Setting Up interstial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The close listener loads a new ad after each one is
        // shown, so the next exit can show a loaded ad.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        //Check if the interstitial ad is loaded
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Preloads the first interstitial while the exercise runs.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even when the timer stays
        // paused.
        gifImageView.startAnimation();
        // Clicking the continue button reuses its resume path, including the spoken cue, instead
        // of repeating that code here.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and marked for resume. A screen already
        // paused, or being left, stays as it is when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and the timer stays paused behind it.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only when the monthly flag is false. The listener callbacks are empty, so loading has
     * no effect on this screen.
     */
    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device for the ad library.
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the banner view so it stops work while the screen is
        // in the background.
        super.onResume();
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

    /**
     * Used both for the first load and after each ad is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Inner class, so its buttons can reach the activity's ad, flags and navigation methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it just like the close icon,
            // and the timer stays paused.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the workout chain and returns to Clase6Nivel1Entreno16. The
                    // interstitial is shown only when the monthly flag is false, using whatever ad
                    // has loaded.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));

                    //interstital
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left, so onStop does not set resumeOnStart and the timer
                    // is not restarted.
                    isCanceled = true;
                }
            });

            // Dismisses only; the user must press the screen's continue button to restart the
            // countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }
}

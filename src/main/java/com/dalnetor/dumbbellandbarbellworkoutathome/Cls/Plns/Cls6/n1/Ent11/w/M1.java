/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF, title and class image,
 * counts down 35 seconds on a text view and a progress bar, then moves on to P2. Two flags,
 * isPaused and isCanceled, are shared by every button handler and lifecycle method. The running
 * CountDownTimer checks them on each tick and cancels itself when either is set, keeping the
 * milliseconds left in timeRemaining. The continue button starts a new timer from timeRemaining,
 * and onStop and onStart use that button to resume after the screen is hidden. Ads appear only
 * when none of the three subscription flags is stored as true, and spoken cues and the whistle
 * follow the "voz" and "pito" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Makes the timer stop on its next tick. It is set by every handler that stops the GIF or
     * leaves the screen, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks the exercise as left, through the left button, the next button or the exit dialog.
     * onStop skips the automatic resume while it is set, and only the continue button clears it.
     */
    private boolean isCanceled = false;

    /**
     * Exercise length in seconds. Both the timer length (duration * 1000 ms) and the progress
     * divisor (duration * 10) come from it.
     */
    private int duration;

    /**
     * Milliseconds left at the last tick that ran while not paused or cancelled. The continue
     * button restarts from this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Subscription code
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device in both the banner and interstitial ad requests; PREF_FILE names
     * the preference file that holds the subscription flags.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * method to return preference object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * method to return preference editor object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so a missing subscription record counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored, unlike
        // apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Click Info button
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF is stopped and isPaused is set, so the countdown halts on its next tick;
                // it restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(M1.this);
            }
        });

        // Ejercicio info
        this.ejercicioName = getResources().getString(R.string.z63);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z63);
        this.ejercicioGif = "z63.gif";
        this.ejercicioVideo = "W-whbDygCLM";
        this.ejercicioNext = getResources().getString(R.string.z33);

        // Class image
        ImageView ClaseImage = (ImageView) findViewById(R.id.image);
        ClaseImage.setImageResource(R.drawable.clases_06);

        // Ejercicio titulo
        TextView tituloUser = (TextView) findViewById(R.id.titulo);
        tituloUser.setText(ejercicioName);

        // Ejercicio principal
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // The whole GIF is read from the app's assets into memory. If opening or reading
            // fails, the exception is swallowed and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray((getAssets().open(ejercicioGif)));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Intent info
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        // ImageView
        ImageView ejer = (ImageView) findViewById(R.id.ejer1);
        ejer.setImageResource(R.drawable.ic_tool_8);

        // Ejercicio Info
        LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise's title, description, GIF file name
                // and video id as extras; the countdown stays paused on return.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the first timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // Hide the banner for subscribers
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If any one of the monthly, biyearly or yearly flags is true, the banner is hidden; a
        // banner ad is requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        // Click Continue button
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of the milliseconds left, e.g. 20000 if the last tick before pausing
                // saw 20 s remaining.
                long remain = timeRemaining;

                // The previous timer is cancelled first so that the old and the new timer do not
                // both update the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remain, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds left, truncated, so 20900 ms displays 20.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the time left by duration * 10. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int timeSeg = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(timeSeg);
                            // Updated only while running, so the value at the moment of pausing is
                            // what the next continue press resumes from.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Reached only when the countdown runs out without being cancelled; it
                        // hands over to the next screen.
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues stay on until the preference is turned
                // off.
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        // Click Pause button
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF and isPaused change here. The timer cancels itself on its next
                // tick, and timeRemaining keeps the last ticked value.
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        // Left button opens the close dialog
        ImageView close = findViewById(R.id.left);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the close button and the back press, the left button also sets
                // isCanceled, so onStop will not schedule an automatic resume.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        //Way to change to next activity
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so this screen's timer stops and onStop does not resume it
                // while P2 is shown. This activity is not finished here, unlike in
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    String text = text1 + text2;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to P2 instant.
                overridePendingTransition(0, 0);
            }
        });

        // Close button opens the close dialog
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Click Share button
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser after pausing the countdown.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created in onCreate, before any click handler or the countdown end calls
        // ttsManager.initQueue.
        ttsManager.init(this);

        // duration * 1000 is computed in int and widened to long; 35 gives 35000.
        long millisInFuture = duration * 1000;

        // Counting starts as soon as the screen is created, with the same tick logic as the
        // continue button's timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int timeSeg = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(timeSeg);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The ad listener loads a fresh interstitial each time one is closed, so another is
        // prepared for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });

        // prepare the first full page ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF every time the activity becomes visible, including the first start
        // after onCreate.
        gifImageView.startAnimation();

        // Reuses the continue button's logic: it clears both flags, starts a new timer from
        // timeRemaining and may speak the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is marked for resumption. One that the user paused or
        // left stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of on the next tick, because the activity is no longer
            // visible.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    // Back Button Function
    @Override
    public void onBackPressed() {
        // Back press opens the exit dialog instead of leaving. It sets isPaused but not
        // isCanceled.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Ends the exercise. It clears the progress bar, plays the whistle and announces the next
     * exercise if the preferences allow, then opens P2 and finishes this activity so that Back
     * does not return to it.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito){
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);

        if (voz) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            String text = text1 + text2;
            ttsManager.initQueue(text);
        }


        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's lifecycle is forwarded to the AdView. The field is set in onCreate even
        // for subscribers, whose banner is only hidden.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Each call loads a new interstitial; it is called once from onCreate and again after every
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays set,
            // so the countdown resumes only through the activity's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen is started whether or not the ad is shown. This activity is
                    // finished at the end; isCanceled makes its timer stop on the next tick.
                    final Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(intent);
                    // Show the interstitial only to non-subscribers
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            } else {
                                // Shown only when all three subscription flags are false.
                                mInterstitialAd.show();
                            }
                        }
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

            // Nothing appears until this call, after all listeners are attached.
            dialog.show();
        }
    }

}

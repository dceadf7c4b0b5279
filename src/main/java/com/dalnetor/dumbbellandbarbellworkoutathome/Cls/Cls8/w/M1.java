/*
 * Runs one timed exercise step of a workout routine. It shows the exercise's title, picture and
 * looping animation, counts down a fixed 40 seconds with a number and a progress bar, then opens
 * P2 as the next step. The play, pause, skip, close and info controls all steer the countdown
 * through the shared isPaused, isCanceled and timeRemaining fields, which each timer's onTick
 * reads every 100 ms. Spoken cues and a whistle play only when the "voz" and "pito" settings in
 * the default preferences allow them. Banner and interstitial ads are used only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Looked up late in onCreate, after the click handlers are registered but before the first
     * timer starts, because every onTick writes to this bar and to textView.
     */
    private ProgressBar progressBar;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private TextView textView;
    /**
     * Step length in seconds. It sets the total countdown (duration * 1000 ms) and scales the
     * progress value on each tick.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private GifImageView gifImageView;


    /**
     * Assigned in onCreate after the click handlers are set up. The handlers use it only when
     * tapped, and by then it has been created.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the step. A running timer checks it on each tick and
     * cancels itself, so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as abandoned or skipped. It stops the timer the same way isPaused does, and
     * only the play handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by onTick, kept so that play can start a new timer from where
     * the old one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it
     * automatically. A step the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preference store for the "voz" (spoken cues) and "pito" (whistle) settings. It is
     * separate from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //test
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /// Define Shared PREF
    public static final String PREF_FILE = "MyPrfDB" ;



    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a user with no saved purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes the change at once on the calling thread rather than in the background.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // The exercise data is fixed in code. ejercicioNext names the following exercise and is
        // spoken when this step ends or is skipped.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif ="z11.gif";
        ejercicioVideo ="FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        // Hides the extra exercise icons this layout has but this routine does not use.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView rutinaFoto = findViewById(R.id.image);

        rutinaFoto.setImageResource(R.drawable.clases_08);

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole animation asset into memory before handing it to the view. If the
            // asset cannot be read, the exception is swallowed and the screen goes on without the
            // animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies capture the current exercise values for the info handler below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        // Opens the detail screen with the four values as extras, and pauses the timer first so it
        // does not keep running behind that screen.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(M1.this,DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds, so the countdown starts at 40000 ms.
        final String dura2 = "40";
        duration = Integer.parseInt(dura2);

        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides here. When it is true, the banner is hidden whatever the
        // other flags say; otherwise a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }


        ImageView buttoninfo =  findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused=true;

                // The object is not kept. Creating it with this activity is all the handler does
                // after pausing.
                new DialogInfoClases8NoEquip(M1.this);


            }
        });

        ImageView play =  findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer before creating a new one, so two timers never
                    // tick and write timeRemaining at the same time.
                    countDownTimer.cancel();
                }
                // Resumes from the last saved remaining time. For example, pausing at 23400 ms
                // starts a new 23400 ms countdown.
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long ticks) {

                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39950 ms shows 39.
                            textView.setText(String.valueOf(ticks / 1000));
                            // Progress is ticks / 400 for 40 s: 40000 ms gives 100, 20000 gives
                            // 50, 399 gives 0.
                            int progress = (int)(ticks / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = ticks;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue is on unless the user turned "voz" off, because the default is
                // true.
                if(sharedPref.getBoolean("voz", true)) {
                    String ttsText_breit = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText_breit);
                }
            }
        });


        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String ttsText_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText_pause);
                }
                // Only raises the flag; the running timer notices it on its next tick and cancels
                // itself.
                isPaused=true;
            }
        });


        ImageView izquierda =  findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();

                isPaused=true;
                // Unlike the close button, this also sets isCanceled, so the step counts as
                // abandoned until play is pressed again.
                isCanceled=true;
            }
        });


        ImageView derecha =  findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stops the countdown before moving on. This activity is not finished, so it stays
                // beneath P2 in the back stack.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ttsText_pause = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ttsText_pause + ejercicioNext);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });


        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();

                // Only pauses. Choosing to continue in the dialog leaves the timer stopped until
                // play is pressed.
                isPaused=true;


            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses before the chooser opens, since it covers this screen.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it from the opposite end as the progress value falls.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M1.this);


        //  Start countdown timer
        long time = duration * 1000;
        // First countdown, starting at the full duration. It shares the same tick logic as the
        // play handler's timer.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long ticks) {

                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(ticks / 1000));
                    int progress = (int)(ticks / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = ticks;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Created with the application context. isLoaded() is only queried, and its result is not
        // used.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial each time one is closed, so another is ready for the
                // next exit.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every start, including the first after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play handler, which restarts the timer from timeRemaining and
            // speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
       }


    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown, so a countdown already paused or cancelled is not
        // marked for automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();    }

    @Override
    public void onBackPressed() {

        // Replaces the default back action. The activity is not closed here; the exit dialog
        // decides.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    private void onCountdownFinish() {

        // countdown finished
        progressBar.setProgress(0);


        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String ttsText_pause = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ttsText_pause + ejercicioNext);
        }

        // Unlike the skip button, this finishes the activity, so returning from P2 does not land
        // on a completed step.
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {

        // The request registers a test device before loading. The listener callbacks below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Forwards the destroy, resume and pause lifecycle calls to the banner so it can release
        // or pause its work.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }


    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }



    private void requestNewInterstitial() {

        // Builds the same test-device request the banner uses and starts loading the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                                                     .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows its dialog entirely in the constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imgClose = dialog.findViewById(R.id.buttonCerrar);
            Button btnOK = dialog.findViewById(R.id.buttonSalir);
            Button btnCancel = dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss the dialog. The timer stays
            // paused until play is tapped.
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen before finishing this one, so the user lands there
                    // rather than on whatever was below.
                    startActivity(new Intent(getApplicationContext(),Cl8Act.class));

                    // As with the banner, only the monthly flag matters. An interstitial is shown
                    // only when it is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            } else {

                            }
                        } else {
                        }
                    } else {
                        mInterstitialAd.show();

                    }

                    // Marks the step as abandoned before finish() so any timer still running stops
                    // on its next tick.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Shown immediately on construction, after all three controls are wired.
            dialog.show();

            }
    }
}

/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF loaded from
 * assets, then counts down 35 seconds on a ProgressBar and a TextView, speaking cues through
 * TTSManager and playing a whistle at the end when the default preferences allow it. The isPaused
 * and isCanceled flags are shared by the buttons and the timers: a running CountDownTimer checks
 * them on every 100 ms tick and cancels itself, and the play button starts a new timer from the
 * saved timeRemaining. The left button moves on to Pause_15, while the close button and back press
 * open DialogCerrarRutina to return to Clase3ActivityNivel_1. Banner and interstitial ads are
 * displayed only when the monthly subscription flag stored in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {



    /**
     * Exercise data set once in onCreate; the name is also spoken when leaving through the left
     * button, and all four are passed to DetailActCls.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Read by every timer tick; when it is true the running timer cancels itself on its next tick,
     * so setting it is how the buttons pause the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set by the left button and the exit dialog; like isPaused it stops the running timer, and
     * only the play button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, written by each active tick; the play button uses it as the length
     * of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Full exercise length in seconds; the progress formula divides by duration * 10 so that the
     * remaining milliseconds come out as a 0 to 100 percentage.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Subscription flags live in this private preferences file, separate from the default
     * preferences that hold the "voz" and "pito" switches.
     */
    public final static String PREF_FILE= "MyPrfDB";


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user without a saved flag is treated as
     * not subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * commit writes synchronously and blocks until the preference is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);
        ejercicioGif = "barra_m3_12.gif";
        ejercicioVideo = "mIqi3sd2oDY";

        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);


        ImageView ejer = (ImageView) findViewById(R.id.image);
        ejer.setImageResource(R.drawable.clases_b_03);
        
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The GIF is read fully into memory and handed to the view as bytes; if the asset cannot
        // be opened the screen continues without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Re-fetches the same default preferences that onCreate already assigned.
                sharedPref =  PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                // Pauses the countdown while the detail screen is open; the user must press play
                // to resume.
                isPaused = true ;

                Intent myIntent = new Intent(MainActivity15.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                startActivity(myIntent);
            }
        });

        ImageView icon = (ImageView) findViewById(R.id.ejer15);
        icon.setImageResource(R.drawable.ic_tool_8);


        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is fixed here in seconds; changing it also changes the progress
        // divisor, which keeps the bar on a 0 to 100 scale.
        String ejerciceDuration = "35";
        duration = Integer.parseInt(ejerciceDuration);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true ;

             // The dialog builds and shows itself in its constructor, so no reference is kept.
             new DialogInfoWeider(MainActivity15.this);

                }
            });


        mBottomBanner=findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether ads are used; when it is true the banner is
        // hidden, otherwise setUpBottomBanner loads an ad into it.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed)
        {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlyId = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlyId)
            {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyId = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlyId)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView playButton = (ImageView) findViewById(R.id.continuar);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing both flags first lets the new timer's ticks update the display
                    // instead of cancelling it at once.
                    gifImageView.startAnimation();
                    isPaused = false ;
                    isCanceled = false;

                    // Resumes from the last value a running tick stored. The old timer is
                    // cancelled and a fresh one is started here.
                    long duration = timeRemaining;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Same tick and finish logic as the timer created at the end of onCreate, but
                    // its length is the saved remaining time instead of the full duration.
                    countDownTimer = new CountDownTimer(duration, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // A paused or cancelled timer stops itself on its next tick.
                            // timeRemaining therefore keeps the last shown value, to within one
                            // 100 ms tick.
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // remaining time as a percentage of the full exercise duration
                                int progress = (int) (millisUntilFinished / (MainActivity15.this.duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    };
                    countDownTimer.start();


                    // Voice cues default to on when the "voz" key was never set.
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn_weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sn_weiter);
                    }
                }
            });

            ImageView stopButton = (ImageView) findViewById(R.id.pausa);
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the GIF and the flag change here; the running timer stops on its next
                    // tick, leaving timeRemaining at the last shown value.
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn_pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(sn_pause);
                    }
                    isPaused = true ;
                }
            });

            ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting both flags stops the timer before this activity is finished, so no
                    // further ticks touch the views.
                    isPaused = true ;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {

                        String pausa = getResources().getString(R.string.pausa);
                        String listener = ejercicioName;
                        ttsManager.initQueue(pausa + listener);
                    }
                    // Hands over to the rest screen; overridePendingTransition with zeros removes
                    // the switch animation, and finish removes this exercise from the back stack.
                    Intent mainIntent = new Intent(MainActivity15.this, Pause_15.class);
                    MainActivity15.this.startActivity(mainIntent);
                    MainActivity15.this.overridePendingTransition(0, 0);
                    MainActivity15.this.finish();
                }
            });



            ImageView right = (ImageView) findViewById(R.id.right);
            // Hidden, so forward navigation from this exercise is not offered.
            right.setVisibility(View.GONE);



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opening the exit dialog also pauses the countdown; choosing to continue in
                    // the dialog does not restart it, so play must be pressed.
                    new DialogCerrarRutina(MainActivity15.this);

                    gifImageView.stopAnimation();
                    isPaused = true ;

                }
            });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true ;

                    // Opens the system chooser to share a plain text link to the app's store page.
                    Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
                    myIntent.setType("text/plain");
                    String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    myIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(myIntent, "Share with"));

                    }
            });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar shrinks from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are attached, but before any click can be handled,
        // since onCreate runs to the end first.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds: 35 becomes 35000, and the first tick gives 35000 / 350
        // = 100 percent, while halfway gives 17500 / 350 = 50.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full exercise duration
                    int progress = (int) (millisUntilFinished / (MainActivity15.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        // The interstitial is prepared for every user; whether it is shown is decided only in the
        // exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so a loaded ad is ready the next
        // time.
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
        // Restarts the GIF each time the activity becomes visible, including on return from
        // DetailActCls, even though the countdown stays paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed()
    {
        // Back press never leaves directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity15.this);

        gifImageView.stopAnimation();
        isPaused = true ;
    }


    /**
     * A dialog that builds, wires and shows itself in its constructor and uses the outer
     * activity's preferences, ad and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A touch outside or back press dismisses the dialog just like the close icon and the
            // continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts the level screen before showing the interstitial, then finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));

                    // Only the monthly flag matters: when it is false the interstitial is shown,
                    // and when it is true nothing is shown.
                    boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isMonthlySubscribed) {
                        boolean biyearlyId = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearlyId) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown of this screen; then this activity itself is finished.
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
     * Shared by both timer variants: it sets the bar to 0, shows the end text, stops the GIF and
     * plays the enabled cues.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // The whistle defaults to on when the "pito" key was never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            ttsManager.initQueue(getResources().getString(R.string.end));
        }
    }



    /**
     * Called once from onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Only called when the monthly flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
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
        // The banner pause and resume calls follow the activity's lifecycle.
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
        // Cancels whichever timer is current, since the play button replaces the field with each
        // new timer.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed exercise screen. On creation it shows the exercise title and looping GIF, starts
 * a 50-second countdown on a progress bar, and loads banner and interstitial ads unless the
 * monthly subscription flag is stored. The countdown is steered through the shared isPaused and
 * isCanceled flags, which each tick checks before cancelling itself, and through timeRemaining,
 * from which the continue button starts a replacement timer. Finishing the timer or pressing the
 * right arrow moves on to M10, the left arrow goes to M9, and the exit dialog goes to Cl24Act.
 * onStop and onStart use resumeOnStart to stop a running timer while the screen is hidden and to
 * restart it by clicking continue on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {


    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (spoken text) switches.
     * Both default to true when never set.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the scale for the progress bar value in each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the countdown and cleared only by continue. A
     * running timer reads it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good (left, right or exit). It keeps onStop from
     * arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. Continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time continue is pressed, so onStop always cancels the
     * latest timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when a timer was running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file that holds subscription flags, separate from the default
     * preferences that hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Each call fetches the same named preference file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any key that was never saved, so with no stored purchase, ads are set up.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken by the left arrow, and ejercicioName is spoken when the timer
        // finishes or the right arrow is pressed. They use the same resources as entries 9 and 10
        // of the info dialog.
        ejercicio0Name = getResources().getString(R.string.z75);
        ejercicioName = getResources().getString(R.string.z80);
        ejercicioDesc = getResources().getString(R.string.Desc_z80);
        ejercicioGif = "z80.gif";
        // Passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "ua4CCDebjy0";

        TextView ti = (TextView)findViewById(R.id.titulo);
        ti.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Same loading as the info dialog. If the asset fails to load, the view stays without
        // animation and the screen continues. Handlers below stop and restart this same
        // gifImageView.
        try {
            final InputStream streamGif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {}

        ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        int color2 = ContextCompat.getColor(getApplicationContext(),R.color.colorRojo);
        // SRC_IN replaces the icon's colour with red and keeps its transparency, so only the
        // icon's shape is tinted.
        ejer10.setColorFilter(color2, PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_24);

       // Final copies are taken so the anonymous listener below can capture the values as they are
       // at this point.
       final String titulo = ejercicioName;
       final String desc = ejercicioDesc;
       final String gif = ejercicioGif;
       final String video = ejercicioVideo;

        LinearLayout bInfo1 = (LinearLayout)findViewById(R.id.info);
        // Opens the detail screen and sets isPaused, so the next tick cancels the timer. Because
        // isPaused is already true when onStop runs, resumeOnStart stays false, and the user must
        // press continue on return.
        bInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

            //Banner (ad01)------------------------
            mBottomBanner = findViewById(R.id.av_bottom_banner);

            // Only the monthly flag decides the outcome. When it is true the banner is hidden, and
            // the inner checks only set GONE again. Otherwise setUpBottomBanner loads an ad.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                //create code if user has subscribed for monthly full type packs
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    //create code if user has subscribed for biyearly full type packs
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        //create code if user has subscribed for yearly full type packs
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }

            } else {
                setUpBottomBanner();
            }

        TextView clases = (TextView)findViewById(R.id.textPausa);
        clases.setText(R.string.preparate);

        //Timer Activity:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, giving milliseconds = 50 * 1000 = 50000. The multiplication is done in int
        // and then widened to long.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); //gira hacia la izquierda
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before any handler or onFinish can queue speech through it.
        ttsManager.init(this);

        long milliseconds = duration * 1000;

        ImageView bInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        // The info dialog does not block, so the timer is paused through the flag rather than by
        // waiting for the dialog.
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases24NoEquip d = new DialogInfoClases24NoEquip(P10.this);
            }
        });

        // The interval argument is 100 ms. onFinish moves on to M10, and the replacement timer
        // built by continue repeats the same logic.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long timeTick) {
                // Pause and cancel take effect here: a set flag makes the next tick cancel this
                // timer. That tick does not update timeRemaining, so it keeps the last running
                // value for continue.
                if( isPaused || isCanceled){
                    cancel();
                }else {
                    // Integer division truncates the seconds shown. For example, 49950 ms shows
                    // 49.
                    textView.setText(String.valueOf(timeTick / 1000));
                    // With duration 50 the divisor is 500, so 50000 ms gives 100, 25000 ms gives
                    // 50 and 499 ms gives 0.
                    int progress = (int) (timeTick / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeTick;
                }
            }

            @Override
            public void onFinish() {
                boolean playSound = sharedPref.getBoolean("pito", true);
                if(playSound){
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so M10 starts without them on the back stack.
                finishAffinity();
            }
        }.start();

        ImageView bClose = (ImageView)findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Only the dialog's exit button actually leaves the
        // screen.
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina d = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bShare = (ImageView)findViewById(R.id.buttonShare);
        // Pauses before the chooser opens, so onStop then leaves resumeOnStart unarmed.
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView bContinuar = (ImageView)findViewById(R.id.continuar);
        bContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new timer from timeRemaining. Both flags are cleared first because the
                // old timer's tick check reads them. Its onFinish matches the first timer's.
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Clearing the flags above would let the old timer keep ticking next to the new
                // one, so it is cancelled directly here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded tick. For example, pausing at 23400 ms restarts
                // showing 23 with progress 23400 / 500 = 46.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeTick) {
                        if( isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(timeTick / 1000));
                            int progress = (int) (timeTick / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeTick;
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean playSound = sharedPref.getBoolean("pito", true);
                        if(playSound){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if(voz) {
                            String textToSay = ejercicioName;
                            ttsManager.initQueue(textToSay);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView bPausa = (ImageView)findViewById(R.id.pausa);
        // The timer is not cancelled here; the next tick sees isPaused and cancels itself.
        bPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }
            }
        });

        ImageView bLeft = (ImageView)findViewById(R.id.left);
        bLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the tick cancels the timer and onStop does
                // not arm resumeOnStart for a screen being finished.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String textToSay = ejercicio0Name;
                    ttsManager.initQueue(textToSay);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Only this activity is closed, unlike the finishAffinity call that runs when the
                // timer finishes.
                finish();
            }
        });

        ImageView bRight = (ImageView)findViewById(R.id.right);
        bRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow, but it goes forward to M10 and speaks the current
                // exercise name.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });


        //Modal ad shown when leaving the routine -------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String I_AD_UNIT = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(I_AD_UNIT);

        mInterstitialAd.isLoaded();

        // Requesting a new ad when one closes keeps an ad loading for the next show() from the
        // exit dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load request. The exit dialog can show an ad only after this has completed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF restarts after onStop stopped it.
        gifImageView.startAnimation();
        // resumeOnStart is set only by onStop, so this restart happens only when a running timer
        // was interrupted by leaving the screen.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();//every time the user leaves their app
        // Only a running timer is stopped and marked. A timer the user paused stays paused when
        // they return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: the screen stays open and pauses until the user
        // chooses exit in the dialog.
        DialogCerrarRutina d = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A non-static inner class, so its handlers can reach the activity's interstitial ad, flags,
     * preferences and finish().
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts Cl24Act, then shows the interstitial unless the monthly flag is
                    // stored. As with the banner, the inner checks do nothing more.
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));

                    //modal ad:
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //create code if user has subscribed for monthly full type packs

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //create code if user has subscribed for biyearly full type packs

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //create code if user has subscribed for yearly full type packs

                            }
                        }

                    } else {
                        //Mostrar modal ad:
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish(), so the pending tick cancels the timer and
                    // onStop does not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The timer stays paused until the screen's own continue
            // button is pressed.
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
     * Builds the request the same way as the banner, with the same test device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Banner (ad01):
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the banner triggers nothing
        // further.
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
        // mBottomBanner is set in onCreate even when the banner is hidden, so resume and pause are
        // forwarded in either case.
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
        // Releases the AdView when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

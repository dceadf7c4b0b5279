/*
 * Runs one timed exercise step of a workout circuit. It shows the exercise's title and animated
 * GIF, counts down 35 seconds with a text readout and a progress bar, and then opens the following
 * rest screen. A single CountDownTimer field is shared by the start-up code, the continue button
 * and the lifecycle hooks. Pausing sets isPaused or isCanceled so that the next tick cancels the
 * timer, while timeRemaining keeps the last remaining milliseconds for a later resume. Voice
 * prompts and the whistle are switched by the "voz" and "pito" default preferences, and ads are
 * hidden or loaded from subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Test device identifier added to both the banner request and the interstitial request built
     * in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //View
    private GifImageView gifImageView;

    //variables
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise. The running timer checks it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, by the arrows or the exit dialog. Like isPaused,
     * it makes the timer cancel on its next tick, and while it is true onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * a fresh timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences, read for the "voz" (voice) and "pito" (whistle) switches.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets the timer length and is also the divisor in the progress
     * formula.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //PREFERENCIESK
    public static final String PREF_FILE= "MyPrfDB";

    //admob
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        SharedPreferences pref = getPreferenceObject();
        boolean value = pref.getBoolean(itemID, false);

        return value;
    }

    /**
     * commit() writes synchronously, so the flag is stored by the time this method returns.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        // Add preferences for subscribe item
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemID, value);
        editor.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced. A rotation would recreate the activity, and onCreate would then
        // restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //ejercicioActual
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";
        ejercicioNext = getResources().getString(R.string.man_m1_1);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_08);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole GIF asset into memory for the GIF view. If the asset cannot be
            // opened, the view stays empty and the rest of the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //datos para enviar
        final String titu = ejercicioName; final String des = ejercicioDesc; final String gifName = ejercicioGif; final String videoId = ejercicioVideo;

        ImageView imageView1 = findViewById(R.id.ejer13);
        imageView1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the details screen pauses the animation and the countdown. The timer stops at
        // its next tick and stays stopped until the continue button is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //parar Animacion
                gifImageView.stopAnimation();
                isPaused = true;

                //intent
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                //enviar datos
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds: the first countdown starts at 35000 ms, and the progress formula divides by
        // 35 * 10 = 350.
        duration = Integer.parseInt("35");//time

        ImageView imageView7 = findViewById(R.id.buttonInfoClases);
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //parar Animacion
                gifImageView.stopAnimation();
                isPaused = true;
                //dialog
                DialogInfoSuperSet dialogInfoSupersets = new DialogInfoSuperSet(MainActivity13.this);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // When the stored monthly flag is true the banner is hidden; otherwise the banner ad is
        // requested.
        boolean remove_ads_item = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (remove_ads_item) {
            mBottomBanner.setVisibility(View.GONE);

            remove_ads_item = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (remove_ads_item) {
                mBottomBanner.setVisibility(View.GONE);

                remove_ads_item = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (remove_ads_item) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gif start
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked remaining time. The old timer is cancelled first,
                // so two timers never update the same views.
                long countDownMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDownMillis, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Turns the remaining milliseconds into a percentage of the full
                            // duration. With 35 s, l = 35000 gives 35000 / 350 = 100, and l =
                            // 17500 gives 50.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            // Paused or cancelled, so the timer stops. timeRemaining keeps the
                            // value from the previous tick, so up to about 100 ms is counted again
                            // on resume.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" preference was never set.
                if (sharedPref.getBoolean("voz",true)){
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

            }
        });

        //pause
        ImageView pause = findViewById(R.id.pausa);
        // Pausing does not cancel the timer here; the timer's own next tick sees isPaused and
        // cancels it.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
                isPaused = true;
            }
        });

        //left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer still running cancels itself on
                // its next tick and never reaches onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String start = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // Spoken text is the pause prefix followed by the current exercise's name,
                    // because the left arrow goes to the rest screen before this exercise.
                    String name = start + ejer;

                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(MainActivity13.this,Pause_13.class);
                startActivity(i);
                // overridePendingTransition(0,0) removes the switch animation. finish() drops this
                // screen from the back stack, so back does not return to it.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String start = getResources().getString(R.string.pausa);
                    // The right arrow skips ahead, so it announces the next exercise, just as a
                    // finished countdown does.
                    String ejer = ejercicioNext;
                    String name = start + ejer;

                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(MainActivity13.this,Pause_14.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView imageView2 = findViewById(R.id.buttonClose);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog object shows the dialog at once; the countdown is then
                // paused behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageView3 = findViewById(R.id.buttonShare);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar, whose progress falls from 100 toward 0, drains from the
        // opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before any click can arrive, because every click handler that speaks relies on
        // ttsManager being set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, updated every 100 ms.
        long countDownMillis = (duration) * 1000;

        countDownTimer = new CountDownTimer(countDownMillis, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, the next one is requested so that another can be
        // shown later.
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
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after returning from
        // the details screen or the share chooser.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's code to start a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. A countdown the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //back
    @Override
    public void onBackPressed(){
        // Back does not leave directly; it opens the confirm dialog and pauses the exercise.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //dialog
    private class DialogCerrarRutina {
        /**
         * The close and continue buttons only dismiss the dialog, leaving the exercise paused
         * until continue is pressed on the main screen. The exit button returns to the workout's
         * overview activity.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses the dialog the same way the
            // continue button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overview activity is started first. The interstitial is then shown only
                    // when the monthly flag is false, and isCanceled keeps onStop from scheduling
                    // a resume.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno1.class));
                    boolean remove_ads_item = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (remove_ads_item) {
                        remove_ads_item = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (remove_ads_item) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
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
            dialog.show();
        }
    }

    /**
     * Runs when the timer completes without being paused or cancelled, and leads to the same rest
     * screen as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle also defaults to on when the "pito" preference is unset.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String end = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            String name = end + ejer;

            ttsManager.initQueue(name);
        }

        //intent
        Intent i = new Intent(MainActivity13.this,Pause_14.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device; the listener's callbacks take no
        // action.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity even when it is hidden because of a
        // subscription.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Called once from onCreate and again after every interstitial close, so the shared
     * mInterstitialAd is reloaded in place.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}

/*
 * Runs one timed superset exercise screen: it shows the exercise title and an animated GIF from
 * assets, counts down 35 seconds with a timer ticking every 100 ms, and then opens the next pause
 * screen. Buttons never stop the timer directly; they set the isPaused and isCanceled flags, and
 * the next tick cancels the timer while timeRemaining keeps the last ticked value for resuming.
 * The continue button, onStart and onStop work together so a timer interrupted by leaving the app
 * restarts from timeRemaining. Voice cues and the whistle follow flags in the default preferences,
 * while the ads follow a subscription flag kept in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioNext;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets both the starting timer length and the divisor that
     * scales remaining milliseconds to the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, close and back; a running timer sees it on its next tick and cancels
     * itself, so the countdown can stop up to 100 ms after the click.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (skip, back to previous, exit), so no further tick updates
     * the views even if a timer callback is still pending.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a tick that ran unpaused; the continue button
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB"; //SharedPreferences file name
    private SharedPreferences getPreferenceObject(){

        // Mode 0 is MODE_PRIVATE; this file is separate from the default preferences read later
        // for the voice and whistle flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

//Get Preference Editor object using this method
    private SharedPreferences.Editor getPreferenceEditObject(){

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

//Now simply use shared preference methods to store data using key and values
    //For eg: To retrieve Subscribe item value
    public boolean getSubscribeItemValueFromPref(String key) {

        SharedPreferences myPrefs = getPreferenceObject();

//Single line is enough to fetch data & returns false if data for key is not found.....
        return myPrefs.getBoolean(key, false);
    }

    //To save value for "Has subscribe item" as true or false
    public void saveSubscribeItemValueToPref(String key,boolean value) {

        SharedPreferences.Editor edit = getPreferenceEditObject();

        // commit writes synchronously on the calling thread, so the value is on disk when this
        // method returns.
        edit.putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m3_24);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_24);
        ejercicioGif  = "man_m3_24.gif";
        ejercicioVideo  = "89Qpzf1X1Oc";

        ejercicioNext = getResources().getString(R.string.man_m3_15);

        ImageView clase_ejer_img = findViewById(R.id.image);

        clase_ejer_img.setImageResource(R.drawable.clases_b_03);

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Codigo para gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the app's assets as a whole byte array; if opening or reading
            // fails, the view is left without an animation and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies let the anonymous click listener below pass these values as extras to the
        // detail screen.
        final String titulo_ejerc = ejercicioName;
        final String desc_ejerc = ejercicioDesc;
        final String gif_ejerc = ejercicioGif;
        final String video_ejerc = ejercicioVideo;
        ImageView clase_ejer1 = findViewById(R.id.ejer7);
        clase_ejer1.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the timer does not resume on its own after returning from the
                // detail screen, because onStop only arms resumeOnStart when the countdown was
                // still running.
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);

                intent.putExtra("titulo", titulo_ejerc);
                intent.putExtra("desc", desc_ejerc);
                intent.putExtra("gif", gif_ejerc);
                intent.putExtra("video", video_ejerc);


                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 35 seconds, giving a 35000 ms countdown below.
        duration = Integer.parseInt("35");

        ImageView infor = findViewById(R.id.buttonInfoClases);
        infor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet infDialog = new DialogInfoSuperSet(MainActivity7.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Hide the banner for subscribers
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is loaded only when the subscription flag under SubsActivity.monthlyId is
            // false in the private preferences file.
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
        }


        ImageView preButton = findViewById(R.id.continuar);
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer starts from the time the last running tick stored. The old timer is
                // cancelled first.
                long duration2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration2, 100) {


                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: remaining milliseconds divided by
                            // duration times 10, so the value drops from 100 toward 0 as time runs
                            // out.
                            int sec = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(sec);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

            }
        });
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
                // The flag is set after the stop so the currently scheduled tick is the one that
                // cancels the timer and freezes timeRemaining.
                isPaused = true;
            }
        });

        ImageView atrasButton = findViewById(R.id.left);
        atrasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String body = ejercicioName;

                    ttsManager.initQueue(text + body);
                }
                // Going back opens Pause_7 and announces this same exercise, while skipping
                // forward opens Pause_8 and announces the next one.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes this screen so returning from the pause screen does not land back
                // on a stopped timer.
                finish();
            }
        });


        ImageView saltarButton = findViewById(R.id.right);
        saltarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String body = ejercicioNext;

                    // Skipping announces the same text as a natural finish but leaves out the
                    // whistle.
                    ttsManager.initQueue(text + body);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //Boton Cerrar activity
        ImageView button = findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is built and shown inside the constructor, so the instance is not
                // kept.
                DialogCerrarRutina cdd = new MainActivity7.DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Boton Compartir resultado/rutina
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }

        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction from its default
        // fill.
        progressBar.setRotation(180F);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Created after the click listeners are set but before the first timer starts, so ticks
        // and handlers that speak find it ready.
        ttsManager.init(this);


        // 35 seconds times 1000 gives 35000 ms, the starting length of the countdown.
        long duration2 = duration * 1000;

        countDownTimer = new CountDownTimer(duration2, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining milliseconds are scaled to the bar by dividing by duration times
                    // 10; with 35 s that is 350, so 35000 ms gives 100, 17500 ms gives 50 and the
                    // last ticks give 0. The text shows whole seconds, so 17500 ms displays 17.
                    int sec = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(sec);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();
        //Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //Listen for when the ad closes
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
        // The GIF restarts on every return to the foreground, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so the timer is rebuilt from
            // timeRemaining and the "continue" voice cue plays as if the user had tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running when the screen stops is marked for automatic resume; a
        // countdown the user had paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly; it pauses and asks through
     * the close dialog instead.
     */
    public void onBackPressed() {

        MainActivity7.DialogCerrarRutina cdd = new MainActivity7.DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        // The bar is zeroed because the last tick may have stopped above 0 before the timer
        // reached its end.
        progressBar.setProgress(0);

        // The whistle is on unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String body = ejercicioNext;

            ttsManager.initQueue(text + body);
        }

        // A finished exercise always continues to Pause_8, the same target as the skip button.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The built request registers DEVICE_ID with addTestDevice; the same setup is used again
        // for the interstitial.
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

        if (mBottomBanner != null) {
            // The banner's pause and resume follow the activity's onPause and onResume, and it is
            // destroyed with the activity.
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
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Wraps a confirmation dialog for leaving the routine; it exists only to build and show that
     * dialog from its constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with Back or an outside tap,
            // which leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            final Button cSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button cContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });


            cSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started before the interstitial is shown, so the ad,
                    // when it appears, covers the routine screen.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));

                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        mInterstitialAd.show();

                    }
                    // Marked canceled so a tick still pending before finish completes does not
                    // update the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            cContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the countdown; the user still has to press the
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}

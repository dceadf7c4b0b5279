/*
 * Runs one timed exercise of a superset workout. It loads the exercise's GIF from assets, counts
 * down 35 seconds with a rotated progress bar and a seconds label, and speaks prompts through
 * TTSManager when the "voz" preference is on. The isPaused and isCanceled flags are shared by
 * every button and by the countdown, whose onTick cancels the timer as soon as either flag is set.
 * timeRemaining lets the continue button restart from where ticking stopped. Finishing the
 * countdown or pressing right opens Pause_8, pressing left opens Pause_7, and each of these
 * finishes this screen. Banner and interstitial ads are used only when none of the three
 * subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    //google adds
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Bottom banner: hidden in onCreate for subscribers, otherwise loaded by setUpBottomBanner,
     * and paused, resumed and destroyed along with the activity.
     */
    private AdView mBottomBanner;
    /**
     * Full-screen ad, loaded in onCreate and reloaded after each close so the exit dialog can show
     * it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Created in onCreate before the first countdown starts; every spoken prompt, including those
     * from click handlers, goes through it.
     */
    private TTSManager ttsManager = null;

    // subscribe
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags live in a file only this app reads.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing flag counts as no subscription and
     * ads stay enabled.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    // variables rotación
    private boolean isPaused = false;
    /**
     * Set when the user leaves the exercise by left, right or exit. Like isPaused, it stops the
     * timer at its next tick, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The continue button builds its new timer from
     * this value, so pausing and continuing keeps the elapsed time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it; a timer the user
     * paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    //GIF
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; both timers scale the progress by it.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String

            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicioNext;

    //////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Superset layout; the activity's views found below by id belong to it.
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //Init Datos
        ejercicioName = getResources().getString(R.string.man_m1_24);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_24);
        ejercicioGif = "man_m1_24.gif";
        ejercicioVideo = "MbcGvCkS6js";
        ejercicioNext = getResources().getString(R.string.barra_m1_4);
        ////Datos...........................................................///////
        //Texto y Foto superior. Ejercicio, desc
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_01);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF.............................................................///////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            // Reads the whole asset into memory because the GIF view takes raw bytes. If reading
            // fails, the catch leaves the view without animation and the rest of onCreate still
            // runs.
            byte[] decodedString = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(decodedString);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        //Para Video
        final String title = ejercicioName;
        // Final copies so the anonymous click listener below can capture them for the detail
        // screen.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // TIPO DE EJERCICIO



        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);


        //Boton
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation(); //paro gif
                // The flag makes the countdown cancel itself on its next tick, so the timer is
                // halted while the detail screen is open; it starts again only through the
                // continue button.
                isPaused = true; //  Para rotación
                // *********** hace intent *******
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ///Sound................................................................///////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         * Timmer................................................................///////////////////////
         */

        //onCreate
        duration = Integer.parseInt("35");

        //informacion de supersetbutton
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so creating it is all that is
                // needed.
                new DialogInfoSuperSet(MainActivity7.this);

            }
        });

        ////////////////
        // Google Add  //
        ////////////////
        // Add Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Three nested checks: the banner is hidden if any one of the monthly, biyearly or yearly
        // flags is true, and loaded only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }


        // continuar....
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags must be cleared before the new timer starts, because its first tick
                // checks them and would otherwise cancel it at once.
                gifImageView.startAnimation(); //continua gif
                isPaused = false;  // Para rotación
                isCanceled = false; // Para rotación
                // *********** count down de timer *******
                long mCountdownInterval = timeRemaining;
                // Cancels any timer still referenced, so two countdowns never update the views
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mCountdownInterval, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34,950 ms shows as 34.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Dividing by duration × 10 maps the remaining time onto 0–100 of the
                            // full length. With 35 seconds the divisor is 350, so 35,000 ms gives
                            // 100 and 17,500 ms gives 50.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));  // if divided by 1000, could be less than 100
                            progressBar.setProgress(progress);
                            // Stored on every tick, so a later pause leaves the timer's position
                            // here for the next continue.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // *********** sound de timer ***///
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created at the end of onCreate, before any click can run, so
                    // it is already set here.
                    ttsManager.initQueue(sonido);}
            }
        });

        //Para el botón pausa............................................///////
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);}
                // Only the flag stops the timer. The running countdown sees it on its next tick,
                // at most 100 ms later, and cancels itself while keeping timeRemaining.
                isPaused = true;  //  Para rotación
            }
        });

        //Para el botón left............................................///////
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; //  Para rotación
                // Both flags are set, so the old timer stops on its next tick and onStop, which
                // runs after finish, does not mark the timer for a resume.
                isCanceled = true; //  Para rotación
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    // Announces this exercise's name, while the right button and the finished
                    // countdown announce ejercicioNext.
                    ttsManager.initQueue(sonido + ejercicioName);}
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero animation resources switch screens with no transition; finish removes this
                // screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Para el botón Right............................................///////
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; //  Para rotación
                isCanceled = true; //  Para rotación
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    // Mirrors the left button but moves forward: the next exercise's name is
                    // spoken and Pause_8 opens, matching what happens when the countdown ends.
                    ttsManager.initQueue(sonido + ejercicioNext);}
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // botón close
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses the workout. Its exit button finishes the activity, and
                // its other two controls just dismiss it, leaving the timer stopped until continue
                // is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true; //  Para rotación
            }
        });

        //Para el botón de compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from running out while the share chooser is on
                // top.
                isPaused = true; //  Para rotación
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareSubText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareSubText);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ///TIMMER/////////////////////Progressbar.........../////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //sound
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, so the end-of-countdown prompt has an engine
        // to use.
        ttsManager.init(this);
        // *********** count down de timer *******
        long startTime = duration * 1000;
        long interval = 100;
        // First run: a duration of 35 gives startTime 35,000 ms, ticking every 100 ms, with the
        // same tick logic as the continue button's timer.
        countDownTimer = new CountDownTimer(startTime, interval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Runs only if the timer reached zero without being cancelled, since onTick
                // cancels it once a flag is set.
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading on close keeps an ad ready for the next time the exit dialog shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    // gif

    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue button, so the same flag reset and the timer
            // restart from timeRemaining are used.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; it is cancelled directly here rather than
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Para el botón salir............................................///////
    public void onBackPressed() {
        // Back does not leave directly; it pauses the workout and asks through the exit dialog.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true; //  Para rotación
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity){

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, as the close icon and the
            // continue button do, leaving the workout paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView mImageView=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mButtonOne=(Button) dialog.findViewById(R.id.buttonSalir);
            Button mButtonTwo=(Button) dialog.findViewById(R.id.buttonContinuar);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            mButtonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the level's class list as the exit target.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityNivel_2.class);
                    startActivity(intent);

                    // the interstitial is shown only to users without a subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    }
                    else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        }
                        else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                            else {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Marks the timer as cancelled, so its next tick stops it and onStop does not
                    // schedule a resume after finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            mButtonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /////////////////////////////////////////////////
    //*************reset temporizador*****************
    //////////////////////////////////////////////////

    //Fin sonido del ejercicio............////////////////////////////////
    private void onCountdownFinish() {
        // Reset progress bar
        progressBar.setProgress(0);
        // Play alert sound if enabled
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless the "pito" preference is turned off; both sound preferences
            // default to on.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voz del ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String sonido = getResources().getString(R.string.pausa);
            // The spoken text is the pause phrase joined directly to the next exercise's name,
            // with no separator added here.
            ttsManager.initQueue(sonido  + ejercicioNext);}
        // Open Pause activity
        Intent intent = new Intent(this, Pause_8.class);
        // The finished countdown always leads to Pause_8, the same target as the right button.
        startActivity(intent);
        //Para sin efecto transition entre las activitys
        overridePendingTransition(0, 0);
        finish();
    }

    /////////////////////////////////////////////////
    //*************google add  Banner*****************
    //////////////////////////////////////////////////


    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, then loads it into the
        // banner; the listener's callbacks do nothing.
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
            // mBottomBanner is set in onCreate even for subscribers, so the banner follows the
            // activity lifecycle whether or not it was loaded.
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

    /////////////////////////////////////////////////
    //*************google add Full page*****************
    //////////////////////////////////////////////////

    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner; called once in onCreate and again after
        // each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}

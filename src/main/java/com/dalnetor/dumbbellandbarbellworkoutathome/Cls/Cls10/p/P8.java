/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a GIF read
 * from assets, then counts down 40 seconds on a text timer and a reversed progress bar. When the
 * countdown ends it plays a whistle and speaks ejercicioName, each only if its setting is on, and
 * opens M8. Pause, continue, the arrows, the close button, Back and onStop all steer the shared
 * isPaused and isCanceled flags, which every running timer checks on each tick to stop itself.
 * Continue then builds a fresh timer from timeRemaining. Subscription booleans in a private
 * preferences file decide whether the bottom banner loads and whether an interstitial is shown on
 * exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Shows whole seconds left, written by each unpaused tick.
     */
    private TextView textView;
    /**
     * Created and initialised in onCreate, then used for every spoken cue: pause, continue, and
     * the exercise names on finish or on arrow taps.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences, read only for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also sets the progress divisor, so progress is measured
     * against the full duration even after a resume.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, Back, the arrows and onStop. Only the continue listener
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit button, so a pending tick cancels its timer
     * and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick. Continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * The current timer. It is replaced by a new instance on every continue.
     */
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /*
    * start
    * adMobStuffs
    * start
    * */
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every banner and interstitial request.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /*
    * end
    * adMobStuffs
    * end
    * */

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false for any key that was never stored, so a fresh install counts as unsubscribed
     * and ads are set up.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_ITEM)
    {
        return getPreferenceObject().getBoolean(KEY_ITEM, false);
    }

    public void saveSubscribeItemValueToPref(String KEY_ITEM ,boolean value)
    {
        // commit writes synchronously on the calling thread. Its boolean result is not checked.
        getPreferenceEditObject().putBoolean(KEY_ITEM, value).commit();
    }

    /*
    * start
    * variablesEjercicios
    * start
    * */
    String ejercicio0Name;
    /**
     * Name, description, GIF asset and video id of this screen's exercise. They are set once in
     * onCreate and read by the listeners and timers.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /*
    * end
    * variablesEjercicios
    * end
    * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Name of the previous exercise, spoken only by the left arrow before it opens M7.
        ejercicio0Name = getResources().getString(R.string.z34);
        ejercicioName = getResources().getString(R.string.z41);
        ejercicioDesc = getResources().getString(R.string.Desc_z41);
        ejercicioGif = "z41.gif";
        ejercicioVideo = "dfI5p6mjDFo";

        /*
        * start
        * comprobarEjerciciosVisibles
        * start
        * */
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        /*
         * end
         * comprobarEjerciciosVisibles
         * end
         * */

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*
        * start
        * GifAnimation
        * start
        * */
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array for GifImageView.setBytes. On an IOException the
        // catch is empty, so the view stays blank and onCreate carries on.
        InputStream inputStream = null;
        try{
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException e) {}

        /*
        * end
        * GifAnimation
        * end
        * */

        /*
        * start
        * EjercicioActivo
        * start
        * */
        ImageView ejercicio8 = (ImageView)findViewById(R.id.ejer8);
        // Marks ejer8 as the active slot. SRC_IN keeps the icon's shape (its alpha) but paints it
        // entirely in colorRojo.
        ejercicio8.setImageResource(R.drawable.ic_ejercicios);
        ejercicio8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        /*
        * end
        * EjercicioActivo
        * end
        * */

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_10);

        /*
        * start
        * rootInfo
        * start
        * */
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout buttonOpenDetailActCls = (LinearLayout)findViewById(R.id.info);
        buttonOpenDetailActCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen. The running timer cancels itself on its
                // next tick. Because isPaused is already true, onStop will not set resumeOnStart,
                // so the user must tap continue after coming back.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        final ImageView rootInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        rootInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases10NoEquip(P8.this);
            }
        });
        /*
        * end
        * rootInfo
        * end
        * */


        /*
        * start
        * adMobStuffs
        * start
        * */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //if subscription successful, ads should not be shown.

        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);//remove the ad space

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);//remove the ad space

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);//remove the ad space
                }
            }

        }else{
            //set up ads
            setUpBottomBanner();
        }

        /*
        * end
        * adMobStuffs
        * end
        * */

        /*
        * start
        * Exercise
        * start
        * */
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 40, giving a countdown of 40 × 1000 = 40000 ms.
        String keyDuration = "40";
        duration = Integer.parseInt(keyDuration);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millis = duration * 1000;
        // Starts immediately with the full duration. The same tick and finish logic is repeated in
        // the continue listener.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the next tick calls cancel instead of updating, leaving
                // the timer text, the bar and timeRemaining at their last values.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For example, with duration 40 the divisor is 400: 40000 ms gives 100, 20000
                    // ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Store the remaining time
                } else {
                    cancel(); // Stop the timer if paused or canceled
                }
            }

            public void onFinish() {
                // Both cues fire only on a natural finish. The arrows give the voice cue but never
                // the whistle.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the task's earlier activities of the
                // same affinity, unlike the plain finish used by the arrows.
                finishAffinity();
            }
        }.start();
        /*
        * end
        * Exercise
        * end
        * */

        /*
        * start
        * BorrarRutina
        * start
        * */
        ImageView buttonCerrarRutina = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses the countdown. Dismissing the dialog does not
                // resume it; that needs continue.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /*
        * end
        * BorrarRutina
        * end
        * */

        /*
        * start
        * shareToFriends
        * start
        * */
        final ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system chooser, after pausing the
                // exercise.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });
        /*
        * end
        * shareToFriends
        * end
        * */

        /*
        * start
        * botonesObjetivos
        * start
        * */
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so tapping continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any old instance, then counts down from the saved remainder. For
                // example, 12000 ms left shows 12 and a progress of 12000 / 400 = 30.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store the remaining time
                        } else {
                            cancel(); // Stop the timer if paused or canceled
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. It stops itself on its next tick, and
                // timeRemaining keeps the value from the last unpaused tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume. plain finish leaves earlier screens in the back stack,
                // unlike onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M8 as a natural finish would, but without the whistle and with
                // finish rather than finishAffinity.
                isPaused = true;
                isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*
        * end
        * botonesObjetivos
        * end
        * */

        /*
        * start
        * InterstitialAd
        * start
        * */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //request new ad when the ad is closed.
                requestNewInterstitial();

            }
        });




        requestNewInterstitial();
        /*
        * end
        * InterstitialAd
        * end
        * */

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start the GIF animation when the activity is visible
        gifImageView.startAnimation();

        // The flag is cleared first so the resume runs once per stop/start pair.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener, which passes its guard because onStop set isPaused to
            // true. It also speaks the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. A countdown the user
        // paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop the GIF animation when the activity is not visible
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Shows the same exit dialog as the close button and pauses. super is not called, so Back
        // on its own never leaves the screen.
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*
    *
    * adMobStuffs
    *
    * */
    private void requestNewInterstitial() {

        // Builds a request that registers DEVICE_ID as a test device, then loads it into the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Loads the banner with a test-device request and attaches a listener whose callbacks are
     * empty.
     */
    private void  setUpBottomBanner(){
        //Load an ad into the AdMob banner view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView, so the Activity can take
        // action when an ad has finished loading.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /*
 *
 * onREsumePauseDestroy
 *
 * */

    @Override
    public void onResume() {
        // Forwards the activity's resume, pause and destroy to the banner, guarded against a null
        // banner view.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*
    * start
    * DialogCerrarRutina
    * start
    * */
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

            // Closing or choosing continue only dismisses the dialog. The countdown stays paused
            // until the continue button on the screen is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cl10Act is started, and this activity is finished at the end.
                    startActivity(new Intent(getApplicationContext(), Cl10Act.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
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
    /*
    * end
    * DialogCerrarRutina
    * end
    * */

}

/*
 * Runs a 60-second countdown screen shown before an exercise: it shows the exercise's title, an
 * animated GIF from the app assets and a shrinking progress bar, then moves on to MainActivity12
 * when time runs out. Pausing works through shared flags: the buttons and lifecycle callbacks set
 * isPaused or isCanceled, and the running timer cancels itself on its next tick while
 * timeRemaining keeps the last live value. Continue builds a fresh timer from timeRemaining.
 * Banner and interstitial ads are shown unless a stored subscription flag says otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    //==================================================================================================================================
    // Shared Preference DB name
    //==================================================================================================================================

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the PREF_FILE store in private mode (0) and returns a fresh editor on each call, so
     * every write starts from its own editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Save InApp Billing Item Value to preference object
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes to disk before returning; its boolean success result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // Get InApp Billing Item Value from preference object
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //==================================================================================================================================
    // Global Var
    //==================================================================================================================================

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Holds the app's default preferences, a different store from PREF_FILE; the "pito" (whistle)
     * and "voz" (voice) switches are read from here.
     */
    private SharedPreferences sharedPref; // Almacena la información de las preferencias en un objeto

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share, close and back actions and by onStop; the live timer sees it
     * on its next tick and cancels itself.
     */
    private boolean isPaused=false;
    /**
     * Set by Back, Next and the dialog's exit button so a timer that is still running stops on its
     * next tick without speaking or navigating.
     */
    private boolean isCanceled=false;
    /**
     * Last millisUntilFinished seen by a tick that ran while the timer was live; Continue restarts
     * from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown; onStart reads and clears it to
     * resume automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; besides sizing the timer, it scales millisUntilFinished into a
     * progress value.
     */
    private int duration;

    //==================================================================================================================================
    // Del Main oncreat
    //==================================================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BLOCK ORIENTATION
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The orientation lock is requested before the layout is inflated, so the screen is built
        // once in portrait.
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Holds the same string resource as ejercicioName; Back speaks this value when it leaves
        // for MainActivity11.
        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        // Asset file name loaded into the GIF view below and also passed to the detail screen.
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";

        //==================================================================================================================================
        // Nombre Ejercicio
        //==================================================================================================================================

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //==================================================================================================================================
        // Load Gif
        //==================================================================================================================================

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The asset is read fully into memory and handed to the view as bytes. If opening or
        // reading fails, the view stays empty and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {

        }

        //==================================================================================================================================
        // Ejercicios Icons
        //==================================================================================================================================

        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the red colour resource.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        //==================================================================================================================================
        // Block Info
        //==================================================================================================================================

        final String tit = ejercicioName;
        // Final copies are taken so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String vid = ejercicioVideo;

        // Tapping the info block pauses the countdown and opens DetailActCls with the title,
        // description, GIF name and video id as extras. Nothing resumes automatically on return;
        // the user must press Continue.
        LinearLayout infoVid = (LinearLayout) findViewById(R.id.info);
        infoVid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent nextScreen = new Intent(Pause_12.this, DetailActCls.class);
                nextScreen.putExtra("titulo", tit);
                nextScreen.putExtra("desc", desc);
                nextScreen.putExtra("gif", gif);
                nextScreen.putExtra("video", vid);
                startActivity(nextScreen);
            }
        });

        //==================================================================================================================================
        //Google Ads
        //==================================================================================================================================

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. If it is true, the banner is hidden and the
        // nested checks hide it again. If it is false, an ad is requested whatever the other two
        // flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        //==================================================================================================================================
        // Preparate
        //==================================================================================================================================

        TextView txtPausa = (TextView)findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        //==================================================================================================================================
        //PROGRESS BATRUN
        //==================================================================================================================================

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing a fixed "60" gives duration = 60, so the timer below starts at 60 × 1000 = 60000
        // ms.
        String secs = "60";

        duration = Integer.parseInt(secs);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty in the reverse direction as the progress
        // value falls.
        progressBar.setRotation(180);      //Hacia atras
        textView = findViewById(R.id.timer);

        // Init text to speech manager
        ttsManager = new TTSManager();
        // TTS is initialised here, well before onFinish or any button queues speech with
        // initQueue.
        ttsManager.init(this);

        // duration × 1000 is computed in int and then widened; at 60 seconds this gives 60000, far
        // below int overflow.
        long millisInFuture = duration * 1000; // duracion en milisegundos
        long countDownInterval = 100; // intervalo decrementing de 100 miliseconds

        //==================================================================================================================================
        // INFO
        //==================================================================================================================================

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The dialog object is only constructed here; the countdown stays paused until
                // Continue is pressed.
                DialogInfoWeider dialogInfo = new DialogInfoWeider(Pause_12.this);
            }
        });

        //==================================================================================================================================
        // Call TIMER
        //==================================================================================================================================

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            // The timer is started at the end of this expression, so ticks begin during onCreate.
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);

                    // Dividing by duration × 10 maps the full time to 100. With duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Only ticks that run while live update timeRemaining, so a paused or
                    // cancelled timer keeps the last value that was shown.
                    timeRemaining = millisUntilFinished;
                }
                else{
                    // The pause is detected on the first tick after a flag is set, so up to one
                    // 100 ms interval can pass before the timer stops.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the preference was never saved: a whistle first,
                // then the exercise name is queued for speech.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent Act12 = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(Act12);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity. Back from the exercise screen therefore does not
                // return here.
                finishAffinity();
            }

        }.start();


        //==================================================================================================================================
        // Bt Close
        //==================================================================================================================================

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirm dialog is shown first, then the animation and countdown are paused.
                // Dismissing the dialog leaves the countdown paused until Continue.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //==================================================================================================================================
        // Bt Share
        //==================================================================================================================================

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sends a plain-text share through the system chooser. The countdown is paused
                // first because the chooser covers the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //==================================================================================================================================
        // Bt Continue
        //==================================================================================================================================

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue announces itself by voice when the "voz" setting is on, and also runs
                // when onStart simulates a click.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused=false;

                isCanceled=false;

                // The old timer is cancelled before being replaced, so two timers never tick into
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down from timeRemaining but keeps scaling progress by the
                // full duration. For example, resuming at 30000 ms restarts the bar at 50, not at
                // 100.
                countDownTimer = new CountDownTimer(timeRemaining , 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent Bt11 = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(Bt11);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //==================================================================================================================================
        // Bt Pause
        //==================================================================================================================================

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only sets the flag; the timer object is cancelled by its own next tick,
                // and the spoken cue is queued when voice is on.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //==================================================================================================================================
        // Bt Back
        //==================================================================================================================================

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself and onStop does not arm
                // an automatic resume.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen. Unlike onFinish, finish() closes only
                // this activity.
                Intent Bt11 = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(Bt11);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        //==================================================================================================================================
        // Bt Next
        //==================================================================================================================================

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the countdown. It speaks the upcoming exercise's name and
                // opens MainActivity12 at once, without the whistle.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent Act12 = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(Act12);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        //==================================================================================================================================
        //GOOGLE INTERSTITIAL
        //==================================================================================================================================

        // Prepare the Interstitial Ad Behavior
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested, so a later exit from the
        // dialog has one loading or ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();

            }
        });

        // Load the first Interstitial Ad
        requestNewInterstitial();

    }

    //==================================================================================================================================
    // ON START
    //==================================================================================================================================

    @Override
    protected void onStart(){
        // The animation is restarted on every start, including the first one after onCreate, where
        // the GIF is already animating.
        super.onStart();
        gifImageView.startAnimation();
        // Clicking Continue programmatically reuses its exact resume path, including the voice
        // cue, from the saved timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //==================================================================================================================================
    // ON STOP
    //==================================================================================================================================

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. If the user had
        // already paused or left, it stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //==================================================================================================================================
    //DIALOG CANCEL
    //==================================================================================================================================

    @Override
    public void onBackPressed() {

        // The system back key is diverted to the exit dialog instead of closing the activity.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Construction shows the dialog; callers do not keep the instance. Closing or continuing only
     * dismisses it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting opens the level screen and, unless the monthly flag is set, shows the
            // interstitial. It then marks the countdown cancelled and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // The cancel flag keeps onStop from arming a resume after this activity has
                    // been finished.
                    isCanceled=true;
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

    //==================================================================================================================================
    //GOOGLE Declarar intersticial
    //==================================================================================================================================

    private InterstitialAd mInterstitialAd;

    //==================================================================================================================================
    //GOOGLE Adview Interstitial
    //==================================================================================================================================

    private void requestNewInterstitial() {
        // Each load builds a new request that registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //==================================================================================================================================
    //GOOGLE Declarar Adview Banner
    //==================================================================================================================================

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    //==================================================================================================================================
    //GOOGLE Adview Banner
    //==================================================================================================================================

    private void setUpBottomBanner() {
        // Called only from onCreate, and only when the monthly flag is false.
        AdRequest bottom_banner_request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottom_banner_request);

        // The listener is attached after loadAd is called and its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //==================================================================================================================================
    //ADView on Resume
    //==================================================================================================================================

    @Override
    public void onResume() {
        // The banner is resumed and paused along with the activity. The null checks cover the case
        // where onCreate has not assigned the view.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //==================================================================================================================================
    //ADView on Pause
    //==================================================================================================================================

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //==================================================================================================================================
    //ADView on Destruction
    //==================================================================================================================================

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // The banner is destroyed on every destroy, even when it was hidden and never loaded.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}

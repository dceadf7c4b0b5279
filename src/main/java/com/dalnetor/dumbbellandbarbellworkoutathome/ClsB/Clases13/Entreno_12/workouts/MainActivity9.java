/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a GIF read
 * from assets and a countdown that drives a seconds label and a rotated progress bar. The buttons
 * and lifecycle methods share the isPaused, isCanceled and timeRemaining fields with the timer
 * callbacks: a callback cancels itself once either flag is set, and continuing builds a new timer
 * from timeRemaining. When the countdown ends or the right button is pressed, it may whistle and
 * speak, then opens Pause_10 and finishes; the left button opens Pause_9 instead. Ads are
 * requested only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

///    Clase 13 Entreno 12
public class MainActivity9 extends AppCompatActivity {

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Private preferences file that holds the subscription flags, kept apart from the default
     * preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, used both for the first timer's length and as the progress
     * divisor in every tick.
     */
    private int duration;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Created near the end of onCreate, after the click listeners are attached; the listeners
     * reach it only when clicked, by which point it exists.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, close, share, back and onStop, and cleared only by the continue button;
     * a running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused       =  false;
    /**
     * Set when the screen is being left for another one, so ticks stop and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled     = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue starts a fresh timer from
     * this value, so stopping at 12,300 ms resumes from 12,300 ms.
     */
    private long timeRemaining     = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so onStart can restart it.
     */
    private boolean resumeOnStart = false;

    //// subs
    private SharedPreferences getPreferenceObject() {
        // Fetched through the application context on every call rather than cached.
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // The returned editor writes nothing until the caller commits it.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String KEY) {
        // A key that was never stored reads as false, so a user with no stored flag is treated as
        // not subscribed and gets ads.
        boolean KEY_VALUE = getPreferenceObject().getBoolean(KEY,false);
        return KEY_VALUE;
    }

    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // These strings feed the title, the extras for the detail screen and the spoken name of
        // the next exercise.
        ejercicioName               = getResources().getString(R.string.man_m1_16);
        ejercicioDesc               = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif                = "man_m1_16.gif";
        ejercicioVideo              = "9JRRe3zgWZE";
        ejercicioNext               = getResources().getString(R.string.man_m1_20) ;

        //IMAGEN ABAJO
        ImageView imagebottom= (ImageView)findViewById(R.id.image);
        imagebottom.setImageResource(R.drawable.clases_b_09);
        ////NOMBRE
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //INFO ANIMAACION
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is ignored and the GIF view stays
        // blank while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener can capture them.
        final String titleText = ejercicioName ;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView = (ImageView)findViewById(R.id.ejer9);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoActuLayout = (LinearLayout) findViewById(R.id.info);
        infoActuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only raises the flag; the timer stops itself on its next tick, and the user
                // resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo",titleText);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 35 seconds, so the first timer runs 35,000 ms.
        duration = Integer.parseInt("35");


        ImageView imageViewInfoClase = (ImageView)findViewById(R.id.buttonInfoClases);
        imageViewInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 dialog = new DialogInfoClase9Entreno5 (MainActivity9.this);

            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides: when it is true the banner is hidden whatever the other
        // two flags hold, and when it is false setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView imageViewContinuar = (ImageView)findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any existing timer before replacing it, so two timers never update the
                // same label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms and starts from the last saved remaining time rather than
                // from the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Scales milliseconds to a 0 to 100 range: with duration 35 the
                            // divisor is 350, so 35,000 ms gives 100, 17,500 ms gives 50 and 349
                            // ms gives 0.
                            int count = (int) (l / (duration * 10));
                            progressBar.setProgress(count);
                            timeRemaining = l;
                        }
                        else {
                            // Stops from inside the tick once paused or cancelled; timeRemaining
                            // keeps the last unpaused value for the next continue.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                ////VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView imageViewPause = (ImageView)findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //VOZ
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The announcement is queued before the flag is set, and the timer halts on its
                // next tick.
                isPaused = true;
            }
        });

        ImageView imageViewLeft = (ImageView)findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //VOZ
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from marking a resume while
                // this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String names= ejercicioName;
                    ttsManager.initQueue(text + names);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so returning from the pause
                // screen does not reopen it.
                finish();

            }
        });

        ImageView imageViewRight = (ImageView)findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //VOZ
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String names= ejercicioNext;
                    ttsManager.initQueue(text + names);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ///ShowCerrarDialog
        ImageView imageViewClose = (ImageView)findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog, so the instance is not kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // comprtir app
        ImageView imageViewShare = (ImageView)findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses the countdown while the share chooser covers the screen; it stays paused
                // until continue is pressed.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        /// PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Initialized before the timer starts, because the finish handler and buttons queue speech
        // through it.
        ttsManager= new TTSManager();
        ttsManager.init(this);
        // First countdown over the full duration; its tick and finish logic match the timer built
        // by continue.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long l) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int count = (int) (l / (duration * 10));
                    progressBar.setProgress(count);
                    timeRemaining = l;
                }
                else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // inter

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each one closes, so a later exit can show a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load happens at creation, giving the ad time to be ready when the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible; onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener, which restarts the GIF, clears both flags, rebuilds the
            // timer from timeRemaining and speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked; if the user had paused, the screen
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit dialog and pauses instead of closing the
        // screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish (){
        // Resets the bar to empty, because the last tick can leave it at a small value above 0.
        progressBar.setProgress(0);
        ////PITO
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        ////VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String names= ejercicioNext;
            ttsManager.initQueue(text + names);
        }
        // Goes to the same screen as the right button, so timing out and skipping forward end the
        // same way.
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exit confirmation dialog built and shown from its constructor; its buttons close the dialog,
     * or leave the workout for the class screen and finish this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing Back dismisses it; the countdown stays
            // paused either way.
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the layout itself show
            // through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts the class screen before the interstitial is shown, so the ad appears
                    // over the new screen.
                    startActivity(new Intent(getApplicationContext(),Clase13ActivityEntreno12.class ));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled before finishing, so any pending tick stops
                    // and onStop schedules no resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Only dismisses the dialog; the countdown restarts when the screen's continue button
            // is pressed.
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    //ADS
    private void setUpBottomBanner() {
        // Requests built with this device ID are served as test ads on that device; the listener
        // callbacks do nothing.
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

        // The null check covers a call before onCreate has looked up the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing the banner while the activity is not in the foreground lets the ad view suspend
        // its work until onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    //INTER
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void requestNewInterstitial() {
        // Uses the same test device ID as the banner; the listener set in onCreate calls this
        // again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}

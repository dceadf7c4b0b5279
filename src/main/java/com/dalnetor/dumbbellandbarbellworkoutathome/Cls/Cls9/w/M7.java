/*
 * Runs a single timed exercise screen. It shows the exercise title, an animated GIF loaded from
 * assets and a 45-second countdown with a progress bar. The timer callbacks, the click handlers
 * and the lifecycle methods share the isPaused, isCanceled and timeRemaining fields. A timer stops
 * itself on its next tick once either flag is set, and play starts a new timer from the last
 * remaining time. When the countdown ends, or the right or left arrow is tapped, the activity can
 * whistle and speak, then opens P8 or P7 and finishes. A banner and an interstitial ad are loaded
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    
    /**
     * Fixed in onCreate: the title, the description, the asset GIF file name, the id sent as the
     * "video" extra, and the name spoken when moving on to the next exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Countdown length in seconds; progress math below divides by duration * 10, so it must not be
     * zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that leaves or stops the exercise; a running timer reads it on each
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a tick still pending after navigation does not update the
     * views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; play builds its new timer from this value, so
     * the countdown resumes where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 opens the private preferences file PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Unknown items read as false, so with no stored purchase the ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    private SharedPreferences sharedPref;
    // Device ID for testing Banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so the activity is not recreated on rotation, which would
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";
        ejercicioNext = getResources().getString(R.string.z13);

        //image
        ImageView iv = (ImageView) findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_09);

        //titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into memory and handed to the view as bytes; if the asset
            // can't be opened the view simply stays empty.
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies are captured by the info listener below.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView iv2 = (ImageView) findViewById(R.id.ejer7);
        iv2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        // Stops the animation and sets isPaused before opening the detail screen. The timer
        // therefore halts on its next tick, and onStop won't schedule an automatic resume, so the
        // user must tap play after returning.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M7.this, DetailActCls.class);

                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });
        
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to a fixed 45 seconds, used as duration for both the initial timer and the
        // progress scale.
        String duraString = "45";

        duration = Integer.parseInt(duraString);

        ImageView buttonEquipment = (ImageView)findViewById(R.id.buttonInfoClases);

        // Only constructs the dialog object and keeps no reference to it; pausing here works the
        // same way as the info button.
        buttonEquipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases9NoEquip dInfoClases9NoEquip = new DialogInfoClases9NoEquip(M7.this);
            }
        });
        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch: when it is true the banner is hidden and never
        // loaded, otherwise setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView buttonplay = (ImageView)findViewById(R.id.continuar);

        // Clears both flags before the new timer is created, otherwise its first tick would see
        // isPaused and cancel it at once.
        buttonplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick value. Any earlier timer is cancelled first, so two
                // taps without a pause leave one timer running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50 and 449 ms gives 0; the bar tracks percent remaining.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }
        });

        ImageView buttonpause = (ImageView)findViewById(R.id.pausa);

        // Unlike the info button, pausing here leaves the timer object alone; the flag makes its
        // next onTick call cancel() within about 100 ms.
        buttonpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);

        // Setting both flags stops the current timer before the previous exercise opens. The
        // spoken text joins R.string.pausa with this exercise's name, and the transition animation
        // is suppressed.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String Eleft = ejercicioName;
                    texto = texto+Eleft;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView)findViewById(R.id.right);

        // Same as the left arrow, but the spoken name is ejercicioNext and the target is P8,
        // matching what onCountdownFinish does when time runs out.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String Eright = ejercicioNext;
                    texto = texto+Eright;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);

        // The dialog is created before the pause flag is set; both happen in this same click, so
        // the timer stops on its next tick whichever choice the user makes.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Created after the click listeners are attached, but still inside onCreate, so it exists
        // before any click can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long countDownInterval = 100;
        // 45 × 1000 = 45000 ms, ticking every 100 ms; this first timer starts as soon as the
        // screen is created.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 44999 ms shows "44" and the last second
                    // before finishing shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Once the interstitial is closed a fresh one is requested, so one stays loaded for the
        // next show.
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
        // Restarts the GIF every time the activity becomes visible, even if the countdown is
        // paused.
        gifImageView.startAnimation();
        // Clicking the play view reuses its handler, which resumes from timeRemaining and speaks
        // its resume text when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged for resume; a paused or cancelled one
        // stays as it is when the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown while it is
        // shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from whichever timer reaches zero. It zeroes the bar, plays the whistle unless "pito"
     * is stored false, announces the next exercise, then opens P8 and finishes.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String Eright = ejercicioNext;
            texto = texto+Eright;
            ttsManager.initQueue(texto);
        }

        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Builds a request that also registers DEVICE_ID as a test device; the listener callbacks do
     * nothing.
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
        // Guarded because findViewById can return null if the layout lacks the banner; pause and
        // resume stop and restart the banner's work while the screen is off the foreground.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * A new dialog is built and shown by each construction; nothing outside keeps the instance.
     * Close and continue only dismiss it, so the countdown stays paused until play is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog mDialog = new Dialog(context);

            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can also be closed by back or an outside tap, again leaving the
            // timer paused.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getApplicationContext();
                    // Opens the class list and finishes this activity; isCanceled below stops its
                    // timer on the next tick.
                    startActivity(new Intent(context, Cl9Act.class));

                    // Only the monthly flag matters: the interstitial is shown when it is false,
                    // and the nested checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    }else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so any tick of the paused timer that is still queued does
                    // nothing.
                    isCanceled = true;
                    mDialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }
}

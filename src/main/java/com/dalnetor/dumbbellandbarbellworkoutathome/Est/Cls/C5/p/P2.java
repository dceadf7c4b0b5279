/*
 * Runs one timed exercise screen. It shows the exercise's title and GIF, counts down 30 seconds on
 * a text label and a progress bar, and then opens M2. The pause, close, share, info, back and
 * navigation actions only set the isPaused and isCanceled flags, and the timer's next tick cancels
 * itself. Continue builds a fresh timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to pause and resume across a stop. Ads and spoken cues depend on stored
 * subscription flags and on the "pito" and "voz" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * countDownTimer is never restarted: continue cancels it and replaces it with a new instance, so
 * any code holding the old reference sees a stopped timer.
 */
public class P2 extends AppCompatActivity {

    /**
     * Equipment image slots 8 to 15 of the shared layout; onCreate hides each one and nothing here
     * uses them afterwards.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken when the left button goes back to M1.
     */
    String ejercicio0Name;

    //AdMob
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Subs
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the PREF_FILE store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously on the calling thread; its success result is dropped.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    //Wenn Voice off ist, soll gleich ohne TTS Stimme einschlaten, wenn Ton on ist, zuerst Pfeife, dann Stimme

    private boolean isPaused = false;
    /**
     * Set only by navigation and by the exit dialog; unlike isPaused, continue clears it and
     * onStop treats it as "already stopped".
     */
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick runs, and continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart resumes only what the system
     * interrupted and not a user pause.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Also the divisor base for the progress bar, so both timers must use the same duration.
     */
    private int duration; //in seconds

    //Interfaz
    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation cannot recreate the activity and restart the
        // countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Nombre ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.est_12);

        //Ejercicio

        //Nombre Ejercicio
        ejercicioName = getResources().getString(R.string.est_13);

        //Description
        ejercicioDesc = getResources().getString(R.string.Desc_est_13);

        //GIF
        ejercicioGif = "est_13.gif";

        //VIDEO
        ejercicioVideo = "7e3JrYVCCVI";

        //Ocultar equipment
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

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

        //Titulo
        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is ignored and the view stays
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imgSP2 = findViewById(R.id.ejer2);
        imgSP2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and paints it fully in colorRojo, marking
        // this slot as active.
        imgSP2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Image
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.est_clases_05);

        // Final copies let the anonymous click listener capture the values at onCreate time.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoEjercicioLayout = findViewById(R.id.info);
        infoEjercicioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; it restarts only when the user
                // presses continue, or through onStart if onStop had marked it for resuming.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden and no ad is
        // requested, whatever the biyearly and yearly flags hold; otherwise the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //THE BIG PART
        duration = Integer.parseInt("30");

        //Interface
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction, so the shrinking progress drains
        // from the other end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must run before any initQueue call in the listeners or timer callbacks below.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration*1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, close and navigation only set these flags, and the next tick, at most 100
                // ms later, cancels the timer. timeRemaining keeps the last value written before
                // that.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, e.g. 29950 ms shows "29".
                    textView.setText("" + millisUntilFinished/1000);
                    // With duration 30 the divisor is 300, so 30000 ms gives 100, 15000 ms gives
                    // 50 and 299 ms gives 0: a 0–100 scale.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when never saved, so a new user hears the whistle
                // call and the spoken name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textAct = ejercicioName;
                    ttsManager.initQueue(textAct);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from M2 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before pausing; the countdown stops on the next tick and stays paused if
                // the dialog is simply dismissed.
                DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing leaves the countdown paused; it does not resume on return unless
                // continue is pressed.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before creating the new timer, otherwise its first tick would
                // cancel it at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String textAct = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textAct);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled so a late tick cannot be mixed with the
                // restart value.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first ensures only one timer ticks and writes timeRemaining at a
                    // time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished/1000);
                            // Divides by the full duration rather than the remaining time, so
                            // after resuming at 12000 ms the bar continues from 40 instead of
                            // jumping back to 100.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textAct = ejercicioName;
                            ttsManager.initQueue(textAct);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer's next tick, within 100 ms, cancels it and
                // timeRemaining keeps the last shown value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textAct = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textAct);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well stops onStop from marking this screen for resuming
                // while M1 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textAct = ejercicio0Name;
                    ttsManager.initQueue(textAct);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Plain finish keeps the activities below on the stack, unlike the finishAffinity
                // used when the countdown ends.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M2 the same way the finished countdown does, announcing this
                // exercise's name if voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textAct = ejercicioName;
                    ttsManager.initQueue(textAct);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //ADMOB INTERSTIAL
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close so the next exit from the dialog has a fresh interstitial
        // ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load starts now so an ad may be ready by the time the user leaves through the
        // dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so the resume also speaks sn_weiter when voice is on
            // and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running countdown is cancelled directly instead of waiting for a tick, since ticks may
        // not arrive while stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; leaving goes through the
     * dialog.
     */
    public void onBackPressed() {
        DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The caller pauses the countdown; the close icon, continue button, back key and outside touch
     * only dismiss it, and only the exit button leaves.
     */
    private void DialogCerrarRutina (final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);

        final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts C5Act before this activity finishes so the user lands on the class
                // screen.
                startActivity(new Intent(getApplicationContext(), C5Act.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        }
                    }
                } else {
                    // Only users without the monthly flag see the interstitial; if no ad has
                    // loaded yet the call shows nothing.
                    mInterstitialAd.show();
                }
                // Keeps the countdown stopped before this activity is finished.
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

    private void requestNewInterstitial() {
        // Shared by the first load and every reload after the ad closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Both listener callbacks are empty, so banner events have no effect here.
     */
    private void setUpBottomBanner() {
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

    public void onResume() {
        // Forwards the resume to the banner so it restarts its ad refresh alongside the activity.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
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
}

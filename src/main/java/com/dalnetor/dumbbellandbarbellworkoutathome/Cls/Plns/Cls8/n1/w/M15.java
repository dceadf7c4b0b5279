/*
 * Runs one timed exercise screen. It shows the exercise name, a looping GIF read from assets, and
 * a 30-second countdown whose seconds and progress bar update on each tick. Pausing works through
 * flags: handlers set isPaused or isCanceled, the next tick cancels the running timer, and
 * timeRemaining keeps the last unpaused value so the resume button can build a fresh timer from
 * it. Spoken cues and a whistle depend on the "voz" and "pito" flags in the default preferences.
 * Subscription flags live in a separate preference file and decide whether a banner and an exit
 * interstitial are requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Total exercise length in seconds, set to 30 in onCreate; it sets the first timer's length
     * and is the divisor in every progress calculation.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every handler that interrupts the exercise; onTick reads it and cancels its own
     * timer, so the countdown stops on the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise through the previous button or the exit dialog; like isPaused
     * it makes the next tick cancel the timer, and only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, which the resume button passes as the
     * new timer length; it stays 0 until the first tick, so resuming before then builds a
     * zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Private preference file (mode 0) holding one boolean per subscription id, kept apart from
     * the default preferences that hold the sound flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never saved, so a user with no stored subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        return getPreferenceObject().getBoolean(skuId, false);
    }
    /**
     * commit writes synchronously, so the value is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String skuId, boolean value) {
        getPreferenceEditObject().putBoolean(skuId, value).commit();
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info class is constructed with
                // this activity.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8Nivel1 infoClases = new DialogInfoClases8Nivel1(M15.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView imageview = findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_07);
        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read whole into memory and handed to the GIF view; if opening or reading
        // fails, the exception is swallowed and the screen carries on without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Final copies let the anonymous listener below capture the values, which go to the detail
        // screen as the "titulo", "desc", "gif" and "video" extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfo1 = findViewById(R.id.info);
        buttonInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        final ImageView ejer = (ImageView) findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text "30", so duration is 30 seconds and the first timer runs 30,000
        // ms.
        duration = Integer.parseInt("30");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, since the
        // nested biyearly and yearly checks set the same GONE state, and when it is false a banner
        // request is made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }
        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels any earlier timer and builds a new one from timeRemaining, the
                // value saved by the last unpaused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 30 the divisor is 300, so 15,000 ms left gives 50 and
                            // 30,000 ms gives 100.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }   else{
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken resume cue is queued only when "voz" is on; it defaults to true when
                // the key was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String cont=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
            }
        });
        ImageView pausa=findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Pausing does not cancel the timer directly; the running timer cancels itself on
                // its next tick, and timeRemaining keeps the last value shown.
                isPaused = true;
            }
        });
        ImageView previous=findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer cancels itself, then P15 replaces this
                // screen with no transition animation and this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa=getResources().getString(R.string.pausa);
                    String nombre=ejercicioName;
                    ttsManager.initQueue(pausa+nombre);
                }
                Intent ph = new Intent(M15.this, P15.class);
                startActivity(ph);
                overridePendingTransition(0,0);
                finish();

            }
        });
        ImageView right=findViewById(R.id.right);
        // The forward arrow is hidden, so from this screen the routine can only go back or be
        // closed.
        right.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue and close buttons only dismiss it and leave isPaused true,
                // so the countdown stays stopped until the resume button is pressed.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise, then offers a plain-text store link built from the package
                // name through a chooser.
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side, so it shrinks from
        // that end as time runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech manager is created after the listeners are attached but before any of them
        // can run, because they call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);
        long countdownMillis = duration * 1000;
        // The first countdown runs duration*1000 ms with a 100 ms tick and starts straight away,
        // so the exercise begins without a button press.
        countDownTimer = new CountDownTimer(countdownMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Same computation as the resume timer: 12,000 ms left gives 12000 / 300 = 40.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }   else{
                    this.cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // Admob Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load so a later show has a fresh ad; the call at
        // the end of onCreate loads the first one.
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
        // Restarts the GIF whenever the activity becomes visible again, whether or not the
        // countdown is paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close-routine dialog and pauses the exercise.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the close-routine dialog entirely in its constructor, so callers keep no
     * reference to it; the dialog is cancelable.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task before
                    // C8ActN1 is started; the interstitial is shown only when the monthly flag is
                    // false.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C8ActN1.class);
                    startActivity(intent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as left, so a timer still running cancels itself on its
                    // next tick.
                    isCanceled = true;
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    // Temporizador
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.end);
            ttsManager.initQueue(voz);
        }
    }
    /**********************************************************************************************************
     * lo del banner
     *
     **/
    private void setUpBottomBanner() {
        // The test-device id marks requests from that one device as test requests; every other
        // device gets normal requests.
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
        // The banner follows the activity's lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy, each only when the view was found.
        super.onResume();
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
        // Cancels whichever timer is current, either the first one or the last one built by
        // resume, so its callbacks do not keep running after this screen is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a fresh request each time; it is called once during creation and again after every
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(request);
    }
}

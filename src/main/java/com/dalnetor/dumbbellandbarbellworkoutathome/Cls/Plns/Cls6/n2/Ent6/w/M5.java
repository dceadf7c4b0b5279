/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title and an animation
 * read from assets, then counts down 40 seconds on a progress bar and a seconds label. When the
 * countdown ends it whistles, speaks a cue and replaces itself with the next step screen. Most
 * buttons pause by setting isPaused, which each 100 ms tick of the running CountDownTimer checks
 * before cancelling itself; the tick saves the remaining milliseconds in timeRemaining, and
 * Continue builds a new timer from that value. onStop and onStart use resumeOnStart to pause a
 * running countdown while the screen is hidden and resume it afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends  AppCompatActivity {
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Length of the step in seconds, set to 40 in onCreate. It is the start time (times 1000) and
     * also the divisor (times 10) that turns remaining milliseconds into a 0 to 100 progress
     * value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick of whichever timer is running. isPaused alone means a resumable pause.
     * isCanceled also marks that the screen is being left, so onStop does not arm an automatic
     * resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time, in milliseconds, recorded by a tick that saw no flag set. Continue
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when it interrupted a running countdown. onStart clears it and
     * resumes.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    /**
     * This named file holds the subscription flags. It is separate from the default preferences
     * that hold the "voz" and "pito" toggles.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Each call fetches the preferences again instead of caching
     * them.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no saved subscription is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity and restarts
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the animation and pauses the countdown. The
                // dialog object is created here and not kept.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno6 infoDialog = new DialogInfoClases6Nivel2Entreno6(M5.this);
            }
        });

        // ejercicioNext names the following exercise. It is appended to the spoken cue when moving
        // forward.
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z11);

        ImageView imageBackground = (ImageView) findViewById(R.id.image);
        imageBackground.setImageResource(R.drawable.clases_06);

        TextView textViewTitle = (TextView) findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Loads the whole animation into memory for the view. If the asset can't be read, the
            // exception is swallowed: the view stays blank and the countdown still runs.
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){}

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen. The exercise data goes under the keys
                // titulo, desc, gif and video.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent d = new Intent(M5.this, DetailActCls.class);
                d.putExtra("titulo",titu);
                d.putExtra("desc",des);
                d.putExtra("gif",gifName);
                d.putExtra("video",videoId);
                startActivity(d);
            }
        });

        // Default preferences hold the user toggles "voz" (spoken cues) and "pito" (whistle). Both
        // are read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. When it is false,
        // setUpBottomBanner runs whatever the biyearly and yearly flags say. When it is true, the
        // banner is hidden, and the nested checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before the new timer starts, or its first tick would cancel it
                // at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingDuration = timeRemaining ;
                // Cancels any previous timer so that two timers never update the label or both
                // call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the full duration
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

                if (sharedPref.getBoolean("voz",true)){
                    String startText = getResources().getString(R.string.sn_weiter);
                    // Announces resumption through ttsManager, but only when voice cues are
                    // enabled.
                    ttsManager.initQueue(startText);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause stops only the animation and sets the flag. The timer cancels itself on
                // its next tick, leaving timeRemaining at the last value shown.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)){
                    String startText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(startText);
                }

                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and makes onStop skip arming a resume,
                // because this screen finishes right after.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String startText = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;

                    ttsManager.initQueue(startText + ejer);
                }

                // Goes back to the P5 screen with no transition animation and removes this screen
                // from the back stack.
                Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward works like finishing the countdown, but without the whistle or
                // a progress reset.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String startText = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;

                    ttsManager.initQueue(startText + ejer);
                }

                Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only opens the confirmation dialog and pauses. Choosing Continuar there
                // dismisses it, and the countdown stays paused until Continue is pressed.
                DialogCerrarRutina d = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill draws from the opposite end as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Tts
        ttsManager = new TTSManager();
        // ttsManager is assigned here, before the user can tap any listener registered above that
        // uses it.
        ttsManager.init(M5.this);

        // 40 × 1000 = 40000 ms. For example, at 25000 ms left the label shows 25 and the progress
        // is 25000 / 400 = 62.
        long startTime = duration * 1000;

        // Pausing only sets a flag, and the timer cancels itself on
        // its next tick, at most 100 ms later. It saves the remaining milliseconds so Continue can
        // restart from there. onFinish runs only if no tick has seen a flag set.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms left shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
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

        //Interstitial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, another is requested so a loaded ad is ready for
        // the next show.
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
        // Restarts the animation on every return, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so the countdown restarts from timeRemaining and the
            // resume cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the user had already paused or was leaving, resumeOnStart stays false and returning
        // does not restart the countdown.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, so no tick runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog and pauses, instead of leaving the screen.
        DialogCerrarRutina d = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of either timer. It empties the bar, whistles if "pito" is on,
     * speaks the next exercise if "voz" is on, then replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String startText = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;

            ttsManager.initQueue(startText + ejer);
        }

        Intent i = new Intent(M5.this, P6.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation in its constructor and keeps no reference to the
     * dialog, so callers only construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like Continuar, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            ColorDrawable d = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(d);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Salir opens the class screen and shows the interstitial only when the
                    // monthly flag is false. It sets isCanceled so onStop does not arm a resume,
                    // then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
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
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request that marks the listed device as a test device. The
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final String BAN_DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(BAN_DEVICE_ID)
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
    /**
     * Forwards the activity lifecycle to the AdView so the banner pauses while the screen is not
     * in the foreground. The null checks guard against a layout without the view.
     */
    @Override
    public void onResume() {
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
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Called once in onCreate and again after each interstitial closes. The request marks the same
     * test device as the banner's.
     */
    private void requestNewInterstitial() {
        final String IN_ADS_DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(IN_ADS_DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

}

/*
 * Runs one timed step of a workout sequence. It shows the exercise title and an animated GIF read
 * from assets, then counts down 20 seconds with a progress bar and a number. When the countdown
 * ends, or the right arrow is tapped, it moves on to M2; the left arrow goes back to M1. Pausing,
 * the info screens, the close dialog and the back key all stop the GIF and set isPaused, which
 * makes the running timer cancel itself on its next tick. The continuar button builds a new timer
 * from timeRemaining, and onStop and onStart reuse that same pause and continue path across
 * backgrounding. Subscription flags stored in MyPrfDB decide whether banner and interstitial ads
 * are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.C9ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.DialogInfoClases9Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags; it is separate from the
     * default preferences read into sharedPref, which hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context opens the same file
        // whichever component calls.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been written, so a missing flag reads as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item,false);
    }
    /**
     * commit() writes synchronously, so the flag is persisted before this method returns.
     */
    public void saveSubscribeItemValueToPref(String item,boolean value){
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Every onTick checks both flags, and setting either makes the running timer cancel itself at
     * its next tick, within about 100 ms. isCanceled also marks that the screen is being left, so
     * onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. continuar restarts from this value, so a pause
     * loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes an interrupted
     * countdown but never one the user paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //////////// COMUNES /////////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel3(P2.this);
            }
        });

        // ejercicio0Name is spoken when going back to M1; ejercicioName is the title and is spoken
        // when moving on to M2.
        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = this.findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array. If opening
        // or reading fails, the exception is swallowed, the image stays blank and the countdown
        // still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }


        ImageView image3 = findViewById(R.id.ejer2);
        image3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and paints all of its visible pixels in the red
        // color resource.
        image3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image4 = findViewById(R.id.image);
        image4.setImageResource(R.drawable.clases_07);

        //////////////////////////////////////////////////////////CLICKS COMUNES - INFO EJERCICIOS//////////////////////////////////////////////////////////////
        final String title = ejercicioName, desc = ejercicioDesc,
                gifName = ejercicioGif, video = ejercicioVideo;
        LinearLayout action_info = findViewById(R.id.info);
        action_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // under the keys titulo, desc, gif and video. The countdown stays paused on return
                // until continuar is tapped.
                Intent intent = new Intent(P2.this, DetailActCls.class);
                //  obtener datos
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //////////////////////////////////////////////////////////FIN CLICKS COMUNES//////////////////////////////////////////////////////////////
        //////// BANNERS /////////////////////////////////////////////////////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The outcome rests on the monthly flag alone. When it is true the banner is hidden
        // whatever the inner checks find; when it is false an ad is requested for the banner.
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

        //////////// TIMER /////////////////////////////////////////////////////////////////////////////////////////
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. It is also the base of the progress divisor, so the bar
        // keeps a 0 to 100 scale for any value here.
        duration = Integer.parseInt("20");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds becomes 20000 ms, and the timer ticks every 100 ms.
        final long duration1 = duration * 1000;

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration1, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19950 ms shows 19 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration*10) maps the remaining time onto 0 to 100. With duration
                    // 20 the divisor is 200, so 20000 ms gives 100, 10000 ms gives 50 and 150 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping from inside the tick is how a pause or exit takes effect.
                    // timeRemaining is not updated on this path, so it keeps the last unpaused
                    // value.
                    cancel();
                }
            }

            public void onFinish() {
                // Both switches default to true, so with no saved settings the whistle and the
                // voice are on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                // Passing 0, 0 suppresses the transition animation between steps.
                P2.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so back from M2 does not return to earlier screens.
                P2.this.finishAffinity();
            }
        }.start();
        //////// COMUNES /////////////////////////////////////////////////////////////////////////////////////////
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears at once. Pausing here lets the current timer cancel itself on
                // its next tick while the user decides.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser. The
                // countdown is paused and stays paused on return.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue path, also triggered from onStart. It resumes the GIF, clears both
                // flags and builds a fresh timer from timeRemaining, because the old timer has
                // cancelled itself.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duration1 = timeRemaining;
                // Cancelling the previous timer first keeps two timers from updating the display
                // and both reaching onFinish, for example when continuar is tapped while the
                // countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer, but its length is the remaining
                // time. Progress still divides by duration*10, so the bar continues where it
                // stopped: 12000 ms left resumes at 60.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration1, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Ends the step the same way as the first timer: optional whistle and voice,
                    // then M2 with finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P2.this, M2.class);
                        startActivity(i);
                        P2.this.overridePendingTransition(0, 0);
                        P2.this.finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops at its next tick. The pause phrase is
                // spoken when voice is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes any remaining tick cancel the timer, and
                // onStop then sees isCanceled and does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P2.this, M1.class);
                startActivity(i);
                P2.this.overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the end of the countdown, which uses
                // finishAffinity.
                P2.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skipping forward goes to the same M2 as the end of the countdown and announces
                // ejercicioName.
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                P2.this.overridePendingTransition(0, 0);
                P2.this.finish();
            }
        });
        //////// BANNERS /////////////////////////////////////////////////////////////////////////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next show() from the close dialog.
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
        // onStart also runs right after onCreate, when resumeOnStart is false and only the GIF
        // restarts. The GIF restarts even after a user pause, while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continuar click so resuming goes through the same code, including the
            // spoken resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. If the user had already paused or left,
        // resumeOnStart stays false, so returning does not undo that choice.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the confirmation dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Requests register DEVICE_ID as a test device; the same builder is used for the
        // interstitial below.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view receives the activity's resume, pause and destroy calls so it can
        // resume, pause and release its work along with the screen.
        if (mBottomBanner != null){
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
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
    /**
     * Called once from onCreate and again by the interstitial's listener after each close.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //////// DIALOG CERRAR RUTINA /////////////////////////////////////////////////////////////////////////////////////////
    private class DialogCerrarRutina {
        /**
         * Builds and shows a confirmation dialog with no title and a transparent window
         * background, so only the layout's own shape is visible. Being cancelable, it also closes
         * on back or an outside tap, which leaves the countdown paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown resumes only through
                    // continuar.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit closes this activity and its affinity siblings below it, opens C9ActN3,
                    // and shows the interstitial only when the monthly flag is false.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C9ActN3.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as left, so the onStop that follows does not arm
                    // resumeOnStart.
                    isCanceled = true;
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
    }//////// FIN DIALOG CERRAR RUTINA /////////////////////////////////////////////////////////////////////////////////////////
}

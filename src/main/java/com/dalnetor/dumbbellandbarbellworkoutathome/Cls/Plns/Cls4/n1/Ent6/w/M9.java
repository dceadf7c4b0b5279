/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise's title and an
 * animated GIF loaded from assets, then counts down 40 seconds as a seconds label and a rotated
 * progress bar; at zero, or on the right arrow, it moves to P10, and the left arrow moves to P9.
 * Pause, info, share and close actions set isPaused, which makes the running timer's onTick cancel
 * itself, and only the continuar button or onStart builds a new timer from the saved
 * timeRemaining. Voice prompts and a whistle depend on default shared preferences, while banner
 * and interstitial ads are skipped when any of three subscription flags in a separate preference
 * file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Created in onCreate only after the click listeners are registered, so those listeners reach
     * it only when clicked, after onCreate has finished.
     */
    private TTSManager ttsManager = null;
    /**
     * Checked by every onTick; once true, the timer cancels itself on its next tick, and nothing
     * clears it except the continuar handler.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar restarts a fresh timer from this
     * value, so a pause loses at most one 100 ms tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart resumes it; a
     * countdown paused by the user stays paused.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; both the timer length and the progress scaling are derived from
     * it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this private file, separate from the default preferences read
     * into sharedPref for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeId, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeId,boolean status){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stopping the GIF and pausing here means that closing the info dialog
                        // leaves the exercise paused until continuar is pressed.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases4Nivel1Entreno6(M9.this);
                    }
                }
        );

        // Final copies of the exercise fields, because the anonymous click listener below captures
        // them for the detail screen's extras.
        final String titu;
        final String des;
        final String g;
        final String v;

        ejercicioName = getResources().getString(R.string.z32);
        titu = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        des = ejercicioDesc;
        ejercicioGif = "z32.gif";
        g = ejercicioGif;
        ejercicioVideo = "PCZJbQdYpsI";
        v = ejercicioVideo;
        ejercicioNext = getResources().getString(R.string.z64);


        ImageView imageView4 = (ImageView) findViewById(R.id.image);
        imageView4.setImageResource(R.drawable.clases_04);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF file is read into memory and handed to the view as bytes; if the asset
        // cannot be opened, the animation view simply stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }


        final ImageView ejerM9 = (ImageView) findViewById(R.id.ejer9);
        ejerM9.setImageResource(R.drawable.ic_tool_8);


        final LinearLayout info;
        info = findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so durationInMillis below is 40000.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if the monthly, biyearly or yearly flag is true; only when all
        // three are false is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before cancelling, because a running timer would otherwise keep updating
                // timeRemaining.
                long remaining = timeRemaining;
                // Cancels any existing timer so two timers never tick the same views; pressing
                // continuar while the countdown is running therefore restarts from the last tick
                // rather than stacking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms maps to 100, 20000
                            // ms to 50 and 399 ms to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {

                            // Cancelling from inside the tick is how pause and cancel take effect;
                            // timeRemaining is left at the previous tick's value.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });




        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the voice prompt is queued; the timer stops at its next
                // tick rather than at once.
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isCanceled stops both this timer and the onStop resume logic, so the old
                // countdown cannot fire onCountdownFinish after navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String z = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    ttsManager.initQueue(z + texto);
                }
                // The replacement activity starts without an animation and this one finishes, so
                // moving between steps keeps only one exercise screen on the stack.
                Intent i = new Intent(M9.this, P9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String y = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(y + next);
                }
                Intent i = new Intent(M9.this, P10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The dialog only offers a choice; the timer is paused here regardless of which dialog
        // button is chosen.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new DialogCerrarRutina(M9.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                }
        );

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually drains in the opposite direction as the
        // remaining value falls.
        progressBar.setRotation(180);


        // textView and progressBar must be assigned before the first timer starts, since onTick
        // writes to both.
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        long durationInMillis = duration * 1000;
        // The initial countdown starts at once when the activity is created, ticking every 100 ms.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // scales the remaining milliseconds to a 0-100 progress value
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {

                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Inter Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading on close keeps a fresh interstitial pending for the next time the exit dialog
        // shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request for the next interstitial ad
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }
    @Override
    protected void onStart(){
        super.onStart();
        // Called on each start, including the first, so the GIF restarts after any onStop stopped
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so resume after returning follows the same path as a
            // user resume, including the voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for auto-resume; it is cancelled directly instead of
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same exit confirmation as the close button and
        // pauses the exercise.
        new M9.DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog in its constructor; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just as the cross and
            // continue buttons do, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finishes every activity in this task before starting C4N1E6, so the
                            // workout sequence is dropped from the back stack.
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), C4N1E6.class));
                            // Same three subscription checks as the banner: the interstitial is
                            // shown only when none of the flags is set.
                            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                                // when user is subscribed
                            }else{
                                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                                    // when user is subscribed
                                }else{
                                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                        // when user is subscribed
                                    }else{
                                        mInterstitialAd.show();
                                    }
                                }
                            }
                            // Marks the countdown cancelled so a stray tick or onStop cannot
                            // resume it after exiting.
                            isCanceled = true;
                        }
                    }
            );
            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }
    }

    /**
     * Shared end-of-countdown path, reached only through the timers' onFinish; it does the same
     * navigation as the right arrow, plus the whistle.
     */
    private void onCountdownFinish() {


        // Sets the bar explicitly to empty rather than leaving it at the value from the last tick.
        progressBar.setProgress(0);

        // The whistle and the voice prompt each default to on when their preference has never been
        // written.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String x = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(x + next);
        }
        Intent i = new Intent(this, P10.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; it is called only from onCreate, and only for users without a
     * subscription flag.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwarding lifecycle calls to the AdView lets the ads library pause and resume banner
     * refreshes with the activity.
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

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes, so a load is always in
     * progress or ready for the exit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}

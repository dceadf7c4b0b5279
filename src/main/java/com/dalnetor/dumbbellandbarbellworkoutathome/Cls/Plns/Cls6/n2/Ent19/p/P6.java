/*
 * Runs one timed exercise screen. It shows a title and an animated GIF read from assets, then
 * counts down 40 seconds, updating a seconds label and a progress bar every 100 ms. On finishing
 * it may whistle and speak the exercise name, then opens M6 and clears this task's activities.
 * Pausing works through shared flags: handlers set isPaused or isCanceled, and the next tick
 * cancels the timer while timeRemaining keeps the last running value, which the continue button
 * uses to build a fresh timer. onStop and onStart use resumeOnStart to pause and later resume
 * automatically. Subscription flags in the "MyPrfDB" preferences decide whether the banner and
 * interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise step. Its timer, flags and views are fields, so the click handlers,
 * the timer callbacks and the lifecycle methods all read and change the same state.
 */
public class P6 extends AppCompatActivity {
    /**
     * Name spoken when the left arrow moves back to M5; read from a different string resource than
     * the current exercise's name.
     */
    String ejercicio0Name;
    /**
     * Current exercise's name, used for the title, the details screen and the voice prompt on
     * finishing or moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It sets the timer's start value and is also the divisor in the
     * progress calculation.
     */
    private int duration;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches; unlike
     * the subscription flags, these do not come from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Set by any pause-like action. A running timer sees it on its next tick and cancels itself,
     * so the countdown stops within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen or confirming exit. It stops ticks the same way as
     * isPaused, but onStop checks it so a screen being left is not marked for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused. The continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown. onStart then clears it and resumes
     * the countdown.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the "MyPrfDB" file in private mode (0); subscription flags live here, not in the
     * default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key , boolean value){
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses both the GIF and the countdown; only the continue
                // button restarts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(P6.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioGif = "z49.gif";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and the screen runs without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        int colorFilter2 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer.setColorFilter(colorFilter2, PorterDuff.Mode.SRC_IN);

        ImageView detail = findViewById(R.id.image);
        detail.setImageResource(R.drawable.clases_06);

        // Local copies captured by the details click listener below, which passes them as extras
        // to DetailActCls.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        final LinearLayout btn_info = findViewById(R.id.info);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent2 = new Intent(P6.this, DetailActCls.class);
                intent2.putExtra("titulo", titulo);
                intent2.putExtra("desc", desc);
                intent2.putExtra("gif", gif);
                intent2.putExtra("video", video);
                startActivity(intent2);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: true hides the banner, false loads an ad. The
        // biyearly and yearly checks inside only repeat the hide.
        boolean m = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (m){
            mBottomBanner.setVisibility(View.GONE);
            boolean bm = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (bm) {
                mBottomBanner.setVisibility(View.GONE);
                boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (y) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown below starts at 40 × 1000 = 40,000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn turned half a turn, so it empties from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);



        long millisInFuture = 0;
            millisInFuture = duration*1000;
        // Ticks every 100 ms. Each running tick stores the remaining time so a later resume can
        // continue from it.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {


                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds left, rounded down: 12,345 ms shows "12".
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Converts remaining time to a 0–100 value: the divisor is 40 × 10 =
                            // 400, so 40,000 ms gives 100 and 20,000 ms gives 50.
                            int per = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(per);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick after a pause or cancel stops this timer instead of updating
                            // the views, leaving timeRemaining at its last running value.
                            cancel();

                        }
                    }
                    @Override
                    public void onFinish() {

                        // Both sound options default to true when the user never set them.
                        Boolean play = sharedPref.getBoolean("pito",true);
                        if(play){
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        Boolean speaker = sharedPref.getBoolean("voz",true);
                        if(speaker){
                            String speakEjer = ejercicioName;
                            ttsManager.initQueue(speakEjer);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Closes this activity and the ones beneath it in the task, so going back
                        // cannot return to a finished step.
                        finishAffinity();
                    }
                };
        countDownTimer.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit confirmation is shown while the countdown is paused. Its "no" and close
                // buttons only dismiss the dialog, so the user must press continue to resume.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a fixed store page link as plain text through the system chooser.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView continu = findViewById(R.id.continuar);
        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean speaker = sharedPref.getBoolean("voz",true);
                if(speaker){
                    String speakSns = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakSns);
                }

                // Also reached from onStart through performClick, so resuming after onStop replays
                // the voice prompt and restarts the GIF as well.
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Resume from where the paused timer stopped
                long millisInFuture =  timeRemaining;
                // Cancels any earlier timer so that two timers never tick the shared views at the
                // same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer. Progress is still scaled by
                // the full duration, so resuming at 20,000 ms starts the bar at 50, not 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText("" + (millisUntilFinished / 1000));
                                    int per = (int)(millisUntilFinished/( duration*10));
                                    progressBar.setProgress(per);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }

                            }
                            @Override
                            public void onFinish() {
                                Boolean play = sharedPref.getBoolean("pito",true);
                                if(play){
                                    SoundPool.playWhistle(getApplicationContext());
                                }

                                Boolean speaker = sharedPref.getBoolean("voz",true);
                                if(speaker){
                                    String speakEjer = ejercicioName;
                                    ttsManager.initQueue(speakEjer);
                                }

                                progressBar.setProgress(0);
                                Intent intent = new Intent(P6.this, M6.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        };
                countDownTimer.start();
            }
        });

        ImageView pausa1 = findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only sets the flag. The timer stops itself on its next tick, and
                // timeRemaining keeps the last running value for continue.
                isPaused = true;
                Boolean speaker = sharedPref.getBoolean("voz",true);
                if(speaker){
                    String speakSn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakSn);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled stops the running timer and stops onStop from marking this
                // screen for resuming while it is being left.
                isCanceled = true;
                Boolean speaker = sharedPref.getBoolean("voz",true);
                if(speaker){
                    String speakEjer = ejercicio0Name;
                    ttsManager.initQueue(speakEjer);
                }

                Intent intent = new Intent(P6.this,M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen closes when moving
                // between steps by hand.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Boolean speaker = sharedPref.getBoolean("voz",true);
                if(speaker){
                    String speakEjer = ejercicioName;
                    ttsManager.initQueue(speakEjer);
                }

                Intent intent = new Intent(P6.this,M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Moves forward to M6 just as a finished countdown does, but without the whistle
                // and without clearing the task.
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, another one is requested, so one is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First interstitial load, so an ad can be ready by the time the exit dialog is confirmed.
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the timer is rebuilt from
            // timeRemaining with the same side effects.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming; a user pause or a
        // cancel stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so no tick runs while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Its buttons close the
     * dialog, or end the workout and return to Clase6Nivel2Entreno19.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_si = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_no = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears this task's activities first, then starts Clase6Nivel2Entreno19.
                    finishAffinity();
                    Intent Int = new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
                    startActivity(Int);

                    boolean m = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // As with the banner, only the monthly flag matters here: the interstitial is
                    // shown just when it is false.
                    if (m){
                        boolean bm = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (bm) {
                            boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (y) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Makes any tick still pending cancel the timer, so the countdown cannot
                    // finish and open M6 after the user has exited.
                    isCanceled = true;
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that includes the test device ID and starts loading the interstitial; it is
     * called at startup and after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for non-subscribers. It loads the banner and attaches a listener whose callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // mBottomBanner is assigned in onCreate even for subscribers, so the null check only
        // matters if onCreate did not reach that assignment.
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

        // Destroys the banner so its ad view stops working after the activity ends.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

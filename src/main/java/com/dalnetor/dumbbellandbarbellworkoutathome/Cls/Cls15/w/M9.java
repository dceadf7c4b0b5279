/*
 * An Android screen for one timed exercise in a workout routine. It shows the exercise's GIF and
 * title and runs a 40-second countdown that updates a text field and a progress bar every 100 ms.
 * When the countdown ends, it hands off to the next screen. Pause, continue, info, share and close
 * controls all work through the shared isPaused and isCanceled flags. A running timer checks these
 * flags on each tick and cancels itself once either is set, while timeRemaining keeps the last
 * ticked value so a new timer can resume from it. Subscription flags in a private preference file
 * decide whether banner and interstitial ads appear, and default preferences switch spoken prompts
 * and the end whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It is used both to build the first timer and as the divisor
     * that turns remaining milliseconds into a percentage.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioNext,ejercicioVideo;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are read by every timer tick. Setting either one makes the running
     * timer cancel itself on its next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while the timer was neither paused nor
     * canceled. The continue button starts a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so that onStart restarts it. A
     * timer the user paused stays paused after the app comes back.
     */
    private boolean resumeOnStart = false;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags live in the PREF_FILE store. The voice and whistle settings are read from
     * the default shared preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Returns false for any item that was never saved, so a user with no stored flags is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * Uses commit, so the write is synchronous and finishes before the method returns.
     */
    @SuppressLint("CommitPrefEdits")
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked to portrait, so a rotation does not recreate the activity
        // while it runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

            ejercicioName = getResources().getString(R.string.z64);
            ejercicioDesc = getResources().getString(R.string.Desc_z64);
            ejercicioGif = "z64.gif";
            ejercicioVideo = "kJTcAzsC1Go";
            ejercicioNext = getResources().getString(R.string.z65);

            ImageView imageView = (ImageView) findViewById(R.id.image);
            imageView.setImageResource(R.drawable.clases_15);

            TextView titulo =  (TextView)findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            InputStream inputStream = null;
            try {
                // The whole GIF is read from the app's assets into memory and handed to the view
                // as one byte array.
                inputStream = this.getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
                // Ocurrió un error leyendo el GIF; se continúa sin animación.
            }

            // These copies are captured by the info listener below and sent as extras to the
            // detail screen.
            String titulo1 = ejercicioName;
            String desc1 = ejercicioDesc;
            String gif1 = ejercicioGif;
            String video1 = ejercicioVideo;

            ImageView imageView2 = (ImageView) findViewById(R.id.ejer9);
            imageView2.setImageResource(R.drawable.ic_tool_8);

            LinearLayout btn_ejercicio = (LinearLayout) findViewById(R.id.info);
            btn_ejercicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The running timer is paused rather than canceled. Its next tick sees
                    // isPaused and stops, and the continue button can later resume from
                    // timeRemaining.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(M9.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo1);
                    intent.putExtra("desc", desc1);
                    intent.putExtra("gif", gif1);
                    intent.putExtra("video", video1);
                    startActivity(intent);
                }
            });

        // Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Timer length in seconds
        duration = Integer.parseInt("40");

        ImageView buttonOpenFrag = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonOpenFrag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases15NoEquip(M9.this);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Only when the monthly flag is false is a banner ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time saved by a tick; an old timer still
                // running is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer is sized to the saved remaining time, not the full duration. For
                // example, pausing at 23,400 ms restarts a 23,400 ms countdown, and the progress
                // bar still reads it against the 40-second total.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long timeRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            int percentage = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(percentage);
                            M9.this.timeRemaining = timeRemaining;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //Se acaba el contador
                        onCountdownFinish();
                    }
                }.start();
                // The voz setting defaults to true, so spoken prompts play unless the user has
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {

                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);

                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                // The flag is set after the prompt is queued. The timer itself is not canceled
                // here; it stops on its own next tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the old timer cancels on its next tick. It
                // cannot reach onFinish and open the following screen on its own.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String message = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(message);

                }

                // The previous exercise screen is opened with no transition animation, and this
                // activity is finished so it does not stay on the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String message = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(message);
                }

                // The right arrow skips ahead to the same next screen that onCountdownFinish
                // opens, without waiting for the timer.
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close dialog only pauses. Dismissing it with its continue or close buttons
                // leaves the timer stopped until the on-screen continue button is pressed.
                new DialogCerrarRutina(M9.this);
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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // The progress bar and timer text are looked up before the first timer starts, because its
        // onTick writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it fills from the opposite end as the progress value
        // drops.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);


        // The TTS manager is created here, before any click can call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This is the initial countdown of duration times 1000 ms, 40,000 ms here, with a tick
        // every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long timeRemaining) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left are shown by integer division. For example, 12,900 ms
                    // shows as "12".
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    // The remaining time is scaled to 0–100 by dividing by duration*10. With 40 s
                    // the divisor is 400, so 20,000 ms gives 50 and 40,000 ms gives 100.
                    int percentage = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(percentage);
                    M9.this.timeRemaining = timeRemaining;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //Se acaba el contador
                onCountdownFinish();

            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a fresh ad is requested so a loaded one is ready
        // the next time it is shown.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted every time the activity becomes visible, because onStop always
        // stops it, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The countdown is resumed by simulating the continue button. This reuses its logic:
            // it clears both flags, replaces the timer from timeRemaining and speaks the resume
            // prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume. A countdown
        // the user paused or canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back button does not leave the screen directly. It opens the same confirm dialog as
        // the close icon and pauses the timer.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance shows the dialog at once. The object itself is not kept, and its
     * buttons act on the enclosing activity's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context_actividad) {

            final Dialog dialog = new Dialog(context_actividad);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A fully transparent background lets the dialog layout's own shape show without the
            // default window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The routine's overview screen is started before this activity finishes, so
                    // the user lands there rather than on whatever screen came before.
                    startActivity(new Intent(getApplicationContext(), Cl15Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false, which is
                        // the same test that decides the banner.
                        mInterstitialAd.show();
                    }
                    // The flag makes this activity's countdown cancel on the next tick so it cannot
                    // move on to the next exercise in the background.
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
     * This runs when a timer reaches zero. It sets the progress bar to 0, optionally plays the
     * whistle (pito, default true) and speaks the next exercise's name, then replaces this screen
     * with the next one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String message = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(message);
        }

        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device, and the same builder call is used for
        // the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's lifecycle calls so it can pause and resume its
        // loading along with the activity.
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
     * Starts an asynchronous load. It is called once from onCreate and again after every close of
     * the interstitial.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}

/*
 * Runs one timed exercise screen of a workout. It shows the exercise GIF and title, counts down
 * 35000 ms with a progress bar and a seconds text, and then moves to the neighbouring screen P3 or
 * P4 and finishes itself, either when the countdown ends or when an arrow button is pressed.
 * Pausing works through the shared isPaused and isCanceled flags: each timer tick reads them and
 * cancels its own timer, and resuming builds a fresh timer from timeRemaining. Spoken cues and a
 * whistle follow the voz and pito settings in the default preferences. Subscription flags kept in
 * a separate preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the exercise. A running timer checks it on its
     * next tick and cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the arrows or the exit dialog; only the continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    /**
     * Name of the preference file holding the subscription flags, kept apart from the default
     * preferences read for voz and pito.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It is also the progress divisor, so the bar reads 100 at the
     * full time.
     */
    private int duration;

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
    public boolean getSubscribeItemValueFromPref(String key)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is stored by the time this returns.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the animation and flags a pause, so the running timer cancels on its next
                // tick; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno19 dialogInfo = new DialogInfoClases6Nivel1Entreno19 (M3.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView iv= (ImageView)findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_06);

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //load gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory. If opening or reading fails, the view stays empty
        // and the rest of the screen is still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //desc to detail activity
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = (ImageView)findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout imageLayout3 = (LinearLayout) findViewById(R.id.info);
        imageLayout3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the exercise's title, description, GIF asset name and video id to the
                // detail screen under the keys titulo, desc, gif and video.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the initial timer gets 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35")*1;

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks hide it again; when it is false a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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
                long time = timeRemaining;
                // Each resume cancels the previous timer and creates a new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining with 100 ms ticks, using the same tick logic as the
                // first timer in onCreate.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds left, truncated: 34999 ms shows 34.
                            textView.setText(String.valueOf(l / 1000));
                            // Remaining share scaled to 0..100. With duration 35, l = 17500 gives
                            // 17500 / 350 = 50.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else
                            this.cancel();
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //speak
                if (sharedPref.getBoolean("voz", true)) {
                    String startNow = getResources().getString(R.string.sn_weiter);
                    // The resume cue is spoken only when voz is enabled; voz defaults to on when
                    // it is unset.
                    ttsManager.initQueue(startNow);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag. The timer keeps its last timeRemaining and cancels
                // itself at the next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any pending tick cancel the timer before P3 replaces
                // this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The strings are joined without a separator, so any spacing must come from
                    // the pausa resource.
                    ttsManager.initQueue(pausa+ejercicio);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finish removes this screen, so back navigation from P3 does not return to it.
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
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa+ejercicio);
                }

                // Works like the left arrow but moves forward to P4 and announces the next
                // exercise's name.
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        ImageView buttonExit = (ImageView) findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is paused alongside the dialog. Closing the dialog without leaving
                // does not restart it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses like the other interruptions before handing off to the system share
                // chooser.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn flipped as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the click listeners that use it. Clicks can only arrive once onCreate has
        // returned, so ttsManager is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Same progress formula as the resume timer: 35000 ms at start gives 35000 /
                    // 350 = 100.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else
                    this.cancel();
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // One interstitial is kept loading. Each time it is closed, a new one is requested so the
        // exit dialog has one ready next time.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // This also runs on the first start, when resumeOnStart is still false, so then only the
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic: it restarts the timer from timeRemaining and
            // speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. One the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero. It zeroes the bar, plays the whistle if pito is on,
     * announces the next exercise if voz is on, then moves to P4 just as the right arrow does.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa+ejercicio);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Requests a banner ad with DEVICE_ID registered as a test device. The listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner(){
        AdRequest request =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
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
     * Called once from onCreate and again after each close, so a fresh interstitial is loading
     * after every display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation inside its constructor; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog =new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, as the close and continue buttons
            // do, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the workout overview, shows an interstitial when the monthly flag
                    // is false, and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));

                    //Anuncio
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    // Marks the countdown as canceled so any remaining tick cancels the timer
                    // while the activity finishes.
                    isCanceled = true;
                    
                    dialog.dismiss();
                    finish();
                }

            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses the dialog; the timer stays paused until the continue button
                    // is pressed.
                    dialog.dismiss();

                }
            });

            dialog .show();

        }

    }

}

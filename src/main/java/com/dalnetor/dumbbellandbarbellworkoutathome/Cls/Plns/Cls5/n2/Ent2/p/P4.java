/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated GIF from the assets
 * and counts down 50 seconds on a text timer and a progress bar. When the countdown ends, or the
 * right arrow is pressed, it moves to M4; the left arrow goes back to M3. Pausing works through
 * the shared isPaused and isCanceled flags, which the running CountDownTimer checks on each tick
 * before cancelling itself, and timeRemaining keeps the last tick so the continue button can build
 * a fresh timer from it. onStop and onStart use resumeOnStart to pause and later resume
 * automatically, while ads and the voice and whistle cues depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue on this screen (exercise names, pause,
     * continue) is queued through this one instance.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, and also the base of the progress divisor in both timers, so the
     * bar stays scaled to whatever value is set here.
     */
    private int duration;

    /**
     * Set by every control that interrupts or leaves the exercise. The timer does not stop at
     * once: it cancels itself on its next tick once either flag is true. isCanceled also marks a
     * deliberate exit, so onStop will not arrange an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick. The continue button starts its new timer from
     * this value, so it can lag the true remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and consumed and reset by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Added to every AdRequest built here as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences that
     * sharedPref reads.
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
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Spoken when moving back to the previous exercise screen.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is enough to show it, so no reference is kept. The timer
                // stays paused after the dialog closes until continue is pressed.
                DialogInfoClases5Nivel2Entreno2 dialogOne = new DialogInfoClases5Nivel2Entreno2(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without
        // animation.
        try{
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }

        ImageView nomEjer = findViewById(R.id.ejer4);
        nomEjer.setImageResource(R.drawable.ic_ejercicios);
        int color4 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        nomEjer.setColorFilter(color4, PorterDuff.Mode.SRC_IN);

        ImageView Image = findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_05);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands the four fixed values captured above to the detail screen as extras under
                // the keys "titulo", "desc", "gif" and "video". The countdown stays paused
                // meanwhile.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hides the five extra exercise indicators in the shared layout, which this screen does
        // not use.
        ImageView ejercicio12 = (ImageView)findViewById(R.id.ejer11);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio23 = (ImageView)findViewById(R.id.ejer12);
        ejercicio23.setVisibility(View.GONE);
        ImageView ejercicio34 = (ImageView)findViewById(R.id.ejer13);
        ejercicio34.setVisibility(View.GONE);
        ImageView ejercicio45 = (ImageView)findViewById(R.id.ejer14);
        ejercicio45.setVisibility(View.GONE);
        ImageView ejercicio56 = (ImageView)findViewById(R.id.ejer15);
        ejercicio56.setVisibility(View.GONE);

        // Look up the AdView as a resource and load a request.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When that flag is true, each
        // nested branch only hides the banner, so the biyearly and yearly flags do not change the
        // outcome.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ){
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the "pito" (whistle) and "voz" (voice) switches; both default to true when never
        // saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed "50", giving 50 seconds.
        duration = Integer.parseInt(("50"));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // 50 seconds times 1000 gives 50000 ms, counted down in 100 ms ticks.
        long length = duration * 1000;

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The same tick and finish logic appears again in the continue button's timer, so a change
        // here has to be made there too.
        countDownTimer = new CountDownTimer(length, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Integer division floors the seconds; for example, 49950 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100. With 50
                    // seconds the divisor is 500, so 50000 gives 100, 25000 gives 50, and 400
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle( getApplicationContext() );}
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the next screen starts without a back stack. The left and right
                // arrows call finish instead, which closes only this screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the exercise, the same as pressing back.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(P4.this);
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
                // Sends a fixed plain-text message through the system chooser; the countdown
                // remains paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBodyText);
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels the old timer first so two timers never update the same views. Normally
                // the old one has already cancelled itself on a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full length. For example, a pause at
                // 31400 ms resumes showing 31 and progress 62 (31400 / 500).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){ cancel(); }
                        else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle( getApplicationContext() );}
                        if(sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The running timer notices it within 100 ms and cancels
                // itself, leaving timeRemaining at its last value.
                gifImageView.stopAnimation();

                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled stops onStop from scheduling a resume while the next screen
                // opens.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Returns to M3 and announces ejercicio0Name rather than this exercise's name.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips ahead to M4 without waiting, the same destination as when the countdown
                // ends.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built on the application context. The listener requests a new ad each time one is
        // closed, so another is loading after every showing.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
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
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the exercise is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which also speaks the continue cue, to build a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here. If the user had already paused or left, nothing is
        // scheduled for onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because the activity is leaving
            // view.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen; it pauses the exercise and asks through the dialog
        // instead.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads
        // on this device."
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad for the bottom banner in the background.
        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the banner so it pauses while the screen is not in front;
        // resume and destroy below mirror this.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Used once at startup and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creating an instance builds and shows a confirmation dialog. The close and continue buttons
     * only dismiss it, leaving the exercise paused until the screen's own continue button is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities before opening the class overview C5N2E2, then
                    // shows the interstitial to users without the monthly flag.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E2.class));

                    if( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
                        if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ){
                            if( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ){}
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the exit as deliberate so onStop does not arrange an automatic resume.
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
    }

}

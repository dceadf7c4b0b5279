/*
 * Runs one timed exercise screen: it shows the exercise title and animated GIF from assets, counts
 * down 45 seconds with a seconds readout and a progress bar, and then replaces itself with the P14
 * screen. Pause and resume work through two shared flags, isPaused and isCanceled. Every running
 * timer checks these flags on each tick and cancels itself when either is set. Meanwhile,
 * timeRemaining keeps the last reported time, so the resume button can start a fresh timer from
 * there. Voice prompts and a whistle follow switches in the default preferences. Subscription
 * flags from a separate private preference file decide whether the banner and interstitial ads
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Default preferences, read for the voice ("voz") and whistle ("pito") switches; a missing key
     * counts as on, since every read uses true as the default.
     */
    private SharedPreferences sharedPref;

    /**
     * Texts and asset names of the exercise on screen, set once in onCreate; ejercicioNext is
     * spoken when moving forward, ejercicioName when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //Tiempo progreso
    private TextView textView ;
    private ProgressBar progressBar ;
    /**
     * Exercise length in seconds; the first timer runs for duration * 1000 ms, and onTick divides
     * by duration * 10, so the progress value falls from 100 toward 0.
     */
    private int duration;

    /**
     * Created near the end of onCreate; the speaking click handlers use it, so it is set before
     * they run.
     */
    private TTSManager ttsManager = null;

    /**
     * Shared by every timer instance: onTick checks both flags and cancels its own timer when
     * either is set, so setting a flag stops the countdown on the next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    // Variable para almacenar el tiempo restante del temporizador
    private long timeRemaining = 0;
    /**
     * The current timer; the resume button replaces it and cancels the old one first, so the
     * replaced timer stops ticking.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes it; a countdown the user
     * had paused stays paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    // Device id that receives test ads.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Interstitial ad
    private InterstitialAd mInterstitialAd;

    // SharedPreferences Strings and Layouts - Content Activities
    public static final String PREF_FILE = "MyPrfDB";//Preference File

    // Acceso a SharedPreferences
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own private file (mode 0), apart from the default
        // preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //get value
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, meaning not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    //set value
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns after the flag is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){
                // Opening the info dialog freezes the GIF and pauses the countdown through the
                // flag; only the resume button restarts both.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(M13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView portada = findViewById(R.id.image);
        portada.setImageResource (R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // An IOException while opening or reading the asset leaves the GIF view without content;
        // the timer and controls still run.
        try {
            // read gif file from assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte [] bytes = IOUtils.toByteArray(inputStream); // read bytes from our gif asset file

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored)
        {

        }

        // Final copies taken here are what the detail listener sends, as extras keyed titulo,
        // desc, gif and video.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView iconoMaterial = findViewById(R.id.ejer13);
        iconoMaterial.setImageResource (R.drawable.ic_tool_8);

        LinearLayout SeeDetail = findViewById(R.id.info);
        SeeDetail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown the same way as the info button.
                isPaused = true;
                Intent intent= new Intent(M13.this, DetailActCls.class);

                intent.putExtra( "titulo", titulo2);
                intent.putExtra( "desc", desc2);
                intent.putExtra( "gif", gif2);
                intent.putExtra( "video", video2);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del ejercicio en segundos
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Check if the user is subscribed.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Don't show the ad.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Don't show the ad.
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Don't show the ad.
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {

            // The user is not subscribed, so show the ad.
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // Resume restarts from timeRemaining, the last value onTick reported. For example,
                // pausing at 30500 ms starts a new 30500 ms timer, and a tick at that value shows
                // 30.
                gifImageView.startAnimation();

                // Actualizar el estado y reanudar el temporizador
                isPaused = false;
                isCanceled = false;

                // Despite its name, this holds the remaining time, not a full minute.
                long oneMinuteInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // The flags were already cleared above, so a previous timer that had not yet
                    // seen them would keep ticking; cancelling it leaves only the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(oneMinuteInMillis, 100) {

                    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el temporizador
                            return;

                        }

                        // Whole seconds left, truncated: 44999 ms shows 44.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Progreso restante
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante para poder reanudarlo cuando se reanude el temporizador
                        timeRemaining = millisUntilFinished;

                    }

                    @SuppressLint("SetTextI18n")
                    public void onFinish() {

                        onCountdownFinish();

                    }

                }.start();

                // The spoken resume cue is skipped only when "voz" was explicitly saved as false.
                if (sharedPref.getBoolean("voz", true)) {

                    String resume = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(resume);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {

                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }

                // Pausar el timer
                isPaused = true;

            }

        });

        ImageView atras = findViewById(R.id.left);

        atras.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){

                // Both flags are set so the countdown stops on its next tick and does not go on to
                // open P14 by itself after this screen moves to P13.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String voz = getResources().getString(R.string.pausa);

                    // Speaks the pause phrase followed by this exercise's own name.
                    ttsManager.initQueue(voz + ejercicioName);
                }

                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch between screens instant.
                overridePendingTransition(0,0);
                finish();

            }

        });

        ImageView siguiente = findViewById(R.id.right);

        siguiente.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){

                // Same stop as the back arrow, but it moves forward to P14 and announces the next
                // exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String voz = getResources().getString(R.string.pausa);

                    ttsManager.initQueue(voz + ejercicioNext);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }

        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){

                // The dialog builds and shows itself in its constructor, so the reference is not
                // used further; the countdown stays paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }});

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){

                gifImageView.stopAnimation();
                isPaused = true;

                // Share with
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value drains the bar from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Set up after all listeners are attached and before the first timer starts.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, with a tick requested every 100 ms.
        long oneMinuteInMillis = (duration * 1000);
        countDownTimer = new CountDownTimer(oneMinuteInMillis, 100) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {

                // Same flag check as the resume timer; whichever timer is live obeys the shared
                // flags.
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el temporizador
                    return;

                }

                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Progreso restante
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Guardar el tiempo restante para poder reanudarlo cuando se reanude el temporizador
                timeRemaining = millisUntilFinished;

            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {

                onCountdownFinish();

            }
        }.start();

        // Prepare the Interstitial Ad Behaviors
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the adUnitId (defined in values/strings.xml)
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Ad Listener
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so that another ad can be
        // shown on a later exit.
        mInterstitialAd.setAdListener(new AdListener(){

            public void onAdClosed() {
                // Load the ad for the next round.
                requestNewInterstitial();
            }
        });

        // Start loading the ad so it is ready to be displayed later.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the resume button's handler. It therefore gets the same
            // restart from timeRemaining and the same spoken cue as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused or cancelled is left
        // as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for its next tick to see
            // isPaused.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog and does not call super, so the activity finishes only
        // through the dialog's exit button or navigation.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when the countdown reaches zero. It empties the bar, plays the whistle and the voice
     * cue when their switches are on, and then replaces this screen with P14, with no transition
     * animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Silbato
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String voz = getResources().getString(R.string.pausa);

            ttsManager.initQueue(voz + ejercicioNext);
        }

        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }

    // Prepare the bottom banner ad

    private void setUpBottomBanner() {
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The request is built with the test device id set on the class.
        mBottomBanner.loadAd(adRequest);

        // Listen to ad events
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
        // Resume the adView.
        if(mBottomBanner != null){
            // The banner is paused and resumed along with the activity and destroyed with it; the
            // null checks cover the lifecycle calls if setup did not reach the banner.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the adView.
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the adView.
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called once from onCreate and again after each interstitial is closed.
        mInterstitialAd.loadAd(adRequest);
    }

    // Dialog to close the routine

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation and keeps no state of its own. Closing it with
         * the X or the continue button leaves the countdown paused until resume is pressed.
         */
        private DialogCerrarRutina(final Context p) {

            final Dialog dialog = new Dialog(p);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets only the dialog layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Intent para abrir la Activity
                    Intent intent = new Intent(getApplicationContext(), C5N3E6.class);

                    // Starts C5N3E6 first, then shows the interstitial only when the monthly flag
                    // is false, the same rule onCreate uses for the banner.
                    startActivity(intent);

                    // interstitial ad come on screen if user not paid
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {

                        mInterstitialAd.show();
                    }


                    // Marks the countdown cancelled so it stops on its next tick, then dismisses
                    // the dialog and finishes this activity.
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
    }
}

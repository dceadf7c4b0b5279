/*
 * Runs one timed exercise screen: it loads an exercise GIF from assets, counts down 35 seconds on
 * a progress bar and timer text, and speaks cues through TTSManager, then moves on to P15 when
 * time runs out. The arrow buttons jump to P9 or P15 instead. The click handlers, the two timers
 * and the lifecycle callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart
 * fields. Pausing only sets a flag; the running timer checks it on its next tick and cancels
 * itself, and resuming builds a new timer from timeRemaining. A flag read from a private
 * preference file decides whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.DialogInfoClases6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity{

    /**
     * Countdown length in whole seconds; the timers multiply it by 1000 for milliseconds and by 10
     * as the divisor of the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by any control that leaves the exercise view or pauses it; every tick of a running timer
     * reads this flag and cancels itself when it is set.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows, exit dialog) so onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it stays 0 until the first tick, and the resume
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was actually running, so onStart restarts it exactly
     * once after the screen comes back.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Subscription flags live in the PREF_FILE store opened with mode 0 (private), separate from
     * the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item id never saved, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean itemPurchased){
        // commit writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(itemId, itemPurchased).commit();
    }

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicioNext;

    // FIND BANNER ADMOB
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // INFO BUTTON
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Freezes the GIF and marks the timer paused before the info dialog opens; nothing here
        // restarts it, so the user resumes with the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno23(M9.this);
            }
        });

        // =========================================

        ejercicioName= getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z99);


        // This exercise uses fewer slots than the shared layout offers, so the last five exercise
        // images are hidden.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView clase4img = findViewById(R.id.image);
        clase4img.setImageResource(R.drawable.clases_06);


        // =========================================

        // NAME
        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);


        // GIF
        gifImageView= findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // cannot be opened, the exception is swallowed and the screen runs without an animation.
        try {
            Context context = this;
            AssetManager assets = context.getAssets();
            InputStream gifStream = assets.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies of the exercise data are captured here for the detail-screen listener
        // below.
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        // TOOL
        ImageView tool = findViewById(R.id.ejer9);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the exercise's title, description, GIF name and video id as
        // extras, pausing the countdown first so it does not run out behind the detail screen.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // TIME

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Fixed 35-second countdown; the timer below runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // FIND BANNER ADMOB
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // SHOW IF USER NOT SUBSCRIBED MONTHLY
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // LOAD AND SHOW BANNER
            setUpBottomBanner();
        }
        // HIDE IF USER SUBSCRIBED MONTHLY
        else{
            // Whenever the monthly flag is set the banner stays hidden, whatever the other two
            // flags hold; only the monthly flag decides whether setUpBottomBanner runs.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes (or restarts) the countdown: both flags are cleared, any existing timer is
        // cancelled so two never tick together, and a fresh timer is built from timeRemaining at a
        // 100 ms interval.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // START ANIMATION
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // The progress value is the share of the duration still left: with
                                // 17500 ms remaining, 17500 / (35 * 10) = 50, and at the full
                                // 35000 ms it is 100.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        @Override
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    };
                    countDownTimer.start();


                // The spoken resume cue is queued after the timer starts, and only when the voice
                // preference is on.
                if (sharedPref.getBoolean("voz" , true)) {
                    String voice = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(voice);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing stops only the animation and sets the flag; the timer itself cancels on its next
        // tick, keeping timeRemaining at the last value shown.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // STOP ANIMATION
                gifImageView.stopAnimation();

                String voice = "";
                if (sharedPref.getBoolean("voz" , true)) {
                    voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }

                isPaused = true;
            }
        });

        // PREVIEW BUTTON
        ImageView preview = findViewById(R.id.left);
        // Goes back to the previous exercise screen P9. Setting both flags stops the current timer
        // on its next tick and keeps onStop from arming a resume once finish runs.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAUSE TIMER
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz" , true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The cue speaks the pause string followed by the current exercise's name.
                    ttsManager.initQueue(voice + name);
                }
                Intent i = new Intent(M9.this, P9.class);
                startActivity(i);
                // Passing 0, 0 removes the transition animation so the exercise screens swap in
                // place.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // NEXT BUTTON
        ImageView next = findViewById(R.id.right);
        // Skips ahead to P15, the same screen onCountdownFinish opens, and announces the next
        // exercise's name.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PAUSE TIMER
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz" , true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(voice + name);
                }
                Intent i = new Intent(M9.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CLOSE BUTTON CIERRA LA CLASE
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses the countdown while it is shown; dismissing the
        // dialog leaves the timer paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M9.this);

                // STOP ANIMATION
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        // SHARE BUTTON
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // STOP ANIMATION
                gifImageView.stopAnimation();

                isPaused = true;
                // Shares a plain-text store link through the system chooser, with the countdown
                // paused first.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts, and before any button that
        // speaks can be tapped.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long timerDuration = duration* 1000;

        // This is the first countdown, started as soon as the screen is created; its tick logic
        // matches the one built by the continue button.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }
                else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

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


        // INTERSTITIAL ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The interstitial reloads each time it is closed, so the exit dialog has a fresh ad ready
        // the next time.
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
        // START ANIMATION
        gifImageView.startAnimation();
        // Only a countdown that onStop interrupted is resumed; clicking the continue button reuses
        // its logic, rebuilding the timer from timeRemaining and speaking the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running countdown is frozen when the screen leaves view, and resumeOnStart records
        // that it should continue. If it was already paused or canceled, nothing is armed, so it
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // STOP ANIMATION
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit confirmation as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer runs out without being cancelled: it empties the bar, plays the whistle
     * and speaks the next exercise's name if those preferences are on, then replaces this screen
     * with P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz" , true)) {
            String voice = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(voice + name);
        }
        Intent in = new Intent(M9.this, P15.class);
        startActivity(in);
        overridePendingTransition(0, 0);
        finish();
    }
    // SETUP BANNER
    private void setUpBottomBanner() {
        // The same request builder with DEVICE_ID is used for both the banner and the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    // RESUME BANNER ADMOB
    @Override
    public void onResume(){
        super.onResume();
        // Each lifecycle hook forwards to the banner only when the view was found, so the pause,
        // resume and destroy calls cannot hit a null reference.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    // PAUSE BANNER ADMOB
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    // DESTROY BANNER ADMOB
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
    // INTERSTITIAL ADMOB
    private void requestNewInterstitial() {
        // Loads the next interstitial; it is called once from onCreate and again from the ad
        // listener after every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    // =========================================
    // DIALOG CERRAR RUTINA INICIO
    private class DialogCerrarRutina {
        /**
         * Building an instance shows a borderless, transparent-backed confirmation dialog at once;
         * the object is not kept, and all behavior lives in its button listeners.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the routine screen, shows the interstitial only when the
                    // monthly flag is not set, and marks the countdown canceled before finish, so
                    // onStop will not arm a resume.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));

                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only dismisses the dialog; the countdown stays paused until the screen's
            // own continue button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // DIALOG FIN
    // =========================================
}

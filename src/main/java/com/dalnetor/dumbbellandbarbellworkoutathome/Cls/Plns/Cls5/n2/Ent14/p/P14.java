/*
 * Runs one timed exercise screen. It shows an animated GIF from assets and counts down 40 seconds
 * on a text view and a reversed progress bar. When the countdown finishes it can whistle and speak
 * the exercise name, then opens M14. The pause, resume, info, share, close, previous (M13) and
 * next (M14) controls all work through three shared values: isPaused, isCanceled and
 * timeRemaining. Each timer tick cancels itself once either flag is set, and resume builds a fresh
 * timer from timeRemaining. onStop pauses a running countdown and sets resumeOnStart, so that
 * onStart can replay the resume button. A banner ad and an exit interstitial are shown only when
 * the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {
    /*Subscribe and IAP*/
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Every call reopens the private "MyPrfDB" file through the application context, so the editor
     * can be used from the dialog's listeners as well as from the activity.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns false for any item that was never saved, so a device with no stored flag is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }
    /**
     * commit() writes to disk synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value).commit();
    }

    /**
     * Filled once in onCreate. ejercicio0Name is spoken when going back to M13, and ejercicioName
     * when moving on to M14 or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the timer's next tick sees it and cancels
     * itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the previous/next arrows or the exit dialog, so a timer
     * still ticking cancels itself rather than finishing and opening M14 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * The millisecond count reported by the last tick that ran while not paused; the resume button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown; onStart reads it and clears it.
     */
    private boolean resumeOnStart = false;
    /*Temporizador*/
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds. It is used both for the timer's total milliseconds and as
     * the scale of the progress bar.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here stops the countdown at its next tick. Closing the info dialog does
                // not restart it; only the resume button does.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases5Nivel2Entreno14 alert = new DialogInfoClases5Nivel2Entreno14(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z45);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        
        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /*GIF*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] gifAsBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifAsBytes);
            gifImageView.startAnimation();
        } catch (IOException error) { }

        final ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        final ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        // Final copies of the exercise fields, so that the anonymous click listener below can
        // capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent show = new Intent(P14.this, DetailActCls.class);
                show.putExtra("titulo", title);
                show.putExtra("desc", desc);
                show.putExtra("gif", gif);
                show.putExtra("video", video);
                startActivity(show);
            }
        });

        /*ADS AND IAP*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden,
        // whatever the inner checks return; when it is false a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // disable ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // disable ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // disable ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //enable ads
            setUpBottomBanner();
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        /*Temporizador*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise always lasts 40 seconds; the string is parsed into duration.
        String time = "40";
        duration = Integer.parseInt(time);

        //progress horizontal invertido 180f
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the bar, whose value falls as time runs out, drains from the
        // opposite side.
        progressBar.setRotation(180f);
        textView= (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms in total, with a tick every 100 ms.
        long duration10 = duration * 1000;
        countDownTimer = new CountDownTimer(duration10, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 39950 ms shows as "39" and 999 ms as "0".
                    String Timenew = String.valueOf(millisUntilFinished/1000);
                    textView.setText(Timenew);
                    // Divides by duration*10, which is 400 for 40 seconds. That maps the full
                    // 40000 ms to 100 and 20000 ms to 50, so the bar value is the percentage left
                    // of the whole exercise.
                    final int Timenew2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(Timenew2);
                    timeRemaining=millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {
                // Both "pito" (whistle) and "voz" (speech) default to true, so sound and speech
                // play unless the preference has been stored as false.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String SpeechText = ejercicioName;
                    ttsManager.initQueue(SpeechText);
                }
                progressBar.setProgress(0);
                Intent go = new Intent(P14.this, M14.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so M14 starts without this workout's earlier screens behind
                // it.
                finishAffinity();
            }
        };
        countDownTimer.start();
        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The close button opens the exit confirmation dialog and pauses the countdown;
                // choosing to continue only dismisses the dialog, so the countdown stays paused.
                final DialogCerrarRutina alert = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        /*Share*/
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Here is the Intent code
                Intent s = new Intent(android.content.Intent.ACTION_SEND);
                s.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                s.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(s, "Share with"));
            }
        });
        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume by voice when speech is enabled, then restarts the
                // animation and clears both flags, so the new timer's ticks are allowed to update
                // the display.
                if(sharedPref.getBoolean("voz", true)){
                    String SpeechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(SpeechText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                /*Temporizador*/
                long duration11 = timeRemaining;
                // Cancels the old timer before replacing it. This matters when resume is pressed
                // while the countdown is still running: without the cancel, two timers would tick,
                // and both would finish and open M14.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration11, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            String Timenew = String.valueOf(millisUntilFinished/1000);
                            textView.setText(Timenew);
                            final int Timenew2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(Timenew2);
                            timeRemaining=millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    // The same finishing steps as the first timer, so a resumed countdown ends
                    // exactly like an uninterrupted one.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String SpeechText = ejercicioName;
                            ttsManager.initQueue(SpeechText);
                        }
                        progressBar.setProgress(0);
                        Intent go = new Intent(P14.this, M14.class);
                        startActivity(go);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String SpeechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(SpeechText);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cancels itself on its next
                // tick instead of later finishing and opening M14.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String SpeechText = ejercicio0Name;
                    ttsManager.initQueue(SpeechText);
                }
                Intent start = new Intent(P14.this, M13.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                // Only this screen is finished here, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String SpeechText = ejercicioName;
                    ttsManager.initQueue(SpeechText);
                }
                Intent go = new Intent(P14.this, M14.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*INTERSTICIAL ADS*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close, so a later show has a fresh ad to display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, because onStop always stops
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume button runs the same resume path: a spoken cue and a new timer
            // built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets flagged. If the user had paused it, it
        // stays paused after they return. The timer is cancelled at once rather than waiting for
        // its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It shows the same exit confirmation as the
        // close button and pauses the countdown.
        final DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * Builds and shows the exit confirmation dialog from its constructor. The close icon and the
     * continue button only dismiss it; the exit button opens C5N2E14 and finishes this screen.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(Context mainContext){
            final Dialog alert = new Dialog(mainContext);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.setCancelable(true);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar = (ImageView) alert.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) alert.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) alert.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the banner logic: the interstitial is shown only when the monthly
                    // flag is false. Setting isCanceled makes any timer still alive cancel itself
                    // after this screen finishes.
                    startActivity(new Intent(getApplicationContext(), C5N2E14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // disable ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        //enable ads
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    alert.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();
        }
    }
    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it into the
     * interstitial; the listener calls this again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /*ADS BOTTOM*/
    private void setUpBottomBanner() {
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

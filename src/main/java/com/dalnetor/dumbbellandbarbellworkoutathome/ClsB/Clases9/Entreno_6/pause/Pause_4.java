/*
 * A 60-second rest screen shown before an exercise. It displays the exercise title and an animated
 * GIF read from the app assets, counts down on a text view and a progress bar, and then opens
 * MainActivity4. Pause, continue, the lifecycle callbacks and the dialogs all coordinate through
 * the shared flags isPaused and isCanceled and the field timeRemaining. A paused timer is never
 * resumed in place; continuing always builds a fresh CountDownTimer from timeRemaining. Banner and
 * interstitial ads are loaded only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Length of the pause in seconds. It is set to 60 in onCreate and also used as the divisor
     * that scales the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager tts=null;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every control that leaves or interrupts the countdown. The next onTick sees it and
     * cancels the timer instead of updating the screen.
     */
    private boolean isPaused=false;
    /**
     * Set when the screen is being left for good (skip arrows or the exit button). Once set, the
     * timer callbacks stop updating the screen, and onStop will not arrange an automatic resume.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left, as of the last tick that was displayed. The continue button and the
     * onStart resume both start a new timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it once. It is
     * cleared before the resume to keep it from repeating.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioDesc,ejercicioGif,ejercicioName,ejercicio0Name,ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags live in the PREF_FILE store, not in the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false when the key has never been stored, so a user with no saved purchase is
        // treated as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread; its boolean result is not used
        // here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name=getResources().getString(R.string.man_m2_1);
        ejercicioName=getResources().getString(R.string.barra_m2_12);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m2_12);
        // File name inside the assets folder. It is opened below for the GIF view and is also
        // passed to the detail screen.
        ejercicioGif="barra_m2_12.gif";
        ejercicioVideo="o9Fhu6_0WL0";

        final TextView TitleTxt = (TextView) findViewById(R.id.titulo);
        TitleTxt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be read, the exception is swallowed and the screen runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final local copies so the anonymous info listener can capture them.
        final String
                title=ejercicioName,
                desc=ejercicioDesc,
                gif=ejercicioGif,
                video=ejercicioVideo;
        LinearLayout info= (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first. The user has to press continue on
        // return, because onStart only resumes when onStop found the timer running.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true. Only when that flag is false does
        // setUpBottomBanner request an ad.
        boolean mins = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (mins == true) {
            // do not show Ads
            mBottomBanner.setVisibility(View.GONE);
            boolean mbis = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (mbis == true) {
                // do not show Ads
                mBottomBanner.setVisibility(View.GONE);
                boolean mys = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (mys == true) {
                    // do not show Ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Load ads
            setUpBottomBanner();
        }

        TextView textPausa=(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the user's sound settings: "pito" (whistle) and "voz"
        // (spoken cues). Both default to true when they are unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 60 seconds, so the timer below starts at 60 * 1000 = 60000 ms.
        duration=Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        tts = new TTSManager();
        tts.init(this);
        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Constructing the dialog object is what opens it; the countdown is paused before
                // it appears.
                final DialogInfoClase9Entreno6 dialogInfoClasesb09_6=new DialogInfoClase9Entreno6(Pause_4.this);
            }
        });
        long time = (long)(duration*1000);
        // Ticks every 100 ms. On each tick the text shows whole seconds left, and the bar gets
        // millis / (duration * 10). For example, 30000 / 600 = 50, so the value falls from 100 at
        // the start toward 0 at the end.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause check happens on the next tick rather than at the button press. As a
                // result, timeRemaining can lag the real time by up to 100 ms.
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int secondsLeft  = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(secondsLeft);
                    timeRemaining=millisUntilFinished;}
                else{cancel();
                }
            }
            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz", true)){
                    String myText1=ejercicioName;
                    tts.initQueue(myText1);}
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses the countdown. Dismissing that dialog does not
        // resume; the continue icon must be pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sends a plain-text share through the system chooser. The countdown stays paused
                // afterwards, just as with the other dialogs.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar= (ImageView) findViewById(R.id.continuar);
        // Resumes by discarding the current timer and starting a new one from timeRemaining, with
        // the same tick handling and the same finish behavior as the first timer. Both flags are
        // cleared before the new timer starts, so its first tick is displayed rather than
        // cancelled.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    String myText1=getResources().getString(R.string.sn_weiter);
                    tts.initQueue(myText1);}
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                long time = timeRemaining;
                // Cancelling first prevents two timers from running at once, which could happen if
                // continue is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration still holds the full 60 seconds here. The bar therefore
                            // keeps the same scale after a resume; for example, 12000 ms left
                            // gives 12000 / 600 = 20.
                            int secondsLeft  = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(secondsLeft);
                            timeRemaining=millisUntilFinished;
                        }
                        else{cancel();}
                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String myText1=ejercicioName;
                            tts.initQueue(myText1);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa= (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and speaks. The running timer cancels itself on its next tick,
        // leaving timeRemaining at the last displayed value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                if(sharedPref.getBoolean("voz", true)){
                    String myText1=getResources().getString(R.string.sn_pause);
                    tts.initQueue(myText1);
                }
            }
        });
        ImageView left= (ImageView) findViewById(R.id.left);
        // Skips to MainActivity3 and speaks the name held in ejercicio0Name. Setting isCanceled
        // stops this screen's timer, and onStop will not schedule a resume. Unlike the end of the
        // countdown, only this activity is finished.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)){
                    String myText1=ejercicio0Name;
                    tts.initQueue(myText1);
                }
                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right= (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity4, the same screen the countdown ends
        // on. Unlike onFinish, it uses finish(), so only this activity closes.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)){
                    String myText1=ejercicioName;
                    tts.initQueue(myText1);
                }
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so that a later show() has an
        // ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First interstitial load. The exit dialog can show this ad only after it has finished
        // loading.
        requestNewInterstitial();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF that onStop stopped. It runs even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler, so the voice cue and the new
            // timer from timeRemaining are the same as after a manual continue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume. A countdown the user paused
        // stays paused when the activity becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    private void requestNewInterstitial() {
        // The request is tagged with DEVICE_ID through addTestDevice before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private AdView mBottomBanner;
    /**
     * Loads the banner with the same request setup as the interstitial. The listener's callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the AdView to respond to lifecycle events.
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
    /**
     * Builds and shows a borderless exit dialog from inside its constructor, so callers only need
     * to create an instance. It uses the enclosing activity's ads, preferences and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it, just like its
            // close and continue buttons. None of these resumes the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView button = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Leaving opens Clase9ActivityEntreno6. The interstitial is shown only when
                    // the monthly flag is false.
                    Intent intent1=new Intent(getApplicationContext(),Clase9ActivityEntreno6.class);
                    startActivity(intent1);
                    boolean mins = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (mins == true) {
                        // do not show Ads
                        boolean mbis = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (mbis == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Load ads
                        mInterstitialAd.show();
                    }
                    // Marks the screen as abandoned before it finishes, so a pending tick does not
                    // update views and onStop does not set up a resume.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

/*
 * Runs one timed exercise screen of a workout. It shows an animated GIF from assets, counts down
 * 35 seconds with a seconds label and a progress bar, then moves to the next rest screen. The
 * play, pause, skip, back, close and share controls all share the isPaused, isCanceled and
 * timeRemaining fields. The running CountDownTimer checks these flags on each 100 ms tick and
 * cancels itself when either is set, and play builds a fresh timer from timeRemaining. Voice
 * prompts and the whistle follow the "voz" and "pito" default preferences, while banner and
 * interstitial ads depend on subscription flags kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags; it is separate from the
     * default preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Fixed in onCreate; final copies of the first four are passed as extras to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Read by every tick; when either flag is true the running timer cancels itself at its next
     * tick, so setting them is how each control stops the countdown.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused; play starts a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it sets the first timer's length and the divisor for the
     * progress value.
     */
    private int duration;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /////Subscription save in pref
    public boolean getSubscribeItemValueFromPref(String itemId){
        // An id that was never stored reads as false, so it counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId,false);
    }

    public void saveSubscribeItemValueToPref(String itemId,boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";
        ejercicioNext = getResources().getString(R.string.man_m8_1);

        ImageView imgView = findViewById(R.id.image);
        imgView.setImageResource(R.drawable.clases_b_06);

        TextView nombre_ejercicio = findViewById(R.id.titulo);
        nombre_ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF from assets into memory for the view; on IOException the view is
        // left without animation and the rest of the setup still runs.
        try {
            java.io.InputStream ims = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex) {
        }

        // Final copies so that the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing makes the next tick cancel the timer. Because isPaused is already true
                // when onStop runs, resumeOnStart stays false, so the countdown stays stopped
                // after returning until play is pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds, which gives a 35000 ms timer below.
        String duration_ = "35";
        duration = Integer.parseInt(duration_);

        ImageView info_clase = findViewById(R.id.buttonInfoClases);
        info_clase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown in the same way as the detail screen.
                new DialogInfoClases8(MainActivity11.this);
            }
        });

        //Bottom  Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //a monthly subscription hides the banner, otherwise ads are shown
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            // Only this branch loads a banner, so a stored monthly flag means no banner request is
            // made.
            setUpBottomBanner();
        }

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled = false;
                // A new timer resumes from the last unpaused tick. An earlier timer still running
                // is cancelled first.
                long durationMillis =timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100){
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            //imprime segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //imprime barra de progreso
                            int progress = (int) (millisUntilFinished/(duration*10));
                            // With duration 35 the divisor is 350, so 35000 ms left gives 100,
                            // 17500 gives 50 and the last ticks approach 0.
                            progressBar.setProgress(progress);
                            timeRemaining =millisUntilFinished;
                        }
                        else{
                            // Cancelling inside onTick stops all further ticks and onFinish, and
                            // timeRemaining keeps the previous tick's value.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Reached only when this timer runs out without being cancelled.
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true, so prompts are spoken unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String comenzar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned near the end of onCreate, but clicks arrive only
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(comenzar);
                }
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String comenzar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(comenzar);
                }
                // Like the other controls, this only sets a flag; the timer stops at its next
                // tick, at most about 100 ms later.
                isPaused =true;
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused =true;
                // Setting isCanceled too means the onStop that runs as this screen leaves does not
                // schedule a resume.
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                // The back arrow leads to Pause_11, while the forward arrow and a finished
                // countdown both lead to Pause_12.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so going back from the pause screen does not
                // return here.
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused =true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                // Same destination as onCountdownFinish, so skipping acts like finishing early,
                // without the whistle.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens over the screen while the countdown is paused behind it.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // Sharing pauses the countdown, and it stays paused after returning until play is
                // pressed.
                compartir();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        // 35 × 1000 = 35000 ms; the int product is widened to long on assignment.
        long durationMillis =duration * 1000;
        // The first timer starts as soon as the screen is created and uses the same tick logic as
        // the one built by play.
        countDownTimer = new CountDownTimer(durationMillis, 100){
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    //imprime segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //imprime barra de progreso
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining =millisUntilFinished;
                }
                else{
                    cancel();
                }

            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Anuncios
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later show has a freshly loaded one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first ad is requested at creation, so it can be ready when the exit button in the
        // close dialog shows it.
        requestNewInterstitial();

    }

    private void compartir(){
        // Sends a plain-text store link through the system chooser, so the user picks the target
        // app.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(intent, "Share with"));

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play listener, which restarts from timeRemaining and speaks
            // the continue prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; a paused or cancelled state is left as it is, so
        // it is not resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private  void onCountdownFinish(){
        // Clears the bar, because the last tick left a small positive value.
        progressBar.setProgress(0);
        // "pito" defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        //ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        // The banner is loaded once per creation of this screen.
        mBottomBanner.loadAd(adRequest);

        //ad listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the null check covers the case where the view
        // lookup found nothing.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        // Called at creation and after each close, so at most one load is started per shown ad.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * A non-static inner class, so it can use the activity's preferences, ad and flags. The
     * constructor builds and shows the dialog, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it like the close buttons do,
            // and none of these restart the timer.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salir = dialog.findViewById(R.id.buttonCerrar);
            Button salir_entreno = dialog.findViewById(R.id.buttonSalir);
            Button continuar_entreno = dialog.findViewById(R.id.buttonContinuar);

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir_entreno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The workout screen is started before this one finishes, so the user lands
                    // there.
                    Intent okintent = new Intent(getApplicationContext(), Clase8ActivityEntreno5.class);
                    startActivity(okintent);
                    //without a monthly subscription the interstitial ad is shown
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        // Shown only when the monthly flag is false; the nested checks above
                        // change nothing.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so that the onStop following finish does not
                    // set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar_entreno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused until play is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

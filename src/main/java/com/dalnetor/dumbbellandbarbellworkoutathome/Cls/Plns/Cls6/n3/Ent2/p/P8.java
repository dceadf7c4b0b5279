/*
 * An exercise screen that loops one exercise animation from the app assets and runs a 45-second
 * countdown. When the countdown ends, the screen can play a whistle and speak a cue, then opens M8
 * and closes the task's activities. Pause, continue, the lifecycle callbacks and the navigation
 * buttons all coordinate through isPaused, isCanceled and timeRemaining. Continue replaces the
 * running timer with a new one that starts from the saved remaining time. A bottom banner appears
 * unless a monthly subscription flag is stored, and an interstitial ad is kept loaded for when the
 * user exits through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the whistle and
     * voice switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds; it also scales the progress value in both tick handlers.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    String ejercicioName,ejercicioGif,ejercicioDesc,ejercicioVideo,ejercicio0Name;
    private TTSManager ttsManager = null;

    //Ad Test Device ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the timer was active; Continue restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stops a running countdown, so onStart can tell a system stop
     * apart from a user pause.
     */
    private boolean resumeOnStart = false;

    //sharedPref
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return sharedPreferences.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key){
        // A missing key reads as false, so with no stored flag the user counts as not subscribed
        // and the banner loads.
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously, so a read straight after it sees the new value.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView activityInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        activityInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses before the info dialog opens; the countdown stays
                // stopped after the dialog until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(P8.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        TextView tituloView = (TextView)findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view; if the asset can't be opened,
        // the screen carries on without an animation.
        byte[] bytes = null;
        try {
            InputStream is = null;
            is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ImageView ejercicioRect = (ImageView) findViewById(R.id.ejer8);
        ejercicioRect.setImageResource(R.drawable.ic_ejercicios);
        ejercicioRect.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejercicioIMG = (ImageView)findViewById(R.id.image);
        ejercicioIMG.setImageResource(R.drawable.clases_06);

        // The anonymous click listener can only capture effectively final locals, so the current
        // field values are copied here.
        final String tituloo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifo = ejercicioGif;
        final String videoo = ejercicioVideo;
        LinearLayout ejercicioINFO = (LinearLayout) findViewById(R.id.info);
        ejercicioINFO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this,DetailActCls.class);
                intent.putExtra("titulo",tituloo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gifo);
                intent.putExtra("video",videoo);
                startActivity(intent);
            }
        });

        //SEIGT EJERS
        ImageView seigEjer = (ImageView) findViewById(R.id.ejer11);
        // The shared layout has five extra markers, ejer11 to ejer15, and this screen hides them
        // all.
        seigEjer.setVisibility(View.GONE);
        ImageView seigEjer2 = (ImageView) findViewById(R.id.ejer12);
        seigEjer2.setVisibility(View.GONE);
        ImageView seigEjer3 = (ImageView) findViewById(R.id.ejer13);
        seigEjer3.setVisibility(View.GONE);
        ImageView seigEjer4 = (ImageView) findViewById(R.id.ejer14);
        seigEjer4.setVisibility(View.GONE);
        ImageView seigEjer5 = (ImageView) findViewById(R.id.ejer15);
        seigEjer5.setVisibility(View.GONE);

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden; when it is false, the banner
        // is loaded.
        boolean subscriptionStatusMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(subscriptionStatusMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscriptionStatusBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(subscriptionStatusBiyearly){
                mBottomBanner.setVisibility(View.GONE);
                boolean subscriptionStatusYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(subscriptionStatusYearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //PREPARATE
        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // ZAHLEN ANZEIGE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech manager is created once here and shared by the finish, pause, continue and
        // navigation handlers.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // INICIO
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){

            @Override
            public void onTick(long millisUntilFinished) {
                // A pause only sets a flag; the next tick sees it, cancels this timer and leaves
                // timeRemaining at its last running value, so a resume loses at most one tick
                // interval.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows as 44.
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is 450, so 45000 ms gives 100 and 22500 ms gives 50: the value
                    // is the percentage of time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken cue are both optional, each controlled by its own
                // preference.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioName2 = P8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M8
                // stays behind as the only screen of the workout.
                finishAffinity();
            }
        }.start();

        //CERRAR
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so isPaused stays true
                // and the countdown remains stopped until Continue is pressed.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //SHARE
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text store link and pauses the workout
                // meanwhile.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"));
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //CONTINUAR
        ImageView PausaContinuar = (ImageView)findViewById(R.id.continuar);
        PausaContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler is also fired by onStart through performClick, so an automatic
                // resume speaks the same cue.
                if(sharedPref.getBoolean("voz",true)) {
                    String textview = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textview);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it right away.
                isCanceled = false;

                // RESTART
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    // Cancels the old timer so that two timers never update the view or fire
                    // onFinish at the same time, even when Continue is pressed while running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same percentage formula as the first timer, still measured against
                            // the full 45 seconds, so a resumed bar continues from where it
                            // stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // After a resume, the finish step follows the "pito" and "voz" preferences,
                    // like the first timer's.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName2 = P8.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //PAUSE
        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAUSE
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops itself on its next tick.
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String textview = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textview);
                }
            }
        });
        //LEFT
        ImageView Left = (ImageView)findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled makes any pending tick cancel the timer, so onFinish cannot
                // also open M8 after this screen leaves.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    // Speaks the previous exercise's name (string z102) before going back to M7.
                    String ejercicio0Name2 = P8.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name2);

                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's finish, this uses finish() and leaves the activities
                // below it in place.
                finish();
            }
        });
        //RIGHT
        ImageView Right = (ImageView)findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward goes to the same M8 screen as a completed countdown, but plays
                // no whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioName2 = P8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is loaded so the next exit has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial so one can be ready when the user picks exit in the close
        // dialog.
        requestNewInterstitial();
    }
    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on return to the foreground. A countdown paused by onStop resumes;
        // one the user paused stays paused until Continue.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume a second
        // time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, which cancels any old timer and starts a new one from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a user pause or a cancel is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer at once rather than waiting for the next tick, since ticks may not
            // reach the paused view while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //BACKPRESS
    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it pauses the workout and asks for confirmation through
        // the same dialog as the close button.
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //AD
    private void setUpBottomBanner() {
        //TEST
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so banner load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    //AD BANNER
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Banner pause, resume and destroy are forwarded from the activity lifecycle to the
            // AdView.
            mBottomBanner.resume();
        }
    }
    //AD BANNER
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //AD BANNER
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //AD INTERS
    private void requestNewInterstitial() {
        //TEST
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Replaces whatever the interstitial held with a new load; show() in the exit path uses
        // the latest loaded ad.
        mInterstitialAd.loadAd(adRequest);
    }

    //DIALOG
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Builds the exit-confirmation dialog as soon as it is constructed; callers only
            // create an instance and never keep it.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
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
                    // Clears the task and returns to the Clase6Nivel3Entreno2 screen; for users
                    // without the monthly flag, the interstitial is then shown over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));
                    boolean subscriptionStatusMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(subscriptionStatusMonthly) {
                        boolean subscriptionStatusBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(subscriptionStatusBiyearly){
                            boolean subscriptionStatusYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so a timer tick arriving after exit cannot
                    // reach onFinish and open M8.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the workout paused; the user resumes with Continue.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, then counts down 40 seconds with a progress bar and a seconds label. It can speak cues
 * through TTSManager and play a whistle, depending on the "voz" and "pito" keys in the default
 * preferences. Pause, info, share and close all set a flag that the running timer checks on each
 * tick, and resume replaces the timer with one that starts from the last stored remaining time.
 * Subscription flags kept in a separate private preference file decide whether the bottom banner
 * loads and whether an interstitial is shown on leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Private preference file that holds only the subscription booleans; the voice and whistle
     * toggles are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Created near the end of onCreate, after the click listeners are attached; listeners use it
     * only when clicked, which is after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    String ejercicioDesc,ejercicioVideo,ejercicioName,ejercicioGif;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Shared by the click handlers and the timer callbacks: a tick that sees either flag set
     * cancels the timer instead of updating the views.
     */
    private boolean isPaused =false, isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; resume uses it as the length of the new timer.
     * It starts at 0 and is written only by ticks.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, used both for the initial timer length and as the base of the
     * progress percentage.
     */
    private int duration;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context is used, so every call opens the
     * same file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a subscription counts only once it has been
     * stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes synchronously, and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState_i) {
        super.onCreate(savedInstanceState_i);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the next tick cancel the countdown; after that, only the
                // resume button starts a timer again.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno6 dcc = new DialogInfoClases6Nivel2Entreno6(M15.this);

            }
        });

        ejercicioName =(getResources().getString(R.string.z102));
        ejercicioDesc = (getResources().getString(R.string.Desc_z102));
        // Asset file name, read just below and also passed to the detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory; on an IOException the view stays without animation
        // and the rest of the setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copied into final locals so the anonymous listener below can capture them.
        final String tituloSug= ejercicioName;
        final String descSug = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoSug = ejercicioVideo;
        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // The detail screen receives the name, the description, the GIF file name and the
                // video id as string extras. When the user returns, the countdown stays paused
                // until resume is pressed.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", tituloSug);
                intent.putExtra("desc", descSug);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", videoSug);
                startActivity(intent);
            }
        });

        ImageView imagenTool = (ImageView)findViewById(R.id.ejer15);
        imagenTool.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; multiplied by 1000 below, this becomes a 40000 ms timer.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);


        // A true monthly flag hides the banner without ever loading an ad, whatever the other two
        // flags hold. A false monthly flag loads the banner even if another flag is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled=false;

                // Cancelling the previous timer first keeps two timers from writing to the same
                // views and to timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the stored remaining time, ticking every 100 ms. For
                // example, a pause at 23400 ms left resumes as a 23400 ms timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long l) {
                        if(!isPaused && !isCanceled) {

                            // Updating textView
                            textView.setText(String.valueOf(l/1000));
                            // Percentage of time left: with duration 40 the divisor is 400, so
                            // 40000 ms gives 100 and 20000 ms gives 50. Integer division floors
                            // the values in between.
                            int progress = (int)(l/(duration*10));
                            progressBar.setProgress(progress);
                            // Written only while running, so a pause keeps the value from the last
                            // active tick.
                            timeRemaining = l;
                        }
                        else {
                            // User paused, so canceling
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();
                // Voice cues default to on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String upd = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(upd);
                }
            }
        });
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String upd = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(upd);
                }
                // Pause only sets the flag; the timer cancels itself on its next tick.
                isPaused =true;

            }
        });

        ImageView buttonNextLeft = (ImageView) findViewById(R.id.left);
        buttonNextLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stop the running timer before moving to the previous exercise
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String upd = getResources().getString(R.string.pausa);
                    // The spoken text is the pause string immediately followed by the exercise
                    // name, with nothing between them.
                    ttsManager.initQueue(upd + ejercicioName);
                }
                // Opens P15 with no transition animation and finishes this screen, so it does not
                // stay on the back stack.
                Intent intent = new Intent(M15.this,P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M15.this.finish();
            }
        }

        );
        ImageView buttonNextRight = (ImageView) findViewById(R.id.right);
        // With the right arrow hidden, the left arrow is the only exercise navigation on this
        // screen.
        buttonNextRight.setVisibility(View.GONE);

        // Close button
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                // Shows the same confirmation as the system back button; pausing first keeps the
                // countdown from running behind the dialog.
                DialogCerrarRutina dcc = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // ButtonShare
        ImageView butonShare = (ImageView)findViewById(R.id.buttonShare);
        butonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // Opens the system chooser with a fixed plain-text message and pauses the
                // countdown while the user is away.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar =(ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it fills and drains from the side opposite
        // to its default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Must be initialised with this activity before any cue is spoken, whether from a click or
        // from onCountdownFinish.
        ttsManager= new TTSManager();
        ttsManager.init(this);
        final long TIMER_INTERVAL = 100;
        // 40 * 1000 = 40000 ms; the int product is widened to long only after the multiplication.
        final long millisInFuture = duration*1000;

        // The views used in onTick are bound above, before this timer starts, so the first tick
        // can update them. The exercise starts counting as soon as the screen is created.
        countDownTimer = new CountDownTimer(millisInFuture, TIMER_INTERVAL){
            @Override
            public void onTick(long l) {
                if(!isPaused && !isCanceled) {
                    // Updating textView
                    textView.setText(String.valueOf(l/1000));
                    int progress = (int)(l/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // User paused, so canceling
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Built with the application context rather than the activity.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(
                getApplicationContext());

        mInterstitialAd.setAdUnitId(String.valueOf(getResources().getString(R.string.interstitial_ad_unit_id)));
        mInterstitialAd.isLoaded();
        // Each time the ad is closed, a new one is requested, so one can be loaded before the next
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // First load, so an ad can be ready by the time the user leaves through the dialog.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown itself continues only through the resume button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // System back button asks before leaving the routine
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation and pauses the countdown while
        // the dialog is open.
        DialogCerrarRutina dcc = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the confirmation dialog inside its constructor, so creating an instance is
     * enough and the reference is not used afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // As cancelable, the dialog also closes on back or on an outside touch. Like the close
            // icon and the continue button, this leaves the countdown paused until resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dialog Dismiss
            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            // Salir Button
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the routine screen first; the interstitial, when shown, appears over
                    // it before this screen finishes.
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno6.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Setting the cancel flag stops the running timer on its next tick. The
                    // exercise screen itself is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue Button
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Shared end handler for both the initial timer and every timer created by resume. It empties
     * the bar, shows the end text, stops the GIF, whistles if "pito" is on (default true) and
     * speaks the end text if "voz" is on.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true) ){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String upd = getResources().getString(R.string.end);
            ttsManager.initQueue(upd);
        }
    }

    /**
     * Builds a new request on every call, both at startup and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Passes the lifecycle on to the banner even when it is hidden, since the view is always
        // bound in onCreate.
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
        // Cancels whichever timer is current, the initial one or the last one created by resume,
        // so it does not keep ticking once the screen is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

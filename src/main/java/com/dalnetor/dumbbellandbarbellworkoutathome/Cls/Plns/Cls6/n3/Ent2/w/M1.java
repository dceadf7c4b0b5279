/*
 * Runs one timed exercise step: it shows the exercise title, a GIF animation read from assets and
 * a 45-second countdown with a progress bar, then moves on to P2 when the countdown ends or the
 * next button is pressed. Running timers are stopped only through the shared flags isPaused and
 * isCanceled, which each timer checks on every tick before cancelling itself. The continue button
 * builds a new timer from timeRemaining. onStop pauses a running countdown and sets resumeOnStart,
 * and onStart replays the continue click to resume it. Subscription flags decide whether the
 * banner ad loads and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE= "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    private TextView textView;
    private int duration;
    private ProgressBar progressBar;

    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Subscription flags live in the "MyPrfDB" file, apart from the default preferences in
     * sharedPref that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String sku) {
        // A key that was never saved reads as false, so an unknown sku counts as not subscribed.
        return getPreferenceObject().getBoolean(sku, false);
    }

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the running timer cancel itself on its next tick, so the
                // countdown stays stopped until the continue button builds a new one.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno2 builder = new DialogInfoClases6Nivel3Entreno2 (M1 .this);
            }
        });

        // ejercicioNext is the name of the following exercise, spoken when this step ends or is
        // skipped.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);


        // The anonymous click listeners below can only capture these final copies, not
        // reassignable locals.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(titu);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(gifName);
            // IOUtils reads the whole asset stream into one byte array, which setBytes hands to
            // the view for decoding.
            byte[] imageBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise runs on without its animation
        }

        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown through the same flag, and the
                // extras carry the title, description, GIF asset name and video id.
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoName);
                startActivity(i);
            }
        });

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds, and both the timer total and the progress formula below are
        // derived from it.
        duration = Integer.parseInt("45");

        mBottomBanner= (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set, the banner is hidden and no ad is requested, and the inner
        // checks only hide the same view again. If that flag is not set, setUpBottomBanner
        // requests an ad whatever the biyearly and yearly flags say.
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
            setUpBottomBanner();
        }

        final ImageView continu = (ImageView) findViewById(R.id.continuar);
        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining is refreshed on each 100 ms tick, so it holds the last value seen
                // before the pause.
                final long remaining = timeRemaining;
                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling any earlier timer keeps two timers from updating the same views
                    // and from both calling onCountdownFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // A pause takes effect at the next tick, within about 100 ms, because
                            // the timer cancels itself rather than being cancelled by the pause
                            // button.
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration*10 is 450, so 45000 ms left gives 100, 22500 gives 50 and
                            // 449 or less gives 0: the bar shows the percentage of time remaining.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice cue is on unless the "voz" preference has been saved as false.
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz == true){
                    String prefix = getResources().getString(R.string.sn_weiter);
                    final String output = prefix;
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(output);
                }
            }
        });

        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz == true){
                    String prefix = getResources().getString(R.string.sn_pause);
                    final String output = prefix;
                    ttsManager.initQueue(output);
                }
                // Only the flag is set here, and the timer stops itself at its next tick.
                isPaused = true;
            }
        });

        final ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown is paused. Its continue button only
                // dismisses it, so the timer stays paused until the continue button on this screen
                // is pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer's ticks and stops onStop from marking the
                // countdown to be resumed. Unlike onCountdownFinish, this path starts P2 without
                // finishing this activity.
                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz == true){
                    String prefix = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // The spoken text is the pausa string followed directly by the next exercise's
                    // name.
                    final String output = prefix+siguiente;
                    ttsManager.initQueue(output);
                }
                Intent i1 = new Intent(M1.this, P2.class);
                startActivity(i1);
                overridePendingTransition(0, 0);
            }
        });
        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String urlShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // The store link is sent as plain text through a system chooser, so the user picks
                // the receiving app.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, urlShare);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTSManager must be initialised here before any handler calls initQueue.
        ttsManager.init(this);
        // 45 seconds gives 45000 ms, counted down in 100 ms ticks.
        final long total = duration*1000;
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(""+millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close, a new interstitial is requested so that one can be loaded for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts here. The ad is shown only from the exit button of
        // the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, which makes up for the stopAnimation call in
        // onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler. It restarts the animation, clears both
            // flags, builds a timer from timeRemaining and also speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming, so a user pause or a
        // cancel is kept when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because, while the activity is stopped, no tick may
            // arrive to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button: it asks for confirmation instead of leaving at once.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been saved as false.
        Boolean pitido = sharedPref.getBoolean("pito", true);
        if(pitido == true){
            SoundPool.playWhistle(getApplicationContext());
        }
        Boolean voz = sharedPref.getBoolean("voz", true);
        if(voz == true){
            String prefix = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            final String output = prefix+siguiente;
            ttsManager.initQueue(output);
        }
        Intent i1 = new Intent(this, P2.class);
        startActivity(i1);
        overridePendingTransition(0, 0);
        // Finishing this activity means that going back from P2 does not return to a finished
        // countdown.
        finish();

    }

    /**
     * The constructor builds and shows a confirmation dialog, and the object itself is not kept.
     * Close and continue only dismiss the dialog. Exit clears the task, reopens the plan screen
     * and, when the monthly flag is not set, shows the interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show around the
            // dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the plan screen starts fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));


                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps the countdown from ticking on and stops onStop from marking
                    // it for resuming.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        String deviceId = DEVICE_ID;
        // The configured test device id is added to each banner and interstitial request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks only defer to the base listener, so loading and closing change nothing
        // here.
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate. The null check guards the case where a lifecycle
        // call arrives without that assignment.
        if(mBottomBanner !=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner !=null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Destroying the banner with the activity ends its loading and refresh work.
        if(mBottomBanner !=null){
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;
        // A new request is built for every load, so each call asks for a fresh ad.
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mInterstitialAd.loadAd(adRequest2);
    }

}

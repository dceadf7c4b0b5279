/*
 * Runs one timed exercise screen of a workout routine. It shows an animated GIF from assets,
 * counts down 35 seconds with a text readout and a progress bar, and then moves on to P4. The
 * pause, info, share and close actions set isPaused, so the running timer cancels itself on its
 * next tick; the continue button builds a fresh timer from timeRemaining. Back goes to P3 and next
 * goes to P4, each finishing this activity. Spoken prompts and a whistle depend on the "voz" and
 * "pito" default preferences, and subscription flags in the PREF_FILE store decide whether ads are
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timer state is shared through isPaused, isCanceled, timeRemaining and resumeOnStart. The timer
 * from onCreate, the continue handler, the navigation handlers and onStop/onStart all read or set
 * these fields.
 */
public class M3 extends AppCompatActivity {

    /**
     * Exercise data is set once in onCreate. The name, description, GIF asset and video id are
     * forwarded to DetailActCls, and ejercicioNext is appended to the spoken prompt when moving
     * forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //default preference file name
    public static final String PREF_FILE = "MyPrfDB";

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Exercise length in seconds. onCreate sets it to 35, which gives a 35000 ms timer and a
     * progress divisor of 350.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;// to check countdowntimer is finish or canceled.
    /**
     * Mode 0 is Context.MODE_PRIVATE. This named store holds the subscription flags and is
     * separate from the default preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key)
    {
        // Missing keys read as false, so a device with no saved purchase flag is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes the value synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Milliseconds left at the last running tick. The continue button restarts from this value,
     * and ticks that arrive while paused or canceled leave it untouched.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart restarts the
     * countdown once.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //info
        ImageView buttonInfoActivVarios = findViewById(R.id.buttonInfoClases);
        buttonInfoActivVarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping the GIF and setting isPaused lets the running timer cancel itself on
                // its next tick. The timer only resumes through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno15 dialogInfo = new DialogInfoClases5Nivel3Entreno15(M3.this);

            }

        });

        //ejercicio
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        //imagen de ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //titulo de ejercicio
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        //ver tecnica de ejercicio gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed: the screen has no animation but
        // the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //nombre ejercicio
        String title = ejercicioName;
        //descripcion ejercicio
        String description = ejercicioDesc;
        // Asset name, it should be in app/src/main/assets
        String gifName = ejercicioGif;
        //video ejercicio
        String videoId = ejercicioVideo;

        //ver tecnica de ejercicio info nombre y desc. video.
        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout view = (LinearLayout) findViewById(R.id.info);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown first. onStop then sees isPaused
                // already true and does not set resumeOnStart, so on return the timer stays paused
                // until continue is pressed.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // The default preferences hold the user settings "voz" (spoken prompts) and "pito"
        // (whistle), both read with true as the default.
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        duration=Integer.parseInt("35");

        //ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
        // flags hold. It is loaded only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        //continuar
        ImageView buttonGif=(ImageView)findViewById(R.id.continuar);
        buttonGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must be cleared before the new timer is built, because its onTick
                // cancels the timer if either flag is still set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the previous timer first keeps two timers from ticking at once, for
                // example when continue is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, so the text and the bar continue from where they
                // stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // progress is the percentage of the full duration left. With 35 s,
                            // 35000 ms / 350 = 100 at the start and 17500 / 350 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            // A paused or canceled timer ends itself here rather than in the click
                            // handler, so timeRemaining keeps the value from the last running
                            // tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but clicks can only arrive after
                // onCreate returns, so it is set by the time this runs.
                if(sharedPref.getBoolean("voz", true))
                {
                    String selected=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(selected);
                }
            }
        });

        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the animation and sets isPaused; the timer then stops on its
                // next tick. The prompt is queued before the flag is set.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true))
                {
                    String selected=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(selected);
                }

                isPaused = true;

            }
        });

        //atrás
        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the timer cancel on its next tick instead of continuing
                // toward onCountdownFinish, which would open P4 after this screen has moved to P3.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String selected=getResources().getString(R.string.pausa);
                    ttsManager.initQueue(selected + ejercicioName);

                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

       //siguiente
       ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same teardown as the back button, but it targets P4 and announces ejercicioNext,
                // matching what onCountdownFinish does when time runs out.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String selected=getResources().getString(R.string.pausa);
                    ttsManager.initQueue(selected + ejercicioNext);

                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //cerrar rutina
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown is paused here and stays paused if the user chooses to continue in
                // the dialog, until the screen's continue button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //compartir
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing also pauses the countdown, so after returning from the chooser the user
                // must press the continue button.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(M3.this);

        // timer()
        countDownTimer = new CountDownTimer((int) (this.duration*1000), 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled){
                textView.setText("" + millisUntilFinished / 1000);
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }else {
                cancel();
            }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //admob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs on the first start; resumeOnStart is false then, so only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the click reuses the continue handler. It rebuilds the timer from
            // timeRemaining and speaks the resume prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. A countdown the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is never null here, because onCreate always assigns it before the
            // activity can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving the screen, and pauses the countdown like
        // the close button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches its end. It zeroes the bar, plays the whistle if "pito" is on,
     * announces the next exercise when "voz" is on, and replaces this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
            if(sharedPref.getBoolean("pito", true)){
                SoundPool.playWhistle(getApplicationContext());
            }

            if(sharedPref.getBoolean("voz", true))
            {
                String selected=getResources().getString(R.string.pausa);
                ttsManager.initQueue(selected + ejercicioNext);
            }

            Intent intent=new Intent(M3.this, P4.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();

    }

    /**
     * Builds and shows its dialog from the constructor, so callers only create an instance. It
     * uses the outer activity's fields and preference helpers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button seguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the routine screen C5N3E15; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), C5N3E15.class));

                    // The interstitial is shown only when the monthly flag is false. When that
                    // flag is true, the nested checks change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {

                        mInterstitialAd.show();

                    }
                    // Setting isCanceled keeps any pending tick from completing the countdown and
                    // opening P4 after the routine screen has been started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog; the countdown remains paused until the screen's
            // continue button is pressed.
            seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Method for setting up bottom banner
     */
    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, then loads the banner. The
        // listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is resumed, paused and destroyed together with the activity, so it stops work
        // while the screen is hidden.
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

    // Request for a new interstitial ads
    private void requestNewInterstitial() {

        // Uses the same test-device request as the banner. It is called from onCreate and again
        // after every interstitial close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

}

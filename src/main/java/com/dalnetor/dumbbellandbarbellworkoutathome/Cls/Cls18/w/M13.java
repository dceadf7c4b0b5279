/*
 * Runs one timed exercise screen inside a workout sequence: it shows the exercise's animated GIF,
 * counts 50 seconds down on a text label and a progress bar, and then moves on to P14. The left
 * and right arrows jump to P13 or P14 straight away. The countdown is controlled only through the
 * isPaused and isCanceled flags. Each tick checks them and cancels its own timer, while "continue"
 * builds a new timer from the last remaining time. Spoken cues and the whistle follow the default
 * preferences "voz" and "pito". Banner and interstitial ads are skipped when the stored monthly
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Set by every control that leaves or halts the exercise; the running timer reads it on its
     * next tick and cancels itself, so pausing never touches the timer object directly.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned, as when navigating away or exiting; it also stops ticks,
     * and "continue" clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; a restarted timer starts from here,
     * so up to one tick of time is repeated after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can restart it by simulating
     * a tap on "continue".
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preference store holding the "voz" and "pito" settings, separate from the PREF_FILE
     * store that holds subscription flags.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    private GifImageView gifImageView;

    /**
     * Exercise length in seconds; it sets the starting millis and the divisor that turns remaining
     * millis into bar progress.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the same named file is read here and written by
        // saveSubscribeItemValueToPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so a read made right after this call already sees the new
        // flag.
        editor.putBoolean(key, value).commit();
    }

    String ejercicioName;
    String ejercicioNext;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation never recreates the activity and resets the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";

        ejercicioNext = getResources().getString(R.string.z15);

        ImageView rutinaImage = (ImageView) findViewById(R.id.image);
        rutinaImage.setImageResource(R.drawable.clases_18);

        final TextView rutinaTitulo = (TextView) findViewById(R.id.titulo);
        rutinaTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex)
        {
            // without the asset the screen simply shows no animation
        }

        // Copied into final locals so the anonymous click listener below can capture them and pass
        // them as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejercicioImage = (ImageView) findViewById(R.id.ejer13);
        ejercicioImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio  = (LinearLayout) findViewById(R.id.info);

        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set here; when the detail screen covers this one, onStop sees
                // isPaused already true and does not set resumeOnStart, so the countdown stays
                // halted until "continue" is tapped.
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M13.this);

        // Parsed from the string "50", giving a 50-second exercise.
        duration = Integer.parseInt("50");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases18NoEquip(M13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // hide the banner when the monthly subscription is stored, otherwise show ads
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the value saved by the last tick. The old timer is cancelled first.
                long mTimeMinusRemaining1 = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer reuses the tick logic of the first timer, so the label and bar
                // continue from where they stopped; for example, if paused with 23400 ms left, the
                // label resumes at 23 and the bar at 46.
                countDownTimer = new CountDownTimer(mTimeMinusRemaining1,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Remaining millis divided by duration*10 gives a percentage-like
                            // value: with 50 seconds, 50000/500 = 100 at the start and 25000/500 =
                            // 50 halfway.
                            int finishedSeconds = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(finishedSeconds);

                            timeRemaining = millisUntilFinished;

                        }else{
                            // A tick that finds either flag set stops this timer without updating
                            // timeRemaining, which keeps the value from the previous unpaused
                            // tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if(sharedPref.getBoolean("voz", true)) {
                    String cuentaatras = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener only runs after
                    // onCreate has returned, so the manager exists by then.
                    ttsManager.initQueue(cuentaatras);

                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String cuentaatras = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cuentaatras);
                }
                // The timer keeps running until its next tick sees this flag, so at most one tick
                // passes before the countdown stops.
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so that this activity's timer cancels itself on its next tick
                // and cannot reach onFinish, which would start P14 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;

                    ttsManager.initQueue(pausa+""+nombre);
                }

                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);

                // A transition of 0, 0 removes the animation, so moving between exercises looks
                // like an in-place swap; finish() drops this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Skipping forward announces the following exercise by name and opens the same P14
                // screen that a finished countdown opens.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pausa1 = getResources().getString(R.string.pausa);
                    String nombre1 = ejercicioNext;

                    ttsManager.initQueue(pausa1+""+nombre1);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // The dialog shows itself from its constructor, so the countdown is paused right
               // after the dialog appears rather than after the user answers it.
               new DialogCerrarRutina(M13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The text is offered through a system chooser, so the user picks which app
                // receives it.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated by 180 degrees, so its decreasing progress value shrinks from the
        // opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The manager is initialised before any listener can queue speech, since taps can only
        // happen after onCreate returns.
        ttsManager.init(this);

        // Computed in int arithmetic as 50 * 1000 = 50000 and then widened to long.
        long millisInFuture = duration*1000;

        // The first countdown starts as soon as the screen is created; "continue" later replaces
        // it with a new timer built from timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    int finishedSeconds = (int) (millisUntilFinished / (duration*10));

                    progressBar.setProgress(finishedSeconds);

                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String appUnitId  = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(appUnitId);
        // The result of isLoaded() is discarded; the ad is loaded by requestNewInterstitial below.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.

                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the screen, even when the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the "continue" listener, which clears both flags and builds a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for a tick, because ticks
            // that arrive while the activity is stopped would otherwise run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it pauses and asks for confirmation through the exit
        // dialog.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {

        // Setting 0 clears the bar, because the last tick usually leaves it at a small positive
        // value.
        progressBar.setProgress(0);

        // Both cues default to on when the user has never changed the setting.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(M13.this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            String pausa1 = getResources().getString(R.string.pausa);
            String nombre1 = ejercicioNext;

            ttsManager.initQueue(pausa1+""+nombre1);
        }

        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final android.app.Dialog dialogCheckIn = new android.app.Dialog(context);
            dialogCheckIn.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside the dialog or the back key dismiss it, which has
            // the same effect as "continue" or close: the countdown stays paused until "continue"
            // on the screen is tapped.
            dialogCheckIn.setCancelable(true);
            dialogCheckIn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCheckIn.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCheckIn.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCheckIn.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCheckIn.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogCheckIn.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is dismissed and the activity finished below. Setting isCanceled
                    // stops the paused countdown so it cannot later open P14.
                    Intent rutinas = new Intent(getApplicationContext(), Cl18Act.class);
                    startActivity(rutinas);

                    // As with the banner, only the monthly flag decides: when it is true no
                    // interstitial is shown, and when it is false show() is called on whatever ad
                    // has loaded.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialogCheckIn.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){

                    dialogCheckIn.dismiss();
                }
            });

            dialogCheckIn.show();
        }
    }

    private void setUpBottomBanner() {
        // The builder marks the listed device as a test device, so requests made from it are
        // served test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner's load and close events cause no extra
        // behaviour.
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
        // The check guards against findViewById having returned null for a layout without the
        // banner view.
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
            // Destroying the banner releases its resources when the activity ends, including after
            // finish() from navigation or exit.
            mBottomBanner.destroy();
        }

    }

    private void requestNewInterstitial() {
        // Called once in onCreate and again after every interstitial closes, so a fresh ad is
        // loading while the user works through the exercise.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}

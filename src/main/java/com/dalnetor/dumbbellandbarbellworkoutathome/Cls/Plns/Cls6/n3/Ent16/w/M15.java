/*
 * Runs one timed exercise screen. It shows the exercise's name, image and looping GIF, counts down
 * 40 seconds with a text readout and a progress bar, and announces pause, resume and finish by
 * text-to-speech and a whistle when the default-preference flags "voz" and "pito" allow. Pausing
 * is cooperative: handlers set isPaused or isCanceled, and the running timer cancels itself on its
 * next tick. Each unpaused tick stores the time left in timeRemaining, and the resume button
 * builds a fresh timer from it. Subscription flags in the MyPrfDB file decide whether a banner
 * loads and whether an interstitial shows when leaving through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Any control that interrupts the exercise sets this, but the timer only sees it on its next
     * tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; it stays 0 until a first tick records a
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Seconds, used both to start the countdown and to scale the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this private file, apart from the default preferences that hold
     * the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A key that was never saved reads as false, so a user with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemName){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItemName, false);
    }
    /**
     * commit writes synchronously, so a read right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItemName, value);
        editor.commit();
    }
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    final public static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses without speech, then opens the info dialog with this activity as its context.
        info.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { gifImageView.stopAnimation(); isPaused = true; new DialogInfoClases6Nivel3Entreno16(M15.this); } });

        ejercicioName   = getResources().getString(R.string.z75);
        ejercicioDesc   = getResources().getString(R.string.Desc_z75);
        ejercicioGif   = "z75.gif";
        ejercicioVideo   = "sFNgGBd9M7w";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. The final copies let the
        // anonymous listener below capture the exercise values.
        try { InputStream inputStream = getAssets().open(ejercicioGif);byte[] bytes = IOUtils.toByteArray(inputStream); gifImageView.setBytes(bytes); gifImageView.startAnimation(); } catch (IOException ex) { } final String titulo1 = ejercicioName, desc = ejercicioDesc,gif1 = ejercicioGif, video = ejercicioVideo;
        LinearLayout infoDetails = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening DetailActCls, so the countdown does not run while the detail
        // screen covers this one; the four values travel under the keys "titulo", "desc", "gif"
        // and "video".
        infoDetails.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { gifImageView.stopAnimation(); sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this); isPaused = true; Intent intent = new Intent(M15.this, DetailActCls.class); intent.putExtra("titulo", titulo1); intent.putExtra("desc", desc); intent.putExtra("gif", gif1); intent.putExtra("video", video); startActivity(intent); } });

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer15);
        ejercicio.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration of the exercise in seconds
        int durationInt = Integer.parseInt("40"); duration = durationInt;

            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // With the monthly flag true the banner is hidden, and the inner checks only hide it
            // again; with it false the banner is loaded whatever the other flags hold.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else { setUpBottomBanner();
            }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining, the value saved on the last tick before the pause. The old
        // timer is cancelled here before the new one starts.
        continuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { gifImageView.startAnimation(); isPaused = false; isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Seconds shown use integer division, so 12,345 ms reads "12". Progress is millis
                // / (duration*10): with duration 40 the divisor is 400, so 40,000 ms gives 100 and
                // 20,000 gives 50, falling toward 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { @Override public void onTick(long millisUntilFinished) { if (isPaused||isCanceled) { cancel(); } else { textView.setText(String.valueOf(millisUntilFinished / 1000)); int progress = (int) (millisUntilFinished / (duration*10)); progressBar.setProgress(progress); timeRemaining = millisUntilFinished; }}
                    @Override public void onFinish() { onCountdownFinish(); }
                 }.start();
                // Speech comes only after the new timer has started, and only when the "voz" flag,
                // true by default, is set.
                if( sharedPref.getBoolean("voz", true)) {String hello = getResources().getString(R.string.sn_weiter);ttsManager.initQueue(hello);}  } });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer runs until its next tick, about one 100 ms
                // interval, then cancels itself, leaving timeRemaining at that tick's value.
                if( sharedPref.getBoolean("voz", true)) {String hello = getResources().getString(R.string.sn_pause);ttsManager.initQueue(hello);} isPaused = true;   } });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            isPaused = true;
            isCanceled = true;
            if( sharedPref.getBoolean("voz", true)) { String hello = getResources().getString(R.string.pausa);
            String Descanso = ejercicioName;ttsManager.initQueue(hello+Descanso); }
            // Both flags are set so the current timer stops for good. The speech is the pause
            // string followed by the exercise name, then P15 opens with no transition animation
            // and this activity finishes.
            Intent intent = new Intent(M15.this, P15.class); startActivity(intent); overridePendingTransition(0, 0);
            finish(); } });

        ImageView right = (ImageView) findViewById(R.id.right);
        // This screen offers no forward control.
        right.setVisibility(View.GONE);

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Opens the confirmation dialog and pauses the countdown behind it.
        cerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { new DialogCerrarRutina(M15.this); gifImageView.stopAnimation(); isPaused = true; } });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true; Intent sendIntent = new Intent(); sendIntent.setAction(Intent.ACTION_SEND); sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome"); sendIntent.setType("text/plain"); startActivity(Intent.createChooser(sendIntent, "Share with")); } });

        progressBar = findViewById(R.id.progressBar);
        // Flips the bar end to end, so the falling progress value empties it from the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Handlers that speak run only after onCreate returns, so creating the manager here, after
        // they are attached, is still early enough.
        ttsManager = new TTSManager(); ttsManager.init(M15.this);

        // 40 seconds × 1000 = 40,000 ms for the first run.
        int countdownTime = duration * 1000;
        // Same tick logic as the resume timer above; the two must change together or pause and
        // resume will display differently.
        countDownTimer = new CountDownTimer(countdownTime, 100) { @Override public void onTick(long millisUntilFinished) { if (isPaused||isCanceled) { cancel(); } else { textView.setText(String.valueOf(millisUntilFinished / 1000)); int progress = (int) (millisUntilFinished / (duration*10)); progressBar.setProgress(progress); timeRemaining = millisUntilFinished; }}
            @Override public void onFinish() { onCountdownFinish();  } }.start();

// Anuncios
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each close, so a later exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();  } });
        requestNewInterstitial();
   }

    @Override
    protected void onStart() {  super.onStart();
        // The animation follows visibility; the countdown is left untouched here.
        gifImageView.startAnimation();  }
    @Override
    protected void onStop() { super.onStop();
        // Stopping the animation does not pause the timer, which keeps counting while the screen
        // is hidden.
        gifImageView.stopAnimation();  }

    @Override
    public void onBackPressed() {new DialogCerrarRutina(M15.this); gifImageView.stopAnimation(); isPaused = true; }

    /**
     * Progress and text are set here rather than left to the last tick, which may have run with
     * time still above zero.
     */
    private void onCountdownFinish() { // Called when countdown timer finishes
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle plays unless "pito" was turned off; it defaults to true.
        if( sharedPref.getBoolean("pito", true)) {  SoundPool.playWhistle(getApplicationContext());  }
        if( sharedPref.getBoolean("voz", true)) { String hello = getResources().getString(R.string.end); ttsManager.initQueue(hello);  }    }

    /**
     * DEVICE_ID is added as a test device on the request; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {  AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();  mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() { @Override public void onAdClosed() { } @Override public void onAdLoaded() { } });  }
    @Override
    public void onResume() { super.onResume(); if (mBottomBanner != null) {  mBottomBanner.resume();  }  }

    @Override
    public void onPause() {   super.onPause();   if (mBottomBanner != null) {  mBottomBanner.pause();  }    }

    @Override
    public void onDestroy() { super.onDestroy(); countDownTimer.cancel();  if (mBottomBanner != null) {  mBottomBanner.destroy();  }   }

    /**
     * Uses the same test-device request as the banner; the listener in onCreate calls this again
     * after each close.
     */
    private void requestNewInterstitial() {  AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();  mInterstitialAd.loadAd(adRequest);   }

    /**
     * A cancelable dialog with no title and a transparent window background, so only its layout
     * shows.
     */
    private class DialogCerrarRutina { private DialogCerrarRutina(Context c) { final Dialog dialog = new Dialog(c); dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); dialog.setCancelable(true); dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina); ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar); Button salir = (Button)dialog.findViewById(R.id.buttonSalir); Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); } });
            // finishAffinity closes this task's activities, then Clase6Nivel3Entreno16 starts. The
            // interstitial shows only when the monthly flag is false. isCanceled stops any timer
            // still running.
            salir.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { finishAffinity();  startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));  if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {  if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { } } } else { mInterstitialAd.show(); } isCanceled = true; } });
            // Continue only dismisses the dialog; the countdown stays paused until the resume
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {  dialog.dismiss();  } });
            dialog.show();  }  }
}

/*
 * Runs one timed exercise screen: it shows the exercise title, a gif read from assets and a
 * 35-second countdown that starts in onCreate, then hands over to P10 when time runs out. Two
 * flags, isPaused and isCanceled, are shared by every button and lifecycle method; a running timer
 * checks them on each 100 ms tick and cancels itself when either is set. timeRemaining keeps the
 * last ticked value so the continue button can restart from it. Spoken cues and a whistle follow
 * the "voz" and "pito" preferences, and ads appear only when the stored monthly subscription flag
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

private GifImageView gifImageView;
private int duration;
private TTSManager ttsManager = null;
private TextView textView;
private ProgressBar progressBar;
/**
 * Set by the pause, info, share, close and back actions and read by every tick to stop the running
 * timer; only the continue button clears it.
 */
private boolean isPaused = false;
/**
 * Set when leaving the screen by the arrows or the exit dialog; like isPaused, only the continue
 * button clears it.
 */
private boolean isCanceled = false;
/**
 * Milliseconds left at the last tick that ran while not paused; it stays 0 until the first such
 * tick.
 */
private long timeRemaining = 0;
private CountDownTimer countDownTimer;
/**
 * Set in onStop when the timer was running, so that onStart can restart it by clicking the
 * continue button.
 */
private boolean resumeOnStart = false;
private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    @Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
public void onClick(View view) {
        // Stopping the animation and pausing before the dialog opens halts the countdown on its
        // next tick.
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClases6Nivel1Entreno6(M9.this);
        }
                });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        final ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        /*
         * Load the .gif from the assets folder
         */
        try {
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
        } catch (IOException ex) {

        }

// Final copies so that the anonymous click listener below can capture them.
final String title = ejercicioName;
final String desc = ejercicioDesc;
final String gif = ejercicioGif;
final String video = ejercicioVideo;

final ImageView Ejer1 = (ImageView) findViewById(R.id.ejer9);
Ejer1.setImageResource(R.drawable.ic_tool_8);

final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(M9.this, DetailActCls.class);
        intent.putExtra("titulo", title);
        intent.putExtra("desc", desc);
        intent.putExtra("gif", gif);
        intent.putExtra("video", video);
        startActivity(intent);
        }
        });

        // Default preferences hold the voice and whistle switches, while subscription flags are
        // read from PREF_FILE instead.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds, used both for the start time and for scaling the progress
        // bar.
        duration = Integer.parseInt("35");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, and the nested checks only hide
        // it again; otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
        mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
        mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
        mBottomBanner.setVisibility(View.GONE);
        }
        }
        } else
        {
        setUpBottomBanner();
        }

/**Comienza el ejercicio**/
final ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
public void onClick(View view) {
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // Resumes from the last position saved by a running tick. Any previous timer is cancelled
        // here before the new one starts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Because the new timer starts from timeRemaining, a pause with 20.4 s left resumes at
        // 20.4 s instead of at the full 35 s.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
public void onTick(long millisUntilFinished) {
        // A paused or cancelled tick cancels this timer instead of just skipping, so counting
        // stays stopped until the next continue click.
        if (!isPaused && !isCanceled) {
        // Actualiza el TextView y la ProgressBar
        int seconds = (int) (millisUntilFinished / 1000);
        textView.setText(String.valueOf(seconds));
        // Progress is millis / (duration * 10): with duration 35, 35000 ms gives 100 and 17500 ms
        // gives 50, so the bar falls from 100 to 0.
        int progress = (int) (millisUntilFinished / (duration * 10));
        progressBar.setProgress(progress);
        timeRemaining = millisUntilFinished;
        } else {
        cancel();
        }
        }

public void onFinish() {
        onCountdownFinish();
        }
        };

countDownTimer.start();

// The cue plays unless "voz" has been stored as false.
if(sharedPref.getBoolean("voz", true)) {
        String startSPK= (getResources().getString(R.string.sn_weiter));
        ttsManager.initQueue(startSPK);
        }
        }
        });

/**pausa el ejercicio**/
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
public void onClick(View view) {
        // The timer is not cancelled here; its next tick, about 100 ms later at most, sees
        // isPaused and cancels itself.
        gifImageView.stopAnimation();
        if(sharedPref.getBoolean("voz", true)) {
        String pauseSPK= (getResources().getString(R.string.sn_pause));
        ttsManager.initQueue(pauseSPK);
        }
        isPaused = true;
        }
        });

final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
public void onClick(View view) {
        // Setting both flags makes the running timer stop at its next tick once this screen hands
        // over to P9.
        isPaused = true;
        isCanceled = true;

if(sharedPref.getBoolean("voz", true)) {
        String next = (getResources().getString(R.string.pausa));
        String nextname = ejercicioName;
        ttsManager.initQueue(next + nextname);
        }

Intent activityChangeIntent = new Intent(M9.this, P9.class);
        startActivity(activityChangeIntent);
        overridePendingTransition(0,0);

        finish();
        }
        });

final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
public void onClick(View view) {
        isPaused = true;
        isCanceled = true;

// The spoken cue names this exercise when going back, but names the next exercise in the
// right-arrow handler.
if(sharedPref.getBoolean("voz", true)) {
        String next = (getResources().getString(R.string.pausa));
        String nextname = ejercicioNext;
        ttsManager.initQueue(next + nextname);
        }

// The activity is finished after the switch, so it does not stay on the back stack, and the zero
// transition makes the switch instant.
Intent activityChangeIntent = new Intent(M9.this, P10.class);
        startActivity(activityChangeIntent);
        overridePendingTransition(0,0);

        finish();
        }
        });


/**cerrar el entrenamiento**/
        ImageView Salir = (ImageView) findViewById(R.id.buttonClose);
        Salir.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View view) {
        // Creating the dialog object is enough to show it, because its constructor calls show;
        // pausing keeps the timer halted while it is open.
        DialogCerrarRutina cdd = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
        }
        });

ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View view)
        {
        gifImageView.stopAnimation();
        isPaused = true;

// Sends plain text through the system chooser, so the user picks the receiving app.
Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+ "com.dalnetor.dumbbellandbarbellworkoutathome");
        startActivity(Intent.createChooser(sharingIntent, "Share with"));
        }
        });

/**Tiempo ejercicio**/
        progressBar =  findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech manager is created after the listeners are set up, but before any click can
        // use it, since clicks arrive only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms; this first timer starts at once without waiting for the continue
        // button.
        int durationMillis = duration* 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
public void onTick(long millisUntilFinished) {
        if (!isPaused&&!isCanceled) {
        // Actualiza el TextView y la ProgressBar
        int seconds = (int) (millisUntilFinished / 1000);
        textView.setText(String.valueOf(seconds));
        int progress = (int) (millisUntilFinished / (duration * 10));
        progressBar.setProgress(progress);
        timeRemaining = millisUntilFinished;
        } else {
        cancel();
        }
        }

public void onFinish() {
        onCountdownFinish();
        }
        };

countDownTimer.start();

/** ads**/
        mInterstitialAd=new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested for the next show.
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
        // This runs on every start, including the first one after onCreate, when resumeOnStart is
        // still false and no click is simulated.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue button's click resumes from timeRemaining and also replays its
            // spoken cue.
            findViewById(R.id.continuar).performClick();
        }
        }

/**Stop animation when activity is not running*/
@Override
protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; if the user had paused, coming back leaves it
        // paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
        }

/**no sale al presionar atrás**/
@Override
public void onBackPressed() {
    // Back opens the exit dialog instead of leaving, and pauses the countdown the same way as the
    // close button.
    DialogCerrarRutina cdd = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
        }

private void onCountdownFinish() {
        // Clears the bar, because ticks stop before reaching 0 and the last tick may leave a small
        // value.
        progressBar.setProgress(0);

if(sharedPref.getBoolean("pito", true)) {
    SoundPool.playWhistle(getApplicationContext());
        }
        
if(sharedPref.getBoolean("voz", true)) {
        String next = (getResources().getString(R.string.pausa));
        String nextname = ejercicioNext;
        ttsManager.initQueue(next+nextname);
        }

    // Same hand-off as the right arrow, reached here when the countdown runs out.
    Intent activityChangeIntent = new Intent(M9.this, P10.class);
        startActivity(activityChangeIntent);
        overridePendingTransition(0,0);

        finish();
        }

/**
 * Builds and shows the exit confirmation dialog; the caller is expected to have paused the timer
 * already.
 */
private class DialogCerrarRutina {
private DialogCerrarRutina(final Context context) {
final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so touching outside or pressing back dismisses it like the close icon does.
        dialog.setCancelable(true);

// The transparent window background lets the layout's own shape show without the default dialog
// frame.
dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);

ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
final Button Salir =  dialog.findViewById(R.id.buttonSalir);
final Button Continuar =  dialog.findViewById(R.id.buttonContinuar);

        Cerrar.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        dialog.dismiss();
      }
      });

// Opens Clase6Nivel1Entreno6, shows the interstitial only when the monthly flag is false, then
// sets isCanceled before finishing.
Salir.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        Intent startActOne = new Intent(getApplicationContext(),
        Clase6Nivel1Entreno6.class);
        startActivity(startActOne);

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
        } }
        } else
        {
        mInterstitialAd.show();
        }
        isCanceled = true;
        dialog.dismiss();
        finish();
        }
     });

// Only dismisses, so isPaused stays true and the countdown waits for the main continue button.
Continuar.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        dialog.dismiss();
       }
       });
dialog.show();
      }
      }

private void setUpBottomBanner() {

// Requests are built with DEVICE_ID marked as a test device.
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
        // Forwards the activity lifecycle to the banner so that it pauses, resumes and is
        // destroyed together with the screen.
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
// Called once from onCreate and again after every close, so at most one load follows each shown
// ad.
final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
        }

public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
/**
 * Shared file name for subscription flags, separate from the default preferences used for voice
 * and whistle.
 */
public static final String PREF_FILE = "MyPrfDB"; // Preference Name

private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(
        PREF_FILE, 0); // 0 - for private mode
        }

private SharedPreferences.Editor getPreferenceEditObject() {
final SharedPreferences pref = getApplicationContext()
        .getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
        }

public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a device with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
        }

public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread and returns only after the value is
        // stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
        }

        }

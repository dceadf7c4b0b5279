/*
 * Runs one timed exercise screen. It shows a title, a looping GIF read from assets, a 40-second
 * countdown with a progress bar, spoken cues and an end whistle. One CountDownTimer field is
 * shared by the start-up code and the resume button. Pausing only sets isPaused or isCanceled, and
 * the running timer cancels itself on its next tick, while timeRemaining keeps the last ticked
 * value for the resume button to restart from. Subscription flags in the MyPrfDB file decide
 * whether ads appear, and voice and whistle switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Private preferences file, opened with mode 0, that holds the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();}
    /**
     * A flag that was never saved reads as false, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);}
    /**
     * commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();}
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it sets both the total milliseconds and the progress
     * scale.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read by every onTick; either one being true makes the timer cancel itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;
    /**
     * Exercise data set in onCreate and forwarded to DetailActCls by the info panel.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //títutlo
        TextView tv = (TextView)findViewById(R.id.titulo);
        tv.setText(ejercicioName);
        //imagen detrás del gif
        ImageView iv = (ImageView)findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_15);
        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before playback; if opening or reading fails,
        // the exception is ignored and the screen continues without the animation.
        try {InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();} catch (IOException ex) {}

        //info ejercicio
        final String title = ejercicioName;
        // Final copies so the anonymous click listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Sets isPaused, so the timer stops on its next tick, then opens DetailActCls with extras
        // under titulo, desc, gif and video. Returning here does not restart the timer; only the
        // continuar button does.
        info.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {gifImageView.stopAnimation(); sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this); isPaused = true; Intent intent = new Intent(M15.this, DetailActCls.class); intent.putExtra("titulo", title); intent.putExtra("desc", desc);intent.putExtra("gif", gif); intent.putExtra("video", video); startActivity(intent);}});
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, giving a total of 40 * 1000 = 40000 ms below.
        duration = Integer.parseInt("40");

        //info clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the timer before showing the class info dialog.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {gifImageView.stopAnimation(); isPaused = true; new DialogInfoClases15NoEquip(M15.this);}});

        //ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Banner visibility depends only on the monthlyId flag: when it is true the banner is
        // hidden, and the nested biyearly and yearly checks only hide it again. Otherwise a banner
        // request is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);}
            }
        } else {setUpBottomBanner();}

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume cancels any existing timer before replacing it, so only one timer writes to the
        // views. The new timer starts from timeRemaining with the same tick body. For example,
        // pausing at 23400 ms restarts from 23400, which shows 23 and progress 23400 / 400 = 58.
        // It speaks sn_weiter when voz is on.
        continuar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {gifImageView.startAnimation(); isPaused = false; isCanceled = false; long remainingTime = timeRemaining; if (countDownTimer != null) {countDownTimer.cancel();} countDownTimer = new CountDownTimer(remainingTime, 100) {@Override public void onTick(long millisUntilFinished) {if (!isPaused && !isCanceled) {textView.setText(String.valueOf(millisUntilFinished / 1000));int progress = (int) (millisUntilFinished / (duration * 10));progressBar.setProgress(progress);timeRemaining = millisUntilFinished;} else {cancel();}}@Override public void onFinish() {onCountdownFinish();}}.start(); if (sharedPref.getBoolean("voz", true)) {String textToPlayVoz = getResources().getString(R.string.sn_weiter);ttsManager.initQueue(textToPlayVoz);}}});
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only raises isPaused; the timer cancels itself at its next tick, within about 100
        // ms, and timeRemaining keeps the value to resume from.
        pausa.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {gifImageView.stopAnimation();if (sharedPref.getBoolean("voz", true)) {String textToPlayVoz = getResources().getString(R.string.sn_pause);ttsManager.initQueue(textToPlayVoz);}isPaused = true;}});
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        // Sets both flags so the timer stops. If voice is on, it speaks the pausa string directly
        // followed by the exercise name. It then opens P15 without a transition animation and
        // finishes this screen.
        izquierda.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {isPaused = true; isCanceled = true; if (sharedPref.getBoolean("voz", true)) {String textToPlayVoz = getResources().getString(R.string.pausa); String ejercicioName1 = ejercicioName; String textToPlayVozPausa = textToPlayVoz + ejercicioName1;ttsManager.initQueue(textToPlayVozPausa);}Intent intent = new Intent(M15.this, P15.class);startActivity(intent);overridePendingTransition(0, 0);finish();}});
        ImageView derecha = (ImageView) findViewById(R.id.right);
        // With the right arrow hidden, the left arrow or the close dialog is the only way to leave
        // this screen.
        derecha.setVisibility(View.GONE);
        //boton exit
        ImageView buttonExit = findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses the GIF and the timer while it is open.
        buttonExit.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {new DialogCerrarRutina(M15.this);gifImageView.stopAnimation();isPaused = true;}});
        //boton share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses first, then sends the store link as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {gifImageView.stopAnimation();isPaused = true; Intent shareIntent = new Intent(Intent.ACTION_SEND); shareIntent.setType("text/plain"); String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"; shareIntent.putExtra(Intent.EXTRA_TEXT, appLink); startActivity(Intent.createChooser(shareIntent, "Share with"));}});

        //animación progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar empties in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // ttsManager is assigned after the listeners that use it are set. This is safe in practice
        // because click handling only begins after onCreate returns.
        ttsManager.init(this);
        long totalTimeMillis = duration * 1000;
        // Each tick shows whole seconds by integer division and sets progress to millis /
        // (duration * 10). At 40000 ms this gives 40 and 100, at 9950 ms it gives 9 and 24, and
        // progress trends to 0 at the end.
        countDownTimer = new CountDownTimer(totalTimeMillis, 100) {@Override public void onTick(long millisUntilFinished) {if (!isPaused && !isCanceled) {textView.setText(String.valueOf(millisUntilFinished / 1000));int progress = (int) (millisUntilFinished / (duration * 10));progressBar.setProgress(progress);timeRemaining = millisUntilFinished;} else {cancel();}}@Override public void onFinish() {onCountdownFinish();}}.start();

        // Closing a shown interstitial triggers a new load, so another ad is requested for later,
        // and the first load starts right away.
        mInterstitialAd = new InterstitialAd(getApplicationContext()); mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id)); mInterstitialAd.isLoaded(); mInterstitialAd.setAdListener(new AdListener() {@Override public void onAdClosed() {requestNewInterstitial();}}); requestNewInterstitial();
    }

    @Override
    protected void onStart() {super.onStart(); gifImageView.startAnimation();}
    @Override
    protected void onStop() {super.onStop(); gifImageView.stopAnimation();}
    @Override
    public void onBackPressed() {new DialogCerrarRutina(this); gifImageView.stopAnimation(); isPaused = true;}

    /**
     * Runs when the countdown ends: it empties the bar, shows the end text and stops the GIF. The
     * whistle and the spoken end cue each default to on when their preference is absent.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)) {
            String textToPlay = getResources().getString(R.string.end);
            ttsManager.initQueue(textToPlay);}
    }

    /**
     * Builds a fresh request each time because the listener reloads the ad after every close.
     */
    private void requestNewInterstitial() {AdRequest adRequestInterstitial = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); mInterstitialAd.loadAd(adRequestInterstitial);}
    private void setUpBottomBanner() {AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); mBottomBanner.loadAd(adRequestBanner); mBottomBanner.setAdListener(new AdListener() { @Override public void onAdLoaded() {} @Override public void onAdClosed() {}});}
    @Override public void onResume() {super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); }}
    @Override public void onPause() {super.onPause(); if (mBottomBanner != null) {mBottomBanner.pause(); }}
    /**
     * Cancels the timer so no tick or finish callback touches views after destroy; countDownTimer
     * is always set by onCreate.
     */
    @Override public void onDestroy() {super.onDestroy(); countDownTimer.cancel(); if (mBottomBanner != null) { mBottomBanner.destroy(); }}

    /**
     * Builds and shows the exit confirmation dialog in its constructor; callers do not keep a
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonExitYes = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonOk = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss the dialog, and the timer stays
            // paused until continuar is pressed.
            buttonExitYes.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {dialog.dismiss();}});
            // Opens Cl15Act, dismisses the dialog and finishes this activity. isCanceled makes the
            // running timer cancel itself on its next tick. The interstitial is shown only when
            // the monthlyId flag is false.
            buttonCancel.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {startActivity(new Intent(getApplicationContext(), Cl15Act.class)); if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {}}} else {mInterstitialAd.show();} isCanceled = true; dialog.dismiss(); finish();}});
            buttonOk.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dialog.dismiss();}});
            dialog.show();}
        }
    }

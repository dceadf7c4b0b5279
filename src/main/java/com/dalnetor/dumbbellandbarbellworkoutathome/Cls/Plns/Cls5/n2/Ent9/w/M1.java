/*
 * Runs one timed exercise screen. It shows the exercise's title and an animated GIF read from
 * assets, counts down 40 seconds with a text readout and a progress bar, then moves on to P2.
 * Pausing works through flags rather than by stopping the timer directly: every tick checks
 * isPaused and isCanceled and cancels itself, while timeRemaining keeps the last ticked value so
 * the continue button can start a fresh timer from it. Voice prompts go through TTSManager while
 * the default preference "voz" is on. Banner and interstitial ads are used unless the monthly
 * subscription flag stored in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise data is filled once in onCreate; ejercicioNext is appended to the spoken prompt
     * before moving on to the next screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    /**
     * Registered as a test device on every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Preferences file that holds the subscription flags, kept apart from the default preferences
     * that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set once in onCreate and read by both timers, both for the start
     * value and for scaling the progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the continue button
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can restart it through the
     * continue button.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    /**
     * Missing subscription flags read as false, so a user with no stored purchase sees ads; saving
     * uses commit, which writes synchronously before returning.
     */
    private SharedPreferences.Editor getPreferenceEditObject() { SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); SharedPreferences.Editor editor = pref.edit(); return editor; } public boolean getSubscribeItemValueFromPref (String BILLING_ITEM) { return getPreferenceObject().getBoolean(BILLING_ITEM, false); } public void saveSubscribeItemValueToPref (String BILLING_ITEM, boolean value) {
        getPreferenceEditObject().putBoolean(BILLING_ITEM, value).commit(); }
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info button freezes the animation and sets isPaused, so the next tick cancels the
        // countdown until continue is pressed.
        buttoninfo.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true; DialogInfoClases5Nivel2Entreno9 dialogInfo = new DialogInfoClases5Nivel2Entreno9(M1.this);} });
        ejercicioName = (getResources().getString(R.string.z11));
        ejercicioDesc = (getResources().getString(R.string.Desc_z11));
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = (getResources().getString(R.string.z15));
        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        TextView titulo = (TextView) findViewById(R.id.titulo); titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is copied into a byte array; if the asset cannot be opened, the view is
        // left without an animation.
        try { InputStream inputStream = getAssets().open(ejercicioGif); byte[] bytes = IOUtils.toByteArray(inputStream); gifImageView.setBytes(bytes); gifImageView.startAnimation(); } catch (IOException ex) { }
        // Final copies so the anonymous click listener below can capture them for the detail
        // screen.
        final String titleCopy = ejercicioName, descCopy  = ejercicioDesc, gifCopy = ejercicioGif, videoCopy = ejercicioVideo;
        ImageView ej1 = (ImageView) findViewById(R.id.ejer1); ej1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) {
            // Opens the detail screen with the extras "titulo", "desc", "gif" and "video", pausing
            // the countdown first so it does not run out while the user is away.
            gifImageView.stopAnimation(); isPaused = true; Intent next = new Intent(M1.this, DetailActCls.class); next.putExtra("titulo", titleCopy); next.putExtra("desc", descCopy); next.putExtra("gif", gifCopy); next.putExtra("video", videoCopy); startActivity(next); }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // For example, the first timer starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; in every other case setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { mBottomBanner.setVisibility(View.GONE); }
            }
        } else { setUpBottomBanner(); }
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { gifImageView.startAnimation(); isPaused = false; isCanceled = false;
            // Any previous timer is cancelled before a new one starts from timeRemaining, so two
            // timers do not drive the same views.
            long f = timeRemaining; if (countDownTimer != null) { countDownTimer.cancel(); } countDownTimer = new CountDownTimer(f, 100) { @Override public void onFinish() { onCountdownFinish(); }
                // Cancelling inside onTick is how pause and exit stop the countdown, and
                // timeRemaining is not updated on that tick.
                @Override public void onTick(long millisUntilFinished) { if (isPaused || isCanceled) { cancel(); }
                    else { textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress is the remaining ms divided by duration * 10. With 40 s that
                        // divisor is 400, so 40000 gives 100, 20000 gives 50 and 400 gives 1.
                        final int progress = (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress); timeRemaining = millisUntilFinished; }}}.start();
            // The preference defaults to true, so the prompt plays unless the user switched voice
            // off.
            if (sharedPref.getBoolean("voz", true)) { String vozText = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(vozText);
            } } });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) { String vozText = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(vozText);
            } isPaused = true; } });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { DialogCerrarRutina cerrar = new DialogCerrarRutina(M1.this); gifImageView.stopAnimation(); isPaused = true; isCanceled = true; } });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { isPaused = true; isCanceled = true;
            // Before skipping to P2, speaks the pause text followed by the next exercise's name;
            // unlike onCountdownFinish, this path does not call finish().
            if (sharedPref.getBoolean("voz", true)) { String vozText = getResources().getString(R.string.pausa); String voz = (ejercicioNext); ttsManager.initQueue(vozText + voz);
            } Intent intent = new Intent(M1.this, P2.class); startActivity(intent); overridePendingTransition(0, 0); } });
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { DialogCerrarRutina cerrar = new DialogCerrarRutina(M1.this); gifImageView.stopAnimation(); isPaused = true; } });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true;
                // Shares a plain-text link through the system chooser, after pausing the
                // countdown.
                Intent sendIntent = new Intent(); sendIntent.setAction(Intent.ACTION_SEND); sendIntent.setType("text/plain");
                String appname = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appname); startActivity(Intent.createChooser(sendIntent, "Share with")); } });
        // progressBar and textView must be assigned before the first timer starts, because onTick
        // writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar); progressBar.setRotation(180); textView = (TextView) findViewById(R.id.timer);
        // Click handlers run only after onCreate returns, so ttsManager is set before any of them
        // calls initQueue.
        ttsManager = new TTSManager(); ttsManager.init(this); long f = (duration * 1000);
        // The first countdown starts straight away from the full 40000 ms.
        countDownTimer = new CountDownTimer(f, 100) { @Override public void onFinish() { onCountdownFinish(); }
            @Override public void onTick(long millisUntilFinished) { if (isPaused || isCanceled) { cancel(); } else { textView.setText(String.valueOf(millisUntilFinished / 1000));
                final int progress = (int) (millisUntilFinished / (duration*10)); progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; } }}.start();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) { }
        // Each time an interstitial is closed, a new one is requested so that a later show has
        // fresh content.
        mInterstitialAd.setAdListener(new AdListener() { @Override public void onAdClosed() {
            requestNewInterstitial(); } });
        requestNewInterstitial();
    } @Override protected void onStart() { super.onStart(); gifImageView.startAnimation();
        // On first launch resumeOnStart is false, so only the animation restarts. A resume reuses
        // the continue button's handler, which also resets both flags and speaks its prompt.
        if (resumeOnStart) { resumeOnStart = false; findViewById(R.id.continuar).performClick(); } } @Override protected void onStop() { super.onStop(); gifImageView.stopAnimation();
        // Only a running countdown is paused and marked for resume; one the user paused, or an
        // exit in progress, stays as it is when the screen returns.
        if (!isPaused && !isCanceled) { resumeOnStart = true; isPaused = true; countDownTimer.cancel(); } } @Override public void onBackPressed() { DialogCerrarRutina cerrar = new DialogCerrarRutina(this);
        // The dialog is built and shown in the constructor, so callers create an instance only for
        // that effect and keep no reference to it.
        gifImageView.stopAnimation(); isPaused = true; } private class DialogCerrarRutina {
        /**
         * The dialog has no title bar, a transparent window background and can be dismissed by
         * touching outside it; the close icon and the continue button both just dismiss it.
         */
        private DialogCerrarRutina(Context context) { final Dialog dialog = new Dialog(context); dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina); ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button b1 = (Button) dialog.findViewById(R.id.buttonSalir); Button b2 = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); } });
            // Starts C5N2E9, marks the countdown cancelled, dismisses the dialog and finishes this
            // activity.
            b1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { startActivity(new Intent(getApplicationContext(), C5N2E9.class));
                // The interstitial is shown unless the monthly flag is true; either way isCanceled
                // is set before finish(), so pending ticks stop.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { } } } else { mInterstitialAd.show(); } isCanceled = true; dialog.dismiss(); finish(); } });
            b2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); } });
            dialog.show();
        }
    } private void onCountdownFinish() { progressBar.setProgress(0); if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
        if (sharedPref.getBoolean("voz", true)) { String vozText = getResources().getString(R.string.pausa);
            String voz = (ejercicioNext);
            ttsManager.initQueue(vozText + voz);
        } startActivity(new Intent(M1.this, P2.class)); overridePendingTransition(0, 0); finish();
    } private void setUpBottomBanner() { AdRequest adRequest = new AdRequest.Builder().
            addTestDevice(DEVICE_ID).build(); mBottomBanner.loadAd(adRequest); mBottomBanner.setAdListener(new AdListener() {
        @Override public void onAdClosed() { } @Override public void onAdLoaded() {
        } });
    } public void onResume() { super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); } }
    public void onPause() { super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); } }
    public void onDestroy() { super.onDestroy(); if (mBottomBanner != null) { mBottomBanner.destroy(); } }
    /**
     * Called once from onCreate and again after every closed interstitial.
     */
    private void requestNewInterstitial() { AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); mInterstitialAd.loadAd(adRequest); }

}

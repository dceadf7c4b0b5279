/*
 * Runs one timed exercise screen: it shows a title and an animated GIF read from assets, then a
 * 40-second countdown whose number and rotated progress bar update every 100 ms. Pause, close,
 * back, info and the arrows act through the shared isPaused and isCanceled flags, which the
 * running timer checks on each tick before cancelling itself. Continue builds a fresh timer from
 * timeRemaining, the last value a tick stored. When a timer finishes it may whistle and speak,
 * then opens M12 and ends; the arrows open M11 or M12 instead. The monthly subscription flag in
 * MyPrfDB decides both whether the bottom banner loads and whether the interstitial is shown on
 * exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity
{
    /**
     * Name of the preferences file that holds the subscription flags; it is always opened in mode
     * 0, which is private mode.
     */
    public static final String PREF_FILE ="MyPrfDB";
    /**
     * Default shared preferences, kept apart from PREF_FILE. The key "pito" gates the whistle and
     * "voz" gates the spoken cues, and both count as on when absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also sets the progress divisor, duration * 10, so the bar
     * reads in percent.
     */
    private int duration;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Shared with every timer's onTick: while either flag is true, the next tick cancels that
     * timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as of the last tick that ran unpaused. It starts at 0, and continue
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer that is currently running. Each continue replaces it, so onStop and later
     * continues cancel the right one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it broke off a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicioName is the title and is spoken on finish or the right arrow; ejercicio0Name is
     * spoken for the left arrow.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner ;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Fetches the PREF_FILE preferences through the application context on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Items that were never saved read as false.
     */
    public boolean getSubscribeItemValueFromPref(final String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(final String item, final boolean value){
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Concatenating with "" just yields the resource string itself.
        ejercicio0Name = ""+getResources().getString(R.string.z93);
        ejercicioName = ""+getResources().getString(R.string.z56);
        ejercicioDesc = ""+getResources().getString(R.string.Desc_z56);
        // Name of the asset read in full into memory below; the video value only travels as an
        // intent extra.
        ejercicioGif = "z56.gif";
        ejercicioVideo = "PefclAK8zFk";

        TextView txttitulo = findViewById(R.id.titulo);
        txttitulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the IOException is swallowed. The GIF view then
        // stays empty while the rest of the screen is still built.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        ImageView imageView = findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imgCat =findViewById(R.id.image);
        imgCat.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout btnEye = findViewById(R.id.info);
        btnEye.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means the running timer cancels itself at its next tick while the
                // detail screen is shown.
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: true hides the banner, and the nested biyearly and yearly
        // checks only hide it again; false loads it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView txtEnd = findViewById(R.id.textPausa);
        txtEnd.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms for the first timer.
        long milisegundos = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The click makes only this constructor call, passing this activity, after pausing
                // the countdown.
                DC1ActM6 dcm61 = new DC1ActM6(P12.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about one tenth of a second.
        CountDownTimer waitTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled){
                    // Integer division drops the fraction, so 12900 ms left shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000 ));
                    // remaining time as a percentage of the full duration
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 25000 ms left gives progress 62.
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A cancelled timer is never restarted; resuming always goes through a new
                    // timer built from timeRemaining.
                    cancel();
                }
            }

            // Reached only if no tick has seen a flag set, so a paused or cancelled countdown
            // never opens M12 from here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String alertText = ejercicioName;
                    ttsManager.initQueue(alertText);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                P12.this.startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in its affinity,
                // whereas the arrows call plain finish.
                P12.this.finishAffinity();
            }
        }.start();
        // Kept so that onStop and continue can cancel this timer directly.
        countDownTimer = waitTimer;

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown stays paused until
                // continue is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView goOn = findViewById(R.id.continuar);
        goOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (sharedPref.getBoolean("voz", true)){
                    String go = ""+getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(go);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;

                // For example, pausing at 17300 ms left restarts a 17300 ms timer; if no tick ran
                // yet, this is 0.
                long milisegundosReanudar = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from ticking together when
                    // continue is tapped while already running.
                    countDownTimer.cancel();
                }

                // Same tick and finish logic as the first timer, only with the shorter remaining
                // time.
                CountDownTimer pauseCountDownTimer = new CountDownTimer(milisegundosReanudar, 100) {

                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Resumed at 17300 ms left, this gives 17300 / 400 = 43.
                            int i = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String alertText = ejercicioName;
                            ttsManager.initQueue(alertText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        P12.this.startActivity(intent);
                        P12.this.overridePendingTransition(0, 0);
                        P12.this.finishAffinity();
                    }
                }.start();
                // Stored so a later pause, stop or continue acts on this timer.
                countDownTimer = pauseCountDownTimer;
            }
        });

        ImageView goPause = findViewById(R.id.pausa);
        goPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String go = ""+getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(go);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // With both flags set, the timer still pending after finish cancels itself at its
                // next tick instead of reaching onFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String go = ejercicio0Name;
                    ttsManager.initQueue(go);
                }
                Intent intent = new Intent(P12.this, M11.class);
                P12.this.startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the end-of-countdown path.
                P12.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String go = ejercicioName;
                    ttsManager.initQueue(go);
                }
                Intent intent = new Intent(P12.this, M12.class);
                P12.this.startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                P12.this.finish();
            }
        });

        // Built with the application context and the unit id from resources; it is reloaded after
        // every close.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad once this one is closed, so a later show has one ready.
                requestNewInterstitial();
            }
        });

        // First load, made whether or not the user is subscribed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF on every start, since onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which speaks the cue, restarts the GIF and builds a
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. A paused one stays
        // paused after the return because resumeOnStart remains false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for a tick while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back shows the exit dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely from its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap dismisses the dialog; either way the
            // countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // C1ActM6 is started before the optional interstitial is shown.
                    startActivity(new Intent(getApplicationContext(), C1ActM6.class));

                    // As with the banner, only the monthly flag decides; when it is false the
                    // interstitial is shown.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // The flag stops this activity's countdown at the next tick, and the activity
                    // is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Dismisses only, so the countdown stays paused until the screen's continue
                    // button is used.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Forwards the activity lifecycle to the banner view, which is found in onCreate.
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

    private void requestNewInterstitial()
    {
        // Same request shape as the banner, with the test device added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}

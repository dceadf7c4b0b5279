/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and looping
 * animation, counts down 40 seconds, and on completion plays a whistle and speaks the name,
 * subject to saved settings, then opens the next screen, M6. The countdown is driven by the shared
 * flags isPaused and isCanceled and by timeRemaining. Each tick checks the flags and cancels its
 * own timer once either is set, and the play button rebuilds a timer from the last recorded
 * remaining time. Lifecycle callbacks pause and resume the countdown around visibility. Ads are
 * shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Loaded ahead of time and shown only when the user leaves through the exit dialog; its
     * listener requests a fresh ad after each close.
     */
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private ProgressBar progressBar;

    /**
     * Countdown length in seconds, also used as the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;

    /**
     * Pausing never cancels the timer directly: the next onTick sees this flag and cancels it, so
     * setting it is enough to halt the countdown within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen, so a timer still running stops at its next tick instead
     * of reaching onFinish and opening M6 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a running tick; the play button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop halted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    /**
     * Default preferences holding the sound settings, separate from the PREF_FILE store used for
     * subscription flags.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag from PREF_FILE; a key that was never saved reads as false, which
     * means ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String PREF_KEY) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(PREF_KEY, false);
    }

    public void saveSubscribeItemValueToPref(String PREF_KEY, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(PREF_KEY, value);
        // commit writes synchronously, so a flag read immediately after saving sees the new value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the animation and sets isPaused, so the countdown halts
        // and resumes only through the play button.
        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the view takes raw bytes; if the file
            // cannot be opened, the exception is ignored, the view stays empty and the countdown
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Do nothing.
        }

        ImageView ejer6 = (ImageView)findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the click listener below capture the detail values.
        final String titulo0 = ejercicioName;
        final String descripcion0 = ejercicioDesc;
        final String ejercicio0Gif = ejercicioGif;
        final String ejercicio0video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it does not resume by itself on
        // return; onStart only resumes when onStop found the timer running.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", descripcion0);
                intent.putExtra("gif", ejercicio0Gif);
                intent.putExtra("video", ejercicio0video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Ad visibility depends on the monthly flag alone: when it is true the banner is hidden,
        // and the nested biyearly and yearly checks set the same GONE state; otherwise the banner
        // ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(AdView.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(AdView.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(AdView.GONE);
                }
            }

        } else {

            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so millisInFuture below is 40 × 1000 = 40000.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end, so the shrinking
        // progress appears to drain the other way.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        // Ticks every 100 ms. With 40000 ms left the text shows 40 and progress is 40000 / (40 ×
        // 10) = 100; at 19950 ms it shows 19 and progress 49, because both divisions truncate.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // "pito" and "voz" default to true, so a fresh install whistles and speaks until
                // the settings turn them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String totext = ejercicioName;
                    ttsManager.initQueue(totext);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, so M6 becomes the only screen of the workout left.
                finishAffinity();
            }
        }.start();

        ImageView mClose = (ImageView) findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The close button and back press open the same exit dialog; the countdown stays
                // halted even if the dialog is dismissed, until play is pressed.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        final ImageView mBtnPlay = (ImageView) findViewById(R.id.continuar);
        // Resumes by replacing the timer instead of restarting the old one: any previous timer is
        // cancelled first so two timers never tick at once, then a new one runs from
        // timeRemaining. Example: paused at 23400 ms, it restarts showing 23 with progress 58.
        mBtnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(sharedPref.getBoolean("voz", true)){
                    String totext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(totext);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be repeated
                // here, or resumed countdowns will behave differently.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String totext = ejercicioName;
                            ttsManager.initQueue(totext);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView mBtnPause = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and stops the animation; the timer cancels itself on its next tick,
        // and timeRemaining keeps the value of that last active tick.
        mBtnPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String totext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(totext);
                }
            }
        });

        ImageView anterior = (ImageView)findViewById(R.id.left);
        // Moves back to M5 and announces the previous exercise name. isCanceled stops this
        // screen's timer so its onFinish cannot open M6 after the user has left.
        anterior.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){

                    String totext = ejercicio0Name;
                    ttsManager.initQueue(totext);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips straight to M6 without waiting for the countdown. isCanceled keeps the timer from
        // also reaching onFinish and opening M6 again.
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){

                    String totext = ejercicioName;
                    ttsManager.initQueue(totext);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The returned value is discarded, so this call does not affect the setup.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

    }

    /**
     * Exit confirmation dialog built entirely in its constructor, so creating an instance shows it
     * immediately.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog; the countdown
            // stays paused until the user presses play.
            cerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    // Clears this workout's screens before opening the class overview, so back
                    // navigation does not return to a half-finished exercise.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));

                    // As with the banner, only the monthly flag matters here: when it is false the
                    // interstitial is shown, otherwise nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    } else {

                        mInterstitialAd.show();

                    }

                    // Stops any timer still ticking, so it cannot reach onFinish and open M6 after
                    // the user has exited.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler so the resume path, including the spoken resume
            // phrase when voice is enabled, stays in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one paused or cancelled
        // by the user stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // addTestDevice marks requests from the device with that identifier as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the banner triggers no further action.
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
}

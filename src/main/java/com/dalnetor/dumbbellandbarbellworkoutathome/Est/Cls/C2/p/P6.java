/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets, and
 * counts down 30 seconds on a progress bar and a seconds label. When the countdown ends, or the
 * right arrow is tapped, it moves on to M6; the left arrow goes to M5. Pause, info, share, close
 * and back all set isPaused, which makes the running timer cancel itself on its next tick while
 * timeRemaining keeps the last ticked value. The play button then starts a fresh timer from that
 * value. Banner and interstitial ads are loaded unless the monthly subscription flag is stored in
 * the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.C2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Setting isPaused does not stop the timer at once: each tick checks it and cancels the timer,
     * so the countdown stops within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by an arrow or by the close dialog, so a timer that is still
     * ticking cancels itself instead of later reaching onFinish and starting M6.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; the play button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes the countdown
     * only then; a countdown the user had paused stays paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /*  **** ADS */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this named file, not in the
     * default preferences that sharedPref reads.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved purchase is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for the whole routine.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when going back with the left arrow; ejercicioName is the
        // title, is spoken at the end and on the right arrow, and is passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.est_65);
        ejercicioName = getResources().getString(R.string.est_66);
        ejercicioDesc = getResources().getString(R.string.Desc_est_66);
        ejercicioGif = "est_66.gif";
        ejercicioVideo = "lYd94d2m5gI";

        // The shared layout has slots ejer8 to ejer15 that this screen hides.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // cannot be read, the exception is swallowed and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView c6 = (ImageView) findViewById(R.id.ejer6);
        c6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and paints it entirely in colorRojo.
        c6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.est_clases_02);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the detail screen opens; because isPaused is already
                // true when onStop runs, resumeOnStart stays false and the timer waits for the
                // play button on return.
                isPaused = true;
                Intent detail = new Intent(P6.this, DetailActCls.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored; the inner checks only hide it
        // again, so only the monthly flag decides whether setUpBottomBanner runs.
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

        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The default preferences hold the user settings read below: "pito" for the whistle and
        // "voz" for spoken cues, both on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 30, so the countdown below runs 30000 ms.
        duration = Integer.parseInt("30");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms; the seconds label uses integer division, so 29999 ms shows as 29.
        countDownTimer = new CountDownTimer(duration *1000, 100){
            public void onTick(long millisUntilFinished){
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100: 30000 / 300 =
                    // 100 at the start, 15000 / 300 = 50 at the midpoint.
                    progressBar.setProgress((int)(millisUntilFinished / (duration*10)));
                    timeRemaining = millisUntilFinished;
                }else{cancel();}
            }

            public void onFinish(){
                // The whistle and the spoken name are queued before the screen changes; the speech
                // is queued through the TTS manager created in this activity.
                if(sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = ejercicioName;
                    ttsManager.initQueue(voice);
                }
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(P6.this, M6.class);
                P6.this.startActivity(mainIntent);
                P6.this.overridePendingTransition(0, 0);
                // finishAffinity removes this activity and the ones below it with the same
                // affinity, so back from M6 does not land on a finished countdown.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the helper builds and shows the close dialog; the reference itself is
                // not used afterwards.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown so the timer does not run out while the share chooser is
                // open.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue; this also plays when onStart resumes automatically
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Taken after both flags are cleared; the old timer has already stopped itself on
                // a paused tick, and it is cancelled again below so two timers never drive the
                // same label.
                long duracionContinuar = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the remaining
                // time. The progress formula still uses the full duration, so resuming at 12000 ms
                // shows 40, not 100.
                countDownTimer = new CountDownTimer(duracionContinuar, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){ SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voice = ejercicioName;
                            ttsManager.initQueue(voice);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(P6.this, M6.class);
                        P6.this.startActivity(mainIntent);
                        P6.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses; the timer object is kept so the play button can read timeRemaining
                // and replace it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that the timer cancels on its next tick even if that tick
                // arrives after this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }
                // Unlike onFinish, the arrows call finish() and remove only this activity.
                Intent mainIntent = new Intent(P6.this, M5.class);
                P6.this.startActivity(mainIntent);
                P6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                Intent mainIntent = new Intent(P6.this, M6.class);
                P6.this.startActivity(mainIntent);
                P6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        /*    ****** ADS     */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources; the ad is loaded right away so it is ready
        // when the close dialog's exit button shows it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean loaded = mInterstitialAd.isLoaded();
        // After the user closes an interstitial, a new one is requested so a later show has a
        // loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler so the automatic resume follows the same path as a
            // manual one, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only a countdown that is actually running; a user pause or an arrow exit is left
        // alone, so it does not resume by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it pauses and opens the same
     * close dialog as the close button.
     */
    public void onBackPressed() {
        DialogCerrarRutina cerrar = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Requested on creation and again after each close, so the interstitial is reloaded once per
     * display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener's overrides only call the superclass methods, so load and close events have no
     * extra effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner is forwarded to the lifecycle here and in onPause and onDestroy; the null
        // checks cover the case where no banner view was found.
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

    /**
     * Builds and shows the dialog entirely in its constructor; it closes over the activity, so its
     * buttons can start activities and finish the screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the rounded layout of
            // dialog_cerrar_rutina shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent mainIntent = new Intent(getApplicationContext(), C2Act.class);
                    startActivity(mainIntent);
                    // The interstitial is shown only when the monthly flag is absent; the nested
                    // reads do not change what happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // C2Act is started before the interstitial is shown.
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any running countdown cancel itself so it cannot later
                    // launch M6, and the routine screen is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing the dialog does not resume the timer: isPaused stays true, so the
                    // user must press play to continue the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

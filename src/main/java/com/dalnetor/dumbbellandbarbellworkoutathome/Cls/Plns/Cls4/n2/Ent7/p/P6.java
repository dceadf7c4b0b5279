/*
 * An exercise screen that counts down a 40-second timer and then moves to the next screen, showing
 * the exercise's name and an animated GIF read from the assets. The timer is governed by two
 * shared flags, isPaused and isCanceled: the pause, close, info, share, back and arrow controls
 * set them, and the next tick sees them and cancels the timer. The continue button and onStart
 * rebuild the timer from timeRemaining. Subscription flags stored in a private preferences file
 * decide whether the bottom banner loads and whether the exit button shows an interstitial ad. The
 * "pito" and "voz" preferences turn the whistle and spoken cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.C4N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.DialogInfoClases4Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity that shows a single timed exercise; it holds the timer, speech and ad state used by
 * every click handler and lifecycle callback below.
 */
public class P6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Timer length in seconds, set to 40 in onCreate; the progress formula in onTick also divides
     * by it, so the bar always scales to the whole run.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back so that the next tick cancels the running timer
     * without losing timeRemaining; cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it stops the timer on the next tick, and
     * it also keeps onStop from asking for a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, so after a pause the timer restarts from that
     * point and not from the full 40 seconds.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts the countdown after the
     * screen comes back but leaves a user-paused timer paused.
     */
    private boolean resumeOnStart = false;
    ImageView ejer8;ImageView ejer9;
    ImageView ejer10;ImageView ejer11;ImageView ejer12;
    ImageView ejer13;ImageView ejer14;ImageView ejer15;
    String ejercicioName;String ejercicioDesc;String ejercicioGif;
    String ejercicioVideo;String ejercicio0Name;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Opens PREF_FILE with mode 0, which is Context.MODE_PRIVATE, so only this app can read the
     * flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns the stored flag for a subscription id, or false when the key has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit() writes to disk before it returns, so a read made right after sees the new value;
     * its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Confirm-exit dialog, built and shown as soon as the constructor runs; the close icon and the
     * continue button only dismiss it and leave the timer paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity() closes this activity and those under it in the task, and
                    // C4N2E7 is then started as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E7.class));
                    // Only the monthly flag decides this; when it is false the interstitial is
                    // shown, and the nested biyearly and yearly checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps the paused timer from running again, and with isPaused already set,
                    // onStop will not ask for a resume.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the screen, wires every control to the shared flags, starts the first 40-second
     * countdown and begins loading the interstitial; each handler relies on fields set here, such
     * as gifImageView, sharedPref and countDownTimer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stopping the GIF and setting isPaused before the dialog opens halts the countdown at its
        // next tick.
        ImageView infoCls = (ImageView) findViewById(R.id.buttonInfoClases);
        infoCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno7 dialogInfo = new DialogInfoClases4Nivel2Entreno7(
                        P6.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M5, and ejercicioName is spoken when the
        // timer ends or when moving forward to M6.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);

        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        // Hides the ejer11 to ejer15 icons in the shared layout.
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById (R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array because GifImageView takes its frames from
        // bytes; if the read fails, the view stays empty and the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can capture them; they become the
        // "titulo", "desc", "gif" and "video" extras read by DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout button2 = (LinearLayout) findViewById(R.id.info);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent itnt = new Intent(P6.this, DetailActCls.class);
                itnt.putExtra("titulo", titu);
                itnt.putExtra("desc", des);
                itnt.putExtra("gif", g);
                itnt.putExtra("video", v);
                startActivity(itnt);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag matters here: when it is true the banner is hidden and never
        // loaded, and the biyearly and yearly checks only hide it again.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed literal, so duration is always 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as progress drops
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 times 1000 gives 40000 ms; this and the 100 passed as the second argument are the
        // inputs to the helper CountDownTimer.
        long playTimer = duration * 1000;
        {
            // First countdown from the full length; the continue handler builds the same timer
            // again from timeRemaining.
            countDownTimer = new CountDownTimer(playTimer, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The timer is never cancelled right away by a button; it checks the flags
                    // here, so it can run for up to one more interval before cancel() stops it.
                    if(!isPaused && !isCanceled)
                    {
                        textView.setText("" + millisUntilFinished / 1000);
                        // millisUntilFinished divided by duration times 10, which is 400: 40000 ms
                        // gives 100, 20000 ms gives 50 and 399 ms gives 0, so the bar goes from
                        // 100 down to 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                    else {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {

                    // Both preference keys default to true, so the whistle and the spoken name
                    // play until the user turns them off.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)){
                        String play = ejercicioName;
                        ttsManager.initQueue(play);
                    }
                    progressBar.setProgress(0);
                    // Move to M6 with no animation, then finishAffinity() closes this activity and
                    // those below it so they do not stay on the back stack.
                    Intent intent = new Intent(P6.this, M6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        }
        // The dialog is created first and the pause follows; the timer stops at its next tick
        // while the dialog is open.
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogInfo = new DialogCerrarRutina(
                        P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Continue resumes the run: it says the cue, restarts the GIF, clears both flags and
        // starts a fresh timer from timeRemaining. onStart also calls it through performClick.
        ImageView weiter = (ImageView)findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This shadows the outer playTimer; before the first tick has run, timeRemaining
                // is still 0L.
                long playTimer = timeRemaining;
                {
                    // Any older timer is cancelled before the field is replaced, so two timers can
                    // never tick at once against the same views.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(playTimer, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if(!isPaused && !isCanceled)
                            {
                                textView.setText("" + millisUntilFinished / 1000);
                                // Divides by duration times 10 as the first timer does, so the bar
                                // keeps its scale of 100 for the full 40 s even though this timer
                                // starts from less.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                            else {
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String play = ejercicioName;
                                ttsManager.initQueue(play);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(P6.this, M6.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            }
        });
        // Pause only stops the GIF and sets the flag; timeRemaining keeps the last tick value for
        // the continue button.
        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop);
                }
            }
        });
        // Setting both flags stops the countdown, and finish() closes only this activity while M5
        // is started in its place.
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String play = ejercicio0Name;
                    ttsManager.initQueue(play);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips ahead to M6 like the timer's onFinish does, but with finish() in place of
        // finishAffinity().
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String play = ejercicioName;
                    ttsManager.initQueue(play);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The interstitial is built once per activity and reloaded after each close, so the exit
        // button can show a fresh ad each time.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });

        // First load request, made after the listener is set so its onAdClosed reload covers each
        // later showing.
        requestNewInterstitial();
    }
    /**
     * Restarts the GIF on every start; when onStop paused a running timer, clicking continue
     * restarts the countdown from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Runs only when the timer is live: it marks the timer for a resume, sets isPaused so a late
     * tick also stops, and cancels the timer right away.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the same exit dialog as the close icon and pauses
     * the timer.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogInfo = new DialogCerrarRutina(
                P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Request a new interstitial ad.
     */
    private void requestNewInterstitial() {
        // List test device IDs.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the interstitial ad.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The {@link AdView} to show ad in this activity.
     */
    private AdView mBottomBanner;

    /**
     * Setup the ad view.
     */
    private void setUpBottomBanner() {
        // Builds the banner request with the same test device as the interstitial;
        // setUpBottomBanner is called only when the monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd and both callbacks are empty, so it has no effect on
        // loading.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Required to implement but did not do anything here.
            }

            @Override
            public void onAdLoaded() {
                // Required to implement but did not do anything here.
            }
        });
    }
    /**
     * Called when leaving the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        // mBottomBanner is assigned in onCreate even when it is hidden, so this pauses a banner
        // that is hidden and never loaded too.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner's resources when the activity ends, whether or not it ever loaded an
        // ad.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

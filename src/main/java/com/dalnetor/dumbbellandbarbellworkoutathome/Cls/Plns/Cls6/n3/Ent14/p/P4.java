/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF read from assets, and
 * counts down from 50 seconds with a text readout and a progress bar. When the count ends it may
 * play a whistle and speak the exercise name, then starts M4 and finishes every activity in the
 * task. The play, pause, left, right, close and back handlers share the flags isPaused and
 * isCanceled. The running timer checks these flags on each tick and cancels itself, and
 * timeRemaining carries the last ticked value into the timer that play rebuilds. onStop pauses a
 * running count and sets resumeOnStart, so that onStart resumes it by clicking play; subscription
 * flags in a private preferences file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.Clase6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.DialogInfoClases6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    /**
     * Passed as the test device to every ad request built in this class.
     */
    public static final String DEVICE_ID  = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the sound and voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in whole seconds; it also scales the progress value in every onTick.
     */
    private int duration;
    /**
     * Set by every handler that leaves or interrupts the exercise; the timer only notices it on
     * its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; play starts its new timer from this
     * value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a count was running, so onStart resumes only what the app itself
     * paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Name spoken when the left button moves to the previous screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // Flags the count as paused before opening the dialog; the timer stops on its next tick
        // and stays stopped until play is pressed.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno14(P4.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.z78);
        ejercicioName = this.getResources().getString(R.string.z01);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z01);
        // Asset path relative to the assets root, read below into the GIF view.
        ejercicioGif = "z01.gif";
        // Passed unchanged to the detail screen as its "video" extra.
        ejercicioVideo = "qcRAk5ydfu0";


        // Hides the indicators ejer11 to ejer15 in the shared layout; the other indicators keep
        // their layout state.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory because the GIF view takes a byte array; if the read
        // fails, the exception is swallowed and no animation is shown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Highlights the ejer4 indicator with the exercise icon tinted colorRojo.
        final ImageView ejer = (ImageView) findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // The anonymous listener below captures these final local copies, so later changes to the
        // fields don't reach the detail screen.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        // Opening the detail screen pauses the count, and onStop then finds it already paused, so
        // it won't resume by itself on return.
        LinearLayout initializeLayout = (LinearLayout) findViewById(R.id.info);
        initializeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent miDetail2;
                miDetail2=new Intent(P4.this, DetailActCls.class);
                miDetail2.putExtra("titulo",titulo1);
                miDetail2.putExtra("desc",desc1);
                miDetail2.putExtra("gif",gif1);
                miDetail2.putExtra("video",video1);
                startActivity(miDetail2);
            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: when it is true the banner is hidden, because
        // the nested checks set the same visibility, and when it is false the banner is loaded.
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

        //Inicio Timer

        TextView action=(TextView)findViewById(R.id.textPausa);
        action.setText(R.string.preparate);
        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles, both treated as
        // on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String selectedTimerLength = "50";
        duration =  Integer.parseInt(selectedTimerLength);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms for 50,000 ms in total.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly: the next tick sees the flag and
                // cancels it, leaving timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 so that 50,000 ms maps to 100 and 25,000 ms maps to
                    // 50; the seconds readout truncates, so 49,950 ms shows 49.
                    int i = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Either cue can be turned off on its own; with both off, the screen only changes.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String  rndText = ejercicioName;
                    ttsManager.initQueue(rndText);
                }
                progressBar.setProgress(0);

                final Intent miTimer1;
                miTimer1=new Intent(P4.this, M4.class);
                startActivity(miTimer1);
                overridePendingTransition( 0, 0);
                // Clears the whole back stack, so Back on the next screen won't return to this
                // exercise.
                finishAffinity();
            }
        }.start();

        // The dialog builds and shows itself in its constructor, so the reference is never used
        // afterwards.
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina builderDialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the count the same way the info button does, and play must be pressed to
        // resume it.
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // Also fired by onStart through performClick, so an automatic resume speaks the resume cue
        // too.
        ImageView playButton = (ImageView) findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String  rndText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(rndText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so that two timers can't tick the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder, while onTick still scales by the full
                // duration: with 20,000 ms left, the bar resumes at 40, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String  rndText = ejercicioName;
                            ttsManager.initQueue(rndText);
                        }
                        progressBar.setProgress(0);
                        final Intent miTimer1;
                        miTimer1=new Intent(P4.this, M4.class);
                        startActivity(miTimer1);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag, and the timer cancels itself within about 100 ms on its next tick.
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String rndText2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(rndText2);
                }
            }
        });

        // isCanceled keeps onStop from scheduling a resume; finish() removes only this screen,
        // unlike the timer's finishAffinity().
        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String  rndText = ejercicio0Name;
                    ttsManager.initQueue(rndText);
                }
                final Intent miTimer1;
                miTimer1=new Intent(P4.this, M3.class);
                startActivity(miTimer1);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // Skips ahead by starting M4 and speaking this exercise's name, the same target and speech
        // the timer's own finish uses.
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String  rndText = ejercicioName;
                    ttsManager.initQueue(rndText);
                }
                final Intent miTimer1;
                miTimer1=new Intent(P4.this, M4.class);
                startActivity(miTimer1);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // Reloads on every close, so each show after the first uses a freshly requested ad; the
        // first load is requested at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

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
        // Restarts the GIF on each return to the foreground, even when the count stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a count that is still running is stopped and marked for resume; a user pause stays
        // a pause.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, which could fire while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it pauses the count and asks through the exit dialog.
     */
    @Override
    public void onBackPressed(){
        DialogCerrarRutina builderDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a new request on each call and replaces whatever ad was loaded before.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * All of the work is done in the constructor, which wires the three buttons and shows the
     * dialog; the enclosing activity's state is reached through the inner class.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog. getWindow(). setBackgroundDrawable( new ColorDrawable(Color. TRANSPARENT ));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button)dialog.findViewById(R.id.buttonContinuar);
            // Closing or continuing only dismisses the dialog: isPaused stays true, so play must
            // be pressed to resume.
            buttonCerrar.setOnClickListener (new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener (new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Clears the task before starting the routine overview, so that overview ends
                    // up as the only screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else
                        mInterstitialAd.show();
                    // Keeps onStop from setting resumeOnStart as this screen is torn down.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener (new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only for non-subscribers, and it loads the ad before the listener is attached.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Forwards the lifecycle to the banner, which stays unloaded for subscribers but is never null
     * after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the screen is not in the foreground.
     */
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}

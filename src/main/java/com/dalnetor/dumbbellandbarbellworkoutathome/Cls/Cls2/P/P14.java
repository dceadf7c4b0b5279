/*
 * Runs a timed exercise screen: it shows the exercise name and a looping GIF, counts down 40
 * seconds, and on finish opens M14 and closes the task's activities. Only the most recently
 * created CountDownTimer drives the countdown text and progress bar. Pausing sets isPaused, so the
 * running timer cancels itself on its next tick while timeRemaining keeps the last ticked value;
 * resuming builds a new timer from that value. The buttons, dialogs and lifecycle callbacks share
 * the flags isPaused, isCanceled and resumeOnStart. Subscription flags in a private preferences
 * file decide the ads, while default preferences switch the whistle and speech cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends
        AppCompatActivity {

    /**
     * Each ad request is built with this value registered as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the preferences file that holds the subscription flags; it is opened with mode 0,
     * which is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Countdown length in seconds, kept as a field because both timers' progress formula divides
     * by it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    SharedPreferences sharedPref;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every control that leaves or halts the countdown; the active timer checks it on each
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks a deliberate exit (the left or right arrows or the exit dialog) so that onStop does
     * not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds; the continue button restarts from here, so the
     * resolution is one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when moving back to M13, and ejercicioName when moving forward
        // to M14 or when the countdown finishes.
        this.ejercicio0Name = getResources().getString(R.string.z78);
        this.ejercicioName = getResources().getString(R.string.z80);

        // These finals are captured by the info click listener and passed on as extras.
        final String titulo = ejercicioName ;
        final String desc = ejercicioDesc = getResources().getString(R.string.Desc_z80);
        final String gif = ejercicioGif = "z80.gif";
        final String video = ejercicioVideo = "ua4CCDebjy0";

        TextView textViewtitle = (TextView) findViewById(R.id.titulo);
        textViewtitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The GIF is read from the app's assets; if opening or reading fails, the exception is
            // swallowed and the view stays without animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();}
        catch (IOException ex) { }

        ImageView ejerImage = (ImageView) findViewById(R.id.ejer14);
        ejerImage.setImageResource(R.drawable.ic_ejercicios);
        ejerImage.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_02);

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the countdown and opens DetailActCls with the title,
        // description, GIF name and video id; the countdown does not restart by itself on return.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);}
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag changes the result: when it is true, every nested branch hides the
        // banner, and when it is false, the banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true)
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true)
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
                else
                { mBottomBanner.setVisibility(View.GONE); }
            }
            else{mBottomBanner.setVisibility(View.GONE);}
        }
        else{setUpBottomBanner();}

        TextView textViewTitle = (TextView) findViewById(R.id.textPausa);
        textViewTitle.setText(R.string.preparate);
        // Whistle ("pito") and voice ("voz") cues are read from the default preferences, not from
        // PREF_FILE, and both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ttsManager = new TTSManager();

        // duration = 40 gives durationMilli = 40000, which the timer counts down in 100 ms ticks.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress value drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Speech is initialised here, before any listener or timer can queue text.
        ttsManager.init(this);
        long durationMilli = duration * 1000;

        // Opening the info dialog pauses the countdown; resuming needs the continue button.
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2NoEquip (P14.this);}
        });

        // The first timer starts right away in onCreate with the full 40 seconds.
        countDownTimer = new CountDownTimer(durationMilli,100) {
            public void onTick(long millisUntilFinished) {
                // Pausing is cooperative: the timer keeps running until its next tick sees the
                // flag, then cancels, leaving timeRemaining at that tick's value.
                if(isPaused || isCanceled){cancel();}
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (40 * 10) = millis / 400, so 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0; the displayed seconds truncate, so 39500 ms shows 39.
                    int waveProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(waveProgress);
                    timeRemaining = millisUntilFinished;} }

            // At the end, the optional whistle and the spoken exercise name run before leaving the
            // screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String text_speach1 = ejercicioName;
                    ttsManager.initQueue(text_speach1);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, whereas
                // the arrow buttons call only finish().
                finishAffinity();
            }
        }.start();

        ImageView buttonClose=(ImageView) findViewById(R.id.buttonClose);
        // The exit dialog is shown first, and then the GIF and countdown are paused behind it;
        // choosing to continue in the dialog only dismisses it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new
                        DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare=(ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown, so onStop will not schedule a resume while the chooser is
        // open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        ImageView button_start = (ImageView) findViewById(R.id.continuar);
        button_start.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (sharedPref.getBoolean("voz", true)) {
                    String text_speach_start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_speach_start);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming always starts from the last recorded tick, whether the pause came from
                // a button, a dialog or onStop.
                long timer = timeRemaining;
                // Cancelling the old timer before replacing it keeps only one timer updating the
                // shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement timer repeats the first timer's tick and finish logic, but its
                // length is the remaining time instead of 40 seconds.
                countDownTimer = new CountDownTimer(timer, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int waveProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(waveProgress);
                            timeRemaining = millisUntilFinished;}
                    }

                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text_speach1 = ejercicioName;
                            ttsManager.initQueue(text_speach1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pause only sets the flag and stops the GIF; the timer cancels itself on its next tick.
        ImageView button_pause = (ImageView) findViewById(R.id.pausa);
        button_pause.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_speach_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_speach_pause);
                }


            }
        });

        ImageView button_left = (ImageView) findViewById(R.id.left);
        button_left.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume for
                // this closing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_speach0 = ejercicio0Name;
                    ttsManager.initQueue(text_speach0);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping forward speaks the current exercise's name and opens the same M14 screen that a
        // finished countdown opens.
        ImageView button_right = (ImageView) findViewById(R.id.right);
        button_right.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_speach1 = ejercicioName;
                    ttsManager.initQueue(text_speach1);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded in advance so that the exit dialog can show it immediately.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After each interstitial closes, another one is loaded, so a later show() has an
                // ad ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart resumes only if onStop sets it
        // again; the click also speaks the continue cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();}}

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted here; a countdown the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();}
        gifImageView.stopAnimation();}

    /**
     * Back never leaves directly; it opens the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener is attached after loadAd is called, and both of its callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * Each ad lifecycle call is guarded for null, since the banner field is assigned in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();}}

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();}}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();}}

    /**
     * Building an instance shows the dialog; no reference is kept, and the buttons act through the
     * enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a back press or outside touch dismisses the dialog like Continue,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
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

            // Leaving opens Cl2Act, shows the interstitial only when the monthly flag is false,
            // then sets isCanceled so that onStop does not schedule a resume, and finishes this
            // screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Cl2Act.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true)
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true)
                        {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true)
                            { }
                            else{}
                        }
                        else{}
                    }
                    else{mInterstitialAd.show();}

                    isCanceled = true;
                    dialog.dismiss();
                    finish();}
            });
            // Continue only closes the dialog; the user must press the screen's continue button to
            // restart the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

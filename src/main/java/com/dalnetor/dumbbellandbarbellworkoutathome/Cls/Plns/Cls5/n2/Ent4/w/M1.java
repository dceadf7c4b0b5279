/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, counts down 20 seconds with a text readout and a progress bar, then moves on
 * to P2. A CountDownTimer ticking every 100 ms is the only clock. The isPaused and isCanceled
 * flags are shared by every button and lifecycle method: a timer that sees either flag cancels
 * itself on its next tick, and timeRemaining keeps the last value shown. Resuming, whether from
 * the continue button or from onStart after onStop, builds a fresh timer from timeRemaining.
 * Spoken cues and the whistle are gated by the "voz" and "pito" default preferences, while
 * subscription flags in a separate preference file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Text and asset keys of the current exercise, set once in onCreate; ejercicioNext is the name
     * spoken just before moving on to P2.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the first timer's start value and is also the divisor
     * base for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or cancelled; starts at 0,
     * and a resumed timer starts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes the countdown in
     * just that case.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Turn Off Ads for paid members start
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE; this is PREF_FILE, a file separate from the default preferences that
     * hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M1.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(M1.PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so ads are shown by default.
        return pref.getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously; its success result is discarded.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    //Turn Off Ads for paid members end



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the rotation-driven recreation, which would build a new timer
        // from the full duration.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //info button
        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raising isPaused does not stop the timer at once; the running timer cancels
                // itself at its next tick, within 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno4 dialog = new DialogInfoClases5Nivel2Entreno4(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titleTextView = (TextView) findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        // Find the GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory for GifImageView. If the asset cannot be opened,
            // the exception is swallowed and the screen continues without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        String title = ejercicioName;
        String description = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;
        final ImageView infoImageView= (ImageView) findViewById(R.id.ejer1);
        infoImageView.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // The extras keys "titulo", "desc", "gif" and "video" carry the exercise data to
        // DetailActCls; the timer is paused first so it does not run while the user is away.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 20, giving a 20 000 ms first countdown.
        duration = Integer.parseInt("20");

        //Turn Off Ads for paid members start
        mBottomBanner = ((AdView) findViewById(R.id.av_bottom_banner));
        // The banner is hidden whenever the monthly flag is true, whatever the nested checks find;
        // only when that flag is false is the banner ad loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //BOTTOM BANNER AD
            setUpBottomBanner();
        }
        //Turn Off Ads for paid members end

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // When timeRemaining is 0, the new timer starts from zero and goes straight to
                // onFinish.
                long remaining = timeRemaining;
                // Resumes from timeRemaining rather than the full duration, after cancelling the
                // earlier timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // For example, with duration 20 the divisor is 200, so 15 000 ms left
                            // gives 75, the share of 20 seconds still left in hundredths; the text
                            // shows 15 because 15 999 / 1000 truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping here leaves timeRemaining at the previous tick's value,
                            // which is what the next resume starts from.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken after the new timer has already started, so speech and counting overlap.
                if (sharedPref.getBoolean("voz", true)) {
                    String warn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(warn);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The pause cue is spoken before isPaused is set; the timer cancels itself on its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String warn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(warn);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unlike buttonClose, this also sets isCanceled. The continue button clears both
                // flags, so the countdown can still be resumed after the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so that the running timer cancels itself and never reaches
                // onCountdownFinish. This path, unlike onCountdownFinish, does not call finish on
                // this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String warn = getResources().getString(R.string.pausa);
                    String nombre2 = ejercicioNext;
                    ttsManager.initQueue(warn+nombre2);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation when moving to P2.
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before opening the share chooser so the countdown does not run behind it.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); // Extra text
                sendIntent.setType("text/plain"); // Intent type.

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar fill from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, after the click listeners, but those listeners use it
        // only after onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //INTERSTITIAL ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener(){
            // Loads a replacement as soon as a shown ad closes, so a later show has a fresh ad.
            public void onAdClosed(){
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped; it runs even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so the timer restarts from timeRemaining and the
            // resume cue is spoken when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is remembered for resuming; a timer paused by the user stays paused
        // when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses. isCanceled stays false,
        // so continue can resume later.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Setting progress to 0 clears whatever value the last 100 ms tick left on the bar.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless "pito" is set to false; a missing key counts as on.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String warn = getResources().getString(R.string.pausa);
            String nombre2 = ejercicioNext;
            ttsManager.initQueue(warn+nombre2);
        }
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so back from P2 does not return to a completed countdown.
        finish();
    }

    /**
     * The constructor builds and shows the dialog immediately. The close and continue buttons only
     * dismiss it and leave the timer paused, so the user must press the continue icon to resume.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses the dialog without exiting.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView closeDialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button dialogExitButton = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button dialogContinueButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialogExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exiting opens C5N2E4 and finishes this activity. isCanceled, set below, keeps
                    // the countdown from resuming on its own.
                    Intent intent1 = new Intent(getApplicationContext(), C5N2E4.class);
                    startActivity(intent1);

                    //INTERSTITIAL ADS
                    //Turn Off Ads for paid members start
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    //Turn Off Ads for paid members end
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishing after dismissing the dialog keeps it from being left attached to a
                    // finished activity.
                    finish();
                }
            });

            dialogContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Loaded only when the monthly subscription flag is false; the listener's callbacks do
        // nothing.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The null check guards against a layout without the banner view; the banner is paused and
        // resumed along with the activity.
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
        // Releases the banner's resources once the activity is gone.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //INTERSTITIAL ADS
    private void requestNewInterstitial() {
        // Each request is built fresh with the same test device, and it replaces the ad held by
        // the single InterstitialAd instance.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }
}

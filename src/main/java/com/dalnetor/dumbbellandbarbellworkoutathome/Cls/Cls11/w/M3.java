/*
 * Runs one timed exercise screen in a class routine: it shows the exercise title and looping GIF,
 * counts down 40 seconds on a text view and a progress bar, and on finish plays a whistle, speaks
 * the next exercise's name and opens P4. Pausing works through the isPaused and isCanceled flags:
 * each timer tick checks them and cancels its own timer when either is set, leaving timeRemaining
 * at the last tick so the continue button can start a new timer from there. onStop and onStart use
 * resumeOnStart to halt and restart a running countdown while the screen is out of view.
 * Subscription flags read from the MyPrfDB preferences decide whether the bottom banner loads and
 * whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Filled once in onCreate from string resources and literals; the name is spoken by the left
     * button, the next name by the right button and at the end of the countdown.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, help, share, close and back; the next tick sees it and cancels the
     * running timer, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left (left, right, exit); like isPaused it makes the next tick cancel
     * the timer, so a timer still ticking after finish() does not touch the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; it becomes the length of the
     * new timer that the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes it and a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Passed to every ad request in this class, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // test device
    private AdView mBottomBanner;

    /**
     * Same file name that getPreferenceObject uses as a literal, so the subscription reads and
     * writes go to one file.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z03);
        ejercicioDesc = getResources().getString(R.string.Desc_z03);
        ejercicioGif = "z03.gif";
        ejercicioVideo = "x08sjIS7Q-Y";
        ejercicioNext = getResources().getString(R.string.z07);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_11);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view; on IOException the
        // catch leaves the view without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture them.
        final String titulo_s = ejercicioName;
        final String desc_s = ejercicioDesc;
        final String gif_s = ejercicioGif;
        final String video_s = ejercicioVideo;


        ImageView img3 = findViewById(R.id.ejer3);
            img3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the four extras keyed titulo, desc, gif and video;
                // the timer is only flagged as paused, so coming back needs the continue button.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_s);
                intent.putExtra("desc", desc_s);
                intent.putExtra("gif", gif_s);
                intent.putExtra("video", video_s);
                M3.this.startActivity(intent);
            }
        });

        // Holds the voz (speech) and pito (whistle) settings, both defaulting to true; it is a
        // different store from the MyPrfDB file used for subscriptions.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds
        duration = Integer.parseInt("40");

        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object builds and shows itself in its constructor, so nothing keeps
                // the reference.
                new DialogInfoClases11NoEquip(M3.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Purchase verification

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner is hidden, and the nested
            // checks set the same visibility again; when it is false the banner is requested.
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


        ImageView continuar =  findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes by building a new timer of timeRemaining ms, because a cancelled timer
                // is not restarted; any previous timer is cancelled first so two never tick
                // together.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Amount to display boosted by 10
                            int amount = (int) (l / (duration * 10));
                            // l / duration loss the precision cuz progress is Integer
                            progressBar.setProgress(amount);

                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is assigned further down in onCreate, but click handlers only run
                // after onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String map = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(map);
                }
            }
        });

        ImageView pause =  findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing speaks a cue and sets the flag; the timer itself stops at its next tick,
                // not here.
                if (sharedPref.getBoolean("voz", true)) {
                    String map = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(map);
                }
                isPaused = true;
            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Going back ends this screen for P3; isCanceled makes any pending tick cancel
                // instead of updating views, and the spoken text joins the cue string directly to
                // the current exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String map = getResources().getString(R.string.pausa);
                    String n = ejercicioName;
                    ttsManager.initQueue(map+n);
                }
                Intent intent = new Intent(M3.this, P3.class);
                M3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping ahead does the same as the end of the countdown except for the whistle
                // and the progress reset: it speaks the cue plus the next exercise name and opens
                // P4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String map = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;
                    ttsManager.initQueue(map+n);
                }
                Intent intent = new Intent(M3.this, P4.class);
                M3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose =  findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Shows the exit confirmation and pauses; choosing to stay in the dialog does not
                // resume the timer.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Sharing pauses the countdown before opening the system chooser for a plain-text
                // message.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share;
                share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // Get reference to progress bar from layout
        progressBar = findViewById(R.id.progressBar);
        // make it rotate in counter clockwise direction
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        // Init text-to-speech manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // with CountDowntimer
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39900 ms shows as 39.
                    textView.setText(String.valueOf(l / 1000));
                    // Amount to display boosted by 10
                    int amount = (int) (l / (duration * 10));
                    // l / duration loss the precision cuz progress is Integer
                    progressBar.setProgress(amount);

                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Finally, start the countdown
        countDownTimer.start();
        // The listener requests a fresh ad each time one is closed, so a later show has a loaded
        // ad; the first request is made at the end of onCreate.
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
        // Restarts the GIF every time the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume twice;
        // performClick runs the continue handler, which starts a timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is recorded for resuming; a paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back never leaves the screen directly since super is not called; it opens the same exit
        // confirmation as the close button and pauses.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Runs when a timer reaches its end: resets the bar, plays the whistle if pito is on,
        // speaks the next exercise if voz is on, then replaces this screen with P4 without a
        // transition animation.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String map = getResources().getString(R.string.pausa);
            String n = ejercicioNext;
            ttsManager.initQueue(map + n);
        }
        Intent intent = new Intent(M3.this, P4.class);
        M3.this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds, wires and shows the exit confirmation dialog entirely inside its constructor; as an
     * inner class it reaches the activity's fields and methods directly.
     */
    private class DialogCerrarRutina  {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss, leaving isPaused set, so
            // the countdown stays paused until the continue button on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the class screen and finishes this activity. isCanceled stops
                    // the timer at its next tick.
                    startActivity(new Intent(getApplicationContext(), Cl11Act.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks for the other plans lead to no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish() so any tick still pending cancels itself instead of
                    // updating the views or moving on to P4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so ads stay on until a subscription flag is
        // stored as true.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously, so a read made right after this call sees the new value.
        editor.commit();
    }


    // Entire app code related to bottom banner from here
    private void setUpBottomBanner() {

        //Ad load code
        final AdRequest adRequest = new AdRequest.Builder() // test device
                .addTestDevice(DEVICE_ID)
                .build();
        // The test device id is added to every banner request built here; the ad is requested
        // before its listener is attached.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    } // SETUP BOTTOM BANNER ENDS


    // for Google AdView
    @Override
    public void onResume() {
        super.onResume();
        // Guarded because findViewById returns null when the layout has no view with that id; the
        // AdView is paused and resumed along with the activity.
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
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Destroying the AdView after super.onDestroy releases its resources once the activity
            // is gone.
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial is closed, each time with a new
     * request that carries the test device id.
     */
    private void requestNewInterstitial() {

        final AdRequest adRequest = new AdRequest.Builder() // test device
                .addTestDevice(M3.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}

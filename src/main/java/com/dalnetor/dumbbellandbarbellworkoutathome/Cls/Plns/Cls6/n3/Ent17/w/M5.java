/*
 * Runs one timed exercise step of a workout: it shows the exercise title and a looping GIF, counts
 * down a fixed 40 seconds on a label and progress bar, then opens the next step screen. The pause,
 * resume, previous, next, close, info and share controls talk to the running timer only through
 * the isPaused and isCanceled flags, which the timer checks on each 100 ms tick before cancelling
 * itself. timeRemaining keeps the last ticked value so that resume can build a new timer from it.
 * onStop pauses a running countdown and sets resumeOnStart, and onStart then replays the resume
 * button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the click listeners are registered, so it is only
     * used from clicks and ticks that come later.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and navigation, and cleared only by the resume
     * button; the timer reads it on every tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (previous, next, exit from the dialog). Besides
     * stopping the timer, it keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the countdown in seconds, also used as the divisor that turns milliseconds left
     * into a bar percentage.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Subscription flags are kept in this named file, apart from the default preferences that hold
     * the "voz" and "pito" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; //PREF LOCATION
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //To check if the items was subscribed
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        return pref.getBoolean(item, false);                //Given false as default
    }

    //Saving Subscribed status of an item
    public void saveSubscribeItemValueToPref(String index, boolean value)
    {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(index, value);
        // commit writes synchronously on the calling thread, so the value is on disk before this
        // method returns.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for the whole exercise.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btninfoClases = findViewById(R.id.buttonInfoClases);
        btninfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the step; the countdown stops on its next tick
                // and only the resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno17(M5.this);
            }
        });

        // Content of this step: display name, description, GIF asset file, video id passed to the
        // detail screen, and the next exercise's name used in the spoken cue.
        ejercicioName = this.getResources().getString(R.string.z38);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = this.getResources().getString(R.string.z28);


        // Five of the exercise icons in the shared layout are hidden for this step.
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

        ImageView head1 = findViewById(R.id.image);
        head1.setImageResource(R.drawable.clases_06);

        TextView titul1 = findViewById(R.id.titulo);
        titul1.setText(ejercicioName);

        //GIFSHOW
        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array; if opening it fails, the view stays
        // without animation and the rest of setup goes on.
        try {
            InputStream gif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the current values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgtool5 = findViewById(R.id.ejer5);
        imgtool5.setImageResource(R.drawable.ic_tool_8);

        //BUTTONINFO
        LinearLayout btninfo = findViewById(R.id.info);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file and video id as four
                // string extras.
                Intent intent = new Intent(M5.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step length is fixed at 40 seconds, so every later value is derived from 40.
        int durationDM = Integer.parseInt("40");
        duration = durationDM;

        final ImageView continuar = findViewById(R.id.continuar);
        final ImageView btnPauseEj = findViewById(R.id.pausa);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is requested only when the monthly flag is false; every branch where it is
        // true ends with the banner hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            setUpBottomBanner();
        }else {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        // Resumes the step and announces it. Both isPaused and isCanceled are cleared here so the
        // new timer's ticks are not cancelled at once.
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from where the last tick left off rather than from the full duration. A
                // cancelled timer cannot be resumed, so the old one is cancelled and a new one
                // started.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, navigation and exit set a flag, and the timer cancels itself on
                        // its next tick, within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds are truncated, so 39,950 ms left shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40,000 ms left gives 100,
                            // 25,000 ms gives 62 and 399 ms gives 0.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);

                            // Update the time remaining until the countdown timer is finished
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                };

                // Start the countdown timer
                countDownTimer.start();

                // The "voz" setting defaults to true, so cues are spoken unless the user has
                // turned them off.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        btnPauseEj.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                    // The timer is not cancelled here; it stops itself within one tick, and
                    // timeRemaining keeps the value from the last tick before the pause.
                    isPaused = true;

            }
        });

        ImageView leftbutton = findViewById(R.id.left);
        leftbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Stop the countdown timer if it is running
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textA = getResources().getString(R.string.pausa);
                    String textB = ejercicioName;
                    String textE = textA+textB;
                    ttsManager.initQueue(textE);
                }

                    // The transition animation is disabled and this screen is finished, so the
                    // step screens replace each other rather than piling up.
                    Intent intent = new Intent(M5.this, P5.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });

        ImageView rightbutton = findViewById(R.id.right);
        rightbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Stop the countdown timer if it is running
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textA = getResources().getString(R.string.pausa);
                    String textB = ejercicioNext;
                    String textE = textA+textB;
                    ttsManager.initQueue(textE);
                }

                    Intent intent = new Intent(M5.this, P6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });

        ImageView btnclose = findViewById(R.id.buttonClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The close dialog only offers exit or dismissal; dismissing it leaves the step
                // paused until the resume button is pressed.
                M5.this.new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView BtnShare = findViewById(R.id.buttonShare);
        BtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the step and sends a plain-text store link through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so it empties from the opposite side as
        // the percentage falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The text-to-speech helper is initialised with this activity as its context before the
        // first timer tick can ask it to speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert the duration to milliseconds
        long durationMs = duration * 1000;

        // Create a CountDownTimer object with the specified duration
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();

            }
        };

        // Start the CountDownTimer
        countDownTimer.start();

        // The interstitial is always created and loaded here; the subscription flags are checked
        // only when it would be shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, another one is loaded so the next exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the resume button, so returning to the app restarts the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted. For example, leaving the app with 25 s left
        // arms resumeOnStart and cancels the timer at once, without waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the same close dialog as the close
        // button and pauses the step.
        M5.this.new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once. Its background is transparent, and tapping
     * outside or pressing back dismisses it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btncerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnsalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Exiting opens the routine overview screen and shows the interstitial only
                    // when the monthly flag is false.
                    Intent intent = new Intent(M5.this.getApplicationContext(), Clase6Nivel3Entreno17.class);
                    M5.this.startActivity(intent);

                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        mInterstitialAd.show();
                    } else {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    }

                    // isCanceled is set before finish so that onStop does not arm a resume for a
                    // screen that is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called by either timer's onFinish. It empties the bar, plays the whistle if "pito" is on
     * (default true), speaks the next exercise's name, and moves to the next step.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

            if(sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if(sharedPref.getBoolean("voz", true)) {
                String textA = getResources().getString(R.string.pausa);
                String textB = ejercicioNext;
                String textE = textA+textB;
                ttsManager.initQueue(textE);
            }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();

    }

    // Method to set up the bottom banner ad
    private void setUpBottomBanner(){
        // Builds a banner request with the test device registered and loads it; the listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    // Method to handle resume events for the ad view
    @Override
    public void onResume() {
        super.onResume();

        // The null checks guard against the banner view not having been found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Method to handle pause events for the ad view
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Method to handle destroy events for the ad view
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {

        // Each request registers the same test device as the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}

/*
 * Runs one timed exercise of a workout: it shows the exercise title and a looping GIF read from
 * assets, and counts down 45 seconds with a progress bar and a seconds label. When the count ends
 * it whistles, speaks the next exercise's name and replaces itself with P6. The left and right
 * arrows jump to P5 or P6 straight away. The flags isPaused and isCanceled are shared by the
 * button handlers, the lifecycle callbacks and the timer: buttons only set the flags, and the
 * timer cancels itself on its next tick, keeping the last value in timeRemaining so Continue can
 * rebuild a timer from there. Banner and interstitial ads run unless a subscription flag is stored
 * in the MyPrfDB preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown without leaving the screen; isCanceled marks that the screen is
     * being left. The timer's onTick checks both and cancels the timer if either is set.
     */
    private boolean isPaused = false,isCanceled = false;
    /**
     * Milliseconds left when the timer last ticked while running. Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes that
     * countdown but leaves a countdown the user paused still paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it sets the initial timer length and the progress divisor.
     */
    private int duration;
    /**
     * Title, description, asset GIF file name, video id and next exercise title; onCreate fills
     * them and several listeners read them.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    // Test device id for ad requests
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preferences file that holds subscription flags; the helpers below spell the same
     * name literally, so both must stay equal.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same file as
     * getPreferenceEditObject.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any product id never saved, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId)
    {
        return this.getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously, so a following read returns the new value.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value)
    {
        this.getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //set Content View
        setContentView(R.layout.activity_clase_ejercicio);
        //Info dialog
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog pauses the timer without canceling it; the user resumes
                // with Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(M5.this);
            }
        });
        //Exercise data
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        //Title
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory for the view. An IOException is swallowed, so a
        // missing asset leaves the screen working without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //ignore missing gif
        }
        // Final copies, because the anonymous listener below can only capture final locals.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        //Open details exercise
        LinearLayout des1 = (LinearLayout) findViewById(R.id.info);
        des1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        // Preferences, duration and banner
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        // The three subscription ids are checked in turn; any one set to true hides the banner and
        // skips the ad request entirely.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Hide banner for subscribers
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }
        //Continue
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of the field; the new timer starts from where the last tick left off.
                long timeRemaining = M5.this.timeRemaining;
                // The old timer is canceled first so that two timers never tick at once and
                // overwrite the same label and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause that is set between ticks takes effect here, on the next tick at
                        // most 100 ms later, and timeRemaining keeps the last running value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10, so with duration 45 the bar reads
                            // 45000/450 = 100 at the start and 22500/450 = 50 at the halfway
                            // point, falling to 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M5.this.timeRemaining = millisUntilFinished;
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
                // The voz preference defaults to true, so spoken cues play unless the user turned
                // them off; the same check guards every spoken cue on this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        //Pause Button
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set; the running timer sees it on its next tick and cancels
                // itself.
                isPaused = true;
            }
        });
        //Button Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick still queued cancel the timer rather than
                // update the views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String name = ejercicioName;
                    // Speaks the pausa string followed by the current exercise's name.
                    ttsManager.initQueue(text+name);
                }
                // The activity is replaced without a transition animation, and finish removes it
                // from the back stack.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Button Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String name = ejercicioNext;
                    ttsManager.initQueue(text+name);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Close Exercise
        ImageView closebtn = (ImageView) findViewById(R.id.buttonClose);
        closebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog object only builds and shows the dialog in its constructor, so the
                // reference is not used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Button share
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls from
        // the start value toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTSManager is set up here, after the listeners are registered but before any of them can
        // run, because clicks only arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Integer arithmetic: 45 * 1000 gives 45000 ms.
        long timeInMillis = duration*1000;
        // The first countdown starts as soon as the screen is created; it ticks every 100 ms and
        // uses the same pause and cancel rules as the timer that Continue builds.
        countDownTimer = new CountDownTimer(timeInMillis,100) {
            @Override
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
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // When an interstitial is closed, a fresh one is requested so that a later show has an ad
        // to display.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {super.onAdClosed();
                requestNewInterstitial();
            }
        });
        //Load Interstitial Ad
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here. A timer paused by onStop resumes; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, which restarts the GIF, rebuilds the timer from
            // timeRemaining and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming; a paused or canceled
        // countdown is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses the workout and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Timer finished: go to next exercise
    private void onCountdownFinish() {
        // Zeroes the bar, which can still show the small value from the last tick.
        progressBar.setProgress(0);
        // Plays the whistle unless the pito preference was turned off; it defaults to true.
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa);
            final String name = ejercicioNext;
            ttsManager.initQueue(text+name);
        }
        // Ends like the right arrow, by replacing this activity with P6.
        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    // Load Ads
    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID so that the ad library can treat that device as a
        // test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {super.onAdLoaded();}
            @Override
            public void onAdClosed() {super.onAdClosed();}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes, pauses and is destroyed along
        // with the activity.
        if (mBottomBanner != null)mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)mBottomBanner.destroy();
    }
    /**
     * The same request setup as the banner is used for the interstitial; it is called on create
     * and after every close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //DialogCerrarRutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog; the workout then stays paused
            // until Continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //Close Button
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //Leave the routine and return to its overview
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and the activities below it in the task
                    // that share its affinity before the routine overview is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E5.class));
                    // The interstitial is shown only to users without any of the three
                    // subscriptions.
                    if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as canceled so that a tick still queued stops the timer
                    // instead of updating the screen.
                    isCanceled = true;
                }
            });
            //Close Dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; isPaused stays true until Continue
                    // is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

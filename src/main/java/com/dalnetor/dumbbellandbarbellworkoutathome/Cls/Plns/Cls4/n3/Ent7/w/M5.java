/*
 * Runs one timed exercise screen: it plays an exercise GIF from assets, counts down 40 seconds on
 * a text label and progress bar, and then opens P6, while arrow buttons jump to P5 or P6 early.
 * Each CountDownTimer reads the shared isPaused and isCanceled flags on every tick, so handlers
 * only set flags and the timer cancels itself; the play button builds a fresh timer from
 * timeRemaining. onStop pauses a running timer and sets resumeOnStart, which onStart answers by
 * replaying the play click. Booleans in the MyPrfDB preferences decide whether ads appear, and the
 * default preferences switch the voice and whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {



    /**
     * Strings for this screen's exercise; ejercicioNext names the following exercise and is spoken
     * when moving forward.
     */
    String ejercicioGif,ejercicioVideo,ejercicioName,ejercicioDesc,ejercicioNext;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * A separate preference file from the default preferences held in sharedPref, which store the
     * voz and pito switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with no saved subscription is
     * treated as a non-subscriber.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences preference = getPreferenceObject();
        return preference.getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns a success flag, which this method does not pass on.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();

    }

    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it is both multiplied into the starting milliseconds and
     * used as the divisor for the progress percentage.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private TTSManager ttsManager = null;
    private boolean isPaused = false; // Timer is paused or not
    private boolean isCanceled = false; // Timer is canceled or not
    private long timeRemaining = 0; // Remaining time in milliseconds
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, and cleared by onStart once it has
     * resumed.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout is shared with other exercise screens, so the code below fills in the title,
        // images and buttons for this one.
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Stop the timer
                DialogInfoClases4Nivel3Entreno7 dialogInfo = new DialogInfoClases4Nivel3Entreno7(M5.this);
            }
        });

        // Exercise data is fixed for this screen: the GIF value is an asset file name, and the
        // video value is passed unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // Five of the exercise icons in the shared layout are hidden on this screen.
        ejer11= findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12= findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13= findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14= findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15= findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into a byte array before giving it to the view; on an IOException
        // the view stays empty and unanimated, and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        // Effectively final copies of the fields, which the info listener below captures.
        String title = ejercicioName;
        String desc_title = ejercicioDesc;
        String gif_ejer = ejercicioGif;
        String video_id = ejercicioVideo;

        ImageView imageView2 = findViewById(R.id.ejer5);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout itemInfo = findViewById(R.id.info);
        itemInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Stop the timer
                // The detail screen receives the title, description, GIF asset name and video id
                // under the keys titulo, desc, gif and video.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc_title);
                intent.putExtra("gif",gif_ejer);
                intent.putExtra("video",video_id);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 40, so the timer runs 40 seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // Hide the banner for subscribers, otherwise load it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // The play button resumes from timeRemaining, which the tick handlers keep current.
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeToStart = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first stops two timers from both ticking and both
                    // calling onCountdownFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToStart, 100) { // Tick every 100 milliseconds
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39,950 ms shows as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100: the divisor is 40 * 10 = 400,
                            // so 40,000 ms gives 100 and 20,000 ms gives 50.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished; // Update the remaining time
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // voz defaults to true, so voice cues play unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String ok = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, before any click can arrive, so it
                    // is set by the time this runs.
                    ttsManager.initQueue(ok);
                }
            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set; the running timer cancels itself on its next tick, leaving
                // timeRemaining at the last tick's value for play to resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ok = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ok);
                }
                isPaused = true; // Pause the timer
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer and cancel it
                isPaused = true;
                // Setting isCanceled as well keeps onStop from setting resumeOnStart while this
                // screen is being replaced.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The prompt string and the exercise name are joined as they are, with no
                    // separator added here.
                    String ok = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(ok);
                }

                // Start the previous activity
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // A zero transition makes the switch between exercise screens instant, and finish
                // removes this screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer and cancel it
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ok = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(ok);
                }

                // Start the next activity
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it; the timer is paused behind it until the user
                // presses play again.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true; // Stop the timer
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Stop the timer
                // Shares a plain text link through the system chooser, pausing the workout first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the other end as the percentage
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS engine is created here, after the listeners are attached but still inside
        // onCreate, so no handler can reach it first.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40,000 ms, computed in int arithmetic and widened to long.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) { // Tick every 100 milliseconds
            public void onTick(long millisUntilFinished) {
                // Timers stop themselves here on the next 100 ms tick once any handler sets
                // isPaused or isCanceled.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is created once per screen; the close listener requests a new ad so one
        // can be loaded for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();
    }
    /**
     * Restarts the GIF on every start, including the first one after onCreate; if onStop
     * interrupted a running timer, the replayed play click builds a new timer from timeRemaining.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Acts only when the timer is running; setting isPaused marks it stopped and cancel ends
        // it at once instead of waiting for the next tick, so onFinish cannot navigate away while
        // the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirmation dialog as the close button
        // and pauses the workout.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true; // Stop the timer
    }

    /**
     * Called from onFinish of whichever timer is current: it empties the bar, plays the whistle if
     * pito is on, speaks the next exercise if voz is on, and opens P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String val = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(val);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The banner request registers DEVICE_ID as a test device; this is called only for users
     * without the monthly subscription flag.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Set the adListener
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The banner is paused and resumed with the activity; the null checks cover a layout
        // without the banner view.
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
        // Destroying the AdView releases its resources when the activity ends.
        super.onDestroy();

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * A non-static inner class, so its handlers can reach the activity's ad, flag and subscription
     * methods; the constructor builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            Dialog dialog = new Dialog(context);
            // Removes the title bar, and the transparent window background lets the layout's own
            // shape show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //Get buttons
            final ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit =  dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinue =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing and continuing only dismiss the dialog; the timer stays paused until
                    // the user presses play.
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens C4N3E7, shows the interstitial to users without the monthly flag,
                    // sets isCanceled so the following onStop does not schedule a resume, and
                    // finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), C4N3E7.class);
                    startActivity(intent);
                    // Show the interstitial only to non-subscribers
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
    /**
     * Builds the interstitial request with the test device id; it is called once from onCreate and
     * again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}

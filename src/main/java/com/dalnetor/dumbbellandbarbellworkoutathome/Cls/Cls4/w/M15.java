/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF read from assets,
 * counts down 40 seconds on a text label and a rotated progress bar, and speaks or whistles cues
 * when the default preferences allow it. The countdown timers, the Continue, Pause, back-arrow and
 * close handlers, and onCountdownFinish share the isPaused, isCanceled and timeRemaining fields.
 * Handlers set the flags, a running timer cancels itself on its next tick when either flag is set,
 * and Continue starts a fresh timer from the last recorded remaining time. Subscription flags kept
 * in a separate preference file decide whether the bottom banner loads and whether exiting shows
 * an interstitial. ttsManager, textView and progressBar are assigned late in onCreate, and only
 * callbacks that run after onCreate returns use them.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w;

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
import android.widget.CompoundButton;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 40 in onCreate. Both timers compute progress as
     * millisUntilFinished / (duration * 10), so this value must be nonzero.
     */
    private int duration;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) toggles, both treated as
     * on when absent. This store is separate from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager=null;
    /**
     * Set by every pausing action and cleared only by Continue. A timer that sees it true on a
     * tick cancels itself, so timeRemaining keeps that tick's value.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving the screen through the back arrow or the exit dialog, and cleared by
     * Continue. It has the same effect on ticks as isPaused.
     */
    private boolean isCanceled =false;
    /**
     * Last remaining-milliseconds value seen by a running tick, and Continue restarts from it. It
     * stays 0 until the first tick, so a Continue before then starts a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private GifImageView   gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in the PREF_FILE store, opened in private mode (0) from the
     * application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key)
    {
        // A missing key counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes synchronously, so a read right after it sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public final static String PREF_FILE= "MyPrfDB";


    private AdView mBottomBanner ;


    /**
     * Passed to every ad request built here through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Fixed content for this exercise: the GIF name is an asset path, and all four values are
        // also handed to the detail screen.
        ejercicioName = getResources().getString(R.string.z77);
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";



        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before being handed to the view. If the asset can't be
        // opened or read, the exception is swallowed, the view stays empty, and the timer still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies captured by the click listener below, which forwards them as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);

        btnInfo.setOnClickListener(new CompoundButton.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the workout: the flag makes the running timer
                // cancel itself on its next tick, and Continue is needed to resume.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M15.this);
                isPaused =true;


                Intent intent =new Intent (com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);


            }
        });

        ((ImageView) findViewById(R.id.ejer15)).setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, which becomes the 40000 ms passed to the first timer.
        duration = Integer.parseInt( "40");


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                // The info dialog is shown with the workout paused, so the countdown does not run
                // underneath it.
                new DialogInfoClases4NoEquip(M15.this);


            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }




        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled =false;
                long remaining = timeRemaining;

                // Start a new countdown timer with the remaining duration
                if (countDownTimer != null) {
                    // The previous timer is cancelled before the field is replaced, so two timers
                    // never update the same views.
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate, but the total is the saved
                // remaining time. For example, pausing at 23400 ms resumes showing 23 with
                // progress 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {

                            cancel();

                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update the time remaining
                            timeRemaining = millisUntilFinished;

                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();


                // The spoken cue plays only when the "voz" preference is on, which it is by
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


            }
        });



        // The "Pause" button handler
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Pause only sets the flag. The timer stops itself on its next tick, and
                // timeRemaining keeps that tick's value for Continue.
                isPaused = true;




            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the timer cancels itself. The screen is then replaced by
                // P15 with no transition animation and finished.
                isPaused = true;
                isCanceled =true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text+text2);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);
        ImageView myImageViewClose = findViewById(R.id.buttonClose);
        myImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the exit dialog and pauses. If the dialog is dismissed, the workout stays
                // paused until Continue is pressed.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView myImageViewShare = findViewById(R.id.buttonShare);
        myImageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well, so time doesn't run while the chooser is
                // open.
                isPaused =true;
                // Create a new intent with the action ACTION_SEND
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain"); // Set the MIME type

                // Add the text to be shared
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                // Start an activity to handle the intent
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

                progressBar =  findViewById(R.id.progressBar);
        // Rotated 180 degrees, so as progress falls the filled part shrinks toward the opposite
        // end from an unrotated bar.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById( R.id.timer);
        // TTS is initialised before the first timer starts, because Continue, Pause, the back
        // arrow and onCountdownFinish all queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long: 40 * 1000 = 40000 ms.
        long totalMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, cancel and exit stop this timer through these flags. Continue and
                // onDestroy cancel it through the countDownTimer field.
                if (isPaused || isCanceled) {

                    cancel();

                }
                else {
                    // Integer division: 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40 the divisor is 400, so 40000 ms gives 100 and 39950 ms
                    // gives 99. Progress runs from 100 down toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update the time remaining
                    timeRemaining = millisUntilFinished;

                }
            }
            @Override
            public void onFinish() {
                // Reached only if the timer was never cancelled.
                onCountdownFinish();

            }
        };
        countDownTimer.start();







        //interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After each interstitial closes, another one is requested so an ad can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts when the screen is created, giving it the whole exercise to finish
        // loading.
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible. It pairs with stopAnimation in
        // onStop.
        gifImageView.startAnimation();



    }
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }



    @Override
    public void onBackPressed(){
        // Back does not leave directly: it shows the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();

        isPaused = true;

    }
    /**
     * Builds and shows a borderless dialog in its constructor. Constructing it is its whole use,
     * and no instance is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx){
            final Dialog builder = new Dialog(ctx);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses the dialog, leaving the workout paused.
            builder.setCancelable(true);
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            builder.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogCerrarButton = (ImageView) builder.findViewById(R.id.buttonCerrar);
            Button dialogSalirButton = (Button) builder.findViewById(R.id.buttonSalir);
            Button dialogContinuarButton = (Button) builder.findViewById(R.id.buttonContinuar);

            // if the close button is clicked, close the custom dialog
            dialogCerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    builder.dismiss();

                }
            });
            dialogSalirButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // Returns to Cl4Act and shows an interstitial to non-subscribers only, using
                    // the same three subscription checks as the banner.
                    startActivity(new Intent(getApplicationContext(), Cl4Act.class));

                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }


                    // isCanceled makes any tick still scheduled cancel the timer before the
                    // activity finishes.
                    isCanceled =true;




                    builder.dismiss();
                    finish();
                }
            });
            dialogContinuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue here only closes the dialog. The countdown stays paused until the
                    // screen's own Continue button is pressed.
                    builder.dismiss();

                }
            });
            builder.show();
        }
    }


    /**
     * Called from either timer's onFinish. It empties the bar, shows the end text and stops the
     * GIF, then plays the whistle and speaks, each gated by its own preference that defaults to
     * on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }

    }


    /***************Interstitial************************/
    private void requestNewInterstitial() {
        // Each interstitial request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /***************AdMob************************/
    private void setUpBottomBanner()
    {
        // Banner requests use the same test-device setting as the interstitial requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // Resume the AdView.
        if(mBottomBanner != null)
        {
            // The banner view exists even when hidden for subscribers, so it is paused and resumed
            // with the activity either way.
            mBottomBanner.resume();
        }

    }
    @Override
    public void onPause(){
        super.onPause();
        // Pause the AdView.
        if(mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels whichever timer is current, so no tick or finish callback touches views after
        // destruction.
        countDownTimer.cancel();
        // Destroy the AdView.
        if(mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }


}

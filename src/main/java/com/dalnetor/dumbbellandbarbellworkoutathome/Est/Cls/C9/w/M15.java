/*
 * Runs one timed exercise screen: it shows the exercise GIF from assets, counts down 25 seconds
 * with a progress bar and seconds label, and voices prompts through TTSManager when the "voz"
 * preference is on. Two boolean flags, isPaused and isCanceled, are shared by every button handler
 * and by the timer callbacks; a handler only sets a flag, and the running timer cancels itself on
 * its next tick, while the continue button builds a fresh timer from the saved timeRemaining.
 * Back, close and exit go through an exit dialog, and the left arrow moves to the P15 screen.
 * Banner and interstitial ads are loaded unless the monthly subscription flag is stored in the
 * "MyPrfDB" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the click listeners are attached; the listeners only
     * reach it when clicked, by which time it exists.
     */
    private TTSManager ttsManager = null;
    /**
     * Read by both timers' onTick: when either flag is true the tick cancels the timer instead of
     * updating the views, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false ;
    private boolean isCanceled = false ;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner = null;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise length in seconds, set to 25 in onCreate; it gives both the starting milliseconds
     * and the divisor for the progress value.
     */
    private int duration;
    /**
     * Milliseconds left as of the last active tick; the continue button restarts counting from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on every resume, so onDestroy cancels whichever timer was created
     * last.
     */
    private CountDownTimer countDownTimer;

    private SharedPreferences sharedPref;

    /**
     * Exercise data filled in onCreate and passed to DetailActCls when the info area is clicked.
     */
    String ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    //Save product id to shared preferences
    public void saveSubscribeItemValueToPref(String pref,boolean value){
        // commit() writes the value before returning, so a read made right after sees it.
        getPreferenceEditObject().putBoolean(pref,value).commit();
    }

    //Read product id from shared preferences
    public boolean getSubscribeItemValueFromPref(String pref){
        // Returns false when the key was never stored, which counts as not subscribed.
        return getPreferenceObject().getBoolean(pref,false);
    }
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; both helpers open the same "MyPrfDB" file as the subscription
        // flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_49);
        ejercicioDesc = getResources().getString(R.string.Desc_est_49);
        ejercicioGif = "est_49.gif";
        ejercicioVideo = "4G_cnf3oEUk";

        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);


        // The shared layout holds indicator images up to ejer15; this screen hides ejer8 onward
        // and only sets an icon on ejer7 further down.
        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_09);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before being handed to the view; if the asset can't be
        // opened the view simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Ignored silently.
        }

        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown while the detail screen is open; coming
                // back does not resume it, only the continue button does.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true ;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 25, the exercise length in seconds.
        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when true the banner is hidden and never loaded, whatever
        // the other two flags hold, otherwise the banner is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes both the animation and the countdown: clearing the flags alone would not
                // help, since the old timer has already cancelled itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is read before the old timer is cancelled, and a new timer
                // then counts down from it.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: with duration 25 the divisor is
                            // 250, so 25000 ms gives 100, 12500 ms gives 50 and 249 ms gives 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice prompts default to on when "voz" has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String sRepitetext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sRepitetext);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sRepitetext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sRepitetext);
                }
                // Only flags the pause; the timer stops itself on its next tick, leaving
                // timeRemaining at its last active value for a later resume.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels at its next tick even though
                // this activity is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String repiteejetext = getResources().getString(R.string.pausa);
                    String nombreejenocont = ejercicioName;
                    String sRepitetext = repiteejetext + nombreejenocont;
                    ttsManager.initQueue(sRepitetext);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Zero animations make the switch to P15 instant; finish() removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // No next-exercise arrow is shown on this screen.
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the object shows the exit dialog; the countdown is paused behind it and
                // the dialog's continue button does not restart it.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before the share chooser opens.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite direction as the value falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countDownInterval = 100; // 100 milliseconds
        // 25 seconds times 1000 gives 25000 ms.
        long countdownValue = duration*1000; // Convert duration to milliseconds

        // First countdown, started at once in onCreate; its tick logic matches the timer built by
        // the continue button.
        countDownTimer = new CountDownTimer(countdownValue, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
                else {

                    // Cancel the timer
                    cancel();

                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The listener requests a new ad after each close, so a later show has a freshly loaded ad
        // to display.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Load the next interstitial
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts here; a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity stays open and only the dialog's exit
        // button finishes it.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both timers' onFinish: the bar is emptied, the end text is shown, and the whistle
     * ("pito") and voice ("voz") both play unless their preference is saved as false.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    private void requestNewInterstitial() {
        // The request registers DEVICE_ID as a test device, the same as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; the listener overrides just delegate to the
     * superclass.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Add a test device to show Test Ads
        adRequestBuilder.addTestDevice(DEVICE_ID);

        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());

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
        // The banner is paused and resumed along with the activity; this happens even when it was
        // hidden and never loaded.
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so no tick or finish callback touches views after the activity is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance shows the exit dialog at once; no reference is kept, and the dialog
     * closes itself through its buttons or by being cancelled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit goes back to C9Act, shows the interstitial unless the monthly flag is set, and
            // then finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C9Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any timer still running, since onDestroy may not run right away after
                    // finish().
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only closes the dialog; the countdown stays paused until the continue button on the
            // main screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

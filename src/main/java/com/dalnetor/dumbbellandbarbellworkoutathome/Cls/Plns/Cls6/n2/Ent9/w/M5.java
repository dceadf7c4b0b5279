/*
 * A timed exercise screen: it shows one exercise's looping GIF from the app assets and counts down
 * 40 seconds on a text view and a progress bar, then plays a whistle, speaks the next exercise and
 * moves to P5 or P6. Pausing and cancelling work through the isPaused and isCanceled flags, which
 * every timer tick checks before updating the views; resuming builds a fresh timer from the last
 * remaining time. onStop and onStart pair up to pause and then resume a running countdown. A
 * banner and an interstitial ad are loaded only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.Clase6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.DialogInfoClases6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * Created in onCreate after the click listeners are attached, but before any of them can run,
     * since clicks arrive only after onCreate returns.
     */
    private TTSManager ttsManager = null;

    private boolean isPaused =false;
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    /**
     * Milliseconds left, written only by ticks that run while neither flag is set, so after a
     * pause it holds the value from the last running tick, and the continuar button restarts from
     * it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically just
     * once and leaves a countdown the user paused alone.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress formula in both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads a subscription flag from the private MyPrfDB store and returns false when the key has
     * never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean itemValue) {
        // commit writes the value synchronously before returning, so a following read sees it.
        getPreferenceEditObject().putBoolean(itemKey, itemValue).commit();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app can read these flags; this store is
        // separate from the default preferences that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog object is what shows it; the timer stops on its next tick
                // because isPaused is now true.
                new DialogInfoClases6Nivel2Entreno9(M5.this);
            }
        });

        // Title, description, asset GIF name, video id and next exercise's name, reused below by
        // the info screen, the speech cues and the GIF loader.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ejer11 = findViewById(R.id.ejer11);
        // The shared layout has slots up to ejer15, and this screen hides ejer11 through ejer15.
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // assign gifImageView
        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        // load the gif asset as a byte array
        try {
            // Reads the whole GIF asset into memory because the GIF view takes raw bytes; if the
            // asset can't be opened the exception is swallowed and the view simply stays empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // use the library class methods
            gifImageView.setBytes(bytes);
            // start gif
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView image2 =  findViewById(R.id.ejer5);
        image2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout image3 =  findViewById(R.id.info);

        // Final copies that the anonymous info listener captures and passes to DetailActCls as
        // intent extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Setting isPaused makes the next tick cancel the timer, so time doesn't run out
                // while the detail screen is in front.
                isPaused = true;

                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; the first timer below runs 40 × 1000 = 40000 ms with a tick every 100 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Hides the banner only when the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again, so when the monthly flag is false setUpBottomBanner loads an
        // ad whatever the other two flags hold.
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


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before the new timer starts, otherwise its first tick would
                // see them set and cancel itself at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled so that two timers never write to the same views
                    // and to timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 40: the divisor is 400, so 40000 ms gives 100,
                            // 20000 ms gives 50 and 399 ms gives 0, scaling the remaining time to
                            // a 0 to 100 bar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();

                    }
                }.start();

                // The "voz" setting defaults to true, so speech is on until the user turns it off.
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The timer isn't cancelled here; its next tick sees isPaused and cancels itself,
                // which keeps timeRemaining at the last running value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well stops any tick that arrives before finish() has taken
                // effect.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The spoken text is the pausa string followed directly by this exercise's
                    // name, with no separator added.
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Passing 0 for both animations swaps screens with no transition, so stepping
                // between exercises looks like one continuous screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                // Same as the left button but moves forward to P6 and speaks the next exercise
                // instead of the current one.
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's Salir button ends the routine, and its other two buttons only
                // dismiss it, leaving the timer paused until continuar is pressed.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the filled part shrink from the opposite end as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first countdown, started straight away for the full duration; textView and
        // progressBar are assigned above so its ticks have views to update.
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39" and the last second shows
                    // "0".
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled timer stops itself here rather than where the flags
                    // are set.
                    this.cancel();
                }
            }

            public void onFinish() {

                onCountdownFinish();

            }
        }.start();



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each one is closed, so the next show has a fresh ad.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // start animation on start
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar button so the restart uses the same logic as a manual
            // resume, starting from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and flagged for resume; one that the user already
        // paused stays paused after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // stop animation when not in use
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() { new DialogCerrarRutina( M5.this); gifImageView.stopAnimation(); isPaused = true; }



    /**
     * Reached only through a timer's onFinish; it resets the bar, plays the whistle if "pito" is
     * on, speaks the next exercise if "voz" is on, then replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);


        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds, wires and shows the dialog, so callers just create an instance and
     * discard it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context x) {
            final Dialog dialog = new Dialog(x);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the rounded shapes of the dialog layout show without
            // the default window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the routine's overview screen before finishing this one, so the user
                    // lands there.
                    Intent mainIntent = new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class);
                    startActivity(mainIntent);


                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Shown only when the monthly flag is false; when it is true the nested
                        // checks do nothing.
                        mInterstitialAd.show();
                    }

                    // isCanceled stops any tick still pending before finish() takes effect.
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
    };

    /**
     * Builds a request that marks DEVICE_ID as a test device, then loads it into the banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading ad in the background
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


    @Override
    public void onResume() {
        super.onResume();
        // onResume, onPause and onDestroy pass the activity's lifecycle on to the banner so it
        // pauses, resumes and releases its resources with the screen.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Each call builds a new request with the same test device id and starts loading it, replacing
     * any ad already loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}

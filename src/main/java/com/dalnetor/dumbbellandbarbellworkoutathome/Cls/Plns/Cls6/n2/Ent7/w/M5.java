/*
 * Runs one timed exercise screen: it shows an animated GIF from assets with a title, counts down
 * 40 seconds on a text field and a progress bar, and opens P6 when the count ends or the right
 * arrow is tapped, while the left arrow opens P5. Pausing is cooperative: each control that halts
 * the workout sets isPaused or isCanceled, and the running CountDownTimer cancels itself on its
 * next tick, leaving timeRemaining for the continue button to build a new timer from. onStop and
 * onStart use resumeOnStart to pause and resume across visibility changes. Default preferences
 * switch spoken cues and a whistle, while a separate preference file of subscription flags decides
 * whether the banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate; the click handlers that queue speech rely
     * on it being set before any tap arrives.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the workout; the timer reads it on each tick and cancels
     * itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, exit); it is cleared again only by the
     * continue button.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds, 40 here; the timers convert it to milliseconds and use it
     * to scale the progress bar.
     */
    private int duration;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts a fresh
     * timer from this value.
     */
    long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the timer was running, so onStart resumes it; a workout the user
     * paused stays paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward or when the countdown ends.
     */
    String ejercicioNext;

    /**
     * Default preferences holding the voz and pito switches, both read with a default of true.
     */
    private SharedPreferences sharedPref;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    /**
     * Builds the whole screen: reads the exercise data, wires every button, starts the first timer
     * and loads ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF and sets the flag; the timer stops on its next tick and stays
                // stopped after the dialog until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(M5.this);
            }
        });

        // Exercise text comes from string resources, while the GIF is an asset file name and the
        // video an id string, all passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        ejercicioNext = getResources().getString(R.string.z43);



        // Inicializar los botones a invisibles
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);


        // The GIF is read fully into memory and handed over as bytes; if the asset can't be
        // opened, the IOException is swallowed and the screen continues without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are captured by the info click handler below, fixing the values as read
        // here.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView infotools = (ImageView) findViewById(R.id.ejer5);
        infotools.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });
        // Default preferences, separate from the PREF_FILE store used for subscription flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Worked numbers: 40 seconds becomes a 40000 ms timer, and the progress formula divides by
        // 400, so the progress value starts at 100 and drops one step every 0.4 seconds.
        int temp = Integer.parseInt("40");
        duration = temp;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set, every branch here leaves the banner hidden; otherwise the
        // banner ad is requested and the view stays visible.
        if(this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes by clearing both flags and building a new timer for timeRemaining, since
                // a cancelled timer is not restarted; any earlier timer is cancelled first so only
                // the new one drives the views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // The display shows whole seconds, e.g. 12345 ms left shows 12;
                            // progress for the same value is 12345 / 400 = 30.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        } else {
                            // A paused or cancelled flag stops this timer from within its own
                            // tick, leaving timeRemaining at its last unpaused value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue is queued only when voz is on; a missing voz entry counts as on.
                if(sharedPref.getBoolean("voz", true)){
                    String t = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(t);
                }

            }
        });


        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag; the timer itself is cancelled by its
                // next tick.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    String t = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(t);
                }

                isPaused = true;


            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop does not
                // arrange a resume for this finishing screen.
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)){
                    String t = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The announcement joins the pausa string with the current exercise's name,
                    // with no separator.
                    ttsManager.initQueue(t+ejercicio);
                }

                Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                // Zero animations make the switch to P5 immediate; finish removes this screen from
                // the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)){
                    String t = getResources().getString(R.string.pausa);
                    // Forward speaks the next exercise's name, the same cue as the natural end of
                    // the countdown in onCountdownFinish.
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(t+ejercicio);
                }

                Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close opens the confirm dialog and pauses; the dialog's dismiss buttons do not
                // unpause.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Se para el gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Se comparte la App
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store listing as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // These views are bound here, after the listeners but before the first timer starts,
        // because every onTick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress reads from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first run starts from the full duration; later runs are rebuilt from timeRemaining
        // by the continue button.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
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



        //Interstitial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener requests a new ad each time one is closed, so a later show has one loaded;
        // the first request is made right after.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()){
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();



    }

    /**
     * Restarts the GIF each time the screen becomes visible and, when onStop interrupted a running
     * countdown, replays a continue tap to build a new timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is recorded for resumption.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Back opens the same confirm dialog as the close button instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches its end: zeroes the bar, plays the whistle and speaks the
     * next name if their switches are on, then opens P6 and closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true))SoundPool.playWhistle(getApplicationContext());

        if(sharedPref.getBoolean("voz", true)){
            String t = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(t+ejercicio);
        }

        Intent i = new Intent(M5.this, P6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }



    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is all
     * callers do. Only the exit button leaves; the other two just dismiss, leaving the workout
     * paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to Clase6Nivel2Entreno7 and, unless the monthly flag is set,
                    // shows the interstitial, before marking the run cancelled and finishing.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //**** Anuncio intersticial ****
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop from scheduling a resume as this screen finishes.
                    isCanceled=true;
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

    //*** Adview Banner ****
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice when building the banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file for subscription flags, opened in mode 0 (private) by the
     * helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Flags missing from the file read as false, so a device with nothing stored is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit writes the flag before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner; the
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for bottom banner.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /* Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the banner so it pauses while the screen is not in the
        // foreground and resumes with it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /* Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /* Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }

    //*****Interstitial Ad

    private void requestNewInterstitial() {
        // Each call builds a fresh request with the same test device id; it runs once from
        // onCreate and again after every closed interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}

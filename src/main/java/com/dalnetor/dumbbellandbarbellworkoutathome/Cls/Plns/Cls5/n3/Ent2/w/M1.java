/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from assets, and counts down 50 seconds with a progress bar and a seconds label. The
 * countdown's state is shared through isPaused, isCanceled and timeRemaining. Click handlers and
 * lifecycle callbacks set the two flags, and each 100 ms tick cancels the timer once it sees one
 * of them. Continue builds a new timer from the saved remaining time. When the countdown ends, or
 * the right arrow is tapped, the next exercise is announced if voice is on and P2 is opened;
 * leaving through the exit dialog returns to C5N3E2 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

/**
 * Exercise name, description, asset file name, video id and the next exercise's name are all set
 * once in onCreate; the first four are copied into finals for the detail screen.
 */
String ejercicioName;
String ejercicioDesc;
String ejercicioGif;
String ejercicioNext;
    String ejercicioVideo;


    /**
     * Created and initialised near the end of onCreate; the click handlers that speak run only
     * after onCreate returns, so they see it set.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Checked on every tick: setting either flag stops the running timer at its next tick rather
     * than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false; // Track if countdown is canceled
    /**
     * Exercise length in seconds: 50 gives a 50000 ms countdown and a progress divisor of 50 * 10
     * = 500.
     */
    private int duration;
    /**
     * Holds the subscription flags, kept apart from the default shared preferences that store the
     * voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Last millisecond value seen by a tick that did not cancel; Continue restarts from it.
     */
    private long timeRemaining = 0; // Track remaining time
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;


    //consume preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //change preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItm) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItm, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItm, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(subscribeItm, value);
        // commit writes synchronously, so the flag is stored before the method returns.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and nothing in the dialog call
                // resumes it; the user must tap Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory; if the asset cannot be opened, the exception is
            // swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }



        // Final copies let the anonymous listener below capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is already true here, so onStop will not mark the countdown for
                // auto-resume, and it stays paused after returning until Continue is tapped.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });


        // Only the first exercise icon stays visible on this screen.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the fixed string gives 50 seconds.
        duration = Integer.parseInt("50");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is set, the banner is hidden and the nested
        // checks leave it hidden; otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView boton_continuar = findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the canceled state

                // Resume the countdown timer with the remaining time
                long remainingTime = timeRemaining;
                // A new timer starts from the saved remaining time. The live timer is cancelled
                // first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved time. For example, resuming with 20000 ms
                // left, a tick at 19900 ms shows 19 and sets progress to 19900 / 500 = 39.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the remaining time
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so speech stays on unless the setting was stored as
                // false.
                boolean autoInstructions = sharedPref.getBoolean("voz", true);
                if (autoInstructions) {

                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    //Play Sound
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView boton_pausa = findViewById(R.id.pausa);
        boton_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer keeps running until its next tick sees the flag and cancels, so
                // timeRemaining holds the last value shown.
                gifImageView.stopAnimation();
                boolean autoInstructions = sharedPref.getBoolean("voz", true);
                if (autoInstructions) {

                    String next = getResources().getString(R.string.sn_pause);

                    //Play Sound
                    ttsManager.initQueue(next);
                }

                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the back arrow and the close button open the exit dialog and pause the
                // countdown; dismissing the dialog does not resume it.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops this screen's timer at its next tick, so it cannot
                // later reach onCountdownFinish. Unlike that method, this path plays no whistle
                // and does not finish the activity, so this screen remains on the back stack.
                isPaused = true;
                isCanceled = true;

                boolean autoInstructions = sharedPref.getBoolean("voz", true);
                if (autoInstructions) {

                    // The spoken text is the pause string followed directly by the next exercise
                    // name, with no separator added.
                    String next = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;

                    //Play Sound
                    ttsManager.initQueue(next + ejercicio);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, after pausing the
                // countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);


            }
        });

        // get reference to the progress bar
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar fill and drain from the opposite side.
        progressBar.setRotation(180);
        // get reference to the text view
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // start the countdown timer
        long totalDuration = duration * 1000L; // Convert to milliseconds
        // With 50 seconds the timer runs 50000 ms. A tick at 25000 ms shows 25 and sets progress
        // to 25000 / (50 * 10) = 50, so progress falls from about 100 toward 0.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Stop the countdown if paused or canceled
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();




        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded in onCreate whatever the subscription flags are. onAdClosed
        // requests a fresh one, so an ad can be ready the next time show is called.
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // If onStop interrupted a running countdown, this simulates a Continue tap. That tap
        // clears both flags, rebuilds the timer from timeRemaining and speaks the resume phrase
        // when voice is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for auto-resume; one the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private ProgressBar progressBar;
    private TextView textView;


    // Method to be called when the countdown finishes
    private void onCountdownFinish() {
        // Sets the bar to zero, whatever value the last tick left.
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless the setting was stored as false.
        boolean playSound = sharedPref.getBoolean("pito", true);
        if (playSound) {

            SoundPool.playWhistle(getApplicationContext());

        }

            boolean autoInstructions = sharedPref.getBoolean("voz", true);
            if (autoInstructions) {

                String next = getResources().getString(R.string.pausa);
                String ejercicio = ejercicioNext;

                //Play Sound
                ttsManager.initQueue(next + ejercicio);
            }

            // finish removes this screen, so going back from P2 does not return to a completed
            // countdown.
            Intent intent = new Intent(this, P2.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog. The close icon
     * and Continue only dismiss it, so the countdown stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the same task,
                    // then C5N3E2 starts fresh; the interstitial is shown only when the monthly
                    // flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));


                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }

                    } else {
                        mInterstitialAd.show();

                    }

                    // Marking the countdown canceled keeps any remaining ticks from updating the
                    // screen or resuming it.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }



    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest.Builder adBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);

        AdRequest request = adBuilder.build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(request);

        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });


    }



    /**
     * Banner lifecycle calls follow the activity, so the ad pauses with it and is released on
     * destroy; each call skips a null banner.
     */
    @Override
    public void onResume() {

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

        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


    // Request a new interstitial ad.
    private void requestNewInterstitial() {
        // Called once from onCreate and again each time an interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}

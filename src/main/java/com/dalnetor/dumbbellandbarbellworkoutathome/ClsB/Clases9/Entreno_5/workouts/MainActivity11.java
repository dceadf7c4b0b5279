/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * asset GIF, and runs a 35-second countdown that updates a seconds label and a progress bar. The
 * flags isPaused and isCanceled are shared by every handler and timer. Setting either makes the
 * running timer cancel itself on its next tick, and the continue button builds a fresh timer from
 * timeRemaining. When the countdown ends, or an arrow is pressed, the screen optionally speaks,
 * whistles or both, opens a pause screen and finishes itself. Subscription flags in a private
 * preference file decide whether banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Voice and whistle switches are read from the default preferences in sharedPref, while
 * subscription flags come from the separate PREF_FILE, so the two sets of keys never mix.
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Stays null until the end of onCreate, after the listeners that use it are registered; those
     * listeners only touch it when clicked, by which time it is initialised.
     */
    private TTSManager ttsManager = null;
private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds, set to 35 in onCreate; it scales both the initial timer
     * and the progress calculation.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick that ran while not paused or cancelled; it starts
     * at 0 and is the starting length of every timer built by continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was actually running, so onStart resumes automatically
     * only in that case and leaves a user-paused timer paused.
     */
    private boolean resumeOnStart = false;
String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;


    // --- Bottom banner ---
    private AdView mBottomBanner;
    // --- Interstitial ---
    private InterstitialAd mInterstitialAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioNext = getResources().getString(R.string.man_m1_20);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        ImageView mBackground = findViewById(R.id.image);
        mBackground.setImageResource(R.drawable.clases_b_09);


        TextView nameTextView = findViewById(R.id.titulo);
        nameTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before animating; if the asset cannot be opened or
        // read, the exception is swallowed and the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        // Final local copies let the anonymous info listener capture the values as they were set
        // at this point.
        final String title=ejercicioName;
        final String desc = ejercicioDesc;
        final String gif=ejercicioGif;
        final String video= ejercicioVideo;




        ImageView mToolImage = findViewById(R.id.ejer11);
        mToolImage.setImageResource(R.drawable.ic_tool_8);

        // Set action on buttonInfo
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops on its next tick and
        // stays stopped until continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity11.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to the int 35, which becomes 35000 ms for the first timer.
        String valor = "35";
        duration = Integer.parseInt(valor);


        //Open dialog info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown before constructing the info dialog; the dialog object is not kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 cdd = new DialogInfoClase9Entreno5(MainActivity11.this);


            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // inner checks only hide it again; when it is false the banner is loaded, whatever the
        // other two flags hold.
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

        //Continuar
        ImageView actContinuar = findViewById(R.id.continuar);
        // Continue clears both flags, cancels any earlier timer so two never tick at once, and
        // starts a new one for the saved remaining time. Example: paused with timeRemaining 20000,
        // the new timer counts 20000 ms down.
        actContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing and leaving stop this timer through these flags. It cancels
                        // itself on the first tick after either flag is set.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Convert to seconds


                            // Converts remaining time to a 0 to 100 scale. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 gives 50, and 349 gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Assuming duration is in seconds


                            progressBar.setProgress(progress);

                            // Save remaining time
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

                // Speech defaults to on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String textstart = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textstart);
                }


            }
        });


        // Set action on button pausa
        ImageView pausaButton = findViewById(R.id.pausa);
        // Pause does not cancel the timer itself; the next tick sees isPaused, cancels, and leaves
        // timeRemaining at its last value.
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textstart = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textstart);
                }
                isPaused = true;
            }
        });

        //Left
        ImageView left = findViewById(R.id.left);
        // Setting isCanceled as well as isPaused makes the leaving timer stop on its next tick.
        // The screen finishes without a transition animation, so going back from the pause screen
        // does not return here.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // If voice option in settings is on
                if (sharedPref.getBoolean("voz", true)) {
                    String str1 = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;
                    ttsManager.initQueue((str1)+(str2));
                }

                Intent i = new Intent(MainActivity11.this, Pause_11.class);

                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        // Follows the same path as a finished countdown, announcing ejercicioNext and opening
        // Pause_12, but without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // If voice option in settings is on
                if (sharedPref.getBoolean("voz", true)) {
                    String str1 = getResources().getString(R.string.pausa);
                    String str2 = ejercicioNext;
                    ttsManager.initQueue((str1)+(str2));
                }

                Intent i = new Intent(MainActivity11.this, Pause_12.class);

                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Open pop up dialog quit workout
        ImageView close2 = findViewById(R.id.buttonClose);
        // Pauses the countdown and opens the quit confirmation, the same as the back button.
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share workout
        ImageView shareButton = findViewById(R.id.buttonShare);
        // Pauses the countdown while the system chooser shares a plain-text store link.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its direction, so falling progress drains it from
        // the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize Text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a new CountDownTimer
        long millisInFuture = duration * 1000; // Convert duration to milliseconds
        long countDownInterval = 100; // Smaller interval for smooth animation
        // The first timer starts as soon as the screen is created. Its tick body matches the one
        // built by continue, so a change to one usually needs the same change in the other.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Convert to seconds


                    int progress = (int) (millisUntilFinished / (duration * 10)); // Assuming duration is in seconds


                    progressBar.setProgress(progress);

                    // Save remaining time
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

        // Prepare an interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();
        // Set an Ad Listener
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Load the next interstitial ad
                requestNewInterstitial();
            }
        });

        // Initiate a request to load the ad
        requestNewInterstitial();

    }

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
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish. It empties the bar, optionally whistles ("pito"
     * defaults to on) and speaks, then replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Play whistle sound if pito option in settings is on
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        // If voice option in settings is on
        if (sharedPref.getBoolean("voz", true)) {
            String str1 = getResources().getString(R.string.pausa);
            String str2 = ejercicioNext;
            ttsManager.initQueue((str1)+(str2));
        }

        // Open the next pause screen
        Intent i = new Intent(this, Pause_12.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows the quit dialog immediately. The close and continue buttons only
     * dismiss it, so the countdown stays paused until the screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView no = dialog.findViewById(R.id.buttonCerrar);
            Button yes = dialog.findViewById(R.id.buttonSalir);
            Button cont = dialog.findViewById(R.id.buttonContinuar);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Confirming opens the class screen and shows the interstitial only when the monthly
            // flag is false, matching the banner rule. It then sets isCanceled so the timer stops
            // for good, and finishes this screen.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(getApplicationContext(), Clase9ActivityEntreno5.class);
                    startActivity(i);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // do nothing
                            }
                        }
                    } else {
                        // Show interstitial ad
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    /**
     * A missing key reads as false, so a user with no saved flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * Commit writes synchronously on the calling thread and returns only after the value is
     * stored.
     */
    public void saveSubscribeItemValueToPref(String itemName,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value)
                .commit();
    }

    /**
     * Mode 0 is private to the app; both helpers open the same PREF_FILE, so values written by one
     * are read by the other.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                MainActivity11.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(MainActivity11.PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Used to register a test device in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Called only when the monthly flag is false. The listener callbacks are empty, so load and
     * close events have no effect here.
     */
    private void setUpBottomBanner() {

        // Ad request registered for a test device
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the bottom banner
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

    /**
     * Forwards the activity's resume to the banner even when it is hidden; the null check guards a
     * missing view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing the banner with the activity stops its ad work while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroying the banner releases its resources when the activity itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loaded once in onCreate and again after every closed interstitial, always with the
     * test-device request.
     */
    private void requestNewInterstitial() {
        // Ad request registered for a test device
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }




}

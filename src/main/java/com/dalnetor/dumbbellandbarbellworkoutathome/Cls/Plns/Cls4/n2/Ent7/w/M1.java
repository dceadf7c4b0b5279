/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts duration seconds down on a progress bar and a text view, then plays a whistle and speaks
 * the next exercise, depending on the "pito" and "voz" settings, before starting P2. Only one
 * CountDownTimer is kept in countDownTimer. The pause, close, back, info and share controls only
 * raise the isPaused or isCanceled flags, and the running timer cancels itself on its next tick,
 * keeping the last remaining time in timeRemaining. The continue button and onStart build a new
 * timer from that value. Subscription flags in a private preferences file decide whether the AdMob
 * banner and interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.C4N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.DialogInfoClases4Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Assigned once in onCreate. The name, description, GIF asset and video id are passed to
     * DetailActCls, and ejercicioNext is spoken after the pause text.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Private file that holds the subscription flags. It is separate from the default preferences,
     * which hold the "voz" and "pito" settings.
     */
    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the file is found by
     * name from any context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with no saved flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    /**
     * commit() writes synchronously on the calling thread. Its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }
    
    /////////////////////  TEXT TO VOICE  /////////////////////
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * The running timer's onTick polls isPaused and isCanceled, so setting either stops the
     * countdown within one 100 ms tick, not at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Last millisUntilFinished recorded by a tick, used as the start value when the continue
     * button rebuilds the timer. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it only in that case.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. It also scales the progress value in onTick.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ImageView infoButton = findViewById(R.id.buttonInfoClases);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The animation is stopped and isPaused raised first, so the exercise is frozen
                // while the info dialog is open.
                new DialogInfoClases4Nivel2Entreno7(M1.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "diViHOkOZyg";
        ejercicioNext = getResources().getString(R.string.z15);

        // Hides the five icons ejer11 to ejer15 of the shared activity_clase_ejercicio layout for
        // this screen.
        ImageView ejer11 = (ImageView) this.findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) this.findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) this.findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) this.findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) this.findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imgcabecera = (ImageView) this.findViewById(R.id.image);
        imgcabecera.setImageResource(R.drawable.clases_04);

        TextView txtTitulo = (TextView) this.findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Load the GIF from the assets folder.
        byte[] bytes = null;
        try {
            // IOUtils reads the whole asset into memory before handing it to the view. If an
            // IOException is thrown, the view gets no bytes and setup carries on.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies, so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imgtool = (ImageView) this.findViewById(R.id.ejer1);
        imgtool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layInfo = (LinearLayout) this.findViewById(R.id.info);
        layInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top of this one. Because isPaused is already true,
                // onStop does not schedule a resume, and the countdown waits for the continue
                // button.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Get the SharedPreferences instance
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40 seconds, which gives a 40000 ms countdown below.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is false the banner is loaded; when it is true
        // the banner is hidden whatever the biyearly and yearly flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            // Load Banner Ad if not subscribed
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        // Get a reference to the button in your layout
        ImageView button = findViewById(R.id.continuar);

        // Set the click listener for the button
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first onTick
                // would cancel it at once.
                isCanceled = false; // Reset isCanceled to false

                // Start a new CountDownTimer from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps one countdown active, so two timers
                    // never update the text and bar together.
                    countDownTimer.cancel();
                }
                // Restarts from the saved value with 100 ms ticks. For example, after a pause at
                // 23400 ms the new timer counts 23400 down to 0 and then calls onCountdownFinish.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // If isPaused is true or isCanceled is true, cancel the timer and return
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        // Integer division floors to whole seconds, so 23950 ms shows 23.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration * 10 is 400 for 40 seconds, so this is the percent of time
                        // left: 40000/400 = 100, 20000/400 = 50, 399/400 = 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Saved only after the flag check, so a cancelled timer leaves the last
                        // shown value for the next restart.
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // When the countdown is finished, call onCountdownFinish
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts default to on when "voz" was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    // Read the sn_weiter text aloud
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate. This works because click handlers
                    // only run after onCreate has returned.
                    ttsManager.initQueue(text);
                }
            }
        });
        //-----------------------------------------------------
        // Get a reference to the button in your layout
        ImageView button1 = findViewById(R.id.pausa);

        // Set the click listener for the button
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the CountDownTimer
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // Read the Sn_pause text aloud
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here. Its next onTick sees isPaused and cancels
                // itself, keeping timeRemaining.
                isPaused = true;
            }
        });

        //-----------------------------------------------------
        // Get a reference to the button in your layout
        ImageView button2 = findViewById(R.id.left);

        // Set the click listener for the button
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the DialogCerrarRutina when the "left" button is clicked
                new DialogCerrarRutina((Context) M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true; // Set isCanceled to true
            }
        });

        //-----------------------------------------------------
        // Get a reference to the button in your layout
        ImageView button3 = findViewById(R.id.right);

        // Set the click listener for the button
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the CountDownTimer
                isPaused = true;
                // Raising both flags makes this timer cancel on its next tick, so it does not keep
                // counting behind P2.
                isCanceled = true; // Set isCanceled to true

                if (sharedPref.getBoolean("voz", true)) {
                    // Read the pausa text and the next exercise aloud
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }
                //Avanzar
                Intent intent1 = new Intent(M1.this, P2.class);
                startActivity(intent1);
                // Passing 0, 0 turns off the transition animation.
                overridePendingTransition(0, 0);
            }
        });

        // Get a reference to the buttonClose in your layout
        ImageView button4 = findViewById(R.id.buttonClose);

        // Set the click listener for the button
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the DialogCerrarRutina when the button is clicked
                new DialogCerrarRutina((Context) M1.this);
                gifImageView.stopAnimation();
                // Only isPaused is raised here. That is enough to stop the timer and to stop
                // onStop from scheduling a resume.
                isPaused = true;
            }
        });

        //-----------------------------------------------------
        // Get a reference to the buttonShare in your layout
        ImageView button5 = findViewById(R.id.buttonShare);

        // Set the click listener for the button
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the CountDownTimer
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent, offered through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });
        //-----------------------------------------------------

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it shrinks toward the other end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Initialize TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is int arithmetic, 40 * 1000 = 40000, widened to long afterwards.
        final long timeInMilliseconds = duration * 1000; // Convert seconds to milliseconds
        // First countdown. Its onTick and onFinish match the timer built by the continue button,
        // so a change to one must be made in both.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                // If isPaused is true or isCanceled is true, cancel the timer and return
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // When the countdown is finished, call onCountdownFinish
                onCountdownFinish();
            }
        }.start();

        /**
         * ADMOB
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each close triggers a new load, so an ad can be ready for the next exit through the
        // dialog.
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
        // Runs on every start, including the first one right after onCreate, when resumeOnStart is
        // still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears both flags and rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered. One that is paused or cancelled stays stopped
        // when the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, instead of waiting for a tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It opens the exit dialog and pauses.
        new DialogCerrarRutina((Context) M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Called from either timer's onFinish. The bar is set to 0 explicitly before the cues
        // play.
        progressBar.setProgress(0);

        // Check if the whistle sound effect is allowed
        boolean isPitoAllowed = sharedPref.getBoolean("pito", true);
        // The whistle defaults to on when "pito" was never saved.
        if (isPitoAllowed) {
            // If allowed, play the whistle sound effect
            SoundPool.playWhistle(getApplicationContext());
        }

        // Check if text-to-speech is allowed

        if (sharedPref.getBoolean("voz", true)) {
            // Read the pausa text and the next exercise aloud
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        //Advance to next activity
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Closes this screen after P2 has been started.
        finish();

    }
    /**
     * ADMOB
     */
    //admob
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Called only when the monthly flag is false. The listener callbacks set below do nothing.
     */
    private void setUpBottomBanner() {
        // To show demo ads use test mode.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
     * AdView life Cycle Methods.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, so ad refresh pauses while the screen is
        // not in the foreground and the view is released on destroy.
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
     * Inner class, so its handlers can use the activity's startActivity, finish, preferences and
     * interstitial. The constructor builds and shows the dialog, and the object keeps no state of
     * its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context cont) {

            final Dialog dialog = new Dialog(cont);
            // requestWindowFeature must come before setContentView, or the window throws an
            // exception.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir;
            Button buttonContinuar;

            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts C4N2E7, and shows the interstitial only when the monthly flag is
                    // false.
                    startActivity(new Intent(getApplicationContext(), C4N2E7.class));

                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // isCanceled makes the countdown cancel on its next tick, so it cannot reach
                    // onFinish and start P2 after this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses. The countdown stays stopped until the continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Builds a new request and loads the interstitial. It is called once from onCreate and again
     * after each close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}

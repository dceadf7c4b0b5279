/*
 * Runs one timed exercise step of a workout: it shows the exercise name and an animated GIF from
 * assets, counts down 45 seconds on a text label and a progress bar, and when time runs out it
 * whistles and speaks the exercise name (depending on the "pito" and "voz" preferences) before
 * replacing itself with M2. Every button and lifecycle callback shares the isPaused and isCanceled
 * flags, and either flag makes the running timer cancel itself at its next tick. The continue
 * button builds a fresh timer from timeRemaining, and onStart clicks it after onStop has
 * interrupted a running countdown. The previous and next buttons leave early for M1 or M2, and the
 * close dialog returns to C5N3E9. Ads are shown only when the stored monthly subscription flag is
 * false: a bottom banner, and an interstitial shown on exiting through the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    // Elements
    private TextView textView;
	private ProgressBar progressBar;
    private GifImageView gifImageView;

    // Ads
    private InterstitialAd mInterstitialAd;
    /**
     * Device id added to every ad request built here as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    // Preferences
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, fixed in onCreate, and also the divisor base for the progress
     * bar value.
     */
    private int duration;

    // Text to speech
    private TTSManager ttsManager = null;

    // To Pause, Resume & Restart
    private boolean isPaused = false;
    /**
     * Set by previous, next and the dialog's exit, while isPaused is set by pause, info, details,
     * share and close; either one stops the ticks, and only the continue button clears both.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; the continue button restarts from it, so
     * it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by each continue click, so onStop always cancels whichever timer was created last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was actually running, so onStart resumes only in that
     * case and not after a user pause.
     */
    private boolean resumeOnStart = false;

    // Para guardar compras:
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously before returning, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    /**
     * ejercicio0Name is spoken only before opening M1, and ejercicioName is used for the title,
     * the details screen, the end announcement and the next button.
     */
    String ejercicio0Name, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which also avoids the recreation a rotation would cause
        // while a timer is running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /////// DIALOG INFO
        final ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the timer cancels itself on
        // its next tick and waits for the continue button.
        info.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(P2.this);
            }

        });

        ///////////////////////// Ejercicios
        // Page Items
        ejercicio0Name = getResources().getString(R.string.z11);
        // Passed on only to the details screen as the "video" extra.
        ejercicioVideo = "SzlE8B9SV6U";

        // XML DATA:  EJERCICIO 1
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";

        // Hide exercise indicators
        final ImageView ejer1 = (ImageView) findViewById(R.id.ejer11);
        // The five step indicators of the shared layout are hidden on this screen.
        ejer1.setVisibility(View.GONE);
        final ImageView ejer2 = (ImageView) findViewById(R.id.ejer12);
        ejer2.setVisibility(View.GONE);
        final ImageView ejer3 = (ImageView) findViewById(R.id.ejer13);
        ejer3.setVisibility(View.GONE);
        final ImageView ejer4 = (ImageView) findViewById(R.id.ejer14);
        ejer4.setVisibility(View.GONE);
        final ImageView ejer5 = (ImageView) findViewById(R.id.ejer15);
        ejer5.setVisibility(View.GONE);

        // 		    EJERCICIO
        final TextView nameText= (TextView) findViewById(R.id.titulo);
        nameText.setText(ejercicioName);

        // 		    GIF IMAGE
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for the GIF view; if the asset can't be read, the
        // exception is ignored and the screen runs without the animation.
        try {
            // Get The GIF Name
            String gifName = ejercicioGif;
            // Open GIF From Assets
            InputStream inputStream = getAssets().open(gifName);
            // Convert Stream To Bytes
            byte[] gifAsBytes = IOUtils.toByteArray(inputStream);
            // Show Gif
            gifImageView.setBytes(gifAsBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // SET Section Image & Color
        final ImageView actividad = (ImageView) findViewById(R.id.ejer2);
        actividad.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red colour.
        actividad.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // 		    DETALLES
        final String title= ejercicioName;
        final String description = ejercicioDesc;
        final String gif =ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout detalle = findViewById(R.id.info);
        // Pauses before opening the details screen with four extras keyed "titulo", "desc", "gif"
        // and "video", so the countdown does not run on while that screen is in front.
        detalle.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner   = findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; when it is true, the banner stays
        // hidden whatever the biyearly and yearly flags hold.
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
            // user has purchased the subscription. do something
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {

            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        ///////////////////////// Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P2.this);

        // Duration Set By Default
        String def = "45";
        // Parsed from a constant string, so every run counts 45 seconds: miliss becomes 45 * 1000
        // = 45000 ms.
        duration = Integer.parseInt(def);

        // Update The Preparing Statement
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Text to speech
        ttsManager = new TTSManager();
        // Initialised before the timer starts so that onFinish and the buttons can queue speech.
        ttsManager.init(P2.this);

        // Timer
        final long miliss = duration * 1000;
        // 		    TIMER
        //		    COUNT DOWN TIMER
        countDownTimer = new CountDownTimer (miliss, 100) {
            // Each 100 ms tick maps the remaining time to a progress value by dividing by duration
            // * 10, which is 450 here; for example, 45000 ms gives 100, 22500 ms gives 50 and 449
            // ms gives 0.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows "44" and the last second
                    // before finishing shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the duration
                    int progress = (int) (millisUntilFinished / (duration * 10 ));
                    // Set The Value & Progress
                    progressBar.setProgress(progress);
                    // Remember the remaining time so the timer can be resumed
                    timeRemaining = millisUntilFinished;
                } else {
                    // Setting a flag does not stop the timer directly; the timer stops itself
                    // here, at most one tick later, and timeRemaining keeps the value from the
                    // last unpaused tick.
                    cancel();
                }
            }

            // Runs only if no flag was set before the time ran out, because a flagged timer
            // cancels itself first.
            public void onFinish() {
                // Check If Sound Should Be On Or Off
                if (sharedPref.getBoolean("pito", true)) {
                    // Sound Pool
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Check If TTS Should Be On Or Off
                if (sharedPref.getBoolean("voz", true)) {
                    // Update the Name of Exercise
                    String currentTitle = ejercicioName ;
                    // The exercise name announced here is the same ejercicioName that the next
                    // button speaks when moving to M2.
                    ttsManager.initQueue(currentTitle);
                }

                // Update Progress Bar Back Again
                progressBar.setProgress(0);

                // Opens M2 with no transition animation, then finishAffinity closes this activity
                // and the ones below it in the task that share its affinity.
                Intent intent = new Intent(P2.this, M2.class);
                // Start M2
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //////////// BUTTONS
        // Warning Button
        final ImageView warning = findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses; dismissing the dialog leaves the countdown stopped
        // until the continue button is pressed.
        warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Share Button
        final ImageView share = findViewById(R.id.buttonShare);
        // Pauses and offers a plain-text share through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continue button
        final ImageView contin = findViewById(R.id.continuar);
        // Resumes by announcing sn_weiter, restarting the GIF, clearing both flags and starting a
        // new timer for the last recorded timeRemaining; for example, pausing at 30400 ms resumes
        // with about 30 seconds left.
        contin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check If TTS Should Be On Or Off
                if (sharedPref.getBoolean("voz", true)) {
                    // Announce the resume
                    String currentTitle = getResources().getString(R.string.sn_weiter) ;
                    ttsManager.initQueue(currentTitle);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // 		    TIMER
                //		    COUNT DOWN TIMER

                final long miliss = timeRemaining;
                // A new timer is created on each resume because the earlier one cancelled itself.
                // Like the first timer, its onFinish whistles only when "pito" is on and announces
                // the exercise only when "voz" is on.
                if (countDownTimer != null) {
                    // Cancelling first means that a click while a timer is still running restarts
                    // the countdown instead of leaving two timers ticking and writing the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer (miliss, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the duration
                            int progress = (int) (millisUntilFinished / (duration * 10 ));
                            // Set The Value & Progress
                            progressBar.setProgress(progress);
                            // Remember the remaining time so the timer can be resumed
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Uses the same finishing steps as the first timer: whistle, announcement,
                    // progress reset, then M2 with finishAffinity.
                    public void onFinish() {
                        // Update the Name of Exercise
                        if (sharedPref.getBoolean("pito", true)) {
                            // Sound Pool
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String currentTitle = ejercicioName ;
                            ttsManager.initQueue(currentTitle);
                        }

                        // Update Progress Bar Back Again
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        // Start M2
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Stop Button
        final ImageView stop = findViewById(R.id.pausa);
        // Pausing only stops the GIF and sets isPaused; the timer object notices at its next tick,
        // and speech announces sn_pause if "voz" is on.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Check If TTS Should Be On Or Off
                if (sharedPref.getBoolean("voz", true)) {
                    // Announce the pause
                    String currentTitle = getResources().getString(R.string.sn_pause) ;
                    ttsManager.initQueue(currentTitle);
                }
            }
        });

        // Previous Button
        final ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes any still-running timer cancel itself instead of reaching
                // onFinish and opening M2 after this screen has left.
                isPaused = true; isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
            String currentTitle = ejercicio0Name ;
            ttsManager.initQueue(currentTitle);
        }

                // Unlike onFinish, previous and next call finish(), which closes only this
                // activity.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next Button Click
        ImageView next = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to M2, speaking ejercicioName just as
        // onFinish does.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
            String currentTitle = ejercicioName ;
            ttsManager.initQueue(currentTitle);
        }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ad Mob
        // Set up the ad unit ID.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The interstitial is loaded here whatever the subscription flags say; only its display in
        // the dialog depends on the monthly flag.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Create ad listener to handle callbacks.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Loads the next interstitial as soon as one is closed, so a later exit can show
                // it without waiting for a load.
                requestNewInterstitial();

            }
        });


    // Start by requesting a new interstitial so it's preloaded.
requestNewInterstitial();

}

    /**
     * The GIF restarts on every start, and the countdown resumes only when onStop had interrupted
     * it, by clicking the continue button, which also speaks the resume announcement.
     */
    @Override
    protected void onStart() {

    super.onStart();
    gifImageView.startAnimation();
    // The flag is cleared before the click, so each stop leads to at most one automatic resume.
    if (resumeOnStart) {
        resumeOnStart = false;
        findViewById(R.id.continuar).performClick();
    }
}

    /**
     * A running timer is cancelled at once here rather than at its next tick; because it is marked
     * paused, onStart knows to resume it.
     */
    @Override
    protected void onStop() {

    super.onStop();
    // A timer that was already paused or cancelled is left alone, so a user pause survives the app
    // going to the background.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();

}

    /**
     * super is not called, so Back never closes the screen directly; it opens the close dialog and
     * pauses the countdown like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /*
  * Methods to load interstitial ad
  * */
    private void requestNewInterstitial() {
        // Builds a fresh request on each call.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);

    }

    /*
     * Methods to init the banner at the bottom
     * */
    private void setUpBottomBanner() {
        // Called only when the monthly flag is false; the listener's callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Forwards this activity's lifecycle to the banner view.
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

    /**
     * Custom Dialog Termianr Rutina
     */
    private class DialogCerrarRutina {

        /**
         * The dialog can be dismissed with its close button, its continue button or (since it is
         * cancelable) by tapping outside or pressing Back; all of these leave the countdown
         * paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Close Button
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the workout activities, opens C5N3E9 and, for users without the
                    // monthly flag, shows the interstitial; setting isCanceled keeps any
                    // still-running timer from opening M2.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E9.class));

                    // Only the monthly flag decides whether the interstitial is shown; the nested
                    // biyearly and yearly checks take no action.
                    if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
                        // user has purchased the subscription. do something
                        if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                            if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                            }

                        }

                    } else {

                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                }
            });

            // Continue
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume; the user still has to press the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

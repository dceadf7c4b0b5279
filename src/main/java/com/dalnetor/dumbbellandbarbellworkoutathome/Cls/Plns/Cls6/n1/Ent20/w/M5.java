/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, plays an
 * animated GIF read from assets and counts down 35 seconds, then opens the next screen, P6, when
 * the count ends. Pausing works by flags: the paths that stop the count set isPaused or
 * isCanceled. The running CountDownTimer checks those flags on each 100 ms tick, stores the time
 * left in timeRemaining and cancels itself when a flag is set. The continue button builds a fresh
 * timer from timeRemaining, and onStop and onStart reuse that button to suspend and resume the
 * count when the screen leaves and returns to view. Spoken prompts, a whistle and ads are switched
 * on or off by values in shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Public constant; the two ad request builders below pass the same literal as a test device
     * instead of reading this field.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created near the end of onCreate, after the click listeners are registered; the listeners
     * only use it when tapped, by which time it exists.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    /**
     * The active timer reads this on each tick and cancels itself when it is true; it is set by
     * pause, info, share, close, back, the arrows and onStop.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, by the arrows and the exit dialog, so a timer still
     * ticking stops instead of reaching onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last processed tick; the continue button restarts the count from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop suspended a count that was running; onStart consumes it once and
     * resumes.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the voz (speech) and pito (whistle) switches, both read with
     * default true; subscription flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; the timers convert it to milliseconds, and the progress math
     * divides by duration * 10.
     */
    private int duration;

    /**
     * Opens PREF_FILE on the application context with mode 0, which keeps it private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Key) {
        return getPreferenceObject().getBoolean(Key, false);
    }

    public void saveSubscribeItemValueToPref(String Key, boolean value) {
        // commit writes synchronously before returning, so a read that follows sees the new value.
        getPreferenceEditObject().putBoolean(Key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait keeps rotation from recreating the activity mid-count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself on
                // its next tick; the count continues only when the user taps continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno20(M5.this);
            }
        });

        // The current exercise's name, description, GIF asset and video key feed the title and the
        // detail screen; ejercicioNext is what gets spoken when moving forward.
        ejercicioName = this.getResources().getString(R.string.z63);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = this.getResources().getString(R.string.z49);

        // Hides the icon slots ejer11 through ejer15 on this screen.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory before being handed to the view; if reading
            // fails, the view gets no data and the rest of setup, including the timer, still runs.
            final byte[] data = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(data);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        // Final copies read by the info listener below, which sends them to DetailActCls as the
        // extras titulo, desc, gif and video.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // isPaused is already set when the detail screen opens, so onStop does not mark
                // the count for auto-resume; on return the user must press continue.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; with the conversion further down, the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Show ads only for free-version, if user has already paid then no ads will be shown
        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            // The inner checks only repeat the hide: the banner is hidden or loaded based on the
            // monthly key alone, and setUpBottomBanner runs only when that key is false.
            if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();


        ImageView mImage = (ImageView) findViewById(R.id.continuar);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags first so the new timer's first tick is not cancelled straight
                // away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start the timer again with the remaining time
                long remainingTime = timeRemaining;

                // Starts a new timer from the last stored remaining time. The earlier timer is
                // cancelled first.
                if (countDownTimer != null) {
                    // Cancelling the old instance keeps two timers from ticking at once if
                    // continue is tapped while a count is still running.
                    countDownTimer.cancel();
                }
                // Example: paused with 20400 ms left, the new timer starts at 20400, shows 20 and
                // sets progress to 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Pause or cancellation requested, cancel the timer
                            cancel();
                            return;
                        }

                        // Update the UI with the remaining time
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Here duration is the field; at 35 it divides by 350, so 35000 ms gives
                        // 100 and 0 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Store the remaining time for pausing and resuming
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume prompt only when speech is on; onStart reaches this code
                // through performClick, so automatic resumes are announced too.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView mImage1 = (ImageView) findViewById(R.id.pausa);
        mImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Only the flag is set here; the running timer notices it on its next tick and
                // keeps the timeRemaining stored on the tick before.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer still running, so it cannot fire
                // onCountdownFinish after this screen hands over to P5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pausa string followed by the current exercise name; the right
                    // arrow speaks the next exercise instead.
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                // Passing 0, 0 removes the transition animation so exercise screens swap without
                // movement; finish then drops this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                // Same handover as onCountdownFinish, so skipping forward and letting the count
                // run out both land on P6.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the GIF and timer stay paused
                // while it is open and after it closes.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mImageShare = (ImageView) findViewById(R.id.buttonShare);
        mImageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers the app's store page as plain text through the system
                // chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The activity is passed as the context before any prompt can be queued.
        ttsManager.init(this);

        // Start the countdown timer
        long duration = this.duration * 1000;
        // Ticks every 100 ms. Each tick first checks the pause flags, then shows whole seconds
        // (34950 ms shows 34) and stores the time left.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pause or cancellation requested, cancel the timer
                    cancel();
                    return;
                }

                // Update the UI with the remaining time
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // The local duration above shadows the field and holds 35000, so the field must be
                // reached through M5.this to get the seconds value 35.
                int progress = (int) (millisUntilFinished / (M5.this.duration * 10));
                progressBar.setProgress(progress);

                // Store the remaining time for pausing and resuming
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Instantiate an InterstitialAd object.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        String INTERSTITIAL_AD_UNIT_ID = getResources().getString(R.string.interstitial_ad_unit_id);

        mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        boolean ad_is_loaded = mInterstitialAd.isLoaded();

        // A new interstitial is requested after each one closes, so a later exit has another to
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // The first load starts during onCreate, so an ad can be ready by the time the user exits.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Also runs right after onCreate, with resumeOnStart still false; the GIF restarts every
        // time the screen becomes visible, even if the count is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was actually running is suspended and flagged for resume; a count the
        // user paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, while timeRemaining keeps the last tick's value for onStart
            // to resume from.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving; the count stays paused until the user
        // exits or taps continue.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish when the count runs out; it resets the bar, gives optional sound cues
     * and moves on to P6.
     */
    private void onCountdownFinish() {
        // Countdown is finished, perform any necessary actions here
        progressBar.setProgress(0);

        //suena un pito cuando termina el contador
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when pito is on, which it is by default.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            // Announces the next exercise before the screen switches, in the same form the right
            // arrow uses.
            ttsManager.initQueue(pausa + ejercicio);
        }


        // Navigate to the next exercise
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //google add for banner
    private AdView mBottomBanner;

    /**
     * Loads the banner with a request that marks one device as a test device; both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {

        String TEST_KIT_DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(TEST_KIT_DEVICE_ID)
                .build();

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
        // The banner is paused, resumed and destroyed together with the activity's lifecycle; the
        // null checks guard these calls.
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

    //FOR INTERTITIAL

    private InterstitialAd mInterstitialAd;

    /**
     * Builds a new request on each call; called once from onCreate and again from onAdClosed.
     */
    private void requestNewInterstitial() {

        String TEST_KIT_DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(TEST_KIT_DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }


    //Mostramos alerta para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation; it is cancelable, so tapping outside it or
         * pressing back dismisses it, as the close icon does.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing keeps the isPaused that the caller set, so the count waits for
                    // the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts Clase6Nivel1Entreno20, then shows the interstitial only when the
                    // monthly flag is false; the nested checks have empty bodies.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else
                        mInterstitialAd.show();

                    // Stops the running timer on its next tick, so onCountdownFinish does not open
                    // P6 after leaving. The dialog is then dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing here only closes the dialog; the timer resumes only through the
                    // screen's own continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}

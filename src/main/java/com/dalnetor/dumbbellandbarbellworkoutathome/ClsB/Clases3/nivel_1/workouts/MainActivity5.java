/*
 * Runs one timed exercise screen of a workout level. It shows the exercise title, an animated GIF
 * from assets and a 35-second countdown with a progress bar, and can announce steps by
 * text-to-speech and a whistle. The countdown is driven by CountDownTimer objects whose ticks
 * check the shared isPaused and isCanceled flags and store timeRemaining, so pausing only sets a
 * flag and resuming builds a new timer from the saved remainder. When the countdown ends or the
 * right arrow is pressed, the screen moves to Pause_6; the left arrow goes to Pause_5, and the
 * exit dialog returns to the level list. Subscription flags in a private preference file decide
 * whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {


    /**
     * Set from the remaining time on each active tick, falling from 100 toward 0; see the progress
     * formula in the tick handlers.
     */
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, taken from millisUntilFinished / 1000.
     */
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and navigation actions; the running timer checks it on
     * its next tick and cancels itself, so the click handlers never cancel the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good (arrows, exit dialog); like isPaused it makes the next
     * tick cancel the timer, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left as of the last active tick; the continue button restarts from this value.
     * It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can restart it automatically.
     */
    private boolean resumeOnStart = false;
    // ---------------------------------------------------------------------------------------------
    String ejercicioName; String ejercicioDesc; String ejercicioGif; String ejercicioVideo; String ejercicioNext;
    // Bottom Banner AD
    private AdView mBottomBanner;
    /**
     * Created in onCreate and reloaded after every close, so the exit dialog's salir button has a
     * requested ad to show.
     */
    private InterstitialAd mInterstitialAd;


    // Preferences Constants
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own file (PREF_FILE, mode 0 = MODE_PRIVATE), separate from
     * the default preferences that hold the voz and pito settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the SharedPreferences editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored subscription counts
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String inputText) {
        return getPreferenceObject().getBoolean(inputText, false);
    }

    // Update subscribe status in the shared preference
    public void saveSubscribeItemValueToPref(String inputText, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(inputText, value);
        // commit writes before returning, so a read right after this call sees the new value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait so a rotation does not recreate the activity and restart the countdown
        // from 35 seconds in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // EDITAR ______________________________________________________________________________________
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        // File name inside the app's assets folder, opened below and also passed to the detail
        // screen.
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";
        ejercicioNext = getResources().getString(R.string.man_m3_6);

        // --------------------------------------------------------------------------------------
        // Img Item
        ImageView im = (ImageView) findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_b_03);

        // --------------------------------------------------------------------------------------
        // Item Name
        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        // --------------------------------------------------------------------------------------
        // Gif Item
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory from assets; if opening fails, the IOException is
            // swallowed, the view stays without animation and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // --------------------------------------------------------------------------------------
        // Item Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Img Ejerciocio
        ImageView im5 = (ImageView) findViewById(R.id.ejer5);
        im5.setImageResource(R.drawable.ic_tool_8);

        // Card Ejerciocio
        LinearLayout infomation = (LinearLayout) findViewById(R.id.info);
        // isPaused is set before the detail screen stops this one, so onStop does not mark the
        // timer for resuming and on return the countdown stays paused until continue is pressed.
        infomation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // GIF
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);

                // Passes the exercise data to the detail screen under these four keys.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        // --------------------------------------------------------------------------------------
        // INICIAR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds (35), later multiplied by 1000 for the first timer and by 10
        // for the progress divisor.
        final int dialog_time = Integer.parseInt("35");
        duration = dialog_time;

        // --------------------------------------------------------------------------------------
        // INFO
        ImageView info_ = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and countdown before creating the info dialog with this activity as its
        // context.
        info_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // INFO
                DialogInfoWeider dialogInfo = new DialogInfoWeider(
                                                MainActivity5.this);
            }
        });

        // --------------------------------------------------------------------------------------
        // SUBS
        // Bottom Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: true hides it (the nested biyearly and yearly
        // checks only hide it again), false loads an ad into it.
        boolean monthlySubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlySubs) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biYearlySubs = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biYearlySubs) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlySubs = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlySubs) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // --------------------------------------------------------------------------------------

        // CONTINUAR
        ImageView continueButton = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause by replacing the timer: the old one is cancelled and a new one
        // is built from timeRemaining with the same tick logic as the first timer.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Shadows the duration field; this is the remaining milliseconds, e.g. 12400 if
                // the last active tick reported 12.4 seconds left.
                final long duration = timeRemaining;

                // Cuenta Atras
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from writing the same fields when continue
                    // is pressed while one is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds to 0–100: the divisor is 35 * 10 = 350, so 35000
                            // ms gives 100, 17500 gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (dialog_time * 10));
                            progressBar.setProgress(progress);
                            // Saved only on active ticks, so after a pause it holds the last shown
                            // remainder for the next resume.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here on its first tick
                            // after the flag is set.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on by default when the voz preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // --------------------------------------------------------------------------------------
        // PAUSA
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause leaves isCanceled false, so continue resumes from timeRemaining.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        // --------------------------------------------------------------------------------------
        // Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting both flags makes any pending tick cancel the timer and keeps onStop from
                // scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String t = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(pausa+t);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animation ids switch screens without a transition.
                overridePendingTransition(0,0);
                // Finishing removes this exercise from the back stack, so back from the pause
                // screen does not return here.
                finish();
            }
        });

        // --------------------------------------------------------------------------------------
        // Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg1) {
                isPaused = true;
                isCanceled = true;

                // Same steps as the left arrow, but it announces ejercicioNext and opens Pause_6,
                // the screen onCountdownFinish also opens.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String t = ejercicioNext;
                    ttsManager.initQueue(pausa+t);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // --------------------------------------------------------------------------------------
        // CERRAR
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the object is not kept.
                DialogCerrarRutina dialogos = new DialogCerrarRutina(
                        MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // --------------------------------------------------------------------------------------
        // COMPARTIR -------------------------------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // --------------------------------------------------------------------------------------
        // Time / Progress
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts; the click handlers above use it, and they can
        // only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the first run; later runs use timeRemaining instead.
        final long duration_t = dialog_time * 1000;

        // Cuenta Atras
        countDownTimer = new CountDownTimer(duration_t, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (dialog_time * 10));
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

        // --------------------------------------------------------------------------------------
        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources()
                .getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a fresh ad when one closes keeps one loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // load the next interstitial ad.
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial so it may be ready when the salir button shows it.
        requestNewInterstitial();

        // --------------------------------------------------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate, when resumeOnStart is still
        // false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the restart goes through the same timer
            // rebuild and voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user already paused stays
        // paused when the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving directly.
        DialogCerrarRutina dialogos = new DialogCerrarRutina(
                MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from the onFinish of both the first timer and any timer built by the continue
     * button.
     */
    private void onCountdownFinish() { // Called when the timer finishes
        // Clears the bar explicitly, since otherwise it keeps the value from the last tick.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The pito preference, on by default, controls the whistle.
            SoundPool.playWhistle(getApplicationContext()); // Pito
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String t = ejercicioNext;
            ttsManager.initQueue(pausa+t);
        }

        // The end of the countdown leads to Pause_6, the same target as the right arrow.
        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // AD TEST -----------------------------------------------------------------------------------
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Bottom Ad
    private void setUpBottomBanner() {
        // Builds a request and loads it into the banner; the listener set afterwards has empty
        // callbacks.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // mBottomBanner is assigned in onCreate whether or not it is hidden, so it is paused and
        // resumed in both cases.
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

        // Destroy ads in onDestroy method.
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    // InterStatial Ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // DIALOGO ---------------------------------------------------------------------------------------
    private class DialogCerrarRutina
    {
        /**
         * Builds, wires and shows the exit dialog inside the constructor; the object keeps no
         * state of its own.
         */
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be closed with the back key. Like the cerrar and continuar
            // buttons, this leaves the countdown paused until the continue button is pressed.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the level screen; this activity is finished below.
                    Intent backIntent = new Intent(getApplicationContext(),
                            Clase3ActivityNivel_1.class);
                    startActivity(backIntent);
                    // Only the monthly flag matters: false shows the interstitial; true skips it,
                    // and the nested lookups only read values.
                    boolean monthlySubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthlySubs) {
                        boolean biYearlySubs = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biYearlySubs) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Display Ad
                        mInterstitialAd.show();
                    }
                    // Set before finish so onStop, which runs as the activity goes away, does not
                    // mark the timer for resuming.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

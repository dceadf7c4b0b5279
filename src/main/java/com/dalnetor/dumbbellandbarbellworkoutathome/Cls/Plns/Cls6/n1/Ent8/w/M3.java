/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF and
 * counts down 25 seconds in 100 ms ticks on a text view and progress bar. At the end it plays an
 * optional whistle, queues a spoken cue and replaces itself with P4. The countdown is steered by
 * the shared fields isPaused, isCanceled and timeRemaining: click handlers and lifecycle callbacks
 * set the flags, each tick cancels its own timer once a flag is set, and the continue button
 * builds a new timer from timeRemaining. Subscription flags stored in the MyPrfDB preferences
 * decide whether a banner ad and an exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.Clase6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.DialogInfoClases6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/** @noinspection ALL*/
public class M3 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate; the button handlers and onCountdownFinish
     * that use it can only run after onCreate has returned, so it is set by then.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * ejercicioGif names an asset file read into the GIF view, the first four values go to the
     * detail screen, and ejercicioNext is spoken when moving forward.
     */
    String ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioName, ejercicioNext;
    /**
     * Countdown length in seconds; it also serves as the divisor that turns remaining milliseconds
     * into the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the exercise; a tick that sees it set cancels its
     * timer, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it makes the next tick cancel its timer, and it
     * also keeps onStop from marking the countdown for resumption.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as written by the last running tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes it once
     * and then clears the flag.
     */
    private boolean resumeOnStart = false;

    // Publicidad ---------------------------------
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    
    // Constant for Preference file name
    public static final String PREF_FILE = "MyPrfDB"; // SharedPreferences file name

    // Method to get the SharedPreferences object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags and is separate
        // from the default preferences that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Method to get the Editor object for writing values to Preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Method to get a boolean value from SharedPreferences
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return pref.getBoolean(key, false);
    }

    // Method to save a boolean value to SharedPreferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so a following read sees the new value.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog opens; only
                // the continue button resumes it afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno8 dialog = new DialogInfoClases6Nivel1Entreno8(M3.this);
            }
        });

        // Datos especificos de este ejercicio
        ejercicioName = this.getResources().getString(R.string.z78);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = this.getResources().getString(R.string.z01);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes; if the file cannot
        // be opened, the IOException is swallowed and the view stays without an animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // detail alert
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets title, description, GIF name and video id as extras under
                // these keys, with the countdown paused first.
                Intent h = new Intent(M3.this, DetailActCls.class);
                h.putExtra("titulo", title);
                h.putExtra("desc", desc);
                h.putExtra("gif", gif);
                h.putExtra("video", video);
                startActivity(h);
            }
        });

        // This exercise uses only one tool icon, so the slots ejer9 to ejer15 are hidden.
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        /* Obtención de preferencias de usuario */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M3.this);

        // Cuenta regresiva
        duration = Integer.parseInt("25");

        // Publicidad ---------------------------------
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // MONTHLY
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag chooses the branch: when it is true the banner stays hidden
            // whatever the inner checks return; when it is false a banner ad is loaded.
            mBottomBanner.setVisibility(View.GONE);

            // BIYEARLY
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                // YEARLY
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Botones de navegacion y control
        ImageView btnContinue = (ImageView) findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before building the new timer, because a tick that still sees
                // either flag set would cancel the timer at once.
                gifImageView.startAnimation();
                isPaused = false;  // Resume the countdown
                isCanceled = false;  // Reactivate the countdown
                long remainingTime = timeRemaining;
                // Any previous timer is cancelled first so that two timers never write to the
                // display together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the saved remaining time, e.g. 12300 ms left after a
                // pause gives a 12300 ms timer that first shows 12.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining ms divided by duration times 10 gives a value from 100
                            // down to 0, e.g. 12500 / (25 * 10) = 50 at the halfway point.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();  // Cancel the current countdown timer
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Confirmacion por voz al continuar
                if (sharedPref.getBoolean("voz", true)) {
                    // A spoken confirmation of resuming is queued only when the "voz" setting is
                    // on.
                    String reanudar = M3.this.getResources().getString(R.string.sn_weiter);
                    String utteranceId = reanudar;
                    ttsManager.initQueue(utteranceId);
                }
            }
        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Confirmacion por voz al pausar
                if (sharedPref.getBoolean("voz", true)) {
                    String reanudar = M3.this.getResources().getString(R.string.sn_pause);
                    String utteranceId = reanudar;
                    ttsManager.initQueue(utteranceId);
                }
                // The tick after this flag is set cancels the timer; timeRemaining keeps the last
                // value for the continue button.
                isPaused = true;  // Pause the countdown
            }
        });

        ImageView btnBack = (ImageView) findViewById(R.id.left);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before leaving makes the next tick of the old timer cancel
                // it, and makes onStop skip the resume bookkeeping.
                isPaused = true;  // Pause the countdown
                isCanceled = true;  // Deactivate the countdown

                // Confirmacion por voz al ir hacia atras
                if (sharedPref.getBoolean("voz", true)) {
                    String reanudar = M3.this.getResources().getString(R.string.pausa);
                    String connection = ejercicioName;
                    // The spoken text is the pause phrase followed directly by this exercise's
                    // name, with nothing inserted between them.
                    String utteranceId = reanudar + connection;
                    ttsManager.initQueue(utteranceId);
                }

                // Saltar al ejercicio indicado (anterior en sesion)
                Intent h = new Intent(M3.this, P3.class);
                startActivity(h);
                // Passing 0 for both animations makes the switch between exercises instantaneous.
                overridePendingTransition(0, 0); // No transition animation
                finish();
            }
        });

        ImageView btnNext = (ImageView) findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;  // Pause the countdown
                isCanceled = true;  // Deactivate the countdown

                // Confirmacion por voz al ir hacia adelante
                if (sharedPref.getBoolean("voz", true)) {
                    String reanudar = M3.this.getResources().getString(R.string.pausa);
                    String connection = ejercicioNext;
                    // Same pattern as going back, but the next exercise's name is announced.
                    String utteranceId = reanudar + connection;
                    ttsManager.initQueue(utteranceId);
                }

                // Saltar al ejercicio indicado (siguiente en sesion)
                Intent h = new Intent(M3.this, P4.class);
                startActivity(h);
                overridePendingTransition(0, 0); // No transition animation
                finish();
            }
        });

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so creating it is enough;
                // the countdown stays paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system chooser, with the countdown paused
                // first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Cuenta Regresiva
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Voz de ejercicio
        ttsManager = new TTSManager();
        // Initialised here, after the handlers are registered but before any of them can run.
        ttsManager.init(M3.this);

        // 25 * 1000 = 25000 ms fits easily in an int before widening to long.
        long milliseconds = duration * 1000;

        // Started only after progressBar and textView are assigned, because the first tick writes
        // to both.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Do the countdown here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;  // Save the remaining time
                } else {
                    // A set flag ends this timer; the countdown continues only through a new timer
                    // created by the continue button.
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

        // After each interstitial is closed a new one is requested, so a loaded ad is ready for
        // the next exit.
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
        // The animation is restarted on every return to the foreground, even when the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler, so the restart, the flags and the
            // voice cue all follow the same path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resumption; one the user
        // paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of closing the screen, and pauses the
        // countdown while it is shown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor; "Continuar" and the
     * close icon only dismiss it, so the countdown stays paused until the continue button is
     * pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // The title must be removed before setContentView, because Android rejects window
            // features requested after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove Title
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout supply its own frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this activity and those below it with the same affinity, then
                    // starts Clase6Nivel1Entreno8 as the new screen.
                    finishAffinity();
                    Intent h = new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class);
                    startActivity(h);

                    //MONTHLY
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        //BIYEARLY
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            //YEARLY
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Publicidad al salir
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled, so a tick arriving before the activity is
                    // gone stops its timer and onStop does not schedule a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs from the timer's onFinish: it zeroes the bar, plays the whistle and queues the voice
     * cue when enabled, then moves on to P4 and finishes this screen.
     */
    private void onCountdownFinish() {
        // Ticks come every 100 ms, so the last drawn value can be above zero; this sets the bar to
        // empty explicitly.
        progressBar.setProgress(0);

        // Final sound
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Indicaciones por voz
        if (sharedPref.getBoolean("voz", true)) {
            String coming = M3.this.getResources().getString(R.string.pausa);
            String connection = ejercicioNext;
            String utteranceId = coming + connection;
            ttsManager.initQueue(utteranceId);
        }

        // Saltar al ejercicio indicado (siguiente )
        Intent h = new Intent(M3.this, P4.class);
        startActivity(h);
        overridePendingTransition(0, 0); // No transition animation
        finish();
    }

    // Publicidad ---------------------------------

    private void setUpBottomBanner() {
        // addTestDevice marks requests coming from the device with this id as test requests; other
        // devices receive normal ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
        // The banner's pause, resume and destroy are tied to the activity lifecycle; the null
        // checks guard against a layout that lacks the banner view.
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
     * Builds a request with the same test-device setting as the banner; it is called once at the
     * end of onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}

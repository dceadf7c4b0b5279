/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, image and
 * looping GIF, counts down twenty seconds with a text readout and a rotated progress bar, and
 * announces resume, pause and the end by speech and whistle according to stored preferences. Two
 * flags, isPaused and isCanceled, are written by the button handlers and read by the timer on each
 * tick, so setting either one makes the running timer cancel itself on its next tick. Resuming
 * builds a new timer from the last stored remaining time. Banner and interstitial ads are shown
 * only when the monthly subscription flag in the private preference file is false. The exit dialog
 * leads to C5N1E3 and the left arrow leads to P15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.C5N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.DialogInfoClases5Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Set by the left arrow and the exit dialog's leave button and cleared on resume; while true,
     * each timer cancels itself on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Set by every handler that interrupts the exercise and cleared only by the on-screen resume
     * button, so closing a dialog leaves the countdown stopped.
     */
    private boolean isPaused = false;
    /**
     * Names the private preference file holding the subscription flags, separate from the default
     * preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before creating the info dialog, so
                // time does not run while it is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno3 infoClass = new DialogInfoClases5Nivel1Entreno3(
                        M15.this);
            }
        });

        // Exercise data fixed for this screen; the video id is passed on only to the detail
        // screen.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        gifImageView = findViewById(R.id.gifImageView);


        try {
            // Reads the whole asset into memory before handing the bytes to the GIF view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the GIF asset the screen simply shows no animation
        }

        // Captures the current values for the detail listener below.
        final String fEjercicioName = ejercicioName;
        final String fEjercicioDesc = ejercicioDesc;
        final String fEjercicioGif = ejercicioGif;
        final String fEjercicioVideo = ejercicioVideo;

        LinearLayout info_class = findViewById(R.id.info);
        info_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // Passes the four exercise values under the extra keys titulo, desc, gif and video
                // after pausing, so the countdown is held while the detail screen is shown.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", fEjercicioName);
                intent.putExtra("desc", fEjercicioDesc);
                intent.putExtra("gif", fEjercicioGif);
                intent.putExtra("video", fEjercicioVideo);
                startActivity(intent);
            }
        });

        final ImageView imageView = findViewById(R.id.ejer8);
        imageView.setImageResource(R.drawable.ic_tool_8);

        // Default preferences hold the voz and pito switches; both are read with a default of
        // true, so speech and whistle are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String mDurationValue = "20";
        // Duration in seconds: it sets the first timer's length, 20 × 1000 = 20000 ms, and the
        // divisor used to scale the progress bar.
        duration = Integer.parseInt(mDurationValue);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; otherwise setUpBottomBanner
        // loads it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // When user clicks on the Start button

                // Resuming starts a fresh timer from timeRemaining, the value stored on the last
                // tick before the pause. The old timer is cancelled first if it still runs.
                gifImageView.startAnimation();
                isPaused = false; // Set 'paused' state to 'false'
                isCanceled = false;
                // Create countdown timer with remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses a 100 ms tick like the first timer; starting from timeRemaining continues
                // from the last running tick rather than from the full 20 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Timer is running
                            // Display remaining time in text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Display remaining time in progress bar
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            // Update remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Timer is paused or canceled, stop it
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is queued after the timer starts, so the countdown does not wait for the
                // announcement.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the timer stops itself on its next tick and the
                // speech is queued before that.
                gifImageView.stopAnimation();
                // Set isPaused to true when the user pauses the timer
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick before the
                // activity is replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str1 = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;

                    // The pause string and the exercise name are joined with nothing added between
                    // them.
                    String str = str1 + str2;
                    ttsManager.initQueue(str);
                }

                Intent intent = new Intent(M15.this,P15.class);
                startActivity(intent);
                // Zero transition animations make the switch to P15 immediate, and finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView right = findViewById(R.id.right);
        // The forward arrow is hidden on this screen, so the left arrow and the exit dialog are
        // the only ways out apart from sharing or info.
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; the countdown stays paused even if the
                // dialog is dismissed.
                DialogCerrarRutina infoRutina = new DialogCerrarRutina(
                        M15.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //usuario hace clic en Share Button

                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser, after pausing the
                // exercise.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts; the button handlers read this
        // field only when tapped.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countdownTime = (duration * 1000);

// Create a countdown timer that ticks every 100 ms
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    // Update remaining time
                    timeRemaining = millisUntilFinished;

                } else {
                    // Timer is paused or canceled, stop it
                    this.cancel();
                }

            }

            public void onFinish() {

                onCountdownFinish();
            }


        };
        countDownTimer.start();

        // Each close triggers a fresh load through the listener, so the next show has a new ad
        // requested.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }



    /**
     * Filled in onCreate and read again by the left-arrow handler when it builds the spoken text.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null; // Settings the TTS

    private TextView textView;

    private ProgressBar progressBar;

    private int duration;

    // Creating a variable to store the time remaining
    private long timeRemaining = 0;
    /**
     * Replaced on each resume after the old one is cancelled; onDestroy cancels whichever timer is
     * current.
     */
    private CountDownTimer countDownTimer;


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, regardless of the
        // pause flag.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Does not call super, so the back key never leaves this screen directly; it shows the exit
     * dialog and pauses instead.
     */
    @Override
    public void onBackPressed() {  // Método llamado cuando el usuario presiona el botón "atrás" del dispositivo
        // muestra el diálogo para cerrar la rutina y pausa el ejercicio

        DialogCerrarRutina infoRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the dialog inside its constructor, so creating an instance is enough
     * to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed by the back key or an outside touch, which,
            // like the close icon, only dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities before starting C5N1E3 from the application
                    // context, so the workout screens are not left behind it.
                    finishAffinity();
                    startActivity(new Intent(M15.this.getApplicationContext(), C5N1E3.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                }
            });

            // Only dismisses the dialog; the countdown resumes only when the on-screen resume
            // button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer reaches zero; it ends the exercise on this screen
     * and does not move to another one.
     */
    private void onCountdownFinish() {
        // Vaciar la barra de progreso
        progressBar.setProgress(0);

        // Mostrar el texto de fin
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // The whistle plays before the spoken end text is queued when both switches are on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.end);
            ttsManager.initQueue(str);
        }
    }


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a flag that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and the returned success value is not used.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private void setUpBottomBanner() {

        // A new banner request is built on each call and includes the test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the banner's lifecycle in step with the activity; the null check covers a banner
        // view that was not found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks and the finish callback, so no view, sound or speech
        // updates arrive after destruction.
        countDownTimer.cancel();
        // Destroy the AdView.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        // Each call builds a fresh request for the interstitial, used both at creation and after
        // every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}

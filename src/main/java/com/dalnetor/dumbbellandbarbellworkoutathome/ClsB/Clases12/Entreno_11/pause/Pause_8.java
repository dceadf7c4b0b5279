/*
 * Runs a 60-second rest countdown before an exercise. The screen shows the exercise GIF from
 * assets, and when time runs out it can play a whistle and speak the exercise name before opening
 * MainActivity8. The countdown pauses when isPaused or isCanceled is set: the running timer
 * cancels itself on its next tick. The continue button then builds a new timer from timeRemaining.
 * onStop pauses a running countdown and sets resumeOnStart, so onStart can resume it by clicking
 * continue. Banner and interstitial ads are used only when none of the three subscription flags is
 * set in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Holds the subscription flags. The whistle and voice switches are kept elsewhere, in the
     * default preferences held by sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It sets the timer's start length and is also the divisor
     * in the progress calculation.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown at its next tick. isCanceled marks that the screen is being
     * left for good, so onStop must not arm an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, used by continue as the new start length. It stays
     * 0 until the first tick, so a resume before then starts a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown. onStart reads it once and clears
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when the user goes back with the left arrow. ejercicioName is spoken when moving
     * forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes to disk synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        TextView txtitle = (TextView) findViewById(R.id.titulo);
        txtitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Read GIF file data into byte array

        try {
            // The whole asset is read into memory and handed to GifImageView as bytes. If the file
            // can't be opened, the screen goes on without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every control that leaves or covers the screen sets isPaused; the running timer
                // only stops on its next tick when it sees the flag.
                gifImageView.stopAnimation();
                isPaused=true;
                final Intent intent = new Intent(Pause_8.this,
                        DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }


        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both are read
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 60 seconds, so millisInFuture below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // initialize the TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;
        // A 100 ms tick means a pause takes effect within about a tenth of a second. The seconds
        // label is rewritten ten times per second.
        final long countDownInterval = 100;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The timer stays paused after this dialog closes. Only the continue button clears
                // isPaused.
                new DialogInfoClase9Entreno3(Pause_8.this);
            }
        });

        // Create the CountDownTimer object
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {


            @Override
            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // set the text using the TextView object
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so the value is a percentage of the
                    // full length: 60000 ms gives 100, 30000 gives 50, and anything under 600
                    // gives 0.
                    int secondsLeft = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secondsLeft);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                Context context = getApplicationContext();
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(context);
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciosName = ejercicioName;
                    ttsManager.initQueue(ejerciciosName);
                }
                // reset the progress bar
                progressBar.setProgress(0);
                // Start another activity
                final Intent intent = new Intent(Pause_8.this,
                        MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and every activity below it with the same affinity, so back
                // from MainActivity8 doesn't return to the rest screen.
                finishAffinity();
            }


        };

        // Start the countdown timer
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows while the countdown is paused. Its continue and close buttons
                // only dismiss it, so the user must press continue on the screen to resume.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                // Sharing pauses the countdown, since the chooser covers the screen.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });



        // Find the button with id "continuar" in the layout
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown and is also the resume path onStart triggers. If the voice switch
        // is on, it announces the sn_weiter string first.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused= false;
                isCanceled = false;

                // Create the CountDownTimer object
                long millisInFuture = timeRemaining;
                final long countDownInterval = 100;
                // Pressing continue while the countdown is still running would otherwise leave the
                // old timer ticking, with isPaused now false. Two timers would then update the
                // view and both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the tick and finish logic of the first timer. A change to either block
                // must be made in both.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            // set the text using the TextView object
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int secondsLeft = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secondsLeft);
                            timeRemaining = millisUntilFinished;
                        }

                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicios = ejercicioName;
                            ttsManager.initQueue(ejercicios);
                        }
                        // reset the progress bar
                        progressBar.setProgress(0);
                        // Start another activity
                        final Intent intent = new Intent(Pause_8.this,
                                MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // Start the countdown timer
                countDownTimer.start();
            }
        });

        // Pauses without cancelling, so onStop will not arm a resume while the user has paused.
        // Continue picks up from timeRemaining.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set: the timer cancels itself at its next tick, and onStop leaves
                // resumeOnStart false as this screen goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String right = ejercicio0Name;
                    ttsManager.initQueue(right);
                }

                final Intent intent = new Intent(Pause_8.this,
                        MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Only this activity is finished, unlike onFinish, which clears the whole
                // affinity.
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
                    String right = ejercicioName;
                    ttsManager.initQueue(right);
                }

                final Intent intent = new Intent(Pause_8.this,
                        MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        // The listener requests a new ad after each close, so a later show() has a fresh one. The
        // first load starts right away so an ad may be ready before the exit dialog needs it.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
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
     * Restarts the GIF on every start. It resumes the countdown only if onStop had interrupted it
     * while it was running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener: the sn_weiter announcement, clearing both
            // flags and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is cancelled here. A countdown paused by the user stays paused on
     * return, because resumeOnStart remains false.
     */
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

    // Override the onBackPressed method to handle the back button press
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving. The countdown pauses meanwhile.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Its constructor builds and shows the dialog. The instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // creating custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, leaving the countdown paused like the
            // close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Find the buttons
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Set Listener
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Set Listener
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the routine for Clase12ActivityEntreno11. The interstitial is shown
                    // only to users with none of the three subscription flags.
                    startActivity(new Intent(getApplicationContext(),
                            Clase12ActivityEntreno11.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the exit as final, so onStop, which runs as this activity finishes,
                    // does not set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Set Listener
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //now that the dialog is set up, it's time to show it
            dialog.show();
        }

    }

    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it into the
     * interstitial. It is called once at creation and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without a subscription. The listener's callbacks are empty, so loading
     * or closing the banner triggers nothing further.
     */
    private void setUpBottomBanner() {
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

    /**
     * Forwards the activity's resume to the banner. The null check covers the case where the
     * banner field is unset.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity. The countdown itself is handled in onStop, not
     * here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}

/*
 * Runs one timed step of a workout sequence: it shows the exercise title and an animated GIF read
 * from the app assets, counts down 40 seconds on a progress bar and a number, and speaks cues by
 * text to speech when the "voz" preference is on. Pausing and resuming work through the shared
 * isPaused and isCanceled flags. Each tick of the running CountDownTimer checks them and cancels
 * itself, leaving the last remaining time in timeRemaining, and the continue control starts a
 * fresh timer from that value. When the countdown ends, or an arrow is tapped, the activity opens
 * P8 or P7 and finishes itself. The banner ad loads only when none of three subscription flags is
 * set, and the interstitial is requested every time but shown only from the close dialog for
 * non-subscribers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Set once in onCreate, then sent to the detail screen and used in spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the first timer's length and the divisor that scales
     * milliseconds to progress.
     */
    private int duration;
    /**
     * Name of the following exercise, spoken just before P8 is opened.
     */
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner; // AdView for the bottom Banner Ad

    /**
     * Holds only the subscription flags, and is a different store from the default preferences in
     * sharedPref, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //get sharedPreference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //Editor for Shared preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    //To get the subscribed item value from pref fie
    public boolean getSubscribeItemValueFromPref(String productId) {
        // A product id that was never saved reads as false, so ads stay on by default.
        return getPreferenceObject().getBoolean(productId, false);
    }
    //Save the subscribed item value to pref file
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops progress; the timer is not cancelled directly but cancels
     * itself on its next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so no later tick can change the views or timeRemaining.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; it is the length of the timer the continue
     * control builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a timer that the
     * user had not paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // With portrait fixed, rotating the device does not recreate the activity and restart the
        // 40 second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog pauses both the GIF and the countdown; only the continue
                // control resumes them.
                gifImageView.stopAnimation(); //pausar gif
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(M7.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // The GIF is looked up by this file name in assets; the video id is only passed on to the
        // detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo="qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory and handed to the view as bytes.
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies, so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Only ejer7 gets an icon; ejer11 to ejer15 are removed from the layout for this step.
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        //desactivar todas las demás opciones de ejercicios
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


        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //pausar gif
                isPaused = true;

                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //TIMER

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so the first timer below runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");


        // banner BOTTOM
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The nested checks hide the banner as soon as any of the monthly, biyearly or yearly
        // flags is true; only when all three are false is an ad requested.
        boolean isSubscribed1 =   getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribed1) { // subscribed item
            mBottomBanner.setVisibility(View.GONE);
        }else {
            boolean isSubscribed2 =   getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribed2) { // subscribed item
                mBottomBanner.setVisibility(View.GONE);
            }else {
                boolean isSubscribed3 =   getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribed3) { // subscribed item
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }

            }
        }


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the ticks of the new timer update the views again.
                isCanceled = false;
                // Obtain the remaining time
                long millisUntilFinished = timeRemaining;
                // Start a new CountDownTimer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time that was left, e.g. paused at 25300 ms, it
                // counts 25300 ms down in 100 ms ticks.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause the timer if the activity is paused
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time and progress
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration even for a resumed timer: ms / (40 * 10) = ms
                            // / 400, so 40000 gives 100, 20000 gives 50 and 399 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if the activity is paused
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Start the next exercise or display a completion message
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but click handlers only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text1);
                }

            }
        });


        ImageView stopExerciseBtn = findViewById(R.id.pausa);
        stopExerciseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing stops only the GIF and raises the flag; the running timer notices on its
                // next tick and cancels itself.
                gifImageView.stopAnimation(); //parar gif

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }

                isPaused = true;
            }
        });


        ImageView previousBtn = findViewById(R.id.left);
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving, so no tick fires between here and
                // finish(); the cue speaks the pause word with the current exercise name.
                isPaused = true; // Pause the countdown timer
                isCanceled = true; // Cancel the countdown timer
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Zero animations make the switch to the previous step instant; finish() removes
                // this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextExerciseBtn = findViewById(R.id.right);
        nextExerciseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous arrow but moves forward to P8 and speaks the next exercise
                // name, as onCountdownFinish does.
                isPaused = true; // Pause the countdown timer
                isCanceled = true; // Cancel the countdown timer
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so no reference is kept.
                new M7.DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation(); //parar gif
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation(); //pausar gif
                isPaused = true;
                // The shared text is a fixed store link to this app.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Create a new CountdownTimer object with the specified duration
        long millisUntilFinished = duration * 1000;
        // Has the same tick logic as the continue handler; the two must be changed together.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause the timer if the activity is paused
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time and progress
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if the activity is paused
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Start the next exercise or display a completion message
                onCountdownFinish();
            }
        };
        // Start the countdown timer
        countDownTimer.start();

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The interstitial is requested for every user, but it is shown only for non-subscribers,
        // from the close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is loaded after each close, so one can be ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }//fin

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, where the GIF animation has already been started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resumed timer starts from timeRemaining and the
            // resume cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; a countdown the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses, like the close
        // icon.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation(); //parar gif
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, plays the whistle if "pito" is on, speaks the next exercise if "voz" is
        // on, then replaces this step with P8.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        Intent intent = new Intent(this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        //Add for testing
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Every request adds the DEVICE_ID test device.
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
        // The banner's pause and resume are forwarded even when the banner is hidden for
        // subscribers.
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


    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the confirm-close dialog from its constructor; its buttons call methods of
     * the outer activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside touches dismiss it like the close icon and continue button, and all
            // of these leave isPaused set, so the countdown stays stopped until the continue
            // control is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //transparencia del fondo del dialog
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Close all activities in the activity stack
                    finishAffinity();
                    // Start the routine overview activity
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class);
                    startActivity(intent);


                    // The interstitial is shown only when all three subscription flags are false.
                    boolean isSubscribed1 =   getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribed1) { // subscribed item: no ad
                    }else {
                        boolean isSubscribed2 =   getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribed2) { // subscribed item: no ad
                        }else {
                            boolean isSubscribed3 =   getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isSubscribed3) { // subscribed item: no ad
                            }else {
                                mInterstitialAd.show();
                            }

                        }
                    }

                    // Stops any tick that fires before this activity is torn down.
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}

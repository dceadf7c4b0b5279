/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title and looping
 * GIF, and then opens MainActivity6. Only one countdown timer runs at a time, ticking every 100
 * ms. The shared flags isPaused and isCanceled make a running timer cancel itself on its next
 * tick, while timeRemaining keeps the last remainder so the continue button can start a fresh
 * timer from it. onStop and onStart pause and resume a running countdown when the screen is left
 * and shown again. Arrow buttons jump to MainActivity5 or MainActivity6, a close dialog leaves the
 * workout, and subscription flags in a private preference file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Preference file holding subscription flags keyed by item id, opened with mode 0 (private to
     * the app); it is separate from the default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an item id that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean val) {
        // commit writes synchronously, and its boolean success result is not checked.
        getPreferenceEditObject().putBoolean(itemId, val).commit();
    }

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; besides setting the timer length it is the divisor in the
     * progress formula, so both stay consistent.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when this screen is being left for good (arrows, exit from the dialog), so onStop
     * does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart can resume it once the
     * screen is visible again.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // setting portrait view
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setting layout resource file
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios); //pause layout

        ejercicio0Name = getResources().getString(R.string.barra_m3_15);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo ="2kt9o2PNYZ0";

        TextView ejerciciosName = findViewById(R.id.titulo);
        ejerciciosName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen works without
        // an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView weiderFase = findViewById(R.id.image);
        weiderFase.setImageResource(R.drawable.clases_b_09);


        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video =ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop sees isPaused and does not
                // set resumeOnStart, so after returning the user must press continue.
                isPaused = true;

                Intent intent3 = new Intent(Pause_6.this, DetailActCls.class);
                intent3.putExtra("titulo", titulo);
                intent3.putExtra("desc", desc);
                intent3.putExtra("gif", gif);
                intent3.putExtra("video", video);
                startActivity(intent3);

            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; otherwise it is hidden, and
        // the nested checks only hide it again.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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


        TextView textPausa = findViewById(R.id.textPausa);
        String Pausa = getResources().getString(R.string.preparate);
        textPausa.setText(Pausa);

        // preference manager instance
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Countdown duration in seconds
        String countdownDuration = "60";
        duration = Integer.parseInt(countdownDuration);

        // progress bar and timer text view references
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it empties from the opposite side as the
        // progress value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);



        // For a duration of 60 this gives 60 * 1000 = 60000 ms.
        final long timer = duration * 1000;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog is enough to show it; the countdown is already flagged
                // to stop on its next tick.
                new DialogInfoClase9Entreno3(Pause_6.this);
            }
        });

        // Start CountDownTimer; it stops itself when paused or canceled
        countDownTimer = new CountDownTimer(timer, 100) {

            public void onTick(long ms) {
                // The timer is cancelled here rather than in the click handlers, and timeRemaining
                // still holds the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates, so 59900 ms shows 59 and the last 999 ms show 0.
                    textView.setText(String.valueOf(ms / 1000));

                    // duration * 10 is 600 for 60 seconds, so 60000 ms gives 100, 30000 gives 50
                    // and 599 gives 0: the percentage of the full duration left.
                    int progress = (int) (ms / (duration*10));
                    // setting current progress to progress bar
                    progressBar.setProgress(progress);
                    timeRemaining = ms;
                }
            }

            public void onFinish() {
                // Both the whistle ("pito") and the spoken name ("voz") default to on when the
                // setting has never been stored.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}
                // setting progress to zero
                progressBar.setProgress(0);
                // starting next activity
                Intent goToNextActivity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(goToNextActivity);
                // making current activity finished
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it with the same
                // affinity in the task, unlike the arrow buttons, which call only finish.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog is shown first, and the GIF and countdown are paused behind it;
                // closing the dialog does not resume them.
                new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Announces resuming with the sn_weiter string when voice is enabled.
                if(sharedPref.getBoolean("voz",true)) {String text =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last saved remainder, after cancelling the
                // earlier one.
                if (countDownTimer != null) {
                    // Cancelling the previous timer first ensures that two timers never tick at
                    // once and update the same views.
                    countDownTimer.cancel();
                }
                // The new timer counts only the saved remainder, for example 25400 ms after a
                // pause at that tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long ms) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(ms / 1000));
                            // Progress is still measured against the full duration, so the bar
                            // continues from where it stopped instead of refilling.
                            int progress = (int) (ms / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = ms;
                        }
                    }

                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // setting progress to zero
                        progressBar.setProgress(0);
                        // starting next activity
                        Intent goToNextActivity = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(goToNextActivity);
                        // making current activity finished
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set; the running timer stops itself on its next tick, within
                // about 100 ms.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}
            }
        });



        ImageView move_left = findViewById(R.id.left);
        move_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume for
                // an activity that is finishing.
                isCanceled = true;
                // Speaks ejercicio0Name before moving back to MainActivity5.
                if(sharedPref.getBoolean("voz",true)) {String text = ejercicio0Name;ttsManager.initQueue(text);}
                // going back to the previous activity
                Intent goToNextActivity = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(goToNextActivity);
                // making current activity finished
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView move_right = findViewById(R.id.right);
        move_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {String text = ejercicioName;ttsManager.initQueue(text);}
                // starting next activity
                Intent goToNextActivity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(goToNextActivity);
                // making current activity finished
                overridePendingTransition(0, 0);
                finish();
            }
        });


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources; loading starts at the end of onCreate so an ad can be
        // ready when the exit button is pressed.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close, so a later show call has a fresh ad to display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs on first start and on every return, restarting the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its logic: it clears the flags, optionally speaks, and
            // starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused by a button or cancelled is left alone, so only a countdown
        // that was actually running resumes automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here, instead of waiting for the next tick, stops the timer at once while
            // the activity is hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving directly, and it pauses the countdown the
        // same way the close button does.
        new DialogCerrarRutina(Pause_6.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Each call builds a new request with DEVICE_ID added as a test device and starts loading into
     * the same interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Forwards the activity lifecycle to the banner; the null check covers the case where
        // onCreate did not assign it.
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
     * Builds and shows the exit confirmation dialog in its constructor; the created instance is
     * not kept, and all the work happens in the dialog's listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it without resuming the
            // countdown.
            dialog.setCancelable(true);
            // to get transparent background of dialogue
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The workout screen opens before the ad is shown and before this activity
                    // finishes.
                    Intent intent = new Intent(getApplicationContext(),Clase11ActivityEntreno1.class);
                    startActivity(intent);


                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads have no effect on the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // This stops any running countdown at its next tick. The dialog is then
                    // dismissed and this activity finished.
                    isCanceled = true;
                    // The dialog is dismissed before finish so its window is closed when the
                    // activity goes away.
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismissal only hides the dialog; the countdown stays paused until continue
                    // is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }



}

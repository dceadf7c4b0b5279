/*
 * Runs a 70-second rest countdown before the next giant-set exercise, showing that exercise's name
 * and looping GIF; when it ends it whistles, speaks the name and moves on to MainActivity16. A
 * CountDownTimer ticks every 100 ms, updating the seconds text and a rotated progress bar and
 * saving the time left in timeRemaining. Buttons pause by setting isPaused or isCanceled, which
 * makes the next tick cancel the timer; the continue button resumes by building a fresh timer from
 * timeRemaining. onStop pauses a running countdown and flags it so onStart resumes it through that
 * same continue button. Other controls open exercise details, share, jump to the previous or next
 * workout screen, or offer to leave the routine, and a bottom ad banner shows unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Private preferences file that holds only the subscription flags; the whistle and voice
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed to the ad request so ads served on the matching device are test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds; it also sets the divisor that turns the remaining milliseconds into
     * a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that stops the countdown; the running timer checks it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen; like isPaused it stops the timer, and onStop skips its
     * auto-resume when either flag is true.
     */
    private boolean isCanceled = false;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Name of the previous exercise, spoken when the left button returns to MainActivity15.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Written on every active tick, so after a pause it holds the last reported value, up to 100
     * ms more than the real time left; it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0; // declare a variable to store the time remaining
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private  SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // To get subscribe item value from the Shared preference
    public boolean getSubscribeItemValueFromPref(String item){
        // A key that was never saved reads as false, so an unknown item counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item,boolean value){
        // commit() writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Fixed content for this pause: the next exercise's name, description, asset GIF and video
        // id, plus the previous exercise's name for the back button.
        ejercicio0Name = getResources().getString(R.string.barra_m2_10);
        ejercicioName = getResources().getString(R.string.man_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif = "man_m2_4.gif";
        ejercicioVideo = "7dN7GGlBHP4";

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // use java.io.InputStream class to read the file:
        try {
            // GifImageView takes the whole file as raw bytes, so the asset is read fully into a
            // byte array before animation starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            // copy the input stream to a byte array using org.apache.commons.io.IOUtils:
            byte[] buffer = IOUtils.toByteArray(inputStream);

            // set the GifImageView with the GIF and start animation:
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the GIF stays empty if the asset can't be read
        }

        ImageView ejer16 = findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with red.
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //ONCLICK INFORMACION
        String titulo = ejercicioName;
        // Held in effectively final locals so the anonymous click listener can capture them.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; because isPaused is then true, onStop
        // does not flag an auto-resume, so the user must tap continue on return.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the animation
                gifImageView.stopAnimation();
                // Set the isPaused flag to true
                isPaused = true;
                // Open the exercise detail screen with its title, description, GIF and video
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, the nested biyearly
        // and yearly checks hiding it again, and when it is false the ad loads whatever the other
        // two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Pause length in seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause is fixed at 70 seconds.
        duration = Integer.parseInt("70");

        // Set up the progress bar and the timer text
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Initialize the TextToSpeech exercise
        ttsManager = new TTSManager();
        // Created before the timer starts because onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);

        // Countdown length in milliseconds
        long countdownTime = duration * 1000;

        // Show the GIf info DialogBox when the info button is clicked
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation
                gifImageView.stopAnimation();
                isPaused=true;
                // The countdown stays stopped after this dialog until continue is tapped.
                new DialogInfoGiantSet(Pause_16.this);
            }
        });

        // Start the countdown
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are checked before any update, so a pause or cancel set by a button
                // ends this timer on its next tick instead of skipping a single tick.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 69,950 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Do the progressBar update here.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With a 70 s duration the divisor is 700, so 70,000 ms gives 100, 35,000 ms
                    // gives 50 and the last ticks give 0.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // store the remaining time

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and speech play unless a
                // setting has turned them off.
                if (sharedPref.getBoolean( "pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that MainActivity16 is about to run.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable the animation for the activity transition.
                // finishAffinity closes this screen and the activities beneath it in the task that
                // share its affinity, so going back from MainActivity16 does not return to this
                // pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown inside its constructor; the instance itself is not
                // kept.
                new Pause_16.DialogCerrarRutina(Pause_16.this);
                // Stop the animation
                gifImageView.stopAnimation();
                // Set the isPaused flag to true
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the animation
                gifImageView.stopAnimation();
                // Set the isPaused flag to true
                isPaused = true;
                // Shares a plain-text link to the app's store page through the system chooser,
                // pausing the countdown first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String application_url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, application_url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speak the resume message
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken before the timer is rebuilt, so the resume message plays even when
                    // continue is tapped without a prior pause.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Resume the GIF animation
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isPaused = false;
                isCanceled = false;

                long countDown = timeRemaining; // use the stored time remaining

                // Cancelling the old timer first keeps two timers from ticking together, for
                // example when continue is tapped while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the stored time left, while progress still divides
                // by duration times 10, so resuming from 35,000 ms starts the bar at 50 rather
                // than 100.
                countDownTimer = new CountDownTimer(countDown, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Do the progressBar update here.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // store the remaining time
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this one plays the whistle and speaks the name as
                        // "pito" and "voz" say.
                        if (sharedPref.getBoolean( "pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Same ending as the first timer: whistle, spoken name, then
                        // MainActivity16 with this task's affinity stack cleared.
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Disable the animation for the activity transition.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the GIF animation
                gifImageView.stopAnimation();
                // Pause the countdown timer
                isPaused = true;
                // Speak the "Pause" message
                if (sharedPref.getBoolean("voz", true)) {
                    // The timer is not cancelled here; it cancels itself on its next tick, and
                    // timeRemaining keeps the value from the tick before.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer before leaving; finish() closes only this screen,
                // unlike the finishAffinity used when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Steps back to the previous exercise screen.
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable the animation for the activity transition.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the pause and starts MainActivity16 at once.
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable the animation for the activity transition.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start the GIF animation
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, so it restarts from timeRemaining and
            // speaks the resume message when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged; one the user paused stays paused when the screen
        // comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because the flag alone only acts on a later tick, which may not
            // come while the screen is stopped.
            countDownTimer.cancel();
        }
        // Stop the GIF animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the leave-routine dialog instead of closing, and pauses the countdown while
        // it is open.
        new Pause_16.DialogCerrarRutina(Pause_16.this);
        // Stop the animation
        gifImageView.stopAnimation();
        // Set the isPaused flag to true
        isPaused = true;
    }

    /**
     * For bottom ads banner
     */
    private void setUpBottomBanner() {
        // The ad listener's callbacks are empty, so loading or closing an ad changes nothing on
        // this screen.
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
     *  First Make sure to call resume in onResume() of Activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Call pause in onPause() of Activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Call destroy in onDestroy() of Activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class so its listeners can set isCanceled and finish the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); // Dismiss dialog when touch outside dialog
            // A transparent window background lets the layout draw its own shape without a default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView DialogCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button DialogSalir = dialog.findViewById(R.id.buttonSalir);
            Button DialogContinue = dialog.findViewById(R.id.buttonContinuar);

            // Dismiss dialog when close clicked
            DialogCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continue is tapped.
                    dialog.dismiss();
                }
            });

            // Leave the routine and go back to the class screen
            DialogSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing so onStop does not flag the countdown for resumption.
                    isCanceled = true;
                    finish();
                    // Opens the class screen after this pause has been finished, ending the
                    // routine.
                    Intent startNewActivity = new Intent(getApplicationContext(), Clase13ActivityEntreno2.class);
                    startActivity(startNewActivity);
                }
            });

            // Dismiss dialog when continue clicked
            DialogContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

/*
 * Runs a 70-second rest countdown between the exercises of a superset, showing the next exercise's
 * title, GIF and info links. A CountDownTimer ticking every 100 ms updates the seconds text and
 * progress bar and saves the remaining time. Pausing only sets isPaused or isCanceled; the next
 * tick sees the flag and cancels the timer, and the continue button starts a fresh timer from the
 * saved time. When the countdown ends, or when an arrow is pressed, control moves to MainActivity3
 * or MainActivity2, with a whistle and spoken exercise name if the "pito" and "voz" default
 * preferences allow them. onStop and onStart pause and auto-resume a running timer, and
 * subscription flags in a separate preference file decide whether a banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 70 in onCreate; progress is computed as millis /
     * (duration * 10), so the bar always starts at 100 whatever this value is.
     */
    private int duration;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Set by every control that halts the countdown; the timer only notices it on its next tick,
     * up to about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so onStop does not mark a left screen for auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds written by an unpaused tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running timer, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;
    // Test device id for advertisements.
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live here, apart from the default
     * preferences used for the sound options.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so such a user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously; its success result is not used.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids rotation recreating the activity, which would start a new
        // 70-second timer from the beginning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when going back with the left arrow; ejercicioName is the title
        // and is spoken when moving forward.
        ejercicio0Name = getResources().getString(R.string.barra_m9_6);
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";
        // These final locals are captured by the info listener and sent as extras to DetailActCls.
        final String
                titulo = ejercicioName,
                desc = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;

        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be read, the IOException is swallowed and the view shows no
        // animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView imageViewIcon = findViewById(R.id.ejer3);
        imageViewIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's visible pixels in colorRojo while keeping its transparency.
        imageViewIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        LinearLayout opcionInfo = (LinearLayout) findViewById(R.id.info);
        opcionInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();     //Pause gif
                // The timer stays halted after returning from DetailActCls: onStop sees isPaused
                // already true and leaves resumeOnStart false, so only the continue button
                // restarts it.
                isPaused = true; // Pause timer

                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hide the banner for subscribers, otherwise load it
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner and no ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {setUpBottomBanner();
        }

        //PONEMOS EL TEXTO PREPARATE...
        TextView txt = (TextView)findViewById(R.id.textPausa);
        txt.setText(R.string.preparate);

        // "pito" gates the whistle and "voz" gates speech; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt(70 + "");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        //TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 seconds times 1000 gives 70000 ms for the first timer.
        long  dura=duration*1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();     //Pause gif
                // The info dialog pauses the timer the same way; nothing in that dialog resumes it
                // here.
                isPaused = true; // Pause timer

                new DialogInfoSuperSet(Pause_3.this);
            }
        });

        // The second argument is the 100 ms tick interval.
        countDownTimer = new CountDownTimer(dura,100){

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 69999 ms shows as 69.
                    textView.setText("" + millisUntilFinished / 1000);
                    // A 0 to 100 scale rather than seconds: with duration 70 the divisor is 700,
                    // so 70000 ms gives 100 and 35000 ms gives 50.
                    int secondsRemaining = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secondsRemaining);
                    timeRemaining = millisUntilFinished; // Save remaining time
                } else {
                    // Cancelling from inside onTick is how a pause takes effect; timeRemaining
                    // keeps the value from the last unpaused tick.
                    cancel(); // Pause the timer
                }
            }

            @Override
            public void onFinish() {

                // Whistle and speech happen before leaving, so the next screen opens while the
                // exercise name is being spoken.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(Pause_3.this.getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from MainActivity3 does not return here.
                finishAffinity();

            }
        }.start();

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog appears while the timer is paused; its continue button only
                // dismisses it.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();     //Pause gif
                isPaused = true; // Pause timer
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();     //Pause gif
                // Sharing pauses too, and leaving for the chooser does not trigger auto-resume
                // because isPaused is already set.
                isPaused = true; // Pause timer

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener also runs from onStart through performClick, so an automatic
                // resume speaks the same phrase.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();     //Resume gif
                isPaused = false; // Resume timer
                // Clearing isCanceled matters here because the arrows set it; without this the new
                // timer would cancel itself on its first tick.
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from counting down together and
                // running onFinish twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer starts from timeRemaining; its callbacks repeat the first timer's,
                // so finishing behaves identically.
                countDownTimer = new CountDownTimer(timeRemaining,100){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int secondsRemaining = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secondsRemaining);
                            timeRemaining = millisUntilFinished; // Save remaining time
                        } else {
                            cancel(); // Pause the timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(Pause_3.this.getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        Pause_3.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();     //Pause gif
                // Unlike the other pause paths, this one announces the pause by voice when "voz"
                // is on.
                isPaused = true; // Pause timer
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause timer
                // isCanceled stops any remaining tick and keeps onStop from marking an auto-resume
                // as the activity leaves.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                // Plain finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause timer
                // Same exit pattern as the left arrow, but moving forward to MainActivity3 and
                // speaking the upcoming exercise.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                finish();

            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();     //Resume gif
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its restart logic, including the spoken phrase
            // and a fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume, so a manual pause survives leaving and
        // returning to the app.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();     //Pause gif
    }


        @Override
    public void onBackPressed() {
            // super is not called, so back never closes the activity directly; it opens the close
            // dialog and pauses instead.
            new DialogCerrarRutina(Pause_3.this);
            gifImageView.stopAnimation();     //Pause gif
            isPaused = true; // Pause timer
    }

    //BANNER
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Requests from the device matching DEVICE_ID receive test ads.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();

        // Start loading the mBottomBanner ad in the background.
        mBottomBanner.loadAd(adRequest);

// Set the adListener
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
        // Resume AdView.
        if (mBottomBanner != null) {
            // The ad view follows the activity lifecycle, even when it was hidden for subscribers
            // and never loaded.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Building an instance creates and shows the dialog at once; callers only use new and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Close the dialog
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled before finishing keeps onStop from marking an
                    // auto-resume; Clase10ActivityEntreno17 is then started from the application
                    // context.
                    isCanceled = true;
                    Pause_3.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both dismiss buttons leave the countdown paused until the continue button on
                    // the screen is pressed.
                    dialog.dismiss(); // Close the dialog
                }
            });
            dialog.show();
        }

    }
}

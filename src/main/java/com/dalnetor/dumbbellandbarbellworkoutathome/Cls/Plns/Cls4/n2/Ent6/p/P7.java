/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds with a text readout and a progress bar,
 * and moves on to M7 when the count ends or the right arrow is tapped, while the left arrow goes
 * back to M6. Pause, continue, the close dialog and the stop/start lifecycle all share the
 * isPaused, isCanceled and timeRemaining fields. Setting a flag makes the running timer cancel
 * itself on its next tick, and continuing builds a new timer from the saved remaining time. Spoken
 * cues and a whistle follow the "voz" and "pito" default preferences, while subscription flags in
 * a separate preference file decide whether a bottom ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; it is a different store from
     * the default preferences read for "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    /**
     * Length of the countdown in seconds, set once in onCreate and also used as the divisor when
     * the progress bar is filled.
     */
    private int duration;
    //declaring objects of ProgressBar and TextView
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown; a running timer checks it on each tick
     * and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (arrow or exit), so any timer still ticking cancels
     * instead of updating views, and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the most recent active tick; the continuar button starts its new timer
     * from this value, so it must be written on every tick that updates the display.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can restart it by clicking the
     * continuar button.
     */
    private boolean resumeOnStart = false;

    /**
     * Get the handler for the preference file
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Get the editor for the preference file
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get boolean from Preference
     */
    public boolean getSubscribeItemValueFromPref(String prefKey) {
        return (getPreferenceObject().getBoolean(prefKey, false));
    }

    /**
     * Save boolean to Preference
     */
    public void saveSubscribeItemValueToPref(String prefKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(prefKey, value);
        // commit() writes synchronously; its boolean result is not checked.
        editor.commit();
    }
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView32 = findViewById(R.id.buttonInfoClases);
        imageView32.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so creating it is enough; the
                // countdown stays paused until continuar is tapped.
                new DialogInfoClases4Nivel2Entreno6(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Get GifImageView from the layout
        gifImageView = findViewById(R.id.gifImageView);

        // Load the gif image from the assets
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView imageView4 = findViewById(R.id.ejer7);
        imageView4.setImageResource(R.drawable.ic_ejercicios);
        imageView4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);
        // Load the class image from resources
        final ImageView imageView42 = findViewById(R.id.image);
        imageView42.setImageResource(R.drawable.clases_04);

        // Open the exercise details when the info area is clicked
        final LinearLayout linear = findViewById(R.id.info);
        // Final copies of the exercise fields are captured by the click listener below and passed
        // as extras to the detail screen.
        final String tituloo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        linear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P7.this, DetailActCls.class);
                myIntent.putExtra("titulo", tituloo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // Get Banner from Layout
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Check if user is subscribed
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Initiate bottom banner AD
            setUpBottomBanner();
        }

        TextView textVieww = findViewById(R.id.textPausa);
        textVieww.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String time = "40";
        // Parsed once into duration (40); the first timer runs for duration * 1000 = 40,000 ms,
        // ticking every 100 ms.
        duration = Integer.parseInt(time); //40

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so that it is drawn upside down while its progress value
        // falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created before any timer or button callback can queue speech on it.
        ttsManager.init(this);

        //start countdown
        countDownTimer = new CountDownTimer(duration * 1000 /*total_time*/, 100 /*time_tick*/) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Pause and exit do not stop the timer directly; they set a flag, and the next
                // tick, at most about 100 ms later, cancels the timer and leaves timeRemaining at
                // its last saved value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // set time remaining
                    textView.setText("" + millisUntilFinished / 1000);
                    //progress percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //save the time remaining so we can resume later
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs when the count reaches its end without being canceled: it sounds the whistle
            // and speaks the next exercise name, both on by default, and then opens M7.
            public void onFinish() {
                //play the whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(P7.this, M7.class);
                P7.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity together with the others below it in the
                // same task that share its affinity, so Back from M7 does not return here.
                finishAffinity();
            }
        }.start();


        final ImageView imageView3 = findViewById(R.id.buttonClose);
        imageView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown, and it stays paused if the
                // dialog is dismissed.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageView0 = findViewById(R.id.buttonShare);
        imageView0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the countdown and the GIF; both stay paused until the user taps
                // continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google." +
                        "com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes after any pause: it clears both flags, cancels whatever timer object is held and
        // starts a new one for timeRemaining. Example: paused with 23,400 ms left, the new timer
        // runs 23,400 ms and the first progress value is 23,400 / 400 = 58.
        final ImageView imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start the timer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick interval is the same as the first timer's, and progress still divides
                // by the full duration, so the bar continues from where it stopped rather than
                // refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // set time remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer: duration * 10 = 400 for 40 seconds.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        P7.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageView1 = findViewById(R.id.pausa);
        imageView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView imageView5 = findViewById(R.id.left);
        imageView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                // Both flags are set so that the old timer cancels on its next tick, and so that
                // onStop, called as this activity finishes, does not set resumeOnStart.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow announces and opens the previous exercise screen, M6, using
                    // the name loaded from R.string.z73.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent myIntent = new Intent(P7.this, M6.class);
                P7.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView6 = findViewById(R.id.right);
        imageView6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                // Skipping forward stops the countdown the same way as the left arrow, then opens
                // M7 without playing the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent myIntent = new Intent(P7.this, M7.class);
                P7.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so the timer created in onCreate is left
        // running; after a stop it is resumed through the continuar button's listener, which also
        // queues the spoken "continue" cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is marked for resume; if the user had already
        // paused, it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled here directly as well as through the flag, because no tick may
            // run while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The exit confirmation dialog; creating an instance builds and shows it at once. Both dismiss
     * buttons leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            // set the custom dialog components - image and buttons
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled makes any remaining tick cancel itself and keeps onStop
                    // from scheduling a resume before the workout overview C4N2E6 is opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C4N2E6.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the same exit dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the banner;
     * the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an AdRequest to load the Ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // AdListener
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
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner so that the ad view restarts its work.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

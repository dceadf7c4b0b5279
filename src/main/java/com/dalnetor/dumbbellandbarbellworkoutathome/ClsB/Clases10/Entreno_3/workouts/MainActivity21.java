/*
 * Runs one timed exercise screen. It shows the exercise title, a GIF read from assets and a 35
 * second countdown, drawn as whole seconds and as a reversed progress bar, with optional voice
 * prompts and a whistle. A CountDownTimer ticking every 100 ms saves the time left in
 * timeRemaining. Pause, info, share and close only set isPaused, and the running timer cancels
 * itself on its next tick. The continue button starts a new timer from timeRemaining, while onStop
 * and onStart use resumeOnStart to stop a running count and resume it later. Finishing the count
 * or pressing right opens Pause_22, and pressing left opens Pause_21.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity21 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags. The sound settings "voz" and
     * "pito" come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    /**
     * Length of the count in seconds. It sets the first timer's length and is also the base of the
     * progress divisor in every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Both timers read this flag and isCanceled on every tick, and either one being true makes the
     * timer cancel itself, so setting a flag stops the count within one 100 ms step.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts the
     * count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so that onStart can resume it by clicking
     * continue.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Retrieve SubscribeItem Preference Object
    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Retrieve SubscribeItem Preference Edit Object
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get Boolean Value from SubscribeItem Preference
    public boolean getSubscribeItemValueFromPref(String Key) {
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(Key, false);
    }

    // Save Boolean Value from SubscribeItem Preference
    public void saveSubscribeItemValueToPref(String Key, boolean value) {
        // commit writes synchronously. Its success result is ignored.
        getPreferenceEditObject().putBoolean(Key, value).commit();
    }//end saveSubscribeItemValueToPref()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.man_m8_1);

        // IMAGE
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        // TITULO
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be read, the
            // catch leaves the view without an animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejercicio21 = (ImageView) findViewById(R.id.ejer21);
        ejercicio21.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the count and opens the detail screen, passing the title, description, GIF file
        // name and video id under the keys "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Get the value of duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "35";
        // A 35 second count, which becomes 35000 ms when the first timer is built.
        duration = Integer.parseInt(dur);

        // INFO.
        final ImageView info_descanso = (ImageView) findViewById(R.id.buttonInfoClases);
        info_descanso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the count before the info dialog is built, so the timer stops on its next
                // tick.
                isPaused = true;
                DialogInfoClase16 dialogInfo = new DialogInfoClase16(MainActivity21.this);
            }
        });

        // SUBSCRIPTION ACTIVE
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is set, the banner stays hidden whatever the
        // nested checks find; when it is unset, an ad is loaded regardless of the other two flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //  BUTTONS
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                // Clearing both flags lets the new timer's ticks run. A timer cancelled earlier
                // does not restart by itself.
                isPaused = false;

                isCanceled = false;

                // Resuming starts a fresh timer from the last value stored by a tick, so up to one
                // 100 ms step can be repeated. The previous timer is cancelled first.
                long duration1 = timeRemaining;
                // Create a new countdown timer
                if (countDownTimer != null) {
                    // Cancelling first keeps an older timer that is still running from ticking
                    // alongside the new one and finishing a second time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer: a set flag cancels, otherwise the
                        // text, progress and timeRemaining are updated.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the text view with the current time remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the percentage of time remaining
                            int timeRemainingPercentage = (int) (millisUntilFinished / (duration * 10));

                            // Update the progress bar with the percentage
                            progressBar.setProgress(timeRemainingPercentage);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Call the onCountdownFinish() method when the countdown is finished
                        onCountdownFinish();
                    }
                }.start();

                // Get the value of sonido
                boolean isSoundOn = sharedPref.getBoolean("voz", true);
                // Check if the TTS checkbox is checked
                if (isSoundOn) {
                    // TTS
                    String text = getResources().getString(R.string.sn_weiter);
                    // The voice prompt starts only after the timer, and only when "voz" is on (it
                    // defaults to true).
                    ttsManager.initQueue(text);
                }

            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Get the value of sonido
                boolean isSoundOn = sharedPref.getBoolean("voz", true);
                // Check if the TTS checkbox is checked
                if (isSoundOn) {
                    // TTS
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after speaking. The timer keeps its last timeRemaining and stops
                // at its next tick.
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel itself instead of counting on
                // after this screen is gone.
                isPaused = true;
                isCanceled = true;
                // Get the value of sonido
                boolean isSoundOn = sharedPref.getBoolean("voz", true);
                // Check if the TTS checkbox is checked
                if (isSoundOn) {
                    // TTS
                    String text = getResources().getString(R.string.pausa);
                    // Announces the current exercise's name after the rest text, since left goes
                    // to Pause_21.
                    ttsManager.initQueue(text + ejercicioName);
                }
                Intent intent = new Intent(MainActivity21.this, Pause_21.class);
                startActivity(intent);
                // Zero for both animations makes the switch between screens instant.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so back from the rest screen
                // does not return here.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Get the value of sonido
                boolean isSoundOn = sharedPref.getBoolean("voz", true);
                // Check if the TTS checkbox is checked
                if (isSoundOn) {
                    // TTS
                    String text = getResources().getString(R.string.pausa);
                    // Announces the next exercise, matching the prompt that onCountdownFinish
                    // gives when the count runs out.
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity21.this, Pause_22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CERRAR
        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor, and the count stays paused until
                // continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE
        final ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Create a new intent to share the text
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a fixed plain-text address through the system chooser, with the count
                // paused.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Start the intent
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty toward the other end as the progress value
        // falls.
        progressBar.setRotation(180); // set rotation to 180 degree

        // Initialize the TextView
        textView = (TextView) findViewById(R.id.timer);

        // get an instance of the TTSManager
        ttsManager = new TTSManager();
        // Initialised before any timer starts. Click handlers and onCountdownFinish use ttsManager
        // later.
        ttsManager.init(this);

        // Convert the duration to milliseconds
        long duration1 = duration * 1000;

        // Create a new countdown timer
        countDownTimer = new CountDownTimer(duration1, 100) {

            // Each tick shows whole seconds and a 0 to 100 progress value. With duration 35 the
            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0. The
            // seconds text truncates, so 34950 ms shows 34.
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the text view with the current time remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate the percentage of time remaining
                    int timeRemainingPercentage = (int) (millisUntilFinished / (duration  * 10));
                    // Update the progress bar with the percentage
                    progressBar.setProgress(timeRemainingPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Only runs if the timer was never cancelled, that is, if no flag was set during the
            // whole count.
            @Override
            public void onFinish() {
                // Call the onCountdownFinish() method when the countdown is finished
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its handler, which clears both flags and starts a timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resume. A count the user paused stays paused when the
        // screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer at once, without waiting for its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and it pauses the count.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog in its constructor. The close and continue buttons only
     * dismiss it and leave isPaused true, so the count stays stopped until the continue button on
     * the screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a touch outside also dismisses the dialog, with the count
            // still paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps the stopped timer from being treated as running
                    // while the activity closes.
                    isCanceled = true;
                    // Returns to the workout screen, and finish below drops this exercise screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
                    dialog.dismiss();
                    finish();
                }
            });
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }//termina clase interna

    /**
     * Runs when a count ends without being cancelled. It plays the whistle if "pito" is on, speaks
     * the rest text plus the next exercise if "voz" is on, then opens Pause_22 and finishes, the
     * same path as the right button.
     */
    private void onCountdownFinish() {
        // Zeroes the bar because the last tick can leave a small value, for example 0 at 349 ms
        // but 1 at 350 ms.
        progressBar.setProgress(0);
        // Get the value of pito
        boolean isSoundOn = sharedPref.getBoolean("pito", true);
        // Check if the whistle checkbox is checked
        if (isSoundOn) {
            // Play pito
            SoundPool.playWhistle(getApplicationContext());
        }
        // Get the value of voz
        isSoundOn = sharedPref.getBoolean("voz", true);
        // Check if the TTS checkbox is checked
        if (isSoundOn) {
            // TTS
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }
        Intent intent = new Intent(MainActivity21.this, Pause_22.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests coming from the listed device as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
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
        // Forwards the activity's lifecycle to the ad view so it resumes when the screen returns
        // to the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the ad view while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the ad view together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}//termina la clase principal

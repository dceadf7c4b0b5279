/*
 * Runs one timed exercise screen: it shows the exercise's name and an animated GIF from assets,
 * then counts down 35 seconds with a number readout and a progress bar, speaking cues when the
 * "voz" preference allows. Pausing works through shared flags: buttons, the close dialog and
 * lifecycle callbacks set isPaused or isCanceled, the running timer cancels itself on its next
 * tick, and timeRemaining keeps the last reported milliseconds so the start button can build a
 * fresh timer from there. onStop and onStart pair up through resumeOnStart to halt a running
 * countdown while the screen is hidden and restart it when shown again. When the countdown ends,
 * or an arrow button is pressed, the activity starts P4 or P5 with no transition and finishes
 * itself. A bottom ad banner is loaded unless the monthly subscription flag is stored as true in
 * the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    /**
     * Created only near the end of onCreate; the click handlers that use it can only run after
     * onCreate has returned, so they see it set.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Both flags are read by whichever timer is running on every tick, and either being true makes
     * that timer cancel itself, so setting them is how every button stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the start button uses it as the length of
     * the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also scales the progress value in both onTick methods.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; both helpers open the same MyPrfDB file, which is separate
     * from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a subscription counts only once it has been saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        return getPreferenceObject().getBoolean(subscribeId, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subscribeId, value).commit();
    }
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoCategorias = findViewById(R.id.buttonInfoClases);
        buttonInfoCategorias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(M4.this);
            }
        });

        // Fixed data for this exercise; ejercicioNext is the name spoken when moving forward to
        // P5.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);
        ImageView clasesImagen = findViewById(R.id.image);
        clasesImagen.setImageResource(R.drawable.clases_05);

        // Usar el nombre del ejercicio como título
        TextView clasesNombre = findViewById(R.id.titulo);
        clasesNombre.setText(ejercicioName);

        // Load the GIF into the GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view as bytes; if the asset
            // cannot be read the exception is dropped and the screen runs without the animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copied into locals so the detail listener below captures the values as they are at this
        // point.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView imageViewEquipo= findViewById(R.id.ejer4);
        imageViewEquipo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Start the new activity
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold the "voz" and "pito" toggles; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String edittext1_value = "35";
        // Parsing "35" gives 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt(edittext1_value);

        // Put the view object on the layout we are using
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Check if the subscription is done to remove the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Remove bottom banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // set up the banner
            setUpBottomBanner();
        }

        //btn start
        ImageView start_button = (ImageView) findViewById(R.id.continuar);
        start_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Pressing start clears both flags, so a timer built here keeps running until
                // something sets a flag again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining; // use timeRemaining as the start time

                // Cancelling any earlier timer first keeps two timers from writing to the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for what was left, so progress keeps its full-length
                // scale: with duration 35, 17500 ms left shows 17 and progress 50.
                countDownTimer = new CountDownTimer(startTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Check if the activity is paused or finished
                        if (isPaused || isCanceled) {
                            // Pause or stop the countdown
                            cancel();
                        } else {
                            // Update the text and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration * 10 (350 for 35 s), so 35000 ms maps to 100 and
                            // the value falls toward 0; integer division truncates, e.g. 349 ms
                            // gives 0.
                            int progressTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTime);
                            timeRemaining = millisUntilFinished; // update timeRemaining as the timer runs
                        }
                    }

                    public void onFinish() {
                        // call a method to handle the finish event
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued after the timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String alemantext  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(alemantext);
                }
            }
        });

        ImageView stop_button = (ImageView) findViewById(R.id.pausa);
        stop_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the flag is set here; the countdown stops at its next tick, about 100 ms
                // later, leaving timeRemaining at its last value for the start button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String alemantext  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(alemantext);
                }
                isPaused = true;
            }
        });

        ImageView imageLeft = (ImageView) findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting both flags makes the running timer cancel on its next tick instead of
                // reaching onFinish; the cue speaks the current exercise name before P4 is started
                // and this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String alemantext  = getResources().getString(R.string.pausa);
                    String ejerciciotext  = ejercicioName;
                    ttsManager.initQueue(alemantext + ejerciciotext);
                }
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageRight = (ImageView) findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same as the left arrow but speaks ejercicioNext and goes to P5, the same
                // destination as a finished countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String alemantext  = getResources().getString(R.string.pausa);
                    String ejerciciotext  = ejercicioNext;
                    ttsManager.initQueue(alemantext + ejerciciotext);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself on construction; its dismiss buttons leave isPaused set,
                // so the user resumes with the start button.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser; the timer is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //progress bar
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so its filled part shrinks from the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        //timer count down
        textView = findViewById(R.id.timer);

        // text to speech
        ttsManager = new TTSManager();
        // The engine is given this activity before the first countdown starts.
        ttsManager.init(this);

        // Create a timer
        long startTime = duration * 1000; // the duration of the countdown in milliseconds

        // This first timer starts at once; it reaches onFinish only if no flag is set during its
        // whole run.
        countDownTimer = new CountDownTimer(startTime, 100) {

            public void onTick(long millisUntilFinished) {
                // Check if the activity is paused or finished
                if (isPaused || isCanceled) {
                    // Pause or stop the countdown
                    cancel();
                } else {
                    // Update the text and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressTime);
                    timeRemaining = millisUntilFinished; // update timeRemaining as the timer runs
                }
            }

            public void onFinish() {
                // call a method to handle the finish event
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on first display right after onCreate; resumeOnStart is false then, so
        // only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar programmatically reuses the start listener, rebuilding the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is remembered; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, since ticks may not be
            // delivered while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs out without either flag being set.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Play whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless "pito" has been saved as false.
            SoundPool.playWhistle(getApplicationContext());
        }

        // text to speech
        if (sharedPref.getBoolean("voz", true)) {
            String alemantext  = getResources().getString(R.string.pausa);
            String ejerciciotext  = ejercicioNext;
            ttsManager.initQueue(alemantext + ejerciciotext);
        }

        // Starting P5 without animation and finishing removes this screen from the back stack.
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device before loading into the banner.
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

    // Some life cycle methods.

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked in each lifecycle forward, and each call is forwarded so the
        // ad pauses, resumes and is released with the activity.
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
     * All work happens in the constructor, so callers only need new DialogCerrarRutina(context) to
     * build and show it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap dismisses it just as buttonCerrar and
            // buttonContinuar do, all leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled stops the timer on its next tick; finishAffinity closes this
                    // activity and those below it in its task before C5N1E11 is started.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N1E11.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown last, once every listener is attached.
            dialog.show();
        }
    }
}

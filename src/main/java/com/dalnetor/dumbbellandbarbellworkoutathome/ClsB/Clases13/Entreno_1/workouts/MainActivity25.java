/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise title and its animated
 * GIF, counts 35 seconds down on a text view and a progress bar, and when time runs out it
 * whistles, speaks the next exercise and opens Pause_26. A CountDownTimer ticking every 100 ms is
 * the only clock, and no control stops it directly; each one sets isPaused or isCanceled, which
 * the timer checks on its next tick, while the continue button starts a fresh timer from
 * timeRemaining. onStop and onStart share resumeOnStart to halt and restart a running count when
 * the screen leaves and returns. Subscription flags in a private preferences file decide whether
 * the bottom ad banner loads, and the default preferences switch speech and whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity25 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Private preferences file that holds the subscription flags, kept apart from the default
     * preferences read for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button and the
     * resume after onStart restart the count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only counts that the app
     * interrupted, never ones the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    public boolean getSubscribeItemValueFromPref(String value) {
        // A key that was never saved reads as false, so a user with no stored subscription counts
        // as not subscribed.
        return getPreferenceObject().getBoolean(value, false); //false is default value
    }


    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        // commit() writes to disk synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }


    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";
        ejercicioNext = getResources().getString(R.string.man_m1_21);

        ImageView mBlurredImage = findViewById(R.id.image);
        mBlurredImage.setImageResource(R.drawable.clases_b_01);

        TextView tituloGymClase = findViewById(R.id.titulo);
        tituloGymClase.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF comes from the assets folder as raw bytes; if the asset cannot be read the
        // exception is swallowed, the view stays blank and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Boton info del ejercicio //titulo - //desc - //gif - //video
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView viewEjer = findViewById(R.id.ejer25);
        viewEjer.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout viewInfoEjer = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops on its next tick and
        // waits for the continue button.
        viewInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity25.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu); //el 1er valor es la clave(String)
                myIntent.putExtra("desc", des); //el 1er valor es la clave(String)
                myIntent.putExtra("gif", g); //el 1er valor es la clave(String)
                myIntent.putExtra("video", v); //el 1er valor es la clave(String)
                startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the progress formula and the first timer's length both
        // derive from it.
        duration = Integer.parseInt("35");

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Setting isPaused stops the countdown while the giant-set info dialog is shown.
                new DialogInfoGiantSet(MainActivity25.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is false the ad loads, and the
        // biyearly and yearly checks run only inside the monthly branch.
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

        final ImageView viewContinuar = findViewById(R.id.continuar);
        viewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: a pause at 21,400 ms leaves timeRemaining at that value, so the new
                // timer counts 21,400 ms and shows "21" on its first tick.
                long timeRemainingMs = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking and writing the
                // same views when continue is pressed while the count is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingMs, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button never cancels this timer directly. Its click only sets
                        // the flags, and the timer cancels itself on its next tick, within 100 ms.
                        // Until then the views keep their last values.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350 ms per percent, so 35,000 ms gives 100, 17,500
                            // ms gives 50 and 349 ms gives 0.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz",true)) {
                    String warning =
                            getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can arrive.
                    ttsManager.initQueue(warning);}
            }
        });

        final ImageView viewpausar = findViewById(R.id.pausa);
        viewpausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String warning =
                            getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(warning);}
                // The timer keeps running until its next tick sees this flag, within 100 ms.
                isPaused = true;
            }
        });

        final ImageView viewLeft = findViewById(R.id.left);
        viewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself on its next tick and
                // onStop does not mark it for resuming.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String warning =
                            getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(warning + ejercicio);}
                // The left control leads to Pause_25 and announces the current exercise; the right
                // control and the end of the countdown lead to Pause_26 and announce the next one.
                Intent myIntent = new Intent(MainActivity25.this, Pause_25.class);
                startActivity(myIntent);
                // Zero animations make the switch to the pause screen instant; finish() removes
                // this screen from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView viewRigth = findViewById(R.id.right);
        viewRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String warning =
                            getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(warning + ejercicio);}
                Intent myIntent = new Intent(MainActivity25.this, Pause_26.class);
                startActivity(myIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView viewClose = findViewById(R.id.buttonClose);
        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; isPaused keeps the
                // countdown stopped while it is open.
                new DialogCerrarRutina(MainActivity25.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView viewShare = findViewById(R.id.buttonShare);
        viewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody =
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // The speech manager is ready before the first timer starts, so onCountdownFinish can
        // always speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int speed = duration;
        // The product is computed in int and then widened: 35 * 1000 gives 35,000 ms.
        long timeInMilliseconds = speed*1000;

        // First run of the countdown; it matches the continue button's timer except that it starts
        // from the full duration rather than from timeRemaining.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division rounds down, so 34,950 ms shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped each time the screen becomes visible again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming restarts the GIF, clears both
            // flags, says the resume prompt and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resuming; a count already paused by the user stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here at once rather than on the next tick, since no more ticks should
            // reach this screen while it is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and opens the close dialog, which decides
        // whether to exit.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, because ticks arrive only every 100 ms.
        progressBar.setProgress(0);
        // Both the whistle and the speech are on unless the user stored false for "pito" or "voz"
        // in the default preferences.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String warning = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(warning + ejercicio);
        }
        Intent myIntent = new Intent(this, Pause_26.class);
        startActivity(myIntent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Built only for its side effect: the constructor creates, wires and shows the dialog, and no
     * reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            // This is to remove the heading for the dialog box which come by default.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside dismisses the dialog just like the close and continue buttons, and
            // isPaused stays true.
            dialog.setCancelable(true);

            // This is to make the transparent area around the Dialog visible to the user.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Here I set my own new custom Xml layout for this Dialog box.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves the countdown stopped; the user resumes it with the continue
            // button.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if button is clicked, close the custom dialog box
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the count as cancelled, so a timer still running stops on its next
                    // tick and onStop does not mark it for resuming.
                    isCanceled = true;
                    // Goes back to the workout's main screen and finishes this one, so back does
                    // not return here.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if button is clicked, close the custom dialog box
                    dialog.dismiss();
                }
            });
            // Display the custom dialog on screen
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Called only for users without the monthly flag; the request also registers DEVICE_ID as
        // a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener methods are empty, so load and close events cause no action.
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
        // The banner field is null only before onCreate assigns it; these checks let the lifecycle
        // calls pass the banner's resume, pause and destroy on without failing.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}

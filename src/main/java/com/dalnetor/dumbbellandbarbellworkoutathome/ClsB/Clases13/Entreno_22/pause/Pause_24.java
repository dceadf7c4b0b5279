/*
 * Runs a 60-second rest countdown before the next exercise, showing its title, an animated GIF
 * from assets, a details link and an ad banner that only non-subscribers see. A CountDownTimer
 * ticking every 100 ms updates the seconds text and a progress bar. When it finishes, it plays a
 * whistle and speaks the exercise name if the default preferences allow, then opens MainActivity24
 * and closes the task with finishAffinity. Listeners never stop the timer directly: they set
 * isPaused or isCanceled, and the timer's next tick cancels itself, while the continue button
 * builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to carry a running
 * countdown across leaving and returning to the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {


    /**
     * Spoken by the left button before going back; it is filled from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Holds the subscription flags and is separate from the default preferences that hold the
     * "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioVideo;
    private GifImageView gifImageView;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    // Get Subscribe Item Value from preference
    public boolean getSubscribeItemValueFromPref(String key_value) {
        // A missing key reads as false, so a device with no stored purchase counts as not
        // subscribed.
        boolean subscribeItem = getPreferenceObject().getBoolean(key_value, false);
        return subscribeItem;
    }
    // Set Subscribe Item Value to preference
    public void saveSubscribeItemValueToPref(String key_value, boolean set_value) {
        // commit writes synchronously and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key_value, set_value).commit();
    }


    /**
     * Every listener below shares isPaused, isCanceled and timeRemaining with the running timer,
     * so the timer stops when its next tick sees one of the flags, unless continuar or onStop
     * cancels it first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotation cannot recreate the activity and reset the timer state
        // held in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m8_2);
        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo="ePEQpEVbALU";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed: the screen shows no animation
        // and the rest of onCreate still runs.
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {

        }

        ImageView im = (ImageView) findViewById(R.id.ejer24);
        im.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        im.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        final String title1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The extras keys "titulo", "desc", "gif" and "video" are what the details screen
                // receives. Leaving for it with isPaused already true means onStop will not arm
                // resumeOnStart, so the user must press continue on return.
                Intent myIntent = new Intent(Pause_24.this, DetailActCls.class);

                myIntent.putExtra("titulo", title1);
                myIntent.putExtra("desc",desc);
                myIntent.putExtra("gif",gifName);
                myIntent.putExtra("video",videoId);
                startActivity(myIntent);
            }
        });


        // Displaying Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check if user already subscribed item else display bottom banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription keys set to true hides the banner; otherwise an ad
            // request is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        } // End of subscribing item checking


        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Get the widgets reference from XML layout
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds, used for the total time and as the progress scale in every
        // tick.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication before widening: 60 * 1000 gives 60000 ms.
        long millisInFuture = duration * 1000;

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_24.this);
            }
        });

        // The second argument is the tick interval, so a flag set by a listener takes effect
        // within about 100 ms.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 59900 ms shows 59.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is time left over duration * 10. With 60 seconds the divisor is
                    // 600: 60000 ms gives 100, 30000 gives 50, 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the last value the
                    // continue button restarts from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The flags are checked here because the listeners never cancel this timer
                    // themselves.
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjer = ejercicioName;
                    ttsManager.initQueue(nombreEjer);
                }
                progressBar.setProgress(0);

                // MainActivity24 is also the target of the right button, so finishing the rest and
                // skipping ahead end on the same screen.
                Intent myIntent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons, which finish only this activity, this clears this
                // activity and the ones below it in the task with the same affinity.
                finishAffinity();
            }
        }.start();


        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String AppPlayStore = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String body = AppPlayStore;
                intent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // Runs on a button tap and also from onStart through performClick after the screen
                // was left while counting.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // isPaused was just reset to false, so an older timer that had not yet seen the
                // flag would keep ticking. Cancelling it keeps two timers from writing
                // timeRemaining and the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its body matches the first timer's. Progress is still scaled by the full
                // duration, so with 30000 ms left the bar resumes at 50 rather than refilling.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjer = ejercicioName;
                            ttsManager.initQueue(nombreEjer);
                        }
                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sets only isPaused, so continue can later restart from timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isCanceled as well as isPaused makes the next tick cancel the timer and keeps
                // onStop from arming resumeOnStart while navigating away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjer = ejercicio0Name;
                    ttsManager.initQueue(nombreEjer);
                }
                Intent myIntent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Only this activity closes, so the previous exercise screen opens as a new
                // instance.
                finish();
            }
        });


        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjer = ejercicioName;
                    ttsManager.initQueue(nombreEjer);
                }
                Intent myIntent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, including when the timer is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue button's handler restarts the timer from timeRemaining and
            // speaks the continue cue if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a timer that is actually running. A user pause or a cancel leaves
        // resumeOnStart false, so returning does not auto-resume.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the flag because ticks may not be delivered
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every listener that interrupts the countdown, and read by both timers on every tick.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown abandoned by navigation or exit, so the timer never restarts from onStop
     * and onStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick. It starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen; it opens the exit dialog and
        // pauses the countdown instead.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    /**
     * The constructor builds and shows the dialog at once. Its close and continue buttons only
     * dismiss it, so the countdown stays paused until the main continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back also dismisses the dialog, with the same
            // still-paused result.
            dialog.setCancelable(true); // if you make it false, que click fuera no cerrara alert, solo el boton

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // make transparent, this color out of the edge

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // acciones en el cuadro
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Close the alert
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing keeps onStop from arming a resume and
                    // lets the next tick cancel the timer.
                    isCanceled = true;
                    finish();
                    // The application context starts the workout list screen. The call works after
                    // finish because this activity is not destroyed until later.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));
                }
            });

            // Keep the alert
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



            dialog.show();
        }

    } // DialogCerrarRutina


    // Prepare and initialize bottom banner
    private void setUpBottomBanner() {

        // The request is tagged with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Set the AdListener.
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
        // Resume ad in resume state
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ad in pause state
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }





}

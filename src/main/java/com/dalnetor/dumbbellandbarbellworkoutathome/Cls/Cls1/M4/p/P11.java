/*
 * Runs a 40-second get-ready countdown for one exercise, showing its name, an animated GIF from
 * assets and a rotating progress bar. When the countdown ends it whistles, speaks the name, opens
 * M11 and clears the task. The click listeners and lifecycle callbacks share isPaused, isCanceled,
 * timeRemaining and countDownTimer. Pausing only sets a flag, and the next tick cancels the timer.
 * Continuing replaces the timer with a new one started from timeRemaining. onStop pauses a running
 * countdown and onStart resumes it by clicking the continue button, and a subscription flag stored
 * in preferences hides the ad banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    // AdMob test device id
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;


    /**
     * Named preference file that holds one boolean per subscription id; mode 0 is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences
                (PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, so a fresh install counts as not subscribed and
     * the banner is shown.
     */
    public  boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }


    /**
     * commit writes to disk synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }




    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and navigation actions. The running timer reads it on each
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so neither onTick nor onStop treats the
     * countdown as resumable.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen while running, used as the start time of the replacement
     * timer on continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes only then and
     * leaves a user pause in place.
     */
    private boolean resumeOnStart = false;

    /**
     * Name spoken when the left button goes back to M10.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z36);




        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory for the GIF view. An IOException is swallowed,
        // leaving the view without animation while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);





        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final locals capture the current field values for the anonymous listener below.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen makes the next tick cancel the timer,
                // and timeRemaining keeps the value needed to continue later.
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //AdSenseAdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Hide the banner for any active subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Any one of the three subscription flags hides the banner. The ad is only requested
            // when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }


        // Texts
        TextView textView5 = (TextView) findViewById(R.id.textPausa);
        textView5.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. The tick and progress arithmetic below depend on it.
        duration = (Integer.parseInt("40"));

        // Show the time to the TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialise text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Milliseconds for the first timer: 40 * 1000 = 40000, well inside int range before
        // widening to long.
        long startTime = duration * 1000;


        //Info ON
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);




        //listener
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and GIF before constructing DC1ActM4 with this activity.
                new DC1ActM4 (P11.this);
            }

        });


        // Create a new CountDownTimer instance
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales time left to a 100-to-0 value: with duration 40 the divisor is 400,
                    // so 20000 ms left gives 50 and 40000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while running, so a paused or cancelled timer does not overwrite
                    // the resume point.
                    timeRemaining = millisUntilFinished;
                }else{
                    // The timer stops itself here. Pause and navigation actions only set flags and
                    // never cancel it directly.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // "pito" and "voz" both default to true when unset, so the whistle and speech play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M11 does not return to the countdown.
                finishAffinity();
            }
        };

        countDownTimer.start();




        //Salir
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        //listener
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses. Its close and continue buttons just dismiss, leaving the
                // countdown paused until the continue button below is pressed.
                new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        //listener
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text store link sent through the system share chooser.
                String sharetext = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sharetext);
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });






        // Continue pause button
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);

        // Set a click listener for the button
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Ignored while running, which prevents a second timer from being started
                // alongside the current one.
                if (!isPaused) {
                    return;
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                // Start animation
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the saved point: paused at 23400 ms, the new timer starts at 23400
                // and shows 23.
                long startTime = timeRemaining;

                // Cancels the old timer and starts a new one from timeRemaining instead of
                // restarting it.
                if (countDownTimer != null) {
                    // Cancels the old instance explicitly, because it may still be scheduled if no
                    // tick has run since the pause.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, so any change there must be
                // made in both places.
                countDownTimer = new CountDownTimer(startTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });


        // Pause button
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);

        // Set a click listener for the button
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set. The timer cancels on its next tick and timeRemaining holds
                // the resume point.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }

            }
        });


        // Izquierda button
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);

        // Set a click listener for the button
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // isCanceled as well as isPaused keeps onStop from scheduling a resume after this
                // activity is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike finishAffinity in onFinish.
                finish();
            }
        });


        // Derecha button
        ImageView buttonRight = (ImageView) findViewById(R.id.right);

        // Set a click listener for the button
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the countdown and opens M11 straight away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF also restarts after returning from
        // another screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its restart logic. This works because onStop set isPaused,
            // which passes the guard in that listener.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown. A user pause or cancel is left as is, and
        // resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than by flag, since no tick should fire while the screen
            // is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of closing the screen.
        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds and shows the exit dialog at once. Only the exit button leaves the
     * routine, and the other two just dismiss, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses the dialog without leaving.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            //listener CERRAR
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            //listener SALIR
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown as cancelled before finishing, so onStop does not set it
                    // up to resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM4.class));
                }
            });

            //listener CONTINUAR
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {

        // Requests a banner with the configured test device id. Load results are not used, since
        // both listener callbacks are empty.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest1);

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
        // Resume the AdView.
        if (mBottomBanner != null){
            // Forwards resume to the ad view. The null check covers a layout without the banner
            // view.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view together with the activity.
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}

/*
 * Runs a 10-second "get ready" countdown before the exercise shown by MainActivity23, and lets the
 * user pause, resume, skip forward or back, or leave the routine. onCreate loads the exercise text
 * and a looping GIF from assets. It hides or loads the ad banner, then starts a CountDownTimer
 * whose onTick updates a seconds label and a progress bar. Every control that interrupts the
 * countdown only sets the isPaused or isCanceled flag; the next tick sees the flag and cancels the
 * timer. The Continue icon builds a new timer from timeRemaining, and onStop/onStart reuse that
 * same click to suspend and resume across backgrounding.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity that shows a timed pause screen between two exercise screens. Its timer, its flags and
 * all of its listeners share the fields below.
 */
public class Pause_23 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (spoken cue) switches.
     * Both switches default to true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds. It is also the divisor that scales the remaining milliseconds
     * to a progress value.
     */
    private int duration;

    private ProgressBar progressBar;

    private TextView textView;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * Name of the preference file that holds the subscription flags. This file is separate from
     * the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Resource strings and asset names for the exercise after this pause (ejercicioName) and the
     * one before it (ejercicio0Name).
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;



    /**
     * Set by any control that interrupts the countdown. The running timer checks it on every tick
     * and cancels itself when it is true.
     */
    private boolean isPaused = false;

    /**
     * Set when the user leaves the screen by skipping or by confirming exit. Like isPaused, it
     * makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds as of the last tick that ran unpaused. The Continue handler builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Currently active timer. The Continue handler replaces it, and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running. onStart then resumes the countdown, so a
     * pause the user chose is not undone by a trip to the background.
     */
    private boolean resumeOnStart = false;

    //Admob

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as the test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Opens the subscription preference file in mode 0 (private) through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Reads a subscription flag by product key. A missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Stores a subscription flag with commit(), which writes the change synchronously.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The previous exercise's name is kept only so the back arrow can announce it.
        ejercicio0Name = getResources().getString(R.string.barra_m2_14);
        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo = "UsZvVJwWlQw";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loading local
        InputStream inputStream = null;
        // Reads the whole GIF asset into memory and hands the bytes to the GIF view. If the asset
        // cannot be opened, the view is left empty and the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {

        }


        // Tints the exercise icon with the red color resource.
        ImageView number = (ImageView)findViewById(R.id.ejer23);
        number.setImageResource(R.drawable.ic_ejercicios);
        number.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //Detalles Botón
        final String titulo = ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Before opening the detail screen, the countdown is marked paused. When onStop
                // runs, it therefore sees a user pause, and returning does not restart the timer;
                // the user must press Continue.
                Intent intent = new Intent(Pause_23.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Admob Banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Comprobar si el usuario esta suscrito a algun producto
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            // Reached when the monthly flag is true. The biyearly and yearly flags are only read
            // inside this branch, and every branch of it hides the banner.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else {
            // No monthly flag was found, so an ad is requested for the bottom banner.
            setUpBottomBanner();

        }


        TextView txtPausa = (TextView) findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String times = "10";

        // Fixed to 10 seconds, so the first timer below runs for 10000 ms.
        duration = Integer.parseInt(times);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees draws its fill mirrored, so the bar drains from the
        // opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Text-to-speech helper, initialised here and used by every spoken cue on this screen.
        ttsManager = new TTSManager();

        //Iniciar La voz
        ttsManager.init(this);

        // duration * 1000 converts seconds to milliseconds (10 * 1000 = 10000).
        long total = duration * 1000;

        //SaberCerrar
        ImageView Cerrar = (ImageView) findViewById(R.id.buttonClose);

        //Abrir dialogo info de giantset
        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        // Shows the giant-set info dialog. The dialog is built and shown inside its constructor,
        // so the reference is not used afterwards. The countdown is paused while the dialog is
        // open.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_23.this);


            }
        });

        // First countdown, created with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(total, 100) {
            //100 means,every 100 mili seconds

            @Override
            public void onTick(long millisRemaining) {

                // Pausing works by checking the flags on each tick. The tick that first sees a
                // flag set cancels the timer and leaves timeRemaining at the value from the tick
                // before.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisRemaining / 1000));

                    // Converts milliseconds to a 0 to 100 scale for a 10-second pause: 10000 / (10
                    // * 10) = 100 at the start, and 5300 / 100 = 53. For the same 5300 ms, the
                    // label shows 5300 / 1000 = 5 seconds.
                    int progress = (int) (millisRemaining / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisRemaining; // Actualizar el tiempo restante

                } else {
                    // Si está pausado o el temporizador ha sido cancelado, detener la cuenta atrás
                    cancel();
                }
            }


            @Override
            public void onFinish() {

                // On completion, the whistle plays unless the "pito" preference is off. The next
                // exercise's name is then queued for speech unless "voz" is off.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    final String ttsQueueEnd = ejercicioName;
                    ttsManager.initQueue(ttsQueueEnd);

                }

                progressBar.setProgress(0);

                // Opens the next exercise with no transition animation.
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity together with the activities below it in the
                // same task. This differs from the skip arrows, which only call finish().
                finishAffinity();

            }
        }.start();



        // The close icon pauses the countdown and asks for confirmation through
        // DialogCerrarRutina.
        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);

        // Pauses the countdown and offers a plain-text store link through the system share
        // chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        ImageView seguir = (ImageView)findViewById(R.id.continuar);
        // Resumes the countdown. onStart also triggers this handler with performClick after the
        // app returns from the background.
        seguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces the resume cue, unless the "voz" preference is off.
                if (sharedPref.getBoolean("voz", true)) {

                    String ttsQueueEnd = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsQueueEnd);

                }

                // Reanudar la cuenta atrás desde el tiempo restante
                gifImageView.startAnimation();
                // Both flags are cleared first; otherwise the new timer's first tick would cancel
                // it again.
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last recorded remaining time. For example, a pause
                // at 5300 ms resumes with a 5300 ms timer.
                long totalTime = timeRemaining;

                // Stops the previous timer so that two timers never update the label and launch
                // the next screen together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer matches the first one in tick handling and completion, except that it
                // starts from totalTime.
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    @Override
                    public void onTick(long millisRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisRemaining / 1000));
                            int progress = (int) (millisRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisRemaining; // Actualizar el tiempo restante
                        } else {
                            // Si está pausado o el temporizador ha sido cancelado, detener la cuenta atrás
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ttsQueueEnd = ejercicioName;
                            ttsManager.initQueue(ttsQueueEnd);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();

            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only stops the GIF, sets isPaused and speaks the pause cue. The timer stops
        // itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ttsQueueEnd = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsQueueEnd);

                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        // The back arrow returns to the previous exercise screen, MainActivity22, without waiting
        // for the countdown.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that any tick still pending cancels the timer instead of
                // running onFinish.
                isPaused = true; // Detener la cuenta atrás
                isCanceled = true; // Cancelar la cuenta atrás

                if (sharedPref.getBoolean("voz", true)) {

                    String ttsQueueEnd = ejercicio0Name;
                    ttsManager.initQueue(ttsQueueEnd);

                }

                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Only this activity finishes, so the back stack below it is kept.
                finish();

            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // The forward arrow skips the rest of the pause and opens the next exercise screen,
        // MainActivity23, right away.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true; // Detener la cuenta atrás
                isCanceled = true; // Cancelar la cuenta atrás

                if (sharedPref.getBoolean("voz", true)) {

                    String ttsQueueEnd = ejercicioName;
                    ttsManager.initQueue(ttsQueueEnd);

                }

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }

        });

    }

    /**
     * Restarts the GIF each time the activity becomes visible.
     */
    @Override
    protected void onStart() {

        super.onStart();

        gifImageView.startAnimation();

        // The flag is cleared before the click so that each background-and-return cycle resumes
        // the countdown once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a countdown that is still running is suspended and marked for auto-resume. A pause
        // the user chose, or a cancelled countdown, stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * The system back action is handled like the close icon: the countdown pauses and the exit
     * dialog is shown.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor. Closing or continuing
     * only dismisses it, and isPaused stays true. The countdown therefore stays stopped until the
     * Continue icon is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //Use the XML layout for the popup
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside touch, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel the timer. This activity is then
                    // finished, and the routine's class screen Clase2ActivityNivel_3 is opened.
                    isCanceled = true;
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            //now that the dialog is set up, it's time to show it
            dialog.show();
        }
    }


    /**
     * Requests a banner ad, marking DEVICE_ID as a test device. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }



    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground. The null check covers an
        // ad view that was never found.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        // Resumes the banner when the activity returns to the foreground.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

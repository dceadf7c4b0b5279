/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise name and an animated GIF
 * from assets, counts down 35 seconds on a text view and a rotated progress bar, then whistles,
 * announces the next exercise by text-to-speech and moves to the Pause_26 screen. Pausing is
 * cooperative: buttons, dialogs and onStop set isPaused or isCanceled, and the running
 * CountDownTimer cancels itself on its next tick, keeping the last unpaused value in
 * timeRemaining. The continue button, also fired from onStart after an interruption, rebuilds the
 * timer from that value. Voice and whistle follow the default preferences, while the ad banner
 * follows subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity25 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also scales the remaining milliseconds into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by pause, info, share, close and back; any of these stops the countdown at
     * its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or exit, so the old timer stops ticking and never
     * reaches onCountdownFinish after this screen is gone.
     */
    private boolean isCanceled = false;

    //Contador
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on each continue press; timeRemaining, just above, holds the
     * milliseconds left at the last unpaused tick and is the start value for that new instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes automatically only in that
     * case and a user pause stays paused.
     */
    private boolean resumeOnStart = false;

    //Video
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken on finish and on the right button.
     */
    String ejercicioNext;

    //GIF
    private GifImageView gifImageView;

    //Ads
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Subs
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in this file, apart from the default preferences that hold the
        // voice and whistle switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so such a user counts as unsubscribed and sees
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear el giro de la actividad
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Video
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";
        ejercicioNext =  getResources().getString(R.string.man_m2_8);
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_02);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF from assets into memory; if the asset can't be read the exception is
        // swallowed, the screen shows no animation and the timer still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView im2 = (ImageView) findViewById(R.id.ejer25);
        im2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout lay_info_image = (LinearLayout) findViewById(R.id.info);
        lay_info_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stopping the GIF and setting isPaused halts the countdown at its next tick; only
                // the continue button resumes it.
                isPaused = true;
                Intent intent = new Intent(MainActivity25.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        //Shared
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 35, so the first timer runs for 35000 ms.
        String s_duration = "35";
        duration = Integer.parseInt(s_duration);

        ImageView info_e = (ImageView) findViewById(R.id.buttonInfoClases);
        info_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before showing the giant-set info dialog; as with the other pauses, the
                // user resumes with continue.
                new DialogInfoGiantSet(MainActivity25.this);
            }
        });

        /*
         * Instantiate the ad banner; hide it if the user is subscribed to
         * any plan, otherwise load the banner
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three plan flags hides the banner; an ad is requested only when all three
        // are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // If the user is subscribed to the monthly, biyearly or yearly plan, hide the banner
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //boton continuar
        ImageView button_continue = (ImageView) findViewById(R.id.continuar);
        button_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The value stored by the last unpaused tick, for example about 20400 ms if the
                // user paused with roughly 20 seconds left.
                long millisInFuture = timeRemaining;
                // Cancelling the previous instance keeps two timers from ticking at once and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350, so 35000 ms gives 100 and 17500 ms gives 50;
                            // the value falls toward 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only while running, so a paused or cancelled timer leaves the
                            // last good value for the next resume.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The pause button does not cancel the timer itself; it stops here on
                            // the first tick after a flag is set, about 100 ms later at most.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so speech is on unless it was switched off; ttsManager
                // is assigned later in onCreate, which has finished before any click can arrive.
                if(sharedPref.getBoolean("voz", true)){
                    String con =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(con );
                }
            }
        });

        //boton pausa
        ImageView button_stop = (ImageView) findViewById(R.id.pausa);
        button_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    String stop =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop );
                }

                // Sets only the flag; the timer cancels itself on its next tick.
                isPaused = true;
            }
        });

        //boton left
        ImageView button_left = (ImageView) findViewById(R.id.left);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String txt =getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(txt + ejercicio);
                }

                // Goes back to Pause_25 with no transition animation; finish removes this screen
                // from the back stack.
                Intent intent = new Intent(MainActivity25.this, Pause_25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //boton right
        ImageView button_right = (ImageView) findViewById(R.id.right);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String txt =getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(txt + ejercicio);
                }

                // Skips the rest of the countdown and opens the same Pause_26 screen as the finish
                // path, but without the whistle.
                Intent intent = new Intent(MainActivity25.this, Pause_26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity25.this);
                gifImageView.stopAnimation();
                // Stays paused while the dialog is up; dismissing it without exiting leaves the
                // countdown stopped until continue is pressed.
                isPaused = true;

            }
        });


        //compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its value drops toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must exist before any click handler speaks; handlers fire only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //timer
        final long milliseconds = duration * 1000;

        // The first run uses the full 35000 ms with 100 ms ticks; its body matches the timer built
        // by the continue button.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible, for example on return from
        // DetailActCls or the share chooser, while the countdown stays paused unless resumeOnStart
        // is set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and speaks
            // the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for auto-resume; one that is already paused or cancelled
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the workout and asks for confirmation through the
        // close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog inside the constructor, so callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the close and continue
            // buttons, leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button save = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cancel = (Button) dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing stops the old timer at its next tick.
                    isCanceled = true;
                    // Exits to Clase2ActivityNivel_3 and ends this screen, discarding the
                    // remaining time.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));

                    dialog.dismiss();
                    finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }

            });
            dialog.show();
        }


    }

    /**
     * Shared by both timers' onFinish; the bar is set to 0 because the last tick can leave a small
     * value above 0, for example 1 at 400 ms left.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // "pito" also defaults to true, so the whistle plays unless it was switched off.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String txt =getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(txt + ejercicio);
        }

        Intent intent = new Intent(MainActivity25.this, Pause_26.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with the test device id above and then loaded; both listener
        // callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Forwards the activity lifecycle to the banner, guarded in case findViewById returned null.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * Releases the banner when the activity is destroyed, which also follows each finish call
     * above.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

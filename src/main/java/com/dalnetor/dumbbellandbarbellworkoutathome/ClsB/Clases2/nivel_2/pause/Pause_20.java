/*
 * Runs a ten-second "get ready" countdown before the next exercise screen, showing that exercise's
 * animated GIF from assets along with pause, continue, previous, next, info, share and close
 * controls. A countdown timer updates the seconds text and a progress bar, and stores the
 * remaining time on every tick. Pausing only sets flags that make the timer cancel itself on its
 * next tick. Continuing builds a new timer from the stored time. When the countdown ends it may
 * play a whistle and speak the exercise name, depending on the "pito" and "voz" preferences, then
 * opens MainActivity20 and closes this task's activities. onStop and onStart suspend and resume a
 * running countdown, and subscribers see no bottom banner ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {


    /**
     * Private preferences file that holds the subscription flags. The sound and voice switches are
     * read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set to pause the countdown: the running timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left for good, so onStop will not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a tick; continue restarts the countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so onStart resumes a countdown the
     * system interrupted but never one the user paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a user without stored flags counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and waits until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * ejercicio0Name is spoken when going back to the previous exercise; ejercicioName is the
     * title and is spoken when moving on.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);


        ejercicio0Name = getResources().getString(R.string.man_m2_5);
        ejercicioName = getResources().getString(R.string.barra_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_4);
        ejercicioGif = "barra_m2_4.gif";
        ejercicioVideo = "lnQN-X_h2qE";



        TextView textTitulo;
        textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before it is handed to the view; if the asset
        // cannot be read, the exception is swallowed and the rest of the screen is still built.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch ( IOException ex ) {

        }

        ImageView image4 = (ImageView) findViewById(R.id.ejer20);
        image4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every visible pixel in the red colour.
        image4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image5 = (ImageView) findViewById(R.id.image);
        image5.setImageResource(R.drawable.clases_b_02);

        // Final copies so the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout layout = (LinearLayout)  findViewById(R.id.info);
        // Stops the animation and pauses the countdown before opening the detail screen. On return
        // the countdown stays paused because isPaused was already true when onStop ran, so the
        // user must tap continue.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // pro or not
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView textView1 = (TextView) findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);
        /* Sound */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Timer */
        String duracion = "10";

        // Countdown length in seconds, fixed at 10.
        duration = Integer.parseInt(duracion);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds gives 10000 ms for the first timer.
        long millisInFuture = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses both the GIF and the countdown before building the info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                // custom dialog

                DialogInfoSuperSet info = new DialogInfoSuperSet(Pause_20.this);
            }
        });


        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Pause works by the timer cancelling itself here, so a flag set in a click
                // handler takes effect at the next tick. timeRemaining keeps the last value from
                // before the pause.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    String str = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(str);
                    // Divides by duration*10, so progress runs from 100 at the start down toward
                    // 0. Example: 7350 ms left gives 7350/100 = 73, and the text shows 7350/1000 =
                    // 7.
                    int resto = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(resto);

                    //Save the remaining time so that it can be used to restart timer in case of pausing
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both switches default to true when the preference has never been set.
                if ( sharedPref.getBoolean("pito", true) == true ) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if ( sharedPref.getBoolean("voz", true) == true ) {
                    String ttsName = ejercicioName;
                    ttsManager.initQueue(ttsName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                // A transition of (0,0) turns off the animation between screens. finishAffinity
                // also closes the activities below this one in the task that share its affinity.
                overridePendingTransition(0,0);
                finishAffinity();
            }

        }.start();



        ImageView buttonclose = (ImageView) findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Asks for confirmation instead of leaving at once, and pauses the countdown while
                // the dialog is up.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



//        Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the countdown because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



//        Continuar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue clears both flags, restarts the GIF and builds a new timer from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {

                if ( sharedPref.getBoolean("voz", true) == true ) {
                    String ttsName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //use the remaining time that was saved while pausing
                long millisInFuture = timeRemaining;

                // With the flags just cleared, the old timer would no longer stop itself on its
                // next tick. Without this cancel, two timers would drive the display and both
                // would reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but it starts from the saved remaining time
                // instead of the full 10000 ms.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            String str = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(str);
                            int resto = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(resto);

                            //Save the remaining time so that it can be used to restart timer in case of pausing
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: optional whistle and voice, then
                    // MainActivity20 with the rest of the task closed.
                    public void onFinish() {
                        if ( sharedPref.getBoolean("pito", true) == true ) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if ( sharedPref.getBoolean("voz", true) == true ) {
                            String ttsName = ejercicioName;
                            ttsManager.initQueue(ttsName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();

            }
        });


        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View V) {

                // Pause only sets the flag; the countdown stops at its next tick and keeps
                // timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if ( sharedPref.getBoolean("voz", true) == true ) {
                    String ttsName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsName);
                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this activity closes.
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true) == true ) {
                    String ttsName = ejercicio0Name;
                    ttsManager.initQueue(ttsName);
                }
                // Goes back to the previous exercise screen, MainActivity19, and finishes only
                // this activity.
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the countdown and goes to MainActivity20 straight away, again
                // finishing only this activity.
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true) == true ) {
                    String ttsName = ejercicioName;
                    ttsManager.initQueue(ttsName);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whether or not the countdown
        // is paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume behaves exactly like a tap,
            // including the spoken prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume; one the user had already
        // paused stays paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {

        // Back opens the close confirmation dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private void setUpBottomBanner() {

        // The request is built with a test device id before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    /**
     * The constructor builds and shows the dialog itself; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside touches dismiss the dialog, like the close and continue buttons.
            // None of these restart the countdown, so the user must tap continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as left so onStop does not schedule a resume, then finishes
                    // and returns to Clase2ActivityNivel_2.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle calls to the AdView so it pauses and resumes with the screen.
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
        // Destroys the AdView with the activity so it is not kept after the screen is gone.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

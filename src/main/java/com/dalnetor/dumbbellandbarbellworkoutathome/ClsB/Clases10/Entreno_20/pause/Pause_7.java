/*
 * Runs a 60-second rest countdown in a workout sequence, showing an exercise's name, looping GIF
 * and background, then plays a whistle and speaks the exercise name before opening MainActivity7.
 * Every control shares two flags, isPaused and isCanceled, which each timer checks on every 100 ms
 * tick; when either is set, the timer cancels itself and keeps the last unpaused remaining time in
 * timeRemaining. The play button builds a fresh timer from that stored time, and onStop/onStart
 * pause and auto-resume through resumeOnStart. Banner ads load unless a stored subscription flag
 * hides them.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single screen whose whole behaviour is wired in onCreate through anonymous listeners; the
 * lifecycle overrides only pause, resume or release the timer, GIF and banner that onCreate sets
 * up.
 */
public class Pause_7 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicio0Name;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the private (mode 0) preference file that holds the subscription booleans; it is
     * separate from the default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /*************** Check Stored Preferences Starts*******************/
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Absent keys read as false, so a device with no stored purchase state shows ads.
        return getPreferenceObject().getBoolean(itemId, false);
    }


    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously and its boolean result is ignored, so a failed write goes
        // unnoticed here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    /*************** Check Stored Preferences Ends *******************/

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress percentage, so it must stay
     * non-zero.
     */
    private int duration;

    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    /**
     * Flags used to handle the pause/resume operation
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Track the time remaining, used to resume the operation
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance every time play is pressed; onStop cancels whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name read here is spoken only by the left arrow, before it opens MainActivity6.
        ejercicio0Name = getResources().getString(R.string.barra_m1_10);
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be opened or read, the exception is swallowed and the screen carries
        // on without an animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        /*CIRCULITO ROJO*/
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        /*IMAGEN BACKGROUND*/
        ImageView clase = (ImageView) findViewById(R.id.image);
        int backgroundEjercicioSelected = R.drawable.clases_b_09;
        clase.setImageResource(backgroundEjercicioSelected);


        /*INFORMATION OF THE EXERCISE*/
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent mainIntent = new Intent(Pause_7.this, DetailActCls.class);
                mainIntent.putExtra("titulo", title);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);
                Pause_7.this.startActivity(mainIntent);


            }
        });
        /*INFORMATION OF THE EXERCISE*/


        // Look up the AdView as a resource and load a request.
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // Visibility depends on the monthly key alone: when it is false the banner loads
        // regardless of the other two keys, and the nested checks only repeat the same GONE.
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


        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationKey = "60";
        int defaultDuration = Integer.parseInt(durationKey);
        // The duration always comes out as 60, because "60" is parsed and the sharedPref value is
        // never read for it.
        duration = defaultDuration;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the
        // remaining percentage falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Multiplied as int before widening, giving 60000 ms for the 60-second default.
        long millisInput = duration * 1000;

        /*INFORMACION DE LAS CLASES*/
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only pauses; the timer stays stopped after the dialog closes until play is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno9(Pause_7.this);

            }
        });
        /*INFORMACION DE LAS CLASES*/



        countDownTimer = new CountDownTimer(millisInput, 100) {

            @Override
            public void onTick(long milliSecondsLeft) {

                // A pause or cancel set anywhere takes effect on the next tick, up to 100 ms
                // later, and timeRemaining keeps the value from the last tick that ran while
                // unpaused.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(milliSecondsLeft / 1000));
                    // Dividing by duration*10 turns milliseconds into a percentage of the full
                    // length; with 60 seconds the divisor is 600, so 30000 ms left gives 50 and
                    // 60000 gives 100.
                    int percentRemaining = (int) (milliSecondsLeft / (duration * 10));
                    progressBar.setProgress(percentRemaining);
                    // update the time remaining so that operation can be resumed
                    timeRemaining = milliSecondsLeft;
                } else {
                    this.cancel();
                }

            }

            @Override
            public void onFinish() {

                // Both sound options live in the default preferences and default to on when never
                // set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence title = ejercicioName;
                    ttsManager.initQueue((String) title);
                }

                progressBar.setProgress(0);
                Intent mainIntent2 = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(mainIntent2);
                Pause_7.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity7 does not return to this rest screen.
                Pause_7.this.finishAffinity();

            }
        }.start();


        /*CONFIRMAR SI DESEA SALIR*/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Opening the exit dialog also pauses the countdown; choosing to stay in the
                // dialog does not resume it.
                new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }

        });
        /*CONFIRMAR SI DESEA SALIR*/



        /*COMPARTIR LA APP*/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before launching the chooser means onStop will not set resumeOnStart, so
                // the countdown remains paused after the share returns.
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                Pause_7.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });
        /*COMPARTIR LA APP*/




        /*PLAY*/
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The spoken prompt plays on every resume, including the automatic resume that
                // onStart triggers with performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res8 = getResources();
                    String st = res8.getString(R.string.sn_weiter);
                    CharSequence title = st;
                    ttsManager.initQueue((String) title);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it immediately.
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick; if no unpaused tick has run since creation,
                // timeRemaining is still 0 and the new timer starts from zero.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer stops two timers from updating the bar and
                    // launching MainActivity7 twice when play is pressed while one is still
                    // running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long milliSecondsLeft) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(milliSecondsLeft / 1000));
                            int percentRemaining = (int) (milliSecondsLeft / (duration * 10));
                            progressBar.setProgress(percentRemaining);
                            // update the time remaining so that operation can be resumed
                            timeRemaining = milliSecondsLeft;
                        } else {
                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Same finish path as the first timer: whistle, spoken name, then
                        // MainActivity7 with no transition animation and the task's stack below
                        // closed.
                        CharSequence title = ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue((String) title);
                        }

                        progressBar.setProgress(0);
                        Intent mainIntent2 = new Intent(Pause_7.this, MainActivity7.class);
                        Pause_7.this.startActivity(mainIntent2);
                        Pause_7.this.overridePendingTransition(0, 0);
                        Pause_7.this.finishAffinity();
                    }
                }.start();


            }
        });
        /*PLAY*/




        /*PAUSA*/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing only sets the flag; the running timer notices it on its next tick and
                // cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources res5 = getResources();
                    String st = res5.getString(R.string.sn_pause);
                    CharSequence title = st;
                    ttsManager.initQueue((String) title);
                }
            }
        });

        /*PAUSA*/




        /*FLECHAS NAVEGACION*/
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well stops the still-running timer at its next tick, so it
                // cannot start MainActivity7 after this screen has moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence title = ejercicio0Name;
                    ttsManager.initQueue((String) title);
                }

                Intent mainIntent2 = new Intent(Pause_7.this, MainActivity6.class);
                Pause_7.this.startActivity(mainIntent2);
                Pause_7.this.overridePendingTransition(0, 0);
                // Unlike the timer's finish path, the arrows call finish, which closes only this
                // activity.
                Pause_7.this.finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence title = ejercicioName;
                    ttsManager.initQueue((String) title);
                }

                Intent mainIntent2 = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(mainIntent2);
                Pause_7.this.overridePendingTransition(0, 0);
                Pause_7.this.finish();
            }
        });
         /*FLECHAS NAVEGACION*/


    }//END ONCREATE


    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch; resumeOnStart is false then, so only the animation starts and
        // the timer already started in onCreate keeps running.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler, so an automatic resume also speaks the resume
            // prompt and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; a countdown paused by the user
        // before leaving stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    /*BACK BUTTON ANDROID*/
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not closed, the countdown pauses
        // and the exit dialog decides.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /*BACK BUTTON ANDROID*/



    private class DialogCerrarRutina {

        /**
         * All work happens in the constructor, which shows the dialog; callers create the object
         * just for that and keep no reference.
         */
        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by tapping outside or pressing back just closes the dialog, leaving the
            // countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonMensajeCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonMensajeCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the timer as cancelled so any tick still delivered before the activity
                    // is gone stops it rather than opening MainActivity7.
                    isCanceled = true;

                    Pause_7.this.finish();


                    // Opens the class screen after finishing this one, so the exit dialog leads
                    // back there instead of to any earlier exercise screen.
                    Intent mainIntent = new Intent(getApplicationContext(), Clase10ActivityEntreno20.class);
                    Pause_7.this.startActivity(mainIntent);

                }
            });


            dialog.show();
        }
    }




    /*AD BANNER*/

    private void setUpBottomBanner() {

        // Load a request into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Called only from onCreate when the monthly flag is false; the listener callbacks are
        // empty and change nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate whether or not an ad loads, so these calls also reach
        // a hidden banner.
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
    /*AD BANNER*/


}//END CLASS

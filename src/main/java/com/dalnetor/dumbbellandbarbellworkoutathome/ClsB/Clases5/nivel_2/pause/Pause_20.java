/*
 * Runs a ten-second rest screen before the twentieth exercise of a level-2 routine, with a
 * countdown, a looping exercise animation, and a bottom ad banner for non-subscribers. onCreate
 * fills the views from string resources and an asset, starts a CountDownTimer, and wires the
 * buttons that pause, resume, skip, go back, share, or ask to close the routine. The timer is
 * never stopped from outside: the buttons and lifecycle callbacks only set isPaused or isCanceled,
 * and the running timer cancels itself on its next tick. Resuming builds a new timer from
 * timeRemaining. When either timer finishes, the app opens MainActivity20 and clears this task's
 * stack with finishAffinity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One Activity holds the whole countdown and its controls. Every click handler and callback shares
 * the isPaused, isCanceled and timeRemaining fields.
 */
public class Pause_20 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView ;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by pause, info, share, close and back. A running timer cancels itself on its next tick
     * when this is true, and only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen (previous, next, or quitting), so a timer still ticking
     * cancels instead of updating views.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop cut off a running countdown, so onStart resumes it; a pause the user
     * chose is not resumed automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file holding the subscription flags. It is separate from the
     * default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";



    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView( R.layout.activity_clase_ejercicio_superset );

        ejercicio0Name = getResources().getString( R.string.man_m8_10);



        ejercicioName = getResources().getString( R.string.man_m8_20);
        ejercicioDesc = getResources().getString( R.string.Desc_man_m8_20);
        // Loaded from the app's assets folder, not from drawable resources.
        ejercicioGif = "man_m8_20.gif";
        ejercicioVideo = "nShd_9VIJBw";

        final TextView ej =  findViewById( R.id.titulo);
        ej.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory before it is handed to the view. If the asset
            // cannot be read, the exception is swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer20 = findViewById( R.id.ejer20);
        ejer20.setImageResource( R.drawable.ic_ejercicios );
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById( R.id.image);
        image.setImageResource( R.drawable.clases_b_05);




        // Final copies of the exercise data let the anonymous click listener pass them to the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout myClickableItem = findViewById( R.id.info );


        myClickableItem.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Begin Clase Ejercicios

                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; the user resumes it with
                // the continue button.
                isPaused = true;

                Intent n = new Intent( Pause_20.this, DetailActCls.class );
                n.putExtra( "titulo", titulo );
                n.putExtra( "desc", desc );
                n.putExtra( "gif", gif );
                n.putExtra( "video", video );
                startActivity( n );

                // End Clase Ejercicios
            }
        } );

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // subscribe
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // ExADS
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //************************************** Clase Cuenta
        TextView textView_2 = findViewById (R.id.textPausa);
        textView_2.setText (R.string.preparate);

        // The whistle and voice switches are read from the default preferences, not from
        // PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest lasts 10 seconds, so the first timer runs for 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty in the opposite direction as the progress
        // falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //************************************** Clase Cuenta

        long   millisInFuture = duration * 1000;



        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet( Pause_20.this);
            }
        });

        // Clase Cuenta
        countDownTimer = new CountDownTimer (millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause actions never stop this timer directly: each sets isPaused or
                // isCanceled, and the next tick (at most 100 ms later) cancels it. timeRemaining
                // keeps the last running tick, so a later resume restarts from that value.
                if ((isPaused == false)&&(isCanceled == false)   ) {

                    textView.setText (String.valueOf (millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100. For
                    // example, 10000 / 100 = 100 at the start and 4350 / 100 = 43 later, while the
                    // label shows 4350 / 1000 = 4.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;

                } else {
                    // El temporizador ha sido cancelado
                    this.cancel();
                }}

            public void onFinish () {


                // Both settings default to true, so a fresh install plays the whistle and speaks
                // the next exercise name.
                boolean playSound = sharedPref.getBoolean ("pito", true);
                if (playSound) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean playVoices = sharedPref.getBoolean ("voz", true);
                if (playVoices) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue (textToSpeak);
                }

                progressBar.setProgress(0);
                // MainActivity20 is the exercise this pause leads into.
                Intent iniciar = new Intent (Pause_20.this, MainActivity20.class);
                startActivity (iniciar);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from the exercise does not return to this pause.
                finishAffinity();

            }
        }.

                start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                // Opening the dialog pauses the timer. Its close and continue buttons only dismiss
                // it, so the countdown stays paused until the continue button on the screen is
                // pressed.
                new DialogCerrarRutina( Pause_20.this );

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        //************************************** Clase Cuenta

        ImageView continuar = findViewById(R.id.continuar);
        // Also clicked from onStart after onStop, so it runs both for the user and for lifecycle
        // resumes.
        continuar.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {


                boolean playVoices = sharedPref. getBoolean("voz", true);
                if (playVoices) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager. initQueue(textToSpeak);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;

                // Continues from the last saved tick. For example, pausing at 6200 ms restarts a
                // 6200 ms timer, whose first ticks show 6 and a progress of 62.
                long millisInFutureReanudar = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the old timer at once, so two timers cannot both reach onFinish and
                    // open the exercise twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFutureReanudar, 100) {
                    public void onTick(long millisUntilFinished) {
                        if ((isPaused == false)&&(isCanceled == false)  ) {


                            textView.setText (String.valueOf (millisUntilFinished / 1000));
                            // Still divides by the full 10-second duration, so the bar keeps the
                            // same 0 to 100 scale after resuming.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;

                        } else {
                            // El temporizador ha sido cancelado
                            this.cancel();
                        }}

                    // The whistle and the voice follow "pito" and "voz" here, as in the first
                    // timer's onFinish.
                    public void onFinish () {

                        boolean playSound = sharedPref.getBoolean ("pito", true);
                        if (playSound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager. initQueue(textToSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent iniciar = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(iniciar);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();



            }
        });
        //************************************** Clase Cuenta

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the timer stops itself within one 100 ms tick and keeps
                // timeRemaining for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean playVoices = sharedPref. getBoolean("voz", true);
                if (playVoices) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager. initQueue(textToSpeak);
                }


            }
        });
        //************************************** Clase Cuenta

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled makes this a departure, so onStop will not flag a resume for
                // a screen that is closing.
                isPaused = true;
                isCanceled = true;

                boolean playVoiced = sharedPref. getBoolean("voz", true);
                if (playVoiced) {
                    // Speaks the previous exercise's name, read in onCreate from a separate
                    // resource, before opening MainActivity19.
                    String textToSpeak = ejercicio0Name;
                    ttsManager. initQueue(textToSpeak);

                }
                Intent nextClass = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(nextClass);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this pause screen leaves the
                // back stack.
                finish();
            }
        });
        //************************************** Clase Cuenta


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to MainActivity20.
                isPaused = true;
                isCanceled = true;

                boolean playSound = sharedPref. getBoolean("voz", true);
                if (playSound) {
                    String textToSpeak = ejercicioName;
                    ttsManager. initQueue(textToSpeak);

                }
                Intent nextClass = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(nextClass);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //************************************** Clase Cuenta


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, including while the
        // countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the same voice cue, flag reset and
            // new timer are used.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a timer that is actually running is stopped here. A user pause or a cancellation is
        // left as it is, so onStart does not undo it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation with the same dialog
        // as the close button.
        new DialogCerrarRutina( Pause_20.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //********************************************* DIALOG
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Touching outside the dialog or pressing back dismisses it, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById (R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new  OnClickListener() {
                @Override
                public void onClick(View View) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new  OnClickListener() {
                @Override
                public void onClick(View View) {

                    // Cancels the countdown before leaving, so a pending tick or finish cannot
                    // open the next exercise after the user quits.
                    isCanceled = true;
                    finish();
                    // Returns to the routine's level screen, started from the application context
                    // after this activity is finished.
                    startActivity (new Intent (getApplicationContext (), Clase5ActivityNivel_2.class));

                }
            });

            continuar.setOnClickListener(new  OnClickListener() {
                @Override
                public void onClick(View View) {
                    dialog.dismiss();
                }
            });



            dialog.show();
        }
    }
    //********************************************* DIALOG

    // Bottom banner
    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant as a test device. The listener
        // callbacks below do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // These calls pass the lifecycle on to the AdView; the null checks only guard against a
        // layout without the banner view.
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
        // Destroy the AdView.

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}

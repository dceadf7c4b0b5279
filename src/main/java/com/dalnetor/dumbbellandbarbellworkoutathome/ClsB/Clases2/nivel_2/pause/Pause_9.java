/*
 * Runs a 70-second rest screen before the next superset exercise. It shows the exercise title and
 * an asset GIF, then counts down in 100 ms ticks that update a seconds label and a rotated
 * progress bar. At the end it can whistle and speak the exercise name, then opens MainActivity9
 * and clears this task's activities. The pause, info, share, close and back actions only set
 * isPaused, and the running timer cancels itself on its next tick. The continue button starts a
 * fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to resume a countdown
 * that was cut short by leaving the screen.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {


private GifImageView gifImageView;
private TextView textView;
private int duration;

private SharedPreferences sharedPref;
public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
private TTSManager ttsManager = null;
/**
 * Polled by every onTick rather than cancelling the timer directly, so a pause takes effect on the
 * next tick, at most about 100 ms later.
 */
private boolean isPaused = false;
/**
 * Set when the screen is left for another exercise or the routine list; it also stops onStop from
 * arming an automatic resume.
 */
private boolean isCanceled = false;
/**
 * Last millisecond value seen by a running tick and the start value for the continue timer; it
 * stays 0 until the first tick runs.
 */
private long timeRemaining = 0;
private CountDownTimer countDownTimer;
/**
 * Set only by onStop when it interrupts a running countdown; onStart consumes it once.
 */
private boolean resumeOnStart = false;
private AdView mBottomBanner;
private ProgressBar progressBar;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * The subscription flags live in this named file, while the "pito" and "voz" switches are read
     * from the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    // get preference setting objects
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor  getPreferenceEditObject() {
        SharedPreferences pref  =      getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key1) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key1, false);
    }

    public void saveSubscribeItemValueToPref(String key1, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        // commit() writes synchronously, so a read right after this call sees the new value.
        edit.putBoolean(key1, value).commit();
    }

    @Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio_superset);

    // # Vorheriges Training
    ejercicio0Name = getResources().getString(R.string.man_m2_9);
    // # Aktuelles Training
    ejercicioName = getResources().getString(R.string.man_m2_9);
    ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
    ejercicioGif  = "man_m2_9.gif";
    ejercicioVideo  = "ZtcHYLIKiho";

    // ----------------------------------------------------------------------------------------------

    // Gif
    TextView nombre = (TextView)findViewById(R.id.titulo);
    nombre.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);

    // If the asset cannot be opened or read, the exception is swallowed and setup continues with
    // an empty GIF view.
    InputStream inputStream = null;

        try {
        inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException e) {
    }


    ImageView ejerPicto = (ImageView)findViewById(R.id.ejer9);
    ejerPicto.setImageResource(R.drawable.ic_ejercicios);
    ejerPicto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    ImageView imageView = (ImageView)findViewById(R.id.image);
    imageView.setImageResource(R.drawable.clases_b_02);

    // Effectively final locals, so the info listener below captures these values as they were at
    // setup.
    String title = ejercicioName;
    String desc = ejercicioDesc;
    String gif = ejercicioGif;
    String video = ejercicioVideo;

    LinearLayout layout8 = (LinearLayout)findViewById(R.id.info);
    layout8.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Setting isPaused before leaving stops the timer on its next tick, and onStop then
            // skips arming resumeOnStart. On return the countdown stays paused until the user
            // presses continue.
            Intent intent = new Intent(Pause_9.this, DetailActCls.class);
            intent.putExtra("titulo", title);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        }
    });


        // ----------------------------------------------------------------------------------------------
        /**
         * Get Banner Views
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // §Banner  @ pro version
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

        // ----------------------------------------------------------------------------------------------

        TextView textPause = (TextView)findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
        // ----------------------------------------------------------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_9.this);
        // Rest length in seconds; the tick code and the progress formula both divide by this
        // value.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress value drains from the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // ----------------------------------------------------------------------------------------------
        if (ttsManager == null) {
            ttsManager = new TTSManager();
            ttsManager.init(this);
        }

        // 70 seconds becomes 70000 ms for the timer.
        long time = 1000L * duration;
        // ----------------------------------------------------------------------------------------------

        // dialog info super set
        ImageView layout3 = (ImageView)findViewById(R.id.buttonInfoClases);
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The dialog path only pauses; nothing here resumes the countdown when the dialog
                // goes away.
                isPaused = true;
                DialogInfoSuperSet info = new DialogInfoSuperSet(Pause_9.this);
            }
        });
        // -----------------------------------------------------------------------------------------

        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // Check the flag in onTick() and do necessary actions

                if (isPaused || isCanceled) {
                    // Cancel the timer
                    cancel();
                } else {
                    // Integer division truncates, so 69950 ms shows as 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 (700 ms per step), so 70000 ms gives 100, 35000
                    // gives 50 and 0 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);


                    // Only written while running, so after a pause it holds the value from the
                    // last unpaused tick.
                    timeRemaining = millisUntilFinished;
                }


            }

            public void onFinish() {
                // Call the next activity
                // Ton spielen

                if(sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true))
                {
                    String nextEx = ejercicioName;
                    // Hands the upcoming exercise name to the speech helper before the screen
                    // changes.
                    ttsManager.initQueue(nextEx);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task with the same affinity, so
                // Back from MainActivity9 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        // -----------------------------------------------------------------------------------------

        // Cerrar rutina
        ImageView closeB = (ImageView)findViewById(R.id.buttonClose);
        closeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference needs to be kept;
                // the countdown pauses while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Compartir con amigos
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens means onStop will not arm an automatic resume
                // when the share target takes over.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // -----------------------------------------------------------------------------------------

       // Continuar: resume the countdown from the remaining time
       ImageView restart = findViewById(R.id.continuar);
       restart.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (sharedPref.getBoolean("voz", true)) {
                String nextEx = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(nextEx);
            }

            gifImageView.startAnimation();

            isPaused = false;
            isCanceled = false;

            // The value is read after the flags are cleared. Once the old timer is cancelled, no
            // other code writes timeRemaining before the new timer's first tick.
            long timeR =timeRemaining;


            // The live timer is cancelled first, so this new timer takes over the countdown
            // from the stored remaining time.
            if (countDownTimer != null) {
                // The flags were just cleared, so an old timer that is still live would stop
                // cancelling itself, and two timers would drive the label and both reach onFinish.
                countDownTimer.cancel();
            }
            // Progress still divides by the full duration, so a resume at 35000 ms starts the bar
            // at 50 rather than refilling it.
            countDownTimer = new CountDownTimer(timeR, 100) {
                      public void onTick(long millisUntilFinished) {
                          // Check the flag in onTick() and do necessary actions

                          if (isPaused || isCanceled) {
                              // Cancel the timer
                              cancel();
                          } else {
                              textView.setText(String.valueOf(millisUntilFinished / 1000));
                              int progress = (int) (millisUntilFinished / (duration * 10));
                              progressBar.setProgress(progress);
                              timeRemaining = millisUntilFinished;
                          }
                      }

                      // This finish path plays the whistle if "pito" is on and speaks the next
                      // exercise if "voz" is on. It then opens the same next screen as the first
                      // timer.
                      public void onFinish() {
                          // Call the next activity
                          if(sharedPref.getBoolean("pito", true))
                          {
                              SoundPool.playWhistle(getApplicationContext());
                          }
                          if (sharedPref.getBoolean("voz", true)) {
                              String nextEx = ejercicioName;
                              ttsManager.initQueue(nextEx);
                          }

                          progressBar.setProgress(0);

                          Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                          startActivity(intent);
                          overridePendingTransition(0, 0);
                          finishAffinity();
                      }
                  }.start();
              }
        });

        


        // ----------------------------------------------------------------------------------------------

        ImageView myImageView = (ImageView)findViewById(R.id.pausa);
        myImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only stops the GIF and flags the pause; the timer object is left for its own
                // next tick to cancel.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String nextEx = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextEx);
                }
            }
        });


        // ---------------------------------------------------------------------------------------------------
        // - < Vorheriges Training
        ImageView myImageView00 = (ImageView)findViewById(R.id.left);
        myImageView00.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not schedule a resume for
                // a screen that is being finished.
                isPaused = true;
                isCanceled = true;


                if(sharedPref.getBoolean("voz", true)) {
                    String nextEx = ejercicio0Name;
                    ttsManager.initQueue(nextEx);
                }


                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike the timer's finishAffinity(), so only this activity
                // closes.
                finish(); // exit
            }
        });

        // Nächstes Training >
        ImageView myImageView01 = (ImageView)findViewById(R.id.right);
        myImageView01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to MainActivity9, speaking the
                // same name the timer's finish path would.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String nextEx = ejercicioName;
                    ttsManager.initQueue(nextEx);
                }



                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); // exit
            }
        });

}
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself is still paused.
        gifImageView.startAnimation(); // Playing the gif image at start
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue click, which also speaks the continue phrase when
            // "voz" is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the countdown was actually running. Screens left through the pause, info,
        // share or close actions stay paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because isPaused alone would let a tick still arrive while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Pausing the gif image at stop
    }

    @Override
    public void onBackPressed() {
         // Back never closes the screen directly; it opens the close-routine dialog and pauses the
         // countdown.
         DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the close-routine dialog entirely in its constructor; its buttons
     * reach the outer activity's flags and navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog, and the countdown stays paused, as it
            // does with the X and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismissing does not resume the timer; the user must press the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish() so the following onStop leaves
                    // resumeOnStart unset.
                    isCanceled = true;
                    finish();
                    // The routine list is started right after finish(); the activity can still
                    // start it because it stays valid until it is destroyed.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));

                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }


    }

    /**
     * Get The Admob Banner On Bottom
     */
    private void setUpBottomBanner() {
        // Marks the listed device as a test device so it receives test ads from the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events change nothing on this screen.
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
        // Forwards the activity lifecycle to the banner; the null check covers a layout without
        // the banner view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner here pairs with the resume call in onResume.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}

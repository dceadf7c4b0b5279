/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise's title, header image
 * and looping GIF, counts down 20 seconds with a number and a progress bar, and then opens the
 * next step's activity. The countdown, the pause and resume buttons, the lifecycle callbacks and
 * the dialogs all coordinate through the shared isPaused, isCanceled and timeRemaining fields. A
 * running timer cancels itself on its next tick once either flag is set, and resuming builds a
 * fresh timer from timeRemaining. Voice cues and the whistle depend on default preferences, while
 * subscription flags in a separate preference file decide whether the ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.Clase6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.DialogInfoClases6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity{

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private boolean isPaused = false; // flag to check if countdown is paused
    private boolean isCanceled = false; // flag to check if countdown is cancelled
    /**
     * Milliseconds left on the countdown, saved only on ticks that run while neither flag is set.
     * Resuming restarts from this value, so it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise texts and asset names, filled in onCreate and reused by the detail screen and the
     * spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, which means "not subscribed".
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // Setting the flag makes the running timer cancel itself on its next tick,
                        // so the countdown stays frozen while the info dialog is open.
                        isPaused = true;
                        DialogInfoClases6Nivel1Entreno3 dialogInfo = new DialogInfoClases6Nivel1Entreno3(M6.this);
                    }
                });

        ejercicioName =  this.getResources().getString(R.string.z73);
        ejercicioDesc =  this.getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext =  this.getResources().getString(R.string.z102);

        /* CABECERA */
        ImageView imageCabecera = (ImageView) findViewById(R.id.image);
        imageCabecera.setImageResource(R.drawable.clases_06);

        /* TITULO EJERCICIO */
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


          /* GIF IMAGE */
          gifImageView = (GifImageView) findViewById(R.id.gifImageView);
          try {
              // The whole GIF asset is read into memory before it is handed to the view. If
              // reading fails, the catch leaves the view without an animation and the step still
              // runs.
              InputStream inputStream = getAssets().open(ejercicioGif);
              byte[] bytes = IOUtils.toByteArray(inputStream);
              gifImageView.setBytes(bytes);
              gifImageView.startAnimation();
          } catch (IOException e) {
          }

        // Final snapshots of the exercise texts that the anonymous click listener below can
        // capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo ;

        /* IMAGEN EJERCICIO */
        ImageView ejercicioImg = (ImageView) findViewById(R.id.ejer6);
        ejercicioImg.setImageResource(R.drawable.ic_tool_8);

          /* DETAILS */
        LinearLayout description = (LinearLayout) findViewById(R.id.info);
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* DETAIL */
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the title, description, GIF asset name and video id under
                // these four extra keys.
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, and both
        // default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Duration */
        duration = Integer.parseInt("20");

        /* ADS BANNERS */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //show / hide Ads for subscription
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // If any one of the three subscription flags is set, the banner is hidden and no ad
            // request is made. Only when all three are false is the banner loaded.
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            /*ADS BANNER*/
            setUpBottomBanner();
        }

        //Resume And Stop The Countdown timer.

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume: both flags are cleared before the new timer starts, because its first
                // tick would otherwise cancel it at once.
                gifImageView.startAnimation();
                isPaused = false; // reset the paused flag
                isCanceled = false; // reset the canceled flag
                long remainingTime = timeRemaining; // get the remaining time
                // start the timer with the remaining time
                if (countDownTimer != null) {
                    // Stops the old timer first so that two timers never tick into the same
                    // fields.
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved remaining time. For example, a countdown
                // paused at 12300 ms restarts from 12300.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms gives 100, 10000 ms
                            // gives 50 and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // save the remaining time
                        } else {
                            // This is how a pause takes effect: the timer stops itself on the
                            // first tick after a flag is set, and the last saved timeRemaining is
                            // kept.
                            cancel(); // cancel the timer if paused or canceled
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = M6.this.getResources().getString(R.string.sn_weiter);
                    // Speaks the resume phrase only when voice is enabled.
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M6.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Setting the flag is enough to stop the countdown, because the timer's next tick
                // sees it and cancels.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // set the paused and canceled flags to true
                isPaused = true;
                // Setting both flags keeps the old timer from updating the screen or finishing
                // while the activity is being replaced.
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M6.this.getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(pausa + ejerName);
                }
                // Goes to the P6 step with no transition animation and removes this screen from
                // the back stack.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // set the paused and canceled flags to true
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M6.this.getResources().getString(R.string.pausa);
                    String ejerName = ejercicioNext;
                    ttsManager.initQueue(pausa + ejerName);
                }
                // Skips ahead to P7, the same activity the countdown opens when it finishes on its
                // own.
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the returned object is not
                // needed. The countdown is paused as well.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Stops the countdown and offers a fixed text link through the system
                        // share chooser.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND); // Create an intent to share the URL
                        String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                        M6.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        //progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        //timer
        textView = (TextView) findViewById(R.id.timer);

        //sound speech
        ttsManager = new TTSManager();
        // Initialised here, before any click listener can fire, because the listeners call
        // initQueue on it.
        ttsManager.init(this);

        // 20 seconds becomes 20000 ms. The product is computed as an int and then widened to long.
        long durationCorregida = duration * 1000;
        //Starting to Countdown
        countDownTimer = new CountDownTimer(durationCorregida, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update the textView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is built, with nothing for the user to tap
        // first.
        countDownTimer.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's logic: it clears the flags, restarts from timeRemaining
            // and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming. A user-paused or
        // cancelled one stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            // The constructor builds the dialog, wires its buttons and shows it, all in one step.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until the
                    // resume button is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving marks the countdown cancelled, clears every activity in this task,
                    // and then opens the Clase6Nivel1Entreno3 screen.
                    isCanceled = true;
                    finishAffinity(); // Close all activities
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public void onBackPressed() {
        // Back opens the leave-routine dialog and pauses the countdown instead of finishing the
        // activity.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // Sets the bar to 0 explicitly, because the last tick may have left it at 0 or 1.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Plays the whistle when "pito" is on, which is the default when the setting was never
            // saved.
            SoundPool.playWhistle(getApplicationContext());
        }
        //voz
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = M6.this.getResources().getString(R.string.pausa);
            String eName = ejercicioNext;
            // Announces the next exercise by joining the rest phrase and its name.
            ttsManager.initQueue(pausa + eName);
        }

        // Moves on to the P7 step without a transition animation and finishes this screen.
        final Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call super, so ad loading and closing do not change this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Forwards lifecycle events to the banner. The null checks cover the case where the
            // banner view was not found.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

/*
 * A ten-second "get ready" countdown runs before one exercise of a giant-set workout, showing the
 * exercise title, its looping GIF from assets and a shrinking progress bar. A CountDownTimer ticks
 * every 100 ms and keeps the time left in timeRemaining. When it ends, an optional whistle and
 * spoken exercise name play, then MainActivity23 opens. The pause, info, share, close and back
 * actions set isPaused, and the next tick cancels the timer; continue builds a new timer from
 * timeRemaining. The left and right arrows set isCanceled and jump to MainActivity22 or
 * MainActivity23, and onStop and onStart pause and resume a running countdown across the activity
 * going out of view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Exercise texts and asset names set in onCreate; the listeners and timer callbacks read them
     * later.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the starting milliseconds and scales the progress
     * value.
     */
    private int duration;


    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Each timer tick reads isPaused and isCanceled and cancels itself if either is set, so they
     * act as the stop signal for whichever timer is running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart restarts it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is private mode, so only this app reads the "MyPrfDB" file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An unset flag reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    /**
     * commit() writes to disk synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /*AdMob test device id*/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Builds the screen, wires every button and starts the first countdown. All the listeners
     * share the pause flags and the countdownTimer field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_16);
        ejercicioName = getResources().getString(R.string.man_m1_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // drop the ball
        }
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer23);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // tint the icon red
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);
        // detalless ejercicios
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoView = (LinearLayout) findViewById(R.id.info);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the detail screen pauses the countdown; it only restarts when continue
                // is pressed or through onStop/onStart.
                gifImageView.stopAnimation();
                // set the flag on the pause state (true or false)
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is false an ad is requested whatever the
        // other two flags hold, and when it is true the banner is hidden.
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

        // pausa.................
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both
        // count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // fill it backwards, so it is filled at start
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds times 1000 gives 10000 ms for the first timer.
        long mili = duration * 1000;

        // boton info ejercicios
        ImageView dialog = (ImageView) findViewById(R.id.buttonInfoClases);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // set the flag on the pause state (true or false)
                isPaused = true;

                // The constructed object is not kept; only the pause flag set above affects the
                // countdown.
                DialogInfoGiantSet showClaseEjercicio = new DialogInfoGiantSet(Pause_23.this);
            }
        });

        // Ticks every 100 ms. The cancel inside onTick means a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(mili, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7500 ms left gives progress 75 and
                    // the text shows 7. This assumes a 0 to 100 bar.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that were not cancelled, so it holds the last time shown
                    // on screen.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empties the bar, since the last tick may have left a small value.
                progressBar.setProgress(0);

                Intent es = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(es);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from MainActivity23 does not return here.
                finishAffinity();

            }

        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing first keeps the countdown
                // from finishing behind it.
                DialogCerrarRutina dialogoSalir = new Pause_23.DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                // set the flag on the pause state (true or false)
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown the same way as the other overlays.
                gifImageView.stopAnimation();
                // set the flag on the pause state (true or false)
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        ImageView continuar_ = (ImageView) findViewById(R.id.continuar);
        continuar_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the continue phrase only when voice prompts are enabled.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // set the flag on the pause state (false)
                isPaused = false;
                isCanceled = false;

                // Stops any timer still running so that two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved time. For example, pausing at 6300 ms gives
                // a new 6300 ms run whose progress resumes near 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // Same finish path as the first timer: whistle, spoken name, then
                        // MainActivity23 with no transition animation.
                        Intent es = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(es);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();


            }
        });


        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pausing only sets the flag; the running timer cancels itself on its next tick
                // and timeRemaining keeps the value to resume from.
                gifImageView.stopAnimation();
                // set the flag on the pause state (true or false)
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // set the flag on the pause state (true or false)
                isPaused = true;
                // isCanceled keeps onStop from scheduling a resume for a countdown the user left
                // on purpose.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to MainActivity22 and speaks ejercicio0Name. finish() removes only
                // this activity.
                Intent left = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead cancels the countdown and opens MainActivity23 at once without
                // the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent right = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(right);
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
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, so the resumed run also speaks the continue
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled is left alone, so going out of view
        // never resumes a pause the user chose.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of leaving, and pauses the countdown while it shows.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogoSalir = new Pause_23.DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        // set the flag on the pause state (true or false)
        isPaused = true;
    }


  /**
   * Exit confirmation dialog. Closing or continuing only dismisses it and leaves the countdown
   * paused; exiting cancels it and opens Clase12ActivityEntreno1.
   */
  private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close icon.
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button salir = (Button) d.findViewById(R.id.buttonSalir);
            Button continuar = (Button) d.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    d.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown cancelled so the timer and onStop treat it as finished.
                    isCanceled = true;

                    Pause_23.this.finish();
                    Intent cerraractivity = new Intent(getApplicationContext(), Clase12ActivityEntreno1.class);
                    startActivity(cerraractivity);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    d.dismiss();
                }
            });

            d.show();

        }

    }


    /**
     * Builds and loads the bottom banner ad. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Do Nothing
                    }

                    @Override
                    public void onAdClosed() {
                        // Do Nothing
                    }
                }
        );
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The banner's pause, resume and destroy follow the activity lifecycle. The null checks
        // cover the callbacks when onCreate did not reach the banner lookup.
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
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}

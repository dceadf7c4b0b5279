/*
 * Runs a 60-second rest countdown that shows the next exercise's title, looping gif and info link,
 * then moves on to MainActivity20. onCreate wires everything: a CountDownTimer ticks every 100 ms,
 * updating the seconds text and progress bar and recording timeRemaining. Pausing actions only set
 * isPaused or isCanceled, and the next tick then cancels the timer. The continue button builds a
 * fresh timer from timeRemaining. onStop and onStart pause a running countdown and resume it
 * later, and the bottom ad banner follows the activity lifecycle and is loaded only when the
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {


    /**
     * Shows whole seconds left; the timer's onTick writes it.
     */
    TextView textView;
    ProgressBar progressBar;
    /**
     * Countdown length in seconds, set once in onCreate. It is also the divisor base for the
     * progress calculation, so changing it keeps the bar scaled correctly.
     */
    private int duration;
    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (speech) switches, both
     * defaulting to true. These are separate from the PREF_FILE store that holds subscription
     * flags.
     */
    SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set by every action that stops the countdown. The timer cannot be paused in place, so the
     * next onTick sees this flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen. Unlike isPaused alone, it also stops onStop from
     * scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE. Subscription flags live in this named file, not in the default
     * preferences used for sound settings.
     */
    private SharedPreferences  getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //********* get  Editor object of shared preferences *******************//
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //********* Check if Specific item is purchased or not *******************//
    public boolean getSubscribeItemValueFromPref(String subscribeItemKey) {
        // Missing keys read as false, so a device that never stored a purchase counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(subscribeItemKey, false);
    }
    //******** Store Specific item purchased or not in shared preferences *************//
    public void saveSubscribeItemValueToPref(String subscribeItemKey, boolean value) {
        // commit() writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(subscribeItemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, which also keeps an orientation change from recreating the activity
        // and restarting the countdown from its full length.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

         ejercicio0Name = getResources().getString(R.string.barra_m3_17);
         ejercicioName = getResources().getString(R.string.barra_m3_17);
         ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
         ejercicioGif = "barra_m3_17.gif";
         ejercicioVideo = "nh_IOBlX3cA";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

                gifImageView = (GifImageView) findViewById(R.id.gifImageView);

                try {
                    // The whole asset is read into memory because the gif view takes a byte array
                    // rather than a stream.
                    byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                    gifImageView.setBytes(bytes);
                    gifImageView.startAnimation();
                } catch (IOException ex) {}

        ImageView ejercicioTexto = (ImageView)findViewById(R.id.ejer20);
        ejercicioTexto.setImageResource(R.drawable.ic_ejercicios);
        ejercicioTexto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView = (ImageView) findViewById(R.id.image);

        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies are what the info listener below captures and sends as "titulo", "desc",
        // "gif" and "video" extras to DetailActCls.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Leaving for the detail screen pauses the countdown; it stays paused until
                // continue is pressed or onStop/onStart resume logic applies.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_20.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; whenever that flag is true the
        // banner is hidden regardless of the other flags.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);

        String textocont = getResources().getString(R.string.preparate);

        textPausa.setText(textocont);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "60";

        duration=Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the decreasing progress value drains from
        // the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);



        // With duration 60 this is 60000 ms, the initial countdown length.
        long aDay = duration*1000;

        ImageView buttongInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttongInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the info dialog pauses the countdown like the other overlay actions; the
                // dialog does not resume it.
                new DialogInfoClase9Entreno13(Pause_20.this);
            }
        });


        // Ticks every 100 ms so the progress bar moves smoothly while the text changes once per
        // second.
        countDownTimer = new CountDownTimer(aDay, 100) {
            @Override
            public void onTick(long millisUntilFinished) {


                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration*10 turns milliseconds into a 0–100 share of the full
                    // length: with duration 60, 60000/600 = 100 and 30000/600 = 50.
                    int process = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(process);
                    // remember the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how a pause takes effect, at most 100 ms
                    // after the flag is set.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {


                // The whistle and spoken name announce the next exercise before the screen
                // changes.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());


                if (sharedPref.getBoolean("voz", true)) {
                    String msgData = ejercicioName;
                    ttsManager.initQueue(msgData);
                }

                progressBar.setProgress(0);
                Intent intent6 = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent6);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity20 does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog only offers leaving or dismissing, so the countdown is paused
                // here and stays paused if the user dismisses it.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                // Sharing leaves for a chooser, so the countdown is paused first.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonTimer = (ImageView) findViewById(R.id.continuar);
        buttonTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Speech runs before resuming, so the spoken cue is queued as the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String msgData = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msgData);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remembered tick. The earlier timer is cancelled first. If
                // nothing has ticked yet, timeRemaining is still 0.
                long aDay = timeRemaining;
                // Cancelling the previous timer stops two timers from ticking and writing
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(aDay, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the original duration, so a resumed countdown continues the bar
                            // from its current level instead of refilling it.
                            int process = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(process);
                            // remember the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();

                        }
                    }

                    // Like the first timer's finish, this one plays the whistle and speaks the
                    // exercise name as "pito" and "voz" say.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msgData = ejercicioName;
                            ttsManager.initQueue(msgData);
                        }

                        progressBar.setProgress(0);
                        Intent intent6 = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent6);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pausing only sets the flag; the running timer stops itself on its next tick, and
        // timeRemaining keeps the last value for continue.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {




                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msgData = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msgData);
                }
            }
        });




        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both flags are set so the running timer cancels itself and onStop does not
                // schedule a resume for an activity being finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msgData = ejercicio0Name;
                    ttsManager.initQueue(msgData);
                }

                // Going back to the previous exercise uses finish rather than finishAffinity, so
                // activities below this one stay in the task.
                Intent intent0 = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent0);
                overridePendingTransition( 0, 0);
                finish();


            }
        });

        // Skipping the rest jumps straight to MainActivity20 without the whistle, speaking only if
        // "voz" allows it.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msgData = ejercicioName;
                    ttsManager.initQueue(msgData);
                }

                Intent intent6 = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent6);
                overridePendingTransition( 0, 0);
                finish();


            }
        });

    }



    @Override
    protected void onStart() {
        super.onStart();
        // The gif is restarted on every start because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its resume path, including rebuilding the timer
            // from timeRemaining and the spoken cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets an automatic resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Building the object shows the dialog immediately; no reference is needed afterwards because
     * the listeners hold the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById( R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById( R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById( R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // isCanceled stops any pending tick and keeps onStop from scheduling a resume
                    // while the activity finishes.
                    isCanceled = true;

                    finish();
                    // Starting the routine screen after finish is still valid, because finish only
                    // schedules this activity's removal.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
                }
            });


            // Dismissing leaves the countdown paused; the user must press continue to restart it.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    }
            });

            dialog.show();
        }
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never closes the screen directly; it always
        // goes through the close dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    private void setUpBottomBanner() {

        // The device id marks requests from that device as test requests for the ads library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity so it does not refresh while the
            // screen is not visible.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the banner with the activity releases its resources after the activity
            // ends.
            mBottomBanner.destroy();
        }
    }



}

/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds with a text readout and a progress bar,
 * and then moves on to P11. Pausing works through flags: isPaused and isCanceled make the next
 * tick cancel the running timer, and timeRemaining keeps the last ticked value so the continue
 * button can build a fresh timer from it. onStop and onStart use resumeOnStart to pause a running
 * countdown while the screen is hidden and to restart it on return. Voice cues depend on the
 * default preference flag voz, the whistle on pito, and the bottom ad banner on a subscription
 * flag kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised near the end of onCreate; every voice cue goes through initQueue on
     * it.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. It sets the first timer's length (duration * 1_000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private TextView textView;
    /**
     * ejercicioNext is the name spoken when moving forward, and ejercicioVideo is only handed to
     * the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Set by every action that interrupts the workout; a tick that sees it true cancels its own
     * timer instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog; like isPaused it stops
     * ticks, and only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick. It stays 0 until the first tick and is the
     * start value of the timer that continuar builds.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this file, apart from the default preferences read into
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean flag){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before returning.
        editor.putBoolean(key, flag).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //dialog info clases
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused cancels the countdown at its next tick;
                // closing the info dialog does not resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno12(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        //seteo imagen
        ImageView iImage = findViewById(R.id.image);
        iImage.setImageResource(R.drawable.clases_05);

        TextView iTitle = findViewById(R.id.titulo);
        iTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous click listener below can capture them.
        final String  titu = ejercicioName;
        final String  des = ejercicioDesc;
        final String  gif = ejercicioGif;
        final String  video = ejercicioVideo;

        //seteo imagen de ejercicios
        ImageView iEjer = findViewById(R.id.ejer10);
        iEjer.setImageResource(R.drawable.ic_tool_8);

        //detail
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(M10.this, DetailActCls.class);
                intent1.putExtra("titulo",titu);
                intent1.putExtra("desc",des);
                intent1.putExtra("gif",gif);
                intent1.putExtra("video",video);
                startActivity(intent1);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40, which gives a 40 000 ms countdown.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true and loaded only when it is false.
        // The biyearly and yearly checks run only inside that branch and repeat the same GONE
        // call.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining. It clears both flags first so the new timer's ticks
                // are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Create a new CountDownTimer with the updated remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built with 100 ms ticks from the saved time; paused at 23 450 ms left, the new
                // timer counts down from 23 450.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the timer text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is millisUntilFinished / (duration * 10). With 40 s the
                            // divisor is 400, so 40 000 ms gives 100, 23 450 gives 58, and the
                            // value falls toward 0.
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled state makes the timer stop itself here, leaving
                            // timeRemaining at its previous value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so cues play unless the user has switched them off.
                if (sharedPref.getBoolean("voz", true )) {
                    @SuppressLint("ResourceType")
                    String word =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(word);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true )) {
                    @SuppressLint("ResourceType")
                    String word =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(word);
                }
                // The timer is not cancelled here but on its next tick, once it sees the flag.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that any further tick of the running timer cancels it
                // instead of writing to the views of a finishing screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true )) {
                    String word =  getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(word + nombre);
                }

                // Goes back to P10 with no transition animation and finishes this screen so it is
                // not left on the back stack.
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true )) {
                    String word =  getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(word + nombre);
                }

                // Same forward move to P11 that onCountdownFinish makes when time runs out.
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR RUTINA
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm dialog and pauses; dismissing the dialog leaves the countdown
                // paused.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text ACTION_SEND wrapped in a chooser; the countdown is still paused when
                // the user comes back.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is drawn from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        // textView and progressBar must be assigned before the timer below starts, because every
        // tick writes to them.
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before any click can reach the cue code in the listeners above.
        ttsManager.init(this);

        // Start the CountDownTimer
        countDownTimer = new CountDownTimer(duration * 1_000, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if paused or canceled
                if (!isPaused && !isCanceled) {

                    // Update the timer text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Same scale as in the continuar timer: 100 at the start, down toward 0.
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancel the timer
                    cancel();
                }
            }

            public void onFinish() {
                // Timer finished

                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first one after onCreate, and onStop stops the GIF
        // again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the restart clears both flags and builds a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user already paused stays paused
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for a tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so the back key opens the close dialog instead of
        // leaving.
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirm dialog for ending the routine, built and shown as soon as it is constructed. It
     * reads and writes the outer activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown resumes only through the screen's continuar
                    // button.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops further ticks. finishAffinity closes this task's
                    // activities, and then C5N3E12 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: the dialog goes away and the workout stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer. It clears the bar, plays the whistle if pito is on,
     * announces the next exercise if voz is on, and moves forward to P11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true )) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true )) {
            String word =  getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(word + nombre);
        }

        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //BOTTOM banner
    private void setUpBottomBanner() {
        // Only called when the monthly subscription flag is false.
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

    @Override
    public void onResume() {
        super.onResume();
        // Pauses and resumes the banner with the activity whether or not an ad has been loaded
        // into it.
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
        // Copied to a local before the null check and the destroy call.
        final AdView mBottomBanner = this.mBottomBanner;
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF from assets and a 40-second countdown, then moves on to the P13 screen when time runs out.
 * State is shared through the isPaused and isCanceled flags: buttons and lifecycle callbacks set
 * them, and every timer tick reads them and cancels its own timer when either is set. The last
 * tick's value is kept in timeRemaining so the continue button can build a fresh timer from that
 * point. Voice prompts and the whistle depend on settings in the default preferences, while the
 * banner ad is hidden if any of three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    /**
     * Shown views are looked up once in onCreate; the timer callbacks and click listeners use
     * these fields afterwards.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. The countdown is built from duration * 1000 ms, and the progress
     * value is derived by dividing by duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close, back and forward; the running timer sees it on its
     * next tick and cancels itself, leaving timeRemaining at the last stored value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen; only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; stays 0 until the first tick
     * runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;


    /**
     * Separate from the default preferences used for the "voz" and "pito" toggles; this file holds
     * the subscription booleans.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Any key that was never saved reads as false, which means not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno16 info = new DialogInfoClases6Nivel2Entreno16(M12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);


        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] b;
            // The whole GIF is read into memory before being handed to the view; on IOException
            // the catch leaves the view without an image and the screen carries on.
            b = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(b);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies that the detail listener below passes as the titulo, desc, gif and video
        // extras.
        final String tituloOnclick = ejercicioName;
        final String descOnclick = ejercicioDesc;
        final String gifOnclick = ejercicioGif;
        final String videoOnclick = ejercicioVideo;

        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout f = (LinearLayout)findViewById(R.id.info);
        f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this,DetailActCls.class);
                intent.putExtra("titulo",tituloOnclick);
                intent.putExtra("desc",descOnclick);
                intent.putExtra("gif",gifOnclick);
                intent.putExtra("video",videoOnclick);
                startActivity(intent);
            }
        });


        // Default preferences store the sound settings; "voz" (voice) and "pito" (whistle) are
        // both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 40 seconds, which the timer below turns into 40000 ms.
        duration = Integer.parseInt("40");

        final ImageView buttonAtras = (ImageView)findViewById(R.id.left);
        final ImageView buttonForward = (ImageView)findViewById(R.id.right);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly subscription flags hides the banner; only
        // when all three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last stored tick rather than from the full duration, so a pause
                // at 23400 ms picks up from 23400 ms.
                long remainingTime = timeRemaining; // in milliseconds

                // Cancels the previous timer first so that two timers never tick at the same time
                // when continue is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto a 0–100 scale for a 40-second exercise:
                            // 40000 / 400 = 100 at the start, 20000 / 400 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz",true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer stops on its next tick, which is up to 100
                // ms later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;

            }
        });

        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick that still arrives cancels the timer instead of
                // updating views or calling onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String pause = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // Announces the current exercise name, while the forward button announces the
                    // next one.
                    ttsManager.initQueue(pause + nombre);
                }
                // Goes to the previous step with no transition animation and finishes this screen
                // so it does not stay on the back stack.
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String pause = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pause + nombre);
                }
                // Skipping ahead follows the same path as a finished countdown, except that the
                // whistle does not play.
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from inside its constructor, so no reference needs to be
                // kept.
                DialogCerrarRutina modal = new DialogCerrarRutina(M12.this);

                // Dismissing the dialog does not resume anything; the countdown stays paused until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView)findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its direction, so it empties from the opposite end
        // as the value drops toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after all listeners are set; the listeners only use it when clicked, which
        // happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M12.this);

        // Calculate the duration in milliseconds based on the input duration
        long durationMs = duration * 1000;

        // Create CountDownTimer with the calculated duration
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 39900 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Also runs after onCreate, but resumeOnStart is still false at that point, so the first
        // timer is not restarted.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener so the timer is rebuilt from timeRemaining and
            // the resume prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resumption; a screen
        // already paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it opens the close-routine dialog and pauses the
        // workout.
        DialogCerrarRutina modal = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the workout; its whole behaviour lives in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside tap, which, like the
            // close and continue buttons, only dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the timer as canceled, clears this task's activities with
                    // finishAffinity, then opens Clase6Nivel2Entreno16 through the application
                    // context.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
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

    /**
     * Called by either timer's onFinish, which only fires when no tick has seen a pause or cancel
     * flag. It zeroes the bar, optionally plays the whistle and speaks the next exercise, then
     * replaces this screen with P13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)){
            String pause = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pause + nombre);
        }

        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID test device constant, then loaded into the
        // bottom banner.
        final AdRequest adRequest  = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that may arrive without the banner having been
        // looked up.
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources when the activity is destroyed, including when this
        // screen finishes to move to another step.
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }


}

/*
 * Runs one timed exercise step of a workout: it shows the exercise's animated GIF, its title and a
 * 20-second countdown with a draining progress bar, then moves on to P5 when time runs out. The
 * countdown state is shared through isPaused, isCanceled and timeRemaining. Buttons and lifecycle
 * callbacks only set the flags, each timer cancels itself on its next tick when either flag is
 * set, and resuming builds a fresh timer from timeRemaining. The left and right buttons jump to P4
 * or P5, while close, back and the exit dialog pause the countdown and can leave for
 * Clase6Nivel1Entreno13. Spoken cues and a whistle follow the voz and pito preferences, and
 * subscription flags in a private preferences file decide whether a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.DialogInfoClases6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 20 in onCreate; it is also the base of the progress
     * divisor, so it must be nonzero before any tick.
     */
    private int duration;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    /**
     * Name spoken after the transition cue when moving forward; onCreate reads it from the same
     * resource as ejercicioName.
     */
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Created near the end of onCreate, after the click listeners are attached, so listeners that
     * speak rely on onCreate having completed before any tap.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, close, share, back, left and right handlers and by onStop; the
     * running timer checks it on each tick and cancels itself, so setters never cancel the timer
     * directly.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the exit dialog's leave button; like isPaused it stops ticks, and
     * only the continuar handler clears it.
     */
    private boolean isCanceled = false;

    /** Shared Preferences */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * This will return the SharedPreferences object
     * @return SharedPreferences obj
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this file holds the subscription flags, separate from the
        // default preferences read into sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * This will return the SharedPreferences object
     * having a Editable mode.
     * @return SharedPreferences obj
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Keys that were never written read as false, so an unknown subscription id counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Adview BottomBanner Ad
     */
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView imageButtonInfo = findViewById(R.id.buttonInfoClases);
        imageButtonInfo.setOnClickListener (new Button.OnClickListener(){
            public void onClick(View view0){
                // Stops the GIF and sets isPaused so the countdown cancels itself on its next
                // tick; the dialog object is built for its constructor's effect and not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno13 dialogInfoClases6Nivel1Entreno13 = new DialogInfoClases6Nivel1Entreno13((M4.this));
            }
        });

        // ejercicioNext below comes from the same resource, so the forward cue repeats this
        // exercise's name.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);
        ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_06);
        TextView textView_2 = findViewById(R.id.titulo);
        textView_2.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes; on IOException
        // the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies let the anonymous listener below capture the values it sends as
        // intent extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView4 = findViewById(R.id.ejer4);
        imageView4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is set before the detail screen covers this one, so onStop does not
                // mark the countdown for resuming, and it stays paused on return until continuar
                // is tapped.
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With "20" the first timer runs 20000 ms, and the progress divisor duration * 10 is 200.
        String valorTimer="20";
        duration = Integer.parseInt(valorTimer);

        /* Bottom Ad Banner*/
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: the inner checks run only when it is already true, so the
        // banner is hidden exactly when monthly is set, and an ad is requested otherwise.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            //set up bottom banner
            setUpBottomBanner();
        }

        ImageView imageViewCon = findViewById(R.id.continuar);
        imageViewCon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;

                // Resuming cancels the paused timer and always starts a new one from the saved
                // remaining time instead of reusing the old one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 19999 ms shows 19 and 999 ms shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls to 0 over the countdown: with duration 20 the divisor
                            // is 200, so 20000 ms gives 100 and 10000 ms gives 50.
                            int incr = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(incr);
                            // Saved on every tick so that a later resume continues from the last
                            // tick seen before the pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the voz key has never been written.
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoContinuar);
                }
            }
        });

        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPausa);
                }
                // The pause only sets the flag; the running timer stops on its next tick and
                // leaves timeRemaining at its last value.
                isPaused = true;
            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the current timer at its next tick, and with them set onStop
                // does not schedule a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    final String textoAtras = getResources().getString(R.string.pausa);
                    final String siguiente = ejercicioName;
                    ttsManager.initQueue(textoAtras + siguiente);
                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Zero animation resources make the switch immediate, and finish() removes this
                // step from the back stack so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewright = findViewById(R.id.right);
        imageViewright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    final String textoDelante = getResources().getString(R.string.pausa);
                    final String siguiente = ejercicioNext;
                    ttsManager.initQueue(textoDelante + siguiente);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's continue button only dismisses it, so after closing it the
                // countdown stays paused until continuar is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(((M4.this)));
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // As with the info row, the flag is set before the chooser covers the screen, so
                // the countdown stays paused after sharing.
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose value falls toward 0, drains in the mirrored
        // direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Initialised before the first timer starts, so onCountdownFinish and the button cues have
        // a manager to queue on.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 20 s gives 20000 ms; this timer uses the same onTick logic as the continuar timer to
        // update the text, the progress and timeRemaining.
        final long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int incr = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(incr);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Starts at 0 and is written only in onTick, so it holds the last tick seen by whichever timer
     * ran.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows onStart/onStop; a running countdown is paused while the activity is
        // stopped and resumes here.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continuar handler, so it also clears both flags, rebuilds the
            // timer from timeRemaining and speaks the resume cue when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user already paused stays paused after
        // onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the flag check on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Reached from onFinish of either timer; the bar is cleared, the cues play, and then the
        // screen advances to P5 the same way the right button does.
        progressBar.setProgress(0);

        // pito defaults to true, so the whistle plays until that preference is written as false.
        if (sharedPref.getBoolean("pito",true)){ SoundPool.playWhistle(getApplicationContext()); }

        if (sharedPref.getBoolean("voz",true)){
            final String textoDelante = getResources().getString(R.string.pausa);
            final String siguiente = ejercicioNext;
            ttsManager.initQueue(textoDelante + siguiente);
        }

        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load Bottom Banner Ad
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so ad events change
        // nothing here.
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
        // The banner view is looked up in onCreate even when hidden, so resume, pause and destroy
        // are forwarded to it whether or not an ad was requested.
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

    /**
     * Builds and shows the exit dialog entirely in its constructor; callers create it and drop the
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first so no further tick updates the screen;
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, and Clase6Nivel1Entreno13 is then started.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown at the end of construction, after every button has its listener.
            dialog.show();
        }
    }
}

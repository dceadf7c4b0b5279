/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 45 seconds with a number and a progress bar, and on completion plays optional
 * whistle and voice cues before moving to M7. The isPaused and isCanceled flags are shared by the
 * buttons, the lifecycle methods and the timers; setting either makes a running timer cancel
 * itself on its next tick, while timeRemaining keeps the last ticked value so the continue button
 * can start a fresh timer from there. onStop and onStart use resumeOnStart to halt the countdown
 * while hidden and to resume it afterwards by simulating a continue tap. The left and right
 * buttons jump to M6 or M7, and the close button or back key opens a confirmation dialog. A bottom
 * banner ad is requested only when none of three stored subscription flags is true, and its
 * lifecycle follows the activity's.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate; every voice cue on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds, and also the divisor for progress in both timers, so
     * changing it rescales the bar as well as the countdown.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, detail, close, share, pause, left, right and back actions and by onStop;
     * only the continue button clears it. Each timer checks it on every tick.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving for another screen or quitting, so a timer that is still ticking cancels
     * itself instead of updating the views. Also keeps onStop from marking the screen for
     * resuming.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left as of the last unpaused tick. It starts at 0, and the continue button
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes only a countdown that
     * the user had not paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName,ejercicioDesc, ejercicioGif,ejercicioVideo,ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Preferences file for the subscription flags; it is separate from the default preferences in
     * sharedPref, which hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for an id that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String inAppItemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(inAppItemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean newValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously; its boolean result is not checked.
        editor.putBoolean(itemId, newValue).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused lets the timer cancel itself on its next
                // tick while the info dialog is open; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(P7.this);
            }
        });

        // Name spoken when the left button returns to M6.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // Asset name read below; the video id is only passed on to the detail screen.
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view as bytes. If the asset
            // cannot be opened or read, the exception is dropped and no animation plays.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ej = (ImageView) findViewById(R.id.ejer7);
        ej.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Local copies of the strings set above, used as the detail intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout gotoinfo = (LinearLayout) findViewById(R.id.info);
        gotoinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, resumeOnStart stays false and
                // the countdown does not restart on return; the user must press continue.
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // *************************ADMOB********************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Is user subscribed?
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // Any one of the three subscription flags hides the banner and skips the ad request.
            mBottomBanner.setVisibility(View.GONE);
        }else {
            // Enable Banner Ad
            setUpBottomBanner();
        }
        // *************************ADMOB********************************

        TextView txt = (TextView) findViewById(R.id.textPausa);
        txt.setText(R.string.preparate);

        // Default preferences, read for the "pito" and "voz" settings; both default to true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P7.this);
        // Parses to 45, so the countdown lasts 45 seconds.
        int x = Integer.parseInt("45");
        duration = x;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); //rotate progress bar 180deg

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P7.this);

        // With duration 45 this runs for 45000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // When either flag is set, the timer stops itself here, leaving timeRemaining at
                // the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44950 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 scales the remaining time to 0..100 for any
                    // duration: 45000/450 = 100 at the start, 22500/450 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Beep sonido Fin Sesión
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    // Play whistle sound pres
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    //speak text
                    String playWaiting = ejercicioName;
                    // Speaks the exercise name set in onCreate as the screen hands over to M7.
                    ttsManager.initQueue(playWaiting);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this , M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from M7 does not return here.
                finishAffinity();
            }
        }.start();
//FIN TIMER --------------------------------------------------------------------------------------
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor shows the dialog and returns at once, so pausing right
                // after still takes effect before the next tick.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed text link through a chooser; the countdown is paused first and
                // stays paused afterwards.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonWeiter = (ImageView) findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming speaks the sn_weiter cue when voice is on, then clears both flags so
                // the new timer's ticks take effect.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    //speak text
                    String playWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(playWeiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer picks up from the saved timeRemaining after the earlier one is
                // cancelled.
                if (countDownTimer != null) {
                    // Cancelling here also covers a tap while the countdown is running, so two
                    // timers never update the views at once.
                    countDownTimer.cancel();
                }
                // Starts from the saved time, for example 30000 ms gives a 30-second run whose
                // first progress is 30000/450 = 66. If no tick has stored a value yet,
                // timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //speak text
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            // Play whistle sound pres
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String playWaiting = ejercicioName;
                            ttsManager.initQueue(playWaiting);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this , M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown on its next tick; timeRemaining keeps the
                // value that continue will restart from.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    //speak text
                    String playPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(playPause);
                }
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer. Unlike completion, finish closes only this
                // activity, so earlier screens stay in the task.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    //speak text
                    String playWaiting = ejercicio0Name;
                    ttsManager.initQueue(playWaiting);
                }
                Intent intent = new Intent(P7.this , M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M7 the same way completion does, but with finish instead of
                // finishAffinity.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    //speak text
                    String playWaiting = ejercicioName;
                    ttsManager.initQueue(playWaiting);
                }
                Intent intent = new Intent(P7.this , M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the quit confirmation in its constructor; the instance is not kept.
     * Dismissing it in any way leaves the countdown paused until continue is pressed.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog  = new Dialog(context);
            // No title and a transparent window background, so only the dialog layout's own shapes
            // show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses the dialog, with the same effect as the
            // cross and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps a timer that is still ticking from updating views while
                    // this screen closes and C5N1E11 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class));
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

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, restarting the animation that onCreate already started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, including its voice cue, and rebuilds the
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Opens the quit dialog instead of leaving; super.onBackPressed is not called, so the back
        // key alone never closes this screen.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // *************************ADMOB********************************
    private void setUpBottomBanner(){
//Get banner and Load it with an ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events cause no further action.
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
        // Guards against a layout without the banner view, where findViewById returned null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //pause banner ads
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground; onResume resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Destroy the banner ad
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

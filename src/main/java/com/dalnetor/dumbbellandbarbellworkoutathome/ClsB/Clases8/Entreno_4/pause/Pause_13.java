/*
 * Runs a rest screen between exercises. It shows one exercise's title, gif and description, counts
 * down 90 seconds on a text view and progress bar, then plays the whistle and voice cues and opens
 * MainActivity13 as a fresh task. The timer, the buttons and the lifecycle callbacks coordinate
 * through isPaused, isCanceled and timeRemaining. Handlers only raise the flags, and the timer
 * cancels itself on its next tick. Continue builds a new timer from the saved remaining time.
 * onStop pauses a running countdown and onStart resumes it by clicking Continue, and the bottom
 * banner is loaded only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner when the banner is loaded.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * File holding the subscription flags. It is separate from the default preferences that hold
     * the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // get prefernce object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get editor to edit in shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // check for subscription
    public boolean getSubscribeItemValueFromPref (String subscribe_id) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false for an id that was never saved, so a fresh install shows the banner.
        return pref.getBoolean(subscribe_id, false);
    }

    // save value to preference
    public void saveSubscribeItemValueToPref (String subscribe_id, boolean subscribe_value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribe_id, subscribe_value);
        // commit() writes synchronously and returns a success flag, which is discarded here.
        editor.commit();
    }

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by every handler that halts the countdown. The running timer reads it on its next tick
     * and cancels itself.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving the screen. Unlike a plain pause, it also stops onStop from arming
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick. Continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Rest length in seconds. Both timers use it for the progress scale.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken only by the left button. The other four strings describe the
     * exercise shown here.
     */
    String ejercicioDesc, ejercicioName, ejercicioVideo, ejercicioGif, ejercicio0Name;

    //BANNERS-------------------------------------------------------------------------------------------------------------
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.barra_m7_9);

        ejercicioName = getResources().getString(R.string.barra_m7_5);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);

        // Asset file name. It is read below for the animation and also passed to the detail
        // screen.
        ejercicioGif = "barra_m7_5.gif";

        ejercicioVideo = "uzgmDpCYrDU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset is swallowed in the catch, leaving the view without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView pieza13 = findViewById(R.id.ejer13);
        pieza13.setImageResource(R.drawable.ic_ejercicios);
        pieza13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop sees isPaused already set
                // and does not arm resumeOnStart. Coming back therefore leaves the countdown
                // stopped until Continue is pressed.
                isPaused =true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        //BANNERS-------------------------------------------------------------------------------------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three stored flags being true hides the banner, and no ad request is
        // made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //BANNERS------------------------------------------------------------------------------------------------------------

        //*Aqui se pone el texto de la parte inferior de la pausa
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing a literal always gives 90, so duration1 below is 90 * 1000 = 90000 ms.
        duration = Integer.parseInt("90");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication before widening to long. At 90 seconds this is far from overflow.
        long duration1 = (duration) * 1000;

        //********Dialogo1***********
        //BOTON INFO
        ImageView buttonInfoEntreno = findViewById(R.id.buttonInfoClases);
        buttonInfoEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //PAUSAR GIF
                gifImageView.stopAnimation();
                isPaused =true;
                // Only the pause flag is set here. Nothing in this handler restarts the countdown.
                final DialogInfoWeider dialogInfo = new DialogInfoWeider(Pause_13.this);
            }
        });

        // Ticks every 100 ms. A pause therefore takes effect within roughly one tick, and
        // timeRemaining lags the real remaining time by at most that much.
        countDownTimer = new CountDownTimer(duration1, 100) {

            public void onTick(long millisUntilFinished) {
                // The timer stops itself here because the click handlers only flip flags. It
                // returns before updating timeRemaining, so the value from the last live tick is
                // preserved.
                if (isPaused ||isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the seconds, for example 89950 ms shows 89.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 90 the divisor is 900. So 90000 ms gives 100, 45000 ms gives
                    // 50 and 900 ms gives 1.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both sound settings default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so Back
                // from MainActivity13 cannot return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object shows itself in its constructor, so the unused local is
                // enough.
                final DialogCerrarRutina cerrarRutina = new DialogCerrarRutina (Pause_13.this);
                //PAUSAR GIF
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //PAUSAR GIF
                gifImageView.stopAnimation();
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken cue is queued before the restart, whether or not the timer was
                // actually paused.
                if (sharedPref.getBoolean("voz", true)) {
                    final String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled = false;
                // A fresh timer is needed because a cancelled one is not resumed here. Its length
                // is the time saved by the last live tick.
                long remainingTime = timeRemaining;
                // Cancelling the old timer stops two timers from running at once and both
                // launching MainActivity13. Pressing Continue while running restarts from
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused ||isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 90 rather than the shortened length. The bar
                            // therefore keeps its full-length scale, and resuming at 30000 ms
                            // shows 33.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //PAUSAR GIF
                gifImageView.stopAnimation();
                // Spoken only when voice is enabled. The flag is raised regardless.
                isPaused =true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausado);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer at its next tick and stops onStop from arming
                // a resume.
                isPaused =true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String nombre0 = ejercicio0Name;
                    ttsManager.initQueue(nombre0);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is closed, unlike the finishAffinity used when the countdown
                // ends.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused =true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String nombrereal = ejercicioName;
                    ttsManager.initQueue(nombrereal);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, to restart the gif that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler to rebuild the timer from timeRemaining. This also
            // queues the sn_weiter cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets auto-resumed. A countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always non-null here because onCreate builds it before the
            // activity can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back only opens the confirmation and pauses
        // instead of finishing.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina (Pause_13.this);
        //PAUSAR GIF
        gifImageView.stopAnimation();
        isPaused =true;
    }

    private class DialogCerrarRutina{
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means Back or an outside tap dismisses the dialog. Like the close
            // and continue buttons, this leaves the countdown paused until Continue is pressed on
            // the screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the stopping activity from arming resumeOnStart while it
                    // finishes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno4.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //BANNERS-------------------------------------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set the adListener
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty, so load and close events cause no extra action.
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
        // mBottomBanner is assigned in onCreate even when the banner is hidden. The null check
        // only matters if the layout lacks the view.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources. It is reached whether or not an ad was ever loaded.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

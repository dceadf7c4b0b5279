/*
 * Shows a 60-second rest screen before the next exercise of a routine, with an animated exercise
 * GIF, a shrinking progress bar and a seconds countdown, then opens the next exercise screen. Two
 * flags, isPaused and isCanceled, are shared by the button handlers, the lifecycle callbacks and
 * the timer callbacks. Setting either flag makes the running timer cancel itself on its next tick,
 * and the continue button restarts the countdown from timeRemaining. When the countdown ends, the
 * screen can whistle and speak the next exercise name, depending on the "pito" and "voz"
 * preferences, and then opens MainActivity18. Subscription flags in a named preferences file
 * decide whether the bottom banner ad is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription booleans. The sound
     * settings are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Tick period. The progress bar updates about ten times per second, but the seconds label only
     * changes once per whole second because of integer division.
     */
    private static final long COUNTDOWN_INTERVAL = 100; // 100ms

    private TTSManager  ttsManager = null;
    private ProgressBar progressBar;
    private TextView    textView;
    private GifImageView gifImageView;

    /**
     * Set by every handler that leaves or interrupts the rest. The running timer checks it on each
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, through previous, next or exit. onStop reads
     * it together with isPaused to decide whether to resume later.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left at the last accepted tick, which is where the continue button restarts the
     * countdown. If continue is tapped before any tick has stored a value, the new timer starts
     * from 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was running, so that onStart can resume it by simulating a
     * tap on the continue button.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Data for the upcoming exercise, filled in onCreate and used by the details screen and the
     * spoken cues.
     */
    String ejercicioGif,ejercicioVideo,ejercicioName,ejercicioDesc,ejercicio0Name;

    private SharedPreferences sharedPref;


    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(final String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously and blocks until the file is stored.
     */
    public void saveSubscribeItemValueToPref(final String subscriptionId
            , final boolean value) {
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name spoken by the left (previous) button comes from the same string resource as the
        // upcoming exercise name.
        ejercicio0Name = getResources().getString(R.string.man_m9_7);

        ejercicioName = getResources().getString(R.string.man_m9_7);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);

        // Asset file name that is loaded into the GIF view below and also sent to the details
        // screen.
        ejercicioGif = "man_m9_7.gif";

        ejercicioVideo = "P0K-WxUm-OA";

        final TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes before the
        // animation starts.
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // without the asset the gif simply stays empty
        }

        final ImageView ejer = (ImageView) findViewById(R.id.ejer18);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String nombre = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the details pauses the countdown first. Because isPaused is already true when
        // this activity stops, onStart will not auto-resume it, so it waits for the continue icon.
        LinearLayout exercise_info = (LinearLayout) findViewById(R.id.info);
        exercise_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo", nombre);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Check inapp purchase status
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId))
            mBottomBanner.setVisibility(View.GONE);

        else {
            //If user hasn't inapp then go for ads and shows ads...
            setUpBottomBanner();
        }

        final TextView text = (TextView)findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // The default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // spoken cues, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración de la pausa en segundos
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar is drawn reversed as its progress falls.
        progressBar.setRotation(180);

        // Número de segundos restantes que aparece en el centro
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms. The multiplication is done in int before it is widened to
        // long.
        final long millisInFuture = duration * 1000;

        // The info dialog also pauses the countdown, and it stays paused after the dialog closes.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_18.this);
            }
        });

        // First countdown, started right away from the full duration.
        countDownTimer = new CountDownTimer(millisInFuture, COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing works by cancelling from inside the tick. Once a flag is set, neither
                // the label nor timeRemaining changes again, so the last accepted value is kept
                // for resuming.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales the remaining milliseconds against the full duration. With duration
                    // 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name are each skipped only when their
                // preference was explicitly saved as false.
                if(sharedPref.getBoolean("pito",(true)))
                    SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz",(true))) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so going back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        // The close icon and the back key both pause the countdown while the exit dialog is open.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown, so the rest does not run out while the chooser is on
        // screen.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Add data to the intent, the receiving app will decide what to do with it.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resumes the countdown by clearing both flags and cancelling any existing timer so two
        // timers never tick at once. It then starts a new timer with the same tick and finish
        // logic as the first one.
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz",(true))){
                    final String text = getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, if the countdown was paused at 42300 ms, the new timer runs for
                // 42300 ms and the label first shows 42.
                final long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, COUNTDOWN_INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",(true)))
                            SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz",(true))) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF. The timer notices the flag on its next tick,
        // and timeRemaining keeps the value from the last accepted tick.
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",(true))){
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Previous button: sets both flags so the timer cancels itself and onStop will not
        // schedule a resume. It then opens MainActivity17 and finishes only this activity.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",(true))){
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next button: skips the rest of the countdown and goes straight to MainActivity18,
        // speaking the upcoming exercise name when voice is on.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",(true))){
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // start/resume your animation here
        gifImageView.startAnimation();

        // Cleared before the click so that the resume happens only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, so coming back to the app also speaks the
            // continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for resuming. One paused by the user
        // or cancelled stays as it is when the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }

        // stop animation on stop
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave the screen directly. It opens the exit confirmation and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. Constructing it builds the dialog and shows it
     * immediately.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background, so that only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Exit marks the screen as cancelled, finishes it and opens
                    // Clase13ActivityEntreno18.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno18.class);
                    startActivity(intent);
                }
            });

            // Closing the dialog with the close icon or with continue does not restart the
            // countdown. The user still has to tap the continue icon.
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
     * Called from onCreate only when none of the three subscription flags is set. Otherwise the
     * banner is hidden instead.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is built and loaded into the
        // banner.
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

    /**
     * The banner follows the activity lifecycle: it is resumed here, paused in onPause and
     * destroyed in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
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

}

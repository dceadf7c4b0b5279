/*
 * Shows a rest countdown before the next exercise of a workout: it displays the exercise title, a
 * looping GIF and an info link, then counts 60 seconds down on a text view and a progress bar.
 * Pausing works through the shared isPaused and isCanceled flags, which each tick checks before
 * cancelling its own timer, while timeRemaining keeps the last shown time so the continue button
 * can start a fresh timer from it. When a timer finishes it may whistle and speak the exercise
 * name, then opens MainActivity20 and clears the task. The arrow buttons jump straight to
 * MainActivity19 or MainActivity20, onStop and onStart suspend and resume a running countdown, and
 * an ad banner appears only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Total countdown length in seconds; it also scales the progress bar for every timer,
     * including those restarted with less time.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back actions; a timer stops itself on the next tick
     * once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a still-running timer cancels itself instead of
     * reaching onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; it stays 0 until the first such tick stores a
     * value, and continue restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode, so the file is read only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored purchase counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // Both names come from the same string resource here; ejercicio0Name is spoken by the left
        // arrow and ejercicioName by the other paths.
        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        final TextView ejerciciotext = findViewById(R.id.titulo);
        ejerciciotext.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into a byte array; if the asset cannot be opened,
            // the exception is swallowed and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif ));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView ejer = findViewById(R.id.ejer20);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView zzimage = findViewById(R.id.image);
        zzimage.setImageResource(R.drawable.clases_b_15);

        // Final copies that the info listener below can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, so onStop will not schedule an
                // automatic resume and the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        Boolean isSubscribedmonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        Boolean isSubscribedbi = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        Boolean isSubscribedyear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any active subscription hides the banner
        if (isSubscribedmonthly || isSubscribedbi || isSubscribedyear) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // (All)Add shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // (All)Set length of timer from variable
        duration = Integer.parseInt("60");

        // (All)Fetch progressBar by id & use it for countdown
        progressBar = findViewById(R.id.progressBar);
        // Flipping the bar by 180 degrees makes it drain from the other side as progress falls.
        progressBar.setRotation(180);

        // (All)Fetch textView by id & use it for countdown
        textView = findViewById(R.id.timer);

        // (All)Initialize textToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // CountDownTimer
        final long millisInFuture = duration * 1000;

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Like the other pausing actions, this only sets the flag; the timer cancels
                // itself on its next tick, within about 100 ms.
                isPaused = true;
                new DialogInfoClase15(Pause_20.this);
            }
        });

        // COUNTDOWN (All)
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 59999 ms reads as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //progressBar with milliseconds
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while running, so after a pause it holds the last value shown on
                    // screen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the timer cancels itself; resuming needs a new
                    // timer from the continue button.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Play whistle when countdown finishes
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Read name of new exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String myExercise = ejercicioName;
                    ttsManager.initQueue(myExercise);
                }
                progressBar.setProgress(0);

                // Open New Activity
                Intent intent = new Intent(Pause_20.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so no reference to it is needed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Button continue (All)
        ImageView button = findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks a resume cue before the timer restarts; this also runs when onStart
                // triggers continue automatically.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field, so the new timer runs only for the time left while
                // progress below still uses the 60-second field as its scale.
                final long duration = timeRemaining;

                // COUNTDOWN (All)
                if (countDownTimer != null) {
                    // The old timer must be stopped first: with both flags now cleared, it would
                    // otherwise keep ticking alongside the new one and both would reach onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //progressBar with milliseconds
                            int progress = (int) (millisUntilFinished / (Pause_20.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String myExercise = ejercicioName;
                            ttsManager.initQueue(myExercise);
                        }
                        progressBar.setProgress(0);

                        // Open New Activity
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Button pause (All)
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels itself, keeping timeRemaining at the last shown value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // (All)
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps a running timer from reaching onFinish and opening
                // MainActivity20 after this screen is gone.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myExercise = ejercicio0Name;
                    ttsManager.initQueue(myExercise);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the finish path, only this activity is closed, leaving earlier screens in
                // the task.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to the exercise.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myExercise = ejercicioName;
                    ttsManager.initQueue(myExercise);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button, so it also restarts the GIF and may speak
            // the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume; one already paused by
        // the user stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since isPaused alone would let the timer run one more tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Press to back
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the dialog whether to quit
        // the routine.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // Show Dialog OnBackPressed
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses; the countdown stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before leaving, so any later tick stops the
                    // timer.
                    isCanceled = true;
                    finish();
                    // Returns to the routine screen after this activity is finished.
                    startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));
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

    private void setUpBottomBanner() {
        // The request is registered with the DEVICE_ID test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading and closing the ad cause no further
        // action.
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
            // Ad loading and refresh follow the activity lifecycle: resumed here, paused in
            // onPause, released in onDestroy.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner exists even when hidden for subscribers, so it is still paused here.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}

/*
 * Runs a ten-second rest countdown before an exercise, showing that exercise's name, its animated
 * GIF and an info link, then opens MainActivity23 when the count reaches zero. Each CountDownTimer
 * tick updates a label and a progress bar and records timeRemaining. The pause, info, share, close
 * and back handlers set isPaused, and the next tick then cancels the running timer. The continue
 * button, which onStart also triggers after onStop paused the count, builds a fresh timer from
 * timeRemaining. The left and right buttons set isCanceled and jump to MainActivity22 or
 * MainActivity23, speaking the target exercise's name when "voz" is on, while subscription flags
 * in a private preferences file decide whether a bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    /**
     * Default preferences, read for the "pito" whistle and "voz" speech flags; each flag counts as
     * true when absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used as the divisor base that maps remaining milliseconds
     * onto progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Every handler that should halt the countdown sets this, and the running timer sees it on its
     * next tick and cancels itself. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting the routine, so ticks stop and onStop does
     * not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which the continue button restarts from. Stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the previous exercise, spoken when the left button goes back to it.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in this separate file, opened with mode 0 (private), not in the
     * default preferences read through sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a fresh editor on the subscription file.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean isSubscribed) {
        // commit() writes synchronously, and the boolean it returns is ignored.
        getPreferenceEditObject().putBoolean(itemKey, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m2_14);

        ejercicioName      = getResources().getString(R.string.man_m2_8);
        ejercicioDesc      = getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif       = "man_m2_8.gif";
        ejercicioVideo     = "UsZvVJwWlQw";

        TextView tvTit = findViewById(R.id.titulo);
        tvTit.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets as raw bytes. If opening or reading fails, the exception
            // is caught with no action, and the screen goes on without bytes set on the view.
            byte[] gifFileBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifFileBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView imgEjer = findViewById(R.id.ejer23);
        imgEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the red tint.
        imgEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ivSee = findViewById(R.id.image);

        ivSee.setImageResource(R.drawable.clases_b_02);

        //// INFO

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout ll = findViewById(R.id.info);

        // Opening the detail screen pauses the countdown. onStart restarts the GIF on return, but
        // because isPaused was already set, onStop did not mark a resume, so the countdown waits
        // for the continue button.
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_23.this , DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly checks
        // run only inside that branch, so with the monthly flag false the ad loads whatever the
        // other two flags hold.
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

        ///////// TEMPORIZADOR


        // Get a reference to the TextView
        TextView tv =findViewById(R.id.textPausa);
        // Set the text in the TextView
        tv.setText(R.string.preparate);

        // The countdown duration is fixed to 10 seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "10";
        duration = Integer.parseInt(durationStr);

        // Initialize the ProgressBar and TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One speech manager is shared by every handler below, each queuing its text through
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a new CountDownTimer object with the countdown duration and an interval of 100 milliseconds
        long millisInFuture = duration * 1000;

        //// DIALOG info
        ImageView ivInfo = findViewById(R.id.buttonInfoClases);
        // Shows the giant-set info dialog after pausing. Nothing here resumes the count, so the
        // user must press continue afterwards.
        ivInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_23.this);
            }
        });



        // Starts at duration*1000 = 10000 ms and ticks every 100 ms. Each tick shows whole seconds
        // by integer division and sets progress to millis/(duration*10). For example, 7500 ms
        // shows 7 with progress 75, and the full 10000 ms gives 100.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the ProgressBar with the remaining time
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // 👇 Save $timeRemaining when $millisUntilFinished change
                    timeRemaining = millisUntilFinished;
                }else {
                    // Once paused or cancelled, the timer stops itself here, so at most one tick
                    // passes after a pause, and the label keeps the last value shown.
                    cancel();
                }
            }

            public void onFinish() {
                // Play whistle and voice if enabled
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle and the spoken name are both on unless the user turned "pito" or
                    // "voz" off, since absent keys default to true.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeakExercise = ejercicioName;
                    ttsManager.initQueue(textToSpeakExercise);
                }
                // Reset the ProgressBar
                progressBar.setProgress(0);

                // Navigate to the exercise screen
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities beneath it in the
                // task that share its affinity, so going back from the exercise screen does not
                // return here.
                finishAffinity();
            }
        }.start();

        //// DIALOG
        ImageView ivAt = findViewById(R.id.buttonClose);
        ivAt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog opens and the countdown pauses in the same click. Closing or
                // continuing in the dialog only dismisses it, so the count stays paused.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ivS = findViewById(R.id.buttonShare);
        ivS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Because isPaused is set before the chooser opens, onStop will not mark a resume,
                // and the count stays paused on return.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                Intent shareIntent = Intent.createChooser(sharingIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView iv = findViewById(R.id.continuar);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Speaks the resume phrase. onStart's performClick also comes through here, so an
                // automatic resume after onStop speaks it as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeakExercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeakExercise);
                }
                // Every press starts a new timer from timeRemaining. The old one is cancelled
                // first, so only the new one runs.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // 👇 El tiempo que se debe contar en otro nuevo CountDownTimer es el tiempo que quedó cuando se presionó el botón de pausa
                long millisInFuture = timeRemaining;
                // Like the first timer, this one's onFinish plays the whistle and speaks the
                // exercise name as "pito" and "voz" say.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the ProgressBar with the remaining time
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // 👇 Save $timeRemaining when $millisUntilFinished change
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeakExercise = ejercicioName;
                            ttsManager.initQueue(textToSpeakExercise);
                        }
                        // Reset the ProgressBar
                        progressBar.setProgress(0);
                        // Navigate to the exercise screen
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Leaves the same way as the first timer, clearing the screens beneath
                        // that share this affinity.
                        finishAffinity();
                    }
                }.start();

            }
        });

        // 👇 Cancel $CountDownTimer para pantalla de ejercicio actual y video
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Pausing leaves timeRemaining at the last tick's value, so continue resumes from
                // there.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeakPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeakPause);
                }
            }
        });

        // Cancel the countdown and go back to the previous exercise
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // isCanceled keeps onStop from scheduling a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeakExercise = ejercicio0Name;
                    ttsManager.initQueue(textToSpeakExercise);
                }
                // Navigate to the previous exercise screen
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen finishes here, unlike the timer's finishAffinity, so the
                // activities beneath stay in the back stack.
                finish();

            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the countdown and goes straight to the exercise this pause leads
            // to, speaking its name.
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeakExercise = ejercicioName;
                    ttsManager.initQueue(textToSpeakExercise);
                }
                // Navigate to the exercise screen
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    /**
     * Exit-confirmation dialog, built and shown entirely in its constructor. Callers create it and
     * keep no reference.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it just like the
            // close and continue buttons, and all of these leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes sure onStop cannot mark the paused countdown for resume as
                    // this screen finishes and the routine's start screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));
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
     * onStart restarts the GIF each time the screen becomes visible, including on return from the
     * detail screen. A countdown paused by the detail screen does not resume with it; one that
     * onStop paused does.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. One paused by a button,
        // or cancelled, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the count while the screen is hidden, so it cannot reach
            // onFinish and open the next screen in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It opens the exit dialog and pauses
        // the count instead.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device.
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
        // The banner view is looked up even when it is hidden for subscribers, so these lifecycle
        // calls reach it either way. The null check covers a layout without that view.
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

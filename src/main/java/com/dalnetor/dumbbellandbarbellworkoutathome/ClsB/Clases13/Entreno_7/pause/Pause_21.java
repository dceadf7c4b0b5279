/*
 * Shows a ten-second get-ready countdown before one giant-set exercise, with its animated GIF,
 * title and an info link, then opens MainActivity21 when the countdown runs out. A CountDownTimer
 * ticking every 100 ms updates the number and progress bar, and the shared flags isPaused and
 * isCanceled stop it: buttons, dialogs and onStop set them, and the next tick cancels the timer.
 * The continue button, and onStart after a stop, build a new timer from timeRemaining, the value
 * saved by the last tick that ran. Whistle and speech at each step follow the "pito" and "voz"
 * default preferences, while stored subscription flags decide whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The arrows and the finished countdown go to the workout screens on either side, and the close
 * dialog leads back to the routine screen.
 */
public class Pause_21 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should freeze the countdown; a tick that sees it true cancels the
     * running timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Marks a deliberate exit through an arrow or the exit button, so onStop does not schedule a
     * resume for a screen that is leaving.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick, used as the start value when the countdown is
     * rebuilt after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, also the divisor basis for the progress value.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reads a subscription flag from the private PREF_FILE store, treating a missing key as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Writes with commit, so the value is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced here, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name = getResources().getString(R.string.man_m6_9);
        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioGif = "man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";
        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into memory; if the asset cannot be opened the
            // view is left empty and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejercicioIMG = findViewById(R.id.ejer21);
        ejercicioIMG.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIMG.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView rutinaIMG = findViewById(R.id.image);
        rutinaIMG.setImageResource(R.drawable.clases_b_07);
        // Final copies so the anonymous click listener below can capture the exercise details.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen is opened with the countdown paused; returning does not resume
                // it, because onStop found isPaused already true and left resumeOnStart false.
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        boolean purchase = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean purchase2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean purchase3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Ads load only when the first stored flag is false; when it is true the banner is hidden,
        // whatever the other two flags hold.
        if (purchase) {
            mBottomBanner.setVisibility(View.GONE);
            if (purchase2) {
                mBottomBanner.setVisibility(View.GONE);
                if (purchase3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView preParate = findViewById(R.id.textPausa);
        preParate.setText(R.string.preparate);
        // The default preferences are a separate store from PREF_FILE and hold the whistle and
        // voice toggles read throughout.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String secondsN = "10";
        // Parses to 10, so millis below becomes 10 * 1000 = 10000.
        duration = Integer.parseInt(secondsN);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so the filled part shrinks from the
        // opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millis = duration * 1000;
        final ImageView buttonInfoPause = findViewById(R.id.buttonInfoClases);
        buttonInfoPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the constructor call freezes the countdown while the info content
                // is up; nothing here resumes it.
                isPaused = true;
                DialogInfoGiantSet infoPause = new DialogInfoGiantSet(Pause_21.this);
            }
        });
        // Each active tick shows whole seconds and a progress value: with duration 10 and 7300 ms
        // left, the text is 7300 / 1000 = 7 and the progress is 7300 / (10 * 10) = 73.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works by letting the timer run until its next tick and cancelling
                    // there, so at most one more 100 ms interval passes after a flag is set.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both sound cues default to on when the user has never set the preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Reset the progress bar
                progressBar.setProgress(0);
                // Proceed to the next activity
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this activity and those below it in the task, so going
                // back from MainActivity21 does not return to the pause screen.
                finishAffinity();
            }
        };
        countDownTimer.start();
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the instance does not need to
                // be kept; the countdown stays paused behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
            });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown the same way, and it stays paused after the chooser
                // closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This speech cue also plays when onStart resumes the countdown through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled, since the new timer picks up from the
                // last tick's value rather than from the full duration.
                long remainingTime = timeRemaining;
                // Cancelling first keeps two timers from driving the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, so changes to one block
                // have to be made in the other as well.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                            String ejercicio = ejercicioName;
                                ttsManager.initQueue(ejercicio);
                        }
                        // Reset the progress bar
                        progressBar.setProgress(0);
                        // Proceed to the next activity
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pausa);
                }
            }
        });
        ImageView flechaAtras = findViewById(R.id.left);
        flechaAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and stops onStop from
                // scheduling a resume while this screen is leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String previous = ejercicio0Name;
                    ttsManager.initQueue(previous);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the countdown end, leaves any earlier activities in the
                // task untouched.
                finish();
            }
        });
        ImageView flechaDer = findViewById(R.id.right);
        flechaDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward announces the upcoming exercise name, the same cue the
                    // countdown end gives.
                    String previous = ejercicioName;
                    ttsManager.initQueue(previous);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    /**
     * Inner class so the exit button can set isCanceled on this activity before finishing it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by back press or an outside touch dismisses the dialog and leaves the
            // countdown paused, like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = dialog.findViewById(R.id.buttonContinuar);
            mCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so onStop does not record a resume for a
                    // screen being closed.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                }
            });
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click so a later start does not resume twice.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is paused here; one already paused by a
        // button keeps waiting for the user.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same exit dialog as the close button and pauses
        // the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ad library.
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
        // The null check covers lifecycle calls that arrive before onCreate has assigned the
        // banner; the banner is forwarded pause, resume and destroy even when it is hidden and
        // never loaded.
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}

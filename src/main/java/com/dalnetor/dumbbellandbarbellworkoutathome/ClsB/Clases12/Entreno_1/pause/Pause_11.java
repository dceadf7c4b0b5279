/*
 * Runs a ten-second "get ready" countdown before the next giant-set exercise, showing that
 * exercise's title and animated GIF, then opens MainActivity11 when the time runs out. Pausing
 * works through the shared isPaused and isCanceled flags: any handler that sets one makes the
 * running timer cancel itself on its next tick. The play button later rebuilds the timer from
 * timeRemaining. onStop and onStart use resumeOnStart to freeze the countdown while the screen is
 * hidden and restart it on return. A bottom banner ad is shown unless a subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A single-screen activity with no result. It leaves through the arrow buttons, the exit dialog or
 * the end of the countdown.
 */
public class Pause_11 extends AppCompatActivity
{
    /**
     * Name of the private preferences file (mode 0 is MODE_PRIVATE) that holds the subscription
     * flags. It is separate from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown, and isCanceled marks that the user has left this screen. The
     * running timer checks both on every tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick. The play button uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes only what the
     * system interrupted, not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private int duration;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID" ;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never saved, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }

    /**
     * commit() writes to disk synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(final String KEY, final boolean VALUE) {
        getPreferenceEditObject().putBoolean(KEY, VALUE).commit();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // ejercicio0Name is spoken when going back to MainActivity10. ejercicioName is both the
        // title here and the name announced when moving on to MainActivity11.
        ejercicio0Name = getResources().getString(R.string.barra_m1_2);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        // Asset file name for the animation; it is also passed to the detail screen.
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        TextView mtitulo = findViewById(R.id.titulo);
        mtitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory before playback. If the asset cannot be
        // opened, the view is left without an animation and the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Tints the exercise icon red with SRC_IN, so only the icon's opaque pixels take the
        // color.
        ImageView imageView11 = findViewById(R.id.ejer11);
        imageView11.setImageResource(R.drawable.ic_ejercicios);
        imageView11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        // These locals capture the strings for the info click listener below.
        final String finalTitle = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        // Opening the detail screen pauses the countdown first, so the time does not run out while
        // the user reads. The countdown resumes only when play is pressed.
        LinearLayout mInfo = (LinearLayout) findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mIntent = new Intent(Pause_11.this, DetailActCls.class);
                mIntent.putExtra("titulo", finalTitle);
                mIntent.putExtra("desc", finalDesc);
                mIntent.putExtra("gif", finalGif);
                mIntent.putExtra("video", finalVideo);
                startActivity(mIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three plans is stored as true, the banner is hidden and no ad is
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }


        TextView mDesc = findViewById(R.id.textPausa);
        mDesc.setText(R.string.preparate);


        // The default preferences hold the sound settings "pito" (whistle) and "voz" (voice). Both
        // count as on when they are unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultValue = "10";
        // The duration is fixed at 10 seconds. It also scales the progress value computed in each
        // tick.
        duration = Integer.parseInt(defaultValue);

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so as the value drops it empties from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long totalTime = duration * 1000; // 10 * 1000 = 10000 ms

        // The giant-set info dialog pauses the countdown in the same way as the other overlay
        // buttons.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_11.this);
            }
        });

        // The first timer runs the full 10000 ms with a 100 ms tick interval and starts as soon as
        // it is created.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a handler has raised a flag, the next tick cancels this timer. That tick
                // does not update the display or timeRemaining, which keeps the value from the
                // last active tick.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                // millisUntilFinished / (duration*10) maps the remaining time onto 0 to 100. For
                // example, 10000 ms gives 10000/100 = 100, 5500 ms gives 55, and the displayed
                // seconds give 5500/1000 = 5.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // At zero, the whistle and the spoken name respect the user's sound settings. Control
            // then passes to the exercise screen.
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);

                Intent mainActivityIntent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity. Pressing back from MainActivity11 therefore does not return to
                // this countdown.
                finishAffinity();
            }
        }.start();

        //Close routine dialog
        ImageView mCerrar = (ImageView) findViewById(R.id.buttonClose);
        // The exit-routine dialog pauses the countdown. If the dialog is dismissed, the countdown
        // stays paused until play is pressed.
        mCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView mShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown before the chooser covers the screen.
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Resumes by clearing both flags and replacing the timer with a new one that counts down
        // from timeRemaining. The old timer is cancelled first, so the two never tick together.
        ImageView mPlay = findViewById(R.id.continuar);
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick and finish logic. Progress is still
                // scaled by the full duration, so a resume at 4200 ms starts the bar at 42, not at
                // 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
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
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent mainActivityIntent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(mainActivityIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and stops the GIF. The timer then cancels itself on its next
        // tick.
        ImageView mPause = findViewById(R.id.pausa);
        mPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        // Setting both flags stops the current timer before navigating back to MainActivity10.
        // finish() ends only this screen.
        ImageView mBack = findViewById(R.id.left);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent mainActivityIntent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to MainActivity11, stopping the timer
        // through the flags just as the back arrow does.
        ImageView mNext = findViewById(R.id.right);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent mainActivityIntent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    /**
     * The GIF restarts on every start, including the first. The countdown resumes only if onStop
     * interrupted it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the play button's click reuses its full resume path: the spoken cue,
            // cleared flags and a new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * The countdown is frozen only when it is actually running. A user pause or an exit leaves
     * resumeOnStart false, so returning does not restart it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads one banner request. Requests from the device id in DEVICE_ID are marked as test
     * requests.
     */
    private void setUpBottomBanner() {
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
    /**
     * The banner's pause, resume and destroy calls follow the activity lifecycle. They are skipped
     * when the view was not found.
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

    //Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is all that
         * callers need to do. Its buttons change the activity's own flags.
         */
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button salirRutina = dialog.findViewById(R.id.buttonSalir);
            Button cerrarDialog = dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog. isPaused stays
            // true, so the user must press play to go on.
            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exiting sets isCanceled, so a timer that is still running cancels itself on its next
            // tick. It then finishes this screen and opens Clase12ActivityEntreno1.
            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
                }
            });

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}

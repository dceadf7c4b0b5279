/*
 * Shows a rest countdown before the next exercise, with its title and a looping gif loaded from
 * assets, then moves on to MainActivity15 after 60 seconds. Each tick of the CountDownTimer reads
 * the shared isPaused and isCanceled flags. Setting either flag makes the timer cancel itself, and
 * resuming builds a new timer from timeRemaining. Buttons pause, resume, jump back to
 * MainActivity14 or forward to MainActivity15, open the exercise details, share, or quit through a
 * confirmation dialog. onStop and onStart pause a running countdown and resume it later, and the
 * "pito" and "voz" preferences control the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue (pause, resume, exercise names) is
     * queued through this one instance.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the divisor of the progress formula, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every button that leaves or interrupts the countdown. The running timer sees it on
     * its next tick and cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown that will not be resumed (skip left/right or quit). onStop checks it so a
     * leaving screen is not scheduled to auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick. Resuming restarts from this value, so it can
     * lag the true remaining time by up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running. onStart then clears it
     * and simulates a tap on the resume button.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Subscription state stored in shared preferences
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeOrNot) {
        return getPreferenceObject().getBoolean(subscribeOrNot, false);
    }

    /**
     * commit writes synchronously on the calling thread, so the flag is on disk before this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeOrNot, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeOrNot, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so no rotation recreates the activity and restarts the countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //    ejercicio 0
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        //    ejercicio
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the gif view. If opening or reading fails, the gif
        // stays blank and the rest of the screen still sets up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio = findViewById(R.id.ejer15);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Copied into locals so the click listener below can capture them as effectively final
        // values.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before startActivity means onStop sees isPaused already true and does
                // not set resumeOnStart. After returning from the detail screen the countdown
                // stays paused until the user taps continue.
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly key is true the banner is hidden and no ad is requested. Otherwise
        // setUpBottomBanner loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView fivemins = findViewById(R.id.textPausa);
        fivemins.setText(R.string.preparate);
        // Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "60";
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually drains in the opposite direction as its value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 seconds becomes 60000 ms; with a 100 ms interval the timer ticks about ten times a
        // second.
        long result = duration * 1000;
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno4 cdd = new DialogInfoClase9Entreno4(Pause_15.this);
            }
        });

        countDownTimer = new CountDownTimer(result, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are read here rather than where they are set, so a pause or skip stops
                // the timer on its next tick. timeRemaining keeps the last value written before
                // the cancel.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    // Integer division truncates, so 59950 ms shows "59" and the display reaches
                    // "0" only in the final second.
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is 600 for 60 seconds, so 60000 ms gives 100, 30000 ms gives
                    // 50, and the value falls linearly to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10 ));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on; "pito" plays a whistle and "voz" speaks the name of the
                // exercise about to start.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String txtName = ejercicioName;
                    ttsManager.initQueue(txtName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so the next exercise screen starts without the earlier screens on
                // the back stack.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The dialog is built and shown from its constructor. The timer is paused whether
                // the user quits or dismisses, and a dismissed dialog leaves the countdown paused
                // until continue is tapped.
                DialogCerrarRutina ppc = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareit = findViewById(R.id.buttonShare);
        shareit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing also pauses first, so returning from the chooser leaves the countdown
                // paused rather than auto-resumed.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Also reached from onStart through performClick, so an automatic resume after
                // returning to the app speaks the same cue as a manual one.
                if (sharedPref.getBoolean("voz", true)) {
                    String txtName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtName);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see the old flag and cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long result = timeRemaining;
                // A fresh timer is built from timeRemaining, with the same cancel-on-flag rule as
                // the first one. Its onFinish also follows the pito and voz settings.
                if (countDownTimer != null) {
                    // Stops the previous timer directly so two timers never tick at once, for
                    // example when continue is tapped while the countdown is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(result, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10 ));
                            progressBar.setProgress(progress);
                            // Keeps timeRemaining current so a later pause and resume continues
                            // from here and not from the original 60 seconds.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txtName = ejercicioName;
                            ttsManager.initQueue(txtName);
                        }
                        progressBar.setProgress(0);
                        // Same end-of-rest path as the first timer: cues, empty bar, then the next
                        // exercise with no transition animation.
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer cancels itself on its next tick, and
                // continue later rebuilds it from timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtName);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isCanceled as well keeps onStop from scheduling an auto-resume while
                // this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the previous exercise, since this button goes back to
                    // MainActivity14.
                    String txtName = ejercicio0Name;
                    ttsManager.initQueue(txtName);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Plain finish, unlike the timer's finishAffinity, so only this screen is removed
                // from the stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Skipping forward ends the rest early: the countdown is abandoned and the
                // exercise name is spoken as if the timer had finished.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtName = ejercicioName;
                    ttsManager.initQueue(txtName);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate; resumeOnStart is false then, so
        // only the gif restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the continue tap so the resume logic, voice cue and new timer come from
            // one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume. Screens left by
        // pause, info, share or the dialog were already paused and stay paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, so no tick fires while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press does not leave the screen directly; it pauses and asks for confirmation
        // through the same dialog as the close button.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its listeners can set isCanceled and call this activity's finish and
     * startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogNutri2 = new Dialog(context);
            dialogNutri2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogNutri2.setCancelable(true);
            // Transparent window background so only the rounded layout of the dialog content is
            // visible.
            dialogNutri2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogNutri2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonSearch = (ImageView) dialogNutri2.findViewById(R.id.buttonCerrar);
            Button buttonExclude = (Button) dialogNutri2.findViewById(R.id.buttonSalir);
            Button buttonGotIt = (Button) dialogNutri2.findViewById(R.id.buttonContinuar);

            buttonSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNutri2.dismiss();
                }
            });

            buttonExclude.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from marking the countdown for auto-resume while the
                    // activity finishes and the workout overview opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));
                }
            });

            buttonGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNutri2.dismiss();
                }
            });
            dialogNutri2.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device before loading into the banner.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the AdView together with the activity; it runs after super.onDestroy, and
            // the field is not reused afterwards.
            mBottomBanner.destroy();
        }
    }

}

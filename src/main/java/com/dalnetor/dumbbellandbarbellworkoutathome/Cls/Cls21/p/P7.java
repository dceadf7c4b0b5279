/*
 * Runs one timed exercise screen of a workout sequence: it shows a looping GIF from assets and a
 * 50-second countdown, then moves on to the M7 screen when time runs out. onCreate wires the
 * controls, and the countdown, pause, continue, lifecycle and close-dialog paths coordinate
 * through the shared isPaused, isCanceled and timeRemaining fields. A paused timer is not resumed
 * in place: the next tick cancels it, and continuing builds a fresh timer from the last recorded
 * remaining time. Subscription flags in a private preference file decide whether a bottom ad
 * banner is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner request is built, so requests from the device with
     * this id are marked as test requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicio0Name is spoken when moving back to M6; ejercicioName titles the screen and is
     * spoken on finish and on moving forward.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

// *************************** S U B S C R I P T I O N ************************************************************************

    private AdView mBottomBanner;

    /**
     * Holds only the subscription flags; the sound and voice toggles come from the default shared
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemKey) {
        // A key that was never stored reads as false, so a device with no saved purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        // commit() writes synchronously on the calling thread, and its success flag is ignored
        // here.
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed. Any recreation reruns onCreate, which starts a new countdown at the
        // full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z14);
        ejercicioName = getResources().getString(R.string.z16);
        ejercicioDesc = getResources().getString(R.string.Desc_z16);
        ejercicioGif = "z16.gif";
        ejercicioVideo = "Nevs3w-r_bs";

        TextView tvTitulo = (TextView) findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it reaches the view. If it can't be opened,
        // the view stays empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) but replaces its colours with the red tint.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_21);

        // The Info listener reads these final locals, which snapshot the exercise values at setup
        // time.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout LLBotonInfo = (LinearLayout) findViewById(R.id.info);
        LLBotonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused makes the next tick cancel the timer, so the countdown stops
                // while the details screen is on top.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases21NoEquip(P7.this);
            }
        });

        // Subscribers of any plan get no banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one plan flag being true hides the banner and skips the ad request. For example,
        // with only the yearly flag set, the view goes GONE.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length is fixed at 50 seconds, parsed from a string.
        String durationRuta = "50";
        duration = Integer.parseInt(durationRuta);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms, computed in int and then widened to long.
        long timeInMilliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that arrives while paused or canceled cancels the timer outright rather
                // than skipping. Only continuar starts counting again, with a new timer.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 500, so 50000 ms left gives 100, 25000 gives
                    // 50 and 400 gives 0. This scales progress to the percentage of the full
                    // duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on live ticks, so after a pause it holds the last value shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String finish = P7.this.ejercicioName;
                    ttsManager.initQueue(finish);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so Back from M7 doesn't return to earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView ImageViewCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        ImageViewCerrarRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so the timer stays
                // paused until continuar is pressed.
                new P7.DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing opens a plain-text chooser and pauses the workout in the same way as the
                // Info button.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String n = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(n);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;
                // For example, after pausing at 31400 ms, the new timer runs 31400 ms and shows 31
                // with progress 62.
                long timeRemainingNew = timeRemaining;
                // The old instance is cancelled first so that two timers never write to the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingNew, 100) {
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
                        // Same finish path as the initial timer: whistle, voice, then M7.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String finish = P7.this.ejercicioName;
                            ttsManager.initQueue(finish);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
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
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer actually stops on its next tick, at most
                // about 100 ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView ejerPrevious = (ImageView) findViewById(R.id.left);
        ejerPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled also keeps onStop from arming resumeOnStart while this activity is
                // leaving.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String previous = P7.this.ejercicio0Name;
                    ttsManager.initQueue(previous);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() closes only this screen, unlike the finishAffinity used when time
                // runs out.
                finish();
            }
        });

        ImageView ejerNext = (ImageView) findViewById(R.id.right);
        ejerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Forward navigation opens the same M7 screen that the countdown's finish
                    // opens.
                    String next = P7.this.ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated click reuses continuar's whole resume path, including the spoken prompt,
            // so the countdown picks up from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was running arms the auto-resume. A screen the user paused stays
        // paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new P7.DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

// True : Sonido, false : No sonido
    private SharedPreferences sharedPref;

// TextView timer
    private TextView textView;

// Duration for CountDownTimer
    private int duration;

// ProgressBar
    private ProgressBar progressBar;

// For CountDownTimer
    private boolean isPaused = false;
    /**
     * Set when leaving the screen. Once set, ticks cancel and neither onStop nor onStart will
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded on the last live tick; continuar starts the next timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by each press of continuar. Only the newest instance is kept, so the older one is
     * cancelled before reassignment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Constructing an instance builds and shows the close-workout dialog. Nothing keeps a
     * reference to it, so its listeners capture the local dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog just like the continue button, leaving
            // the timer paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonDialogClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById((R.id.buttonContinuar));

            buttonDialogClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so that the onStop that follows doesn't arm
                    // a resume. The screen then closes and Cl21Act opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Cl21Act.class);
                    startActivity(intent);
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Only called when no subscription flag is set; otherwise the banner stays hidden and never
     * loads.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both callbacks are empty, so load results
        // change nothing on screen.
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
        // The view is found in onCreate, so it is normally non-null and gets these calls even when
        // hidden for subscribers.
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
            // The AdView is destroyed with the activity, after the superclass teardown.
            mBottomBanner.destroy();
        }
    }
}

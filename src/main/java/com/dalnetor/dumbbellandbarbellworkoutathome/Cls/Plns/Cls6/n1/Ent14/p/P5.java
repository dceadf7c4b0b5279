/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, then counts down 55 seconds on a progress bar and a seconds label. When the
 * countdown ends it can whistle and speak the exercise name, controlled by the default preferences
 * "pito" and "voz", then starts M5 and calls finishAffinity. Pause, info, share and close set
 * isPaused, which makes the running timer cancel itself on its next tick; continue builds a new
 * timer from timeRemaining. onStop and onStart use resumeOnStart to hold a running countdown while
 * the screen is hidden and resume it afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity holds all countdown state itself, and every listener and both timers read and write
 * these fields on the main thread.
 */
public class P5 extends AppCompatActivity {
    /**
     * Spoken when the left arrow moves back to M4.
     */
    String ejercicio0Name;
    /**
     * Used as the title, as an extra for the detail screen, and as the spoken text when moving on
     * to M5.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * When true, the running timer cancels itself on its next tick. Only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through an arrow or the exit button. It stops the ticks, and it
     * stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * The last tick's remaining milliseconds. The continue button restarts the countdown from this
     * value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so this reads the app-private file named by PREF_FILE,
        // not the default preferences used for "pito" and "voz".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for any key that was never stored, so the banner counts as not subscribed
        // unless a true value is present.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String ket, boolean status) {
        // commit writes synchronously on the calling thread. Its boolean result is ignored.
        getPreferenceEditObject().putBoolean(ket, status).commit();
    }

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private GifImageView gifImageView;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is fixed in portrait. A rotation therefore never recreates the activity,
        // which would restart the 55-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stopping the GIF and pausing come before the dialog opens. The countdown stays
                // paused after the dialog closes, until continue is pressed.
                new DialogInfoClases6Nivel1Entreno14(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the indicators ejer11 to ejer15 for this workout.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory. On an IOException the view is left empty, and the
            // rest of the screen still works.
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej5 = (ImageView) findViewById(R.id.ejer5);
        ej5.setImageResource(R.drawable.ic_ejercicios);
        // Marks ejer5 by tinting its icon with R.color.colorRojo through SRC_IN, so only the
        // icon's shape keeps the color.
        ej5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView classRutinas = findViewById(R.id.image);
        classRutinas.setImageResource(R.drawable.clases_06);

        // Final copies so that the lambda below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(P5.this, DetailActCls.class);
            intent.putExtra("titulo", title);
            intent.putExtra("desc", description);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        });

        // Subscribers don't see the banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // checks only set the same GONE state again. When it is false an ad request is made.
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always yields 55. Every progress calculation below divides by duration * 10, so changing
        // this value rescales both the timer and the bar.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visibly drains the other way as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total time is 55 × 1000 = 55000 ms with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates. For example, 54950 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / 550 maps 55000 to 100 and 27500 to 50, so the progress value runs
                    // from 100 down to 0 as time passes.
                    int curProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(curProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works here rather than in the click handlers: the timer sees the
                    // flag on its next tick and stops itself.
                    cancel();
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true when they were never set in the default
                // preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ejer = ejercicioName;
                    ttsManager.initQueue(sn_ejer);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M5 is
                // left as the screen the user returns to.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, and then the countdown and GIF pause behind it.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens, so the countdown does not keep running while
                // another app is in front.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ejer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_ejer);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, so that its first tick is
                // not cancelled straight away.
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancels any timer that is still live, so that two timers never tick against
                    // the same fields.
                    countDownTimer.cancel();
                }
                // Continues from the last recorded remaining time. For example, a pause at 30000
                // ms resumes with about 30 seconds and the bar at 54.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int curProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(curProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Ends the same way as the first timer: whistle, voice, then M5 with
                    // finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_ejer = ejercicioName;
                            ttsManager.initQueue(sn_ejer);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The live timer cancels itself on its next tick, so
                // timeRemaining keeps the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ejer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_ejer);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also makes onStop skip its resume logic while this activity is being
                // replaced.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ejer = ejercicio0Name;
                    ttsManager.initQueue(sn_ejer);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen is removed before
                // going back to M4.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward sets the same two flags as going back, then opens M5 without
                // waiting for the countdown to end.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ejer = ejercicioName;
                    ttsManager.initQueue(sn_ejer);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    private TTSManager ttsManager = null;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well. The resume below only fires after onStop has stopped a
        // running countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by replaying the continue button's click. This also speaks the continue
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume. A user pause
        // stays a pause after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once. No reference to it is kept, so the dialog's
     * listeners hold all its state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // Closing the dialog does not resume the countdown. The user still has to
                    // press continue.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // isCanceled is set before finish, so that the stop which follows does not
                    // mark the countdown for resume.
                    isCanceled = true;
                    finish();
                    // Opens Clase6Nivel1Entreno14 after leaving the step, through the application
                    // context.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        // Builds the ad request with the DEVICE_ID constant passed to addTestDevice.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks do nothing, and it is attached after loadAd has been called.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards these calls, although onCreate always assigns the banner. The
        // pause, resume and destroy calls follow the activity lifecycle even while the banner is
        // hidden.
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
            // Destroying the banner releases the AdView's resources. After this it must not be
            // used again.
            mBottomBanner.destroy();
        }
    }
}

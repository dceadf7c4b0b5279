/*
 * Runs a 70-second "get ready" countdown before the next exercise of a giant-set routine, then
 * opens MainActivity7. The countdown, the exercise GIF and spoken cues through TTSManager are
 * driven by the shared flags isPaused and isCanceled and by timeRemaining. A running timer checks
 * the flags on each 100 ms tick and cancels itself, so every pause path only sets a flag.
 * Continue, and onStart after a stop, build a new timer from the last recorded timeRemaining. The
 * left and right arrows leave early for MainActivity6 or MainActivity7. A bottom ad banner is
 * shown unless the stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Drawn rotated 180 degrees and filled with the remaining share of the countdown, so it
     * empties as time runs out.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Full countdown length in seconds; the progress divisor in both timers is built from it.
     */
    private int duration;
    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by every pause path. A running timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows or the exit dialog), so onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display. It is the length of the next
     * timer that Continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted; onStart uses it to resume once.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    // shared preferences to store paid items info
    public static final String PREF_FILE = "MyPrfDB";

    // subs ids saved to preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; this file holds the subscription flags under their product ids.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_22);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets as raw bytes. If reading fails, the exception is
            // swallowed, no GIF is set and setup goes on.
            byte[] inputData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(inputData);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView clases13Icon = findViewById(R.id.ejer7);
        clases13Icon.setImageResource(R.drawable.ic_ejercicios);
        final int iconColorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        clases13Icon.setColorFilter(iconColorRojo, PorterDuff.Mode.SRC_IN);

        ImageView imageView6 = findViewById(R.id.image);
        imageView6.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo7 = ejercicioName;
        final String desc7 = ejercicioDesc;
        final String gif7 = ejercicioGif;
        final String video7 = ejercicioVideo;

        LinearLayout linearLayout7 = findViewById(R.id.info);
        linearLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info screen also pauses the countdown, and the running timer cancels on its
                // next tick. When this activity stops, onStop sees isPaused already set and does
                // not arm resumeOnStart, so the countdown stays paused until Continue is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                Bundle b7 = new Bundle();

                b7.putString("titulo", titulo7);
                b7.putString("desc", desc7);
                b7.putString("gif", gif7);
                b7.putString("video", video7);

                intent.putExtras(b7);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If user bought the monthly subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { // Not bought, show ads
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 70 seconds, so max below is 70,000 ms.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long max = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is only constructed here. Pausing relies on the isPaused flag
                // alone, and nothing in this handler resumes the timer.
                DialogInfoGiantSet alert = new DialogInfoGiantSet(Pause_7.this);
            }
        });


        // Ticks every 100 ms. Because the timer can only cancel itself from inside onTick, a pause
        // takes effect at the next tick, up to 100 ms later.
        countDownTimer = new CountDownTimer(max, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds by integer division, so 34,950 ms shows 34. With duration 70
                    // the progress divisor is 700, so 35,000 ms gives 50.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // remaining time as a percentage of the full duration
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // Updated only on ticks that are not paused, so a later resume starts from the
                    // last shown value.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsExecicio = ejercicioName;
                    ttsManager.initQueue(ttsExecicio);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the same task, so
                // back from MainActivity7 does not return here.
                Pause_7.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once. Closing it with the close or continue
                // buttons leaves isPaused set, so the countdown stays paused until Continue is
                // pressed.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first means that, once the chooser covers this screen, onStop sees
                // isPaused already set and does not arm an automatic resume.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Pause_7.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Click Continue
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken cue is also heard when onStart resumes through performClick, not only
                // on a real tap.
                if (sharedPref.getBoolean("voz", true)) {
                    String countRepetic = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(countRepetic);
                }


                gifImageView.startAnimation();

                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;

                // A new timer is needed because a cancelled one cannot restart; the paused one is
                // cancelled first. Its length is what was left at the last tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continues from timeRemaining, while the progress divisor still uses the full
                // duration, so the bar picks up where it stopped. For example, 35,000 ms left
                // resumes at 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Voice TTS
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsExecicio = ejercicioName;
                            ttsManager.initQueue(ttsExecicio);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer. Like it, this path follows the "pito" and
                        // "voz" settings.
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
                // Only the flag is set; the running timer cancels itself on its next tick and
                // keeps timeRemaining from the tick before.
                isPaused = true;
                // TTS Pause

                if (sharedPref.getBoolean("voz", true)) {
                    String countRepetic = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(countRepetic);
                }
            }
        });

        // Click previous exercise
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from arming resumeOnStart
                // while this activity goes away.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Voice TTS
                    String ttsExecicio = ejercicio0Name;
                    ttsManager.initQueue(ttsExecicio);
                }


                Intent myIntent = new Intent(Pause_7.this, MainActivity6.class);
                Pause_7.this.startActivity(myIntent);
                Pause_7.this.overridePendingTransition(0, 0);
                // Unlike the timer's finish path, plain finish() leaves the rest of the task in
                // place.
                Pause_7.this.finish();
            }
        });

        // right next exe
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Voice TTS
                    String ttsExecicio = ejercicioName;
                    // The same announcement and target as the timer finishing, reached at once
                    // without the whistle.
                    ttsManager.initQueue(ttsExecicio);
                }

                Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(myIntent);
                Pause_7.this.overridePendingTransition(0, 0);
                Pause_7.this.finish();
            }
        });

    } // FIN onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too, and again after every stop, since onStop halts the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue handler so the timer rebuild and flag reset happen in
            // one place. That also speaks the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running gets an automatic resume. A user pause or an
        // exit leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: super is not called, so back only pauses and asks
        // before leaving.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // The banner is built and loaded only when the subscription check above does not hide it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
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
     * Builds and shows the exit confirmation in its constructor. Callers keep no reference to it,
     * and the callers set isPaused themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back also dismisses it without resuming.
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exit so onStop skips the automatic resume and the timer cancels on
                    // its next tick. The activity is then finished and the routine's entry screen,
                    // Clase13ActivityEntreno1, is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));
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
    } // FIN DIALOG CERRAR RUTINA

    @Override
    public void onResume() {
        super.onResume();
        // The banner may be hidden but is still a view, so it gets these lifecycle calls whether
        // or not an ad was requested.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView stops its refresh while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the AdView's resources when the activity goes away.
            mBottomBanner.destroy();
        }
    }
}

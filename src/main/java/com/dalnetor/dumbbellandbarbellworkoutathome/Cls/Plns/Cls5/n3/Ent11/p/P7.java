/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise's looping GIF from
 * assets and counts down 35 seconds on a text timer and a progress bar, then whistles and/or
 * speaks and opens M7. The pause, info, share and close controls only set isPaused. Each timer
 * tick checks isPaused and isCanceled and cancels itself when either is set. Continue builds a
 * fresh timer from timeRemaining, and onStop/onStart use resumeOnStart to pause a running
 * countdown and resume it through the continue button. A bottom ad banner is hidden or loaded from
 * a subscription flag kept in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private com.google.android.gms.ads.AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the private preferences file PREF_FILE (mode 0 is MODE_PRIVATE) that holds
     * subscription flags, separate from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a new editor, so a put and its commit must be chained on the same returned
     * object, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }


    /**
     * commit writes synchronously; its boolean success result is discarded here.
     */
    public void saveSubscribeItemValueToPref(final String keyFlag,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }


    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (speech) switches, both
     * treated as on when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * isPaused can be undone by the continue button; isCanceled is set when leaving the screen so
     * a live timer stops for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left as of the last running tick; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog only pauses: the running timer cancels itself on its next tick
        // and stays stopped until continue is tapped.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Local snapshots captured by the info listener; they carry this step's title,
        // description, GIF name and video value into DetailActCls.
        String the_titulo = ejercicioName;
        String the_desc = ejercicioDesc;
        String the_gif = ejercicioGif;
        String the_video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", the_titulo);
                intent.putExtra("desc", the_desc);
                intent.putExtra("gif", the_gif);
                intent.putExtra("video", the_video);
                startActivity(intent);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true; otherwise an ad is
        // requested through setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds; it also serves as the full-scale value in every progress
        // calculation, so changing it rescales the bar too.
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms, ticking every 100 ms.
        long initialDuration = duration * 1000;
        final long interval = 100;

        countDownTimer = new CountDownTimer(initialDuration, interval) {

            @Override
            public void onTick(long duration) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows 34 and the last second shows
                    // 0.
                    textView.setText("" + duration / 1000);
                    // remaining time as a percentage of the total duration
                    int progress = (int) (duration / (P7.this.duration * 10));
                    // The divisor is 35 * 10 = 350, so 35000 ms gives 100 and 17500 ms gives 50.
                    progressBar.setProgress(progress);
                    timeRemaining = duration;
                } else {
                    // Pausing works through this check: a pause only sets a flag, and the timer
                    // stops itself here within about one interval.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P7.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Cleared explicitly because the last tick may leave a small nonzero value.
                progressBar.setProgress(0);

                Intent nextScreen = new Intent(P7.this, M7.class);
                startActivity(nextScreen);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, unlike the
                // arrow buttons, which only finish this one.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object is built only for its side effect of showing; setting isPaused
                // lets the timer cancel itself.
                DialogCerrarRutina Cerrar = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers the store link as plain text through the system
                // chooser.
                Intent sendInt = new Intent(Intent.ACTION_SEND);
                sendInt.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendInt.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sendInt, "Share with"));
            }
        });

        // Resumes from timeRemaining by replacing the timer rather than restarting the old one.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long initialDuration = timeRemaining;
                long interval = 100;

                // Cancelling the previous timer keeps two timers from ticking into the same views
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialDuration, interval) {

                    @Override
                    public void onTick(long duration) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + duration / 1000);
                            // Progress still scales against the full 35 seconds, so resuming at
                            // 20000 ms puts the bar at 57 rather than back at 100.
                            int progress = (int) (duration / (P7.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = duration;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P7.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent nextScreen = new Intent(P7.this, M7.class);
                        startActivity(nextScreen);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag and speaks the pause phrase; the countdown actually stops on its next
        // tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer cancels and onStop will not mark it for
                // resuming.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to M6, announcing the name stored in ejercicio0Name.
                Intent nextScreen = new Intent(P7.this, M6.class);
                startActivity(nextScreen);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M7 without waiting for the countdown, speaking this step's name
                // as onFinish does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent nextScreen = new Intent(P7.this, M7.class);
                startActivity(nextScreen);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and a countdown paused by onStop resumes. One the user
        // paused stays paused.
        gifImageView.startAnimation();
        // Reuses the continue handler, so a resume after onStop also speaks the resume phrase when
        // speech is on; on first start the flag is false and nothing happens.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted; one the user paused or left
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour: super is not called, so back only pauses and asks
     * through the close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina Cerrar = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor; no method is kept for later
     * use.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or choosing continue only dismisses; the countdown remains paused
                    // until the screen's continue button is tapped.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any timer still alive before this activity finishes and
                    // C5N3E11 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device; the listener callbacks
        // below are empty.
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
        // Forwards activity lifecycle to the ad view; the null checks skip this when the banner
        // view was not found.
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

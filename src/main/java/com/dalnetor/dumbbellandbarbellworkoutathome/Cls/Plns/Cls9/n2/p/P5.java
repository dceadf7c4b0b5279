/*
 * Runs one timed exercise screen: it shows an exercise title and a GIF read from assets, counts
 * down 30 seconds on a text view and progress bar, then whistles and/or speaks and jumps to M5.
 * Pause, info, share and close set isPaused, and the running CountDownTimer then cancels itself on
 * its next tick; resume builds a fresh timer from timeRemaining. The arrows move to M4 or M5 at
 * once. onStop and onStart pause and resume a running countdown through resumeOnStart. The bottom
 * ad banner loads only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.C9ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.DialogInfoClases9Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the app-private preference file that holds the subscription booleans, keyed by the
     * SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a device with no saved purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * Uses commit(), which writes synchronously and blocks the calling thread until the value is
     * on disk.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Passed to addTestDevice in setUpBottomBanner when the ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Text and asset names for the current exercise, filled once in onCreate. ejercicio0Name is
     * the name spoken when moving back to M4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It is also the divisor base for the progress value, so
     * it must stay non-zero.
     */
    private int duration;
    /**
     * Set by every control that leaves or covers the countdown. The timer's onTick checks it and
     * cancels, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left. onStop then skips its pause/resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, and the start value for the timer built on
     * resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart restarts exactly those
     * countdowns.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and restart
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown; it only continues when the user
                // presses the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel2(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z44);

        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into a byte array before it is handed to the view. If the asset
        // can't be opened, the screen stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageViewEj5 = findViewById(R.id.ejer5);
        imageViewEj5.setImageResource(R.drawable.ic_ejercicios);
        imageViewEj5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageViewB4 = findViewById(R.id.image);
        imageViewB4.setImageResource(R.drawable.clases_07);

        // Effectively-final copies of the fields as they stand now, captured by the click listener
        // and sent as extras under the keys titulo, desc, gif and video.
        final String titleText = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set, the banner is hidden. The inner checks run only in that
        // case and set the same GONE state. Without the monthly flag, an ad is requested no matter
        // what the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide the bottom banner for subscribers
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // This default preference file is separate from PREF_FILE and holds the sound settings
        // "pito" (whistle) and "voz" (voice), both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The string is parsed to give 30 seconds, so the first timer below runs for 30000 ms.
        String duracion = "30";
        duration = Integer.parseInt(duracion);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually drains in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Ticks every 100 ms. Pausing doesn't stop the timer from outside: the next tick sees the
        // flag and calls cancel(), leaving timeRemaining at the last running tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 29999 ms shows as "29".
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Progress is milliseconds divided by duration*10. With 30 s, 30000/300 = 100
                    // at the start and 15000/300 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle, then queues the exercise name for speech, then opens M5.
            // finishAffinity closes this activity and the ones below it with the same affinity in
            // the task, so back does not return to this sequence.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejrName = ejercicioName;
                    ttsManager.initQueue(ejrName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P5.this);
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
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // Resume: it speaks the resume phrase when voice is enabled, restarts the GIF and clears
        // both flags before the new timer starts. If the flags were cleared later, that timer's
        // first tick would cancel it.
        ImageView continuar = findViewById(R.id.continuar);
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
                // Each resume cancels the old timer and starts a new one from timeRemaining, so
                // only one timer drives the view at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer runs only for the remaining time, e.g. pausing at 12400 ms
                // gives a 12400 ms timer. Progress still divides by the full duration, so the bar
                // carries on from about 41.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same completion path as the first timer: sounds, then M5 and finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejrName = ejercicioName;
                            ttsManager.initQueue(ejrName);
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

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF. The timer object stays alive until its
        // next tick cancels it.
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

        // Setting both flags first stops the timer at its next tick and keeps onStop from saving a
        // resume. Unlike the finish path, it calls plain finish(), so only this activity closes.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejrName = (String) ejercicio0Name;
                    ttsManager.initQueue(ejrName);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        // Skips ahead to M5 without waiting for the countdown. It speaks this exercise's name, the
        // same as the natural finish.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejrName = ejercicioName;
                    ttsManager.initQueue(ejrName);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });
    }

    /**
     * The GIF always restarts here. The countdown restarts only when onStop interrupted a running
     * one, by replaying the continue button's click, which also speaks the resume phrase.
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

    /**
     * Only a countdown that is actually running is saved for resume. A countdown the user paused
     * stays paused after the app comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick, so nothing runs while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back doesn't leave the screen. It pauses the countdown and asks for confirmation through the
     * close dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. It is created and shown by its constructor, so
     * each new instance opens a fresh dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, like the close
            // and continue buttons, and the countdown stays paused until the continue button on
            // the screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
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
                    // Setting isCanceled before finishing keeps the stopped timer from being
                    // restarted through onStop/onStart. The user then goes to C9ActN2.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C9ActN2.class));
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
     * Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
     * banner. Both listener callbacks are empty, so load and close events cause no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Set Ad Listeners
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
     * The banner is resumed and paused together with the activity, so it does not keep running
     * while the screen is in the background.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resume the Bottom Banner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the Bottom Banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * The null check protects against the layout having no banner view. The banner is destroyed
     * even when it was hidden for subscribers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy the Bottom Banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts down 40
 * seconds with a text readout and progress bar, and at zero whistles, speaks the next exercise and
 * moves on to P14. Every control shares two flags, isPaused and isCanceled. Timers check these on
 * each tick and cancel themselves, while timeRemaining holds the point a new timer resumes from.
 * onStop and onStart use resumeOnStart to halt a running countdown while the screen is hidden and
 * restart it on return. Subscription flags in a private preference file decide whether the banner
 * and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, set once in onCreate. It is used both for the starting time (40
     * s gives 40000 ms) and as the divisor of the progress formula.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown. Only continuar clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set only by the arrow buttons and by leaving through the exit dialog. onStop checks it so a
     * screen that is being left is not marked for resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display. It starts at 0 and is
     * overwritten only while the timer runs unpaused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags live in this named file opened with mode 0 (private). Sound settings are
     * read from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the banner and interstitial stay on until a
     * flag is stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning, so a later read in this screen sees the
        // new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        final ImageView buttonInfoClasesActivity = findViewById(R.id.buttonInfoClases);

        buttonInfoClasesActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF and timer are paused before the info dialog opens. They stay paused
                // afterwards until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClasesStart();
            }

            private void DialogInfoClasesStart() {
                final DialogInfoClases6Nivel2Entreno1 dialogFinish = new DialogInfoClases6Nivel2Entreno1(M13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        ejercicioNext = getResources().getString(R.string.z43);

        final ImageView imgMain = findViewById(R.id.image);
        imgMain.setImageResource(R.drawable.clases_06);

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view. If it can't be
        // read, the exception is dropped and the screen opens without animation.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the click listener below can capture them and pass them as extras under
        // the keys "titulo", "desc", "gif" and "video".
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView imgTool = findViewById(R.id.ejer13);
        imgTool.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M13.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, which gives a 40000 ms countdown below.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested biannual and yearly checks set the same GONE state again. When it is false the
        // banner is loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            final boolean biannually = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biannually == true) {
                mBottomBanner.setVisibility(View.GONE);

                final boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final ImageView continuar = findViewById(R.id.continuar);
        final ImageView pausa = findViewById(R.id.pausa);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume cancels the earlier timer and starts a fresh one from the saved remainder.
                // The 100 ms tick and the progress formula match the first timer.
                final long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A timer stops itself on its next tick once either flag is set.
                        // timeRemaining keeps the last shown value, which is where the next timer
                        // resumes.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 40 the divisor is 400, so 40000 ms gives 100,
                            // 20000 ms gives 50, and 399 ms gives 0.
                            final int percentageCompletion = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress((percentageCompletion));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Voice prompts default to on when the "voz" setting has never been saved.
                final boolean soundOn = sharedPref.getBoolean("voz", true);
                if (soundOn) {
                    final String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });


        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is not cancelled here. Setting isPaused makes the running timer
                // cancel itself on its next tick, within about 100 ms.
                gifImageView.stopAnimation();

                final boolean soundOn = sharedPref.getBoolean("voz", true);
                if (soundOn) {
                    final String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick. It also stops onStop from
                // marking this screen for resume while finish() closes it.
                isPaused = true;
                isCanceled = true;
                final boolean soundOn = sharedPref.getBoolean("voz", true);
                if (soundOn) {
                    final String pause = getResources().getString(R.string.pausa);
                    final String ejercicioN = ejercicioName;
                    // The announcement is the pause string followed directly by this exercise's
                    // name, with no separator added.
                    ttsManager.initQueue(pause + ejercicioN);
                }
                Intent intent = new Intent(M13.this, P13.class);
                M13.this.startActivity(intent);
                // Zero animations make the move to the neighbouring exercise an instant swap.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                final boolean soundOn = sharedPref.getBoolean("voz", true);
                if (soundOn) {
                    final String pause = getResources().getString(R.string.pausa);
                    final String ejercicioN = ejercicioNext;
                    ttsManager.initQueue(pause + ejercicioN);
                }
                Intent intent = new Intent(M13.this, P14.class);
                M13.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building DialogCerrarRutina is enough to show it, because its constructor calls
                // show().
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                final String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // The progress bar and timer text must be bound before the first timer starts, since its
        // onTick writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS helper is created after the listeners are attached but before any of them can
        // run. The first countdown's onFinish also depends on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, counted down in 100 ms ticks. The first tick shows "39"
        // because of integer division, for example 39900 / 1000.
        final long durationDataLong = (long) (duration * 1000);
        countDownTimer = new CountDownTimer(durationDataLong, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int percentageCompletion = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress((percentageCompletion));
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is reloaded each time it is closed, so a fresh ad is requested for the
        // next exit. The first load starts at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        final boolean isLoaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the same path as the user's continue button, so a new timer starts
            // from timeRemaining and the resume prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. A paused one stays
        // paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because a stopped activity may
            // not reach the next onTick in time.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. It always opens the exit dialog and
        // pauses the exercise.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor. The close and continue buttons
     * only dismiss it, leaving the countdown paused until continuar is pressed.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back also dismisses it, with the same effect as the
            // close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activity stack, then starts Clase6Nivel2Entreno1 so the
                    // user lands on that screen rather than returning to this exercise.
                    finishAffinity();
                    M13.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));

                    // As with the banner, only the monthly flag matters here. When it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        final boolean biannually = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biannually == true) {
                            final boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Keeps onStop from arming a resume, since this screen is being left.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only when a timer runs to zero without being paused or cancelled. The next-exercise
     * prompt and the move to P14 match the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle, keyed "pito", defaults to on like the voice prompts.
        final boolean whistleOn = sharedPref.getBoolean("pito", true);
        if (whistleOn) {
            SoundPool.playWhistle(getApplicationContext());
        }
        final boolean soundOn = sharedPref.getBoolean("voz", true);
        if (soundOn) {
            final String pause = getResources().getString(R.string.pausa);
            final String ejercicioN = ejercicioNext;
            ttsManager.initQueue(pause + ejercicioN);
        }

        Intent intent = new Intent(M13.this, P14.class);
        M13.this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device. The
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is released
        // together with the screen.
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

    /**
     * Shared by the first load and the onAdClosed listener, so each load uses the same test-device
     * request.
     */
    private void requestNewInterstitial() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}

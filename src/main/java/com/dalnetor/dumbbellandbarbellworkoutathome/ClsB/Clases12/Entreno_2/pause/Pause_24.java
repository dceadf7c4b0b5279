/*
 * Runs a 10-second "get ready" countdown before a superset exercise, with the exercise GIF, and
 * then moves on to MainActivity24 with an optional whistle and a spoken exercise name. The
 * isPaused and isCanceled flags are shared state: every button, dialog and lifecycle hook sets
 * them, and the countdown's onTick checks them on each tick and cancels itself. timeRemaining is
 * updated on every running tick, so the play button can rebuild a fresh timer from it. onStop and
 * onStart pass resumeOnStart between them so that a countdown hidden by the system resumes on
 * return, while one the user paused stays paused.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and navigation actions; the running timer only reacts to it
     * on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good; onStop checks it so that no auto-resume is
     * scheduled after navigating away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the play button uses it as the new timer's
     * length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Subscription flags live in this private (mode 0) file, apart from the default preferences
     * that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only once the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is announced when stepping back to MainActivity23; ejercicioName is the
        // title, the finish announcement and the skip-ahead announcement.
        ejercicio0Name = getResources().getString(R.string.man_m2_5);
        ejercicioName = getResources().getString(R.string.barra_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_4);
        ejercicioGif = "barra_m2_4.gif";
        ejercicioVideo = "lnQN-X_h2qE";

        TextView ejerName = (TextView) findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The whole GIF asset is read into memory; if it fails to open, the IOException is
            // swallowed and the view simply stays empty.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imagenEjer0 = (ImageView) findViewById(R.id.ejer24);
        imagenEjer0.setImageResource(R.drawable.ic_ejercicios);
        imagenEjer0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView infoImage = (ImageView) findViewById(R.id.image);
        infoImage.setImageResource(R.drawable.clases_b_02);
        // Copied into finals so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen sets isPaused, so onStop will not schedule an
                // auto-resume; the user has to press play on return.
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /*********  Anuncios **************/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only a stored true for the monthly key hides the banner, and the inner checks run only
        // inside that branch; in every other case setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            /*********  Anuncio Google **************/
            setUpBottomBanner();
        }
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        /*********  Anuncios **************/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds; millisInFuture below becomes 10 × 1000L = 10000 ms, and the long
        // literal keeps the product in long arithmetic.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Mirroring the bar by 180 degrees makes the falling percent empty it from the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000L;
        /***************************************   Dialogo  ***********************************/
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the other overlays, it only raises isPaused; the countdown stops on its
                // next tick and resumes only through the play button.
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_24.this);
            }
        });

        /************************ *********** Temporizador  **********************************/
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. It just sets the flags, so the timer runs
                // up to 100 ms longer before cancel() is reached.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9500 ms left displays "9" and 999 ms displays
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // duration × 10 turns milliseconds into a 0–100 percent: with duration 10,
                    // 10000 ms gives 10000 / 100 = 100 and 5000 ms gives 50.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to on when the preference was never written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity, so back from MainActivity24 does not return to the
                // countdown.
                finishAffinity();
            }
        }.start();

        ImageView closeIcon = (ImageView) findViewById(R.id.buttonClose);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so creating it is enough;
                // the flag set just after still pauses the countdown before the user chooses.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareIcon = findViewById(R.id.buttonShare);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting it, because the custom
        // CountDownTimer was cancelled from inside its own onTick.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it immediately.
                isPaused = false;
                isCanceled = false;
                // Shadows the outer millisInFuture: the new timer runs only for what was left,
                // e.g. 6300 ms after a pause at 3.7 s elapsed.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous instance so two timers never tick against the same
                    // fields.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // Still divides by the original duration, so the bar continues from
                            // where it stopped instead of refilling to 100.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this announcement follows the "voz" preference, and
                        // the whistle follows "pito".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the spoken pause text plays even though the timer needs up
                // to one more tick to stop.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String unpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(unpause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        final Intent intentLeft = new Intent(Pause_24.this, MainActivity23.class);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps onStop from setting resumeOnStart while this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String previo = ejercicio0Name;
                    ttsManager.initQueue(previo);
                }
                // Unlike onFinish, plain finish() is used here, so only this activity is removed
                // from the back stack.
                startActivity(intentLeft);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        final Intent intentRight = new Intent(Pause_24.this, MainActivity24.class);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead leads to the same MainActivity24 that the countdown would open on
                // finishing, without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                startActivity(intentRight);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF animates even when the countdown is
        // still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler to rebuild the timer from timeRemaining; it also
            // speaks the "continue" prompt when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one
        // already paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for a tick, because the activity is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; the close dialog decides,
        // and the countdown stays paused whatever is chosen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the listener's callbacks are empty, so ad
        // loading has no effect on the countdown.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when the banner is hidden for subscribers, so
        // the AdView still receives resume, pause and destroy.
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
     * A non-static inner class, so its buttons can set the activity's isCanceled and finish it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the rounded layout of the dialog show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the "continue" button only dismiss the dialog; neither restarts
            // the timer, so the countdown remains paused until play is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish() so the pending onStop does not mark the
                    // countdown for resume.
                    isCanceled = true;
                    finish();
                    // Returns to the routine's Clase12ActivityEntreno2 screen; the activity is
                    // already finishing, but it can still start another one.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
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

}

/*
 * Runs one timed exercise screen. It shows the exercise's animated GIF and a 55-second countdown,
 * and when the countdown ends it whistles or speaks, opens M7 and clears the task. Every control
 * that interrupts the exercise sets isPaused or isCanceled. The running timer checks those flags
 * on each tick and cancels itself, leaving its last remaining time in timeRemaining. The continue
 * button builds a fresh timer from that value, and onStop/onStart use resumeOnStart to halt and
 * restart an uninterrupted countdown automatically. A bottom banner ad is loaded only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds subscription flags; the sound and voice
     * toggles are read from the default preferences instead (see sharedPref).
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Text, asset file name and video id for the current exercise; ejercicio0Name is the one
     * spoken when stepping back to M6.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also sets the divisor used for the progress-bar value.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by pause, close, back, info and share. Any tick that sees it true cancels the timer, so
     * timeRemaining keeps the last tick's value.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, exit dialog), so the timer stops and
     * onStop schedules no resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick, used by continue as the new timer length; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;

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
     * Reads one subscription flag; a key that was never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is persisted before the call returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before the info dialog opens; the timer actually
        // stops on its next tick, within 100 ms.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno9 playerDialog = new DialogInfoClases6Nivel1Entreno9(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        // Hides slots ejer11 to ejer15 of the shared layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory. If the asset can't be opened, the IOException is
        // swallowed, the view stays blank and the rest of the screen still loads.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Final copies, so the anonymous click listener below can capture them.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent gifIntent = new Intent(P7.this, DetailActCls.class);
                gifIntent.putExtra("titulo", titulo0);
                gifIntent.putExtra("desc", desc0);
                gifIntent.putExtra("gif", gif0);
                gifIntent.putExtra("video", video0);
                startActivity(gifIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden (the
        // nested checks set the same GONE again); when it is false the ad is loaded whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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
        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);
        // The default preferences hold the user's sound toggles, "pito" for the whistle and "voz"
        // for speech; both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so it empties from the opposite end as the progress value decreases.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 * 1000 = 55000 ms, computed as int and widened to long; the timer ticks every 100 ms.
        long milisegundos = duration * 1000;
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. This check does, so the timer ends on
                // the first tick after a flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates to whole seconds; for example, 54999 ms shows 54.
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressResolution = 10;
                    int progressMax = duration * progressResolution;
                    // progressMax is 55 * 10 = 550, so 55000 ms gives 100 and 27500 ms gives 50.
                    // The value runs from 100 down toward 0.
                    int progressValue = (int) (millisUntilFinished / progressMax);
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and voice each obey their own toggle. The screen announces ejercicioName, as
            // the right button does, then opens M7 without animation. finishAffinity closes this
            // activity and those below it with the same task affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();
        // Shows the exit dialog and pauses. The dialog's constructor displays it, so the local
        // variable is never used afterwards.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina playerDialog = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers a plain-text store link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks the resume phrase, clears both flags and starts a new timer from
                // timeRemaining. The flags must be cleared first, or the new timer's first tick
                // would cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milisegundos = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking, and each
                // navigating to M7, at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisegundos, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progressResolution = 10;
                            // The value is still divided by the full 550, so a resumed timer
                            // carries on the bar where it stopped instead of refilling it; for
                            // example, 30000 ms left gives 54.
                            int progressMax = duration * progressResolution;
                            int progressValue = (int) (millisUntilFinished / progressMax);
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }
                        progressBar.setProgress(0);
                        Intent playerIntent = new Intent(P7.this, M7.class);
                        startActivity(playerIntent);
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
                // Only flags the pause, so the timer stops itself on the next tick; the voice says
                // the pause phrase if enabled.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer at its next tick, so it can't reach onFinish
                // and open M7 after this screen has moved to M6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }
                Intent gifIntent = new Intent(P7.this, M6.class);
                startActivity(gifIntent);
                overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so only this screen closes.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                Intent gifIntent = new Intent(P7.this, M7.class);
                startActivity(gifIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. A countdown the user paused stays
        // paused, because onStop skipped it.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which also speaks the resume phrase when voice
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running countdown is paused, cancelled and marked for resume, so it can't keep
        // ticking, or finish and navigate, while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly: it pauses and shows the exit dialog, and super.onBackPressed is
     * not called.
     */
    public void onBackPressed() {
        final P7.DialogCerrarRutina playerDialog = new P7.DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor, so creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and Continue only dismiss the dialog. The countdown stays paused
            // until the screen's own continue button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as left so onStop won't resume it, finishes, and opens
                    // Clase6Nivel1Entreno9.
                    isCanceled = true;
                    finish();
                    Intent gifIntent = new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class);
                    startActivity(gifIntent);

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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; both listener callbacks below are
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner whether or not an ad was loaded; for
        // subscribers the view exists but is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner along with the activity so the ad view releases its resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

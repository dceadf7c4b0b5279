/*
 * Runs a 55-second countdown before one exercise: it shows the exercise title, a looping GIF from
 * assets, the seconds left and a reversed progress bar. When the count ends it can whistle and
 * speak the exercise name, then opens M3 and finishes this activity together with those below it
 * of the same affinity. Pause, info, share, close and back set isPaused; continuar builds a fresh
 * timer from timeRemaining. onStop and onStart use resumeOnStart to halt a running count while
 * hidden and resume it on return. A bottom banner ad loads only when the monthly subscription flag
 * in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences in sharedPref that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    GifImageView gifImageView;
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Default preferences, read for the "pito" switch that gates the whistle and the "voz" switch
     * that gates speech; both count as on when never saved.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also the base of the progress divisor.
     */
    private int duration;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Read by onTick of whichever timer is live; onStop also reads it to decide whether a running
     * count must be resumed later.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (back, right, the dialog's exit); continuar clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; it stays 0 until such a tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running count, so onStart resumes that count once.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE; both helpers reopen the same file on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored.
     */
    public boolean getSubscribeItemValueFromPref(final String itemMonthlyBiyearlySubscribed) {
        return getPreferenceObject().getBoolean(itemMonthlyBiyearlySubscribed, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(final String itemMonthlyBiyearlySubscribed, boolean value) {
        getPreferenceEditObject().putBoolean(itemMonthlyBiyearlySubscribed, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info, share and close stop the GIF and pause the count but never resume it, so
                // the user must press continuar; with isPaused already true, onStop will not
                // schedule an automatic resume.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno14 dialogInfoClases6Nivel1Entreno14 = new DialogInfoClases6Nivel1Entreno14(P3.this);
            }
        });

        // ejercicio0Name is spoken when going back to M2; ejercicioName titles the screen, is
        // spoken on finish or skip, and goes to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // The five views ejer11 to ejer15 are hidden with GONE, which also frees their space in
        // the layout.
        ejer11 = (ImageView) findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // The whole GIF asset is read into memory and handed to the view; if it can't be
            // opened or read, the exception is dropped and the screen runs without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {}

        ImageView imageViewEjer3 = (ImageView) findViewById(R.id.ejer3);
        imageViewEjer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        imageViewEjer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageClase = (ImageView) findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_06);

        // Final copies fix the values the click listener sends to those held at creation time.
        final String t = ejercicioName;
        final String d = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // After returning from the detail screen the count stays paused, since isPaused
                // was set before leaving.
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", t);
                intent.putExtra("desc", d);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when true the banner is hidden, and otherwise an ad
        // is requested whatever the biyearly or yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausaTextView = (TextView) findViewById(R.id.textPausa);
        pausaTextView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The string "55" parses to 55 seconds, giving a 55,000 ms count below.
        String timerDuration = "55";
        duration = Integer.parseInt(timerDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the falling progress value drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager must be ready before any click handler or timer callback queues text.
        ttsManager = new TTSManager();
        ttsManager.init(P3.this);

        // Pausing or leaving only sets the flags, and the running timer cancels itself on its next
        // tick, at most 100 ms later. timeRemaining keeps the last tick's value, so the resume
        // button can start a fresh timer from there.
        long millisecondsToStart = duration * 1000;
        // Ticks every 100 ms; continuar may later replace countDownTimer with another timer.
        countDownTimer = new CountDownTimer(millisecondsToStart, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 12,340 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 550, so 55,000 ms gives 100, 27,500 ms gives 50 and the
                    // last ticks near 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Only unpaused ticks update this, so it holds the value shown when the count
                    // stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel here stops this timer instance, not whatever countDownTimer currently
                    // points to.
                    cancel();
                }

            }

            public void onFinish() {
                // Both sounds default to on when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = ejercicioName;
                    ttsManager.initQueue(stringToSpeak);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes activities below this one with the same affinity,
                // so none of them remain behind M3.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the count while the exit dialog is up; the dialog's own continue button
                // only dismisses it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the count like the other overlays; the chooser title is fixed
                // text.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resuming is announced when voz is on, including the automatic resume that
                // onStart triggers.
                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringToSpeak);
                }

                // Clearing both flags lets the new timer's ticks update the view. The earlier timer
                // is cancelled below first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume counting down from where the timer was paused
                long millisecondsToStart = timeRemaining;
                // This timer starts from the last remaining time, not the full duration. Its
                // onFinish follows the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    // Without this cancel, a running timer would keep ticking once the flags are
                    // cleared, so two timers would drive the views and both onFinish calls would
                    // open M3.
                    countDownTimer.cancel();
                }
                // Ticks still divide by the full duration, so progress resumes from the paused
                // level: 20,000 ms left shows 36.
                countDownTimer = new CountDownTimer(millisecondsToStart, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    // Same ending as the first timer: sounds, then M3 and finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String stringToSpeak = ejercicioName;
                            ttsManager.initQueue(stringToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // countDownTimer keeps pointing at the old timer after it self-cancels; continuar
                // cancels it again before replacing it.
                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringToSpeak);
                }
            }
        });

        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled too stops the live timer on its next tick, so its onFinish
                // can't open M3 after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = ejercicio0Name;
                    ttsManager.initQueue(stringToSpeak);
                }

                // Goes back to M2 and finishes only this activity, unlike onFinish, which uses
                // finishAffinity.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping opens M3 at once, with the same flags as going back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = ejercicioName;
                    ttsManager.initQueue(stringToSpeak);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return, even when the count is still paused by a button.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click on continuar reuses its speech, flag clearing and timer rebuild.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is stopped here; a count the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for its next tick to see
            // isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly: it shows the exit dialog and pauses, and super is
        // not called.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor, so creating an instance is enough; callers
     * don't keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it, leaving the count paused.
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
                    // isCanceled is set first so neither the paused timer nor onStop can resume
                    // the count; starting Clase6Nivel1Entreno14 after finish still works, because
                    // finish takes effect only after this handler returns.
                    isCanceled = true;
                    P3.this.finish();
                    P3.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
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

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device; the listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is resumed, paused and destroyed with the activity; a hidden banner is still
        // non-null and gets these calls, while the null check skips them if the view was not
        // found.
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

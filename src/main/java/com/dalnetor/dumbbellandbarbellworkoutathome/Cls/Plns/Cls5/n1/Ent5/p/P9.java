/*
 * Runs one timed exercise step of a workout sequence: it shows an exercise GIF loaded from assets,
 * counts down 60 seconds on a progress bar and timer text, and on finishing opens M9. A
 * CountDownTimer drives the countdown, and pausing works through the shared isPaused and
 * isCanceled flags, which make a running timer cancel itself on its next tick. timeRemaining keeps
 * the last ticked value so the play button can build a fresh timer from it, and onStop and onStart
 * use resumeOnStart to stop and restart the countdown when the screen is left and shown again.
 * Whistle and speech cues follow the default preferences, while the bottom ad banner follows a
 * subscription flag kept in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner is set up.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file that holds the subscription flags, separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also part of the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; only the play button clears it, so the countdown
     * stays stopped until then.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, so a timer still ticking cancels
     * itself instead of reaching onFinish.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    /**
     * Milliseconds left at the most recent tick, and the start value of each timer the play button
     * builds; it starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the write.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Stops the GIF and the countdown before opening the info dialog; constructing the dialog
        // is the only call made on it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno5 dialog = new DialogInfoClases5Nivel1Entreno5(P9.this);
            }
        });

        // 1-ejercicio
        // Title,desc,gif,video

        ejercicio0Name = getResources().getString(R.string.z37);

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // An IOException while reading the asset leaves the view without a GIF, and onCreate
        // carries on with the rest of the setup.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio = findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them for the detail screen
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent(P9.this, DetailActCls.class);
                mainIntent.putExtra("titulo", titu);
                mainIntent.putExtra("desc", des);
                mainIntent.putExtra("gif", g);
                mainIntent.putExtra("video", v);
                P9.this.startActivity(mainIntent);
            }
        });

        // SUBS
        // Inicializar banners en onCreate method de Activity
        // Solo necesarios cuando no se aplican las compras de suscripciones.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether ads load: when it is false, setUpBottomBanner runs
        // whatever the biyearly and yearly flags hold; when it is true the banner is hidden, and
        // the nested checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Mostrar anuncios
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold "pito" and "voz"; every read uses a default of true, so whistle
        // and speech are on until those keys are set false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 60, giving a 60-second countdown.
        String valor = "60";
        int parseInt = Integer.parseInt(valor);
        duration = parseInt ;

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn reversed.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms; the timer ticks every 100 ms.
        long x = duration * 1000;
        countDownTimer = new CountDownTimer(x, 100) {

            public void onTick(long millisUntilFinished) {
                // The pause takes effect here, inside the timer's own tick, so it stops within
                // about 100 ms, onFinish never runs, and timeRemaining keeps the last value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Milliseconds divided by duration * 10 (600) give a percentage: 60000 gives
                    // 100, 30000 gives 50, and anything under 600 gives 0.
                    int j = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(j);

                    // Saved on each tick so the play button and onStart can resume from here.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Plays the whistle and speaks the exercise name if those preferences allow, then
            // moves on to M9.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent a = new Intent(P9.this, M9.class);
                startActivity(a);
                P9.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from M9 does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        // XML BUTTONS //

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogCerrarRutina is an inner class, so it is created through the outer
                // instance; its constructor shows the dialog.
                P9 p8 = P9.this;
                P9.DialogCerrarRutina dialog = p8.new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                // The timer cancels on its next tick and stays stopped after the dialog is
                // dismissed, until play is pressed.
                isPaused = true;
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share of the app's store page through a
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                P9.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resumes by speaking the resume cue, restarting the GIF, clearing both flags and
        // replacing the timer with one that starts at timeRemaining; onStart also runs this
        // handler through performClick.
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused at 42300 ms left, the new timer runs 42300 ms and the bar
                // continues from 70, since the divisor is still duration * 10.
                long timeRemainingFinal = timeRemaining;

                // Cancelling the old timer first means at most one timer updates the views once
                // the flags are cleared.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingFinal, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int j = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(j);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finishing path as the first timer: cues, then M9 with finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent a = new Intent(P9.this, M9.class);
                        startActivity(a);
                        P9.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF; the timer cancels itself on its next tick.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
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

        // Steps back: both flags stop the timer, ejercicio0Name is spoken, M8 opens and only this
        // activity finishes.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent a = new Intent(P9.this, M8.class);
                startActivity(a);
                P9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to M9 without waiting, speaking the exercise name as onFinish does, but
        // closes only this activity with finish rather than finishAffinity.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent a = new Intent(P9.this, M9.class);
                startActivity(a);
                P9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * The GIF restarts on each start. Clicking the play view runs its whole handler, including the
     * spoken resume cue when "voz" is on.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while the countdown runs, so a pause or cancel made by the user stays in place
        // and returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and opens the same exit confirmation as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        P9.DialogCerrarRutina dialog = new P9.DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dlg cerrar Rutina - onBackPressed y boton cerrar
    private class DialogCerrarRutina {
        /**
         * Building and showing both happen in the constructor, so callers need not keep the
         * instance.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so a timer still ticking cancels itself
                    // instead of reaching onFinish and opening M9; the user is returned to C5N1E5.
                    isCanceled = true;
                    finish();
                    Intent a = new Intent(getApplicationContext(), C5N1E5.class);
                    startActivity(a);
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

    //ADS

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device; the listener callbacks do nothing.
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


    /**
     * mBottomBanner is assigned in onCreate even when subscriptions hide it, so these lifecycle
     * calls also reach a banner that never loaded an ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources once the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}

/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 65 seconds on a label and a progress bar, then whistles and/or speaks according
 * to user settings and opens M3. Pausing works through shared flags: isPaused and isCanceled make
 * the running timer cancel itself on its next tick, timeRemaining keeps the last ticked time, and
 * the continue button builds a fresh timer from it. onStop and onStart use resumeOnStart to pause
 * while the screen is hidden and resume through that same button. Subscription flags in a private
 * preference file decide whether a bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Set by every pause path (pause button, dialogs, info, share); a running timer checks it on
     * each tick and cancels itself, so the countdown freezes within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through navigation or the exit dialog; like isPaused it also stops onStop
     * from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts the next
     * timer from this value, e.g. pausing after a tick at 40200 ms resumes with a 40200 ms
     * countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes it once; a screen
     * the user had paused stays paused.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back to M2, ejercicioName when moving forward to M3 or
     * when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB"; // my preference database

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never written, so a user with no stored purchase is treated as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key_name) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key_name, false);
    }

    public void saveSubscribeItemValueToPref(String key_name, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key_name, value);
        // commit() writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // Pausing before the info dialog stops the countdown on its next tick; resuming
                // needs the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(P3.this);

            }
        });

        // All text comes from string resources, so the displayed and spoken names follow the
        // device language.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the assets folder into memory before being handed to the
            // view; if the read throws, the view is left without animation and the screen carries
            // on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej = findViewById(R.id.ejer3);
        ej.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN repaints every opaque pixel of the icon with the red color, keeping only its
        // shape.
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copied into final locals so the anonymous listener can capture them; the detail screen
        // receives them under the keys titulo, desc, gif and video.
        final String title1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag reads true; when it is false or absent an
        // ad request is made instead.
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

        TextView preparate = (TextView)findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Default preferences hold the sound options read below: pito for the whistle and voz for
        // speech, both on unless stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; multiplied by 1000 below it gives 65000 ms.
        duration = Integer.parseInt("65");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); //cambiar orientacion del timer
        textView = findViewById(R.id.timer);

        // Speech is set up before the timer starts so onFinish and the buttons can queue text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timerInicial = duration*1000;

        // Ticks every 100 ms starting from 65000 ms.
        countDownTimer = new CountDownTimer(timerInicial, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // duration*10 is 1% of the total in milliseconds, so the bar runs from 100
                    // down to 0: at l = 65000 the value is 65000/650 = 100, at 32500 it is 50. The
                    // label shows whole seconds truncated, so 64999 ms reads 64.
                    int progressValue = (int) (l / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = l; //l son los milisegundos que faltan
                } else {
                    // Pausing never stops the timer directly; this tick sees the flag and cancels,
                    // leaving timeRemaining at the previous tick's value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so the next screen starts without this exercise behind it.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // The dialog shows itself from its constructor; the countdown is paused on its
                // next tick.
                DialogCerrarRutina dialogMenu = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // The countdown is paused before the system chooser opens, so no time runs while
                // the user is away.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also triggers this handler to resume after the screen was hidden, so the
                // spoken prompt plays then too.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Flags are cleared before the new timer starts, otherwise its first tick would
                // cancel it; the old timer is cancelled so two timers never update the same views.
                long l = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved time, but progress still divides by the full
                // duration, so resuming at 30000 ms shows 30000/650 = 46.
                countDownTimer = new CountDownTimer(l, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progressValue = (int) (l / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = l; //l son los milisegundos que faltan
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, finishing after a resume plays the whistle and
                        // speaks under "pito" and "voz".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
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
                isPaused = true;
                // Only the pause prompt is spoken here; the timer stops itself on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
            String textoVoz = getResources().getString(R.string.sn_pause);
            ttsManager.initQueue(textoVoz);
        }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself and onStop does not arm a resume
                // for this finishing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }
                // Uses finish() rather than finishAffinity, so only this screen is replaced.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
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
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue handler so the resumed timer is built the same way as a
            // manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resuming; a paused or cancelled one
        // is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not leave directly; only the exit dialog's buttons can
        // close the screen this way.
        DialogCerrarRutina dialogMenu = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a titleless dialog with a transparent window as soon as it is constructed.
     * The caller pauses the countdown, and the close and continue buttons only dismiss, so the
     * countdown stays paused until the screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context pContext) {
            final Dialog dialog = new Dialog(pContext);
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // isCanceled keeps onStop from arming a resume while the screen finishes and
                    // Clase6Nivel1Entreno12 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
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



    private void setUpBottomBanner() {
        // The fixed device ID is registered as a test device, so that device is served test ads.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and display are left entirely to the view.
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
        // Forwards lifecycle events to the ad view so it pauses, resumes and releases along with
        // the activity; the null check skips the call when no banner view was found.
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

/*
 * Runs one timed exercise step of a workout. It shows an animated GIF from the assets and counts
 * down 40 seconds on a text view and a progress bar. At zero it plays a whistle and speaks the
 * exercise name, each only if its default preference allows, then opens M11 and finishes the
 * task's stacked activities. Pause, info, share, close and back set isPaused, which the running
 * timer reads on its next tick to cancel itself, and the continue button builds a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to halt a running count while the screen is
 * hidden and resume it on return, and a bottom banner ad loads only when none of three
 * subscription flags in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Seconds for this step; it sets the first timer's length and is also the divisor for the
     * progress percentage in both timers.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and onStop; cleared only by the continue button. Both
     * timers read it on every tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step through the arrows or the exit button of the close dialog. With
     * isPaused it also keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written during an active tick; it starts at 0 and becomes the
     * length of the timer that continue creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when a count was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * PREF_FILE holds the subscription flags and is separate from the default preferences that
     * hold "pito" and "voz".
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens the file as private to the app; both helpers open the same file on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog only pauses the count. Nothing here restarts it when the dialog
                // closes, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(P11.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow leads back to M10. ejercicioName is the
        // title here, and it is spoken both when the count finishes and when the right arrow leads
        // to M11.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream stream;
        byte[] bytes;
        // The whole GIF asset is read into a byte array for GifImageView; if opening or reading
        // fails, the view gets no animation while the rest of the screen is still built.
        try {
            stream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e) {}

        ImageView ejercicio = findViewById(R.id.ejer11);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colors with red while keeping its shape, which marks this
        // step's icon.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        LinearLayout  info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Returning from the detail screen leaves the count paused: isPaused was already
                // true when onStop ran, so resumeOnStart stays false.
                Intent mIntent = new Intent(P11.this, DetailActCls.class);
                mIntent.putExtra("titulo", ejercicioName);
                mIntent.putExtra("desc", ejercicioDesc);
                mIntent.putExtra("gif", ejercicioGif);
                mIntent.putExtra("video", ejercicioVideo);
                startActivity(mIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Subscribers of any plan get no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // textView first points at textPausa only to show the "prepare" text. It is then
        // reassigned to the timer view, which is the view both timers write to.
        textView = findViewById(R.id.textPausa);
        final String textoPrepare = getResources().getString(R.string.preparate);
        textView.setText(textoPrepare);

        // "pito" and "voz" are read from the default preferences and count as true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 × 1000 gives 40000 ms, counted down in 100 ms ticks.
        long totalTime = (duration*1000);
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and exit set these flags, which are read here, so the timer cancels itself
                // on its next tick, at most 100 ms later, and timeRemaining keeps the last value
                // shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the last second before
                    // finishing shows 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // remaining time as a percentage of the full duration
                    int i = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = P11.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent mIntent = new Intent(P11.this, M11.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M11 does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears before the pause flag is set; the timer still stops on its
                // next tick while the dialog is open.
                new DialogCerrarRutina(P11.this);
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
                // Shares plain text through a system chooser. The count stays paused afterwards
                // until continue is pressed.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken "continue" phrase also plays when onStart resumes through
                // performClick, because that path runs this same handler.
                if (sharedPref.getBoolean("voz", true)) {
                    final String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                // Both flags are cleared, so continue also restarts a count that an arrow or the
                // exit button had marked canceled.
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // Resuming cancels the old timer and starts a fresh one from the last saved
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer lasts only the saved remainder, while its ticks still divide by
                // the full duration.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Dividing by the full duration keeps the bar where it stopped: 25000
                            // ms left gives 25000 / 400 = 62 percent.
                            int i = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = P11.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent mIntent = new Intent(P11.this, M11.class);
                        startActivity(mIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not call cancel itself; the timer cancels on its next tick after
                // seeing the flag, and timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer on its next tick and keeps onStop
                // from arming a resume for this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio0Name = P11.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent mIntent = new Intent(P11.this, M10.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // Unlike the end of the count, only finish is called here, so activities below
                // this one in the stack remain.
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
                    final String ejercicioName = P11.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent mIntent = new Intent(P11.this, M11.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on the first start too, after onCreate has already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button so that the same restart path is used,
            // starting from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A count already paused by the user is left as it is and stays paused on return. A
        // running count is cancelled at once rather than on a later tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen by itself; it opens the close dialog and pauses the
        // count.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The close icon and the continue button of this dialog only dismiss it, so the count remains
     * paused. Only the exit button ends the step and opens Clase6Nivel2Entreno6.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, dismissing it with back or an outside touch also
            // leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButtonOK = dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that the onStop that follows does not arm
                    // resumeOnStart.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device, and it is made only for
        // users with no subscription flag set.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so a loaded or closed ad changes nothing else on the
        // screen.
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
        // The banner field is assigned in onCreate even when the banner is hidden, so these
        // lifecycle calls also reach a banner with GONE visibility.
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

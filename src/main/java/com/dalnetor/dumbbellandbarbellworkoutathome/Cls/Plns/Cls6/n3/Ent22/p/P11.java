/*
 * Runs one timed exercise screen: it shows a looping GIF read from the assets and a title, then
 * counts down 40 seconds, updating the digits and the progress bar every 100 ms, before it starts
 * M11 and closes the task. The shared flags isPaused and isCanceled drive everything. Pause, info,
 * share, close and back set isPaused, the running timer sees the flag on its next tick and cancels
 * itself, and timeRemaining keeps the last ticked value. The continue button builds a fresh timer
 * from timeRemaining, and onStop and onStart reuse that path by pausing and later clicking
 * continue. The left and right arrows cancel the countdown and jump to M10 or M11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every listener and both timers run as callbacks of this one activity and share its fields, so a
 * flag set in one listener is seen by the timer's next tick.
 */
public class P11 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags keyed by SubsActivity
     * ids. It is separate from the default preferences in sharedPref that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the screen. The running timer stops only when its next
     * onTick reads it, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and by the exit button of the close dialog to mark the screen as left, so
     * onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and cleared by onStart when it
     * resumes that countdown once.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Countdown length in seconds, used to scale the progress bar. It has to match the 40 s the
     * timers start with, or the bar would not span 0 to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Opens PREF_FILE in mode 0, which is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * A key that was never saved reads as false, so by default the ad banner gets loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes the flag synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * ejercicio0Name is queued on the left arrow before M10 opens. ejercicioName is the title and
     * is queued on finish and on the right arrow.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView mInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the screen before opening the info dialog. Nothing here resumes the countdown, so
        // it stays stopped until continue is pressed.
        mInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P11.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";
        TextView mentitulo = (TextView) findViewById(R.id.titulo);
        mentitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is loaded from the assets as raw bytes. If the file can't be opened or read, the
        // IOException is dropped and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView eImage = (ImageView) findViewById(R.id.ejer11);
        eImage.setImageResource(R.drawable.ic_ejercicios);
        eImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );
        ImageView mImagen = (ImageView) findViewById(R.id.image);
        mImagen.setImageResource(R.drawable.clases_06);
        // Copied into effectively final locals so the click listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout minfo =(LinearLayout) findViewById(R.id.info);
        minfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the outcome here. When it is true the banner is hidden and
        // no ad is requested, and the nested biyearly and yearly checks only set GONE again.
        // Otherwise an ad is loaded.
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
        TextView mPausa = (TextView) findViewById(R.id.textPausa);
        mPausa.setText(R.string.preparate);
        // The default preferences hold the switches "pito" and "voz". Both count as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int seg_preparate = Integer.parseInt("40");
        duration= Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P11.this);
        // 40 × 1000 = 40000 ms, with a tick every 100 ms.
        long total = seg_preparate * 1000;
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels the timer instead of drawing, which
                // leaves timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the final partial
                    // second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    long millis = millisUntilFinished;
                    // Remaining time as a percentage of the full duration
                    int seconds = (int) (millis / (duration * 10));
                    // For example, at 30000 ms this gives 30000 / (40 × 10) = 75.
                    progressBar.setProgress(seconds);
                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }

            }
            // Runs only when the countdown reaches zero uncancelled. finishAffinity closes this
            // activity together with the activities below it in the task, whereas the arrows call
            // only finish.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P11.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
                mProgressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        ImageView mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown inside its constructor, so the reference is not
                // used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView mButtonShare = (ImageView) findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Resumes from any pause. Because it clears both flags, it also revives the screen after
        // the close dialog is dismissed, and onStart triggers it through performClick.
        ImageView mContinuar = (ImageView) findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long base = timeRemaining;
                // This cancels the old timer and starts a new one from the last recorded tick. For
                // example, a pause at 12345 ms resumes a 12345 ms countdown, and the bar continues
                // from 12345 / 400 = 30.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, so any change to
                // that behaviour has to be made in both places.
                countDownTimer = new CountDownTimer(base, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            long millis = millisUntilFinished;
                            int seconds = (int) (millis / (duration * 10));
                            progressBar.setProgress(seconds);
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }

                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P11.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
                        mProgressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Only raises the flag. The timer cancels itself on its next tick, so timeRemaining holds
        // the last value drawn.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });
        // Both flags are set before leaving, so any later tick cancels the timer and onStop does
        // not arm a resume.
        ImageView mLeft = (ImageView) findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips ahead to M11 without waiting for the countdown, queuing ejercicioName just as
        // onFinish does.
        ImageView mRight = (ImageView) findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF on every return to the foreground, even while a countdown the user
        // paused stays paused.
        gifImageView.startAnimation();
        // On the first start after onCreate this flag is false, so the timer started there is left
        // running untouched.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resuming. A countdown the user
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses the screen and shows the close dialog, whose exit
        // button is the way out.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows a custom dialog in its constructor. The close icon and the continue button
     * only dismiss it and leave isPaused set, so the countdown resumes only through the screen's
     * continue button. The exit button cancels the screen and opens Clase6Nivel3Entreno22.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView Salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so the onStop that follows does not
                    // schedule a resume.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                    startActivity(intent);
                }
            });
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner() {
            // Registers DEVICE_ID as a test device on the request before the banner loads it.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);
            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

            });
    }
    /**
     * Together with onPause and onDestroy, this forwards the activity lifecycle to the banner so
     * its ad pauses, resumes and is released with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}

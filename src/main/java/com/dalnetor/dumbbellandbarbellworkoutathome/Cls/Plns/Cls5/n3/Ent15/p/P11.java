/*
 * Runs one timed exercise screen in a workout sequence. It shows an exercise title and a GIF read
 * from assets, and counts down 40 seconds with timer text and a progress bar. When the countdown
 * ends it plays a whistle and speaks the exercise name, each if its preference allows, then opens
 * M11 and finishes the task's activities. Pause, info, share, close and back set the shared
 * isPaused flag, which makes the running CountDownTimer cancel itself on its next tick; continue
 * replaces that timer with a new one built from timeRemaining. onStop and onStart use
 * resumeOnStart to halt a running countdown while hidden and restart it afterwards, and a bottom
 * banner ad loads unless one of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {
    /**
     * Subscription flags are kept in this named preference file, apart from the default
     * preferences read into sharedPref for the "pito" and "voz" options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens PREF_FILE in mode 0 (MODE_PRIVATE) on the application context on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so the banner is shown unless a flag was
     * explicitly saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return  getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Created in onCreate and used for every spoken cue; null until then.
     */
    private TTSManager ttsManager=null;

    /**
     * Set by any action that interrupts the exercise. A running timer checks it on each tick and
     * cancels itself, so clearing it alone does not restart counting; only the continue handler
     * builds a new timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit button; unlike isPaused it also keeps onStop
     * from arranging an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Starts at 0 and changes only when a tick records millisUntilFinished; continue uses it as
     * the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was actually running.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    final public static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(P11.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z65);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        // Asset file name, read in full below and also passed to the detail screen under "gif".
        ejercicioGif = "z74.gif";
        // Forwarded unchanged to the detail screen under the "video" extra.
        ejercicioVideo = "RbeZLKiAk50";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array before the view gets it; an IOException leaves
        // the view without an image and the screen carries on.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView categoria = findViewById(R.id.ejer11);
        categoria.setImageResource(R.drawable.ic_ejercicios);

        //change color of categoria
        categoria.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);






        // Final copies let the anonymous listener capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout etInfo = findViewById(R.id.info);
        etInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before leaving. Because isPaused is already true when
                // onStop runs, resumeOnStart stays false and the timer remains paused on return
                // until continue is pressed.
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // CONTADOR
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite visual direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P11.this);

        // 40 * 1000 = 40000 ms, computed in int arithmetic before widening to long.
        long timeInMilliseconds = duration * 1000;

        // Ticks every 100 ms, so a pause takes effect within about one interval.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // The flags are only checked here, so pause and cancel stop the countdown from
                    // inside its own tick.
                    cancel();
                } else {
                    // Integer division truncates: 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 40 * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50, and
                    // the value falls toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound options default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M11 does not return here.
                finishAffinity();
            }
        };

        countDownTimer.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog itself; the instance is not kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                // The flag is set after the dialog appears, and the timer still stops at its next
                // tick.
                isPaused = true;
            }
        });


        ImageView buttonCompartir = findViewById(R.id.buttonShare);

        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first keeps the countdown from running out while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // CONTINUAR
        ImageView btnContinuar = findViewById(R.id.continuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // This handler is also the resume path from onStart through performClick, so it
                // must work whether the pause came from a button or from onStop.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The original timer is cancelled, and a fresh one starts from the saved
                // timeRemaining. duration is left unchanged, so the progress bar keeps its scale
                // relative to the full 40 s.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 25300 ms, the new timer runs 25300 ms and its first progress
                // value is 25300 / 400 = 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Repeats the first timer's finish sequence, because this anonymous
                        // subclass replaces that timer entirely.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // PAUSA
        ImageView btnPausa = findViewById(R.id.pausa);

        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer object is kept so continue can cancel and
                // replace it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and keeps onStop from
                // arranging a resume during the transition.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the string loaded from R.string.z65 rather than this screen's title.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Uses finish rather than finishAffinity, so only this screen closes.
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same name used when the timer finishes.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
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
        // Restarts the GIF on every start, including the first, when onCreate has already started
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically reuses its logic: the voice cue, clearing both
            // flags, and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is neither paused nor cancelled is marked for resume, so a
        // countdown the user paused before leaving stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, so no ticks run while the screen is
            // hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so callers only need to construct
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so dismissing it by touch or back does not resume; the timer stays
            // paused until the screen's continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that the following onStop does not mark a
                    // resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E15.class));
                }
            });

            // Only dismisses; restarting the countdown needs the screen's own continue button.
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
     * Called only from onCreate, and only when no subscription flag is true.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the adView with the AdRequest
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty.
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
        // Resume ads
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the ads
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs a 25-second countdown for one exercise step, showing an animated GIF from assets, a
 * per-second label and a progress bar, then moves on to M5 when time runs out. Pause, resume,
 * lifecycle stops and dialogs all act through two shared flags, isPaused and isCanceled, which the
 * running timer checks on each 100 ms tick. Resuming builds a new timer that starts from
 * timeRemaining. Subscription flags in the PREF_FILE store decide whether a bottom banner ad
 * loads, while "pito" and "voz" in the default preferences gate the whistle and spoken cues. The
 * left and right arrows jump straight to M4 or M5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.DialogInfoClases5Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then reused for every spoken cue: exercise names and
     * the pause and resume phrases.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused makes the current timer cancel itself on its next tick; isCanceled marks that the
     * screen is being left. The continuar button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen on an unpaused tick. It starts at 0 and sets the length of the
     * timer that continuar builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This named file holds the subscription flags read in
     * onCreate.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never written reads as false, so an unknown subscription counts as not held.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and waits until the file is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Pausing before the info dialog opens makes the running timer cancel itself on its next
        // tick.
        final ImageView boton_attton = (ImageView) findViewById(R.id.buttonInfoClases);
        boton_attton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno8 dialogInfo = new DialogInfoClases5Nivel3Entreno8(P5.this);

            }
        });

        // These locals shadow the fields of the same names. The assignments below copy them into
        // the fields so onFinish and the arrow listeners can read the names later.
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicio0Name;

        ejercicio0Name = P5.this.getResources().getString(R.string.z01);
        ejercicioName = P5.this.getResources().getString(R.string.z38);
        ejercicioDesc = P5.this.getResources().getString(R.string.Desc_z38);
        // Asset file name opened below, also passed as the "gif" extra to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        this.ejercicio0Name = ejercicio0Name;
        this.ejercicioName = ejercicioName;
        this.ejercicioDesc = ejercicioDesc;
        this.ejercicioGif = ejercicioGif;
        this.ejercicioVideo = ejercicioVideo;

        final TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF into memory before handing it to the view. If the asset cannot be
        // opened, the exception is swallowed and the view gets no image.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown, then opens DetailActCls with title, description, GIF name and
        // video id under the keys "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);

        // Hides the seven indicators ejer9 to ejer15 on this step.
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three read false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            this.mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView Preparate = (TextView) findViewById(R.id.textPausa);

        Preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; the timer length and progress scale below both derive from
        // it.
        duration = Integer.parseInt("25");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Draws the progress bar turned by 180 degrees.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 seconds gives 25000 ms, with a tick every 100 ms.
        long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long milliseconds) {
                // A paused or canceled flag is only noticed here, at most one tick later.
                // timeRemaining is not updated on that tick, which keeps the value continuar
                // resumes from.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(milliseconds / 1000));
                    // duration*10 is 250, so 25000 ms maps to 100 and 12500 ms to 50. The label
                    // above truncates, so 24999 ms shows "24".
                    int progress = (int) (milliseconds / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = milliseconds;
                }
            }

            // Plays the whistle and speaks the exercise name when their flags are set, both
            // defaulting to on. It then opens M5 without animation and finishes this activity and
            // those below it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = P5.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        // The close icon behaves like the back button: it shows the exit dialog and pauses.
        final ImageView boton_close = (ImageView) findViewById(R.id.buttonClose);
        boton_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown, then shares a fixed text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On resume it speaks sn_weiter, restarts the GIF and clears both flags. It then
                // builds a fresh timer for timeRemaining ms. Example: paused at 14300 ms, the new
                // timer runs 14300 ms and the bar continues from 57.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long restartTime = timeRemaining;
                // Cancels the previous timer before replacing the reference, so it does not keep
                // driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by duration*10, so the bar stays scaled to the full 25
                // seconds, not to restartTime.
                countDownTimer = new CountDownTimer(restartTime, 100) {
                    public void onTick(long milliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milliseconds / 1000));
                            int progress = (int) (milliseconds / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = milliseconds;
                        }
                    }

                    // Ends the same way as the first timer, following "pito" and "voz".
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = P5.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF and sets the flag. The timer cancels itself on the
                // next tick, and timeRemaining keeps its last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the current timer on its next tick before leaving. The spoken
                // name is ejercicio0Name, not this step's exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                // finish() closes only this activity, unlike onFinish, which calls
                // finishAffinity().
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M5 as the countdown end does, but with no whistle and with
                // finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = P5.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar listener, so both the "voz" cue and a fresh timer from
            // timeRemaining apply.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. One the user paused, or one being left,
        // stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is all a caller
     * does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continuar button both only dismiss. The countdown stays
            // paused until the on-screen continuar image is tapped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen canceled, closes it and opens C5N3E8.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C5N3E8.class);
                    startActivity(intent);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Requests a banner ad and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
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

        // Forwards the activity's resume, pause and destroy to the ad view; the null checks guard
        // each call.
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

/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and a GIF
 * loaded from assets, counts down 40 seconds with a text readout and a progress bar, and at the
 * end plays a whistle and/or speaks a cue per user settings before opening M13. The fields
 * isPaused, isCanceled and timeRemaining link the handlers. Any control that interrupts or leaves
 * the screen sets a flag, and the running timer cancels itself on its next tick. The resume button
 * builds a new timer from timeRemaining, and onStop/onStart pause and resume a running countdown
 * across backgrounding. A bottom ad banner is loaded unless a monthly subscription flag is stored
 * in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity holding all screen state in fields; onCreate wires every control, and the lifecycle
 * callbacks keep the countdown, the GIF and the ad view in step with visibility.
 */
public class P13 extends AppCompatActivity {

    /**
     * Private preferences file where subscription flags are read and written, separate from the
     * default preferences that hold the sound settings read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call fetches the preferences again instead of caching
     * them.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a key that was never written counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref (final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and sets isPaused, so the running timer cancels
        // itself on its next tick; the countdown restarts only through the resume button.
        ImageView imageButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imageButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(P13.this);
            }

        });

        // ejercicio0Name is spoken when the left control is used; the other values describe this
        // screen's exercise and feed the title, the detail screen and the end-of-timer cue.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed and the screen runs without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgEjercicio = (ImageView) findViewById(R.id.image);
        imgEjercicio.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous listener read the values as they are at this point.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise through these four string extras, so the
                // key names are the contract between the two activities.
                Intent i = new Intent(P13.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the two nested checks
        // find; when it is false the banner is loaded regardless of the other two flags.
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for spoken
        // cues, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds; 40 gives a 40000 ms countdown.
        String duracion = ("40");
        duration = Integer.parseInt(duracion); // segundos
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The manager is initialised here, before any initQueue call made by the handlers below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long milisegundos = duration * 1000;
        // Ticks every 100 ms. Pausing works by cancelling from inside onTick once a flag is set,
        // while timeRemaining keeps the last reported milliseconds for a later resume.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long progreso) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: at 39950 ms the text shows 39.
                    textView.setText("" + progreso / 1000);
                    // Dividing by duration*10 maps remaining milliseconds onto 0–100: with
                    // duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int percent = (int) (progreso / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = progreso;
                }
            }
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String soundText = ejercicioName;
                    ttsManager.initQueue(soundText);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView imageButtonClose = (ImageView) findViewById(R.id.buttonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; the dialog's close and continue buttons only
                // dismiss it, leaving the timer paused until resume is tapped.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageButtonShare = (ImageView) findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise first because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView imageButtonContinuar = (ImageView) findViewById(R.id.continuar);
        imageButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume clears both flags and restarts the GIF before building a new timer,
                // because the old one cancelled itself and cannot be restarted.
                if (sharedPref.getBoolean("voz", true)) {
                    final String soundText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(soundText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling any previous timer keeps two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, e.g. paused at 23400 ms resumes at 23400 ms; the
                // percent formula still divides by the full duration, so the bar continues from
                // where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long progreso) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + progreso / 1000);
                            int percent = (int) (progreso / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = progreso;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String soundText = ejercicioName;
                            ttsManager.initQueue(soundText);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P13.this, M13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageButtonPausa = (ImageView) findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the timer stops on its next tick, about 100 ms later
                // at most, and timeRemaining holds the value from the last tick it processed.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String soundText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(soundText);
                }
            }
        });

        final String eje0 = ejercicio0Name;
        ImageView imageButtonLeft = (ImageView) findViewById(R.id.left);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled with isPaused makes the old timer stop before this activity
                // finishes; speaks eje0 and opens M12 using plain finish, unlike the
                // finishAffinity of onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String soundText = eje0;
                    ttsManager.initQueue(soundText);
                }
                Intent i = new Intent(P13.this, M12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final String eje = ejercicioName;
        ImageView imageButtonRight = (ImageView) findViewById(R.id.right);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining time and opens M13 directly, speaking this exercise's name
                // as the finished timer would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String soundText = eje;
                    ttsManager.initQueue(soundText);
                }
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Exit confirmation built and shown entirely in its constructor, so creating an instance is
     * all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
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
                    // isCanceled keeps the timer's next tick from acting; then this screen closes
                    // and C5N2E15 opens.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));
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

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Seconds; also the base of the progress divisor in both timers.
     */
    private int duration;

    /**
     * On return from the background, clicks the resume button so the countdown restarts from
     * timeRemaining with the same voice cue a user tap gives.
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
        // Only a countdown that was running is flagged for automatic resume; one already paused or
        // being left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, which always runs before onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * isPaused stops the timer at its next tick and is cleared only by the resume button;
     * isCanceled marks the screen as being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last processed tick; 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Back never leaves directly; it opens the exit dialog and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;
    /**
     * Requests a banner ad with DEVICE_ID registered as a test device; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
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
    /**
     * Identifier passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The ad view's resume, pause and destroy follow the activity's own lifecycle here and in the
     * two methods below.
     */
    @Override
    public void onResume() {
        super.onResume();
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

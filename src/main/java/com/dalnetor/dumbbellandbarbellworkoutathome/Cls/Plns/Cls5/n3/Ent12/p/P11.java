/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts 40 seconds down on a text view and a progress bar, then plays a
 * whistle and speaks the exercise name (each only if enabled) and moves on to M11. Pause, info,
 * share, close and back only set isPaused, and the running CountDownTimer cancels itself on its
 * next tick when it sees that flag; the continue button builds a fresh timer from timeRemaining.
 * The arrow buttons also set isCanceled and open M10 or M11, while onStop and onStart use
 * resumeOnStart to suspend and later resume a running countdown. A bottom ad banner loads unless a
 * monthly subscription flag is stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise texts are set once in onCreate and read later by click handlers and timers;
     * ejercicio0Name is what the left arrow speaks before opening M10.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Countdown length in seconds; it also sets the divisor that maps remaining milliseconds to
     * bar progress.
     */
    private int duration;

    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Each pause-like action sets this, and a running timer checks it on every tick and cancels
     * itself, so a pause takes effect within about one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; only the continue button clears it
     * again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last accepted tick, which continue restarts from, so a resume can
     * give back up to one tick of time.
     */
    private long timeRemaining = 0;
    /**
     * The continue button replaces this reference, so onStop's cancel always reaches whichever
     * timer is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the GIF and the countdown; the timer stops on its next
        // tick.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno12(P11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView textViewEjercicioName = (TextView) this.findViewById(R.id.titulo);
        textViewEjercicioName.setText(ejercicioName);

        // ---------------------- IMAGEN --------------------------

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView takes a byte array, so the whole asset is read into memory first; if
            // the asset cannot be opened, the catch leaves the view without an image and setup
            // continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes((bytes));
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        ImageView imageView = (ImageView) this.findViewById(R.id.ejer11);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies, so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening DetailActCls and passes the four texts under the keys titulo,
        // desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The stored monthly flag alone decides here: when it is true the banner is hidden,
        // otherwise an ad request is built and loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }


        } else {
            setUpBottomBanner();
        }


        TextView textPausa;
        textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from this fixed string: parseInt gives 40, so the timer runs 40 000 ms
        // with a tick every 100 ms.
        String data = "40";
        duration = Integer.parseInt(data);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which flips the direction the bar fills on screen.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer or button can queue speech.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(this.duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400: 40 000 ms gives 100, 20 000 ms gives 50
                    // and 399 ms gives 0, so progress falls from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Calling cancel() inside onTick stops this timer instance; the pause handlers
                    // never cancel it directly.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues are on by default when the "pito" or "voz" keys are absent from the
                // default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the newly started M11 is left on top.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the returned object is
                // not needed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                    // Speaks the resume cue first, if voice is enabled, then restarts the
                    // animation and clears both flags so the new timer's ticks are accepted.
                    if (sharedPref.getBoolean("voz", true)) {
                        String message = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(message);
                    }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced, so two timers never write
                    // to the same views.
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining but keeps duration as the divisor, so the bar
                // carries on at the same level: 18 000 ms left still shows 45.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        // Same ending as the first timer: cues, an empty bar, then M11 with no
                        // transition animation.
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself on its next tick, so
                // its onFinish cannot open M11 again after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so screens below this one stay in the
                // task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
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
        // The GIF restarts each time the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which speaks the resume cue if voice is on and starts a
            // fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; one the user already
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the confirm dialog instead of leaving, and pauses the countdown while it is
        // open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the leave-workout dialog from its constructor; the caller has already set
     * isPaused, so the countdown stays stopped while the dialog is up.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button back = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled keeps a timer that is still ticking from reaching onFinish; this
                    // activity is then finished and C5N3E12 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));
                }
            });

            // Close, continue and a cancel touch only dismiss the dialog; the countdown stays
            // paused until the screen's continue button is pressed.
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private AdView mBottomBanner;

    /**
     * Builds one request with the test device registered and loads it into the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}
            public void onAdClosed() {}

        });
    }

    /**
     * This preference file is separate from the default preferences that hold the "voz" and "pito"
     * switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the file as private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Defaults to false, so a missing key counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean val) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner whenever the banner view was found.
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

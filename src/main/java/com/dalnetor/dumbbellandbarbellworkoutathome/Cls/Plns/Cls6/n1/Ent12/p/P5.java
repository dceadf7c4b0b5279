/*
 * Runs one timed exercise step of a workout. It shows the exercise name and an animated GIF from
 * assets, then counts down 65 seconds with a text timer and a progress bar. When the countdown
 * ends it can whistle and speak, then moves on to M5. Pausing is done through the isPaused and
 * isCanceled flags, which every timer checks on each tick. Continuing cancels the old timer and
 * builds a new one from timeRemaining. onStop and onStart use resumeOnStart to pause a running
 * countdown while the screen is hidden and resume it afterwards. Left and right skip to M4 or M5,
 * and a banner ad is loaded unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Private preferences file that holds only the subscription flags; the whistle and voice
     * toggles live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created and initialised in onCreate; every spoken cue on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * True stops the current timer at its next tick; only the continuar handler sets it back to
     * false.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so onStop does not schedule a resume and any running
     * timer stops.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; continuar starts the new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart before it resumes.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Length of the countdown in seconds; it is also the scale for the progress bar in both
     * timers.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE, the same file and mode the edit helper below uses.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not passed back to the caller.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button pauses in the same way as the pause button: the GIF stops and the timer
        // cancels itself on its next tick, so only continuar restarts it.
        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno12(P5.this);
            }
        });

        // ejercicio0Name is spoken when going back to M4, and ejercicioName is spoken at the end
        // and when skipping forward to M5.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        // The whole asset is read into memory before the view gets it; if the open or read throws
        // IOException, the view is left without a GIF and setup goes on.
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        // Final copies that the anonymous click listener below can capture.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // After opening the details screen, onStop finds isPaused already true, so resumeOnStart
        // stays false and the countdown remains paused after returning until continuar is tapped.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: when it is false the ad loads whatever the other
        // two flags hold, and the nested checks just hide the banner again.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" whistle and "voz" voice toggles, and each one
        // defaults to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 65 seconds gives the first timer 65,000 ms.
        duration = Integer.parseInt("65");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer ticks every 100 ms. For example, with 32,999 ms left the text shows 32999 /
        // 1000 = 32.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Setting isPaused or isCanceled takes effect on the next tick, up to 100 ms later,
                // and onFinish then never runs.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The order at the end is: the optional whistle, the spoken name, an empty bar,
                // then M5 opens with no transition animation.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                // Closes this activity together with the ones beneath it in the task that share
                // its affinity, so Back from M5 does not return here.
                finishAffinity();
            }
        }.start();

        // Shows the leave-workout dialog and pauses. Dismissing the dialog does not resume the
        // countdown.
        ImageView buttonExit = (ImageView) findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the share chooser opens, so the countdown waits while the app is
                // shared.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see isPaused and cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the paused timer and starts a fresh one from the saved time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still scaled by the full duration, so the bar picks up where it
                // stopped. For example, resuming with 20,000 ms left shows 20000 / 650 = 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Here, as in the first timer, "pito" and "voz" decide the whistle and the
                        // spoken name.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        progressBar.setProgress(0);

                        // Leaves the same way as the first timer: it opens M5 and clears this
                        // activity with those beneath it.
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        P5.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flags are set here; the timer cancels itself within 100 ms, and
                // timeRemaining keeps the value from the last tick before the pause.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the countdown stops and onStop does not schedule a resume
                // for a screen that is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                // Unlike the end of the countdown, only this activity closes, so the screens
                // beneath it stay in the task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward speaks the current exercise name, just as the natural end does,
                // but there is no whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking continuar, so it also says the resume word when "voz" is on and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets marked for resume. For example, pressing Home
        // mid-countdown resumes on return, but pressing Home while paused leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for the next tick, because ticks
            // may not arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks through the dialog instead of leaving, and pauses the countdown while the
        // dialog is open.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog as soon as it is constructed; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it just like the close and continue
            // buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first keeps onStop from scheduling a resume, then the
                    // workout's overview screen opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
            // Runs only when the monthly flag is false. The request registers DEVICE_ID as a test
            // device, and both listener callbacks do nothing.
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
        // Passes the activity's resume on to the banner; the null check covers a lifecycle call
        // that arrives before onCreate assigned the view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes pause on to the banner so the ads library can suspend its work while the screen
        // is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes destroy on to the banner, which releases its resources; the view is not used
        // after this.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, then counts down 20 seconds with a progress bar and spoken cues before moving on to
 * P3. The pause, skip, close and info actions stop the countdown by setting the shared isPaused or
 * isCanceled flags, which make the current CountDownTimer cancel itself on its next tick.
 * timeRemaining keeps the last ticked value, so continuar can build a fresh timer from it. onStop
 * and onStart use resumeOnStart to halt the countdown and restart it across visibility changes.
 * Subscription flags in the MyPrfDB preferences decide whether the bottom ad banner loads, and the
 * voice and whistle cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.Clase6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.DialogInfoClases6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    /**
     * It is created near the end of onCreate, after the listeners are registered, but listeners
     * only run once onCreate has returned, so it is set by then.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * These are filled once in onCreate. The field ejercicioNext holds the text spoken when moving
     * on to P3, and the listeners' local variables of the same name shadow it.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Subscription flags live in the private MyPrfDB file (mode 0 is MODE_PRIVATE), which is
     * separate from the default preferences that hold the voz and pito settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemKey, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemKey, value);
        editor.commit();
    }

    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Countdown length in whole seconds, which is also the base of the progress divisor.
     */
    private int duration;

    /**
     * isPaused can be undone by continuar. isCanceled marks that the screen is being left. Either
     * one stops the current timer at its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last honoured tick. It is written only while the timer is running
     * and is the start value of every timer that continuar builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the info dialog opens makes the running timer cancel itself
                // within one 100 ms tick, and continuar resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno10(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        //CargarDatos
        ImageView Imagen = (ImageView)findViewById(R.id.image);
        Imagen.setImageResource(R.drawable.clases_06);
        TextView Title = (TextView)findViewById(R.id.titulo);
        Title.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view has no frames,
        // while the rest of the setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //Tips
        ImageView Tips = (ImageView)findViewById(R.id.ejer2);
        Tips.setImageResource(R.drawable.ic_tool_8);

        //Detalles
        LinearLayout informacion = (LinearLayout)findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the four values under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        // The voz and pito settings are read from here and count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonT = findViewById(R.id.continuar);
        buttonT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time recorded by a tick. A fresh timer is built
                // on every press, after the old one is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the remaining time only. For example, paused at 12340 ms,
                // it counts 12340 ms again with 100 ms ticks.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled state stops this timer from inside its own tick,
                        // so onFinish is not reached and timeRemaining keeps its last value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress is the share of the full duration in percent. With duration
                            // 20 the divisor is 200, so 20000 ms gives 100 and 12340 ms gives 61.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else this.cancel();
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String ejercicioNext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioNext);
                }
            }
        });

        ImageView buttonL = findViewById(R.id.pausa);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause button only sets the flag. The timer sees it at its next tick and
                // cancels itself, leaving timeRemaining for continuar.
                gifImageView.stopAnimation();
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String ejercicioNext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioNext);
                } isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled before leaving stops the timer at its next tick, instead of
                // letting it run on to onFinish, which would start P3.
                isPaused = true;
                isCanceled = true;

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String ejercicioNext = getResources().getString(R.string.pausa);
                    String ejercicioName = M2.this.ejercicioName;
                    // Speaks the pausa text followed by this exercise's name.
                    ttsManager.initQueue(ejercicioNext + ejercicioName);
                }

                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                // The zero transition removes the switch animation, and finish takes this screen
                // off the back stack.
                overridePendingTransition( 0, 0 ); finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String ejercicioNext = getResources().getString(R.string.pausa);
                    String EjercicioNext = M2.this.ejercicioNext;
                    // Speaks the pausa text followed by the stored ejercicioNext text.
                    ttsManager.initQueue(ejercicioNext + EjercicioNext);
                }

                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition( 0, 0 ); finish();
            }
        });

        ImageView back = findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown in its constructor, and the flag keeps the
                // countdown halted while the dialog is open.
                new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation(); isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar by 180 degrees reverses its fill direction as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Every initQueue call in the listeners and in onCountdownFinish depends on this
        // initialisation.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The initial countdown is duration * 1000 = 20000 ms with 100 ms ticks, using the same
        // tick logic as the timer built by continuar.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else this.cancel();
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate. resumeOnStart is still false then, so only the
        // animation starts and no second timer is created.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continuar handler, so it follows the same path: cancel the old
            // timer, build a new one from timeRemaining and speak the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. One the user paused stays paused after
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back alone never closes the screen, and the close dialog decides
        // instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a touch outside dismiss the dialog, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog leaves the countdown paused, and only continuar
                    // restarts it.
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the same task, and
                    // then Clase6Nivel3Entreno10 is started fresh.
                    isCanceled = true;
                    M2.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from the onFinish of either timer, which means the countdown reached zero without
     * being paused or cancelled.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean sound = sharedPref.getBoolean("pito", true);
        // The whistle follows the pito setting, and the spoken cue follows voz.
        if (sound) SoundPool.playWhistle(this.getApplicationContext());

        boolean sound1 = sharedPref.getBoolean("voz", true);
        if (sound1) {
            String ejercicioNext = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ejercicioNext + this.ejercicioNext);
        }

        // Moves on like the right button but sets no flags, because the timer has already ended.
        startActivity(new Intent(this, P3.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener callbacks below do
        // nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity, pausing, resuming and being destroyed with
        // the screen.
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

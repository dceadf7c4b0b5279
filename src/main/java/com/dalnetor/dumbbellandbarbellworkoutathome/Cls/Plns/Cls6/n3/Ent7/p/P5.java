/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down 35 seconds on a progress bar and a number label.
 * The fields isPaused and isCanceled make the running timer cancel itself on its next tick, and
 * timeRemaining holds the last tick so the continue button can build a new timer from that point.
 * The resumeOnStart field carries a running countdown across onStop and onStart. When the
 * countdown ends it can whistle and speak, then opens M5 and finishes the task's activities; a
 * bottom ad banner appears unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 35 in onCreate. The progress formula also divides by it,
     * so changing it rescales both the total time and the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close and back. A running timer checks it on each tick
     * and cancels itself; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog. Together with isPaused it tells
     * onStop whether a live countdown should resume later.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    /**
     * Milliseconds left at the last tick taken while not paused. Continue starts a fresh timer
     * from this value, so a pause keeps the position of the last recorded tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a live countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the previous exercise; it is spoken when the left button goes back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * File that holds the subscription flags. It is separate from the default preferences, which
     * hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false when the key is absent, so a device with no stored subscription shows the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and marks the screen paused before the info dialog opens.
                // The countdown cancels on its next tick and restarts only through continue.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases6Nivel3Entreno7 dialog = new DialogInfoClases6Nivel3Entreno7(P5.this);
            }
        });

        // Each name comes from string resources, so the title and spoken text follow the device
        // language.
        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        // Hides the ejer11 to ejer15 views; the others keep their layout visibility.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array for the GIF view. If opening or reading throws
        // IOException, the exception is ignored and no animation is set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with red, marking this exercise's
        // slot.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them for the detail
        // intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent mIntent = new Intent(P5.this, DetailActCls.class);
                mIntent.putExtra("titulo", title);
                mIntent.putExtra("desc", desc);
                mIntent.putExtra("gif", gif);
                mIntent.putExtra("video", video);
                startActivity(mIntent);
            }
        });

        /***************************** Publicidad ********************/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        /***************************** Temporizador ********************/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";
        // 35 seconds gives 35 * 1000 = 35000 ms for the countdown below.
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar visually drain in the opposite direction as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the timer starts so onFinish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTimeCountInMilliseconds = 1000 * duration;
        // Created with a 100 ms interval, so the label and bar update several times per second
        // instead of once per second.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            public void onTick(long timeLeftInMilliseconds) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 17500 ms left shows 17.
                    int seconds = (int) (timeLeftInMilliseconds / 1000);
                    textView.setText(String.valueOf(seconds));
                    // Dividing by duration * 10 (350 here) maps the range onto 0 to 100: 35000 ms
                    // gives 100, and 17500 ms gives 50.
                    int progress = (int) (timeLeftInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeftInMilliseconds;
                }
            }

            // Each end-of-countdown sound is enabled by default: a missing "pito" or "voz" key
            // reads as true.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent mIntent = new Intent(P5.this, M5.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, unlike the plain finish() used by the arrow buttons.
                finishAffinity();
            }
        }.start();


        //Salir
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P5.DialogCerrarRutina dialog = new P5.DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks a resume cue before restarting, if voice is enabled.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick instead of the full duration.
                long totalTimeCountInMilliseconds = timeRemaining;

                // A paused timer only cancels itself at its next tick, so cancelling here keeps
                // two timers from ticking together when continue is pressed quickly.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer; the shared fields keep
                // working across the replacement.
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {

                    public void onTick(long timeLeftInMilliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            int seconds = (int) (timeLeftInMilliseconds / 1000);
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (timeLeftInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeftInMilliseconds;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent mIntent = new Intent(P5.this, M5.class);
                        startActivity(mIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused is enough to stop the countdown; timeRemaining keeps the value
                // from the last tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        //Menos 1
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer's next tick and keeps onStop from scheduling
                // a resume after this screen leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent mIntent = new Intent(P5.this, M4.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // Only this activity closes, so the stack below stays in place.
                finish();
            }
        });


        //Mas 1
        ImageView right = findViewById(R.id.right);
        // Same as left but moves forward to M5, announcing the current exercise name.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent mIntent = new Intent(P5.this, M5.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped; on first launch this also runs after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the resume cue, flag reset and rebuilt
            // timer match a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an active countdown is marked for resume; one already paused by the user stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit confirmation, pausing the countdown while
        // it is open.
        P5.DialogCerrarRutina dialog = new P5.DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; creating an instance is all
     * callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it while the countdown
            // stays paused until continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finish so onStop sees the countdown as cancelled and does not
                    // mark it for resume.
                    isCanceled = true;
                    finish();
                    // Opens the Clase6Nivel3Entreno7 screen after this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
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

    /**
     * Loads one banner ad with the DEVICE_ID value registered as a test device.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and both callbacks are empty, so load and close events
        // have no effect here.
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
        // Guarded because the banner reference comes from findViewById in onCreate; a subscribed
        // user's hidden banner is still paused, resumed and destroyed here.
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

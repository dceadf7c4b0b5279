/*
 * Runs a ten-second "get ready" countdown before the next exercise of a superset workout, showing
 * a looping GIF, a shrinking progress bar and the seconds left. A CountDownTimer drives the screen
 * and checks the shared isPaused and isCanceled flags on every tick, cancelling itself when either
 * is set. Resuming builds a fresh timer from the last ticked timeRemaining. When a timer finishes,
 * it plays a whistle and speaks the exercise name if the settings allow, then opens
 * MainActivity16. The arrow buttons jump to MainActivity15 or MainActivity16, and the close button
 * or back key opens an exit dialog. A bottom banner ad loads only when no subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private ProgressBar progressBar;
    private int progress;
    private TextView textView;
    /**
     * Countdown length in seconds. It is used both to build the starting milliseconds and as the
     * divisor that turns remaining milliseconds into a progress value.
     */
    private int duration;
    /**
     * Pausing is cooperative: setting this does not stop a timer at once. The running timer sees
     * it at its next tick and cancels itself, leaving timeRemaining at the last ticked value.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left. Like isPaused it stops the timer at its next tick, and it
     * also keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick. The continue handler builds its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown. onStart uses it to resume
     * automatically, but only in that case.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns false when the key has never been written, so a missing record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }

    /**
     * commit writes synchronously. Its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }

    /**
     * Both preference helpers above read this constant. As a static final String it is available
     * before any instance method runs.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    // NOMBRE DEL EJERCICIO
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;

    /**
     * Created and initialised in onCreate before any handler can queue speech on it.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // NOMBRE DEL EJERCICIO
        ejercicio0Name = getResources().getString(R.string.barra_m6_8);
        // ejercicioName is the screen title and is spoken when the countdown ends or the right
        // arrow is used. ejercicio0Name is spoken only by the left arrow.
        ejercicioName = getResources().getString(R.string.barra_m6_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_6);
        // The GIF asset name and the video id are both passed on to the detail screen by the info
        // button.
        ejercicioGif = "barra_m6_6.gif";
        ejercicioVideo = "k17nuDRp2l0";
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the view. An IOException is
        // swallowed, so a missing asset only leaves the animation empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView vIcon = findViewById(R.id.ejer16);
        vIcon.setImageResource(R.drawable.ic_ejercicios);
        vIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String cuadro = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info2 = findViewById(R.id.info);
        // Pauses the countdown before opening the details screen. Because isPaused is already true
        // when onStop runs, the countdown stays paused on return until continue is tapped.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", cuadro);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If any of the three subscription flags is true, the banner is hidden and no ad request
        // is made at all.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // SHARED PREFERENCES "SETTINGS"
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // TIEMPO
        String time = "10";
        // "10" gives duration 10 and durationMillis 10000.
        duration = Integer.parseInt(time);
        long durationMillis = duration * 1000L;
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill from the opposite end, so it drains in that
        // direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TEXT TO SPEECH
        ttsManager = new TTSManager();
        ttsManager.init(Pause_16.this);

        ImageView buttonCajonExt = findViewById(R.id.buttonInfoClases);
        buttonCajonExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog only pauses the countdown. Nothing here resumes it, so
                // the user must tap continue.
                new DialogInfoSuperSet(Pause_16.this);
            }
        });

        // The first run of the countdown starts immediately. The continue handler builds an
        // identical timer from timeRemaining when resuming.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This is where the pause and cancel flags take effect. Once cancelled, this timer
                // object is not restarted; a new one replaces it.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms remaining shows "9".
                    long timerSeconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(timerSeconds));
                    // millisUntilFinished / (duration * 10) equals the percentage of the full time
                    // left. With duration 10 the divisor is 100, so 10000 ms gives 100 and 4500 ms
                    // gives 45.
                    progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and the voice play until
                // the settings turn them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities beneath this one in the task with
                // the same affinity, unlike the arrow buttons, which call only finish.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not touch the timer. Closing it leaves the countdown paused
                // until continue is tapped.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before leaving for the share chooser, so the countdown does not run out
                // while the user is away.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase first, then clears both flags so the new timer's ticks
                // are not cancelled straight away.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer before replacing it keeps two timers from ticking on
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The restart uses the same tick and finish logic, but starts from the saved
                // remaining time rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long timerSeconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(timerSeconds));
                            progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguiente = ejercicioName;
                            ttsManager.initQueue(siguiente);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa2 = findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The timer stops itself at its next tick, and its remaining
                // time stays in timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so that the running timer cancels itself at
                // its next tick instead of reaching onFinish and opening MainActivity16.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String desactivar = ejercicio0Name;
                    ttsManager.initQueue(desactivar);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the next exercise screen.
                // Unlike onFinish, it plays no whistle and calls only finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String desactivar = ejercicioName;
                    ttsManager.initQueue(desactivar);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue button's own handler reuses its restart logic, which
            // includes speaking the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume. One that
        // was already paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the exit dialog instead of leaving. The
        // countdown stays paused even if the dialog is dismissed.
        new Pause_16.DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // POP-UP CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself. Callers create it with new and keep
         * no reference.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by tapping outside it or pressing back.
            // Like the close and continue buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Marks the screen cancelled so the pending timer will not open the next
                    // exercise, then returns to the class overview screen.
                    isCanceled = true;
                    finish();

                    Intent intentInicio = new Intent(getApplicationContext(), Clase7ActivityNivel_2.class);
                    startActivity(intentInicio);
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

    // ADS
    private void setUpBottomBanner() {
        // Only the bottom banner uses this request, and it is built only for non-subscribers.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The null checks guard the banner calls in case the layout has no banner view. These
        // lifecycle calls are forwarded even when the banner is hidden for subscribers.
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

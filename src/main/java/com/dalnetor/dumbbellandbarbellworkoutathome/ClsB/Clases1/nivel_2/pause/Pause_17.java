/*
 * Runs a 70-second rest countdown between two exercises of a level-2 superset routine. It shows
 * the upcoming exercise's name and looping animation, then opens that exercise's screen when time
 * runs out. The countdown is a CountDownTimer whose ticks update a text counter and a progress bar
 * and store the time left in timeRemaining. The shared isPaused and isCanceled flags stop it,
 * because each tick checks them and cancels its own timer. Pause paths only set these flags; the
 * continue button builds a new timer from timeRemaining. Voice and whistle cues depend on default
 * preferences, and the banner ad depends on a subscription flag kept in a separate preference
 * file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Default preferences, read only for the "voz" and "pito" cue switches.
     */
    private android.content.SharedPreferences sharedPref;
    /**
     * Rest length in seconds; also the base of the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the controls that halt the countdown; a running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a pending tick cancels the timer and onStop does not
     * schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; a resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can restart it once the
     * activity is visible again.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Name of the upcoming exercise, name of the previous one, description, GIF asset file name
     * and video id.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE in mode 0 (MODE_PRIVATE); subscription flags live here, apart from the
     * default preferences used for the cues.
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
     * Returns false for a product id never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Set Portrait

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is announced by the previous button; ejercicioName is announced on finish
        // and by the next button.
        ejercicio0Name = getResources().getString(R.string.man_m1_1); // anterior
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        TextView nameWo = (TextView) findViewById(R.id.titulo);
        nameWo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be opened or read, the exception is swallowed and setup continues with an empty view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer17 = (ImageView) findViewById(R.id.ejer17);
        ejer17.setImageResource(R.drawable.ic_ejercicios);
        ejer17.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_b_01);

        // Final local copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout img = (LinearLayout) findViewById(R.id.info);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Setting isPaused before leaving means onStop will not schedule an automatic
                // resume, so on return the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, and the inner checks only hide it
        // again; when the monthly flag is false the ad loads whatever the other two flags hold.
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

        TextView t = (TextView) findViewById(R.id.textPausa);
        t.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tts = "voz";
        String pito = "pito";
        // Rest length of 70 seconds.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed as the int product 70 * 1000 = 70000 before widening to long.
        long durationInMillis = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the superset info dialog and pauses; nothing in this handler resumes the
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet buttonSelected = new DialogInfoSuperSet(Pause_17.this);

            }
        });

        // The timer starts at once with 100 passed as the tick interval.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause takes effect at the next tick, so timeRemaining keeps the value from the
                // last tick before the flag was set and the display freezes there.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of rest left: millis / (70 * 10) = millis / 700, so 70000 gives
                    // 100, 35000 gives 50 and 699 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Reached only if no tick cancelled the timer. Whistle and voice default to on
                // when their keys are absent; the spoken text is the upcoming exercise's name.
                if (sharedPref.getBoolean(pito, true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean(tts, true)) {
                    String nText = ejercicioName;
                    ttsManager.initQueue(nText);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so back from the exercise screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView btnclose = (ImageView) findViewById(R.id.buttonClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses; dismissing the dialog leaves the countdown
                // paused.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers the app's store link as plain text through a share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView btncontinuar = (ImageView) findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tts = "voz";
                if (sharedPref.getBoolean(tts, true)) {
                    String nText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nText);
                }
                // Both flags are cleared so the new timer's ticks are not cancelled at once;
                // clearing isCanceled also undoes an earlier cancellation.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The earlier timer is cancelled, and resuming starts a new one from the last
                // recorded tick. Any time between that tick and the pause is counted again.
                long restTime = timeRemaining;
                // Cancelling the old timer keeps two timers from ticking together, for example
                // when continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Mirrors the first timer's tick and finish logic, so changes to either must be
                // made in both places.
                countDownTimer = new CountDownTimer(restTime, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean(pito, true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean(tts, true)) {
                            String nText = ejercicioName;
                            ttsManager.initQueue(nText);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag and speaks; the timer stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                String tts = "voz";
                if (sharedPref.getBoolean(tts, true)) {
                    String nText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nText);
                }
            }
        });


        ImageView btnleft = (ImageView) findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so a pending tick cancels the timer and onStop does not mark
                // it for resume before the activity finishes.
                isPaused = true;
                isCanceled = true;
                String tts = "voz";
                if (sharedPref.getBoolean(tts, true)) {
                    String nText = ejercicio0Name;
                    ttsManager.initQueue(nText);
                }

                // finish() rather than finishAffinity keeps the screens below this one in the back
                // stack.
                Intent i = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnright = (ImageView) findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens the upcoming exercise at once, like
                // onFinish but without the whistle or finishAffinity.
                isPaused = true;
                isCanceled = true;
                String tts = "voz";
                if (sharedPref.getBoolean(tts, true)) {
                    String nText = ejercicioName;
                    ttsManager.initQueue(nText);
                }

                Intent i = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate; resumeOnStart is false then, so the first start
        // only runs the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining; that
            // handler also speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one the user already paused
        // stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog from its constructor; callers create it only for that
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // isCanceled marks the countdown as ended so a pending tick cancels it and
                    // onStop does not schedule a resume, then the class list screen is opened.
                    isCanceled = true;
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused until the
                    // screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for this request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so load and close events have no effect here.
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
        // Forwards the activity lifecycle to the AdView so its ad work pauses, resumes and is
        // released together with the screen.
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

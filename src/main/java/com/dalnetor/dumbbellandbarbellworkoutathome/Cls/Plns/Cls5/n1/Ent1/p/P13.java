/*
 * Runs one timed exercise step of a workout sequence. It shows an exercise title and a looping GIF
 * read from assets, counts down 45 seconds on a progress bar and a text, and when the count ends
 * it may play a whistle and speak the exercise name, then opens M13 and finishes itself and the
 * activities beneath it. Pause, both info views, share, close and back all stop the GIF and set
 * isPaused; the running timer sees that flag on its next 100 ms tick and cancels itself. The
 * continue button rebuilds the timer from timeRemaining, and onStop and onStart use resumeOnStart
 * to suspend and then resume the count while the screen is hidden. A bottom banner ad is loaded
 * unless a subscription flag is set in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The screen's state lives in the flags and timer fields below, and every listener created in
 * onCreate reads and writes them, so a change to one handler can affect the others.
 */
public class P13 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Set by any action that should halt the countdown. The timer is not cancelled directly: its
     * next tick checks this flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this exercise through the arrows or the exit dialog, so that a
     * timer still running stops on its next tick.
     */
    private boolean isCanceled = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Milliseconds left as of the last tick that updated the display. Continue restarts from this
     * value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only counts
     * that the user did not pause.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds. It is also the divisor behind the progress scale, so
     * changing it rescales the progress bar as well as the timer.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Opens the private "MyPrfDB" file, which has the same name as PREF_FILE. The subscription
     * flags are read from this file, not from the default preferences used for sound and voice.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getPreferenceObject().edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, Boolean.parseBoolean(""));
    }

    /**
     * Uses commit, so the write finishes synchronously before the method returns; the boolean
     * result of commit is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // DIALOGO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the timer before the info dialog appears, so the
                // countdown does not keep running behind it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno1(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = ("z49.gif");
        ejercicioVideo = ("P7nsub4t6AE");

        // Final copies let the anonymous click listener below capture these values for the detail
        // screen's extras.
        final String titleName = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //TITULO
        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read as raw bytes from assets and given to the view. If the asset cannot be
        // opened, the view is left without an animation.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // ICONO Y CATEGORIA
        ImageView icon = findViewById(R.id.ejer13);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        LinearLayout text = findViewById(R.id.info);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(P13.this, DetailActCls.class);
                detail.putExtra("titulo", titleName);
                detail.putExtra("desc", description);
                detail.putExtra("gif", gifName);
                detail.putExtra("video", videoId);
                startActivity(detail);
            }
        });

        // BANNER AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; whenever it is false an ad is
        // requested. The biyearly and yearly checks sit inside the monthly branch.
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // SONIDO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 45 seconds. The timer below converts it to milliseconds: 45 × 1000 = 45000.
        duration = Integer.parseInt("45");

        // TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the fill shrinks toward the opposite side
        // as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is initialised here, before any timer or button can queue text on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeMS = (long) duration;
        timeMS = timeMS * 1000;
        // Ticks every 100 ms, so the paused and cancelled flags are checked at least ten times a
        // second.
        countDownTimer = new CountDownTimer(timeMS, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps the remaining time onto a 0 to 100 scale: the divisor is 45 × 10 = 450,
                    // so 45000 ms gives 100, 22500 ms gives 50, and 449 ms gives 0.
                    int progressTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressTime);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is what actually stops the count after a
                    // pause or a cancel; timeRemaining keeps the last value written above.
                    cancel();
                }
            }

            public void onFinish() {
                // Sound and voice are on by default: when the "pito" or "voz" key is missing,
                // getBoolean returns true.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // SIGUIENTE
                Intent siguiente = new Intent(P13.this, M13.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it that
                // share its affinity, so back from M13 does not return to this step.
                finishAffinity();
            }
        }.start();

        // BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses. Closing or continuing in the dialog only
                // dismisses it, so the count stays paused until the continue button is tapped.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BOTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume prompt only when voice is enabled, then restarts the GIF and
                // the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Clearing both flags lets the new timer's ticks update the display. A previous
                // timer is cancelled before the new one is built.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If the countdown was never paused, this is the value from the last tick, and the
                // old timer is cancelled just below so only one timer keeps running.
                long timeMS = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds the same tick and finish logic as the first timer, but on the remaining
                // time. The progress divisor still uses the full duration, so the bar continues
                // from its paused level rather than refilling.
                countDownTimer = new CountDownTimer(timeMS, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progressTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTime);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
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

                        // SIGUIENTE
                        Intent siguiente = new Intent(P13.this, M13.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // BOTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing only sets the flag; the display freezes at the last tick because the
                // timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        // BOTON IZQUIERDA
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before the next screen opens, so a tick that arrives after
                // finish() cancels the timer instead of updating views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // ANTERIOR
                Intent anterior = new Intent(P13.this, M12.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                // Unlike the automatic advance, the arrows call plain finish, so only this screen
                // is removed from the back stack.
                finish();
            }
        });
        // BOTON DERECHA
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skipping forward goes to the same M13 screen as a completed countdown, but
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // SIGUIENTE
                Intent siguiente = new Intent(P13.this, M13.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on the first launch, which restarts the GIF; resumeOnStart is false
        // then, so no extra timer is built.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's own handler, so the resume is voiced and
            // the timer is rebuilt from timeRemaining exactly as if the user had tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one already paused by
        // the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the same exit dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built only for its side effect: the constructor creates, wires and shows the dialog, and the
     * returned object is discarded by its callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by back or by a tap outside it; in that case, as with
            // close and continue, the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the run as cancelled before finishing, so a timer still alive stops on
                    // its next tick instead of advancing to M13.
                    isCanceled = true;

                    finish();
                    Intent i = new Intent(getApplicationContext(), C5N1E1.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Requests a banner ad with the test device id and sets a listener whose callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks let these lifecycle calls run without error even if the banner field was
        // never assigned.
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

    /**
     * Matches the file name opened by getPreferenceObject.
     */
    public static final String PREF_FILE = "MyPrfDB";

}

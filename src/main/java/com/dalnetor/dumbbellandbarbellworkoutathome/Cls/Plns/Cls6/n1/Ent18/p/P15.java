/*
 * Runs one 40-second exercise step of a workout sequence. It shows an asset GIF, counts down with
 * a text timer and a progress bar, and on finish may whistle and speak the exercise name (per the
 * default preferences "pito" and "voz"), then opens M15 and clears the task. The pause, info,
 * share, close and back actions only set isPaused; the running timer checks that flag on its next
 * tick and cancels itself. The continue button builds a fresh timer from timeRemaining. onStop and
 * onStart use resumeOnStart to pause a running countdown and restart it later, and a bottom banner
 * ad loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Clicks never cancel the timer directly; they set this flag, and the next onTick cancels.
     * While the flag is true, timeRemaining keeps the value from the last tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, Salir), so that onStop does not arm
     * resumeOnStart for a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the countdown was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is spoken when the left button navigates back to M14.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Seconds; used both to build the timer length and as the divisor that scales tick time to the
     * progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Only passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Separate from the default preferences read into sharedPref; holds subscription booleans
     * keyed by the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return preferences.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(SubscribeItem, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String MoneyPrice, boolean PriceVal) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(MoneyPrice, PriceVal).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only pauses; the countdown stays stopped until the continue button is pressed.
                new DialogInfoClases6Nivel1Entreno18(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory; on IOException the view stays empty and the timer still
        // runs.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Tints the ejer15 indicator red to mark this step's position in the sequence.
        ImageView ejercicio = findViewById(R.id.ejer15);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView gif = findViewById(R.id.image);
        gif.setImageResource(R.drawable.clases_06);

        // The info listener sends these captured copies as the DetailActCls extras "titulo",
        // "desc", "gif" and "video".
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is false the ad loads, even if the biyearly or
        // yearly flag is true. The nested checks only repeat GONE.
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

        TextView nomEjercicio = findViewById(R.id.textPausa);
        nomEjercicio.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Timer length in seconds, parsed from a string: 40.
        String msec = "40";

        duration = Integer.parseInt(msec);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40,000 ms; ticks arrive every 100 ms.
        long millisecondsDuration = duration * 1000;

        countDownTimer = new CountDownTimer(millisecondsDuration, 100) {

            public void onTick(long millisUntilFinished) {

                // The timer cancels itself from inside its own tick, so a pause takes effect
                // within about 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 39,950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps time left onto 0–100: 40,000 / (40 * 10) = 100 at the start, 20,000 /
                    // 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task, so Back
                // cannot return to this step.
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first; isPaused then stops the countdown on its next tick.
                new DialogCerrarRutina(P15.this);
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

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase before restarting; this is also the path onStart
                // triggers by simulating a click.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, a pause at 23,400 ms restarts a 23,400 ms timer. Progress is still
                // divided by the full duration, so the bar resumes near 58 rather than at 100.
                long millisecondsDuration = timeRemaining;

                // Cancels the previous timer so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one copy needs the
                // same change in the other.
                countDownTimer = new CountDownTimer(millisecondsDuration, 100) {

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

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled keeps onStop from arming a resume. finish, unlike finishAffinity,
                // leaves earlier activities in the task.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer0 = ejercicio0Name;
                    ttsManager.initQueue(ejer0);
                }

                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Skips ahead to the same M15 screen a natural finish opens, speaking this
                // exercise's name.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer01 = ejercicioName;
                    ttsManager.initQueue(ejer01);
                }

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, even when the countdown itself is still paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's whole path: speech, GIF restart and a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A countdown the user paused
        // stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer was created in onCreate, so it is non-null by the first onStop.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * Builds and shows the close-routine dialog from its constructor; callers never keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    // Marks the screen as leaving so onStop does not arm resumeOnStart, then
                    // replaces it with the Clase6Nivel1Entreno18 screen.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Only dismisses; the countdown resumes only through the continue button.
                    dialog.dismiss();

                }

            });

            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the close dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Adds the test-device id to every request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * mBottomBanner is set in onCreate even when hidden, so resume, pause and destroy also reach a
     * banner that never loaded an ad.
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

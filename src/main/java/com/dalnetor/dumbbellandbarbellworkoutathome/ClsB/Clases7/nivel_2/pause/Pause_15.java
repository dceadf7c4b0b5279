/*
 * Runs a 70-second rest countdown before a workout screen, showing a GIF of the upcoming exercise,
 * an optional banner ad and whistle or voice cues. onCreate builds the UI and starts a
 * CountDownTimer that ticks every 100 ms. Each tick updates the seconds label, the progress bar
 * and timeRemaining, unless isPaused or isCanceled is set, in which case the timer cancels itself.
 * Pause, info, share, close and back only set isPaused, and Continuar replaces the timer with a
 * new one started from timeRemaining. When a timer finishes, or an arrow is tapped, the activity
 * announces an exercise and moves to MainActivity15 or MainActivity14. onStop and onStart work as
 * a pair to freeze a running count while the screen is hidden and resume it through the Continuar
 * handler on return.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read in onCreate; the
     * whistle and voice switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Length of the first countdown in seconds, and also the base of the progress divisor, so
     * every timer scales the bar against the full 70 seconds.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Either flag stops the running timer at its next tick; isPaused is cleared again only by
     * Continuar, while isCanceled marks that the activity is leaving.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, 0 until the first tick runs; Continuar restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart resumes it but leaves a
     * manual pause in place.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so it counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String Key, boolean value) {
        // commit writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(Key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken by the previous arrow, and ejercicioName by the next arrow and
        // when the count ends; the GIF name is a file in the APK assets.
        ejercicio0Name = getResources().getString(R.string.barra_m6_6);
        ejercicioName = getResources().getString(R.string.barra_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_8);
        ejercicioGif = "barra_m6_8.gif";
        ejercicioVideo = "w8tq3-9aLWc";

        TextView textView_Titulo = findViewById(R.id.titulo);
        textView_Titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes = null;
        try {
            // A missing or unreadable asset throws IOException, which is swallowed, so the screen
            // shows no animation but setup carries on.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ImageI = findViewById(R.id.ejer15);
        ImageI.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces all its colours with colorRojo.
        ImageI.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageI = findViewById(R.id.image);
        ImageI.setImageResource(R.drawable.clases_b_07);

        // Copied into final locals so the anonymous listener below can capture them and pass them
        // to DetailActCls under the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String Desc = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout Layout_m1_ejer = (LinearLayout) findViewById(R.id.info);
        Layout_m1_ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent Clase_General = new Intent(Pause_15.this, DetailActCls.class);
                Clase_General.putExtra("titulo", titu);
                Clase_General.putExtra("desc", Desc);
                Clase_General.putExtra("gif", g);
                Clase_General.putExtra("video", v);
                startActivity(Clase_General);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides: when it is false an ad is requested whatever the other
        // two flags hold, and when it is true the banner is hidden.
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

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound switches; "pito" and "voz" both default to true, so
        // cues play unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 70 seconds; endT below turns this into 70000 ms for the first timer.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar shrinks toward the opposite end as the count drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts so that the speech calls in onFinish and the button
        // handlers have an engine to queue on.
        ttsManager.init(this);

        long endT = (long) duration * 1000;

        ImageView InfoRutina = findViewById(R.id.buttonInfoClases);
        InfoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is set here, and nothing in this class clears it when the info dialog
                // closes, so the countdown waits for Continuar.
                new DialogInfoSuperSet(Pause_15.this);
            }
        });

        // Ticks every 100 ms, so the label and bar update often and a pause flag takes effect
        // quickly.
        countDownTimer = new CountDownTimer(endT, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing and leaving only set flags, and the timer cancels itself on its next
                // tick, within 100 ms. timeRemaining keeps the last value shown so Continuar can
                // start from it.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 69950 ms shows 69, and the label reads 0 during
                    // the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration*10 = 700, which maps the remaining ms onto 0..100:
                    // 70000 gives 100, 35000 gives 50 and 699 gives 0.
                    int downTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(downTime);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // The finish cues announce the coming exercise by name before the screen switches.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent Clases_ejer = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(Clases_ejer);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so going back from the workout screen does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView Close = (ImageView) findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation; the countdown stops at its next tick and stays
                // stopped if the dialog is only dismissed.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Share = (ImageView) findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store page address as plain text through the system chooser; the
                // count stays paused afterwards.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping Continuar while the count is already running also works: the live timer
                // is cancelled and restarted from the last saved value.
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phrase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startT = timeRemaining;
                // Continuar starts a fresh timer from the saved timeRemaining instead of resuming
                // the old one, which is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement timer repeats the first timer's tick and finish logic, so an
                // edit to one needs the same edit in the other.
                countDownTimer = new CountDownTimer(startT, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Scaling still uses duration rather than startT, so the bar picks up
                            // where it stopped: with 30000 ms left it resumes at 30000/700 = 42.
                            int downTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(downTime);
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

                        Intent Clases_ejer = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(Clases_ejer);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels at its next tick, and timeRemaining keeps
                // the last value for Continuar.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }
            }
        });

        //Siguiente Ejercicio
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer, and onStop will not arm a resume; finish rather than
                // finishAffinity closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent Clases_ejer = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(Clases_ejer);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Ejercicio Anterior
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous workout screen and announces ejercicio0Name rather
                // than the upcoming exercise.
                Intent Clases_ejer = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(Clases_ejer);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the GIF animates again even while the count is paused by the
        // user.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the Continuar handler, so returning also speaks the resume phrase when voice
            // is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and flagged for resume; the timer is cancelled
        // directly here rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the count and asks for confirmation through the
        // same dialog as the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //SALIR DE RUTINA
    private class DialogCerrarRutina {
        /**
         * The constructor does all the work, and creating an instance shows the dialog;
         * setCancelable(true) lets back or a tap outside dismiss it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView Close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown still needs the main
                    // Continuar button to go on.
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any live timer at its next tick and keeps onStop from
                    // arming a resume, then the level's class list opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses and does not restart the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The test device id marks requests from that device as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on screen.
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the AdView so the ad resumes with the screen.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing the AdView stops ad activity while the screen is not in front.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the AdView when the activity is destroyed; the null check covers a banner
            // that was never found.
            mBottomBanner.destroy();
        }
    }
}

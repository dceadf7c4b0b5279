/*
 * Runs a 70-second countdown before an exercise, showing the exercise's animated GIF, title and a
 * progress bar, and then opens the next exercise screen. One CountDownTimer at a time drives the
 * display. The pause, info, share and close actions only set isPaused, and the running timer
 * cancels itself on its next tick, leaving the last remaining time in timeRemaining. The resume
 * button builds a fresh timer from that time, and onStop and onStart use the same button to
 * suspend and resume a running countdown while the screen is hidden. A banner ad loads unless a
 * stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * These are filled from fixed resource strings and asset names in onCreate; ejercicio0Name is
     * spoken only when the user steps back to the previous screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * True while the countdown must not advance; any tick that sees it true cancels its timer, and
     * only the resume button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so a timer that still ticks stops
     * and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; it starts at 0 and is the starting length of
     * every timer the resume button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes that case and
     * never a countdown the user paused.
     */
    private boolean resumeOnStart = false;
    //ads
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so this device is registered as an ad test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //BILLING PREF
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this store holds the subscription flags, apart from the
     * default preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never written reads as false, so a missing flag counts as no subscription and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously; its boolean result is ignored here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m2_4);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the view stays
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(Pause_21.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView numberClase = findViewById(R.id.ejer21);
        numberClase.setImageResource(R.drawable.ic_ejercicios);
        numberClase.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // INFO ACTIVITY
        LinearLayout rl = findViewById(R.id.info);
        // Opening the details screen pauses the countdown, and because isPaused is already true
        // when onStop runs, no automatic resume is scheduled; on return the user must press the
        // resume button.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                String tituloPasToD = titulo;
                String descPasToD = desc;
                String gifPasToD = gif;
                String videoPasToD = video;
                intent.putExtra("titulo", tituloPasToD);
                intent.putExtra("desc", descPasToD);
                intent.putExtra("gif", gifPasToD);
                intent.putExtra("video", videoPasToD);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is false, ads are set up whatever the
        // biyearly and yearly flags hold, and the nested checks just hide the banner again.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" switch, which gates the whistle, and the "voz"
        // switch, which gates speech; both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds, used both for the timer length and for scaling the progress
        // bar.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 seconds times 1000 gives 70000 ms, computed in int arithmetic and then widened to
        // long.
        long mills = duration * 1000;
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_21.this);
            }
        });

        // Ticks are requested every 100 ms. Each unpaused tick shows the whole seconds left and a
        // percentage: at 35000 ms the text reads 35 and the progress is 35000 / (70 * 10) = 50,
        // falling from 100 at the start to 0.
        countDownTimer = new CountDownTimer(mills, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause check runs inside the tick, so a pause takes effect at the next tick,
                // up to 100 ms later, and timeRemaining keeps the value from the last unpaused
                // tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante para poder continuar
                } else {
                    // Si se presiona el botón de pausa, se cancela el temporizador actual
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each follow their own switch; the move
                // to the next screen happens either way.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so
                // going back from the next screen does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView menu = findViewById(R.id.buttonClose);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown and the flag is set on the same thread, so the timer stops
                // at its next tick whatever the user picks in the dialog.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is paused before the share chooser opens, and it is not resumed
                // automatically afterwards.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This announcement also plays when onStart resumes a countdown through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }
                gifImageView.startAnimation();
                isPaused = false; // Marcar el estado de pausa como falso para continuar la cuenta regresiva
                isCanceled = false; // Marcar el estado de cancelado como falso para continuar la cuenta regresiva

                // Crear una nueva instancia del temporizador con el tiempo restante.
                if (countDownTimer != null) {
                    // Cancelling first stops a second timer from running alongside when the button
                    // is pressed during an active countdown; the new timer then starts again from
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                // The tick logic matches the first timer, and the progress still divides by the
                // full duration, so a resume at 35000 ms continues at 50 rather than starting
                // again at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // Si se presiona el botón de pausa, cancelar el temporizador actual
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // At the end of a resumed countdown the whistle and the exercise name
                        // follow the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSay = ejercicioName;
                            ttsManager.initQueue(textToSay);
                        }
                        progressBar.setProgress(0);

                        // This opens the same next screen as the uninterrupted countdown.
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the animation and sets the flag; the timer cancels itself at
                // its next tick, and timeRemaining keeps the time for the resume button.
                gifImageView.stopAnimation();
                isPaused = true; // Marcar el estado de pausa como verdadero
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the old timer cancels itself if it ticks before the
                // activity goes; finish, unlike finishAffinity, leaves the earlier activities in
                // the stack.
                isPaused = true; // Marcar el estado de pausa como verdadero
                isCanceled = true; // Marcar el estado de cancelado como verdadero
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicio0Name;
                    ttsManager.initQueue(textToSay);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This skips the rest of the countdown and opens the screen onFinish would open,
                // announcing the exercise name but without the whistle.
                isPaused = true; // Marcar el estado de pausa como verdadero
                isCanceled = true; // Marcar el estado de cancelado como verdadero
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the resume button's listener, so an automatic resume uses the same
            // timer rebuild and voice announcement as a manual one.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume; a paused or cancelled one
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses the countdown and asks for confirmation through
        // the close dialog.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown in the constructor, so instances are created only for that
     * effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Every way of dismissing the dialog leaves isPaused true, so the countdown stays
            // stopped until the resume button is pressed.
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
                    // isCanceled stops onStop from scheduling a resume while this activity closes
                    // and the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));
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

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events cause no change here.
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
        // The banner is resumed, paused and destroyed along with the activity, so it does not keep
        // refreshing while the screen is hidden.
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

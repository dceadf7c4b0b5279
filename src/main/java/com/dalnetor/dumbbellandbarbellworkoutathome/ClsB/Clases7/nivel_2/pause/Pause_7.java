/*
 * Runs a 95-second countdown before the next exercise while showing that exercise's title and
 * looping GIF, then opens MainActivity7 and clears the task stack. The fields isPaused,
 * isCanceled, timeRemaining and resumeOnStart are shared by the click handlers, the timer
 * callbacks and the lifecycle methods. Pause only sets a flag, and the running timer cancels
 * itself on its next tick. The continue button starts a new timer from timeRemaining. onStop and
 * onStart reuse that same pause and resume path, so leaving the app does not lose the countdown. A
 * bottom banner ad loads unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set true by the pause, info, share, exit and back actions. The next tick of the active timer
     * sees it and cancels that timer, so the screen freezes at the last shown second.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through left, right or the exit dialog. Like isPaused, it stops the
     * timer at its next tick, and onStop uses it to avoid scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button starts
     * the replacement timer from this value, so up to one tick interval of time can be lost on
     * each resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and read and cleared by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Subscription flags are read from this named preferences file in private mode (0), separate
     * from the default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so an unknown subscription counts as not
     * subscribed and the ad is shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes to the file synchronously on the calling thread, so the value is on disk
     * when the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotation does not recreate the activity in the middle of a
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Name of the previous exercise, spoken when the user jumps back with the left button.
        ejercicio0Name = getResources().getString(R.string.man_m6_3);  //AnteriorEjer
        ejercicioName = getResources().getString(R.string.man_m6_8); // Ejer
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        /*GIF code*/
        try {
            // The GIF is read in full from the app assets into a byte array for GifImageView. If
            // reading throws IOException, no animation is set and the rest of the screen is still
            // built.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        final ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with the red tint.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);


        LinearLayout EjercicioActual = findViewById(R.id.info);
        // Final copies are needed because the anonymous listener below captures them. They are
        // passed to the detail screen under the extra keys "titulo", "desc", "gif" and "video".
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        EjercicioActual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. It stays paused on return until
                // the continue button is pressed.
                isPaused = true;

                Intent intento1 = new Intent(Pause_7.this, DetailActCls.class);
                intento1.putExtra("titulo", title);
                intento1.putExtra("desc", desc);
                intento1.putExtra("gif", gif);
                intento1.putExtra("video", video);
                startActivity(intento1);
            }
        }); // FIN de ejercicio actual

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A true monthly flag keeps the banner hidden and no ad is requested. When the flag is
        // false, setUpBottomBanner loads an ad.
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


        final TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. It sets the first timer's length and also the divisor that
        // scales the remaining time to a progress value.
        duration = Integer.parseInt("95");
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it drains in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is initialised here, before any initQueue call in the timer or the
        // buttons.
        ttsManager.init(this);
        // 95 s × 1000 = 95000 ms. The int product cannot overflow at this size.
        long millisInFuture = duration * 1000;

        final ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_7.this);
            }
        }); // FIN TextoAyuda



        // Ticks every 100 ms. The timer is not restarted in place: pausing cancels it, and
        // resuming replaces it with a new instance.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, rounded down. For example, 94999 ms shows "94".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 maps the remaining time to a 0–100 scale. For
                    // example, 95000 / 950 = 100 at the start and 47500 / 950 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Paused or cancelled ticks do not update timeRemaining, so it keeps the value
                    // from the last active tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name both default to on when the settings
                // were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so back from MainActivity7 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView exit = findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog pauses the countdown. Dismissing the dialog does not resume it;
                // only the continue button does.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND with a chooser lets the user pick any app that accepts
                // text. The countdown stays paused afterwards.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        }); // FIN

        ImageView btweiter = findViewById(R.id.continuar);
        btweiter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming starts a fresh timer from timeRemaining, after cancelling the old one.
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase before the timer restarts, and only when voice is
                    // enabled.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would see them still set and cancel it at once.
                isCanceled = false;
                // The new length is the last recorded remaining time. It is still the full 95000
                // ms if no tick ever ran.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first means a second press of continue does not leave two timers
                    // ticking and finishing at the same time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale still uses duration, not the shorter new length, so the
                            // bar carries on from where it stopped. For example, 30000 ms left
                            // gives 30000 / 950 = 31.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings at the
                    // end.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        }); // FIN BtWeiter

        ImageView btPausa = findViewById(R.id.pausa);
        btPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The timer stops at its next tick, within about 100
                // ms, and timeRemaining keeps that tick's value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        }); // FIN Pausa


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so the timer's next tick cancels it instead
                // of running onFinish later from a finished activity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Pronunciar el nombre del ejercicio usando el objeto TTS
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to MainActivity6 with no transition animation. finish() removes only
                // this screen, unlike the finishAffinity call used when the countdown ends.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }); // FIN de LEFT


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Pronunciar el nombre del ejercicio usando el objeto TTS
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and goes straight to MainActivity7, speaking
                // that exercise's name as onFinish would, but without the whistle.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }); // FIN de RIGHT


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one, after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming is done by clicking the continue button in code, so the restart reuses that
            // handler's timer replacement and flag resets.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. One the user had already
        // paused or cancelled stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the countdown and asks through the
        // exit dialog.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device for the Mobile Ads SDK.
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


    @Override
    public void onResume() {
        super.onResume();
        // The banner is always assigned in onCreate, but these null checks keep the lifecycle
        // forwarding safe if the view lookup returns null.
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
     * A wrapper whose constructor builds and shows the exit confirmation dialog. It is an inner
     * class because salir needs to set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Quitar titulo del dialogo.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes the dialog like the close icon does,
            // and the countdown stays paused.
            dialog.setCancelable(true);
            // Colocar el fondo del dialogo translucido.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            // Cargar layout del xml en el dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the timer's next tick, and onStop then does not
                    // schedule a resume. Leaving goes to the Clase7ActivityNivel_2 screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown remains paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


}

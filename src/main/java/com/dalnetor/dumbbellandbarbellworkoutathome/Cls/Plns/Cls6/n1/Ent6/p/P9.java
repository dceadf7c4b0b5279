/*
 * Runs one timed exercise step of a workout. onCreate loads the exercise name, description, asset
 * GIF and video id, wires the toolbar buttons, and hides or loads an ad banner based on stored
 * subscription flags. It then starts a 45-second countdown that updates a seconds label and a
 * progress bar. Pause, info, detail, share and close set isPaused, the next tick of the running
 * timer then cancels it, and the play button builds a new timer from timeRemaining. When a
 * countdown ends, or forward is tapped, it opens M9, while back opens M8; onStop and onStart pause
 * and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken only when stepping back to M8. ejercicioName is the title, is
     * passed to the detail screen, and is spoken on finish and on forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused is cleared only by the play handler. Once it is set, the running timer cancels
     * itself on its next tick instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * isCanceled is set when leaving the step (back, forward, Salir) so a late tick cancels the
     * timer instead of touching the views; play clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Each timer built by the play
     * handler counts down from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart resumes it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Subscription flags are kept in the PREF_FILE store opened with mode 0. This is separate from
     * the default preferences that hold the pito and voz sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the flag synchronously before returning, so a read right after sees the
        // new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the countdown, and nothing here
                // resumes them, so the user resumes with the play button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(P9.this);
            }
        });
//        Ejercicio y Descripci√≥n por identificar
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName= getResources().getString(R.string.z01);
        ejercicioDesc= getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array for GifImageView. On IOException the view
        // is left without frames and setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicioFoto = findViewById(R.id.ejer9);
        ejercicioFoto.setImageResource(R.drawable.ic_ejercicios);
        ejercicioFoto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener capture the current exercise values for the
        // detail screen's extras.
        final String finalEjercicio = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        LinearLayout detalle = findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjercicio);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. Only when all three are false
        // is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Disable Ads
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            //Disable Ads
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            //Disable Ads
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }
//        ---------------------------------------VENTANA PRINCIPAL--------------------------------------------------------
        TextView parar= findViewById(R.id.textPausa);
        parar.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds, 45 here, so total is 45000 ms with a tick every 100 ms.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the falling progress value empties from the opposite
        // side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long total = 1000 * duration;
        // progress is millisUntilFinished divided by duration*10 = 450, so 45000 gives 100, 22500
        // gives 50 and 449 gives 0. The value therefore runs from 100 down to 0. The label uses
        // integer division, so 30900 ms shows 30.
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la interfaz
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never stops the timer directly; the first tick after a flag is set
                    // cancels it, so timeRemaining keeps the last value shown.
                    cancel();
                }
            }
            // The whistle and the spoken exercise name each depend on their own setting, both on
            // by default. M9 then starts with no transition animation, and finishAffinity closes
            // this activity along with those beneath it in the same affinity.
            public void onFinish() {
//                Voz
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button shows the confirm dialog and pauses the GIF and countdown while
                // it is open.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses first, because the chooser takes the screen while the timer would
                // otherwise keep running.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
//            REANUDAR
            public void onClick(View v) {
                // Resuming speaks sn_weiter if voz is on and clears both flags before the new
                // timer starts, so its ticks update the views. For example, paused with 30100 ms
                // left, the new timer counts from 30100 and the bar restarts at 66.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and builds a new one from timeRemaining with the
                // same tick rules.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar la interfaz
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's, this finish path checks the voz setting before
                    // speaking the exercise name and pito before the whistle.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            //          PAUSA
            @Override
            public void onClick(View v) {
                // Pause stops the GIF and sets the flag, and the active timer cancels itself on
                // its next tick. The pause phrase is spoken only when voz is enabled.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView atras =  findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            //          ATRAS
            @Override
            public void onClick(View v) {
                // Back sets isCanceled as well as isPaused, so the still-running timer cancels
                // itself on its next tick rather than updating views. It speaks ejercicio0Name,
                // then opens M8 and closes only this activity with finish.
                isPaused = true;
                isCanceled = true;
//           Voz
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView adelante =  findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            //          ADELANTE
            @Override
            public void onClick(View v) {
                // Forward cancels the countdown the same way and speaks this step's name before
                // opening M9. Unlike onFinish, it closes only this activity.
                isPaused = true;
                isCanceled = true;
//           Voz
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so each new instance
     * displays one dialog and the caller keeps no reference. The close icon and continue button
     * only dismiss it, leaving the countdown paused until play is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar= dialog.findViewById(R.id.buttonCerrar);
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
                    // Salir sets isCanceled so any pending tick cancels the timer, then leaves
                    // this step and reopens the Clase6Nivel1Entreno6 screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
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

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // animation restarts. After a stop that interrupted a running countdown, a simulated play
        // click rebuilds the timer from timeRemaining and speaks the resume phrase if voz is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for resume. One already paused by the
        // user stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press does not leave directly; it opens the same confirm dialog as the close button
        // and pauses the workout meanwhile.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Sends one banner request built with the test device id. Both listener callbacks are
        // empty, so load and close events cause no action.
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // The banner is found in onCreate even when hidden for subscribers, so pause, resume and
        // destroy are forwarded to it in every case.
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

/*
 * Runs the rest countdown shown before the next exercise: it displays that exercise's name,
 * description link and animated GIF, counts down 60 seconds on a text label and progress bar, then
 * whistles and speaks the name and opens MainActivity21. Pausing only sets flags that the running
 * timer checks on each tick, so the timer cancels itself. Resuming starts a new timer from the
 * last remaining time, and onStop and onStart use that same pause and resume path. Side buttons
 * jump to the neighbouring screens, and close or back opens a confirm dialog. An ad banner appears
 * unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Every onTick reads isPaused and isCanceled, and setting either one stops the running timer
     * within about 100 ms because the timer cancels itself. isCanceled also keeps onStop from
     * arming an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a live tick, and continuar starts its new timer
     * from this value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Only onStop sets this, and only when the countdown was running. onStart clears it the first
     * time it sees it, so the automatic resume happens once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //EJERCICIO ACTUAL -----------
        ejercicio0Name = getResources().getString(R.string.man_m3_10);
        ejercicioName = getResources().getString(R.string.man_m3_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_10);
        ejercicioGif = "man_m3_10.gif";
        ejercicioVideo = "fPjRfkdWDZc";
        //-----------------------------

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory for GifImageView. If the asset fails to load,
        // the view just stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //ICONO EJERCICIOS
        ImageView ejer21Image = (ImageView) findViewById(R.id.ejer21);
        ejer21Image.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN paints the red colour only over the icon's opaque pixels, so the icon keeps its
        // shape.
        ejer21Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen only pauses the countdown. When the user comes back,
                // the countdown stays paused until continuar is pressed, because onStop saw
                // isPaused already true and did not set resumeOnStart.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // No ad request is made in this branch, and GONE also removes the banner's space from
            // the layout.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //TEXTO DE PAUSA -------------------------
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the sound settings "pito" (whistle) and "voz" (voice), both
        // treated as on when absent. Subscription flags are kept in the separate MyPrfDB store.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String TiempoEntreEjer = "60";
        // The rest length is fixed at 60 seconds. The same value sets the timer length and the
        // progress divisor.
        duration = Integer.parseInt(TiempoEntreEjer);
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink from the opposite side as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_21.this);
        // The product is computed as an int and then widened to long, so 60 gives 60000 ms.
        long x = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno10 cdd = new DialogInfoClase9Entreno10(Pause_21.this);
            }
        });

        countDownTimer = new CountDownTimer(x, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused) {
                    if (!isCanceled) {

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Dividing by duration*10 turns the remaining time into a percentage of
                        // the full rest. With duration 60 the divisor is 600, so 60000 ms gives
                        // 100, 30000 gives 50 and 5999 gives 9.
                        int counter = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(counter);

                        timeRemaining = millisUntilFinished;
                    } else {
                        // Calling cancel inside onTick stops this timer, so onFinish never runs.
                        // This is how pause and leave take effect without the click handlers
                        // touching the timer.
                        cancel();
                    }
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and voice settings are read again at finish time, so a change made
                // during the rest is honoured.
                boolean pitido = sharedPref.getBoolean("pito", true);
                if (pitido) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String proxEjer = ejercicioName;
                    ttsManager.initQueue(proxEjer);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from MainActivity21 does not return into the workout chain.
                // overridePendingTransition(0, 0) removes the switch animation.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once. The timer stops on its next tick and
                // stays stopped if the dialog is dismissed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The share sheet also pauses the countdown, and it needs continuar to resume.
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming works by starting a fresh timer from timeRemaining. The earlier timer
                // is cancelled first, so only the new one runs.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long newTimeRemaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement timer keeps the same progress scale as the first one, because
                // it still divides by duration*10. For example, resuming at 25000 ms shows 41
                // rather than restarting at 100.
                countDownTimer = new CountDownTimer(newTimeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused) {
                            if (!isCanceled) {

                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int counter = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(counter);

                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        } else {
                            cancel();
                        }
                    }

                    // The end behaves like the first timer: optional whistle and spoken name, then
                    // MainActivity21 with the activities below cleared.
                    public void onFinish() {
                        boolean pitido = sharedPref.getBoolean("pito", true);
                        if (pitido) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String proxEjer = ejercicioName;
                            ttsManager.initQueue(proxEjer);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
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
                // The timer is not cancelled here. Its next tick sees isPaused and cancels it,
                // leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        //LEFT-----------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any tick still pending cancels the timer. finish() then
                // closes only this screen, unlike the finishAffinity used when the countdown ends.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String proxEjer = ejercicio0Name;
                    ttsManager.initQueue(proxEjer);
                }

                // This goes back to MainActivity20, and the name spoken beforehand comes from
                // ejercicio0Name.
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //RIGHT----------------
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String proxEjer = ejercicioName;
                    ttsManager.initQueue(proxEjer);
                }

                // Skipping the rest leads to the same screen the countdown would open, but without
                // the whistle.
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. "MyPrfDB" is a store separate from the default preferences used
        // for the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id) {
        // This returns false when the key was never written, so the banner is shown by default.
        return getPreferenceObject().getBoolean(id, false);
    }

    @SuppressWarnings("unused")
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted whenever the screen becomes visible again, since onStop always
        // stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses continuar's handler. The automatic resume therefore also speaks
            // the resume phrase when voice is on, and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume. A countdown the user paused
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for a tick, so it cannot
            // finish and open MainActivity21 while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It pauses the countdown and asks for confirmation
        // through the close dialog.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ///ANUNCIOS
    private void setUpBottomBanner() {

        // The request is tagged with DEVICE_ID as a test device. The listener callbacks that
        // follow do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The ad view's resume, pause and destroy calls follow the activity's own lifecycle
        // callbacks.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * The dialog is built and shown inside the constructor, so callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside dismisses it just like the
            // close icon. Either way the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // isCanceled is set before finishing so that no pending tick continues and
                    // onStop does not schedule a resume. The routine's start screen,
                    // Clase10ActivityEntreno21, is then opened.
                    isCanceled = true;
                    finish();

                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno21.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing only closes the dialog. The countdown resumes only when the
                    // continuar button on the screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

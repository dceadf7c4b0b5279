/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF from the assets,
 * counts down 50 seconds with a number and a progress bar, then plays a whistle and speaks the
 * exercise name if the preferences allow, and opens M9. Pause, resume and the lifecycle share the
 * isPaused, isCanceled, timeRemaining and resumeOnStart fields. Pausing only sets a flag, and the
 * running timer cancels itself on its next tick. Resuming always builds a new timer from the last
 * stored timeRemaining. onStop and onStart use the same path by pausing and then clicking the play
 * button in code. Arrow buttons jump to M8 or M9, and a close dialog leaves for Cl24Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It sets the timer length and also the divisor that turns
     * the remaining milliseconds into a progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that stops the GIF or leaves the screen, and cleared only by the play
     * handler. Any tick that sees it true cancels its timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, by an arrow or by Salir. Play clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It stays 0 until the first tick runs, and
     * play starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was running, so onStart resumes only in that case.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so this file holds the subscription flags apart from the
        // default preferences used for sound and voice.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        // A product id that was never saved reads as false, so an unknown subscription counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name of the previous exercise, spoken only when the left arrow goes back to M8.
        ejercicio0Name = getResources().getString(R.string.z59);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView textViewTitul = (TextView) findViewById(R.id.titulo);
        textViewTitul.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array because the GifImageView takes raw bytes,
            // not a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView vl = (ImageView) findViewById(R.id.image);
        vl.setImageResource(R.drawable.clases_24);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ar = (LinearLayout) findViewById(R.id.info);
        ar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen stops the GIF and marks the countdown paused. The
                // timer then cancels itself, and play is needed to continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. If it is true the banner is hidden, and the
        // biyearly and yearly checks are reached only then and also hide it. If it is false an ad
        // is loaded, whatever the other two flags hold.
        boolean monthlySubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlySubscribe) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlySubscribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlySubscribe) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlySubscribe = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlySubscribe) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView abar = (TextView) findViewById(R.id.textPausa);
        abar.setText(R.string.preparate);

        // Default preferences hold the "pito" whistle and "voz" voice switches. Both default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String secsDuration = "50";

        duration = Integer.parseInt(secsDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it fills from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is initialised before the timer starts, because the timer's finish and the
        // buttons queue text on this manager.
        ttsManager.init(P9.this);

        // 50 × 1000 = 50000 ms. This is computed in int before it widens to long.
        long millisInFuture = duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object is the whole call; the reference is not kept.
                new DialogInfoClases24NoEquip(P9.this);
            }
        });

        // Ticks every 100 ms. That interval bounds how long a paused timer keeps running before it
        // cancels itself.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button does not cancel the timer directly. The next tick (within 100
                // ms) sees the
                // flag and cancels itself, so onFinish never runs for a paused timer.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration × 10 = 500, so 50000 ms gives 100, 25000 ms gives 50
                    // and 400 ms gives 0. The bar runs 100 down to 0 as long as duration stays the
                    // same as the timer's length.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored so that play can rebuild the timer from this point.
                    timeRemaining = millisUntilFinished; // Almacena el tiempo restante

                } else {
                    // Si el temporizador está en pausa o se ha cancelado, cancela el countdown
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this screen together with the activities below it in the
                // same task before M9 takes over. The transition is set to none so the switch
                // looks seamless.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView l = (ImageView) findViewById(R.id.buttonClose);
        l.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown is flagged as paused
                // so the next tick stops it while the dialog is open.
                P9.DialogCerrarRutina cuadro = new P9.DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView sha = (ImageView) findViewById(R.id.buttonShare);
        sha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent wrapped in a chooser, so the user picks the app that
                // shares the store link.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Anuncia la reanudación por voz si la voz está activada
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Reanuda la cuenta atrás original desde el tiempo restante
                long remaining = timeRemaining;
                // A fresh timer, built after the earlier one is cancelled. Its finish announces the
                // exercise name and moves on to M9.
                if (countDownTimer != null) {
                    // The old timer is cancelled so that two timers never update the same views.
                    // This also covers a press of play while the countdown is already running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The same flag check as the first timer, so pause, the arrows and onStop
                        // stop this timer too.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacena el tiempo restante
                        } else {
                            // Si el temporizador está en pausa o se ha cancelado, cancela el countdown
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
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

        ImageView pau = (ImageView) findViewById(R.id.pausa);
        pau.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown is not cancelled here. The tick check sees isPaused and cancels
                // within one 100 ms interval, and timeRemaining keeps the last value for play.
                gifImageView.stopAnimation();
                isPaused = true;
                // Anuncia la pausa por voz si la voz está activada
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set as well as isPaused, so any tick that runs before the activity
                // is gone cancels the timer instead of finishing. finish leaves the activities
                // below in place, unlike the timer's finishAffinity.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward speaks the current exercise name, just as a natural finish
                // does, before opening M9.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, while the countdown restarts only if onStop paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The performClick call runs the whole play handler: it speaks the resume phrase when
            // voice is on, clears both flags and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user already paused or left is not auto-resumed. resumeOnStart
        // stays false, so returning keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Here the timer is cancelled at once rather than on its next tick, so no tick runs
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * An inner class, so its buttons can change this activity's flags and finish it. All the work
     * happens in the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Crear el diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A back press or an outside tap dismisses the dialog like Continuar does. Either way
            // isPaused stays true, so the countdown stays stopped until play is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Obtener referencias a los elementos del diálogo
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configurar clic en buttonCerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el diálogo
                    dialog.dismiss();
                }
            });

            // Configurar clic en buttonSalir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a timer that is still ticking cancels
                    // itself rather than reaching onFinish and opening M9.
                    isCanceled = true;
                    finish();
                    Intent intentClases = new Intent(getApplicationContext(), Cl24Act.class);
                    startActivity(intentClases);
                }
            });

            // Configurar clic en buttonContinuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el diálogo
                    dialog.dismiss();
                }
            });

            // Mostrar el diálogo
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the same close dialog as the close button and
        // pauses the countdown.
        P9.DialogCerrarRutina cuadro = new P9.DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading an ad has no other effect on the screen.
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
        // mBottomBanner comes from findViewById in onCreate. The null guard keeps the lifecycle
        // forwarding from failing if the layout has no banner view.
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

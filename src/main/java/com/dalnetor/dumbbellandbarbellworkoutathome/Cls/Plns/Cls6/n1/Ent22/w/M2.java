/*
 * Runs one timed exercise of a workout as a portrait screen. It shows the exercise's looping GIF
 * and a 35‑second countdown with a progress bar. It offers pause and continue, plus jumps to the
 * previous screen (P2) or the next one (P3). The countdown callbacks and the click handlers share
 * the isPaused, isCanceled and timeRemaining fields: any handler that sets a flag stops the
 * running timer on its next tick, and continue rebuilds the timer from the last saved remaining
 * time. When time runs out it whistles, announces the next exercise and moves to P3, and the
 * onStop/onStart pair pauses and resumes a running countdown. A bottom ad banner loads unless a
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    /**
     * Name of the preference store that holds only the subscription flags; the voice and whistle
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private TTSManager ttsManager;
    private SharedPreferences sharedPref;
    /**
     * Either flag makes the next timer tick cancel the countdown. isCanceled is set when the
     * screen is being left for good, and both flags together keep onStop from scheduling a resume.
     */
    private boolean isPaused , isCanceled;
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioVideo, ejercicioDesc;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button
     * restarts the countdown from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it is also the divisor base for the progress percentage.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Mode 0 is the same value as Context.MODE_PRIVATE used by the editor helper below, so both
     * helpers open the same private store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(M2.PREF_FILE,
                        Context.MODE_PRIVATE);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Builds the whole screen, wires every control, and starts the first countdown. Click handlers
     * may use ttsManager, progressBar and textView even though they are assigned further down,
     * because no click can arrive before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the countdown, and closing it does not resume; the user must
        // press continue.
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(M2.this);
            }
        });

        //Datos Ejercicio
        //--- Ejercicio 2 -------------------------------------------------------------------------------------------------------------------------------------
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets into memory in one go; if the asset can't be opened, the
        // exception is swallowed and the view simply stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // -----------------------------------------------------------------------------------------------------------------------------------------------------

        final String titulo1 = ejercicioName;
        final String titulo1Desc = ejercicioDesc;
        final String titulo1Gif = ejercicioGif;
        final String titulo1Video = ejercicioVideo;

        ImageView image1 = findViewById(R.id.ejer2);
        image1.setImageResource(R.drawable.ic_tool_8);

        //Abrir actividad ejercicio-- 1
        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen for this exercise. Because isPaused is already true when
                // onStop runs, resumeOnStart is not set, so the countdown stays paused on return.
                Intent myIntent = new Intent(M2.this,
                        DetailActCls.class);
                myIntent.putExtra("titulo", titulo1);
                myIntent.putExtra("desc", titulo1Desc);
                myIntent.putExtra("gif", titulo1Gif);
                myIntent.putExtra("video", titulo1Video);

                // Pausar GIF
                gifImageView.stopAnimation();
                isPaused = true;
                M2.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first countdown below runs for 35 × 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true; only
        // when all three are false is an ad requested.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //--Sub
        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // Fill a bottom banner
                    setUpBottomBanner();
                }
            }
        }
        //Sub--

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes after a pause by building a fresh timer, since a cancelled one is not restarted
        // here.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // For example, if the last tick before pausing saw 12400 ms, the new countdown
                // runs 12400 ms, and the display starts again at 12.
                long duration1 = timeRemaining;
                // Cancelling first stops a still-live timer from ticking alongside the new one and
                // calling onCountdownFinish twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration1, 100) {
                    @Override
                    public void onTick(long milliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milliseconds / 1000));
                            // Here `duration` is the field, because the local of the same name is
                            // declared later in onCreate. With 35 s the divisor is 350, so 35000
                            // ms gives 100, 17500 ms gives 50, and 0 ms gives 0.
                            int progress = (int) (milliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milliseconds; // Guardar el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice prompts are on by default: a missing "voz" setting counts as true.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonidoContinuar);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer notices on its next tick, up to 100 ms later, and
        // cancels itself. timeRemaining keeps the value from the tick before.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar GIF
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoGif = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonidoGif);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Goes back to P2. Setting both flags stops this countdown and keeps onStop from
        // scheduling a resume. The screen is replaced without a transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Anuncio de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoGif = getResources().getString(R.string.pausa);
                    String gifPausa = ejercicioName;
                    ttsManager.initQueue(sonidoGif + gifPausa);
                }

                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead to P3 in the same way, announcing the next exercise's name after the pause
        // phrase.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Anuncio de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoGif = M2.this.getResources().getString(R.string.pausa);
                    String gifNext = ejercicioNext;
                    ttsManager.initQueue(sonidoGif + gifNext);
                }

                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; choosing to continue in that dialog only
        // dismisses it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M2.this);

                // Pausar GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers the store link as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausar GIF
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // AUDIO VOZ
        ttsManager = new TTSManager();
        // Created here, after the click handlers are set, but before any of them can run.
        ttsManager.init(this);

        // This local shadows the field, which is why the tick below reaches the field through
        // M2.this.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {

            @Override
            public void onTick(long milliseconds) {
                // The first countdown does the same work as the one rebuilt by the continue
                // button; a change to one has to be copied to the other.
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                } else {
                    // Actualizar el texto del temporizador
                    textView.setText(String.valueOf(milliseconds / 1000));

                    // Actualizar la barra de progreso
                    int progress = (int) (milliseconds / (M2.this.duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = milliseconds;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Runs after onCreate too, when resumeOnStart is still false. After a stop that interrupted a
     * running countdown, it clicks continue to restart from timeRemaining, which also speaks the
     * continue prompt if voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was actually running is marked for resume, and it is cancelled right
     * away rather than on its next tick. The GIF is stopped in every case.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Boton Volver-
    @Override
    public void onBackPressed() {
        // Back is replaced by the exit confirmation, so the back key alone never leaves the
        // screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both countdowns. It empties the bar, plays the whistle (on unless "pito" is
     * stored as false), announces the next exercise if voice is on, and replaces this screen with
     * P3 without animation.
     */
    private void onCountdownFinish() {
        // Establecer el progreso en 0 cuando termina el tiempo
        progressBar.setProgress(0);

        // Reproducir pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Anuncio de voz
        if (sharedPref.getBoolean("voz", true)) {
            String sonidoGif = getResources().getString(R.string.pausa);
            String gifPausa = ejercicioNext;
            ttsManager.initQueue(sonidoGif + gifPausa);
        }

        startActivity(new Intent(M2.this, P3.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // Fill a bottom banner
    private void setUpBottomBanner() {
        // Request for ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the Banner ads
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so loading or closing an ad changes nothing on this
            // screen.
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /**
     * The banner field is set in onCreate whether or not an ad was requested, so resume, pause and
     * destroy are forwarded to it on every screen.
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

    // Dismiss the AdView on ActivityDestroy.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //-- DIALOG CERRAR RUTINA
    private class DialogCerrarRutina{

        /**
         * Builds and shows the exit dialog at once; the object itself is not kept by callers.
         */
        private DialogCerrarRutina(Context mContext){
            final Dialog dialog = new Dialog(mContext);

            //Remove Title
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back inside the dialog just dismisses it
            // and leaves the workout paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // BUTTON DEFINE
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // ON (CLICK) OR (INTERACTION)
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // ON (CLICK) OR (INTERACTION)
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the countdown, closes this task's activities of the same affinity, and
                    // then opens the overview screen of this workout.
                    isCanceled = true;// con esto Pararemos la cuenta Regresiva!
                    finishAffinity();

                    // Abrir la nueva actividad
                    Intent intent = new Intent(getApplicationContext(), com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22.class);
                    startActivity(intent);
                }
            });

            // ON (CLICK) OR (INTERACTION)
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true, so the countdown remains stopped until
                    // the continue control is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

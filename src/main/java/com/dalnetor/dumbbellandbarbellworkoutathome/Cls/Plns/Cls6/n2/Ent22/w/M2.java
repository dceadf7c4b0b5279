/*
 * Runs one timed exercise step. onCreate shows the exercise name and its looping GIF, wires the
 * buttons and starts a 35-second countdown whose ticks update the seconds label and the progress
 * bar. Most buttons pause by setting the shared isPaused or isCanceled flags. The running timer
 * checks those flags on each tick and cancels itself, while timeRemaining keeps the last ticked
 * time so the play button can build a new timer from there. At the end of the countdown, or on the
 * right button, the screen opens P3 and finishes; the left button opens P2, and onStop and onStart
 * pause and resume a running countdown around the screen being hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 35 in onCreate; it scales both the first timer and the
     * progress formula in every tick.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are shared by the buttons, the lifecycle callbacks and both timer
     * bodies. Setting either one stops a timer on its next tick, not at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Written on each live tick, so after a pause it holds the milliseconds left at the last tick
     * before the pause, and the play button restarts from there.
     */
    private long timeRemaining = 0;  // Variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart after it
     * resumes, so a countdown the user paused stays paused when the screen comes back.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription booleans, kept apart from
     * the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner is requested.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog is created with this activity as its context. The handler also stops the
        // GIF and marks the countdown paused, so it does not keep running behind the dialog.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M2.this.gifImageView.stopAnimation();
                M2.this.isPaused = true;
                DialogInfoClases6Nivel2Entreno22 mostrar = new DialogInfoClases6Nivel2Entreno22(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M2.this);
            }
        });

        // ejercicioName is spoken on the left button, and ejercicioNext is spoken on the right
        // button and when the countdown finishes.
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView nombreDeClase = (TextView) findViewById(R.id.titulo);
        nombreDeClase.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read whole into memory before it is given to the view. If the asset
        // cannot be opened, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies are made so the anonymous info listener can capture them for the detail
        // screen extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercIcon2 = (ImageView) findViewById(R.id.ejer2);
        ejercIcon2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the exercise detail pauses the countdown first. It then resumes only through the
        // play button, or through onStart if onStop had set resumeOnStart.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                M2.this.gifImageView.stopAnimation();
                M2.this.isPaused = true;
                Intent myIntent = new Intent(M2.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                M2.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M2.this);
        // Worked example: with duration 35 the first timer lasts 35000 ms, and the progress
        // divisor in the ticks is 35 × 10 = 350.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags being true hides the banner. Only when
        // all three are false or missing is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                setUpBottomBanner();
            }
        }


        // Play clears both flags and replaces any existing timer with a new one that lasts
        // timeRemaining. It also speaks the resume phrase when "voz" is on or unset.
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer body is the same as the first timer's except for its start value. A
                // change to the tick or finish behaviour has to be made in both places.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This check is what turns the pause and cancel flags into a stopped
                        // timer. A tick arriving after a pause cancels the timer and leaves
                        // timeRemaining at its last stored value.
                        if (isPaused || isCanceled) {
                            // Si el temporizador ha sido pausado o cancelado, cancelar la cuenta en curso
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This gives the progress as a percentage of the full duration. For
                            // example, 17500 ms left / 350 = 50, and 35000 / 350 = 100, so the bar
                            // drains toward 0. Integer division drops the fractions.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;// Almacenar el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
            }

        });


        // Pause stops the animation and sets isPaused without cancelling the timer. The timer then
        // cancels itself on its next tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
                isPaused = true;
            }

        });

        // Going back a step sets both flags, so the live timer stops and onStop sees the countdown
        // as already halted and does not set resumeOnStart. It then speaks the pause phrase plus
        // the current exercise name, starts P2 without a transition animation and finishes this
        // screen.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    sonido = sonido + ejercicioName;
                    ttsManager.initQueue(sonido);
                }
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping forward works like the left button, but it speaks the next exercise name and
        // opens P3, the same target as a finished countdown.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    sonido = sonido + ejercicioNext;
                    ttsManager.initQueue(sonido);
                }
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The close button and the back key both show the confirm dialog and pause the countdown.
        // The countdown stays paused until the play button is pressed, even if the dialog is
        // dismissed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina mostrar = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M2.this);
                M2.this.gifImageView.stopAnimation();
                M2.this.isPaused = true;
            }
        });
        // Sharing pauses the countdown, then offers the store page text to a system chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M2.this.gifImageView.stopAnimation();
                M2.this.isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so the falling progress value empties
        // it from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // The TTS manager is created and initialised before the first timer starts, so the finish
        // callback has an engine to queue speech on.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed in int arithmetic and then widened to long, giving 35000
        // here.
        final long TIMER_DURATION = duration * 1000;

        countDownTimer = new CountDownTimer(TIMER_DURATION, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;// Almacenar el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * onStart runs on the first show as well. At that point resumeOnStart is still false, so only
     * the animation is started.
     */
    @Override
    protected void onStart() {
        super.onStart(); // Siempre se debe llamar a la superclase
        gifImageView.startAnimation(); // Reinicia la animación
        // Resuming is done by clicking the play view from code, so the timer is rebuilt from
        // timeRemaining by the same code the button uses.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop(); // Siempre se debe llamar a la superclase
        // Only a countdown that is actually running gets marked for resume. Pausing it here also
        // makes the later performClick path the only way the timer restarts.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Detiene la animación
    }

    /**
     * super is not called, so the back key never closes the screen directly. The user has to
     * choose exit in the confirm dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina mostrar = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M2.this);
        M2.this.gifImageView.stopAnimation();
        M2.this.isPaused = true;
    }


    /**
     * Called from the finish callback of either timer. It empties the bar, plays the whistle if
     * "pito" is on or unset, and speaks the pause phrase plus the next exercise name if "voz" is
     * on or unset. It then moves to P3 and finishes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sonido = getResources().getString(R.string.pausa);
            sonido = sonido + ejercicioNext;
            ttsManager.initQueue(sonido);
        }

        startActivity(new Intent(M2.this, P3.class));
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds and shows the confirm dialog entirely inside its constructor, so creating an instance
     * is all a caller does. The dialog can be cancelled, and both the close icon and the continue
     * button just dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit sets isCanceled so this screen's timer stops on its next tick, then calls
            // finishAffinity and starts Clase6Nivel2Entreno22 from the application context.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    M2.this.isCanceled = true;
                    M2.this.finishAffinity();
                    M2.this.startActivity(new Intent(M2.this.getApplicationContext(),  Clase6Nivel2Entreno22.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    // método para guardar en preferencia la suscripción
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * Uses commit, so the write happens synchronously on the calling thread and its result is
     * discarded.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Loads an ad into the bottom banner and attaches a listener whose callbacks are empty.
     */
    private void setUpBottomBanner() {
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

    /**
     * The banner is paused, resumed and destroyed together with the activity lifecycle. The null
     * checks cover the field not being assigned.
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

/*
 * Runs one timed step of a workout sequence. It shows an exercise's title and looping GIF, counts
 * down 40 seconds, then plays optional whistle and speech cues and starts M7. The flags isPaused
 * and isCanceled are the state shared by the click handlers, the lifecycle callbacks and the
 * timers. Handlers only set the flags, and the running timer cancels itself on its next tick,
 * which leaves timeRemaining at the last value it saw. The continue button and onStart resume by
 * building a fresh timer from timeRemaining, and a bottom banner ad is loaded only when none of
 * three subscription flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.Clase6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.DialogInfoClases6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    ImageView ejer10, ejer8, ejer9, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;
    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Names the preference file that holds the subscription flags; the "pito" and "voz" settings
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set by every handler that leaves or halts the countdown; the timer's onTick reads it and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away, so a pending tick cancels the timer instead of updating
     * the views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the continue button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically but
     * does not undo a pause the user chose.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItemKey) {
        return getPreferenceObject().getBoolean(subscribeItemKey, false);
    }


    /**
     * commit writes synchronously and returns a success flag that this method does not pass on.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemKey, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button pauses the countdown before showing the info dialog, and nothing here
        // resumes it.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(P7.this);
            }
        });
        //nombre del ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z43);
        //nombre del ejercicio siguiente
        ejercicioName = getResources().getString(R.string.z49);
        //descripcion completa del ejercicio para pasar, se usa en detalle
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        //gif del ejercicio para pasar, se usa en detalle
        ejercicioGif = "z49.gif";
        //video del ejercicio para pasar, se usa en detalle
        ejercicioVideo = "P7nsub4t6AE";
        // Exercise markers 11 to 15 are hidden, and marker 7 below is tinted red as the current
        // step.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //ejercicio
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer7);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        //mark current actividad
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        //imagen ejercicio
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);
        // variables para pasar a detalle
        String titu = ejercicioName;
        // These locals are effectively final, so the anonymous click listener below can capture
        // them.
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout detalle = (LinearLayout) findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before DetailActCls opens means onStop sees isPaused already set and
                // does not arm resumeOnStart. The user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the monthly, biyearly or yearly flags is true, and is
        // loaded only when all three are false or absent.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
        TextView prepare = (TextView) findViewById(R.id.textPausa);
        prepare.setText(R.string.preparate);
        //TIMER pre ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //segundos de preparacion
        duration = Integer.parseInt("40");

        // Rotating the bar 180 degrees makes it drain in the opposite visual direction as the
        // progress values fall.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // The TTS manager is initialised here, before any timer callback or button can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(P7.this);

        // 40 seconds gives 40000 ms, ticking every 100 ms.
        final long totalMilliseconds = duration * 1000;
        // Every tick checks isPaused and isCanceled, and the timer cancels itself within 100 ms of
        // either being set.
        countDownTimer = new CountDownTimer(totalMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // The whole-second display truncates, so 39950 ms shows 39. Progress is millis
                    // divided by duration*10 (400): 40000 ms gives 100, 20000 ms gives 50, and the
                    // final ticks approach 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressBarValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressBarValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the "pito" or "voz" key has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String enfriamiento = ejercicioName;
                    ttsManager.initQueue(enfriamiento);
                }
                progressBar.setProgress(0);

                // continuar siguiente
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so Back from the next screen does not return to this countdown.
                finishAffinity();

            }
        }.start();


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor, and the countdown pauses
                // behind it.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // share button
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses the countdown, so returning from the chooser needs a press
                // of continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // boton de continuar
        // 1. Initialise button and set listener to it
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken resume phrase is queued before the timer restarts. onStart also
                // triggers this handler through performClick, so an automatic resume speaks too.
                if (sharedPref.getBoolean("voz", true)) {
                    String Space = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Space);
                }
                // Clearing both flags first keeps the new timer's first tick from cancelling it
                // straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // 2. Create a new CountDownTimer with the saved time remaining
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never tick
                    // into the same views.
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time, but the bar still divides by
                // the full duration, so the display picks up where it stopped. For example, 18000
                // ms shows 18 with progress 45.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressBarValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressBarValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String enfriamiento = ejercicioName;
                            ttsManager.initQueue(enfriamiento);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // pause button
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer stops on its next tick, within 100 ms, and timeRemaining keeps the
                // value from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Space = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Space);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still pending cancels the timer. This handler
                // speaks the previous exercise's name and opens M6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String enfriamiento = ejercicio0Name;
                    ttsManager.initQueue(enfriamiento);
                }
                // volver al anterior
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity is finished here.
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward cancels the countdown the same way and goes straight to M7
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click, so the resume runs once per stop and
        // start pair.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one paused by the user
        // or by navigation stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //pressing back button
    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses the countdown and asks for confirmation through
        // the dialog.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building this object builds and shows the confirm-exit dialog; the instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog_cerrar_rutina = new Dialog(context);
            dialog_cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on Back or an outside touch, leaving the
            // countdown paused like the close and continue buttons do.
            dialog_cerrar_rutina.setCancelable(true);
            dialog_cerrar_rutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_cerrar_rutina.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = (ImageView) dialog_cerrar_rutina.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog_cerrar_rutina.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog_cerrar_rutina.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_cerrar_rutina.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a tick that is still queued cancels
                    // the timer instead of moving on to M7.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                }
            });
            // The dialog's continue button only dismisses it; the countdown resumes only from the
            // screen's own continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_cerrar_rutina.dismiss();
                }
            });
            dialog_cerrar_rutina.show();
        }
    }

    /***ADS***/
    /*****BOTTOM BANNER****/
    private void setUpBottomBanner() {
        // The ad listener's callbacks are empty, so a load failure leaves the banner blank without
        // further handling.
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
        // The banner is resumed, paused and destroyed along with the activity; the null checks
        // cover lifecycle calls made before onCreate assigned it.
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

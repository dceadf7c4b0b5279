/*
 * Runs one timed step of a workout: it shows an exercise title and an animated GIF from assets,
 * counts down ten seconds with a text readout and a progress bar, then whistles, speaks the
 * exercise name and moves to M5. The pause, info, share and close controls stop the GIF and set
 * isPaused, and the running CountDownTimer sees that flag on its next tick and cancels itself. The
 * play control then builds a fresh timer from timeRemaining. onStop and onStart use the same flags
 * to suspend and resume a running countdown. A bottom banner ad is loaded unless a subscription
 * flag is stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {


    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * isPaused halts the countdown and can be undone by the play control. isCanceled is set when
     * leaving this screen. The tick handlers and onStop check both flags.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that ran. It stays 0 until the first tick,
     * so a timer rebuilt before then gets zero length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was still running, so that onStart resumes it. A
     * countdown the user paused stays paused after a trip to the background.
     */
    private boolean resumeOnStart = false;

    /**
     * This is the file holding the subscription flags. It is separate from the default preferences
     * that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * PROPERTY FOR AD VIEWS
     */

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicioName is the current exercise. ejercicio0Name is spoken when stepping back to M4.
     */
    String ejercicioGif, ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo;


    /**
     * Each call reopens the file by name. Mode 0 is Context.MODE_PRIVATE.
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
        // commit() writes synchronously on the calling thread, so the value is on disk when this
        // returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, which keeps configuration changes from recreating the activity and
        // its timer mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // Ejercicio info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only sets the pause flag, so the countdown stops on its next
        // tick and resumes only through the play control.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno4(P5.this);
            }
        });

        // Ejercicio Name
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // The asset name and video id are passed unchanged to DetailActCls by the info click
        // below.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // Ejercicio GIF
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The whole GIF asset is read into memory because GifImageView animates from a byte
            // array rather than from a stream.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);


        // Info click
        LinearLayout info = findViewById(R.id.info);
        // These final copies exist because the anonymous listener below can only capture
        // effectively final locals, and the fields are not final.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detalle2 = new Intent(P5.this, DetailActCls.class);
                detalle2.putExtra("titulo", titulo2);
                detalle2.putExtra("desc", desc2);
                detalle2.putExtra("gif", gif2);
                detalle2.putExtra("video", video2);
                startActivity(detalle2);
            }
        });


        /*
        *START MONETIZING APP:- ADMOD ATTRIBUTES
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides whether the banner is loaded. The nested checks set the
        // same GONE visibility again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //remove adds here
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //remove adds here
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //remove adds here
                    mBottomBanner.setVisibility(View.GONE);
                }

            }


        } else {

            /* admob
             */
            setUpBottomBanner();
        }
        //END MONETIZING APP

        TextView mTextPausa = findViewById(R.id.textPausa);
        mTextPausa.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) switches are read from here, and both default to
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds, 10, which the progress formula below also divides by.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10 × 1 × 1000 = 10000 ms, ticked every 100 ms.
        final long totalDuration = duration * 1 * 1000;
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millis) {
                // Pausing sets a flag, and the timer cancels itself on the first tick after
                // isPaused or isCanceled is set. timeRemaining keeps the last ticked value, so a
                // resume restarts from that tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millis / 1000));
                    // Progress is a percentage of the full duration. For example, 7300 ms left
                    // gives 7300 / (10 × 10) = 73, and a full 10000 ms gives 100.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String weiterString = ejercicioName;
                    ttsManager.initQueue(weiterString);
                }
                progressBar.setProgress(0);
                // When the countdown ends, the next step, M5, opens with no transition animation.
                // finishAffinity() then finishes this activity and those below it in the same
                // task, so back cannot return here.
                Intent detalle2 = new Intent(P5.this, M5.class);
                startActivity(detalle2);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Constructing DialogCerrarRutina shows the dialog at once. Setting the flag
                // afterwards still stops the timer on its next tick.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Continuar
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Pressing play while the countdown is already running also lands here. It
                    // clears the flags and restarts from the last ticked value.
                    String weiterString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // The old timer is cancelled first. Otherwise two timers would tick together, both
                // writing timeRemaining and both able to reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This handler pair repeats the first timer's behaviour so that a resumed
                // countdown shows and finishes exactly like the original one.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis / 1000));
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiterString = ejercicioName;
                            ttsManager.initQueue(weiterString);
                        }
                        progressBar.setProgress(0);
                        Intent detalle2 = new Intent(P5.this, M5.class);
                        startActivity(detalle2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The timer cancels itself on its next tick, up to 100
                // ms later, and that tick does not update timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiterString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiterString);
                }
            }
        });

        // Atras
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes any further tick cancel the timer. It also makes onStop
                // skip setting resumeOnStart, so the countdown is never resumed after this screen
                // closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String leftString = ejercicio0Name;
                    ttsManager.initQueue(leftString);
                }
                Intent detalle2 = new Intent(P5.this, M4.class);
                startActivity(detalle2);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, finish() closes only this activity and leaves
                // the rest of the back stack in place.
                finish();
            }
        });

        // Siguiente
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The forward arrow skips the rest of the countdown and opens M5 directly, with no
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String rightString = ejercicioName;
                    ttsManager.initQueue(rightString);
                }
                Intent detalle2 = new Intent(P5.this, M5.class);
                startActivity(detalle2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * onStart also runs right after onCreate. At that point resumeOnStart is false, and the GIF is
     * already animating.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the play button's own listener, so the restart logic lives in
            // one place. That includes the spoken cue, which the user also hears on return.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // The running timer is cancelled directly here instead of waiting for a tick, because
        // ticks would keep firing while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never closes the activity directly. It pauses the
     * countdown and asks through the dialog.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the dialog that confirms closing the routine. It lives in its constructor,
     * and it reaches the outer activity's flags and navigation through the inner-class reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The countdown and
            // GIF stay paused until the play control is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes any tick still pending cancel the timer before this
                    // activity goes away, and the activity then opens Clase6Nivel2Entreno4.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));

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


    /**
     * Builds a request with DEVICE_ID registered as a test device, then loads it into the bottom
     * banner. The listener's callbacks take no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner ad is resumed, paused and destroyed in step with the activity so that it does
        // not keep working while the screen is hidden or gone.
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

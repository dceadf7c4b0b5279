/*
 * Runs one timed exercise screen: it shows a looping GIF and a countdown that starts at 35
 * seconds, and speaks cues through TTSManager when the "voz" preference allows. Every timer
 * instance shares the isPaused, isCanceled and timeRemaining fields with the click handlers and
 * the lifecycle callbacks. Pausing only sets a flag, and resuming builds a new timer from
 * timeRemaining. When the count ends, or the right arrow is pressed, the screen moves to Pause_13.
 * The left arrow moves to Pause_12. A banner ad is loaded only when none of the three subscription
 * flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    /**
     * Created near the end of onCreate. The click handlers that use it can only fire after
     * onCreate returns, so they always find it set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that leaves or covers the screen. Any running timer reads it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another activity. Unlike isPaused, only the play
     * button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick. Play restarts the count from here, so a pause
     * and resume continues where the display stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running count, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own private preferences file (mode 0), separate from the
     * default preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Datos pasados a pantalla DetailActCls:
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        ejercicioNext = getResources().getString(R.string.man_m6_3);

        // Imagen principal pantalla
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Título pantalla
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF pantalla
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened or read, the exception is swallowed and the screen
            // runs without an animation. Nothing else depends on the GIF loading.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local final copies for the anonymous click listener below, which passes them as extras
        // to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView image2 = (ImageView) findViewById(R.id.ejer12);
        image2.setImageResource(R.drawable.ic_tool_8);

        // Al clicar información ejercicio pantalla simple DetailActCls:
        LinearLayout info_ejercicio = (LinearLayout) findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Stops the countdown at its next tick. onStop then sees isPaused already set and
                // does not arm resumeOnStart, so the user has to press play after returning.
                isPaused = true;

                Intent i = new Intent(MainActivity12.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Tiempo ejercicio:
        String timeValue = "35";
        // Whole seconds. It is used for the start value (35 × 1000 = 35000 ms) and as the progress
        // divisor in onTick.
        duration = Integer.parseInt(timeValue);

        // Botón información en pantalla:
        ImageView informacion = (ImageView) findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno4(MainActivity12.this);
            }
        });

        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The nested checks amount to an OR over the monthly, biyearly and yearly flags. Any one
        // being true hides the banner, and only when all three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //disable ads
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //disable ads
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //disable ads
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    //enable ads
                    setUpBottomBanner();
                }
            }
        }

        // Continuar / Play:
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer before it is replaced, so two timers never both write
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer from the saved remaining time rather than the full
                // duration. Its tick logic is the same as the initial timer in onCreate.
                countDownTimer = (new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34950 ms shows as "34".
                            textView.setText(String.valueOf(l / 1000));
                            // Divides by duration × 10, so the value is the remaining percentage.
                            // With duration 35 the divisor is 350: 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int mills = (int) (l / (duration * 10));
                            progressBar.setProgress(mills);
                            timeRemaining = l;
                        } else
                            this.cancel();
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }).start();

                // Voice cues default to on when "voz" has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pausa:
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer is not cancelled here. isPaused makes the running timer cancel itself
                // on its next tick, as described at the initial timer.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        // Botón izquierdo:
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled is also set so that no later tick of the old timer updates views
                // while the activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String textName = ejercicioName;
                    ttsManager.initQueue(text + textName);
                }

                // The zero transition suppresses the animation between exercise and rest screens.
                // finish removes this screen from the back stack.
                Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón derecho:
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Announces the next exercise's name, loaded in onCreate, after the pause
                    // phrase.
                    String textNextName = ejercicioNext;
                    ttsManager.initQueue(text + textNextName);
                }

                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CERRAR RUTINA PANTALLA:
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog constructor shows the dialog immediately and does not block. The
                // animation and countdown are then paused behind it.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                String share1;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                share1 = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, share1);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors the direction in which it drains as progress
        // falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Must be created before any listener can call initQueue. Listeners only run after
        // onCreate completes.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);

        // The long literal makes the multiplication run in long arithmetic: 35 × 1000L = 35000 ms.
        long millis = duration * 1000L;


        // The first timer is started as the last step of onCreate, after progressBar and textView
        // are assigned, because its first tick writes to both.
        countDownTimer = (new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long l) {
                // The pause button never stops the timer directly. Each timer cancels itself on its
                // first tick after isPaused or isCanceled is set. That tick does not touch the
                // views or timeRemaining.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int mills = (int) (l / (duration * 10));
                    progressBar.setProgress(mills);
                    timeRemaining = l;
                } else
                    this.cancel();
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, right after onCreate. The animation restarts on every
        // return to the foreground even if the count stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button's handler so the restart follows the same path: new
            // timer from timeRemaining, flags cleared and the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a count that is actually running is interrupted and marked for automatic resume.
        // One the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit confirmation as the close button
        // and pauses the count behind it.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOG EXIT @RUTINA:
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or an outside tap dismisses it like the close and
            // continue buttons do, leaving the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled ensures the paused timer, if still scheduled, cancels on its next
                    // tick instead of reaching onFinish after the activity is gone.
                    isCanceled = true;
                    // Returns to the workout's routine screen and finishes this activity, so back
                    // does not come back here.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. isPaused stays true, so the user must press play
                    // to continue the count.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from either timer's onFinish. It shares the right arrow's announcement and
     * destination, Pause_13, but also plays the whistle.
     */
    private void onCountdownFinish() {
        // The last tick may leave a small non-zero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle defaults to on when "pito" has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String text = getResources().getString(R.string.pausa);
            String textNextName = ejercicioNext;
            ttsManager.initQueue(text + textNextName);
        }

        Intent i = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events have no effect on the screen.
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
        // The null guard covers the lifecycle calls on the AdView. They are forwarded even when
        // the banner was hidden for subscribers.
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
        // Destroying the AdView releases its resources. It is not used again after this point.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

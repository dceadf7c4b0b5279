/*
 * Runs one timed exercise screen in a workout sequence: it shows a looping exercise GIF, counts
 * down 40 seconds with a progress bar and a seconds readout, and then moves on to the next screen.
 * Every control shares one countdown through the isPaused, isCanceled and timeRemaining fields.
 * Pausing only raises a flag that the timer checks on its next tick, and continuing builds a new
 * timer from the last recorded remaining time. The left and right arrows jump to P4 or P5, and
 * when the timer runs out it follows the same path as the right arrow. Spoken cues and a whistle
 * depend on the default preferences, and a bottom banner ad is shown unless a subscription flag is
 * stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance is one exercise step. onCreate must run before any listener or lifecycle callback,
 * because they all use the views, the timer and the TTS manager that it sets up.
 */
public class M4 extends AppCompatActivity {

    /**
     * Exercise metadata is filled in onCreate from string resources and constants; ejercicioNext
     * is the name announced when leaving toward P5.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    String ejercicioDesc;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Set by every control that interrupts the exercise. A running timer checks it on each tick
     * and cancels itself, so a pause takes effect within one 100 ms tick rather than at the click.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit button. Only the continue button clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick, so it can lag the true value by
     * up to one interval. The continue button restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can resume it automatically.
     * A countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    // ads
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise length in seconds. It also sets the progress scale, because progress is
     * millisUntilFinished divided by duration times 10.
     */
    private int duration;

    /**
     * Name of the private preference file (mode 0) that holds the subscription flags. It is
     * separate from the default preferences, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag counts as unsubscribed and sees
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the screen to portrait keeps rotation from recreating the activity, which would
        // run onCreate again and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoClas = findViewById(R.id.buttonInfoClases);
        btnInfoClas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown, and nothing here resumes it; the user
                // resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno16 mensaje = new DialogInfoClases6Nivel3Entreno16(M4.this);
            }
        });
        // The content of this step is fixed. The GIF is an asset file name, and the video value is
        // passed unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        //Cargar la imagen
        ImageView unaImagen = findViewById(R.id.image);
        unaImagen.setImageResource(R.drawable.clases_06);

        //Titulo del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Carga el Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be opened or read, the view stays without an animation and the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copied into effectively final locals so the anonymous click listener below can capture
        // them.
        String titulo_info = ejercicioName;
        String desc_info = ejercicioDesc;
        String gif_info = ejercicioGif;
        String video_info = ejercicioVideo;

        //imagen de fondo
        ImageView image;
        image = findViewById(R.id.ejer4);
        image.setImageResource(R.drawable.ic_tool_8);

        //Abrir detail exercise
        LinearLayout buttonexercise = findViewById(R.id.info);
        buttonexercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent it = new Intent(M4.this, DetailActCls.class);
                it.putExtra("titulo", titulo_info);
                it.putExtra("desc", desc_info);
                it.putExtra("gif", gif_info);
                it.putExtra("video", video_info);
                M4.this.startActivity(it);
            }
        });

        // The default preferences supply the voice ("voz") and whistle ("pito") switches, and both
        // count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed once into duration; with "40" the countdown runs for 40000 ms.
        final String duracion = "40";
        duration = Integer.parseInt(duracion);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView btncontinuar = findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from the saved remaining time. Both flags must be cleared first, because
                // the new timer cancels itself on its first tick if either is still set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before its reference is replaced. For example, after
                // a pause at about 23.4 s left, the new timer starts from roughly 23400 ms.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls from 100 to 0. With duration 40 the divisor is 400,
                            // so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue is queued only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String infoejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(infoejercicio);
                }
            }
        });

        ImageView btnpausa = findViewById(R.id.pausa);
        btnpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF and sets the flag. The timer cancels on its next
                // tick, which leaves timeRemaining at the value from the last tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String infoejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(infoejercicio);
                }
                isPaused = true;
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the current timer cancels itself on its next tick,
                // and this screen is then replaced by P4 with no transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String infoejercicio = getResources().getString(R.string.pausa);
                    // Going back speaks the name of the current exercise, not the next one.
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(infoejercicio+nextExercise);
                }
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the left arrow but goes to P5 and announces ejercicioNext, the same
                // as when the countdown ends on its own.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String infoejercicio = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(infoejercicio+nextExercise);
                }
                Intent to = new Intent(M4.this, P5.class);
                startActivity(to);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btncancelar = findViewById(R.id.buttonClose);
        btncancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the helper builds and shows the dialog, and the instance is not kept.
                // The countdown stays paused behind the dialog.
                final DialogCerrarRutina cerrarentreno = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M4.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //contador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after the click listeners are registered. The listeners only
        // use it when clicked, and clicks are handled after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;
        // The starting timer ticks every 100 ms. Its tick body matches the one in the continue
        // button, so any change to the readout or the progress math must be made in both places.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Whole seconds are truncated for the readout, so 39999 ms shows 39. The bar
                    // is drawn rotated by 180 degrees, so it drains as this value falls.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Starting the timer here means the countdown begins as soon as the screen is created,
        // before onStart runs.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen returns to the foreground, even when the
        // countdown stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click so the resume happens only once. The
        // click goes through the continue listener, which clears both pause flags and speaks its
        // cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. A countdown that is
        // user-paused or cancelled is left as it is, so coming back does not start it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. Like the close button, it shows the exit dialog
        // and pauses the countdown.
        final DialogCerrarRutina cerrarentreno = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor: it builds a titleless, cancelable dialog with a
     * transparent window background, wires its three buttons and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Inflate the dialog with custom view
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //Buton cancelar
            ImageView buttonCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            //Eventos del Dialog
            //Cancelar y cerrar el dialog
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise as cancelled, closes this activity and the ones below it
                    // in the task through finishAffinity, then opens the Clase6Nivel3Entreno16
                    // screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
                }
            });
            //Cerrar dialog y continuar con el ejercicio
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog. isPaused stays true, so
                    // the countdown waits for the continue button on the screen.
                    dialog.dismiss();
                }
            });
            //now that the dialog is set up, it's time to show it
            dialog.show();
        }
    }

    /**
     * Runs when the timer reaches zero without being cancelled. It resets the bar, whistles and
     * speaks the next exercise if those settings are on, then replaces this screen with P5 without
     * an animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String infoejercicio = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(infoejercicio+nextExercise);
        }
        Intent to = new Intent(M4.this, P5.class);
        startActivity(to);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads one banner ad into the bottom view. The listener callbacks are empty, so load and
     * close events do nothing here.
     */
    private void setUpBottomBanner() {
        // Request a banner ad
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Only the banner follows onResume, onPause and onDestroy. The countdown is stopped in
        // onStop instead, so an onPause on its own leaves it running.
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

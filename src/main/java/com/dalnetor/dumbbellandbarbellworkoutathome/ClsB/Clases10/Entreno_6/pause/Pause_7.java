/*
 * Runs a fixed 60-second rest countdown before an exercise, showing that exercise's title and
 * animated GIF, then opens the next workout screen. A CountDownTimer ticks every 100 ms, updating
 * the seconds text and a rotated progress bar and saving timeRemaining. The on-screen controls
 * stop it by setting isPaused or isCanceled, which the next tick sees, and the continue control
 * builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to halt a running
 * countdown while the screen is hidden and restart it through the continue control when it
 * returns. A bottom banner ad loads unless a subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the pause in seconds, used twice: times 1000 for the timer length and times 10 as
     * the divisor that turns remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * isPaused is cleared again by the continue control, while isCanceled is set only when leaving
     * this screen; onStop checks both to decide whether to arm resumeOnStart.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last uncanceled tick, the starting length of any resumed timer; it
     * is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so a pause the user chose survives the
     * screen being hidden and shown again.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is spoken when stepping back to the previous exercise, and ejercicioName when
     * the pause ends or is skipped forward.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this private preferences file (mode 0), keyed by the subscription
     * item id.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so a fresh install counts as unsubscribed and shows
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subsItemId) {
        boolean isSubscribedItemAvailable = getPreferenceObject().getBoolean(subsItemId, false);
        return isSubscribedItemAvailable;
    }

    /**
     * commit() writes synchronously before returning; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String subsItemId, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(subsItemId, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

       // ejercicioGif names a file under assets, and the video id is passed unchanged to the
       // detail screen.
       ejercicio0Name = getResources().getString(R.string.barra_m2_3);
       ejercicioName = getResources().getString(R.string.man_m2_5);
       ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
       ejercicioGif = "man_m2_5.gif";
       ejercicioVideo = "X7u6Itq9aTI";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        // The whole GIF is read into memory and handed to the view. If opening or reading fails,
        // the exception is swallowed and the view stays empty, but the countdown still starts.
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejEar = (ImageView) findViewById(R.id.ejer7);
        ejEar.setImageResource(R.drawable.ic_ejercicios);
        ejEar.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opens the detail screen for this exercise. Setting isPaused cancels the countdown on its
        // next tick, and because onStop then sees it paused, it stays paused until continue is
        // pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent ni = new Intent(Pause_7.this, DetailActCls.class);
                ni.putExtra("titulo", titu);
                ni.putExtra("desc", des);
                ni.putExtra("gif", g);
                ni.putExtra("video",v);
                startActivity(ni);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three stored subscription ids hides the banner. Only when all three are
        // false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else{
            setUpBottomBanner();
        }

        TextView textPusa = findViewById(R.id.textPausa);
        textPusa.setText(R.string.preparate);

        // Default preferences hold the sound toggles "pito" (whistle) and "voz" (voice); both
        // count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "60";

        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains toward the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is initialised once here and reused by every spoken cue below through
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms, the length of the first timer.
        int des_int = duration * 1000;

        ImageView clases = (ImageView) findViewById(R.id.buttonInfoClases);

        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Only isPaused changes, so after the dialog closes the countdown stays stopped
                // until the continue control is pressed.
                DialogInfoClase9Entreno2 dialogInfoClase9Entreno2 = new DialogInfoClase9Entreno2(Pause_7.this);
            }
        });

        // Counts down the whole pause, ticking every 100 ms. Each tick checks isPaused and
        // isCanceled and cancels on the first tick that sees either one set, so setting those
        // flags is how the pause and exit controls stop it.
        countDownTimer = new CountDownTimer(des_int, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled){
                    cancel();
                } else {
                    // Whole seconds, truncated: 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 45000 ms left gives 75 and 60000
                    // gives 100.
                    final int fin = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(fin);
                    timeRemaining=millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Whistle first, then the spoken name of the coming exercise, each skipped when
                // its toggle is off.
                final boolean pitidoCuenta = sharedPref.getBoolean("pito", true);
                if (pitidoCuenta) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                final boolean vozCuenta = sharedPref.getBoolean("voz", true);
                if (vozCuenta) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }

                progressBar.setProgress(0);

                // The next exercise opens with no transition animation. finishAffinity also closes
                // the earlier activities of this task, so Back from the next screen does not land
                // on this pause or the screens before it.
                Intent nextScreen = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        }.start();

        ImageView exit = findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation before leaving the routine, and pauses the countdown while
                // the dialog decides.
                DialogCerrarRutina dialogBloquear = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                // Shares the app's store listing as plain text through the system chooser. The
                // countdown is paused first, and onStop will not resume it.
                String urlApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, urlApp);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continua = (ImageView) findViewById(R.id.continuar);
        continua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before starting the new timer, otherwise its first tick would
                // cancel it at once. The old timer is cancelled in case it is still counting.
                final boolean vozCuenta = sharedPref.getBoolean("voz", true);
                if (vozCuenta) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long value =timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, starting from timeRemaining; the
                // progress formula still divides by duration*10, so 30000 ms left resumes the bar
                // at 50. Changes to either copy must be made in both.
                countDownTimer = new CountDownTimer(value, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int fin = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(fin);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        final boolean pitidoCuenta = sharedPref.getBoolean("pito", true);
                        if (pitidoCuenta) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String frase = ejercicioName;
                            ttsManager.initQueue(frase);
                        }

                        progressBar.setProgress(0);

                        Intent nextScreen = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(nextScreen);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set, so the timer stops within one 100 ms tick. timeRemaining
                // keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                final boolean vozCuenta = sharedPref.getBoolean("voz", true);
                if (vozCuenta) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well keeps onStop from arming resumeOnStart once the
                // previous exercise screen covers this one. Only this activity is finished here,
                // unlike the finishAffinity call at the end of the countdown.
                isPaused = true;
                isCanceled = true;
                final boolean vozCuenta = sharedPref.getBoolean("voz", true);
                if (vozCuenta) {
                    String frase =ejercicio0Name;
                    ttsManager.initQueue(frase);
                }

                Intent nextScreen = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and goes straight to the next exercise, announcing
                // its name as the countdown's end would.
                isPaused = true;
                isCanceled = true;
                final boolean vozCuenta = sharedPref.getBoolean("voz", true);
                if (vozCuenta) {
                    String frase =ejercicioName;
                    ttsManager.initQueue(frase);
                }

                Intent nextScreen = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue control's own listener, so it also speaks the
            // resume phrase and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here. Its timer is cancelled directly instead of
        // waiting for a tick, and resumeOnStart records that onStart should restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same confirmation dialog as the close control
        // and pauses the countdown.
        DialogCerrarRutina dialogBloquear = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit confirmation in its constructor; callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by the close button, the continue button or Back leaves isPaused set, so
            // the countdown resumes only through the screen's continue control.
            dialog.setCancelable(true);
            // A ColorDrawable with colour 0 is fully transparent, so only the dialog layout's own
            // background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume. The activity finishes and
                    // the routine's overview screen, Clase10ActivityEntreno6, opens.
                    isCanceled =true;
                    finish();
                    Intent nextScreen = new Intent(getApplicationContext(), Clase10ActivityEntreno6.class);
                    startActivity(nextScreen);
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
    /**
     * The request registers DEVICE_ID as a test device. The listener's callbacks are empty, so
     * loading and closing the ad change nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards lifecycle events to the ad view; the null checks cover a layout that has no
        // banner view.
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

/*
 * Runs a 70-second get-ready countdown before the next exercise, showing that exercise's looping
 * GIF, title and a progress bar that empties as time passes. One CountDownTimer at a time drives
 * the screen, and the shared flags isPaused and isCanceled stop it: each tick cancels the timer
 * once either flag is set, while timeRemaining keeps the last value so the continue button can
 * start a fresh timer from there. When the countdown ends, or the right arrow is pressed, a
 * whistle and spoken exercise name may play and MainActivity13 opens; the left arrow goes back to
 * MainActivity12. onStop and onStart pause and resume a running countdown, and the bottom banner
 * ad loads only for users without the monthly subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Default preferences, holding the "pito" (whistle) and "voz" (voice) switches; both count as
     * on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor base for the progress bar percentage.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private TTSManager ttsManager = null;
    /**
     * Set by every button that stops the countdown; the running timer checks it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so a pending tick cannot redraw the views and the timer
     * stops.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, used as the start value when continuing;
     * stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Reads the private "MyPrfDB" file where subscription flags are kept, separate from the
     * default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A subscription item that was never saved reads as false, so the banner shows by default.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean subscribed) {
        getPreferenceEditObject().putBoolean(subscribeItem, subscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so no rotation recreates the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name spoken when the left arrow goes back to the previous exercise.
        ejercicio0Name = this.getResources().getString(R.string.barra_m1_7);
        this.ejercicioName = this.getResources().getString(R.string.barra_m1_2);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_2);
        this.ejercicioGif = "barra_m1_2.gif";
        this.ejercicioVideo = "Pq9ggVDsro4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);

        // The GIF is read fully from assets into memory; if the asset cannot be read the
        // IOException is ignored and the view stays empty.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView fotoClases = (ImageView) findViewById(R.id.image);
        fotoClases.setImageResource(R.drawable.clases_b_01);

        // Final copies let the click listener below pass the detail screen its extras.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        LinearLayout clickInfoEntrenamiento = (LinearLayout) findViewById(R.id.info);
        clickInfoEntrenamiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown; onStop will then not set
                // resumeOnStart, so it stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById((R.id.av_bottom_banner));
        // Only the monthly flag decides: when it is set the banner is hidden, and the nested
        // biyearly and yearly checks hide it again; when it is false the ad loads whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 70 seconds, so durationMillis below is 70 * 1000 = 70000.
        String exercise = "70";
        duration = Integer.parseInt(exercise);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000; // Convertir segundos a milisegundos

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Shows the giant-set info dialog and pauses the countdown, which again only continue
        // resumes.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(Pause_13.this);
            }
        });

        // Ticks every 100 ms so the display and timeRemaining lag a pause by at most about a tenth
        // of a second.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 69999 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of time left: duration * 10 is 700 here, so 70000 ms gives 100,
                    // 35000 ms gives 50 and 699 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Almacena el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works by letting the timer cancel itself here; timeRemaining keeps
                    // the value from the previous tick.
                    cancel();
                }
            }

            public void onFinish() {

                // Whistle and voice are checked separately, so either can be switched off on its
                // own.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_13.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ejercicioName = Pause_13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent irEntreno = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(irEntreno);
                overridePendingTransition(0, 0);
                // finishAffinity also closes activities below this one in the task, so going back
                // does not return to earlier workout screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown behind the exit dialog; dismissing the dialog leaves it
                // paused until continue is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through the system chooser; the countdown is
                // paused meanwhile.
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                String medio = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                compartir.putExtra(Intent.EXTRA_TEXT, medio);
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = Pause_13.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanuda el CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once when continue is
                    // pressed while one is still running, such as the one from onCreate.
                    countDownTimer.cancel();
                }
                // A new timer is built with timeRemaining as its length; the progress still
                // divides by the full duration, so the bar continues from where it stopped, e.g.
                // 42000 ms left resumes at 60.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Almacena el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and voice, then
                    // MainActivity13 with finishAffinity.
                    public void onFinish() {
                        ejercicioName = Pause_13.this.ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_13.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent irDescanso = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(irDescanso);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause announcement is spoken only when the voice setting is on; the timer is
                // stopped by its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = Pause_13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused, so the timer cannot tick or finish and launch
                // MainActivity13 after this screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_13.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Unlike the timer's onFinish, the arrows use plain finish, leaving activities
                // below this one in place.
                Intent irEntreno = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(irEntreno);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // Skips the rest of the countdown and opens the same next screen the timer would.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ejercicioName = Pause_13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent irEntreno = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(irEntreno);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume runs once; performClick reuses the
        // continue logic, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running is marked for resume; one already paused by a
        // button stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks for confirmation through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Diálogo de confirmación para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so creating an instance is enough.
         */
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it like the close button, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Marks the countdown canceled so no tick or finish fires after leaving, then returns
            // to Clase12ActivityEntreno1.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    Pause_13.this.finish();
                    Pause_13.this.startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Begin loading the banner.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner; the null check covers a layout without the ad
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

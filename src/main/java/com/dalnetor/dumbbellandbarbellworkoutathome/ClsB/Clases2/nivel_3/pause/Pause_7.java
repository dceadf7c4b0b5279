/*
 * A 70-second rest countdown that runs before the next exercise of a set. It shows that exercise's
 * title and looping GIF, and then opens MainActivity7, or MainActivity6 when going back. The flags
 * isPaused and isCanceled and the value timeRemaining link the click handlers, the lifecycle
 * callbacks and the timers. Handlers only set flags; the running timer cancels itself on its next
 * tick, and "continuar" builds a fresh timer from the last recorded remaining time. When a timer
 * finishes it may whistle and speak, depending on the default preferences. It then replaces the
 * task's stack with the next workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Countdown length in whole seconds; it also sets the divisor that scales the progress bar.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that leaves or interrupts the countdown; cleared only by the
     * "continuar" handler.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so the timer still running stops at its next
     * tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; the "continuar" handler starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes it once and
     * pausing by hand is kept.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Passed to each banner ad request as the test-device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in this private preferences file (mode 0). The "pito" and "voz"
     * sound settings come from the default shared preferences instead.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {


        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return edit;

    }


    /**
     * Returns false for any key never stored.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeVal) {

        return getPreferenceObject().getBoolean(subscribeVal, false);

    }

    /**
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is announced only when going back; ejercicioName is the title, the
        // detail-screen data and the announcement for finish or next.
        ejercicio0Name = getResources().getString(R.string.man_m2_3);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream gif = getAssets().open(ejercicioGif);
            byte[] imageData = IOUtils.toByteArray(gif);
            gifImageView.setBytes(imageData);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the asset the GIF view simply stays empty
        }

        ImageView rutinaImagen = (ImageView) findViewById(R.id.ejer7);
        rutinaImagen.setImageResource(R.drawable.ic_ejercicios);
        rutinaImagen.setColorFilter(ContextCompat.getColor(Pause_7.this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // These locals fix the values handed to the detail screen when the listener is created.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        // Opening the detail screen pauses the countdown, and it stays paused until "continuar" is
        // pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_7.this, DetailActCls.class);
                i.putExtra("titulo", finalEjercicioName);
                i.putExtra("desc", finalEjercicioDesc);
                i.putExtra("gif", finalEjercicioGif);
                i.putExtra("video", finalEjercicioVideo);
                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored true the banner is hidden; otherwise an ad is requested.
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

        final TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 70 here.
        String duraccion = "70";

        duration = Integer.parseInt(duraccion);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();

        ttsManager.init(this);

        // 70 × 1000 = 70000 ms; the timer below ticks every 100 ms.
        long inicio = duration*1000;

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog is the only action here, and the countdown stays paused
                // afterwards.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_7.this);
            }
        });

        // This first timer is created and started at once; the "continuar" handler replaces it
        // later.
        countDownTimer = new CountDownTimer(inicio, 100) {
            public void onTick(long millisUntilFinished) {

                // Pause and exit stop the timer through these flags.
                // Setting either one cancels the timer at its next tick.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates the seconds, e.g. 69950 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 70 the divisor is 700, so 70000 ms gives 100, 35000 gives 50
                    // and under 700 gives 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);

                    // Only ticks that were not cancelled update this value, so a resume restarts
                    // from the last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if the timer was never cancelled, so a paused or abandoned countdown does
            // not advance the workout.
            public void onFinish() {

                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito == true) {
                    SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                }

                boolean sonido = sharedPref.getBoolean("voz", true);

                if (sonido == true) {
                    String str1 = ejercicioName;

                    ttsManager.initQueue(str1);
                }

                // The bar is cleared because the last tick can leave a small nonzero value.
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back does not return to the rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }


        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown like the other interruptions, and it resumes only
                // through "continuar".
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The spoken cue is queued before the new timer starts.
                boolean sonido = sharedPref.getBoolean("voz", true);
                if(sonido==true) {
                    String str1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str1);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A local with the same name hides the onCreate variable and uses the remaining
                // time, not the full 70 seconds.
                long inicio = timeRemaining;


                // The old timer is cancelled directly here instead of waiting for its next tick.
                // Clearing the flags above would otherwise let it keep counting next to the new
                // one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(inicio, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same scaling as the first timer, so the bar continues from where it
                            // stopped.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;

                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito == true) {
                            SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String str1 = ejercicioName;

                            ttsManager.initQueue(str1);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer keeps running until its next tick (at most 100 ms), then cancels
                // itself because of this flag.
                isPaused = true;

                boolean sonido = sharedPref.getBoolean("voz", true);
                if (sonido == true) {
                    String str1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str1);
                }
            }
        });

        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                // This reads the voice setting, not the whistle.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String str1 = ejercicio0Name;
                    ttsManager.initQueue(str1);
                }
                // finish() closes only this screen, unlike the finishAffinity call used when the
                // countdown ends.
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and does not fire onFinish while
                // the next screen opens.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String str1 = ejercicioName;
                    ttsManager.initQueue(str1);
                }
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also restarts the GIF that onStop stopped when the screen was hidden.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the "continuar" tap, which also speaks its resume cue when voice is
            // enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended here; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because no tick may come while the screen is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving, and it pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by touching outside or pressing back dismisses the dialog like the two
            // dismiss buttons. None of these resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView yes = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button rutina = (Button)dialog.findViewById(R.id.buttonSalir);
            Button days = (Button)dialog.findViewById(R.id.buttonContinuar);

            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            rutina.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Marks the countdown as abandoned before the activity finishes.
                    isCanceled = true;

                    finish();

                    // Opens the routine screen with the application context as the source.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));

                }
            });
            // Only dismisses the dialog; the countdown restarts when "continuar" is pressed.
            days.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Called only when the monthly subscription flag is not set.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestB = new AdRequest.Builder()
                .addTestDevice(Pause_7.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestB);

        // The listener is attached after loadAd, and both callbacks do nothing.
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
     * Forwards lifecycle events to the banner; the null check guards against the view being
     * missing from the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

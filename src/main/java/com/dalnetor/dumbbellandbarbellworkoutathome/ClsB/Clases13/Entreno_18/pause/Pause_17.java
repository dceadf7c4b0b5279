/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, looping
 * GIF and, for users without the monthly flag, a bottom banner ad. onCreate wires the controls and
 * starts the timer through startCountDown. Pausing actions only set isPaused or isCanceled; the
 * next timer tick sees the flag, cancels itself and keeps the last value in timeRemaining.
 * Continue restarts the countdown from that value, and onStop/onStart do the same pause and resume
 * automatically through resumeOnStart. When the countdown ends, or the user steps left or right,
 * the neighbouring workout screen opens and this one closes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Pause_17 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also scales the progress bar in onTick.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every pausing action; onTick reads it and cancels the running timer instead of
     * updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so a tick that still arrives after finish()
     * stops the timer rather than touching the views.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds left, recorded on each running tick; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so that onStart resumes it and leaves user
     * pauses alone.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif;

    String ejercicioVideo;

    /**
     * The left arrow speaks this name, while the right arrow and the end of the countdown speak
     * ejercicioName.
     */
    String ejercicio0Name;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Holds the subscription flags keyed by item id, kept apart from the default preferences used
     * for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean subscribe) {
        // commit writes synchronously; its success result is not used.
        getPreferenceEditObject().putBoolean(itemId, subscribe).commit();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource here, so either arrow speaks the same
        // text.
        ejercicio0Name = getResources().getString(R.string.man_m9_7);

        ejercicioName = getResources().getString(R.string.man_m9_7);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);

        ejercicioGif = "man_m9_7.gif";

        ejercicioVideo = "P0K-WxUm-OA";
        TextView texttitulo = (TextView) findViewById(R.id.titulo);
        texttitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory; if it cannot be opened, the view is left
        // without an animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView buttonEjercicio = (ImageView) findViewById(R.id.ejer17);

        buttonEjercicio.setImageResource(R.drawable.ic_ejercicios);
        buttonEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView)findViewById(R.id.image);

        imageView.setImageResource(R.drawable.clases_b_09);

        // Copied into effectively final locals so the anonymous click listener below can capture
        // them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only flags the pause; the timer cancels on its next tick, and the user resumes
                // it with the continue button.
                isPaused = true;
                Intent i = new Intent(Pause_17.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        // AQUI EMPIEZA LA SUSCRIPCION

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner loads only when the monthly flag is false; when it is true the view is hidden
        // whatever the biyearly and yearly flags hold.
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

        // AQUI ACABA LA SUSCRIPCION

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // voz and pito read from here default to true, so speech and whistle stay on until turned
        // off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);  // CREA UN OBJETO DE LA CLASE SHARED PREFS

        duration = Integer.parseInt("60");  // LO CONVIERTO EN SEGUNDOS

        progressBar = (ProgressBar) findViewById(R.id.progressBar);  // REFERENCIO AL PROGRESBAR DEL LAYOUTS

        progressBar.setRotation(180);              //ROTO EL PROGRESBAR

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds become 60,000 ms for the first countdown.
        long start = (duration) * 1000;

        ImageView botonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);

        botonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the info link, this pauses by flag only, so the countdown waits until
                // continue is pressed.
                new DialogInfoClase9Entreno11(Pause_17.this);
            }
        });

        startCountDown(start);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);  // CERRAR

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the instance is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                // The resume phrase is spoken only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the value saved by the last running tick, not from the full
                // duration.
                long start = timeRemaining;
                startCountDown(start);

            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                isPaused = true;
                // Marking the screen canceled lets the live timer stop on its next tick after this
                // activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent siguiente = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(siguiente);
                // Zero animations make the switch between workout screens instant.
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingInflatedId")
            @Override

            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent siguiente = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();

            }

        });



    }

    private void startCountDown(long start) {

        // Cancelling the old timer keeps two timers from ticking at once and both firing onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The app's own CountDownTimer helper, given the total milliseconds and a 100 ms tick
        // interval.
        countDownTimer = new CountDownTimer(start, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59,950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 60 the divisor is 600: 60,000 ms gives 100, 30,000 gives 50,
                    // and anything under 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here; timeRemaining keeps the value from the last
                    // running tick.
                    cancel();
                }

            }

            public void onFinish() {
                // pito defaults to true, so the whistle plays unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());  // REPRODUCIR EL PITO
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent siguiente = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, unlike the
                // plain finish used by the arrow buttons.
                finishAffinity();
            }

        }.start();
    }

    /**
     * Exit confirmation used by the close button and the back key; callers pause the countdown
     * before or right after showing it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Back or an outside tap can also dismiss it, and the countdown then stays paused
            // until continue is pressed.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Marked canceled so the timer stops on its next tick, then the workout screen
                    // Clase13ActivityEntreno18 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno18.class));
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not restart the timer; the user must still press continue.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF on every return to the foreground, matching the stop in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also speaks the resume phrase and restarts
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Acts only on a running countdown, so a pause the user chose is not turned into an
        // automatic resume.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the exit dialog and pauses like the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_17.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Requests are built with the device id registered as a test device.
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
        // The banner is looked up in onCreate, so this check only matters if that lookup returned
        // null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner while the activity is in the background pairs with the resume in
        // onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases it along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

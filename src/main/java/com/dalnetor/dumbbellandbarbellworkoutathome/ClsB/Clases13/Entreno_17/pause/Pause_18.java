/*
 * Runs a 60-second rest countdown before one exercise, showing its name, a looping GIF and a
 * draining progress bar, then opens the next workout screen. onCreate wires everything: a
 * CountDownTimer ticks every 100 ms into the text and bar and records the remaining time in
 * tiempoTemp, while the buttons only set the isPaused and isCanceled flags, which the running
 * timer reads on its next tick to cancel itself. Resuming builds a fresh timer from tiempoTemp,
 * and onStop and onStart use the same flags plus resumeOnStart to halt and restart it when the
 * screen is left. Voice and whistle cues follow default-preference flags, and a bottom banner ad
 * is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Private preferences file holding subscription flags, separate from the default preferences
     * that hold the sound settings read in onCreate.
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
     * An item never saved reads as false, so without stored flags the banner ad is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String item_name){
        return getPreferenceObject().getBoolean(item_name, false);
    }

    /**
     * commit writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean b){
        getPreferenceEditObject().putBoolean(item_name, b).commit();
    }


    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioName;
    /**
     * Name spoken when stepping back to the previous exercise; here it comes from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * isPaused and isCanceled are set by the buttons and read in the timer's onTick, which cancels
     * the timer on the first tick after either becomes true.
     */
    private boolean isPaused = false;

    private boolean isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to halt a countdown that was still running, so onStart knows
     * to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Milliseconds left at the last tick; the continue button starts its new timer from this
     * value.
     */
    private long tiempoTemp = 0;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the timer length and scales the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_7);
        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";
        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);
        // cargar imagen
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory; if opening or reading fails the exception is
        // swallowed, leaving the view without animation while the rest of the screen still works.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex){

        }
        ImageView color_ejercicio = (ImageView) findViewById(R.id.ejer18);
        color_ejercicio.setImageResource(R.drawable.ic_ejercicios);
        color_ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // cargarImagenRutina
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);
        // info
        final String titulo_info = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here means onStop will not set resumeOnStart, so on return onStart
                // restarts only the GIF and the countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail_act = new Intent(Pause_18.this, DetailActCls.class);
                detail_act.putExtra("titulo", titulo_info);
                detail_act.putExtra("desc", desc);
                detail_act.putExtra("gif", gif);
                detail_act.putExtra("video", video);
                startActivity(detail_act);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when true the banner is hidden, whatever the
        // nested checks find; when false the ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView label_pausa = (TextView) findViewById(R.id.textPausa);
        label_pausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "60"; // Valor por defecto para la duración
        duration = Integer.parseInt(duracion);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 seconds times 1000 gives a 60000 ms countdown.
        int milisegundos = duration * 1000; // 60000;
        // info
        ImageView infoEjercicio = (ImageView) findViewById(R.id.buttonInfoClases);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before showing the info dialog; it only resumes through the
                // continue button.
                DialogInfoClase9Entreno10 info = new DialogInfoClase9Entreno10((Pause_18.this));
            }
        });
        countDownTimer = new CountDownTimer((long)milisegundos,100){

            @SuppressLint("SetTextI18n")
            public void onTick(long l) {

                // Cancelling from inside onTick is how a pause takes effect: within about 100 ms
                // of the flag being set, with tiempoTemp keeping the last remaining time.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left, truncated: l = 29950 shows "29".
                    textView.setText(String.valueOf(l / 1000));

                    // Remaining ms divided by duration*10 gives a 0 to 100 scale: with duration
                    // 60, l = 30000 gives 30000 / 600 = 50.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    tiempoTemp = l;
                }
            }
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onFinish() {
                // Both sound flags default to true when never set.
                boolean silbato = sharedPref.getBoolean("pito", true);
                if (silbato) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                // voz on
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // next exercise screen becomes the root.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused until the
                // continue button is pressed.
                Pause_18.DialogCerrarRutina CerrarRutina = new Pause_18.DialogCerrarRutina((Pause_18.this));
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link to the app's store listing through the system chooser,
                // pausing the countdown first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        // continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // voz
                boolean voz = sharedPref.getBoolean("voz", true);
                // voz on
                if (voz) {
                    // Speaks the resume phrase before restarting.
                    Resources resources = getResources();
                    String text = resources.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // continuar
                gifImageView.startAnimation(); // RESUME TU ANIMATION
                isPaused = false; // ESTA BANDERA SIRVE PARA PAUSAR EL TIMER DE CUENTA REGRESIVA
                // Both flags are cleared so the new timer's ticks are not cancelled at once.
                isCanceled = false;

                // nueva cuenta regresiva con el tiempo restante
                long millisInFuture = tiempoTemp;
                // This timer repeats the first one's tick logic. Its onFinish, like the first
                // one's, plays the whistle only when "pito" is on and speaks the name only when
                // "voz" is on, then moves on.
                if (countDownTimer != null) {
                    // Cancels the previous timer so two timers never tick together or both fire
                    // onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,100){

                    @SuppressLint("SetTextI18n")
                    public void onTick(long l) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));

                            // Scaling by the full duration, not by millisInFuture, lets the bar
                            // continue from the level it was paused at.
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            tiempoTemp = l;
                        }
                    }
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void onFinish() {
                        // voz on
                        boolean silbato = sharedPref.getBoolean("pito", true);
                        if (silbato) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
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
                // Stops the GIF and flags the pause; the timer cancels itself on its next tick.
                isPaused = true;
                // voz
                boolean voz = sharedPref.getBoolean("voz", true);
                // voz on
                if (voz) {
                    Resources resources = getResources();
                    String text = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        // left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well makes onStop skip the resume bookkeeping, since this
                // screen is being left for the previous exercise.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                // voz on
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
        // right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest and goes straight to the next exercise, the same
                // destination onFinish uses, but finishes only this activity.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                // voz on
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation(); // RESUME TU ANIMATION
        // resumeOnStart is true only when onStop halted a running countdown; clicking continue
        // rebuilds the timer from tiempoTemp and, with voice on, speaks the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left alone, so returning to the screen does
        // not resume it on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // PAUSA TU ANIMATION
    }

    @Override
    public void onBackPressed() {
        // Back shows the close-routine dialog instead of leaving, and pauses the countdown while
        // it is open.
        Pause_18.DialogCerrarRutina CerrarRutina = new Pause_18.DialogCerrarRutina((Pause_18.this));
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; callers keep no reference to
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto){
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit marks the countdown cancelled, finishes this screen and opens the routine's
            // overview activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, Clase13ActivityEntreno17.class);
                    startActivity(intent);

                }
            });

            // Continue and the close icon only dismiss the dialog; the countdown stays paused
            // until the screen's own continue button is pressed.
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
     * Registered as a test device in the ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds an ad request with the test device added and loads it into the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener(){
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
        // Forwards the activity lifecycle to the banner; the null check guards against the view
        // lookup having returned null.
        if (mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null)
            mBottomBanner.destroy();
    }

}

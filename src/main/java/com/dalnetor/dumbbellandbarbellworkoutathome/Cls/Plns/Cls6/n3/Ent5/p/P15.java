/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and its looping
 * GIF, counts down 55 seconds on a label and a progress bar, and at the end plays a whistle and/or
 * speaks a name according to the "pito" and "voz" settings before opening M15. Pausing works
 * through the shared isPaused and isCanceled flags, which every timer tick checks. A tick that
 * finds either flag set cancels its own timer, and timeRemaining keeps the last running value. The
 * Continue button builds a fresh timer from that value, and onStop and onStart use the same path
 * to halt and resume while the activity is hidden. The left and right buttons jump to M14 or M15,
 * and a banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    // Final Strings for Preference file name and device ID
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Used only in setUpBottomBanner, where it is passed to AdRequest.Builder.addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //TextToSpeech
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Default shared preferences: the "pito" key gates the whistle and "voz" gates spoken cues,
     * and both count as on when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the base of the divisor that scales tick times to
     * progress values.
     */
    private int duration;
    private TTSManager ttsManager = null;

    // pause del countdown
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the left or right buttons or the close dialog; only the
     * Continue handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue restarts from this value,
     * which stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halted a running timer, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    // Variables del nombre del ejercicio
    private GifImageView gifImageView;
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc;

    // Calling preference object file
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from
        // the default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // calling preference edit object file
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Sub monthly, biyearly, yearly must be false or true
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        // A missing key reads as false, so an item never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    // method to save subscribe name and value
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks the caller until the store is updated.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //botón de preparación de entrenamiento
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Only the flag is set here; the running timer cancels itself on its next tick and stays
        // halted until Continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(P15.this);
            }
        });

        // Definir el nombre del ejercicio
        ejercicio0Name =  getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // The asset name is read below and also passed on to DetailActCls, together with the video
        // string.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";


        //Añadir nombre del ejercicio
        TextView textoTitulo = findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);

        //Añadir gif al imageView de ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory; if the asset cannot be opened, the IOException is
            // caught, the view gets no bytes, and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException filenotFound) {

        }

        // Añadir imagen-titulo en clase
        ImageView gifTitulo = (ImageView) findViewById(R.id.ejer15);
        gifTitulo.setImageResource(R.drawable.ic_ejercicios);
        gifTitulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // Añadir imagen en tu progreso
        ImageView gifImageView3 = findViewById(R.id.image);
        gifImageView3.setImageResource(R.drawable.clases_06);

        //Intancia para detalles de ejercicios
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        //Mostrar detalles de ejercicios
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown the same way as the other buttons before DetailActCls opens
                // on top.
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Si tiene activado alguna suscripción evitar anuncios
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textoProximo = (TextView) findViewById(R.id.textPausa);
        textoProximo.setText(R.string.preparate);

        //Progress pref
        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 55, so the first timer runs for 55,000 ms.
        duration = Integer.parseInt("55");

        //TextToSpeech
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so that the falling progress value drains the bar from the opposite side to its
        // default fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Set up before the timer starts because onFinish and several buttons queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // FUNCION DEL PROGRESSBAR
        final long millisInFuture = duration * 1000;
        // Ticks every 100 ms, so a pause flag takes effect within about one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // While neither flag is set the display and timeRemaining are updated; otherwise
                // this tick cancels the timer, which freezes timeRemaining at the last running
                // value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 54,999 ms shows as 54.
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 55 the divisor is 550, so 55,000 ms gives 100, 27,500 ms gives
                    // 50, and anything under 550 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both checks default to true and are independent, so the whistle and the spoken
                // name can play together.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task,
                // whereas the left and right buttons use plain finish.
                finishAffinity();
            }
        }.start();

        // CERRAR ACTIVITY BUTTON
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's own close and continue buttons only dismiss it, so after this pause
                // the countdown resumes only through the screen's Continue button.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // CONTINUAR BUTTON
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                // Clearing both flags lets the ticks of the new timer update the display again.
                isPaused = false;
                isCanceled = false;
                // This is 0 if no tick has run yet; otherwise it is the time left when the timer
                // was paused.
                final long millisInFuture = timeRemaining;
                // Cancelling first keeps two timers from ticking at once, for example when
                // Continue is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this end follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA BUTTON
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly; its next tick sees the flag and cancels
                // itself, leaving timeRemaining for Continue.
                isPaused = true;

                // Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        // VOLVER BUTTON
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // With isCanceled set, the next tick cancels the timer instead of counting on
                // while M14 opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    // Speaks ejercicio0Name as M14 opens, while the right button speaks this
                    // screen's own name as M15 opens.
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // NEXT EXERCISES BUTTON
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the user has paused the countdown.
        gifImageView.startAnimation();
        // True only after onStop halted a running timer; clicking Continue reuses its restart
        // logic, including the spoken cue when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume, so a countdown the user paused
        // stays paused after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, instead of waiting for a tick, stops the countdown at once
            // while the activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // ================================================
    // CERRAR RUTINA DIALOG CLASS
    // ================================================

    private class DialogCerrarRutina {
        /**
         * All setup runs in the constructor, which ends by showing the dialog, so callers create
         * an instance only for that effect.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused as the caller set it, so the countdown stays
                    // halted.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that any further tick cancels the
                    // timer; Clase6Nivel3Entreno5 is then started from the application context.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class);
                    startActivity(intent);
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

    @Override
    public void onBackPressed(){
        // Shows the same dialog as the close button, and pausing replaces the default back
        // navigation.
        new P15.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ================================================
    // ADMOB
    // ================================================

    private AdView mBottomBanner;
    private void setUpBottomBanner()
    {
        // Requests are built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check guards against
        // findViewById having returned no view.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            // Releases the banner's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}

/*
 * Runs one timed step of an exercise sequence. It shows the exercise title and an animated GIF,
 * then counts down 40 seconds on a text view and a progress bar. When the count ends it whistles
 * and/or speaks according to preferences and replaces itself with M2. The pause, info, share,
 * close, back and next controls and the dialogs never cancel the timer themselves; they set
 * isPaused/isCanceled, and the timer cancels itself on its next tick. Continuing builds a new
 * timer from timeRemaining, and onStop/onStart pause and resume a running count. Banner and
 * interstitial ads are shown only while the monthly subscription flag in the private preference
 * file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate, then used by onFinish and the buttons to queue spoken
     * announcements whenever the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back to M1. ejercicioName is the visible title and is
     * spoken on finish or next. The description, gif and video values go to DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Set by pause, info, share, close and the back key. Any tick that sees it true cancels the
     * timer, so the count freezes at timeRemaining until continuar clears the flag.
     */
    private boolean isPaused = false;
    /**
     * Set along with isPaused when leaving the step (back, next, exit). It stops the timer on its
     * next tick and also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. Continuar starts its new timer from this
     * value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running count. onStart consumes it once to resume.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. The progress formula divides by duration*10, so the bar stays
     * scaled to the full length even after a resume.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences, read for the "pito" and "voz" switches that gate the whistle and the
     * speech. Both count as on when the key is absent.
     */
    private SharedPreferences sharedPref;

    // Interstitial
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Private file holding the subscription booleans, separate from the default preferences read
     * for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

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

    /**
     * Get Subscription state in Boolean
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the user counts as unsubscribed until the
        // flag is written.
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * Set subscription state in boolean
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set protrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Link a string.xml
        ejercicio0Name= getResources().getString(R.string.z76);
        ejercicioName = getResources().getString(R.string.z77);
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";

        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        /* Detalles de ejercicios en la vista principal */
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If opening or reading fails, the exception is
            // swallowed and the view never gets bytes, but the rest of the screen still sets up.
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView background = findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_18);


        /*Copy De los Ejercicios al hacer click */
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //Info Click del ejercicios en todos
        LinearLayout relLyInfo = findViewById(R.id.info);
        relLyInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0)
            {
                gifImageView.stopAnimation();
                // Pausing here stops the count on its next tick while the detail screen is open.
                // Because isPaused is already true, onStop won't schedule an auto-resume, so the
                // user resumes with continuar.
                isPaused = true;

                Intent actExer = new Intent(P2.this, DetailActCls.class);

                actExer.putExtra("titulo", titulo);
                actExer.putExtra("desc", desc);
                actExer.putExtra("gif",gif);
                actExer.putExtra("video",video);
                startActivity(actExer);
            }
        });


        //Anuncios de Bandeo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. If it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. If it is false the banner is requested,
        // whatever the other two flags hold.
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

        //Clase tiempo
        TextView textPauseRest = findViewById(R.id.textPausa);
        textPauseRest.setText(R.string.preparate);

        //cargar las preferencias por defecto
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final long seconds = 40;
        // Yields the int 40, so MILLIS_IN_FUTURE below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("" +seconds);

        //configurar la barra de progreso en base a segundos
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn reversed as its value falls.
        progressBar.setRotation(180);

        // set a text view on animation view
        textView = findViewById(R.id.timer);

        //Iniciar el motor de voz
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        long MILLIS_IN_FUTURE = duration * 1000;
        final int COUNT_DOWN_INTERVAL = 100;

        //Popup del botón informativo
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases18NoEquip(P2.this);
            }
        });


        // inicializar CounDownTimer (temporizador para conteo decreciente)
        // with total time to count down and interval to notify
        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button does not cancel the timer directly. The flags are read here, so
                // the timer
                // stops itself on its next tick, at most 100 ms after a pause, cancel or
                // navigation.
                if (!isPaused && !isCanceled) {
                    //mostrar sólo segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //actualizando la barra de progreso de la duración del temporizador completo y el número  millisUntilFinished
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400. So 40000 ms left gives 100, 20000 gives
                    // 50, and 399 gives 0; the value falls linearly to zero.
                    progressBar.setProgress(progress);
                    //establecer el valor que falta en milisegundos
                    timeRemaining = millisUntilFinished;
                } else {
                    // detener el temporizador al pausar o cancelar
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                //Read shared prefferences values
                if (sharedPref.getBoolean("pito",true)) {
                    // Whistle and voice are independent. With both switched off the step still
                    // advances, silently.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    // Anunciar en voz alta el siguiente ejercicio
                    String sp = ejercicioName;
                    // Announces the name in ejercicioName just before moving to M2.
                    ttsManager.initQueue(sp);
                }
                //Reiniciar la barra de progreso
                progressBar.setProgress(0);
                // Lanzar la siguiente actividad
                Intent newActivity1 = new Intent(P2.this, M2.class);
                startActivity(newActivity1);
                // Eliminar transiciones anteriores
                overridePendingTransition(0, 0);
                // Destruido para que no podamos volver con el botón Atrás
                finishAffinity();
            }
        };
        // Started right away, so the 40 s count begins as soon as onCreate returns.
        countDownTimer.start();

        /* Método para cerrar Clase > Home */
        // Botón de Cerrar
        ImageView Cerrar = findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the exit dialog and pauses. The dialog's close and continue buttons only
                // dismiss it, so the count stays frozen until continuar is pressed.
                new DialogCerrarRutina(P2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the share chooser, so the step is still paused on return.
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /* Botón continuar, para volver a empezar */
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz",true)) {
                    // Anunciar en voz alta que se continúa
                    String sp = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sp);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them set and cancel it.
                isCanceled = false;

                long MILLIS_IN_FUTURE = timeRemaining;
                final int COUNT_DOWN_INTERVAL = 100;

                // Cancels the old instance so two timers never tick at once and both write
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from timeRemaining.
                // For example, pausing at 23400 ms resumes a 23.4 s timer, and the bar restarts at
                // 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // detener el temporizador al pausar o cancelar
                            cancel();
                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            // Anunciar en voz alta el siguiente ejercicio
                            String sp = ejercicioName;
                            ttsManager.initQueue(sp);
                        }
                        //Reiniciar la barra de progreso
                        progressBar.setProgress(0);
                        // Lanzar la siguiente actividad
                        Intent newActivity1 = new Intent(P2.this, M2.class);
                        startActivity(newActivity1);
                        // Eliminar transiciones anteriores
                        overridePendingTransition(0, 0);
                        // Destruido para que no podamos volver con el botón Atrás
                        finishAffinity();
                    }
                };

                countDownTimer.start();

            }});

        /* Botón pausar la reproducción */
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer cancels itself on its next tick, and timeRemaining
                // keeps the last tick's value.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    // Anunciar en voz alta la pausa
                    String spk = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spk);
                }
            }});

        /* Botón de retorno 1 clase anterior*/
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the running timer cancel itself and keeps onStop from
                // scheduling a resume while this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    // Anunciar en voz alta el ejercicio anterior
                    String spk = ejercicio0Name;
                    // Speaks the previous exercise's name, ejercicio0Name.
                    ttsManager.initQueue(spk);
                }
                //Inicia la clase anterior
                Intent home = new Intent(P2.this, M1.class);
                // Unlike the timer's onFinish, this uses finish instead of finishAffinity.
                startActivity(home);
                // Eliminar transiciones anteriores
                overridePendingTransition(0, 0);
                // Destruido para que no podamos volver con el botón Atrás
                finish();
            }});
        /* Botón para avanzar a la siguiente clase*/
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    // Anunciar en voz alta el siguiente ejercicio
                    String spk = ejercicioName;
                    // Speaks the same text as the automatic finish does.
                    ttsManager.initQueue(spk);
                }
                //Inicia la clase siguiente para avanzar
                Intent home = new Intent(P2.this, M2.class);
                // Same target as onFinish, but skips the whistle and the progress reset.
                startActivity(home);
                // Eliminar transiciones anteriores
                overridePendingTransition(0, 0);
                // Destruido para que no podamos volver con el botón Atrás
                finish();
            }});

        //Anuncios Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is set up and loaded regardless of subscription; only showing it, in
        // the exit dialog, is gated.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close so a later show has a fresh ad ready.
            public void onAdClosed() {
                // Carga el siguiente intersticial.
                requestNewInterstitial();
            }
        });

        // Inicie la carga del anuncio intersticial.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate, even when the
        // count is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar listener, so a resume also re-announces, restarts the
            // GIF and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count still running is marked for resume. A step the user had already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick. timeRemaining keeps the
            // last tick's value for the resume.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
		// Replaces the default back action: it shows the exit dialog and pauses the count instead
		// of leaving.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
        isPaused = true;
    }

    // Solicite Anuncio Interstitial.
    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner(){
        //Bandeo de Anuncios
        AdRequest req = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only when the monthly subscription flag is false. Both listener callbacks do
        // nothing.
        mBottomBanner.loadAd(req);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }
    // Reanudar el banner de anuncios
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner. The null check guards a layout without
        // that view.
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

    //Anuncio de desactivar OnDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }

    // Dialogo de cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only create an instance
         * and keep no reference.
         */
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons, leaving the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Opens Cl18Act and shows an interstitial only when the monthly flag is false.
                    // It then marks the step canceled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Nothing Show Interstial Ads
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from scheduling a resume for this finishing step.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
}

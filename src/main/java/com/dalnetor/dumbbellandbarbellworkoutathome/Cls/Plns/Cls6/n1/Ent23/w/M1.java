/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from assets, a
 * seconds countdown and a progress bar, and then hands off to the P2 rest activity when time runs
 * out or the right arrow is pressed. Every button and lifecycle callback works through the shared
 * isPaused and isCanceled flags. Each timer tick checks those flags and cancels its own timer, and
 * the continue button builds a fresh timer from timeRemaining. Banner and interstitial ads load
 * only when none of the three subscription flags is stored, and the "voz" and "pito" settings gate
 * the spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Every onTick reads these flags, and the first tick that finds either one true cancels the
     * running timer. Only the continue button clears both, and isCanceled is set only by the
     * arrows and the exit dialog.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds the last millisUntilFinished a running tick recorded, and continue starts its new
     * timer from it. It starts at 0, so a continue pressed before any tick builds a zero-length
     * timer.
     */
    private long timeRemaining = 0; // soll das aktuelle cnt speichern
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart auto-resumes only a
     * countdown the user had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length in seconds. It is multiplied by 1000 for the timer and by 10 as the divisor of the
     * progress percentage.
     */
    private int duration; // Timer dauer


    //String
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * A separate file from the default preferences that hold the "voz" and "pito" sound settings.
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
     * Returns false for a key that was never stored, so a device with no saved subscription gets
     * the ad path.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        boolean mItem = getPreferenceObject().getBoolean(key, false);
        return mItem;
    }

    /**
     * commit writes synchronously and blocks the calling thread until the write is done.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    //elementos layout
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Botón Info de la Clase
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only sets isPaused, so the timer stops at its next tick and
        // stays stopped until continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno23(M1.this);
            }
        });

        //texto de este ejerccicio
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // Asset file name, read in full into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif  = "z11.gif";
        // Sent to DetailActCls as the "video" extra.
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        //empiezo variables ejercicios desactivados
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides five of the exercise indicator images for this routine.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //background
        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Ponemos el nombre del ejercicio
        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //EJERCITATORIO GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. On an IOException the GIF view stays empty and
            // the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        //Aquí ponemos la imagen del ejercicio actual

        ImageView  ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // These are final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //preferencias de sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //leo el tiempo de este ejercicio
        duration = Integer.parseInt("35");

        //settings componentes de la paguina
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        //comprobamos si estamos subscritos
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // If any of the monthly, biyearly or yearly flags is true, the banner is hidden and
            // never loaded. setUpBottomBanner runs only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        // Boton continuar
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved remaining time rather than the full duration. For
                // example, a pause at 12,340 ms gives a new 12.34 s timer.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The previous timer is cancelled so two timers can't tick and both reach
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                        // Actualiza la vista cada 1 segundo
                        // (Miro los milisegundos para mayor precisión y los divido entre mil)
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // This equals millis × 100 / (duration × 1000). With duration 35 the
                        // divisor is 350, so 35,000 ms gives 100 and 17,500 ms gives 50.
                        int percent = (int)(millisUntilFinished / (duration*10));
                        progressBar.setProgress(percent);

                        timeRemaining = millisUntilFinished;
                        } else {
                                // A paused or cancelled timer is discarded for good, and continue
                                // always creates a new one.
                                cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // "voz" defaults to true, so speech plays unless the setting was explicitly turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        // Boton pausa
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);
                }

                // Setting the flag does not stop the timer at once. The next tick, up to 100 ms
                // later, cancels it, and timeRemaining keeps the last value recorded.
                isPaused = true;

            }
        });

        // Boton Flecha Izquierda
        ImageView buttonflechaizq = (ImageView) findViewById(R.id.left);
        buttonflechaizq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sets isCanceled as well, so onStop will not schedule an auto-resume; only
                // continue restarts the countdown.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        // Boton Flecha Derecha
        ImageView buttonflchder = (ImageView) findViewById(R.id.right);
        buttonflchder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags stop the running timer at its next tick before the rest screen opens.
                isPaused = true;
                isCanceled = true;

                //lee el texto del sig ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;

                    ttsManager.initQueue(descanso                   + ejercicio);
                }

                //actividad descanso
                Intent intent = new Intent(M1.this, P2.class);
                // Unlike onCountdownFinish, this path does not call finish(), so this screen stays
                // on the back stack under P2.
                startActivity(intent);

                //si pulso aqui se acaba el cnt del ejercicio y va a descanso
                overridePendingTransition( 0, 0);
            }
        });

        // Boton Cerrar y Finalizar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only pauses. Dismissing the dialog leaves the timer stopped until continue is
                // pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                // Shares this app's Play Store page as plain text through the system chooser.
                String url = "https://play.google.com/store/apps/details?id=" +
                        "com.dalnetor.dumbbellandbarbellworkoutathome" ;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // Configurar ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes its fill drain from the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180f);

        // Configurar CountDownTimer
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts and before any click can happen. Every click
        // handler that speaks dereferences it without a null check.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CountDown
        long millisInFuture = duration*1000;
        // Ticks every 100 ms, but the text shows whole seconds by integer division, so 34,950 ms
        // displays as 34.
        long countDownInterval = 100;

        // The first countdown starts automatically when the screen opens. Its tick logic matches
        // the one the continue button builds.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                // Actualiza la vista cada 1 segundo
                // (Miro los milisegundos para mayor precisión y los divido entre mil)
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Same arithmetic as the continue timer: with duration 35, 3,500 ms left gives 10.
                int percent = (int)(millisUntilFinished / (duration*10));
                progressBar.setProgress(percent);

                timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

        // Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog asks for one.
        requestNewInterstitial();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue handler. It restarts the GIF, builds a timer from timeRemaining
            // and speaks the continue cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for resume. It is cancelled at once instead of
        // waiting for a tick while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // El BackButton
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the exit dialog instead of closing the
        // screen.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // preguntar por salir de la rutina
    private class DialogCerrarRutina {
        /**
         * A new dialog is built on each call. The X and continue buttons only dismiss it and leave
         * the timer paused, while salir leaves the routine.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog, which has the same
            // effect as the X button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    //volver a la lista de clases
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class);
                    startActivity(intent);

                    //Si estas subscrito ,los anuncios no saldran a la hora de cerrar
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        //si pulso aqui se acaba el cnt del ejercicio y sale anuncio
                        mInterstitialAd.show();
                    }
                    // Set before finish() so any tick still pending cancels its timer instead of
                    // updating views.
                    isCanceled = true;

                    // The dialog is dismissed before finish() so it does not outlive its activity
                    // window.
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shared end of both timers. It whistles and speaks if enabled, opens P2 and finishes this
     * screen.
     */
    private void onCountdownFinish() {

        //anccanzamos el progress bar
        progressBar.setProgress(0);

        //Si el pito esta activo suena
        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" setting defaults to true, like "voz".
            SoundPool.playWhistle(getApplicationContext());
        }

        //lee el texto del sig ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String descanso = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            // Announces the rest period followed by the name of the next exercise.
            ttsManager.initQueue(descanso + ejercicio);
        }

        //actividad descanso
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);

        //si pulso aqui se acaba el cnt del ejercicio y va a descanso
        overridePendingTransition( 0, 0);
        // Unlike the right arrow, this path removes this screen from the back stack.
        finish();
    }

    // Configurar Bottom Ad
    private void setUpBottomBanner() {
        // Built on each call, tagged with DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so loading and closing the banner change nothing else on the
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
// Código a ejecutar cuando el anuncio es cerrado
            }
            @Override
            public void onAdLoaded() {
// Código a ejecutar cuando el anuncio se carga
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the lifecycle to the banner so it resumes with the screen. The null check
            // covers a missing view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner refresh while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    // Configurar InterstitialAd Ad
    private void requestNewInterstitial() {
        // A fresh request is built for every load, both at startup and after each ad is closed.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }
}

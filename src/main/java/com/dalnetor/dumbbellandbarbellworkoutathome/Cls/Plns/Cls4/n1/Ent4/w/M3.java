/*
 * Runs one timed exercise step of a workout as an Android screen. It shows the exercise title and
 * its animated GIF from assets, then counts down 20 seconds on a text view and a rotated progress
 * bar. When the count reaches zero it plays a whistle, speaks the next exercise's name and
 * replaces itself with P4. Pause, resume, previous and next controls work through the shared
 * isPaused and isCanceled flags, which make the running timer cancel itself on its next tick,
 * while timeRemaining keeps the last ticked value so a new timer can continue from there. Ads are
 * shown unless a stored subscription flag is set, and onStop and onStart pause and resume a
 * countdown that was running.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.C4N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.DialogInfoClases4Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. It also sets the progress scale: ms / (duration * 10)
     * maps the full duration to 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Every control that leaves or interrupts the exercise sets this flag. The timers read it on
     * each tick and cancel themselves while it is true, so setting it is how this class pauses.
     */
    private boolean isPaused = false;
    /**
     * Set by the previous, next and exit actions. Only the continuar button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Written only from onTick, so it holds the milliseconds left at the last tick, not at the
     * moment of pausing.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart resumes it. A
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    //    Interstitial
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    //    Banderas de la planificación
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**SharedPreferences File*/
    public static final String PREF_FILE= "MyPrfDB";

    private AdView mBottomBanner;

    /**DeviceID*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags live in this separate file, opened with mode 0 (private). The voz and
     * pito settings are read from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Returns false when the key was never stored, so a device with no saved purchase flag counts
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Writes synchronously with commit, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
//        Se declara botón de información
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown through isPaused. Nothing here
                // resumes it, so the user continues with the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno4(M3.this);
                //se muestra el dialogo
            }
        });

        //Banderas de ejercicios
        ejercicioName= getResources().getString(R.string.z38);
        ejercicioDesc= getResources().getString(R.string.Desc_z38);
        ejercicioGif= "z38.gif";
        ejercicioVideo= "8XToAM3I8YE";
        ejercicioNext= getResources().getString(R.string.z39);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//        Se carga y anima el GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory, because GifImageView is given a byte array rather
            // than a stream.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {
            // Si el GIF no se puede leer, la vista queda vacía
        }

//        DetailActCls
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView infoMore = (ImageView) findViewById(R.id.ejer3);
        infoMore.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Set before the new activity starts, so onStop sees the countdown as paused and
                // does not resume it automatically on return.
                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Obtener la instancia de las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 20 seconds. The value feeds both the first timer length (20000 ms) and the
        // progress formula.
        duration = Integer.parseInt("20");

//        Se obtiene el banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

//        Se verifica el suscribe item
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false; // Actualiza el estado para continuar el temporizador
                isCanceled = false;

                // Leer el tiempo restante antes de iniciar el temporizador
                long timeRemainingCopy = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate but starts from the
                // remaining time. For example, paused at 12340 ms, the new run shows 12 and
                // progress 12340 / 200 = 61.
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms gives 100, 10000 ms
                            // gives 50, and anything under 200 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular progreso de 100 a 0
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante actual
                        } else {
                            cancel(); // Cancela el temporizador si está pausado
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // voz defaults to true, so speech is on unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets isPaused. The timer is stopped by its own next onTick, and
                // timeRemaining keeps the value from the tick before that.
                gifImageView.stopAnimation();
                // Pausar el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        // Going back stops the countdown through both flags and announces the current exercise
        // name after the pausa string. It then replaces this screen with P3 without a transition.
        ImageView izquierda= (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pausar el temporizador al regresar
                isCanceled = true; // Actualiza el estado a cancelado
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    voz += ejercicioName;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Desactivar la animación de transición
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Follows the same path as onCountdownFinish but without the whistle: it stops the
        // countdown, announces the next exercise name and replaces this screen with P4.
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pausar el temporizador al avanzar
                isCanceled = true; // Actualiza el estado a cancelado
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    voz += ejercicioNext;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                // Desactivar la animación de transición
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The close icon and the back button share one path. The exit dialog opens and the
        // countdown stays paused until the user presses continuar.
        ImageView atras = (ImageView) findViewById(R.id.buttonClose);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses first, then offers the store link as plain text through a system chooser.
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT,link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views are assigned only here, after the listeners are set but before the first
        // timer starts, because onTick writes to them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotar 180 grados para que vaya desde la parte superior a la inferior
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because onCountdownFinish and the buttons call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInMillis = duration * 1000; // Convertir duration a milisegundos

        // Initial run over the full 20000 ms. On reaching zero, onFinish hands over to
        // onCountdownFinish, which moves to P4.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular progreso de 100 a 0
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante actual
                } else {
                    cancel(); // Cancela el temporizador si está pausado
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



//        Interstitial
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //ads interstitial
        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new load, so a later exit can show a fresh ad. The
        // first load is requested right below.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs after onCreate, when resumeOnStart is still false, so the timer is not
        // started twice.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so resuming after onStop follows the same code,
            // including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resumption. One the
        // user already paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance creates and shows the exit confirmation dialog. The instance itself
     * holds no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context contexto) {
            final  Dialog myDialog = new Dialog(contexto);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) myDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) myDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) myDialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });

            // Leaving starts C4N1E4 and shows the interstitial only when the monthlyId flag is
            // false. It then marks the run cancelled and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C4N1E4.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    myDialog.dismiss();
                    finish();
                }
            });

            // Dismissing leaves isPaused true, so the countdown stays stopped until continuar is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });

            myDialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish. It zeroes the bar, plays the whistle when pito is on
     * (default true), speaks the next exercise, and replaces this screen with P4 without a
     * transition.
     */
    private void onCountdownFinish() {
        // Las acciones que se realizarán cuando el temporizador llegue a 0
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            voz += ejercicioNext;
            ttsManager.initQueue(voz);
        }

        Intent intent = new Intent(this, P4.class);
        startActivity(intent);

        // Desactivar la animación de transición
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner. The
     * listener methods only call their super versions.
     */
    private void setUpBottomBanner() {

        /**AdRequest*/
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner. The null check guards against findViewById
        // having returned null in onCreate.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Loads a new interstitial with the same test-device request used for the banner. The exit
     * dialog's show uses whatever this call has loaded.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses, so leaving takes the
        // dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
}

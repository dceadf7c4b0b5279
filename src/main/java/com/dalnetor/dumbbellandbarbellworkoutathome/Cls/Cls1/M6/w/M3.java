/*
 * Runs one timed exercise screen. It plays an asset GIF and counts down a fixed number of seconds
 * in 100 ms ticks, updating a seconds label and a progress bar. When the count ends it whistles,
 * speaks the next exercise name and moves on to P4. The pause, resume, back, next, close and
 * lifecycle handlers coordinate through the shared isPaused, isCanceled, timeRemaining and
 * resumeOnStart fields. Each running timer reads the flags on its own tick and cancels itself,
 * while resuming builds a fresh timer from timeRemaining. Banner and interstitial ads run only
 * when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Created and first loaded at the end of onCreate; shown only by the close dialog's exit
     * button.
     */
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags live in an app-private file separate from
     * the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a user with no saved flags gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so a later read in this process sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the first timer's length (duration * 1000 ms) and the
     * progress divisor (duration * 10), which maps a full countdown to 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Pause and stop are done with flags. Each running timer checks them on its next 100 ms tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick, used as the start length for a resumed
     * timer. It stays 0 until the first such tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, then consumed by onStart to resume
     * it automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;/** GIF IMAGEN **/

    //Nombre del ejercicio, url Video, descripcion
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Passed as the test device to both banner and interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //Device ID

    /**
     * Confirmation dialog that shows itself as soon as it is constructed; callers discard the
     * instance. Its callers pause the timer first. Dismissing with the close icon, Continue or
     * back leaves it paused until the user presses the resume button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//sin titulo
            dialog.setCancelable(true);// Se puede salir pulsando atras
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exiting opens C1ActM6, shows the interstitial when the monthly flag is
                    // false, and then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), C1ActM6.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // The timer is not cancelled directly; it stops itself on its next tick once
                    // it sees this flag.
                    isCanceled = true; //Detener conteo
                    dialog.dismiss();
                    finish();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// Block landscape
        setContentView(R.layout.activity_clase_ejercicio);

        //Cargar variables con valores
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView toolbarImage = (ImageView) findViewById(R.id.image);
        toolbarImage.setImageResource(R.drawable.clases_01);
        TextView toolbarTitulo = (TextView) findViewById(R.id.titulo);
        toolbarTitulo.setText(ejercicioName);

        /** GIF */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory. On IOException the view stays empty but
            // the countdown still runs.
            byte[] imgBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));//Load gif imag
            gifImageView.setBytes(imgBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        /** FIN GIF */

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView btInfo = (ImageView) findViewById(R.id.ejer3);
        btInfo.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout infoClases = (LinearLayout) findViewById(R.id.info);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is now true, onStop will not set resumeOnStart. On return the
                // GIF restarts in onStart, but the countdown waits for the resume button.
                isPaused = true; // Pausar la cuenta regresiva

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo",titulo );
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /*Usar valores definidos en Settings*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown is fixed at 40 seconds. sharedPref is only read for the "voz" and "pito"
        // switches.
        duration = Integer.parseInt("40"); //Tiempo

        ImageView bDia = (ImageView) findViewById(R.id.buttonInfoClases);
        bDia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar la cuenta regresiva
                new DC1ActM6(M3.this);
            }
        });

        /** INI : SUSCRIPCION. DESBLOQUEAR ANUNCIOS LUEGO DE SUSCRIBIRSE*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); //anuncio
        // A true monthly flag hides the banner without loading it. Any other state loads an ad
        // into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner(); //anuncio
        }
        /** FIN : SUSCRIPCION. DESBLOQUEAR ANUNCIOS LUEGO DE SUSCRIBIRSE*/

// Establecer ImageView
        ImageView imageView = (ImageView) findViewById(R.id.continuar);
        // Resume handler, also triggered from onStart. It cancels the old timer before starting a
        // new one from timeRemaining, so two timers never both update the UI or both reach
        // onCountdownFinish.
        imageView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Establecer el indicador de pausa en falso
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: with duration 40, 30000 ms left
                            // gives 30000 / 400 = 75.
                            int i = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" setting defaults to true, so speech is on unless it has been switched
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageView2 = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag. The running timer cancels on its next tick, keeping
        // timeRemaining from the previous tick.
        imageView2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true; // Establecer el indicador de pausa en verdadero
            }
        });

        // Setting both flags makes the current timer cancel itself. Speaks the current exercise
        // name, then moves to P3 without a transition animation and finishes.
        ImageView btAtras = (ImageView) findViewById(R.id.left);
        btAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; //set pausing
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String entrad = ejercicioName;
                    ttsManager.initQueue(text + entrad);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Same as the previous button, except it announces the next exercise and opens P4.
        ImageView btSiguiente = (ImageView) findViewById(R.id.right);
        btSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; //set pausing
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String entrad = ejercicioNext;
                    ttsManager.initQueue(text + entrad);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Same behaviour as the back key: shows the exit dialog and pauses the countdown.
        ImageView btClose = (ImageView) findViewById(R.id.buttonClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new M3.DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true; //set pausing
            }
        });

        /**
         * Boton compartir
         */
        ImageView btShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing also pauses, so the countdown does not run out while the chooser is open.
        btShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true; // Set pausing
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so that, as progress drops from 100 to 0, the bar empties from the
        // opposite end.
        progressBar.setRotation(180);//Barra de progreso arriba
        textView = (TextView) findViewById(R.id.timer);

        // Text to Speech INI
        ttsManager = new TTSManager();
        ttsManager.init(M3.this);
        // Text to Speech FIN

        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) { // Cuenta regresiva
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText( String.valueOf(millisUntilFinished / 1000));
                    // Establecer el progreso proporcional al tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar timeRemaining
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // INI: Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial closes, another is requested so a loaded ad is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    } //ONCREATE

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, which starts a timer from timeRemaining and
            // speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only acts on a running countdown. It cancels at once instead of waiting for a tick,
        // because ticks may keep arriving while the screen is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new M3.DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true; // pause the countdown
    }

    /**
     * Shared onFinish target of both timers. Progress is zeroed because the last tick can leave
     * the bar above 0. Whistle ("pito") and speech ("voz") both default to on. The screen then
     * hands off to P4 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String entrad = ejercicioNext;
            ttsManager.initQueue(text + entrad);
        }
        startActivity(new Intent(this, P4.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads a banner request with the test device. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the AdView. The null check covers a layout without
        // the banner view.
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

    /**
     * Builds a request with the test device and loads the interstitial. It is called once at
     * startup and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}

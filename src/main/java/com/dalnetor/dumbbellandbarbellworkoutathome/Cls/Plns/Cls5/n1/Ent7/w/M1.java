/*
 * Runs one timed exercise screen in a workout sequence. It loads an animated GIF from assets,
 * shows the exercise title, and counts down a fixed number of seconds with a seconds label and a
 * progress bar. When the count ends it can play a whistle and speak the next exercise's name, then
 * opens P2 and finishes. The pause, continue, skip, close and back handlers coordinate through the
 * shared isPaused and isCanceled flags and timeRemaining: a flagged timer cancels itself on its
 * next tick, and continue builds a new timer from the saved time. Subscription flags in a
 * preferences file decide whether the bottom banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.C5N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.DialogInfoClases5Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Only ejer11 to ejer15 are looked up here, and each is hidden in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds. It also sets the progress divisor, so it must not be zero.
     */
    private int duration;
    /**
     * Set by the info, detail, pause, share, close and back handlers. A running timer that sees it
     * cancels itself, so clearing it alone does not restart counting.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through skip, the left button or the exit dialog. It stops ticks
     * like isPaused does, and only the continue handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the screen. Continue uses it as the new
     * timer's length, and it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * Passed as the test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Test Device

    /**
     * Holds the subscription booleans, separate from the default preferences that hold the voice
     * and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with no saved subscription counts
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String Vivamos) {
        return getPreferenceObject().getBoolean(Vivamos, false);
    }

    public void saveSubscribeItemValueToPref(final String Vivamos, final boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(Vivamos, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parar animación
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog sets only the pause flag. The running timer stops on its
                // next tick, and counting resumes only through the continue button.
                new DialogInfoClases5Nivel1Entreno7(M1.this);
            }
        });

        // Exercise data for this screen: the localized name and description, the asset file name
        // of the GIF, and a video identifier that is passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        // Name of the following exercise, appended to the spoken announcement when this one ends
        // or is skipped.
        ejercicioNext = getResources().getString(R.string.z15);


        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Titulo del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Cargar gif
        InputStream gifStream = null;
        // The whole GIF asset is read into a byte array because GifImageView plays from bytes. If
        // the asset fails to open, the IOException is swallowed, the view stays empty, and the
        // countdown still runs.
        try {
            gifStream = getAssets().open(ejercicioGif);
            byte[] gifByteArray = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        //Información del ejercicio

        final String title = ejercicioName;
        // Final copies let the anonymous listener below capture these values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parar animación
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, desc, gif and video as string extras under
                // those keys.
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        // Default preferences hold the "voz" and "pito" switches, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //pass the value in Activity in seconds
        duration = Integer.parseInt("35");//El primer número es el tiempo en segundos

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden; otherwise the
        // banner is loaded, whatever the biyearly and yearly flags hold.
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

        //Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continuar animación
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Obtener tiempo restante
                long millisRemaining = timeRemaining;

                // Iniciar contador con el tiempo restante
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never tick and call
                    // onCountdownFinish at the same time.
                    countDownTimer.cancel();
                }
                // Starts counting from the saved time. For example, pausing with 12400 ms left
                // gives a 12400 ms timer whose first label reads 12.
                countDownTimer = new CountDownTimer(millisRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Actualizar texto y ProgressBar según el tiempo restante
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10, which is 350 for 35 seconds. So 35000 ms
                            // gives progress 100 and 17500 ms gives 50, a value that falls from
                            // 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Manejar el final del contador
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but before any click can reach this
                // handler.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }

            }
        });

        //Botón Pausa
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parar animación
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // The flag is set after the spoken cue, and the timer stops itself on the tick
                // that follows, within about 100 ms.
                isPaused = true;
            }
        });


        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Building DialogCerrarRutina shows the exit dialog. Unlike the close button, this
                // path also sets isCanceled, and continue clears it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });


        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags stop this countdown before P2 opens, so that onCountdownFinish cannot
                // open P2 a second time. This activity is not finished here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Passing zero for both resources disables the transition animation.
                overridePendingTransition(0, 0);
            }
        });

        //Botón Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón para compartir app en redes
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text message through the system chooser.
                Intent intentshare = new Intent(Intent.ACTION_SEND);
                intentshare.setType("text/plain");
                intentshare.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intentshare, "Share with"));
            }
        });


        // The progress bar and timer label are assigned after the listeners above. Only the timer
        // callbacks use them, and the timers start further down.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the filled part of the bar is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // initialize the TTSManager
        ttsManager = new TTSManager();
        // TTS is initialised before the first timer starts, so the end-of-exercise announcement
        // has a manager.
        ttsManager.init(this);
        //1000 = 1 segundo - 60000=60 segundos
        final long totalTimeInMillis = duration * 1000;//El segundo número debe multiplicarse por 1000 (de 1 segundo a cantida de segundos que desées)

        // Use same code in a counter for displaying the time counted
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Actualizar texto y ProgressBar según el tiempo restante
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how a pause takes effect: the timer stops itself on the first tick
                    // after either flag is set.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Manejar el final del contador
                onCountdownFinish();
            }
        }.start();

        // Inicializar el objeto InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Configurar el id de la unidad de anuncio
        mInterstitialAd.setAdUnitId(
                getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Manejar eventos del anuncio
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Solicitar un nuevo anuncio cuando se cierra el anterior
                requestNewInterstitial();
            }
        });

        // Starts the first interstitial load as soon as the screen opens.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF plays only while the activity is visible. A countdown running when it goes to the
        // background is paused by onStop and resumes here.
        gifImageView.startAnimation();
        // Reuses the continue handler, which restarts from timeRemaining and speaks the continue
        // phrase if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets marked for resume. One the user paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the countdown at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog in place of the default finish, and it pauses the countdown.
        final DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor. The X and Continuar buttons
     * only dismiss it, which leaves the countdown stopped until the user presses continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving the routine returns to the C5N1E7 screen.
                    startActivity(new Intent(getApplicationContext(), C5N1E7.class));


                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown so it doesn't open P2 on top of C5N1E7. The dialog is
                    // then dismissed and this activity finished.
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

    /**
     * Reached only when a timer runs its full length without seeing either flag. It empties the
     * bar, gives the sound and voice cues, and moves to P2.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The "pito" switch controls the whistle, and the "voz" switch controls speech.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(speak);
        }
        //Ir a siguiente actividad
        startActivity(new Intent(this, P2.class));
        overridePendingTransition(0, 0);// <- Sin animación de transisión

        // Finishing means Back from P2 does not return to this completed exercise.
        finish();

    }

    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false.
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
        // The banner's resume, pause and destroy follow the activity's own lifecycle.
        super.onResume();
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
     * Builds a new request for each load, including after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}

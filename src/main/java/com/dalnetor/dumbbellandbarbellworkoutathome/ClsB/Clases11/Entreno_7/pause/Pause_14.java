/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title and
 * looping GIF, and counts down with a seconds readout and a progress bar. At zero it plays a
 * whistle and speaks the name, each by a preference that defaults to on, then opens MainActivity14
 * and calls finishAffinity. Buttons, dialogs and onStop pause it through the shared isPaused and
 * isCanceled flags: the next tick cancels the timer, while timeRemaining keeps the last remainder
 * for the continue button to restart from. Subscription flags in a private preferences file decide
 * whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    /**
     * ejercicioName is spoken when the countdown ends or the right button is used, and
     * ejercicio0Name is spoken by the left button.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;     //sonido
    private TTSManager ttsManager = null;     //voz
    /**
     * Raising this flag does not stop the timer by itself; the next onTick sees it and cancels the
     * timer, so the display freezes on the value from the last running tick.
     */
    private boolean isPaused = false;
    /**
     * Raised by the left, right and exit-dialog paths so that a tick still arriving cancels the
     * timer instead of letting it reach onFinish; continue clears it again.
     */
    private boolean isCanceled = false; // Variable para verificar si el temporizador fue cancelado
    /**
     * Holds the last millisUntilFinished seen by a running tick. Time that passes between that
     * tick and the pause is counted again after continue.
     */
    private long timeRemaining = 0;// Variable para almacenar el tiempo restante
    /**
     * Replaced by a new instance on every continue, so onStop always cancels the current one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running. A pause the user chose before leaving
     * therefore stays in force on return.
     */
    private boolean resumeOnStart = false;

    /**
     * Opened with mode 0, which is Context.MODE_PRIVATE; it holds the subscription flags.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * A key that was never stored reads as false, so an unknown subscription counts as absent and
     * ads stay on.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        SharedPreferences preferences = getPreferenceObject();
        return preferences.getBoolean(subscribeItem, false);
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * commit() writes synchronously and returns whether it succeeded; that result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItem, value);
        editor.commit();
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences preferences =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return preferences.edit();
    }
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in every ad request this activity builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the activity, and with it the timer, being recreated on
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_4);
        ejercicioName = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo="QTMg2_gVyXU";

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);      //Ejercicio Principal

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);  //Mostrar GIF
        // A failed asset read is swallowed, leaving the view without animation; later start and
        // stop calls still run on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageImgBtn = (ImageView) findViewById(R.id.ejer14);
        imageImgBtn.setImageResource(R.drawable.ic_ejercicios);
        imageImgBtn.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final int image = R.drawable.clases_b_15;
        ImageView imImage = (ImageView) findViewById(R.id.image);   //Imagen de fondo
        imImage.setImageResource(image);

        // These final copies exist so the anonymous listener below can capture them as intent
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);    //Abrir Información
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The detail screen covers this one, so onStop follows. Because isPaused is
                // already true, resumeOnStart stays false and the countdown waits for continue.
                isPaused = true; // Pausa el temporizador al abrir la información

                Intent i = new Intent(Pause_14.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }

        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the biyearly and yearly flags hold; otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else{setUpBottomBanner();}       //Ocultar ADS

        TextView textPausa= (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);          //Prepararse

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Duración Pausa
        String headsTime = "60";
        // The duration is in seconds. It sets the start length and also serves as the divisor for
        // the progress value.
        duration = Integer.parseInt(headsTime);
        //Mostrar la progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned half a turn, so it shrinks from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);
        // TTS is initialised here, before any initQueue call from the timers or buttons.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product is widened to long: 60 * 1000 gives 60000 ms.
        long duracionMilisegundos = duration * 1000;

        //Mostrar Dialogo Info Clase
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Nothing in this path clears isPaused, so the countdown stays paused after the
                // dialog until the continue button is pressed.
                isPaused = true; // Pausa el temporizador cuando se abre el cuadro de diálogo
                new DialogInfoClase15(Pause_14.this);

            }
        });

        // Creación del temporizador utilizando CountDownTimer resta que se va actualizando
        countDownTimer = new CountDownTimer(duracionMilisegundos, 100) {
            //Tiempo Restante
            public void onTick(long millisUntilFinished) {
                // A tick arriving after a pause or cancel stops this timer instead of updating the
                // views.
                if (isPaused==false&&isCanceled==false) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // This maps the remainder onto 0 to 100. With duration 60 the divisor is 600,
                    // so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    // Only running ticks record the remainder, so a paused timer never overwrites
                    // it.
                    timeRemaining= millisUntilFinished;
                }else{
                    cancel();
                }
            }

            //Acciones al llegar a cero
            public void onFinish() {
                // Whistle and voice both default to on when their keys were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one that share its
                // affinity. The left and right buttons only finish this one.
                finishAffinity();
            }
        }.start();

        //Cerrar Cuadro
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons that only dismiss the exit dialog leave the countdown paused until
                // the screen's continue button is used.
                new DialogCerrarRutina( Pause_14.this );
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el temporizador cuando se abre el cuadro de diálogo
            }
        });

        //Buton Share
        ImageView imageButtonShare = (ImageView) findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el temporizador al compartir
                // A plain-text share through a chooser. The countdown stays paused after returning
                // from it.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        //Continuar
        ImageView continuar;
        continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The phrase is spoken on every continue, including the automatic one fired from
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_14.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false; // Despausar el temporizador
                isCanceled = false; // Quitar la cancelación del temporizador
                // A new timer is started from the saved remainder rather than resuming the old
                // one, which is cancelled first.
                long tiempoRestante = timeRemaining; // Obtener el tiempo restante al reanudar
                // Cancelling the old instance matters when continue is pressed while it still
                // runs. Without this, two timers would tick and both could reach onFinish and open
                // MainActivity14 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer has the same tick and finish logic as the first. Progress still
                // divides by the full duration, so a timer resumed at 30000 ms continues the bar
                // from 50 instead of refilling it.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused==false&&isCanceled==false) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining= millisUntilFinished;

                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausa;
        pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is raised here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the value from the tick before.
                isPaused = true; // Pausa el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_14.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Ejercicio anterior
        ImageView left;
        left= (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Raising both flags makes any later tick cancel the timer, so it cannot reach
                // onFinish and open MainActivity14 after this screen has moved on.
                isPaused = true; // Pausa el temporizador
                isCanceled = true; // cancela el  temporizador

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish() leaves the activities below in place, unlike the finishAffinity
                // used when the countdown ends.
                finish();
            }
        });
        //Ejercicio siguiente
        ImageView right;
        right= (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true; // Pausa el temporizador
                isCanceled = true; // cancela el  temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //Set the listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh interstitial is requested after each one closes, so the next show() has
                // an ad loading.
                requestNewInterstitial();
            }
        });
        //Request for a new Interstitial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // This replays the continue button, which speaks its phrase when voice is on and
            // restarts the countdown from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resumption. cancel() is called
        // directly because the flag alone would stop the timer only at its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it only opens the exit dialog and
        // pauses.
        new DialogCerrarRutina( Pause_14.this );
        gifImageView.stopAnimation();
        isPaused = true; // Pausa el temporizador cuando se abre el cuadro de diálogo
    }

    /**
     * Called once from onCreate and again after every interstitial close; each request carries the
     * test-device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Start loading
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the exit confirmation at once, and callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog( context);
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be dismissed with back, which, like its close and
            // continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to Clase11ActivityEntreno7. The interstitial is shown only
                    // when the monthly flag is false; the nested biyearly and yearly reads change
                    // nothing.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the timer cancelled means a tick arriving after finish() stops it
                    // rather than opening the next exercise.
                    isCanceled = true; // cancela el  temporizador
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //show ad banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner loads with the test-device id, and its listener callbacks do nothing.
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
        // mBottomBanner is null only if the layout lacks the view. It is paused, resumed and
        // destroyed with the activity even when hidden for subscribers.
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
}

/*
 * Shows a rest screen before the next exercise, with its title, description and looping GIF, and
 * counts down 60 seconds. Every 100 ms the countdown updates a seconds label and a rotated
 * progress bar. The isPaused and isCanceled flags are shared by all button handlers, both timers
 * and the lifecycle methods. Pause-type actions only set a flag; the running timer cancels itself
 * on its next tick and leaves timeRemaining as the resume point. Continue starts a fresh timer
 * from that point. When a timer ends it optionally whistles and speaks, then opens MainActivity21
 * and finishes this activity and the ones beneath it in the task.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Read by the left-arrow handler for its spoken text; it is loaded from the same string
     * resource as ejercicioName.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * True while no countdown should be advancing; the timers check it on every tick, and the
     * continue button only acts while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by arrow or exit; like isPaused, it makes a running timer cancel
     * itself on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; a resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a live countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item_id){
        // Returns false when the key has never been stored, so a missing purchase record counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(item_id, false);
    }
    public void saveSubscribeItemValueToPref(String item_id,boolean subscribe){
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // ignored.
        getPreferenceEditObject().putBoolean(item_id,subscribe).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotating the device does not recreate the activity and its
        // running countdown.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_11);
        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The name is resolved against the root of the app's assets folder.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el GIF no se puede cargar, se ignora
        }

        ImageView circleIcon = (ImageView) findViewById(R.id.ejer21);
        circleIcon.setImageResource(R.drawable.ic_ejercicios);
        circleIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the countdown before opening the detail screen. On return
        // the countdown stays paused, because onStop only sets resumeOnStart for a live countdown,
        // so the user must press continue.
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // biyearly and yearly flags hold; when it is false an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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

        TextView textPrepara= (TextView) findViewById(R.id.textPausa);
        textPrepara.setText(R.string.preparate);

        // Holds the user settings "pito" (whistle) and "voz" (voice), both treated as on when
        // absent. These are the default preferences, not the MyPrfDB file used for subscriptions.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds. The progress formula also uses it as a divisor, so it must stay
        // non-zero.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Gira el ProgressBar 180 grados
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TTSManager
        ttsManager = new TTSManager();
        // The speech engine is started here, well before the first announcement at the end of the
        // countdown.
        ttsManager.init(this);

        // Converts seconds to milliseconds: 60 * 1000 = 60000. The int product is then widened to
        // long.
        final long duration_ = duration * 1000;

        final ImageView buttonInfo= (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_21.this );
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(duration_, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 42999 ms shows "42".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 600, giving the share of the full rest in
                    // hundredths: 60000 ms gives 100, 30000 gives 50, 42300 gives 70.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el contador está en pausa o cancelado, cancelamos el temporizador
                    cancel();
                }
            }

            // Reached only if no tick cancelled the timer, so a pause or exit never triggers the
            // next screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Obtener el texto que deseas reproducir
                    String textToSpeak = ejercicioName;
                    // Llamar al método initQueue para reproducir el texto
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                // Iniciar la siguiente actividad
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Removes this activity and those below it in the task, so Back from the next
                // exercise cannot return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens before the flag is set; the countdown still stops at its next
                // tick while the dialog is showing.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btn_share= (ImageView) findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before leaving for the share chooser; like the info button, it does not
                // resume on return.
                isPaused = true;

                Intent message = new Intent(Intent.ACTION_SEND);
                message.setType("text/plain");
                message.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(message,"Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Si el contador ya está en marcha, no se inicia otro
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String textoVoz = resources.getString(R.string.sn_weiter);

                    ttsManager.initQueue(textoVoz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Must be cleared along with isPaused, or the new timer would cancel itself on its
                // first tick.
                isCanceled = false; // Establecer isCanceled en false nuevamente para reiniciar el contador
                // Snapshot of the last tick. A pause at 42300 ms gives a 42300 ms timer whose
                // progress continues from 70.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // Stops the previous timer outright. Because isPaused is now false, an old
                    // timer that had not yet ticked would otherwise keep running beside the new
                    // one.
                    countDownTimer.cancel();
                }
                // The same tick and finish logic as the first timer. Progress still divides by the
                // full duration, so the bar does not restart at 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el contador está en pausa o cancelado, cancelamos el temporizador
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            // Obtener el texto que deseas reproducir
                            String textToSpeak = ejercicioName;
                            // Llamar al método initQueue para reproducir el texto
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);

                        // Iniciar la siguiente actividad
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; its next onTick sees the flag and cancels
                // itself, keeping timeRemaining from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String textoVoz = resources.getString(R.string.sn_pause);

                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels on its next tick instead of reaching
                // onFinish after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Obtener el texto que deseas reproducir
                    String textToSpeak = ejercicio0Name;
                    // Llamar al método initQueue para reproducir el texto
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this closes only this activity, not the ones beneath it.
                finish();
            }
        });

        // Skips the rest of the pause and goes straight to the exercise that would follow the
        // countdown.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Obtener el texto que deseas reproducir
                    String textToSpeak = ejercicioName;
                    // Llamar al método initQueue para reproducir el texto
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Comenzar a animar el GIF
        gifImageView.startAnimation();
        // Cleared first so that later starts do not resume again unless onStop sets it anew.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which only acts because onStop set isPaused to true. It
            // also speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resuming; one the user had paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because ticks may not be handled
            // while stopped.
            countDownTimer.cancel();
        }
        // Detener la animación cuando la actividad se detenga
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour: the user is asked before leaving, and the countdown
        // is paused meanwhile.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }//onBackPressed Close

    /**
     * The constructor builds and shows the dialog; the object keeps no state of its own and is not
     * stored by callers.
     */
    private class DialogCerrarRutina  {

        private DialogCerrarRutina(Context context ) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog like the close icon. In each of these
            // cases the countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            // Clears the window background so that only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bcerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button irSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button irContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bcerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            irSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the paused timer from being resumed through the flags before the
                    // activity finishes and the workout overview opens.
                    isCanceled = true;
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno3.class));
                }
            });

            irContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device for the ad library.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            { }
            @Override
            public void onAdClosed() {}
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner view even when it was hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's work while the activity is not in the foreground.
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}

/*
 * Runs one timed exercise screen of a workout. It shows an animated GIF and a title, counts down a
 * fixed 40 seconds in a text view and a progress bar, and at zero can whistle and speak before
 * moving on to P4. Pausing works through the shared isPaused and isCanceled flags: the running
 * timer checks them on each tick and cancels itself. Resuming builds a new timer from the
 * timeRemaining value the last tick stored, and onStop and onStart use resumeOnStart to stop and
 * restart a running count when the screen leaves and returns. Subscription flags in a private
 * preference file decide whether a bottom banner and an interstitial ad are shown, while the voice
 * and whistle choices come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown state is kept in fields so that the click handlers, both timer instances and the
 * lifecycle callbacks read and write the same values.
 */
public class M3 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds the subscription flags; the mode 0 passed in
     * the helpers below is private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is multiplied by 1000 to start the first timer and by 10 to
     * scale the progress value.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions and by navigation; a running timer cancels
     * itself on its next tick once this flag or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another activity or exiting through the dialog, and cleared again only
     * by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0, so resuming before
     * any tick has stored a value creates a timer of 0 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so that onStart restarts it without user
     * action.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno17(M3.this);

            }
        });

        // The exercise shown and the one announced as next are fixed for this screen;
        // ejercicioNext is spoken before moving on to P4.
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc= getResources().getString(R.string.Desc_z23);
        ejercicioGif= "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z59);;

        // Hides slots 11 to 15 of the shared layout on this screen.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array before the animation starts; if the
        // asset can't be opened, the IOException is caught with no further action.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies let the anonymous listener below capture the values for the detail
        // screen's extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        // Pauses before opening the detail screen. Because isPaused is then true, onStop won't set
        // resumeOnStart, so the count stays paused on return until continue is pressed.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(M3.this, DetailActCls.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        // The voice and whistle options live in the default preferences, a different store from
        // PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 40 seconds, so the first timer gets 40 * 1000 = 40000 ms.
        String countdownValue = "40";
        duration = Integer.parseInt(countdownValue);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true and is set up only when that flag
        // is false; the inner biyearly and yearly checks lead to the same hidden state.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reanudar el ejercicio

                gifImageView.startAnimation();
                isPaused = false;

                isCanceled = false; // Restaurar el valor de la variable de estado

                // Reiniciar el CountdownTimer con el tiempo restante
                long timeRemaining = M3.this.timeRemaining;

                // Any earlier timer is cancelled and a fresh one starts from the last remaining
                // time recorded by a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but the field must be written through
                // M3.this because the local timeRemaining above shadows it.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50, and anything under 400 ms gives 0; the scale is the same
                            // after a resume because duration never changes.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M3.this.timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el CountdownTimer si el valor de la variable de estado ha cambiado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Código que se ejecutará cuando el contador llegue a 0
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume prompt only when voice is enabled, which is the default when
                // the key is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_countdown = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_countdown);
                }
            }
        });

        // Pause only raises the flag, so the running timer stops at its next tick and
        // timeRemaining keeps the last value shown.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        // Moves back to P3. The spoken text joins the pausa string with this screen's own exercise
        // name, and isCanceled makes any tick still delivered cancel the timer instead of updating
        // views.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CÃ³digo para ir a la actividad anterior

                isPaused = true;
                isCanceled = true; // Establecer el valor de la variable de estado antes de cambiar de actividad

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(text + next);
                }

                // Desactivar la animaciÃ³n de transiciÃ³n de actividad
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactivar animaciÃ³n de entrada y salida de la actividad

                finish(); // Finalizar la actividad actual
            }
        });

        // Skips ahead to P4, the same target as when the count runs out, but without the whistle.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Código para ir a la actividad siguiente

                isPaused = true;
                isCanceled = true; // Establecer el valor de la variable de estado antes de cambiar de actividad

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                // Desactivar la animación de transición de actividad
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactivar animación de entrada y salida de la actividad

                finish(); // Finalizar la actividad actual
            }
        });

        // The dialog shows itself from its constructor, so the returned object isn't otherwise
        // needed; the count is paused while the dialog is open.
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir  = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares fixed plain text through the system chooser; the count is paused first
                // and resumes only through continue.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String mensajeCompartir = "";

                mensajeCompartir ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sendIntent.putExtra(Intent.EXTRA_TEXT, mensajeCompartir);
                sendIntent.setType("text/plain");

                //Aqui el menu para elegir donde compartir
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // progressBar, textView and ttsManager are assigned here, after the listeners above that
        // use them; this works because clicks can only arrive after onCreate returns.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180 degree rotation flips which end the decreasing progress shrinks toward.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el CountdownTimer con el tiempo total
        long duracion = duration * 1000;
        // The first timer runs from the full 40000 ms. Its tick body matches the resume timer's,
        // so a change to one has to be made to both.
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar el CountdownTimer si el valor de la variable de estado ha cambiado
                }
            }

                @Override
                public void onFinish() {
                    // Código que se ejecutará cuando el contador llegue a 0
                    onCountdownFinish();
                }
            }.

            start();

        // The interstitial uses the application context and is loaded here; onAdClosed requests a
        // new one so that a loaded ad is ready for the next show call.
        mInterstitialAd = new

                InterstitialAd (

                getApplicationContext());
                mInterstitialAd.setAdUnitId(

                getResources().

                getString(R.string.interstitial_ad_unit_id));

        boolean interstitialLoaded = mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * onStart also runs right after onCreate, when resumeOnStart is still false, so only the GIF
     * restart applies. After an onStop that interrupted a running count, the programmatic click on
     * continue rebuilds the timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Cancels the timer directly instead of waiting for a tick and records that the count was
     * running; a count the user had already paused stays paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close dialog instead of leaving. super isn't called, so the activity stays
     * until the dialog's exit button finishes it.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina cerrarRutinaDialog = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish of either timer. The whistle and voice both default to on when
     * their keys are absent.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // Reproducir pito si estÃ¡ activado
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn_countdown = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(sn_countdown + next);
        }

        // Ir a la prÃ³xima actividad
        Intent intent = new Intent(this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Desactivar animaciÃ³n de entrada y salida de la actividad

        finish(); // Finalizar la actividad actual
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }
    /**
     * The banner follows the activity lifecycle here and in onPause and onDestroy; the null checks
     * cover the field being assigned only in onCreate.
     */
    @Override
    public void onResume() {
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
     * Builds, wires and shows the close dialog entirely in its constructor. The close icon and the
     * continue button only dismiss it and leave isPaused true, so the count stays stopped until
     * the screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView exit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the workout overview and shows the interstitial only when the monthly flag is
            // false, then sets isCanceled and finishes this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    isCanceled = true;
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

    /**
     * Called from onCreate and after each interstitial closes, with the same test-device setting
     * as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}

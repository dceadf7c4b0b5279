/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, counts down 30 seconds on a text label and a rotated progress bar, and
 * at zero may whistle and speak the title before opening M6 and clearing the task stack. The
 * pause, info, detail, share, close and back actions set isPaused, which the running
 * CountDownTimer checks on each 100 ms tick to cancel itself. The continue button then builds a
 * fresh timer from timeRemaining. The arrow buttons also set isCanceled and jump to M5 or M6
 * without the finish sound. onStop and onStart reuse the same flags to halt the count while the
 * screen is hidden and resume it on return, and subscription flags from the MyPrfDB file decide
 * whether ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    private GifImageView gifImageView;

    // id devices test
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription key that was never written, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    // Cuenta Atras
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    // Configuracion
    private SharedPreferences sharedPref;

    // Texto a Voz
    private TTSManager ttsManager = null;

    // Para pausar cuenta atras
    private boolean isPaused = false;
    private boolean isCanceled = false; // Para cancelarla y que no suene
    /**
     * Milliseconds left as of the last tick that was not cancelled; the continue button restarts
     * the count from this value, so a pause loses at most one 100 ms step.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart knows to resume it; a
     * count the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    // Publicidad
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    // DATOS BASE
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait, so rotation never recreates the activity and restarts
        // the countdown from 30.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only the pause flag is set here; the count stays stopped after the dialog until
                // the continue button is pressed.
                new DialogInfoClases5Nivel3Entreno7(P6.this);
            }
        });


        // These values feed the title, the detail screen extras and the speech at the end of the
        // count; ejercicio0Name is spoken only when moving back to M5.
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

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

        // Datos
        TextView texto = (TextView) findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        // Tipo de ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Cargar el GIF
        try {
            // The GIF is read whole into memory from the assets folder by file name and handed to
            // the view as bytes before the animation starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Cargar la imagen DISTRIBUIDO por NIVEL o CLASE
        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_05);

        // INFO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout img = findViewById(R.id.info);
        img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Opening the detail screen pauses the count, and onStop will not arm
                // resumeOnStart because isPaused is already true, so the user must press continue
                // on return.
                isPaused = true;

                Intent i = new Intent(P6.this, DetailActCls.class);

                // Titulo
                i.putExtra("titulo", title);

                // Descripcion
                i.putExtra("desc",desc);

                // GIF
                i.putExtra("gif", gif);

                // Video
                i.putExtra("video", video);

                startActivity(i);

            }

        });

        // PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and otherwise the banner ad is requested.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Configuracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // CUENTA ATRAS
        // Duracion
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Invertir sentido de la barra
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Texto a Voz
        ttsManager = new TTSManager();
        // The speech engine is created once here and shared by the finish, pause, continue and
        // arrow actions.
        ttsManager.init(P6.this);

        long durSeg = duration * 1000;

        // Ticks every 100 ms; the label shows whole seconds, e.g. 15400 ms left gives 15400 / 1000
        // = 15.
        countDownTimer = new CountDownTimer(durSeg, 100) {

            // El 100 indica que en cada intervalo va a pasar 0.1 segundo (100 Millis)

            public void onTick(long millisUntilFinished) {

                // Pausing and leaving only set the flags, so the timer checks them on each 100 ms
                // tick and cancels itself; a cancelled timer never reaches onFinish, so no
                // whistle, speech or screen change follows.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time to a 0–100 scale: 30000 / 300 = 100 at the start, 15000
                    // / 300 = 50 halfway, and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }

            }

            public void onFinish() {

                // Sonar el pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }

                progressBar.setProgress(0); // Poner en 0 la barra (para no verla parpadear)

                // M6 is started before finishAffinity so the next exercise becomes the only screen
                // left in this task.
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);

                // Quitar animacion
                overridePendingTransition(0, 0);

                // Unlike the arrow buttons, which call finish, this clears every activity of this
                // task's affinity below the current one as well.
                finishAffinity();

            }
        }.start();


        // CERRAR RUTINA
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog constructor shows itself; the count is paused at the same time so it
                // cannot reach zero while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the count before the chooser covers the screen, so the count does
                // not run out while the user is away.
                isPaused = true;

                // Link de la APP en PS / SHARE APP
                String linkApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, linkApp);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String contNombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contNombre);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Both flags are cleared so the new timer's ticks are not cancelled at once,
                // including after an arrow press had set isCanceled.
                isCanceled = false;

                // Reanudar desde el tiempo restante
                if (countDownTimer != null) {
                    // The old timer is cancelled before a new one replaces it, so two timers never
                    // update the label and bar at the same time.
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time but keeps dividing by the
                // original duration, so the bar continues from where it stopped, e.g. 12000 ms
                // left resumes at 12000 / 300 = 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // El 100 indica que en cada intervalo va a pasar 0.1 segundo (100 Millis)

                    public void onTick(long millisUntilFinished) {

                        // Same pause and cancel check as the first timer, so pausing again after a
                        // resume still stops this timer on its next tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }

                    }

                    public void onFinish() {

                        // TTS
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }

                        progressBar.setProgress(0); // Poner en 0 la barra (para no verla parpadear)

                        Intent i = new Intent(P6.this, M6.class);
                        startActivity(i);

                        // Quitar animacion
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();

            }

        });

        // PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer is not cancelled here directly; it cancels itself on its next tick,
                // and timeRemaining keeps the last value for the continue button.
                isPaused = true; // Para que deje de contar

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cont);
                }

            }

        });

        // DESPLAZARSE ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting isCanceled as well keeps onStop from arming resumeOnStart as this screen
                // goes to the background, and the cancelled timer never plays the whistle or
                // speech.
                isPaused = true; // Para que deje de contar
                isCanceled = true; // Para cancelarla y que no suene

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the previous exercise, read from the z39 string, before
                    // M5 opens.
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Pantalla anterior
                Intent i = new Intent(P6.this, M5.class);
                startActivity(i);

                //Quitar animacion
                overridePendingTransition(0, 0);

                finish();
            }

        });

        // DESPLAZARSE
        ImageView right = (ImageView) findViewById(R.id.right);

        // Skips ahead to M6 the same way the count's finish does, but only finishes this activity
        // instead of clearing the stack, and plays no whistle.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true; // Para que deje de contar
                isCanceled = true; // Para cancelarla y que no suene

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }

                // Pantalla siguiente
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);

                //Quitar animacion
                overridePendingTransition(0, 0);

                finish();
            }

        });

        // FULL BANNER
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; the listener below requests a new ad each time one
        // is closed, so a later exit can show a loaded ad.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load request, so an ad may be ready by the time the user exits through the close
        // dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it also clears both flags,
            // speaks the continue phrase when voice is on, and builds a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is interrupted and marked for resume; a count
        // already paused by the user or cancelled by navigation is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the count and shows the close confirmation
        // instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Both ad requests mark DEVICE_ID as a test device, and the same builder setup is used for
        // the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

    private void setUpBottomBanner() {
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
        super.onResume();

        // The banner gets lifecycle calls even when it was hidden for subscribers, because the
        // view is always found in onCreate.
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
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep the
     * reference only to trigger this, and pause the count themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog, which leaves the
            // count paused just like the close icon and the continue button do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Limpiar la Pila
                    finishAffinity();

                    // Pantalla siguiente
                    Intent i = new Intent(getApplicationContext(), C5N3E7.class);
                    startActivity(i);

                    // As with the banner, only the monthly flag matters: the interstitial shows
                    // only when it is false, whether or not an ad has finished loading.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the count as cancelled so onStop does not arm a resume and any pending
                    // tick cancels the timer.
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not restart the count; the user still has to press
                    // the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}

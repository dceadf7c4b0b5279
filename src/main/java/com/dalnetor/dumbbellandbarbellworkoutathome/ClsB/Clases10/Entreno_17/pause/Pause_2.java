/*
 * Runs a timed rest before the next exercise. It loops the exercise GIF and counts down with a
 * number and a progress bar. When time runs out it plays a whistle and speaks the exercise name as
 * the user's settings allow, then opens MainActivity2. Every button, lifecycle callback and timer
 * tick works through the shared isPaused and isCanceled flags and timeRemaining, so a pause takes
 * hold on the next tick and Continue builds a new timer from the saved remainder. Banner and
 * interstitial ads are loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Loaded once from an asset in onCreate, then started and stopped together with the countdown
     * by the buttons, onStart and onStop.
     */
    private GifImageView gifImageView;

    /**
     * Name spoken by the Previous button; the name, description, GIF and video fields below
     * describe the exercise that follows this rest and are passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Rest length in seconds. The timer total (duration * 1000) and the progress divisor (duration
     * * 10) both come from it, so the bar always starts at 100 whatever the value.
     */
    private int duration;

    // Boolean para pausar/continuar la cuenta regresiva.
    private boolean isPaused = false;

    // Boolean para cancelar la cuenta regresiva.
    private boolean isCanceled = false;

    // Variable para guardar el tiempo restante cuando la cuenta regresiva está pausada.
    private long timeRemaining = 0;
    /**
     * Replaced by a fresh instance each time Continue is pressed, with the old one cancelled first
     * so two timers do not run at once.
     */
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had paused stays paused after coming back.
     */
    private boolean resumeOnStart = false;

    private android.widget.ProgressBar progressBar;
    /**
     * Default preferences holding the "pito" key that gates the whistle and the "voz" key that
     * gates speech; both are read with default true, so sound plays when the keys were never set.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Private (mode 0) preference file where subscription flags are stored as booleans keyed by
     * SKU.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    // Función para obtener las preferencias a través del nombre de archivo.
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Función para editar el archivo de preferencias a través de su nombre.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Función para obtener el valor booleano actual del artículo suscrito desde las preferencias.
    public boolean getSubscribeItemValueFromPref(String sku) {
        // A key that was never written reads as false, so a user with no stored purchase is
        // treated as unsubscribed and sees ads.
        return getPreferenceObject().getBoolean(sku, false);
    }

    // Función para guardar el valor actual del producto suscrito en las preferencias.
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloqueo la orientación
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        //datos del ejercicio
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        ejercicioName = getResources().getString(R.string.barra_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_6);
        ejercicioGif = "barra_m9_6.gif";
        ejercicioVideo = "r8hVOsK1aas";

        //titulo
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //cargo el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the screen
        // carries on without animation; startAnimation is only reached after the bytes were set.
        try
        {
            // Abre el archivo GIF de los assets como flujo
            InputStream gifInputStream = getAssets().open(ejercicioGif);

            // Lee la secuencia en una matriz de bytes
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);

            // Despues asignas el
            // gif bruto para la vista que reproducirá en círculo
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex)
        {
        }

        final ImageView info = (ImageView) findViewById(R.id.ejer2);
        info.setImageResource(R.drawable.ic_ejercicios);

       // imagen ejercicios cambiar color
        info.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        //se llama a la actividad ver detalles
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info area pauses the countdown and GIF, then opens DetailActCls with the
        // title, description, GIF asset name and video id. Because isPaused is already true when
        // onStop runs, resumeOnStart stays false and the user must press Continue after returning.
        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //para la animacion y pausa el contador
                gifImageView.stopAnimation();
                isPaused = true;

                Intent SiguienteActividad = new Intent(Pause_2.this, DetailActCls.class);

                SiguienteActividad.putExtra("titulo", titulo);
                SiguienteActividad.putExtra("desc", desc);
                SiguienteActividad.putExtra("gif", gif);
                SiguienteActividad.putExtra("video", video);

                startActivity(SiguienteActividad);


            }
        });

        //anuncio banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden and the nested
        // checks just set GONE again; when it is false the banner is requested whatever the
        // biyearly and yearly flags hold.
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

        //textoactual
        TextView textoActual = (TextView) findViewById(R.id.textPausa);
        textoActual.setText(R.string.preparate);

        // Preferencias del usuario y duración de la pausa en segundos.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "10", so the rest lasts 10 seconds and millis below is 10 000.
        duration = Integer.parseInt(("10"));

        // Barra de progreso girada para que se vacíe en sentido contrario.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty toward the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);

        // Vista para mostrar el tiempo restante.
        textView = (TextView) findViewById(R.id.timer);

        //voz sintesis
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millis = duration * 1000;

        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        // The help icon pauses the countdown and GIF and builds a DialogInfoSuperSet with this
        // activity as context; the countdown stays paused until Continue is pressed.
        info1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                //para la animacion y pausa el contador

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet miAlerta = new DialogInfoSuperSet(Pause_2.this);
            }
        });

        // Creación y configuración de la cuenta regresiva, usando la clase CountDownTimer propia de la APP, NO la de ANDROID.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millis, 100) {
            // While neither flag is set, each tick shows whole seconds left and a 0 to 100
            // progress value. For example, at 7 300 ms the label reads 7 (7300 / 1000, truncated)
            // and the bar gets 7300 / (10 * 10) = 73, while in the final second the label reads 0.
            // Once either flag is set, the timer cancels itself and leaves timeRemaining at the
            // last value shown.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // mostrar el tiempo
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    //Calcular el progreso

                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // actualiza la barra
                    progressBar.setProgress(progress);

                    // Saved so that Continue, and onStart through it, restart from this point
                    // instead of the full rest.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Whistle and speech are each gated by their own preference. The bar is cleared,
            // MainActivity2 opens with no transition animation, and finishAffinity closes this
            // activity along with those below it in the task that share its affinity, so Back from
            // the next screen does not return here.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String charText = ejercicioName;
                    ttsManager.initQueue(charText);
                }
                progressBar.setProgress(0);

                Intent SiguienteActividad = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(SiguienteActividad);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Close asks for confirmation through DialogCerrarRutina and pauses the countdown;
        // dismissing the dialog leaves it paused until Continue is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();

                // pausa el contador
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and GIF first, then opens the system chooser with a
        // plain-text store link.
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //para la animacion y pausa el contador
                gifImageView.stopAnimation();
                isPaused = true;

                // Muestra el diálogo de compartir.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Botón Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue speaks the sn_weiter string when speech is on, restarts the GIF, clears both
        // flags and replaces the timer with one that runs for timeRemaining. onStart triggers this
        // through performClick, so an automatic resume speaks the prompt too.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //acciones al presionar el boton;
                if (sharedPref.getBoolean("voz", true)) {
                    String charText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(charText);
                }

                //reanuda la animacion y el contador
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Una nueva cuenta atrás continuará desde el último tiempo transcurrido.

                long pause = timeRemaining;

                // Without this cancel the previous timer could keep running next to the new one
                // and reach its own onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement repeats the original tick and finish logic but starts from the
                // saved remainder. The divisor is still duration * 10, so with 4 200 ms left the
                // bar resumes at 42 rather than refilling to 100.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(pause, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            // Mostrar el tiempo.
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

                            // Calcular el progreso

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            //Actualizar la barra de progreso.
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String charText = ejercicioName;
                            ttsManager.initQueue(charText);
                        }

                        progressBar.setProgress(0);

                        Intent SiguienteActividad = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(SiguienteActividad);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only raises the flag; the running timer sees it on its next tick and cancels
        // itself, keeping timeRemaining for Continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //para la animacion y pausa el contador
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String charText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(charText);

                }
            }
        });

        // Botón Anterior Ejercicios.
        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Setting both flags makes the running timer stop on its next tick instead of
                // counting on after this screen is left. Previous then speaks the earlier exercise
                // name when speech is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String charText = ejercicio0Name;
                    ttsManager.initQueue(charText);
                }

                // Unlike onFinish, plain finish() is used here, so activities below this one in
                // the task stay in place.
                Intent SiguienteActividad = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(SiguienteActividad);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Botón Siguiente Ejercicios
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Skips the rest: the timer is stopped the same way as for Previous, and
                // MainActivity2 opens straight away after the upcoming exercise name is spoken.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String charText = ejercicioName;
                    ttsManager.initQueue(charText);
                }

                Intent SiguienteActividad = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(SiguienteActividad);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded up front so the exit dialog can show it; the listener reloads
        // it after each close so a later show has content.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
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
        // Reanudar la animación del gif.
        gifImageView.startAnimation();
        // resumeOnStart is true only if onStop interrupted a running countdown; clicking Continue
        // restores it from timeRemaining. The GIF restarts on every start, even while the
        // countdown stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for resume and stopped, here by cancelling the timer
        // directly rather than on its next tick; one already paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener la animación del gif.
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave right away; it opens the same confirmation dialog as the close icon and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        // pausa contador
        isPaused = true;
    }

    // Diálogo para cerrar la rutina.
    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancelable dialog with no title and a transparent background; its
         * close and continue buttons only dismiss it, leaving the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit opens Clase10ActivityEntreno17 and shows the interstitial only when the monthly
            // flag is false, since the nested checks hold no statements. It then sets isCanceled
            // and finishes this activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting this flag stops the countdown on its next tick, after
                    // Clase10ActivityEntreno17 has been started, and the screen is then finished.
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
     * Load the Interstitial Ad.
     */
    private void requestNewInterstitial() {
        // Each ad request built in this class, banner or interstitial, registers DEVICE_ID as a
        // test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Setup the Bottom Banner Ad.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_2.DEVICE_ID)
                .build();

        // The banner is loaded only from onCreate, when the monthly flag is false; both listener
        // callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /**
     * Estado de reanudación del adView
     */
    @Override
    public void onResume() {
        // The banner follows the activity lifecycle, resumed here, paused in onPause and destroyed
        // in onDestroy; each call is guarded by a null check on mBottomBanner.
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausar AdView State
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destruir AdView State
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}

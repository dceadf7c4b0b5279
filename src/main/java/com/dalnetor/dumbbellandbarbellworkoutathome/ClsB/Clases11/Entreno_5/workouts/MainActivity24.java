/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from the assets, counts a fixed number of seconds down on a circular progress bar and a
 * text timer, and gives spoken or whistle cues according to the "voz" and "pito" preference flags.
 * Two flags, isPaused and isCanceled, are shared by every button handler and the timer callbacks:
 * buttons set them, and the next tick cancels the timer, which keeps the last remaining time so
 * the continue button can start a fresh timer from there. Subscription flags in a private
 * preference file decide whether the bottom banner loads and whether the interstitial shows on
 * exit. The screen is left either through the left arrow to the pause screen or through the close
 * dialog to the routine list.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Test-device identifier added to both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref; //boleano de preferencias
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; the continue
     * button builds its new timer from this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * Set when leaving the exercise, by the left arrow or the exit button of the close dialog;
     * like isPaused it makes the next tick cancel the timer, and only the continue button clears
     * it.
     */
    private boolean isCanceled;

    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by each button that interrupts the exercise; the running timer checks it on every tick
     * and cancels itself, so the countdown stops on its next tick rather than at the moment of the
     * click.
     */
    private boolean isPaused = false;

    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that was never saved, so a user with no stored flag counts as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {

        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously and returns only after the value has been written.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps a rotation from recreating the activity, which would run onCreate
        // again and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name, description, asset file and video id are fixed here and reused by the title,
        // the info screen extras and the spoken cue on leaving.
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_16);

        // The whole GIF asset is read into memory as bytes, because the view is fed a byte array
        // rather than a stream.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Read the GIF as a byte array
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The anonymous listener below can capture only final or effectively final locals, hence
        // these copies.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the four exercise values as extras; setting isPaused stops
        // the countdown at its next tick so time does not run while the details are open.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;

                Context context = MainActivity24.this;
                Intent intent = new Intent(MainActivity24.this, (DetailActCls.class));
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                MainActivity24.this.startActivity(intent);
            }
        });

        //poner imagen snap
        ImageView imageView = (ImageView) findViewById(R.id.ejer24);
        imageView.setImageResource(R.drawable.ic_tool_8);

        //poner boleano de preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it gives both the total milliseconds of the first timer and
        // the divisor of the progress formula.
        duration = Integer.parseInt("35");

        //poner imagen mancuerda
        final ImageView imageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Constructing DialogInfoClase16 is all this handler does with it; the countdown pauses at
        // its next tick.
        imageViewInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;
                DialogInfoClase16 cdd = new DialogInfoClase16(MainActivity24.this); // En vez de this poner el nombre de la clase.
            }
        });

        /************************************ Suscribe **************************************/
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch: when it is true the banner is hidden whatever
        // the nested biyearly and yearly checks return, and when it is false the banner is
        // requested.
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

        /** seguir botoncito de continuar **/

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Clearing both flags before building the new timer matters, because its first tick would
        // otherwise cancel it at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;  // Reset the isCanceled flag

                // This resumes from the last remaining time that a tick stored. The earlier timer
                // is cancelled first if it still runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {  // Check the isCanceled flag
                            // Este código se ejecuta cada 100ª si estamos en 100 ms después, la cuenta atrás iba a 1 seg.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining share in percent: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 gives 50, and 349 gives
                            // 0 by integer division.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();  // Cancel the countdown timer
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice flag defaults to true, so the cue is spoken unless the user has saved
                // it as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //poner imagen pause
        final ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer cancels itself on its next tick and leaves
        // timeRemaining at the last value for the continue button.
        imageViewPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pauses = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauses);
                }
                isPaused = true;
            }
        });


        /** INICIO DEL CARDHEADER **/

        //poner imagen fecha izquierda
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        // Ends this exercise and moves to the pause screen; isCanceled is set along with isPaused
        // so any tick that still runs cancels the timer.
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;  // Set the isCanceled flag

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;

                    // The spoken text is the pause string directly followed by the exercise name,
                    // with no separator added here.
                    String texto = pausa + nombre;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                MainActivity24.this.startActivity(intent);
                // Passing 0 for both animations switches to the pause screen without a transition,
                // and finish removes this screen from the back stack.
                MainActivity24.this.overridePendingTransition(0, 0);
                MainActivity24.this.finish();
            }
        });

        //poner imagen fecha derecha invisible
        ImageView derecha = (ImageView) findViewById(R.id.right);
        // No next exercise is reachable from this screen, so the right arrow is taken out of the
        // layout.
        derecha.setVisibility(View.GONE);

        //poner imagen cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Constructing DialogCerrarRutina shows the close dialog immediately; the countdown pauses
        // at its next tick while it is open.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**************************** Share Button ****************************/

        //poner imagen compartir
        final ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the exercise, then opens the system chooser to share the app's store link as
        // plain text.
        imageViewShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Invertir la rotación de la barra circular
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts and before onCreate returns, so it exists by the
        // time any click handler calls initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear un temporizador con una duración específica
        long mTotalTime = duration * 1000;

        // Inicia el temporizador
        countDownTimer = new CountDownTimer(mTotalTime, 100) {

            // Same tick logic as the resumed timer: while running it shows whole seconds (35000 ms
            // shows 35, 999 shows 0), sets the bar and stores timeRemaining; once either flag is
            // set it cancels itself instead.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {  // Check the isCanceled flag
                    // Este código se ejecuta cada 100ª si estamos en 100 ms después, la cuenta atrás iba a 1 seg.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();  // Cancel the countdown timer
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        /******************************* Intersticial *********************************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loading a new ad after each close keeps one ready for the next exit through the close
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * The GIF animation follows visibility, started here and stopped in onStop; these callbacks do
     * not touch the countdown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the close dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /*** CONTROL DEL CIERRE DEL CONTADOR ***/

    private void onCountdownFinish() {

        // Reached from the onFinish of either timer: it empties the bar, shows the end text, stops
        // the GIF, and plays the whistle and the end voice cue when their flags allow, both on by
        // default. Nothing here moves to another screen.
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        //sonido al completar
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    /**
     * Builds a fresh request each time; called once from onCreate and again whenever an
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                // Check the LogCat to get your test device ID
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Reached only when the monthly subscription flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Crear y configurar la solicitud de anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // ID del dispositivo de prueba (LogCat)
                .build();
        // Cargar el anuncio en el contenedor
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

    /**
     * The banner is resumed and paused with the activity, including when it is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Cancels whichever timer was assigned last, the first one or one built by the continue
        // button.
        countDownTimer.cancel();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    // Diálogo para cerrar la rutina

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only create the object.
         * The X, the continue button and a back press only dismiss it; the countdown stays paused
         * until the screen's own continue button is used.
         */
        private DialogCerrarRutina(Context context) {
            // Custom Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape instead of the
            // default dialog frame.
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
                    // This starts the routine list, then dismisses the dialog and finishes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled keeps any tick that still arrives from updating the views
                    // before finish takes effect.
                    isCanceled = true;  // Set the isCanceled flag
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

            // Shown at the end of the constructor, after every button has its listener.
            dialog.show();
        }
    }
}

/*
 * Runs a single timed exercise screen in portrait. It shows an exercise GIF loaded from assets,
 * counts down 35 seconds with a progress bar, a seconds label and optional spoken cues, then opens
 * a pause screen and closes itself. All countdown timers share the isPaused and isCanceled flags
 * and the timeRemaining value. A timer stops itself on its next tick once either flag is set, and
 * the continue button rebuilds a timer from the last remaining time. onStop and onStart use
 * resumeOnStart to pause a running countdown and resume it later, and banner and interstitial ads
 * are used only when the monthly subscription flag in the private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Private preference file that holds the subscription flags; sound and voice settings come
     * from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds. It sets the starting timer length (×1000) and the progress
     * divisor (×10).
     */
    private int duration;
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Timers read isPaused and isCanceled on every 100 ms tick rather than being stopped directly,
     * so a countdown halts on the tick after either flag is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the screen. It starts at 0 and is written
     * only by running timers, and continuar uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private SharedPreferences sharedPref;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and each call looks up the same named file.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is persisted.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //------Block Orientation-------------
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //------Block Orientation-------------

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise's text comes from resources and the GIF file name is an asset path.
        // ejercicioNext uses the same string resource as ejercicioName, so the "next" announcement
        // speaks this same exercise name.
        ejercicioName = this.getResources().getString(R.string.barra_m2_12);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_12);
        ejercicioGif = "barra_m2_12.gif";
        ejercicioVideo = "o9Fhu6_0WL0";
        ejercicioNext = this.getResources().getString(R.string.barra_m2_12);


        //Logo imagen de clase
        ImageView ftimage2 = (ImageView) findViewById(R.id.image);
        ftimage2.setImageResource(R.drawable.clases_b_09);

        //Agregar Nombre Cabecera
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // Show the GIF.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loading bytes via InputStream from file in assets:
        try {
            // The whole GIF is read into memory before it is handed to the view. If the asset
            // fails to open, the view stays empty and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //------------------------------Para Agregar - DetailActivity - Configuracion del ROUTE--------------//
        // 1.- Necesito nombre y Video Ejemplo
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Change image programatically

        final ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown and the animation, then opens the detail screen with the four
        // exercise strings as extras under the keys titulo, desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent i = new Intent(MainActivity5.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        //------------------------------Para Agregar - DetailActivity - Configuracion del ROUTE--------------//


        //Consultar para Preferencias Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 35 seconds, so the first timer runs for 35000 ms.
        String timer = "35";
        duration = Integer.parseInt(timer);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sets the pause flag before the info dialog is built, so the countdown stops on
                // its next tick while the dialog is in front.
                DialogInfoClase9Entreno6 cuadroDialogo = new DialogInfoClase9Entreno6(MainActivity5.this);
            }
        });

        // Determine if you should AD SHOW!
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the inner checks only set
        // GONE again. When the monthly flag is false the banner is loaded, whatever the other two
        // flags say.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first so that only one timer writes to the label, the
                // progress bar and timeRemaining. For example, pausing at 20400 ms left creates a
                // new 20400 ms timer here.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel makes the timer cancel itself here, which leaves
                        // timeRemaining at the last running value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // The label shows whole seconds rounded down (34999 ms shows 34).
                            // Progress is ms/(duration·10), which maps 35000 ms to 100 and 17500
                            // ms to 50.
                            textView.setText("" + millisUntilFinished / 1000);
                            //Convertir a segundos, y porcentaje, es decir.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            //Actualizo el Progress
                            progressBar.setProgress(progress);
                            //Cojo los Milisegundos actuales
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Runs only if the timer reaches zero without being cancelled, and moves on to
                    // the pause screen.
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // The voice setting defaults to true when it was never saved, so the resume cue is
                // spoken by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }

            }
        });


        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the flag is set here. The running timer cancels on its next tick and keeps
                // timeRemaining, so continuar can pick up from that point.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer before this screen closes. Pause_5 is
                // opened and the current exercise name is spoken after the pause phrase.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(pausa + ejer);
                }
                Intent intent;
                intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);

                // Passing 0 for both animations makes the switch to the pause screen happen
                // without a transition.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as left, except that Pause_6 is opened and ejercicioNext is announced.
                // onCountdownFinish takes this same path.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(pausa + ejer);
                }
                Intent intent;
                intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }

        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown from its constructor, and the countdown is paused
                // at the same time.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system chooser after pausing the workout.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Progress Bar Procedure

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotate the Progress Bar
        progressBar.setRotation(180);
        // Set the timer display
        textView = (TextView) findViewById(R.id.timer);
        // Convert to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //Tiempo Recursivo
        long tiempo = (duration * 1000);

        // This first timer uses the same tick logic as the one in continuar, but starts from the
        // full duration instead of timeRemaining.
        countDownTimer = new CountDownTimer(tiempo, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(""+millisUntilFinished / 1000);
                    //Convertir a segundos, y porcentaje, es decir.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    //Actualizo el Progress
                    progressBar.setProgress(progress);
                    //Cojo los Milisegundos actuales
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // TERMINA Progress Bar Procedure

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    //Start GifImageView
    @Override
    protected void onStart() {
        // The GIF restarts on every start. After onStop interrupted a countdown, a simulated
        // continue click resumes it through the same code path, including the spoken cue.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //Stop GifImageView
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume. One that the user paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Back Button
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the workout and asks for confirmation through the
        // close dialog.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //When the Counter Finish
    //----------------------------------------
    private void onCountdownFinish() {
        //Desactivar el Progressbar
        progressBar.setProgress(0);
        //Cuando termina la cuenta atas, reproduzco un sonido de pitada
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle setting defaults to true when unset.
            SoundPool.playWhistle(getApplicationContext());
        }
        //Ahora la Pausa
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(pausa + ejer);
        }
        //Lanzo la Pausa
        Intent intent;
        // A finished countdown always leads to Pause_6, and finish() removes this screen from the
        // back stack.
        intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    //----------------------------------------

    //UTILIZAR O NO UTILIZAR EL ANUNCIO
    private void setUpBottomBanner() {
        // The request registers a test device ID, and the banner's listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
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

    //*****************
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so these lifecycle calls
        // also reach a banner that never loaded an ad.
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
    //*****************

    //ANUNCIO INTERGASCIAL
    //----------------------------------------
    private void requestNewInterstitial() {
        // Uses the same test device ID as the banner, through the DEVICE_ID constant.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //----------------------------------------


    private class DialogCerrarRutina {

        /**
         * Builds a borderless, cancelable confirmation dialog and shows it at the end of the
         * constructor, so creating the object is enough to display it.
         */
        private DialogCerrarRutina(Context context) {
            //------Cuadro de Dialogo-----
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Read layout file
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Look up buttons in the dialog layout.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog. The workout
                    // stays paused until the user presses continuar.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Exiting opens the workout's class screen and shows the interstitial only
                    // when the monthly flag is false. It also sets isCanceled, so onStop does not
                    // schedule a resume, before this screen finishes.
                    startActivity(new Intent(MainActivity5.this.getApplicationContext(), Clase9ActivityEntreno6.class));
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

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}

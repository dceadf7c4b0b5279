/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, a GIF read from assets
 * and a countdown drawn on a text view and a progress bar. A CountDownTimer is created in onCreate
 * and replaced by a new one each time the continue button resumes the exercise. Pausing only sets
 * flags, so the next tick cancels the timer while timeRemaining keeps the time that was left. When
 * the count reaches zero, or the user skips forward or back, the screen can speak a cue, then
 * opens a rest activity and finishes. Banner and interstitial ads appear only when none of the
 * three subscription keys is stored as true in the preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Added to both ad requests as a test device so that device is served test ads.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Set once in onCreate; ejercicioNext reads the same string resource as ejercicioName and is
     * the text spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    // SharedPreferences file that records the subscription status.
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the exercise; the timer does not stop by itself but
     * cancels itself at the first tick that sees this flag.
     */
    private boolean isPaused = false;

    // Agrega una bandera para indicar si el cronómetro ha sido cancelado
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button builds
     * its new timer from this value, so a resume starts within about one 100 ms tick of where the
     * pause happened.
     */
    private long timeRemaining = 0;
    /**
     * The current timer; on resume the old one is cancelled before this field is replaced, so it
     * does not keep ticking alongside the new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes automatically after the
     * screen was hidden but leaves a pause chosen by the user alone.
     */
    private boolean resumeOnStart = false;

    //Preguntar al PREF si el usuario compro el los productos
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; this file holds subscription flags, separate from the default
        // preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Abrir el PREF para guardar si el usuario compro el los productos
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any SKU that was never stored, so a user with no saved purchase is treated
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and returns whether the write succeeded; that result is not
        // used here.
        editor.putBoolean(itemSku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would run
        // onCreate again and start a fresh full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ////Nombre Exercise:
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";
        ejercicioNext = getResources().getString(R.string.man_m3_6);
        //Imagen
        ImageView imagePrep = findViewById(R.id.image);
        imagePrep.setImageResource(R.drawable.clases_b_03);
        ///Animation
        TextView mensajeTV = findViewById(R.id.titulo);
        mensajeTV.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before playback; if the asset cannot be opened the
        // exception is swallowed and the view stays without animation while the rest of the screen
        // keeps working.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ///Card
        ImageView tocarEjercicio = findViewById(R.id.ejer7);
        tocarEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout tocarInformacion = findViewById(R.id.info);
        // Opens the detail screen with the exercise texts; setting isPaused makes the next tick
        // cancel the timer, and it restarts only through the continue button.
        tocarInformacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the user settings read later: "voz" for spoken cues and "pito"
        // for the whistle, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        //Declaracion de botones
        ImageView tocarInfoEjercicio = findViewById(R.id.buttonInfoClases);
        tocarInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the animation and pauses the countdown before the info dialog is shown.
                isPaused = true;
                DialogInfoWeider dialogPrincipio = new DialogInfoWeider(MainActivity7.this);
            }
        });

        ///BOTTOM BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscriptions hides the banner, and setUpBottomBanner, the only
        // place a banner request is made, runs just for users with none of them.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView tocarContinuar = findViewById(R.id.continuar);
        tocarContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume path: cancels any existing timer and starts a new one for timeRemaining
                // ms. Example: paused with 20400 ms left, the first tick shows 20 and sets
                // progress to 20400 / 350 = 58.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long tiempoRestante = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the timer built in onCreate, but counting down
                // from the saved time instead of the full duration.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si la aplicación ha sido pausada o cerrada
                        if (isPaused || isCanceled) {
                            // Si la aplicación ha sido pausada o cerrada, detener el cronómetro
                            cancel();
                        } else {
                            // Actualizar el temporizador con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcular el progreso actual
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Actualizar el progress
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante para reanudar el cronómetro al continuar
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Acciones a realizar cuando el temporizador finaliza
                        onCountdownFinish();
                    }
                };

                // Iniciar el cronómetro con el tiempo restante
                countDownTimer.start();

                // ttsManager is created later in onCreate, but click listeners can only run after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    String textoVoz = voz;
                    ttsManager.initQueue(textoVoz);
                }
            }
        });
        ImageView tocarPausa = findViewById(R.id.pausa);
        tocarPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the animation and sets the flag; the running timer is cancelled
                // at its next tick, at most about 100 ms later, and the time saved by the last
                // tick before that is where continue will resume.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    String textoVoz = voz;
                    ttsManager.initQueue(textoVoz);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes onStop skip arming resumeOnStart while this activity
                // finishes, and makes any pending tick cancel the timer.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String other = ejercicioName;
                    String textoVoz = voz + other;
                    ttsManager.initQueue(textoVoz);
                }
                // Goes back to the previous rest screen with no transition animation; finish
                // removes this exercise from the back stack.
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView tocarSaltar = findViewById(R.id.right);
        tocarSaltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String other = ejercicioNext;
                    String textoVoz = voz + other;
                    ttsManager.initQueue(textoVoz);
                }
                // Skipping forward opens the same rest screen that onCountdownFinish opens when
                // the time runs out.
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView tocarCerrar = findViewById(R.id.buttonClose);
        tocarCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the countdown; neither the close icon nor the
                // dialog's continue button restarts it, so the user must press the on-screen
                // continue button afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView tocarCompartir = findViewById(R.id.buttonShare);
        tocarCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise while the system share chooser is open and shares a fixed
                // plain-text message.
                gifImageView.stopAnimation();
                isPaused = true;
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Find the progress bar
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar shrink toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        // Find the text view
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 35 this is 35000 ms; the product is computed in int and then widened to
        // long.
        long millisInFuture = duration * 1000; // Conversión a milisegundos
        long countDownInterval = 100; // Intervalo de tiempo entre las llamadas a onTick()

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            // Worked values: progress is millisUntilFinished / 350, so 35000 gives 100, 17500
            // gives 50 and it falls toward 0; the text shows whole seconds rounded down, so 34999
            // shows 34.
            public void onTick(long millisUntilFinished) {
                // Verificar si la aplicación ha sido pausada o cerrada
                if (isPaused || isCanceled) {
                    // Si la aplicación ha sido pausada o cerrada, detener el cronómetro
                    cancel();
                } else {
                    // Actualizar el temporizador con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcular el progreso actual
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Actualizar el progress
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante para reanudar el cronómetro al continuar
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Acciones a realizar cuando el temporizador finaliza
                onCountdownFinish();
            }
        };

        // Iniciar el cronómetro
        countDownTimer.start();

        // [START] Load an Interstitial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded at startup so it can be ready when the user leaves through
        // the close dialog.
        mInterstitialAd.setAdUnitId(this.getResources().
                getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so a later show has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
        // [END] load an Interstitial Ads
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts every time the screen becomes visible, whether or not the
        // countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own click handler, so the restart follows the
            // same path, including the spoken cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resumption; a paused or cancelled one is
        // left unchanged so it is not restarted on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the exercise and asks for
        // confirmation through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer reaches zero: empties the bar, plays the whistle and
     * speaks the cue if enabled, then moves to the rest screen and finishes.
     */
    private void onCountdownFinish() {
        // Update the progress bar to indicate completion
        progressBar.setProgress(0);

        // Both settings default to true, so sounds play unless the user has turned them off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String other = ejercicioNext;
            String textoVoz = voz + other;
            ttsManager.initQueue(textoVoz);
        }
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Only reached for users without a subscription; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Set after loadAd, so the listener is attached only once loading has already begun.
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

        // Forwards lifecycle changes to the banner so it stops refreshing while the activity is
        // paused and resumes afterwards; the null check covers users who never had a banner set
        // up.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time; called once at startup and again after every interstitial
     * close.
     */
    private void requestNewInterstitial() {
        // Create ad request. Check logcat output for the hashed device
        // ID to get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        // Begin loading this ad in the background.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows its dialog inside the constructor, so callers simply create an instance and
     * discard the reference; setCancelable lets back or an outside tap dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // The close icon and the continue button both only dismiss the dialog and leave the
            // countdown paused.
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens Clase10ActivityEntreno4, then decides whether to show the
                    // interstitial before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno4.class));

                    // Only users without any subscription see the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        // Reached only when none of the three subscription keys is true.
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as cancelled so any pending tick stops the timer and
                    // onStop does not arm an automatic resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Dismissal only; the exercise stays paused until the on-screen continue button is
            // pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
}

/*
 * Runs one timed exercise step of a workout: it shows the exercise name and GIF and counts down 45
 * seconds with a text readout and a progress bar. When the countdown ends it plays an optional
 * whistle and speaks the name, then jumps to M10 and clears the task. The shared flags isPaused
 * and isCanceled drive the timers: most controls only set them, and the running timer cancels
 * itself on its next tick. Continue and onStart rebuild the timer from timeRemaining. Subscription
 * flags in a private preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built in this class, so that device receives test
     * ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding the subscription flags. It is separate from the default
     * preferences, which hold the whistle ("pito") and voice ("voz") switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Created in onCreate; every spoken prompt in this screen goes through initQueue on this
     * instance.
     */
    private TTSManager ttsManager = null;
    /**
     * ejercicioName is spoken when the countdown finishes or on next, and ejercicio0Name only on
     * back. The name, description, GIF and video values are also handed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    //cuenta atras------------------------------
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Full countdown length in seconds. It also scales the progress bar, even after a resume that
     * starts with less time left.
     */
    private int duration;
    /**
     * Set by every control that halts the step. The timer checks it on each tick and cancels
     * itself, so setting it is enough to stop the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is being left by back, next or the exit dialog's exit button. Continue
     * clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; a resumed timer counts down from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * A key that was never stored reads as false, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //BLOQUEA LA ROTACION DE PANTALLA (PORTRAIT)------------------------------------------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //SELECCION LAYOUT-----------------------------------------------------------------
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO--------------------------------------------------------------
        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only flags the pause. The countdown stops itself on its next tick and restarts
                // only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(P10.this);
            }
        });

        //IMAGENES que pasan por intent para llevar al detalle-----------------------------------
        ejercicio0Name = getResources().getString(R.string.z01);
        // ejercicioName and ejercicioGif describe this step's exercise. ejercicio0Name is a
        // different entry, used only for the spoken prompt when going back.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //TITULO DEL EJERCICIO-----------------------------------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF ANIMACIÓN DEL EJERCICIO-------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        // As in the info dialog, a failed asset read is swallowed. The main GIF stays blank while
        // the rest of the screen still works.
        byte[] bytes = new byte[0];
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //ICONO DEL EJERCICIO----------------------------------------
        ImageView ejercicio0 = findViewById(R.id.ejer10);
        ejercicio0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red from the colour
        // resource.
        ejercicio0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN DE FONDO-----------------------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //DETALLE DEL EJERCICIO-------------------------------------------
        final String titulo1 = ejercicioName;
        // Final copies taken here fix the values the detail screen receives and let the anonymous
        // listener capture them.
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isPaused is set before the detail screen starts, so onStop does not mark a
                // resume. When the user comes back, the countdown stays stopped until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);

                startActivity(intent);
            }
        });

        //PUBLICIDAD---------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the nested biyearly and yearly
        // checks just repeat the same GONE. Any user without the monthly flag gets a loaded
        // banner.
        boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribe == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribe2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribe2 == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribe3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribe3 == true) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        //CUENTA ATRÁS----------------------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so this step always lasts 45 seconds.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it drains from the opposite side as its
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


//VOZ--------------------------------------------------------------------------------------------------------------------------

        ttsManager = new TTSManager();
        // Initialised before the timer starts, so onFinish and the buttons can always queue
        // speech.
        ttsManager.init(this);

        int time = duration;
        // 45 seconds gives 45000 ms. The product is computed as an int and then widened to long.
        long millis = time * 1000;

// start countdown timer
        countDownTimer = new CountDownTimer(millis, 100) {

            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the timer ignores the tick and cancels itself. This is
                // how the buttons stop it by setting a flag only.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is measured against the full duration: millis / (45 × 10) gives
                    // 45000 / 450 = 100 at the start, 22500 / 450 = 50 halfway and 0 at the end.
                    // The readout shows whole seconds, so 44999 ms displays 44.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    // Saved only on live ticks, so a paused timer keeps the value that the
                    // continue button resumes from.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both switches default to true, so with no stored setting the whistle and the
                // voice both play.
                boolean isWhistle = sharedPref.getBoolean("pito", true);
                if (isWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }
                progressBar.setProgress(0);
                //cambio a siguiente actividad
                final Intent intento1 = new Intent(P10.this, M10.class);
                startActivity(intento1);
                // Passing zero for both animations makes the switch to the next step instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
//CERRAR RUTINA--------------------------------------------------
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The exit dialog opens first and then the step is paused. If the dialog is
                // dismissed, the countdown stays stopped until continue.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//COMPARTIR-------------------------------------------------------------------
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Paused before the chooser opens, so the timer cannot run out while another app
                // is in front. Because isPaused is already set, onStop will not schedule an
                // automatic resume.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
//CONTINUAR-----------------------------------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Continue speaks its prompt, then clears both flags and builds a fresh timer from
                // timeRemaining.
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    int textId = R.string.sn_weiter;
                    String text = getResources().getString(textId);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemaining1 = timeRemaining;
// start countdown timer again
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, so a resume at 22500 ms draws
                            // the bar at 50, where it stopped.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer, so the two bodies must be changed
                    // together.
                    public void onFinish() {
                        boolean isWhistle = sharedPref.getBoolean("pito", true);
                        if (isWhistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent intento1 = new Intent(P10.this, M10.class);
                        startActivity(intento1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

//PAUSAR---------------------------------------------------------------------
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //gif parado
                gifImageView.stopAnimation();
                // The GIF stops at once, while the countdown stops on its next tick. isCanceled
                // stays false here.
                isPaused = true;
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    int textId = R.string.sn_pause;
                    String text = getResources().getString(textId);
                    ttsManager.initQueue(text);
                }
            }
        });
//ATRÁS--------------------------------------------------------------------------------
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and keeps onStop from
                // scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Only this activity finishes here, unlike the end of the countdown, which clears
                // the task.
                final Intent intento1 = new Intent(P10.this, M9.class);
                startActivity(intento1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//ADELANTE------------------------------------------------------------------------------------
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Moves to M10 like a finished countdown, but without the whistle, and it closes
                // only this activity.
                final Intent intento1 = new Intent(P10.this, M10.class);
                startActivity(intento1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERSTICIAL-----------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloads after each close, so an ad can be ready the next time the exit dialog shows one.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    //GIF ANIMACIÓN AL INICIAR Y DETENER LA ACTIVIDAD--------------------------------------------------
    @Override
    protected void onStart() {
        // Also runs on first launch, when resumeOnStart is still false, so then only the GIF
        // starts. After onStop has interrupted a countdown, it clicks continue, which restarts the
        // timer from timeRemaining and speaks the continue prompt.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume, so a step the user paused stays paused on
        // return. The timer is cancelled directly here rather than left to its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //ONBACKPRESSED-----------------------------------------
    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of leaving. super is not called, so the
        // activity stays unless the user confirms in the dialog.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //PUBLICIDAD REQUEST----------------------------------------------------------------------

    private void requestNewInterstitial() {
        // Each call builds a new request marked with the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    //DIALOGO CERRAR RUTINA---------------------------------------------------------------
    private class DialogCerrarRutina {

        /**
         * An inner class, so its listeners can reach the activity's finishAffinity, startActivity,
         * preference helpers and interstitial. As with the info dialog, constructing it shows it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button no = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Clears the task and starts Clase6Nivel1Entreno15. The interstitial is shown
                    // only to users without the monthly flag; the nested checks do nothing.
                    // isCanceled is set last, so any pending tick still cancels the timer.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class);
                    startActivity(i);
                    boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribe == true) {
                        boolean isSubscribe2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribe2 == true) {
                            boolean isSubscribe3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isSubscribe3 == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog; the step stays paused until the continue button is
            // pressed.
            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //ON RESUME PUBLICIDAD----------------------------------
    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // with the screen. The null check covers the case where the banner view was not found.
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
}

/*
 * Shows a 60-second rest countdown before the next exercise, with its title, animated preview, ad
 * banner and controls, then opens MainActivity2 when the count ends. onCreate wires every control
 * and starts a CountDownTimer whose ticks update a seconds label and a progress bar and record
 * timeRemaining. Pausing is cooperative: the info, share, close, pause and Back actions set
 * isPaused, and the next tick cancels the timer, while Continue builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown while hidden
 * and resume it through the Continue view. Subscription flags in a private preferences file decide
 * whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        // Any key never saved reads as false, so a user counts as unsubscribed until a flag is
        // written.
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit() writes synchronously on the calling thread, and its boolean result is
        // discarded.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    //Variables para la cuenta atras
    private int duration;
    /**
     * Countdown length in seconds; it also sets the divisor used for progress, so changing it
     * rescales both the timer and the bar.
     */
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;

    //Variable para los audios para los nombres de los ejercicios
    private TTSManager ttsManager = null;

    //Variables para banner
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Checked on every tick; once true, the running timer cancels itself on its next tick and
     * leaves timeRemaining at the last shown value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so any outstanding tick stops the timer and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest accepted tick, and the value Continue restarts from; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when going back; ejercicioName titles this screen and is spoken
     * when moving forward or when the count ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Set NamesExercises
        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
        ejercicioName = getResources().getString(R.string.barra_m1_4);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        // Asset file name that is loaded into the GIF view and passed to the detail screen;
        // ejercicioVideo is only passed along unchanged.
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";

        //SetNameExercises
        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        //gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset lands in the empty catch, which leaves the view
            // without an animation while the rest of the screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Icon Ejer
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Image(My logo)
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //START CLASS ACTIVITY SHOW DIALOG
        String ejercicios = ejercicioName;
        String ejerciciosDescripcion = ejercicioDesc;
        String gifExtra = ejercicioGif;
        String videoEjercicio = ejercicioVideo;
        LinearLayout dialogInfo = (LinearLayout) findViewById(R.id.info);
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when the detail screen covers this one, onStop
                // does not schedule an automatic resume, so only Continue restarts the count.
                isPaused = true;

                Intent dialogInfoI = new Intent(Pause_2.this, DetailActCls.class);
                dialogInfoI.putExtra("titulo", ejercicios);
                dialogInfoI.putExtra("desc", ejerciciosDescripcion);
                dialogInfoI.putExtra("gif", gifExtra);
                dialogInfoI.putExtra("video", videoEjercicio);

                startActivity(dialogInfoI);

            }
        });
        //END CLASS ACTIVITY SHOW DIALOG

        //Set Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Banner visibility depends on the monthly flag alone: when it is true the banner is
        // hidden, otherwise an ad is requested.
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

        //Iniciando texto de TextView
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings, "pito" for the whistle and "voz" for spoken
        // text, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 60 seconds, so millisSegundos below is 60000.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it shrinks toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Consultar Audio Ejercicios
        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        //Cuenta hacia atrás

        long millisSegundos = duration * 1000;
        ImageView buttonInfoClase21 = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase21.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClase9Entreno5(Pause_2.this);
        });

        // Ticks every 100 ms so the label and bar update smoothly, and each tick first checks both
        // flags.
        countDownTimer = new CountDownTimer(millisSegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10, which is 600, gives percent left: 30000 ms gives 50
                    // and 60000 gives 100.
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);

                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer stops here, on the first tick after a flag is set, so that late
                    // tick never overwrites timeRemaining.
                    this.cancel();
                }

            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name of the next exercise are each gated by their own
                // setting before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from MainActivity2 cannot return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //START CLASS DIALOG CLOSE ROUTINE
        ImageView buttoncerrarrutina1 = (ImageView) findViewById(R.id.buttonClose);
        buttoncerrarrutina1.setOnClickListener(v -> {
            // Shows the exit confirmation and pauses the countdown while it is open.
            new DialogCerrarRutina(Pause_2.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });
        //END CLASS DIALOG CLOSE ROUTINE

        //START CLASS ACTIVITY SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent sharingI = new Intent(Intent.ACTION_SEND);
            sharingI.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingI.putExtra(Intent.EXTRA_TEXT, shareBody);
            // The chooser lets the user pick the app that receives the plain-text share.
            startActivity(Intent.createChooser(sharingI, "Share with"));
        });
        //END CLASS ACTIVITY SHARE

        //IMAGEN CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(v -> {

            // Announces the resume before the timer is rebuilt.
            if (sharedPref.getBoolean("voz", true)) {
                String mensaje = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(mensaje);
            }


            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // Resumes from the last recorded tick, after the live timer is cancelled.
            long millisSegundos2 = timeRemaining;

            if (countDownTimer != null) {
                // Without this cancel, pressing Continue while already running would leave two
                // timers ticking at once.
                countDownTimer.cancel();
            }
            // Same tick and finish logic as the first timer, but starting from timeRemaining; the
            // bar still divides by the full duration, so it continues from its current level, for
            // example 24000 ms left resumes at 40.
            countDownTimer = new CountDownTimer(millisSegundos2, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progreso = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progreso);

                        timeRemaining = millisUntilFinished;

                    } else {
                        this.cancel();
                    }

                }

                @Override
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        ttsManager.initQueue(ejercicioName);
                    }

                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_2.this, MainActivity2.class);

                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            };
            countDownTimer.start();

        });

        //IMAGEN PAUSA
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(v -> {
            // Only stops the animation and sets the flag; the live timer cancels itself on its
            // next tick.
            gifImageView.stopAnimation();
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {
                String mensaje = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(mensaje);
            }
        });

        //Click IMAGEN PREVIOUS EXERCISE
        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(v -> {
            isPaused = true;
            // isCanceled makes the timer cancel itself on its next tick instead of running on
            // after this screen closes.
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                ttsManager.initQueue(ejercicio0Name);
            }

            Intent intent = new Intent(Pause_2.this, MainActivity1.class);

            startActivity(intent);
            overridePendingTransition(0, 0);
            // Plain finish, unlike the timer's finishAffinity, leaves earlier activities on the
            // stack.
            finish();

        });

        //Click IMAGEN NEXT EXERCISE
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                ttsManager.initQueue(ejercicioName);
            }

            Intent intent = new Intent(Pause_2.this, MainActivity2.class);

            startActivity(intent);
            overridePendingTransition(0, 0);
            // Moves ahead to MainActivity2 without waiting for the countdown.
            finish();

        });

        //SHOW FULL AON
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());

        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //NUMERO DISPOSITIVO DE PRUEBA ADS MOB
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Dialog Close Routine
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation as soon as it is constructed; callers do not keep
         * the instance.
         */
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it, and the countdown stays paused
            // either way because every caller sets isPaused.
            dialog.setCancelable(true);

            // Colour 0 is fully transparent, so only the layout's own background shows.
            ColorDrawable colorDrawable = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCross = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the routine's start screen, and the interstitial is shown only
                    // when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Full ADS
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from scheduling a resume while the activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog; the countdown stays paused until the
                    // Continue view is tapped.
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }
    //END CLASS DIALOG CLOSE ROUTINE

    //Start GifImageView
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a Continue tap, which speaks the resume message when voice is on and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Stop GifImageView
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one paused by the user or cancelled is left
        // alone, so it does not resume automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for the next tick, so no tick runs while the
            // activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog Close Class
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen, and it pauses the countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //FULL ADS
    private void requestNewInterstitial() {
        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // show ads separated
    private void setUpBottomBanner() {
        //basement banner
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });

    }


    //Lifecycles ADS
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Banner lifecycle forwarding: resumed here, paused in onPause and destroyed in
            // onDestroy.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

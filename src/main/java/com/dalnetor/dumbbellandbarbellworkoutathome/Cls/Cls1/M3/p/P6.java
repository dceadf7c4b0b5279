/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title, a GIF read from
 * assets and a 40-second countdown with a progress bar, then whistles, speaks through TTS and
 * jumps to M6 when time runs out. The pause, resume, back, forward, share, info and close controls
 * coordinate through the shared isPaused, isCanceled and timeRemaining fields. A halted timer
 * cancels itself on its next tick, and resuming builds a fresh timer from the last remembered
 * remaining time. Subscription flags in a named preferences file decide whether ads appear, while
 * whistle and voice settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Named store for the subscription flags, separate from the default preferences later held in
     * sharedPref that carry the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and going through the application context gives the same
        // store on every call.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a device with no saved purchase is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String Pref_name) {
        return getPreferenceObject().getBoolean(Pref_name, false);
    }
    public void saveSubscribeItemValueToPref(String PREF_NAME, boolean value){
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(PREF_NAME, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Grafico
    private GifImageView gifImageView;
    /**
     * Passed to every AdRequest this screen builds through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Tts
    private TTSManager ttsManager = null;

    // Texto del temporizador
    private TextView textView;

    // Barra de progreso
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    /**
     * Step length in seconds, also used as the divisor in the progress formula of both timers.
     */
    private int duration;

    /**
     * Read by every tick callback: while true, the running timer cancels itself on its next tick.
     * Every control that leaves or halts the step sets it, and only continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another step or exiting, so no later tick can keep counting. onStop
     * also skips its resume bookkeeping when this is set.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; continuar restarts the countdown from this
     * value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    // Datos del ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when moving back to M5, while ejercicioName is the title and is
        // spoken on finish and on moving forward.
        ejercicio0Name = this.getResources().getString(R.string.z09);
        ejercicioName = this.getResources().getString(R.string.z10);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z10);
        ejercicioGif = "z10.gif";
        ejercicioVideo = "dCf5YExPDwE";

        //Nombre of ejercicio

        TextView mtitulo = findViewById(R.id.titulo);
        mtitulo.setText(ejercicioName);
        //Grafico
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array before the view gets it. If opening or reading
        // throws IOException, the view simply has no animation and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Svg
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //FOTO
        ImageView mimage = findViewById(R.id.image);
        int R_img_c3 = R.drawable.clases_01;
        mimage.setImageResource(R_img_c3);
        //Datos
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing before the detail screen opens means isPaused is already true when
                // onStop runs, so resumeOnStart stays false and the user comes back to a stopped
                // timer that needs continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state. Otherwise a banner ad is requested.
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

        TextView textDescanso = findViewById(R.id.textPausa);
        textDescanso.setText(R.string.preparate);

        // Lee los valores SharedPreferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed string parsed to 40, so every run of this step lasts 40 seconds.
        String tiempo = "40";
        duration = Integer.parseInt(tiempo);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the view by 180 degrees makes the bar drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initializing TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Duration
        long mduration = duration * 1000;
        //Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer and animation are halted before DC1ActM3 is constructed with this
                // activity.
                new DC1ActM3(P6.this);
            }
        });

        /**
         * Contador
         */
        countDownTimer = new CountDownTimer(mduration, 100) {

            // Example: with 20000 ms left the label shows 20 and progress is 20000 / (40 * 10) =
            // 50. At the start, 40000 gives 100. Seconds are truncated, so 39999 shows 39.
            public void onTick(long millisUntilFinished) {

                // Pausing works by letting the timer cancel itself from inside its own tick.
                // timeRemaining keeps the value from the last tick before the flag was set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // display the remaining seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // calculate progress
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // set progress and timer values
                    progressBar.setProgress(progress);

                    // keep track of the time remaining, for pausing/resuming
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only if no tick cancelled the timer. Both the whistle and the voice default
            // to on when their keys are absent.
            public void onFinish() {
                // play the all done sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // reproduce el nombre del ejercicio en la lista.
                if (sharedPref.getBoolean("voz", true)) {
                    String replacement = ejercicioName;
                    ttsManager.initQueue(replacement);
                }
                
                // The last tick can leave a nonzero value, for example 450 ms gives 1, so the bar
                // is forced empty here.
                progressBar.setProgress(0); // final

                // Continuar
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, not just this screen.
                finishAffinity();
            }
        };
        // The countdown starts immediately on creation, before any user input.
        countDownTimer.start();

        //Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the dialog opens the timer is paused. Its close and continue buttons only
                // dismiss it, so the countdown stays stopped until continuar is tapped.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is paused before the share chooser opens. Because onStop then
                // finds isPaused already set, the timer is not resumed automatically on return.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // anuncia que se continúa.
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume when voice is on. This also happens when onStart
                    // triggers this handler automatically.
                    String replacement = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(replacement);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before the old timer is cancelled. The explicit cancel matters because
                // pressing continuar while already running leaves isPaused false, so the old timer
                // would otherwise keep ticking beside the new one.
                long timeToCount = timeRemaining;

                countDownTimer.cancel();
                // The replacement timer counts only the remaining time, but duration is still 40,
                // so the progress keeps the full-step scale. Resuming at 18000 ms shows 45.
                countDownTimer = new CountDownTimer(timeToCount, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // display the remaining seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // calculate progress
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // set progress and timer values
                            progressBar.setProgress(progress);

                            // keep track of the time remaining, for pausing/resuming
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String replacement = ejercicioName;
                            ttsManager.initQueue(replacement);
                        }
                        progressBar.setProgress(0); // final

                        // Continuar
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // The new timer runs from the remembered time and ends in the same jump to M6.
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Unlike the other pause paths, this one announces the pause by voice.
                isPaused = true;
                // anuncia la pausa.
                if (sharedPref.getBoolean("voz", true)) {
                    String replacement = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(replacement);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused keeps onStop from scheduling a resume
                // while this screen is being left.
                isPaused = true;
                isCanceled = true;
                // reproduce el nombre del ejercicio en la lista.
                if (sharedPref.getBoolean("voz", true)) {
                    String replacement = ejercicio0Name;
                    ttsManager.initQueue(replacement);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same cancellation as the back arrow, but it moves to M6 immediately without
                // waiting for the countdown.
                isCanceled = true;
                // reproduce el nombre del ejercicio en la lista.
                if (sharedPref.getBoolean("voz", true)) {
                    String replacement = ejercicioName;
                    ttsManager.initQueue(replacement);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /******************************* ADMOB ********************************************/
        // Prepare an Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Ad unit id comes from resources. The interstitial is loaded in advance and shown only
        // from the exit dialog.
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set Ad Listener to use the callbacks below
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so a later exit finds a fresh ad requested.
                requestNewInterstitial();
            }
        });

        // Load the interstitial ad
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the countdown restarts from timeRemaining and the
            // resume is announced when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here. A countdown the user already paused leaves
        // resumeOnStart false and stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving directly.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /******************************************************************************************************************/

    private void setUpBottomBanner() {

        // A banner request that also registers DEVICE_ID as an ad test device.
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


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity resume to the banner. The null check covers a layout without
            // that view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner activity while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }


    // Solicita un nuevo anuncio intermedio

    private void requestNewInterstitial() {
        // Same request setup as the banner, reused for every interstitial load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Dialog Salir rutina
     *****************************************************************************/
    private class DialogCerrarRutina {

        /**
         * Dialog para cuando sales de la rutina
         */
        private DialogCerrarRutina(Context context) {

            // A new dialog is built each time one is opened, with listeners bound to that
            // instance.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir returns to C1ActM3 before the ad is shown and this screen closes.
                    startActivity(new Intent(
                            getApplicationContext(), C1ActM3.class));
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // biyearly and yearly checks take no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step cancelled so any pending tick stops the timer and onStop
                    // schedules no resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Show is called last, after all three buttons are wired.
            dialog.show();
        }
    }
}

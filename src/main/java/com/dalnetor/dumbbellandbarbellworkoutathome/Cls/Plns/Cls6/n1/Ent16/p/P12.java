/*
 * Runs one timed exercise screen: it shows the exercise title and an asset GIF, counts 40 seconds
 * down on a progress bar and a seconds label, and at zero optionally whistles and speaks
 * ejercicioName, then opens M12 and clears the task. Both countdowns and every button share
 * isPaused, isCanceled and timeRemaining. Setting either flag makes the running timer cancel
 * itself on its next tick, and Continue builds a fresh timer from timeRemaining. Subscription
 * flags in a private preference file decide whether the bottom banner loads and whether an
 * interstitial shows when the user exits.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds and also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;

    /**
     * ejercicio0Name is spoken when going back to M11. ejercicioName is spoken when moving on to
     * M12, both by Next and at timer end.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Set by Pause, Info, Share, Close, Back and onStop. A running timer checks it on every 100 ms
     * tick and cancels itself, so a pause takes effect within one tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through Previous, Next or the exit dialog, and cleared only by Continue.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished that a live tick recorded. Continue restarts from it, so paused
     * time is not counted. Before the first tick it is 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so onStart restarts just that case.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Registered on the banner request as a test device, so that device receives test ads.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a device with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its boolean success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //region
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //endregion

        //region boton Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the animation while the info dialog is open. Nothing here
        // resumes them, so the user must press Continue.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(P12.this);
            }
        });
        //endregion

        //region Ejercicio
        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        // Copied into locals so the Info click listener can capture them as effectively final
        // values.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        TextView tituloEjer = findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);
        //endregion

        //region Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory. If the file fails to open, the
            // IOException is swallowed and the screen shows no animation while the timer still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {

        }
        //endregion

        //region indicador Ejercicio
        ImageView ejercicio = findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with red, marking this exercise
        // in the indicator row.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //endregion

        //region imagenBanner
        ImageView imageBanner = findViewById(R.id.image);
        imageBanner.setImageResource(R.drawable.clases_06);
        //endregion

        //region Info ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing first keeps the countdown stopped while the detail screen is in front.
                // onStop then sees isPaused set and does not schedule an auto-resume.
                Intent detailActCls = new Intent(P12.this, DetailActCls.class);
                detailActCls.putExtra("titulo", titulo);
                detailActCls.putExtra("desc", desc);
                detailActCls.putExtra("gif", gif);
                detailActCls.putExtra("video", video);
                startActivity(detailActCls);
            }
        });
        //endregion

        //region BannerAd
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: true hides the banner, and false loads an ad
        // into it.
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
        //endregion

        //region TextoPausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //endregion

        //region Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        this.duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the direction opposite to its normal
        // fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts because onFinish and the buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed as an int and then widened to long.
        long convertir = this.duration * 1000;

        // Ticks every 100 ms, and onTick does the pause check, so a paused timer keeps its
        // schedule only until its next tick cancels it.
        countDownTimer = new CountDownTimer(convertir, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19999 ms left shows 19.
                    textView.setText("" + millisUntilFinished / 1000);
                    // The remaining share out of 100: duration * 10 = 400, so 40000 ms gives 100
                    // and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Recorded only on live ticks, so after a pause it holds the value from the
                    // last tick before the pause.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel(); // Stop the timer if the activity is stopped or paused
                }
            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // M12 cannot return to the earlier screens.
                finishAffinity();

            }
        }.start();
        //endregion

        //region boton Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the exit confirmation and pauses. Dismissing the dialog does not resume,
                // so the user must press Continue.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion

        //region boton Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through the system chooser, and the
                // countdown stays paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        //endregion

        //region boton Continuar
        ImageView buttonReanudar = findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks a resume prompt. This also happens when onStart replays this click after
                // onStop.
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps only one countdown alive, so pressing
                // Continue while it runs restarts from timeRemaining instead of doubling the
                // ticks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the remaining time, but progress still divides by the full duration,
                // so 20000 ms left resumes the bar at 50, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Stop the timer if the activity is stopped or paused
                        }
                    }

                    // Like the first timer's finish, this one checks "voz" before speaking the name
                    // and "pito" before the whistle.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });
        //endregion

        //region boton Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves timeRemaining as it is so that Continue can rebuild the timer from it.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        //endregion

        // region boton Anterior
        ImageView buttonAnterior = findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags make the running timer cancel on its next tick. isCanceled also keeps
                // onStop from scheduling an auto-resume.
                isPaused = true;
                isCanceled = true; // Cancel the current timer

                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                // finish() removes only this screen, unlike the timer end, which clears the whole
                // task.
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // endregion

        //region boton Siguiente
        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true; // Cancel the current timer

                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // Same destination as the timer end, but it speaks at once and finishes only this
                // activity.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //endregion

        //region InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so a fresh ad is ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load happens here, so an ad can be ready before the exit dialog is used.
        requestNewInterstitial();
        //endregion

    } //onCreate

    /**
     * Animation follows visibility, and a countdown that onStop paused resumes here. One the user
     * paused stays paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the Continue listener, so the resume prompt is spoken and the timer is
            // rebuilt from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Halts only a live countdown. A countdown the user paused or canceled is left alone, so
        // onStart will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, so the screen stays until the user
        // confirms.
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //region DialogCerrarEntreno
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers just create the object
         * and drop the reference.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing Back closes it
            // without leaving the workout.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button cont = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears this task and then starts Clase6Nivel1Entreno16 as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));

                    // The interstitial shows only when the monthly flag is false. The nested calls
                    // do not change that outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown canceled, so the onStop that follows leaves
                    // resumeOnStart false.
                    isCanceled = true;
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
    //endregion

    private void setUpBottomBanner() {

        // Each banner setup builds one request with the test device registered.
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
            // along with this screen.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    //region Interstitial
    // Crear y cargar el anuncio new
    private void requestNewInterstitial() {
        // Each call loads a new ad into the same InterstitialAd, replacing the one that was shown.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2") // An device ID
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //endregion

}

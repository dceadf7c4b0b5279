/*
 * Runs one timed exercise screen. It loads an exercise GIF from assets and counts down 50 seconds,
 * updating a number and a rotated progress bar; when the count ends it moves on to P14. The timer
 * callbacks, the pause, continue, navigation and dialog buttons, and the lifecycle hooks all share
 * the isPaused, isCanceled and timeRemaining fields. Pausing only raises a flag; the next tick
 * cancels the timer, and continue builds a new timer from the last remaining time. Ads are shown
 * unless a subscription flag is stored in the preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.C4N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.DialogInfoClases4Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent5.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription booleans; it is separate
     * from the default preferences used for the sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0).edit();

        return editor;
    }

    /**
     * Returns false when the key was never stored, so a user with no saved purchase is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes to disk before returning, so a read made right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests built here, so the matching device gets test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Loaded in onCreate and reloaded after each close, so a fresh ad is ready for the exit
     * dialog.
     */
    private InterstitialAd mInterstitialAd;

    //Sonido
    SharedPreferences sharedPref;
    /**
     * Created in onCreate only after the click listeners are set, so the voice prompts in those
     * listeners depend on onCreate having finished.
     */
    private TTSManager ttsManager = null;

    /**
     * Filled once in onCreate. ejercicioNext is the name spoken before moving to P14, and
     * ejercicioName is the name spoken before moving back to P13.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //Timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. The tick handlers also use it to scale the progress
     * value.
     */
    private int duration;
    /**
     * When set, the next timer tick cancels the timer instead of updating the screen. This is how
     * every pause path stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through left, right or exit. Ticks then cancel themselves,
     * and onStop does not plan a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It starts at 0 and only onTick
     * writes it, so a continue before any tick builds a zero-length timer that finishes at once.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it by clicking the continue
     * button.
     */
    private boolean resumeOnStart = false;

    //Gif
    private GifImageView gifImageView;

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is stopped in onStop, so it is restarted here each time the screen becomes
        // visible again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, which creates a new timer from timeRemaining
            // and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running, uncancelled timer is paused here. A timer the user paused stays paused
        // after returning, because resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back does not close the screen. It opens the exit dialog and pauses
     * the timer instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Abrir informacion de las clases
        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the timer and animation before showing the class info dialog. Resuming is left to
        // the continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel3Entreno5 dialog = new DialogInfoClases4Nivel3Entreno5(M13.this);

            }
        });

        //Datos del ejercicio
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        // Passed unchanged in the intent to DetailActCls under the "video" key.
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        //Imagen de fondo arriba del gif
        ImageView imageFondoClase = (ImageView)findViewById(R.id.image);
        imageFondoClase.setImageResource(R.drawable.clases_04);
        //Imprimir el nombre del ejercicio
        TextView textEj = (TextView)findViewById(R.id.titulo);
        textEj.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into memory because GifImageView takes raw bytes. If the asset
            // cannot be opened, the exception is swallowed and the view stays empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView iconImageView = (ImageView)findViewById(R.id.ejer13);
        iconImageView.setImageResource(R.drawable.ic_tool_8);

        //Avtivity con la informacion del ejercicio
        LinearLayout goInfo = (LinearLayout)findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF and video extras. The timer is
        // paused first so it does not run out while the detail screen is open.
        goInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Obtener las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Obtener el tiempo en segundos
        duration = Integer.parseInt("50");

        //-------------------------------------------------------------------------------
        //Admob banner
        //-------------------------------------------------------------------------------

        //Set up Admob ads
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides visibility. If it is set, the banner is hidden whatever
        // the other flags hold; if it is not set, the banner is loaded even when the biyearly or
        // yearly flag is set.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Show the banner when there is no monthly subscription
            setUpBottomBanner();
        }

        //Acccion del Timer Continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Clears both flags and starts a fresh timer from timeRemaining. Any earlier timer is
        // cancelled first, so two timers never tick at once after repeated clicks.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Crear una variable long con el tiempo restante, para poder usarlo en el CountDounTimer
                long time = timeRemaining;
                //El CountDownTimer necesita un long y un tics
                //(long millisInFuture, long countDownInterval)
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer copies the one created in onCreate but starts from the saved
                // remaining time instead of the full duration, and ticks every 100 ms.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Update the UI with the remaining time
                        if (!isPaused && !isCanceled) {
                            // Set the text view text to the current time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Total time duration in seconds
                            int totalDuration = duration;

                            // Calculate the current progress as a percentage
                            int currentProgress = (int) (millisUntilFinished / (totalDuration * 10));

                            // Set the progress bar progress
                            progressBar.setProgress(currentProgress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or cancelled, the next tick stops this timer and leaves
                            // timeRemaining at its last running value. onFinish then never runs
                            // for a paused timer.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Handle the countdown finish event
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so the voice prompt is on until the user stores false.
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }

            }
        });

        //Accion del Timer Pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Only sets the flag and the spoken prompt. The timer itself stops at its next tick, at
        // most about 100 ms later.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }

                isPaused = true;

            }
        });

        //Abrir Activities para ir a la  siguiente Actividad o a la anterior
        ImageView left = (ImageView)findViewById(R.id.left);
        // Goes back to P13. Both flags are set first so the old timer cancels itself and cannot
        // call onCountdownFinish after this screen is finished. The zero transition makes the
        // switch instant.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nexts = ejercicioName;
                    ttsManager.initQueue(pausa + nexts);
                }

                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips forward to P14 and announces the next exercise, which is the same end result as a
        // finished countdown but without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nexts = ejercicioNext;
                    ttsManager.initQueue(pausa + nexts);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //Acciones de los botones [X] [share]
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the returned object is not
                // needed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store link as plain text through the system chooser. The timer
                // is paused before leaving.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Inicializar las variables
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it shrinks from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Inicializar TTS
        ttsManager = new TTSManager();
        // Must be initialized before the first continue, pause or navigation prompt calls
        // initQueue.
        ttsManager.init(this);

        //Crear una variable long con el valor de duration, para poder usarlo en el CountDounTimer SEGUNDOS
        long time = duration * 1000;
        //El CountDownTimer necesita un long y un tics
        //(long millisInFuture, long countDownInterval)
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the UI with the remaining time
                if (!isPaused && !isCanceled) {
                    // Set the text view text to the current time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Total time duration in seconds
                    int totalDuration = duration;

                    // Calculate the current progress as a percentage
                    int currentProgress = (int) (millisUntilFinished / (totalDuration * 10));

                    // Set the progress bar progress
                    progressBar.setProgress(currentProgress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Handle the countdown finish event
                onCountdownFinish();
            }
        };
        // Started in onCreate, so the countdown runs as soon as the screen appears, without a
        // continue click.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Every closed interstitial triggers a new load, so the next exit can show an ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    //ProgressBar
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        //Acciones
        //Pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Sonidos
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nexts = ejercicioNext;
            ttsManager.initQueue(pausa + nexts);
        }


        Intent intent = new Intent(this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    //-------------------------------------------------------------------------------
    //Admob banner
    //-------------------------------------------------------------------------------
    //Set up Admob ads
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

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
        // mBottomBanner is assigned in onCreate whether or not the banner is shown, so these
        // checks mainly guard against a call before onCreate has set it.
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

    //-------------------------------------------------------------------------------
    //Admob interstitial
    //-------------------------------------------------------------------------------
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    //Clase con el AlertDialog Cerrar Rutina.
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it and leaves the
            // exercise paused.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            //Establecer la accion de cada uno de los botones dentro del Dialog
            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Finishes every activity in this task, then starts C4N3E5 so the user returns
                    // to the workout list.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N3E5.class);
                    startActivity(intent);

                    // Only the monthly flag matters: the interstitial is shown when that flag is
                    // false, and the nested read has no effect on the result.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Show the ad
                        mInterstitialAd.show();
                    }

                    // Marks the timer cancelled so any tick still due stops it instead of
                    // finishing into P14.
                    isCanceled = true;

                }
            });

            // Only dismisses the dialog. The exercise stays paused until the continue button on
            // the screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();

                }
            });

            //Mostrar el Dialog
            mDialog.show();
        }
    }

}

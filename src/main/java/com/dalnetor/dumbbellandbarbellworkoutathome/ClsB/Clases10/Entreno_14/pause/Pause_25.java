/*
 * A rest screen between exercises of a workout. It shows the next exercise's title and looping
 * GIF, counts down 70 seconds on a text label and a progress bar, and when the count ends it opens
 * MainActivity25, playing a whistle and speaking the exercise name if the default-preference
 * switches "pito" and "voz" allow. Any action that should halt the count sets isPaused (and
 * isCanceled when leaving), and the running timer cancels itself on its next tick; continuar
 * builds a fresh timer from timeRemaining, the last value a tick recorded. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and resume it afterwards.
 * Users without the monthly subscription flag see an AdMob banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity {

    /**
     * Name of the private preference file holding subscription flags; the "pito" and "voz"
     * switches come from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    final public static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Created and initialised in onCreate; every spoken cue goes through its initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Full countdown length in seconds, set to 70 in onCreate; both timers also use it to scale
     * the progress bar, so a resumed timer continues the bar instead of refilling it.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Read by the timers on every tick; true means the countdown must stop, and only continuar
     * sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so no tick runs and onStop does not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; continuar restarts from this value, and it stays 0
     * until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown; onStart consumes it.
     */
    private boolean resumeOnStart = false;

    //AdMob///////////////////////////////

    private AdView mBottomBanner;


    /**
     * Mode 0 is private mode, so only this app reads the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any sku that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    /**
     * commit writes the flag to disk before returning.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is locked to portrait whatever the device rotation.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_giantset);


        //Datos del ESTE Ejercicio/////////////////////
        // Datos de ejercicio0Name a traves de su id.
        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        // Datos propios de Este Ejercicio.
        ejercicioName = getResources().getString(R.string.man_m3_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_16);
        // Asset file name, read into the GIF view below and passed on to the detail screen.
        ejercicioGif = "man_m3_16.gif";
        ejercicioVideo = "Uh-FSTBcqJU";

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif.
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory; if opening or reading it throws IOException the
        // view is left empty and setup carries on.
        byte[] bytes; //Clase toByteArray metodo dentro de IOUtils.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejerciseImage = findViewById(R.id.ejer25);
        ejerciseImage.setImageResource(R.drawable.ic_ejercicios);
        ejerciseImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //ImageView///////////////////////////////////////

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);


        //InfoEjercicio///////////////////////////////////////

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; coming back does not resume it,
                // since onStop leaves a paused count alone, so the user has to tap continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_25.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //AdMob//////////////////////////////////////
        //ANUNCIO BANNER ABAJO//Es necesario.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Version Free.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
            //Version Premium//////////////////////////////////////
        } else {
            // USUARIO YA COMPRO....
            mBottomBanner.setVisibility(View.GONE);

            //Buscar que premium compro //////////////////////////////
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // USUARIO YA COMPRO....
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // USUARIO YA COMPRO....
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_25.this);
        // Rest length in seconds; duracion below turns it into milliseconds (70 × 1000 = 70000).
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking bar runs in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        //Inicializar OBJETO.
        //Texto a Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long duracion = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_25.this);
            }
        });


        // Ticks every 100 ms. Progress is a percentage: with duration 70 the divisor is 700, so
        // 35000 ms left gives 35000 / 700 = 50.
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets the flags, which make the timer cancel itself on its next
                // tick, at most 100 ms later. A cancelled timer cannot restart, so resuming
                // builds a new one.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so 69999 ms shows as 69 and the final 999 ms show as
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays when this first timer finishes, as it does for a resumed one.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Habilitar Voz.
                if (sharedPref.getBoolean("voz", true)) {
                    //Aqui va el titulo traducido, el nombre del ejercicio, la utilidad
                    String textoATraducir = ejercicioName;
                    ttsManager.initQueue(textoATraducir);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task, leaving the next exercise screen on its own.
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue and close buttons only dismiss it, so the countdown stays
                // paused until continuar is tapped.
                new DialogCerrarRutina(Pause_25.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses the countdown, and it stays paused after returning from the
                // chooser.
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Habilitar Voz.
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume phrase is spoken from a string resource, so it follows the device
                    // language.
                    String textoATraducir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoATraducir);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer covers only the time left; for example, pausing at 41230 ms gives
                // a 41230 ms timer.
                long millisInicial = timeRemaining;

                // isPaused was just reset to false, so an old timer that has not ticked since the
                // pause would start counting again; cancelling it stops two timers from both
                // reaching onFinish and opening MainActivity25 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInicial, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by the full duration rather than millisInicial keeps the
                            // bar continuous: 41230 ms left still shows 41230 / 700 = 58.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        //Aqui va el titulo traducido, el nombre del ejercicio, la utilidad
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoATraducir = ejercicioName;
                            ttsManager.initQueue(textoATraducir);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        final ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // No time is saved here because timeRemaining already holds the value from the
                // last tick before the pause.
                isPaused = true;
                //Habilitar Voz.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoATraducir = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoATraducir);
                }
            }
        });


        final ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arranging a resume;
                // finish() closes only this screen before MainActivity24 opens.
                isPaused = true;
                isCanceled = true;
                //Habilitar Voz.
                if (sharedPref.getBoolean("voz", true)) {
                    //Aqui va el titulo traducido, el nombre del ejercicio, la utilidad
                    String textoATraducir = ejercicio0Name;
                    ttsManager.initQueue(textoATraducir);
                }
                Intent intent = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward leaves the rest early and goes straight to the same screen a
                // finished countdown opens.
                isPaused = true;
                isCanceled = true;
                //Habilitar Voz.
                if (sharedPref.getBoolean("voz", true)) {
                    //Aqui va el titulo traducido, el nombre del ejercicio, la utilidad
                    String textoATraducir = ejercicioName;
                    ttsManager.initQueue(textoATraducir);
                }
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click is simulated, so a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continuar logic, including the spoken resume phrase and
            // building a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is captured; one the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it asks before leaving and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_25.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance builds and shows the dialog at once; no reference is kept, and the
     * buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back also leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarInfo = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrarInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked as cancelled before finishing, so no pending tick updates the screen
                    // and onStop does not arrange a resume while the routine's overview screen
                    // opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));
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


    /**
     * Load the  AdMob "banner" ad at the bottom of the activity.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener callbacks below do
        // nothing.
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


    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle; it is resumed here even when subscribers have
        // it hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner with the activity stops its work while the screen is not in the
        // foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Destroying the banner frees its resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

}

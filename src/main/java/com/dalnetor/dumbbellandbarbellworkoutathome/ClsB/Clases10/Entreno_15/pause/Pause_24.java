/*
 * A rest countdown screen shown before the next exercise of a superset. It displays that
 * exercise's title and looping GIF and counts down 10 seconds on a text field and a progress bar.
 * When the countdown ends it can whistle and speak the exercise name, then opens MainActivity24
 * and calls finishAffinity. The timers, the click handlers and the lifecycle callbacks share the
 * isPaused and isCanceled flags and timeRemaining. A running timer stops itself on the next tick
 * once either flag is set, and "continue" restarts it from the last ticked value.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause, continue and the two navigation arrows act on the same countdown state. Every click that
 * leaves or interrupts the screen sets isPaused, so the timer halts on its next tick.
 */
public class Pause_24 extends AppCompatActivity {

    //PUBLICIDAD
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the previous exercise, spoken when the left arrow goes back to MainActivity23.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds. It is used both to build the timer and to scale milliseconds
     * into progress, so the two stay consistent.
     */
    private int duration ;

    /************** TTS ********/
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Checked by every timer tick. Setting it does not stop the timer at once; the next tick,
     * within about 100 ms, cancels it and leaves timeRemaining unchanged.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good. onStop then skips the auto-resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused. The continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it. A countdown
     * the user paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    /********* Save/Retrieve Item In/From Shared Preference ********/
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Both helpers open the private preferences file PREF_FILE, separate from the default
     * preferences used for the "pito" and "voz" switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so an unknown subscription id counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String index){
        return getPreferenceObject().getBoolean(index, false);
    }

    /**
     * commit() writes synchronously and blocks until the preference is stored.
     */
    public void saveSubscribeItemValueToPref(String index, boolean value) {
        getPreferenceEditObject().putBoolean(index, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m7_10); //Nombre Ejercicio Anterior
        ejercicioName = getResources().getString(R.string.man_m7_20); //Nombre Ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_20); //Descripcion TIP Ejercicio
        ejercicioGif = "man_m7_20.gif"; //Gif Animacion del Ejercicio
        ejercicioVideo = "lFpFnrBpZWw"; //Video del Ejercicio

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen.
        final String titleName = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF file is read whole into memory from assets and handed to the view as bytes. If
        // it cannot be opened, the view simply stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer = (ImageView) findViewById(R.id.ejer24);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //CAMBIA IMAGEN DE STATUS CLASE
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //INFO DEL EJERCICIOOO-----------------------------------
        LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail with title, description, GIF file name and video id as extras.
        // Setting isPaused first stops the countdown, and because onStop then sees it paused, it
        // does not resume on return until "continue" is pressed.
        infoEjer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoEjer = new Intent(Pause_24.this, DetailActCls.class);
                infoEjer.putExtra( "titulo", titleName);
                infoEjer.putExtra( "desc", desc);
                infoEjer.putExtra( "gif", gifName);
                infoEjer.putExtra( "video", videoId);
                startActivity(infoEjer);
            }
        });

        //BOTTOM AD --------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag decides the banner: if it is false, the ad loads whatever the biyearly
        // and yearly flags hold. The nested checks only repeat the GONE state.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        //----------------

        // Tiempo del timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed here rather than read from sharedPref.
        String prefListTime = "10"; //Tiempo del contador

        // With "10" this gives 10 s, so the timer below runs 10000 ms in 100 ms ticks.
        duration = Integer.parseInt(prefListTime);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the draining bar shrink toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer); //Almacenara el tiempo que resta

        // Creo el componente de voz
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // Click de descripcion
        final ImageView infoCh= (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and gif before showing the superset info dialog. The dialog
        // constructor does its own showing; the countdown stays paused until "continue".
        infoCh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet cuadro = new DialogInfoSuperSet(Pause_24.this);
            }
        });

        // Render del timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // Each tick first checks the shared flags so that pause, close, share, info and
            // navigation can all stop this timer without holding a reference to it.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds left, e.g. 4999 ms shows "4".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives progress 100 and 2500
                    // ms gives 25. This is the remaining share of the full duration as 0 to 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no tick cancelled the timer. The whistle and the speech each follow
            // their own default preference, and both default to on when never set.
            public void onFinish() {
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean prefTextToSpeed = sharedPref.getBoolean("voz", true);
                if (prefTextToSpeed == true) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, leaving MainActivity24 on top. The arrow buttons
                // use finish() and close only this screen.
                finishAffinity();
            }
        }.start();

        // cerrar
        final ImageView btnCerrar= (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close-routine dialog and pauses the countdown while the user decides.
                // Dismissing the dialog does not restart it.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //shared
        final ImageView btnShare= (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses, so the rest time is not lost while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Click del boton continuar
        ImageView btn_continuar = (ImageView) findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the sn_weiter string when voice is on, then clears both flags so the new
                // timer's ticks are not cancelled straight away.
                boolean prefTextToSpeed = sharedPref.getBoolean("voz", true);
                if (prefTextToSpeed == true) {
                    String text_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Render del timer
                long millisInFuture = timeRemaining; //Obtengo el segundo que me quedo
                long countDownInterval = 100;
                // Cancels any old timer before creating a new one, so two timers never tick
                // against the same timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining.
                // Progress is still scaled by the full duration, so resuming at 6300 ms shows 63
                // rather than restarting at 100.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean prefTextToSpeed = sharedPref.getBoolean("voz", true);
                        if (prefTextToSpeed == true) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Click del boton pausa
        ImageView btn_pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only stops the gif and sets the flag. The timer stops itself on its next tick,
        // and timeRemaining keeps the last value for "continue".
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean prefTextToSpeed = sharedPref.getBoolean("voz", true);
                if (prefTextToSpeed == true) {
                    String text_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_pausa);
                }
            }
        });

        // Click Izquierda
        ImageView btn_left = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the timer and keeps onStop from scheduling a resume. The
        // previous exercise's name is spoken before returning to MainActivity23.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean prefTextToSpeed = sharedPref.getBoolean("voz", true);
                if (prefTextToSpeed == true) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Click Derecha
        ImageView btn_right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity24, announcing the
        // current exercise as onFinish would.
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean prefTextToSpeed = sharedPref.getBoolean("voz", true);
                if (prefTextToSpeed == true) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Restarts the gif each time the screen becomes visible. If onStop interrupted a running
        // countdown, clicking "continue" here resumes it from timeRemaining; that also plays the
        // continue speech.
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so the resume happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is suspended. A manual pause or a leave via
        // navigation or close keeps its state and is not auto-resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks through the close-routine
        // dialog.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a titleless dialog with a transparent window background. Its close and
     * continue buttons only dismiss it, and its exit button ends the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, leaving the countdown paused as well.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing so that onStop, run while this screen
                    // stops, does not set resumeOnStart.
                    isCanceled = true;
                    Pause_24.this.finish();

                    // Start Clase10ActivityEntreno15.
                    Pause_24.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
                }
            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Loads an ad into the bottom banner. It is called only when the monthly subscription flag is
     * false.
     */
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so load and close events have no effect here.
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
     * Forwards resume to the banner. The null check guards against a banner missing from the
     * layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Pauses the banner's ad activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Releases the banner's ad resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}

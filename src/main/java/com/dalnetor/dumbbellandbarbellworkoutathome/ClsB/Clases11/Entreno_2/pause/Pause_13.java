/*
 * Runs a 60-second rest countdown between two exercises of a workout routine, showing the next
 * exercise's title and animated GIF with a draining progress bar and the remaining seconds. The
 * pause, info, share, close and back controls all set isPaused, which makes the running
 * CountDownTimer cancel itself on its next tick while timeRemaining keeps the last value reached.
 * Play builds a fresh timer for that remaining time, and onStop and onStart do the same pause and
 * resume when the screen leaves and returns. When the countdown ends, or the right arrow is
 * pressed, the next workout screen opens; the left arrow goes back to the previous one. A bottom
 * banner ad loads only when none of three stored subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every control that stops the countdown sets only this flag. The timer is cancelled by its
     * own next onTick, so it can run up to one 100 ms interval longer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through left, right or exit. Like isPaused, it makes the
     * next tick cancel the timer, and it also stops onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Play starts the replacement
     * timer from this value, so it is zero until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown. onStart then clears it and
     * resumes, so the timer restarts only if it was running when the screen was hidden.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";    // Preference File
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags are kept in this named file, separate
     * from the default preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id that was never saved reads as false, so without a stored flag the banner is
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    /**
     * commit writes synchronously, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, value);
        editor.commit();
    }


    private GifImageView gifImageView;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which also avoids a rotation recreating the activity and
        // starting a second timer in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //START TITULO GIF
        ejercicio0Name = getResources().getString(R.string.barra_m2_17);
        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        // The GIF is read by this file name from the app's assets, not from drawable resources.
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";

        final TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is loaded into a byte array with IOUtils and handed to the view. If the
        // asset cannot be opened, the exception is swallowed and the view shows no animation, but
        // the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //END TITULO GIF
        ImageView ejer13 = this.findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red colour.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //START IMAGEN PESAS EJERCICIOS
        ImageView imagen = this.findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);
        //END IMAGEN PESAS EJERCICIOS

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //START INFO DETALLE

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown first. Because isPaused is already true
                // when onStop runs, no resume is arranged, so on return the GIF restarts in
                // onStart but the timer waits for play.
                gifImageView.stopAnimation();
                isPaused = true;
                //Intent para abrir Detail Clase desde el clic en el logo de info de clase
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                // Put data into the intent
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);

            }
        });
        //START AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden for any active subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
        //END AD
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest period is fixed at 60 seconds, so durationMillis becomes 60000.
        int durationm = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // The rotation turns the bar upside down, so it empties toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is started here, before any handler can queue speech through it.
        ttsManager.init(this);
        duration = durationm;
        long durationMillis = duration * 1000L;

        //START BOTON INFO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog is set up inside its constructor; keeping the reference is not
                // needed. Only the GIF and timer are paused here.
                DialogInfoClase9Entreno2 dialogInfoClase9Entreno2 = new DialogInfoClase9Entreno2(Pause_13.this);
            }
        });
        //END BOTON INFO

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10, which is 600 for 60 seconds. At 60000 ms left
                    // the progress is 100, at 30000 ms it is 50 and at 599 ms it is 0. The seconds
                    // text truncates too, so 59999 ms shows 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping from inside the tick means a pause leaves timeRemaining at the last
                    // value shown, which play later resumes from.
                    cancel();
                }
            }

            public void onFinish() {
                // Both the whistle ("pito") and the voice ("voz") default to on when the settings
                // have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);


                // The next exercise screen opens with no transition animation, and finishAffinity
                // closes this screen together with the activities below it in the task that share
                // its affinity.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        countDownTimer.start();
        //START BOTON SALIR
        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The close dialog pauses the countdown while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //END BOTON SALIR

        //START BOTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the app's store listing address.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });
        //END BOTON SHARE

        //START BOTON PLAY
        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resuming announces the resume cue by voice, then clears both flags before the
                // new timer starts so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    // Obtiene el string de sn_weiter desde strings.xml
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer replaces the paused one, which is cancelled first. It runs only for
                // the milliseconds left, but progress is still scaled against the full duration,
                // so the bar carries on from where it stopped.
                long remainingTime = timeRemaining; // in milliseconds
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update progress and remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });
//END BOTON PLAY

        //START BOTON PAUSA
        ImageView pause = findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing stops the GIF and sets the flag. The timer stops at its next tick and
                // keeps timeRemaining for play.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Obtiene el string de sn_pause desde strings.xml
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

            }
        });
        //END BOTON PAUSA

        //START BOTON IZQUIERDA
        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself, and so onStop, which
                // runs as this screen is hidden, does not arrange a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Utiliza la variable ejercicio0Name
                    String text = ejercicio0Name;
                    // Going back speaks the previous exercise's name before opening it.
                    ttsManager.initQueue(text);
                }

                // Unlike finishing the countdown, this uses finish, which closes only this screen.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        //END BOTON IZQUIERDA

        //START BOTON DERECHA
        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skipping the rest speaks the coming exercise's name and opens the next workout
                // screen at once, as the finished countdown would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Utiliza la variable ejercicioName
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        //END BOTON DERECHA

    }


    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts every time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation(); // Iniciar la animacion del GIF al comenzar
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the play button's handler, so it also speaks the resume cue
            // when voice is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and marked for resuming. A
        // countdown already paused or cancelled stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener la animacion al cambiar de ventana

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //START AD BANNER PIE
    private void setUpBottomBanner() {
        // Configura la solicitud
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // ID de tu dispositivo de prueba
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called. Both callbacks are empty, so the ad's
        // load and close change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //END AD BANNER PIE

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it resumes, pauses and is released
        // along with the screen.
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




    //START DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes with back or an outside tap. That leaves
            // isPaused true, so the countdown stays stopped until play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalirRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marking the screen as cancelled keeps onStop from arranging a resume. The
                    // routine's overview screen is then opened in place of this one.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));
                }
            });

            buttonContinuarRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Continuing only closes the dialog. It does not restart the timer or the GIF,
                    // which need play.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //END DIALOGO CERRAR RUTINA
}

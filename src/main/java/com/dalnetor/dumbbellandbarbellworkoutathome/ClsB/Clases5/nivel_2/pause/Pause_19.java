/*
 * Runs a 95-second rest countdown before the next exercise of a superset. It shows that exercise's
 * title, looping gif and a rotated progress bar, then whistles, speaks the exercise name and opens
 * MainActivity19. Interrupting buttons stop the countdown only by setting isPaused or isCanceled,
 * which the next tick turns into a cancel, leaving timeRemaining at the last tick's value. The
 * continue button builds a fresh timer from timeRemaining, and onStop/onStart reuse that button to
 * resume a countdown that was running when the screen went away. The arrows jump to MainActivity18
 * or MainActivity19, while the close dialog returns to Clase5ActivityNivel_2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {
    //Nombre archivo de preferencias
    public static final String PREF_FILE = "MyPrfDB";

    //COMPONENTES
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    //VARIABLES
    private int duration; //duration in seconds
    /**
     * Set by every control that interrupts the countdown; the next tick cancels the running timer
     * when it sees this, and only continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it makes the next tick cancel, and once
     * set it stops onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, written only inside onTick; continue restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    //AdMob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //DATOS
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Opens the file on the application context, so the result does not depend on this activity
     * instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so an item with no stored flag counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Shows the upcoming exercise's gif; it is started and stopped alongside the countdown.
     */
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Controla la orientación de la pantalla a modo vertical
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        /*DATOS PAUSE*/
        //Datos del ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.barra_m8_8);

        //Datos del ejercicio actual
        ejercicioName = getResources().getString(R.string.man_m8_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_10);
        ejercicioGif = "man_m8_10.gif";
        // Passed unchanged to DetailActCls as the video extra.
        ejercicioVideo = "Gxc29CO1BUQ";

        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Used for playing gif images
        gifImageView = findViewById(R.id.gifImageView);

        /*GIF*/
        //Establecer un gif manualmente desde cualquiera de las carpetas
        byte[] bytes;
        try {
            // Reads the whole asset into memory because GifImageView takes the gif as a byte
            // array.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si no se puede leer el gif, la pantalla sigue sin animación
        }

        /*IMAGEN SUPERSET*/
        ImageView ejer19=findViewById(R.id.ejer19);
        ejer19.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's alpha shape and replaces its colour with red.
        ejer19.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /*IMAGEN*/
        ImageView imagen=findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        /*INFO*/
        //Obtener los datos que queremos pasar a la segunda actividad
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is raised; the next tick cancels the timer, and after returning
                // from the detail screen the countdown stays paused until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_19.this, DetailActCls.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        /*BANNER*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is stored as true; otherwise
        // setUpBottomBanner requests an ad.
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

        /*PAUSA*/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /*PREFERENCIAS*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /*DURACIÓN*/
        duration = Integer.parseInt("95");

        /*PROGRESS BAR*/
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the shrinking fill mirrored on screen.
        progressBar.setRotation(180);

        /*TIMER*/
        textView = findViewById(R.id.timer);

        /*SONIDO DE VOZ*/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /*CONTADOR DEL TIEMPO*/
        long timerInMills = duration * 1000;

        /*INFO CLASES*/
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the info dialog appears, until continue is
                // tapped.
                isPaused = true;

                new DialogInfoSuperSet(Pause_19.this);
            }
        });

        // Ticks every 100 ms from 95000 ms. The progress value is millisUntilFinished / (duration
        // * 10): at 95000 ms it is 95000 / 950 = 100, at 47500 ms it is 50, so the bar falls from
        // 100 toward 0.
        countDownTimer = new CountDownTimer(timerInMills, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling inside the tick is how every flag-based pause takes effect;
                    // timeRemaining is not updated on this final tick.
                    cancel();
                } else {
                    // Integer division truncates, so 94999 ms shows 94 and the final second before
                    // onFinish shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int prog = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(prog);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                //Se comprueba si está activado el pito
                boolean playWhistleIsEnabled = sharedPref.getBoolean("pito", true);
                if (playWhistleIsEnabled) {
                    SoundPool.playWhistle(getApplicationContext()); //Pitido al iniciar el ejercicio
                }

                //Se comprueba si está activada la voz
                boolean playVoiceIsEnabled = sharedPref.getBoolean("voz", true);
                if (playVoiceIsEnabled) {
                    String ejercicioName = Pause_19.this.ejercicioName;
                    // Announces the exercise about to start.
                    ttsManager.initQueue(ejercicioName);
                }

                //Resetear la duración y pasar a la siguiente actividad
                progressBar.setProgress(0);
                // finishAffinity closes this activity together with those beneath it in the task
                // that share its affinity; the arrow buttons use plain finish instead.
                Intent samePauseIntent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(samePauseIntent);
                // Zero animations make the switch to the exercise screen instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        /*CERRAR RUTINA*/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, then the gif and countdown pause; either dismiss option
                // leaves the countdown paused until continue is tapped.
                new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*COMPARTIR*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser means onStop will not arm a resume, so returning from
                // sharing leaves the countdown paused.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /*CONTINUAR*/
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spoken confirmation on resume, gated by the same voice setting.
                boolean playVoiceIsEnabled = sharedPref.getBoolean("voz", true);
                if (playVoiceIsEnabled) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Without this, tapping continue while a timer is running would leave two timers
                // updating the same views and both reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, while the progress formula still divides by
                // duration * 10, so the bar continues where it stopped: 40000 ms left gives 40000
                // / 950 = 42.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int prog = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(prog);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish sequence as the first timer; a change to one must be mirrored in
                    // the other.
                    @Override
                    public void onFinish() {
                        boolean playWhistleIsEnabled = sharedPref.getBoolean("pito", true);
                        if (playWhistleIsEnabled) {
                            SoundPool.playWhistle(getApplicationContext()); //Pitido al iniciar el ejercicio
                        }
                        boolean playVoiceIsEnabled = sharedPref.getBoolean("voz", true);
                        if (playVoiceIsEnabled) {
                            String ejercicioName = Pause_19.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        //Resetear la duración y pasar a la siguiente actividad
                        progressBar.setProgress(0);
                        Intent samePauseIntent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(samePauseIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*PAUSE*/
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike the arrow buttons, only isPaused is set, so continue can resume from
                // timeRemaining.
                isPaused = true;

                boolean playVoiceIsEnabled = sharedPref.getBoolean("voz", true);
                if (playVoiceIsEnabled) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        /*PARAR*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also keeps onStop from arming a resume while the previous screen
                // opens.
                isCanceled = true;

                boolean playVoiceIsEnabled = sharedPref.getBoolean("voz", true);
                if (playVoiceIsEnabled) {
                    // Speaks the previous exercise's name, matching the screen being returned to.
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Plain finish removes only this activity, unlike the finishAffinity call in
                // onFinish.
                Intent samePauseIntent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(samePauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*AVANZAR*/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the remaining rest and opens the same exercise screen the countdown would
                // have opened, without the whistle.
                isCanceled = true;

                boolean playVoiceIsEnabled = sharedPref.getBoolean("voz", true);
                if (playVoiceIsEnabled) {
                    String ejercicioName = Pause_19.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent samePauseIntent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(samePauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts when the screen returns and a countdown paused by onStop resumes. One
        // the user paused stays paused until continue is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so a later onStop can arm it again.
            resumeOnStart = false;
            // performClick runs the continue listener, so resuming also speaks the resume prompt
            // when voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; one already paused by the user
        // or cancelled by navigation is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // Usamos un diálogo para preguntar si el usuario quiere o no cerrar el entrenamiento
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Each call builds and shows a new dialog; nothing in this class keeps a reference to
            // it.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing only closes the dialog; the countdown stays paused until continue
                    // is tapped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override //Volver a Clases >> Clase5ActivityNivel_2
                public void onClick(View view) {
                    // isCanceled keeps onStop from arming a resume while the class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //He sobrescrito el método onBackPressed para mostrar el diálogo, que es lo mismo que hemos realizado para el botón Cerrar rutina
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly; it opens the same close
        // dialog as the close button and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /***************************************************************************************************************************/

    private void setUpBottomBanner() { //Coloca el banner en la parte inferior
        // Every request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)      //test ad on devices
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad does nothing to the countdown.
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
        // The null check covers a layout without the banner view; otherwise the AdView follows the
        // activity lifecycle even when it was hidden and no ad was requested.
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

/*
 * Runs one timed exercise screen in a workout sequence: an animated exercise GIF, a 30-second
 * countdown with a progress bar, and buttons to pause, continue, go back to M4 or go on to M5.
 * Buttons do not stop the countdown themselves. They set isPaused or isCanceled, and the next 100
 * ms tick cancels the timer, while timeRemaining keeps the last ticked time so continue can build
 * a fresh timer from it. When a countdown ends it can whistle and speak the exercise name,
 * according to the "pito" and "voz" preferences, then opens M5 and calls finishAffinity. onStop
 * and onStart pause and resume a running countdown while the screen is out of view, and a bottom
 * banner ad loads unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity  {

    private GifImageView gifImageView;

    /**
     * Set once in onCreate. ejercicio0Name names the preceding exercise and is spoken only by the
     * previous button; ejercicioName is spoken whenever the screen moves forward to M5.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Only the dots ejer11 to ejer15 are kept in these fields, and onCreate hides each of them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //  ----- Ads --------------------
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    // Temporizador y sonido MENSAJE
    private ProgressBar progressBar;
    /**
     * Default preferences holding the "pito" and "voz" toggles. Both are read with a default of
     * true, so whistle and voice stay on until a false value is stored.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. Both timers and the progress formula use it, so changing it also
     * rescales the bar.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * isPaused is set by pause, info, details, share, close and back; isCanceled is set by
     * previous, next and exit. A tick that sees either flag cancels its timer, but onStop arms the
     * automatic resume only when both are false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. Continue restarts from this value, so a pause loses at
     * most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    //  ----- Subscription ------------------------
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the subscription read and write helpers both use this
        // one file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // An id that was never stored reads as false, i.e. not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the countdown cancels itself on its next
                // tick; restarting it goes through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno7 dialogInfoRutinas5Nivel3Entreno7 = new DialogInfoClases5Nivel3Entreno7(P5.this);
            }
        });

        // Información del ejercicio anterior y siguiente
        ejercicio0Name = getResources().getString(R.string.z38);

          ejercicioName = getResources().getString(R.string.z39);
          ejercicioDesc = getResources().getString(R.string.Desc_z39);
          // The asset file name comes from the same key as the string resources, and is also
          // passed to the detail screen.
          ejercicioGif = "z39" + ".gif";
          ejercicioVideo = "GzjEFH4ioqY";

        // Puntos debajo del tempo-
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Nombre de ejercicio
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // Imagen del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory, because GifImageView takes a byte array rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));  //  Poner aquí el nombre
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //Color del puntito ejercicio
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios) ;
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo, marking this
        // exercise's dot.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Color Imagen del ejercicio
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Ver detalles del ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives four extras under the keys "titulo", "desc", "gif"
                // and "video"; the receiving activity must read the same keys.
                Intent i = new Intent(P5.this, DetailActCls.class);
                // Envío del detalle de las variables a la otra actividad
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //  ---------------- Bottom Banner Ad ---------------
        // Anuncio abajo...
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Ocultar los anuncios a los usuarios suscritos
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Load ads into Banner Ads
            setUpBottomBanner();
        }


        // Temporizador - Texto debajo del temporizador
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sonido de Whistle y Mensaje
        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Parses the literal, giving 30 seconds.
        duration = Integer.parseInt("30");       // Tiempo de la duración del ejercicio

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing takes effect here rather than in the buttons. The timer cancels itself
                // and timeRemaining keeps the previous tick's value.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 29,999 ms shows as 29.
                    textView.setText("" + (millisUntilFinished / 1000));
                    int prog =
                            (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(prog);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Silbato al terminar el tiempo
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voz para indicar el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise name while M5 is being opened.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the previous and next buttons, this finishes this activity and those
                // below it in the task with the same affinity, so the sequence does not keep
                // earlier screens.
                finishAffinity();
            }
        }.start();

        // Cerrar Rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The constructor builds and shows the dialog immediately; showing does not block,
                // so pausing afterwards still happens.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir App con un amigo
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, so the countdown does not run on while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //  ----------------- Botones debajo --------------------
        // Continuar - Play
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Al escoger Continuar dice "Continua"
                if (sharedPref.getBoolean("voz", true)) {

                    // With voice on, continuing speaks the sn_weiter string before the timer
                    // restarts.
                    String sn_weiter = P5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any old timer so that two timers cannot tick at once and both reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time. For example, paused at 12,400 ms, the new timer
                // runs 12,400 ms and the bar resumes at 12400 / 300 = 41, because the formula
                // still divides by the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int prog =
                                    (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(prog);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-exercise path as the first timer: whistle, voice, then M5 and
                    // finishAffinity.
                    public void onFinish() {

                        // Voz para indicar el ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa - Pause
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer notices it on its next tick.
                isPaused = true;

                // Al escoger Pausa dice "Pause"
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pause = P5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        // Anterior - Previous
        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // a resume as this screen leaves.
                isPaused = true;
                isCanceled = true;

                // Según las configuraciones si se escoge "sonido de ejercicio y botón" dice el nombre del ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {

                    // Voz para indicar el ejercicio
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so screens lower in the back stack remain.
                finish();
            }
        });

        // Siguiente - Next
        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flag handling as the previous button, but it speaks the current exercise
                // name and opens M5.
                isPaused = true;
                isCanceled = true;

                // Según las configuraciones si se escoge "sonido de ejercicio y botón" dice el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {

                    // Voz para indicar el ejercicio
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // >>>>>>>>>>>>>>>>>>> Fin onCreate >>>>>>>>>>>>>>>>>>>>>>>>>>


    // Para no consumir recursos, comienza imagen animada cuando comienza la actividad
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF also restarts after the info, detail or share screens stop it, even if the
        // countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so the new timer, the GIF and the spoken
            // cue all come from one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Para no consumir recursos, termina imagen animada cuando finaliza la actividad
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered; if the user had paused, the screen stays paused
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it shows the close dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    // Diálogo para cerrar la rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Each instance builds and shows a fresh dialog in its constructor; closing or
            // continuing only dismisses it and leaves the countdown paused.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Botón Cerrar ventana emergente
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            // Terminar la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled keeps onStop from arming a resume while the activity closes, then
                    // the plan screen C5N3E7 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E7.class));
                }
            });

            // Continuar entrenando la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }


    // Anuncio abajo...
    private void setUpBottomBanner() {
        // The request is registered with the DEVICE_ID constant as a test device.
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


    // Anuncio abajo...
    @Override
    public void onResume() {
        super.onResume();

        // Each lifecycle hook forwards to the AdView, so the banner pauses, resumes and is
        // released together with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    // Anuncio abajo...
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    // Anuncio abajo...
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}

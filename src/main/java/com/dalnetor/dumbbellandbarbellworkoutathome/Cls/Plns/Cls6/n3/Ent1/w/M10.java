package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen with a 40 second countdown, a looping gif and spoken cues. The timer runs only
 * while isPaused and isCanceled are both false. Finishing or pressing right opens P11, pressing
 * left opens P10, and this screen always finishes after either.
 */
public class M10 extends AppCompatActivity {
//Nombre del ejercicio siguiente
    String ejercicioNext;
//nombre del ejercicio
    String ejercicioName;
//Información del ejercicio desc, video, gif
    String ejercicioDesc, ejercicioVideo, ejercicioGif;
//Anuncio banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
//Disparar voz
    private TTSManager ttsManager = null;
//Mostrar gif y círculo
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
//Llamar a las preferencias
    private SharedPreferences sharedPref;
//Estado del timer
    private boolean isPaused = false;
    private boolean isCanceled = false;
//Guarda el tiempo
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
//Duración de la cuenta regresiva del timer
    private int duration;
//Archivo de preferencias sobre las membresías activas
    public static final String PREF_FILE = "MyPrfDB";
//Seleccionar el archivo de las preferencias
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
//Editor del archivo de preferencias
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
//Llamar de las preferencias la membresía activa
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences myPref = getPreferenceObject();
        // A missing key reads as false, so a user with no stored subscription is shown ads.
        return myPref.getBoolean(key, false);
    }
//Guardar en las preferencias la membresía activa
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the value is on disk before this returns.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Importar información del tipo de rutina
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Si el usuario presiona, el gif parará el giro
                gifImageView.stopAnimation();
                // Marca isPaused a true
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno1 (M10.this);
            }
        });
        //Datos del ejercicio actual y nombre del siguiente
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);
        //Cambiar la imagen segun la clase
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        //Cambiar el nombre del ejercicio segun la clase
        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // These final copies fix the values set above, so the detail screen receives exactly this
        // exercise's data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //Implementar imagen del ejercicio
        ImageView imageViewEjer10 = findViewById(R.id.ejer10);
        imageViewEjer10.setImageResource(R.drawable.ic_tool_8);

        //Invocar y ver los detalles del ejercicio, al presionar, se detiene el gif
        LinearLayout buttonDetailAct = (LinearLayout) findViewById(R.id.info);
        buttonDetailAct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent (M10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Llamar a las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Establecer la duración del ejercicio
        duration = Integer.parseInt("40");
        //Anuncio banner
        mBottomBanner = (AdView)this.findViewById(R.id.av_bottom_banner);
        // Si el usuario se suscribe, los anuncios desaparecen, pero si no está suscrtito el anuncio se cargará
        boolean isSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean isSubscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean isSubscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (isSubscribedMonthly || isSubscribedBiyearly || isSubscribedYearly) {
        // El usuario tiene una suscripción mensual, semestral o anual, por lo tanto, los anuncios son ocultados.
            mBottomBanner.setVisibility(View.GONE);
        } else {
        // El usuario no está suscrito, por lo tanto, los anuncios son mostrados.
            setUpBottomBanner();
        }

        //Contiuar o empezar el ejercicio
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
                //Si no está pausado el gif continua el giro
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A paused timer stops itself only at its next tick, and it does not update
                // timeRemaining then. So this holds the last value seen while the timer was
                // running, and the new timer starts from that value instead of from the full
                // duration.
                long remaining = timeRemaining;
        //Agregue otro CountDownTimer dentro del clic que inicia nuevamente el temporizador desde timeRemaining en lugar de la duración ininiciada original
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates the seconds, so 39999 ms shows "39" and
                            // the last second before the end shows "0".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10, so with duration 40 it is 400. At
                            // 40000 ms that gives 100, at 20000 ms it gives 50, and near the end
                            // it gives 0. This scale only holds while the timer counts down from
                            // duration seconds.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                //Actualice timeRemaining con el tiempo restante millisUntilFinished dentro de onTick
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This stops this timer without calling onFinish, so pausing or
                            // leaving never triggers the move to P11.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String newPhrase = getResources().getString(R.string.sn_weiter);
                    // The spoken cue is queued at the moment the timer restarts.
                    ttsManager.initQueue(newPhrase);
                }
            }
        });

        //Presionar para pausar el ejercicio, el gif se detendrá
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String newPhrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(newPhrase);
                }
                isPaused = true;
            }
        });
                  
        //Ver el ejercicio anterior
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the running timer at its next tick, so it can't fire onFinish
                // after this screen has been replaced.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String newPhrase = getResources().getString(R.string.pausa) +
                    ejercicioName;
                    ttsManager.initQueue(newPhrase);
                }
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                M10.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Ver el siguiente ejercicio
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // As with the left button, the timer is canceled before moving on, so the move to
                // P11 happens only once.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String newPhrase = getResources().getString(R.string.pausa) +
                    ejercicioNext;
                    ttsManager.initQueue(newPhrase);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                M10.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar el ejercicio
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir el enlace de la app
        ImageView buttonShare = (ImageView) findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent (Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views and ttsManager must be assigned before the timer starts below, because
        // onTick and onFinish use them straight away.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The multiplication is done as a long. With duration 40 this is 40000 ms.
        long durationMs = duration * 1000L;
    //Agrega una cuenta regresiva para el temporizador
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
          //Actualice timeRemaining con el tiempo restante millisUntilFinished dentro de onTick
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    //Reanudar el giro de la imagen
    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the gif whenever the screen becomes visible, even if isPaused is true. A
        // timer paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //Detener el giro de la imagen
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog cerrar ejercicio
    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It opens the close dialog
        // and pauses, and the user can resume with the continue button.
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown inside the constructor. Callers discard the instance and
         * keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Permite que se cancele el cuadro de diálogo
            dialog.setCancelable(true);
        //Establecer el fondo del dialogo como transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer is canceled first so it can't open P11 after the task is cleared.
                    isCanceled = true;
                    // finishAffinity closes this screen and the ones below it in the task, and
                    // then the routine screen is started on its own.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class);
                    startActivity(intent);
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
     * Shared by both countdown timers. It zeroes the bar and plays the cues that are enabled, then
     * replaces this screen with P11 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String newPhrase = getResources().getString(R.string.pausa) +
            ejercicioNext;
            ttsManager.initQueue( newPhrase);
        }
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        M10.this.overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
        //Construir un AdRequest para el banner de la parte inferior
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

    //Banner: Metodos que hacen rodar un anuncio
    @Override
    public void onResume() {
        super.onResume();
	    //Resume() y Pause() para manejar el ciclo de vida mientras se carga el banner
        if (mBottomBanner != null) {
                // mBottomBanner is also set when the banner is hidden for subscribers. It is
                // resumed, paused and destroyed here along with the activity.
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

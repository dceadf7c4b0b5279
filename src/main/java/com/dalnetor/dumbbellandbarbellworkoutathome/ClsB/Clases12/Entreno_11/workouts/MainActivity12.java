package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    //Get Preferencia
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Editar Preferencia
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get Subscription Item From Preference
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    //Save Subscription Item To Preference
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes to disk synchronously on the calling thread, so the value is stored
        // before this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This keeps the screen from rotating. A rotation would recreate the activity, and
        // onCreate would start the countdown again at the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Valores del ejercicio para mostrar en el activity
        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";
        ejercicioNext = getResources().getString(R.string.man_m3_21);

        //Muesta la imagen de los grupos musculares en la esquina superior izquierda del layout
        ImageView ImageView = (ImageView) findViewById(R.id.image);
        ImageView.setImageResource(R.drawable.clases_b_09);

        //Escribe el titulo del ejercicio
        TextView ejercicioTextName = (TextView) findViewById(R.id.titulo);
        ejercicioTextName.setText(ejercicioName);

        //Vista del gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Muestra el gif del ejercicio
        try {
            // If the asset is missing or unreadable, the exception is swallowed. The screen then
            // shows no animation, and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Variables para pasar por intent a otro activity
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        //Muestra la imagen de la herramienta arriba a la izquierda
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer12);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        //Informacion del Ejercicio
        LinearLayout buttonShowInfoGif = (LinearLayout) findViewById(R.id.info);
        buttonShowInfoGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Para la animacion si no el gif se movera por detras ahora que estamos en otro activity y eso gasta recursos.
                gifImageView.stopAnimation();

                //Pausa el contador para cuando se sale de otro activity quando vuelva nada en segundo plano y eso pida recursos
                isPaused = true;

                //Va al activity detalle DetailActCls y manda varios valores
                Intent myIntent = new Intent(MainActivity12.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);
            }
        });

        //Para cargar la preferencia del sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Entreno Duration
        String entrenoDuration = "35".toString();
        // The exercise length is in seconds. 35 becomes 35000 ms for the countdown below.
        duration = Integer.parseInt(entrenoDuration);

        //Informacion sobre la clase en general
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Para la animacion si no el gif se movera por detras ahora que estamos en otro activity y eso gasta recursos.
                gifImageView.stopAnimation();
                //Pausa el contador para cuando se sale de otro activity quando vuelva nada en segundo plano y eso pida recursos
                isPaused = true;
                new DialogInfoClase9Entreno3(MainActivity12.this);
            }
        });

        //Anuncio de google en la parte de abajo del telefono
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the ad is hidden. The nested checks set the same
        // GONE state again. When monthly is false, the ad loads whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Define los parametros en el momento que se vaya hacer la cuenta atras
                final long remaining = timeRemaining;
                // This builds a fresh timer from the last stored remaining time, because a
                // cancelled timer is not restarted. If no tick has run yet, timeRemaining is still
                // 0 and this timer starts with nothing left.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works because each tick checks the flags and cancels the timer,
                        // so a pause takes hold within one 100 ms tick. timeRemaining keeps the
                        // last value shown, and the continuar button resumes from that value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds only, so 34999 ms is shown as
                            // "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the share of the full duration still left, not of the
                            // resumed span. With duration 35 the divisor is 350, so 35000 ms gives
                            // 100 and 17500 ms gives 50. A timer resumed from timeRemaining
                            // therefore carries on the bar from where it stopped. duration must
                            // stay above zero, or this division throws.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                //Habla el estado del countdown
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice defaults to on. It is silent only when "voz" has been saved as
                    // false in the default preferences, which are a different file from PREF_FILE.
                    String reanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reanudar);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //Habla el estado del countdown
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finish(), so the running timer cancels itself on its
                // next tick. It then never reaches onCountdownFinish and never starts a second
                // screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaAlert = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue( pausaAlert + exerciseName);
                }
                // This goes to Pause_12 and speaks the current exercise name. The right button and
                // the countdown end both go to Pause_13 with the next exercise name.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing zeros turns off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button. The timer must be stopped before this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaAlert = getResources().getString(R.string.pausa);
                    String nextName = ejercicioNext;
                    ttsManager.initQueue( pausaAlert + nextName);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar la rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Parar el timer y el gif tambien siendo el caso
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir la aplicacion
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Parar el timer y el gif tambien siendo el caso
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Counter controller
        progressBar = findViewById(R.id.progressBar);
        // With the rotation, the bar shrinks from the opposite side as progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialize TTSManager
        ttsManager = new TTSManager();
        // The click listeners read ttsManager only when clicked. Creating it here, after they are
        // attached, still happens before any click can run.
        ttsManager.init(this);

        //Define los parametros en el momento que se vaya hacer la cuenta atras
        long durationInMillis = duration * 1000; // convert seconds to milliseconds
        // progressBar and textView are assigned just above. They must be set before start(),
        // because every tick writes to them.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // This is the same rule as the resumed timer. 35000 ms divided by 350 gives
                    // 100, and the value falls toward 0 as the countdown runs.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    //Reanuda el gif al volver a la aplicacion
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //Para el gif si sales de la aplicacion y no se queden ocupados los recursos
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

    //Para satir de toda la rutina
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Al terminar la cuenta atras pasa a la pausa del siguiente ejercicio
    private void onCountdownFinish() {
        // The bar is forced to 0 here, because the last tick can leave it slightly above empty.
        progressBar.setProgress(0);

        // Whistle control
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle defaults to on unless "pito" has been stored as false.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voice control
        if (sharedPref.getBoolean("voz", true)) {
            String pausaAlert = getResources().getString(R.string.pausa);
            String nextName = ejercicioNext;
            ttsManager.initQueue(pausaAlert + nextName);
        }

        // Ending the countdown always leads to Pause_13, and finish() takes this screen off the
        // back stack.
        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Anuncio de google en la parte de abajo del telefono
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on every request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
        // mBottomBanner comes from findViewById in onCreate. The checks let these lifecycle calls
        // run even if the layout has no banner.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Cuadro de dialogo cerrar entrenamiento
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog at once, and the instance is not kept. Each
         * call opens a new dialog.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer at its next tick, so it never calls
                    // onCountdownFinish after the user has chosen to leave.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno11.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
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
}

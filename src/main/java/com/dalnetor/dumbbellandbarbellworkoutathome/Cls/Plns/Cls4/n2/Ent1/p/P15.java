/*
 * Runs one timed exercise step of a workout: it shows the exercise name and an animated GIF from
 * the app assets, and counts 40 seconds down on a progress bar and a text timer, then whistles
 * and/or speaks according to the default preferences and opens M15. Pausing works through shared
 * flags: buttons, dialogs and onStop set isPaused, and the next timer tick sees it and cancels the
 * timer, leaving timeRemaining at the last ticked value. The continue button replaces the timer
 * with a new one that starts from timeRemaining. The arrow buttons jump to M14 or M15 instead. A
 * bottom banner ad is loaded unless a monthly subscription flag in a private preference file is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each navigation path out of this screen either finishes this activity or finishes its affinity,
 * so only one exercise step stays alive at a time.
 */
public class P15 extends AppCompatActivity {

    //AdMobs
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Assigned once in onCreate, so the null checks in the lifecycle methods guard only against
     * callbacks that run before that.
     */
    private AdView mBottomBanner;
    //-----------------------------------------------

    //Subscribed User Flag Start
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app;
     * getPreferenceEditObject opens the same file for writing.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any key that was never saved, so a user with no stored flag is treated as
     * not subscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean isEnable) {
        getPreferenceEditObject().putBoolean(itemName, isEnable).commit();
    }
    //Subscribed User Flag End
    //-----------------------------------------------

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Default preferences that hold the "voz" (speech) and "pito" (whistle) switches, each read
     * with a default of true. It is assigned late in onCreate, but every reader is a click or
     * timer callback that can only run after onCreate returns.
     */
    private SharedPreferences sharedPref;

    //TTS
    private TTSManager ttsManager = null;
    //-----------------------------------------------

    //Pausar cronometro
    private boolean isPaused = false;
    //-----------------------------------------------

    //Para cuando pasa al siguiete o al anterior activity se cancele y no siga el CountDownTimer
    private boolean isCanceled = false;
    //-----------------------------------------------

    //Esto es para que cuando pause el ejercicio y siga el contador siga desde donde se pauso
    private long timeRemaining = 0;
    /**
     * Replaced on each resume from the continue button, so this always refers to the most recently
     * started countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts only a timer the
     * system interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is spoken when going back to M14, and ejercicioName is spoken when moving on
     * to M15.
     */
    String ejercicio0Name, ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    //-----------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
    //------------------------------------------------------------------------------------------------------------------------------------------------
        /* BUTTON INFO */
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and pauses. The countdown stops on its next tick, and it stays
        // stopped until the continue button is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(P15.this);
            }
        });

    //------------------------------------------------------------------------------------------------------------------------------------------------
        /* EJERCICIO */
        // A) Datos rutina
        ejercicio0Name = getResources().getString(R.string.z43);// Un ejercicio menos
        ejercicioName = getResources().getString(R.string.z75);// Nombre del ejercicio actual
        ejercicioDesc = getResources().getString(R.string.Desc_z75);// Descripcion del ejercicio actual
        // The GIF is looked up by this file name in the assets folder; the video string is only
        // forwarded to the detail screen.
        ejercicioGif = "z75" + ".gif";// Gif del ejercicio actual
        ejercicioVideo = "sFNgGBd9M7w";

        // B) Titulo del ejercicio
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // C) Gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array. If the asset
        // is missing, the IOException is swallowed and the view stays empty while the timer still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // D) Color del ejercicio en la lista de la rutina
        ImageView listaEjercicios = findViewById(R.id.ejer15);
        listaEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels red, marking this step as the current one in the
        // routine list.
        listaEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // E) Imagen que se muestra en la pantalla del cronometro
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // F) Click en el GIF para ver la informacion
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Opens the detail screen with the same four values, under the keys "titulo", "desc",
        // "gif" and "video". It pauses first, so the countdown is stopped when the user returns
        // and must be restarted with the continue button.
        LinearLayout linearLayout1 = findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

    //------------------------------------------------------------------------------------------------------------------------------------------------
        /* Clic en la flechas para ir al anterior ejercicio o al siguiente ejercicio */
        // A) Bajar
        ImageView left = (ImageView) findViewById(R.id.left);
        // Setting isCanceled before finishing makes any tick that is still pending cancel the
        // timer instead of updating views on a finishing activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Speaks the name of the exercise it is going back to, so that voice output and
                // navigation stay in step.
                if (sharedPref.getBoolean("voz", true))
                {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finish() here, unlike finishAffinity() in onFinish, closes only this step and
                // leaves earlier activities in the task.
                P15.this.finish();
            }
        });

        // B) Subir
        ImageView right = (ImageView) findViewById(R.id.right);
        // Moves forward without waiting for the countdown, speaking the current exercise name
        // exactly as onFinish does.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                P15.this.finish();
            }
        });

    //------------------------------------------------------------------------------------------------------------------------------------------------
        /* BUTTON ANUNCIO */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Mostramos o no el anuncio
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides whether the banner is shown. When it is true, every
            // branch below it hides the banner; when it is false, the banner loads whatever the
            // other flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            // Runs only when the monthly flag is false or absent.
            setUpBottomBanner();
        }

    //------------------------------------------------------------------------------------------------------------------------------------------------
        /* RESTO DEL CODIGO */
        //Le ponemos al titulo Preparate
        TextView textTitulo1 = findViewById(R.id.textPausa);
        textTitulo1.setText(R.string.preparate);

        //Preferencias de pito y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TTS (Text to Speech) speak
        duration =  Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTSManager is created once here and shared by every speaking callback. initQueue is
        // called on it only after this point.
        ttsManager.init(this);
        
        
    //------------------------------------------------------------------------------------------------------------------------------------------------
        /* CRONOMETRO */
        long durationInMillis = duration * 1000;
        // Ticks every 100 ms. With duration 40 the timer starts at 40000 ms and ends in onFinish
        // unless a tick cancels it.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing never cancels the timer directly. The flag is checked here, so the timer
                // stops up to 100 ms after a pause, and timeRemaining keeps the last value from
                // before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps the remaining time onto 0 to 100. With duration 40 the divisor is 400,
                    // so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizamos el valor de timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausado o cancelado: se detiene el contador
                    cancel();
                }
            }
            public void onFinish() {

                // The whistle and the speech are separate switches, so either one, both or neither
                // can play at the end.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true))
                {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity() closes this activity and every activity below it in the task
                // with the same affinity, so the back stack ends with M15.
                P15.this.finishAffinity();
            }
        }.start();

    //------------------------------------------------------------------------------------------------------------------------------------------------
        /* CERRAR */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own close and continue buttons only dismiss it. The exercise stays
                // paused until the activity's continue button is pressed.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

    //------------------------------------------------------------------------------------------------------------------------------------------------
        /* BOTON SHARE */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparte el enlace de la app
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Wraps the share intent in a chooser titled "Share with", so the user picks the
                // target app each time. Pausing first keeps the countdown from running while the
                // share sheet covers the screen.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

    //------------------------------------------------------------------------------------------------------------------------------------------------
        /* CONTINUADO */
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true))
                {
                    // Announces the resume. The same button is clicked programmatically from
                    // onStart, so it also speaks after returning from the background.
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Iniciar de nuevo el CountDownTimer con el tiempo restante
                long durationInMillis = timeRemaining;
                // Cancels the previous timer so that two countdowns never drive the same views.
                // That matters when continue is pressed while the exercise is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining.
                // After a pause at 25000 ms the new timer counts 25000 ms down, and progress uses
                // the original divisor of 400, so the bar resumes at 62 rather than at a full 100.
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizamos el valor de timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausado o cancelado: se detiene el contador
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        P15.this.finishAffinity();
                    }
                }.start();
            }
        });

    //------------------------------------------------------------------------------------------------------------------------------------------------
        /* PAUSA */
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets only the flag; the running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);
                }
            }
        });

    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    /* PARA QUE EL GIF FUNCIONE */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch and on every return to the foreground, so the GIF restarts after
        // onStop stopped it.
        gifImageView.startAnimation();
        // Clicking the continue view reuses its whole resume path: speech, a fresh timer from
        // timeRemaining and cleared flags.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Applies only when the countdown was really running. A screen the user paused, or a step
        // being left through navigation, is not resumed automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Muestra el dialogo de cerrar rutina y pausa el ejercicio
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad is loaded.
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
        // Forwards the activity lifecycle to the banner, so it pauses and resumes along with the
        // screen.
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

    //------------------------------------------------------------------------------------------------------------------------------------------------
    //- DIALOG ------------------------------
    private class DialogCerrarRutina {
        /**
         * The constructor builds the dialog and shows it, so creating an instance is all that
         * callers do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be closed with back or an outside touch; that, like its
            // close and continue buttons, only dismisses and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step canceled before leaving, so a pending tick stops the timer,
                    // then returns to the C4N2E1 screen.
                    isCanceled = true;
                    P15.this.finish();
                    startActivity(new Intent(getApplicationContext(), C4N2E1.class));
                }
            });

            // Dismisses without resuming; resuming needs the activity's continue button, which
            // restarts the countdown from timeRemaining.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}

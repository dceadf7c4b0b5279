/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and a GIF from
 * assets, counts down 55 seconds with a seconds label and a progress bar, then plays a whistle and
 * speaks the name if the default preferences allow, and moves on to M13. The countdown is driven
 * by shared flags: isPaused and isCanceled make the running timer cancel itself on its next tick,
 * and timeRemaining keeps the last ticked value. The continue button builds a fresh timer from
 * timeRemaining. The info, share, close, pause, previous and next buttons set these flags before
 * opening a dialog or leaving. onStop pauses a running timer and onStart resumes it through the
 * continue button, while a bottom banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner so ad requests from that device are marked as
     * test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    /**
     * Total countdown length in seconds, set once in onCreate and reused by every progress
     * calculation, including after a resume.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; the timer only reads it inside onTick and
     * cancels itself there, so a pause takes effect on the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; it stops ticking the same way as isPaused and also
     * keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; the continue button restarts from here,
     * so the time between that tick and the pause is given back.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the timer was running, so onStart resumes countdowns the system
     * interrupted but not ones the user paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file is separate from the default preferences that hold
     * "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with nothing stored sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausar gif
                gifImageView.stopAnimation();
                //Pausar Timer
                isPaused = true;
                // Only the GIF and the flag are paused here; nothing in this listener resumes, so
                // the countdown stays stopped until the continue button is tapped.
                new DialogInfoClases5Nivel2Entreno5(P13.this);
            }
        });


        // Name of the previous exercise, spoken when the left arrow goes back.
        ejercicio0Name = getResources().getString(R.string.z55);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";


        // Final copies so the anonymous info listener can capture them and send them as intent
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView textViewName = (TextView) findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);


        //Gif Imagen de ejercicio
         gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole asset is read into memory before display; on IOException the error is dropped
        // and the view stays without animation while the timer still runs.
        try {
            // get input stream
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}



        //Icono de ejercicio
        ImageView imageViewIconEjercicio = (ImageView) findViewById(R.id.ejer13);
        imageViewIconEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imageViewIconEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen de lista de rutinas
        ImageView imageViewIconListEjercicios = (ImageView) findViewById(R.id.image);
        imageViewIconListEjercicios.setImageResource(R.drawable.clases_05);


        //Boton de información de cada ejercicio
        LinearLayout infoEjerecio =  (LinearLayout) findViewById(R.id.info);
        infoEjerecio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausar gif
                gifImageView.stopAnimation();
                //Pausar Timer
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; an ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }


        TextView titleTextView = (TextView) findViewById(R.id.textPausa);
        titleTextView.setText(R.string.preparate);


        // "pito" and "voz" are read from these default preferences and count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 55, so millisInFuture below is 55,000.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped as it empties.
        progressBar.setRotation(180);
        textView=(TextView)findViewById(R.id.timer);

        // Created before the timer starts so onFinish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(P13.this);


        final long millisInFuture = duration*1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Cancelling from inside onTick is how pause and skip stop this timer, since the
                // flags are read nowhere else.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 54,950 ms shows "54".
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration*10 = 550, so 55,000 ms gives 100, 27,500 ms gives 50
                    // and 549 ms gives 0: the bar tracks the percentage of time left.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }


            // Whistle and spoken name are each gated by their own preference, then the screen
            // advances.
            public void onFinish() {


                //Reproducir pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Reproducir Audio ejercicio


                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                //Pasar a la siguiente Clase
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, whereas the arrow buttons close only this one.
                finishAffinity();

            }
        }.start();



        ImageView imageViewButtonClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Abrir dialogo salida
                new DialogCerrarRutina(P13.this);
                //Pausar gif
                gifImageView.stopAnimation();
                //Pausar Timer
                isPaused = true;
            }
        });

        ImageView imageViewButtonShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausar gif
                gifImageView.stopAnimation();
                //Pausar Timer
                isPaused = true;
                // Because isPaused is already true when onStop follows, returning from the chooser
                // leaves the countdown paused.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView imageViewButtonContinuar = (ImageView) findViewById(R.id.continuar);
        imageViewButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Reproducir voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken cue that the exercise is resuming.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //Empezar gif
                gifImageView.startAnimation();
                //Empezar Timer
                 isPaused = false;
                 // Both flags are cleared before the new timer starts, or its first tick would
                 // cancel it again.
                 isCanceled = false;
                final long millisInFuture = timeRemaining;

                // The old timer may still be scheduled for one more tick; cancelling it keeps two
                // timers from both writing the label and both advancing the screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; duration is still 55, so progress
                // stays relative to the full length, for example 27,500 ms left still shows 50.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    public void onFinish() {
                        //Reproducir Audio ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        //Pasar a la siguiente Clase
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView imageViewButtonPausa = (ImageView) findViewById(R.id.pausa);
        imageViewButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausar gif
                gifImageView.stopAnimation();
                //Pausar Timer
                isPaused = true;

                //Reproducir Audio Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView imageViewButtonLeft = (ImageView) findViewById(R.id.left);

        imageViewButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself on its next tick and
                // onStop does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                //Reproducir Audio ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //Pasar a la Clase anterior
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });


        ImageView imageViewButtonRight = (ImageView) findViewById(R.id.right);
        imageViewButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //Reproducir Audio ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Pasar a la siguiente Clase
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();


            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, whatever the state of the timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue button reuses its restart logic, including the spoken
            // cue, and starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for resume; one already paused by the
        // user is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // The back key shows the exit dialog instead of finishing the activity.
        new DialogCerrarRutina(this);
        //Pausar gif
        gifImageView.stopAnimation();
        //Pausar Timer
        isPaused = true;

    }

    /**
     * The dialog is built and shown inside the constructor, and the instance is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the back key or a touch outside dismisses it like Cerrar and
            // Continuar; none of these resumes the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageViewButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir finishes this activity before starting C5N2E5, with isCanceled set so
                    // the countdown cannot resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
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



    private void setUpBottomBanner() {

        // The request is built once per call and loads in the background; the listener callbacks
        // do nothing.
        AdRequest _adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(_adRequest);
        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the lifecycle forwarding to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's ad processing while the activity is not in front; onResume
            // resumes it.
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner with the activity.
            mBottomBanner.destroy();
        }
    }

}

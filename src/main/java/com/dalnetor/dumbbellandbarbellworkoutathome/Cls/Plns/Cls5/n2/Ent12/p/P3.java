/*
 * Runs one timed exercise step: it shows the exercise GIF and title, counts down 40 seconds with a
 * progress bar and optional whistle and spoken cues, then opens M3. Pausing works through the
 * shared isPaused and isCanceled flags. The timer's onTick checks them and cancels itself, while
 * timeRemaining keeps the last unpaused tick so continuar can build a fresh timer for the rest.
 * onStop and onStart reuse that path to suspend and resume a running countdown. The left and right
 * buttons jump to M2 or M3 at once, and a bottom ad banner loads unless a subscription flag is
 * stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a running timer does not stop when this
     * is set but cancels itself at its next tick once it sees the flag.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the exercise (left, right or the exit dialog); besides stopping the
     * timer, it keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length in seconds; used both for the first timer and as the scale that turns milliseconds
     * into a progress value.
     */
    private int duration;

    String ejercicio0Name, ejercicioName,ejercicioDesc, ejercicioGif,ejercicioVideo;

    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar restarts from this value,
     * and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown that onStop suspended is waiting to be resumed by onStart.
     */
    private boolean resumeOnStart = false;


    // The name on the device to access our custom SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;



    /**
     * Mode 0 is Context.MODE_PRIVATE; both helpers open the same file, so reads see what
     * saveSubscribeItemValueToPref wrote.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Get the preference editor object to edit values using the key.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get you saved value for Subscribed Item Value
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored subscription is treated as
        // unsubscribed and gets the banner.
        return getPreferenceObject().getBoolean(key, false);
    }

    // This will update your Subscribed Item Value inside SharedPreferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is stored before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Para bloquear la orientación en portrait
        setContentView(R.layout.activity_clase_ejercicio); //Contenido Principal

        //Mensaje informativo si se aprieta el boton info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused here, but nothing resumes it when the info dialog
                // closes; the user has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(P3.this);
            }
        });

        // ejercicio0Name is only spoken when going back with left; ejercicioName is the title and
        // is spoken when the countdown ends or right is pressed.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        //Titulo del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Carga del GIF
        gifImageView = findViewById(R.id.gifImageView);
        try{
            // The whole GIF asset is read into memory; an IOException is swallowed, leaving the
            // view without an image while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){
        }

        // Colorear la imagen del ejercicio que corresponde
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen del circulo de la cuenta atras.
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        //Muestra la información del ejercicio con las variables correspondientes
        final String theTitle = ejercicioName;
        final String theDesc = ejercicioDesc;
        final String theGif = ejercicioGif;
        final String theVideo = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", theTitle);
                intent.putExtra("desc",theDesc);
                intent.putExtra("gif",theGif);
                intent.putExtra("video",theVideo);
                startActivity(intent);
            }
        });


        // The banner is hidden if any one of the three subscription flags is true; otherwise an ad
        // is requested.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }



        TextView msg = (TextView) findViewById(R.id.textPausa);
        msg.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" toggles the whistle and "voz" the
        // spoken cues, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Get ready - Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: duration * 1000 = 40000 ms, with a tick requested every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to 0–100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause is acted on here, not where the flag is set; the text, bar and
                    // timeRemaining keep the values of the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String readyGetReady = ejercicioName;
                    ttsManager.initQueue(readyGetReady);
                }
                progressBar.setProgress(0);

                //Pausa
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Cerrar la rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the exercise paused; closing the dialog without exiting
                // leaves it paused.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before the system chooser opens; it resumes only through
                // continuar or the onStop/onStart path.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Continuar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The resume cue is spoken when "voz" is on. The GIF restarts and both flags are
                // cleared before the new timer starts, since a timer that ticks while either flag
                // is set cancels itself.
                if (sharedPref.getBoolean("voz", true)) {
                    String readyGetReady = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(readyGetReady);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer keeps two timers from driving the same views; pressing
                // continuar while running restarts from the last recorded timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the remaining milliseconds: paused at 23400 ms, it
                // runs 23.4 s and the bar starts at 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same completion as the first timer: optional whistle and spoken name, bar
                    // emptied, then M3 with the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String readyGetReady = ejercicioName;
                            ttsManager.initQueue(readyGetReady);
                        }
                        progressBar.setProgress(0);

                        //Pausa
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //Pausa
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the flag changes; the running timer stops itself at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String readyGetReady = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(readyGetReady);
                }
            }
        });
//        Anterior ejercicio
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels at its next tick even as this activity
                // finishes; this also keeps onStop from arming a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String readyGetReady = ejercicio0Name;
                    ttsManager.initQueue(readyGetReady);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

   //Proximo ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String readyGetReady = ejercicioName;
                    ttsManager.initQueue(readyGetReady);
                }

                // Opens the same M3 that the countdown end opens, but through finish instead of
                // finishAffinity.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }






    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; a countdown paused by onStop
        // resumes, one the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is reset before the click so a later onStart won't resume twice; the click path
        // also speaks the resume cue when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets suspended; one paused or cancelled by the
        // user stays that way, so onStart leaves it alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick, since the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, the same as the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog; the object is not kept. As an inner class,
     * its listeners reach P3's isCanceled, finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            //Dialog basico
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like buttonCerrar and
            // buttonContinuar; none of these resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //Cerrar el Dialog dentro del dialog
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //Cerrar dialog y salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            //Cerrar dialog y continuar
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            //Acciones
            //Cerrar el Dialog dentro del dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Cerrar dialog y salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so a pending tick cancels the timer and
                    // onStop arms no resume; C5N2E12 is opened afterwards.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));
                }
            });

            //Cerrar dialog y continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Mostrar el Dialog
            dialog.show();
        }
    }





    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";




    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecyle events of the ad.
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
        // Resume ad
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the AdView; the null check covers a layout
            // without the banner view.
            mBottomBanner.resume();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Pause ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Destroy Ad
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed, whether or not an ad
            // was requested.
            mBottomBanner.destroy();
        }
    }











}

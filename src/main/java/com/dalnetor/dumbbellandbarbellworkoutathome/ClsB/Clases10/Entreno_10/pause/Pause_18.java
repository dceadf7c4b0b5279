/*
 * Runs a 60-second rest countdown before the next exercise screen. The screen shows the coming
 * exercise's title, its animated GIF, a link to its details, a progress bar and an ad banner.
 * onCreate wires every control and starts the first CountDownTimer. The pause, info, share and
 * close controls only set isPaused, and the running timer stops itself on its next tick;
 * continuing builds a fresh timer from timeRemaining, which each tick saves. When a countdown
 * ends, or the right arrow is tapped, MainActivity18 opens, and the left arrow opens
 * MainActivity17; onStop and onStart pause and resume the countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {
    /**
     * Pause length in seconds, set to 60 in onCreate; it gives both the starting time and the
     * divisor that scales progress.
     */
    private int duration;
    /**
     * Both names hold the same string resource; ejercicio0Name is spoken by the left arrow, while
     * ejercicioName is spoken by the finish handlers and the right arrow.
     */
    String ejercicioName,ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    //anuncio
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //texto a voz
    private TTSManager ttsManager = null;
    //pausa
    private boolean isPaused = false;
    /**
     * Read with isPaused by every tick: while either is true, the timer cancels itself instead of
     * updating the screen. isCanceled marks leaving the screen, so onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds written by an unpaused tick; the continue control starts its new
     * timer from this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown; onStart then clears it and resumes by
     * clicking the continue control.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the PREF_FILE store in mode 0, private to the app, which holds the subscription flags,
     * apart from the default preferences read for "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit writes synchronously before returning; a product id that was never saved reads back
     * as false.
     */
    public void saveSubscribeItemValueToPref(String productId,boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //<!-- opcions que apareixen sobre la clase-->
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//evita que es giri
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //nom clase
        ejercicio0Name = getResources().getString(R.string.man_m9_7);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";
        //<!--títol de la pàgina-->
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //<!--gif de la pàgina-->
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // A missing or unreadable asset raises IOException, which is swallowed, leaving the
            // GIF view without an animation while the rest of the screen still works.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
        //<!--icona i-->
        ImageView ejercicio = findViewById(R.id.ejer18);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //<!--image juntament amb el context-->
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        //<-informació extra sobre el gif>
        String lista = ejercicioName;
        String listaDesc = ejercicioDesc;
        String listaGif = ejercicioGif;
        String listaVideo = ejercicioVideo;

        LinearLayout information = findViewById(R.id.info);
        information.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused also halts the countdown at its next tick, so time does not run
                // out while the detail screen is open; the continue control restarts it.
                isPaused = true ;
                Intent intent = new Intent(Pause_18.this,DetailActCls.class);
                intent.putExtra("titulo", lista);
                intent.putExtra("desc",listaDesc);
                intent.putExtra("gif",listaGif);
                intent.putExtra("video",listaVideo);
                startActivity(intent);
            }
        });
        /*anuncio*/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly subscription flag is stored true, and the nested
        // checks only repeat that GONE state; otherwise setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //texto inicio
        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);



        //pito i voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 60, so the countdown starts at 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before any timer or button can queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_18.this);
        long timeLeftInMilliseconds = duration * 1000;
        //descripción inicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true ;
                // The info dialog opens with the countdown paused; nothing here resumes it, so the
                // user must tap the continue control.
                new DialogInfoClase9Entreno6(Pause_18.this);
            }
        });

        //tiempo inicio pausa
        countDownTimer = new CountDownTimer(timeLeftInMilliseconds, 100) {
            public void onTick(long timeLeftInMilliseconds) {
                if (!isPaused && !isCanceled) {
                    // Actualiza la vista con el tiempo restante en milisegundos
                    textView.setText(String.valueOf(timeLeftInMilliseconds / 1000));
                    // duration * 10 turns milliseconds into a percentage of the pause: with 60 s
                    // the divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (timeLeftInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeftInMilliseconds;
                } else {
                    cancel(); // Detiene el temporizador actual
                }
            }
            public void onFinish() {

                // The whistle and the spoken exercise name are each triggered only if their switch
                // is on, just before the next screen opens.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    String lista0 = ejercicioName;
                    ttsManager.initQueue(lista0);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so
                // going back from MainActivity18 does not return to this pause.
                finishAffinity();

            }
        }.start();
        //cerrar dialogo
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The countdown is paused while the close dialog shows; its continue and close
                // buttons only dismiss it, which leaves the timer stopped.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true ;
            }
        });
        //compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing keeps the countdown from running out while the share chooser is open.
                isPaused = true ;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareText ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The countdown resumes by cancelling the old timer and starting a new one from
                // the last saved remaining time.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String lista = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(lista);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer is built; if they stayed set, its
                // first tick would cancel it.
                isPaused = false ;
                isCanceled = false ;
                long timeMoreRemaining = timeRemaining;
                // Cancelling the previous timer first means a tap while the countdown still runs
                // does not leave the old timer ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, for example 42300 ms after a pause at that point, and
                // uses the same 100 ms interval and progress scaling as the first timer.
                countDownTimer = new CountDownTimer(timeMoreRemaining, 100) {

                    public void onTick(long timeMoreRemaining) {

                        if (!isPaused && !isCanceled) {
                            // Actualiza la vista con el tiempo restante en milisegundos
                            textView.setText(String.valueOf(timeMoreRemaining / 1000));
                            int progress = (int) (timeMoreRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeMoreRemaining;
                        }
                        else {
                            cancel(); // Detiene el temporizador actual
                        }

                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true) == true) {
                            String lista = ejercicioName;
                            ttsManager.initQueue(lista);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Like the first timer, this resumed countdown follows the "pito" and "voz"
                        // settings when it ends.
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausaid = findViewById(R.id.pausa);
        pausaid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pause only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value to resume from.
                gifImageView.stopAnimation();
                isPaused = true ;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String textoPausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPausar);
                }
            }
        });

        ImageView flecha = findViewById(R.id.left);
        flecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set so the running countdown cancels on its next tick and onStop
                // does not schedule a resume.
                isPaused = true ;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String lista = ejercicio0Name;
                    ttsManager.initQueue(lista);
                }
                // Goes back to the previous exercise screen with no transition animation; finish
                // closes only this activity.
                Intent intent = new Intent(Pause_18.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true ;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {

                    String ejercicioName = Pause_18.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                // Skips the rest of the pause and opens the same screen the countdown would open
                // at its end.
                Intent intent = new Intent(Pause_18.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, when resumeOnStart is still false, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue control's handler, which also speaks its resume phrase
            // when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one the user already paused
        // stays paused when the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so back never leaves directly; it shows the close dialog and pauses the
     * countdown like the close icon does.
     */
    public void onBackPressed(){

        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true ;


    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed; callers keep no
     * reference to the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){  final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it; like its close and
            // continue buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops later ticks from updating views; Clase10ActivityEntreno10
                    // is started after this activity is told to finish.
                    isCanceled = true ;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
            return;
        }
    }
    /* methods about anuncio */
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request, so that device receives test
        // ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events cause no action.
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
        // Forwarding resume, pause and destroy lets the banner follow this activity's lifecycle.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }
}

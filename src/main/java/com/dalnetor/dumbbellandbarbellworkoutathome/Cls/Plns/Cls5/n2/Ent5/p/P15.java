/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF read from assets,
 * counts down 55 seconds, then plays a whistle and speaks the name if the user's settings allow,
 * and opens M15 while closing this task's earlier screens. The pause, continue, exit and lifecycle
 * handlers share the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag, and
 * the running timer stops itself on its next tick. Continuing builds a fresh timer from the last
 * remaining time seen. onStop and onStart pause and later resume a timer the user did not pause,
 * and an ad banner is shown unless a subscription flag is stored.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    /**
     * Created in onCreate and used to speak the exercise names and the pause and continue cues
     * whenever the "voz" preference is on, which it is by default.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds, used both to size the first timer (duration * 1000 ms)
     * and as the divisor for the progress bar.
     */
    private int duration;

    private TextView   textView;
    private SharedPreferences sharedPref;

    String ejercicio0Name, ejercicioName, ejercicioDesc;

    private AdView mBottomBanner;
    String ejercicioGif, ejercicioVideo;
    /**
     * Passed to addTestDevice when the banner request is built, so that device is treated as a
     * test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    /**
     * Set by pause, info, detail, share, close, back and onStop, and cleared only in the continue
     * handler, so any of those leaves the countdown stopped until continue runs.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, and cleared only by continue, so a
     * leftover timer stops itself instead of moving on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, which continue uses as the length of the new
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the timer was running, so onStart resumes what the system
     * interrupted but never overrides a pause made by the user.
     */
    private boolean resumeOnStart = false;


    /**
     * File for the subscription flags, kept apart from the default preferences that hold the
     * "pito" and "voz" settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * SharedPreferences
     * */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so with nothing stored the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation does not rebuild the activity and start a
        // second timer.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping the GIF and setting isPaused lets the running timer cancel itself on
                // its next tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object is not kept, so the constructor has to do all the work.
                DialogInfoClases5Nivel2Entreno5 dialog5N2 = new DialogInfoClases5Nivel2Entreno5(P15.this);

            }
        });



        // These are final so the anonymous detail listener below can capture them.
        final String titu, des, gif, video;

        ejercicio0Name = getResources().getString(R.string.z43); //Nombre del ejercicio Anterior
        ejercicioName = getResources().getString(R.string.z75); //Nombre del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z75);  //Descripción del ejercicio
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";


        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; on IOException the GIF view stays empty and the
            // rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //pondremos el color a ejercicio actual
        ImageView ejercicioActual = findViewById(R.id.ejer15);
        // Marks this exercise's slot in the row of markers, tinted red through an SRC_IN color
        // filter.
        ejercicioActual.setImageResource(R.drawable.ic_ejercicios);
        ejercicioActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //poner imagen de la rutina
        ImageView imagenInicio = (ImageView) findViewById(R.id.image);
        imagenInicio.setImageResource(R.drawable.clases_05);


        //Detalle ejercicio
        titu = ejercicioName;
        des = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;



        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the title, description, GIF asset name and video id under the keys
                // "titulo", "desc", "gif" and "video".
                final Intent detailIntent = new Intent(P15.this,DetailActCls.class);
                detailIntent.putExtra("titulo",titu);
                detailIntent.putExtra("desc",des);
                detailIntent.putExtra("gif",gif);
                detailIntent.putExtra("video",video);

                startActivity(detailIntent);

            }
        });


        //Publicidad

        mBottomBanner = findViewById(R.id.av_bottom_banner);


        //Cualquier suscripción activa oculta la publicidad
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

            // GONE also frees the banner's layout space, and because setUpBottomBanner is skipped,
            // no ad request is made.
            mBottomBanner.setVisibility(View.GONE);

        } else {
            setUpBottomBanner();
        }



//--------------------------------------------------------------------------------//


        TextView message = findViewById(R.id.textPausa);
        message.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the constant gives 55.
        duration = Integer.parseInt("55"); //segundos


        //-------Parte para layer cuenta regresiva-------//
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);



        // Ticks every 100 ms over 55,000 ms in total.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long l) {

                // Only continue and onStop cancel the timer directly. Otherwise it stops itself on
                // its next tick once a flag is set, and timeRemaining keeps the last value seen
                // before that.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 54,999 ms shows as 54.
                    textView.setText(String.valueOf(l / 1000));
                    // With duration 55 the divisor is 550, so 55,000 ms gives 100 and 27,500 ms
                    // gives 50, and the bar falls from 100 toward 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;

                }else{
                    cancel();
                }
            }

            public void onFinish() {


                // Both settings default to true when they have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }


                progressBar.setProgress(0);

                //Al finalizar pasamos al siguiente ejercicio
                final Intent nextIntent = new Intent(P15.this, M15.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from M15 does not return to this routine.
                finishAffinity();



            }
        }.start();


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause does not cancel the timer itself; the flag makes the timer stop on its next tick,
        // at most about 100 ms later.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Si el contador sigue en marcha no se crea otro
                if (!isPaused) {
                    return;
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is also cleared so that a screen whose timer was stopped by the exit
                // flags can be restarted.
                isCanceled = false;

                //Reiniciamos contador
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling the old timer ensures only one timer drives the text and bar,
                    // even if the old one has not yet reached its self-cancelling tick.
                    countDownTimer.cancel();
                }
                // Resumes from the last tick: paused at 30,000 ms, this is a 30-second timer, and
                // because progress still divides by 550, the bar continues from 54.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long l) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;

                        }else{
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings
                    // before moving on.
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }


                        progressBar.setProgress(0);

                        //Al finalizar pasamos al siguiente ejercicio
                        final Intent nextIntent = new Intent(P15.this, M15.class);
                        startActivity(nextIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }
        });



        ImageView retroceso = (ImageView) findViewById(R.id.left);
        retroceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume while M14 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                final Intent nextIntent = new Intent(P15.this, M14.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this closes only this screen.
                finish();
            }
        });

        ImageView avance = (ImageView) findViewById(R.id.right);
        avance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Moving forward skips whatever time is left and opens the same screen the timer
                // would.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                final Intent nextIntent = new Intent(P15.this, M15.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//----------******************************************------------------//


        //BOTÓN PARA CERRAR RUTINA
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing DialogCerrarRutina builds and shows the dialog, and the timer is
                // paused while it is open.
                DialogCerrarRutina dH = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //****************************************************************//
        //BOTÓN PARA INVITAR

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Used only to build the store-listing text that is shared as plain text.
                final String appPackage = "com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackage);
                // The chooser lets the user pick the target app every time.
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start after onCreate as well as on every return to the screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler: isPaused is still true from onStop, so its guard passes
            // and a new timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running timer; a screen the user paused keeps resumeOnStart false and
        // stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Cuadro de dialogo cierre rutina
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the dialog inside the constructor, so callers do not need to
         * keep the instance.
         */
        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with the Back key, which leaves the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show around the
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button saliendo = (Button) dialog.findViewById(R.id.buttonSalir);

            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            //Código Botón Cerrar
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Código Botón Salir de la rutina
            saliendo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled makes any still-running timer stop on its next tick instead of
                    // advancing to M15 after the user has left.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));

                }
            });

            //Código Botón Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog only dismisses it; the countdown stays paused until the
                    // screen's continue button is pressed.
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of closing the screen, and pauses the countdown in
        // the same way as the close button.
        DialogCerrarRutina dH = new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {

        // addTestDevice marks the device with this identifier as a test device for this request.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerRequest);

        // Both callbacks are empty, so loading or closing an ad has no effect on the screen.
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

        // The banner view exists even when hidden, so it still receives resume, pause and destroy
        // calls along with the activity's lifecycle.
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

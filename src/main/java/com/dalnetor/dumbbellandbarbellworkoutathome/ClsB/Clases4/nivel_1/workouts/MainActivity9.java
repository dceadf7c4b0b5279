/*
 * Runs one timed exercise in a workout sequence: it loads the exercise GIF from assets, counts
 * down 35 seconds on a text label and a rotated progress ring, and speaks cues through TTSManager
 * when the "voz" preference is on. Every control and the lifecycle share the flags isPaused and
 * isCanceled. Each timer tick reads them and cancels itself if either is set, while timeRemaining
 * records the last tick so the continue control can start a fresh timer from that point. When the
 * countdown ends or the next control is tapped, the screen moves to Pause_10 and finishes; the
 * previous control goes to Pause_9 instead. A banner ad is loaded, and an interstitial is shown on
 * leaving, only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    //###CODIGO PARA LA SUSCRIPCION###
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Both helpers open the same preferences file in mode 0, the private mode, and the
     * subscription checks below read from it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for any item never saved, so an install with no stored flags is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName,false);
    }
    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        getPreferenceEditObject().putBoolean(itemName,value).commit();
    }
    //###CODIGO PARA LA SUSCRIPCION###
    //ANUNCIOS
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Loaded at the end of onCreate and reloaded after each close; it is shown only from the leave
     * button of the close dialog.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Called from onCreate only when the monthly flag is false; both listener callbacks are empty,
     * so nothing else reacts to the banner loading or closing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilderBottom = new AdRequest.Builder();
        adRequestBuilderBottom.addTestDevice(DEVICE_ID);
        AdRequest adRequestBottom = adRequestBuilderBottom.build();

        // Load ads into Banner Ad.
        mBottomBanner.loadAd(adRequestBottom);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }


            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * The null checks cover a layout in which findViewById did not find the banner; otherwise the
     * banner follows the activity through resume, pause and destroy.
     */
    @Override
    public void onResume() {
        super.onResume();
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
    /**
     * Set once in onCreate; title, description, GIF and video go to the detail screen, and the
     * name or the next value is appended to the spoken pause cue.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * isPaused stops the countdown without leaving the screen, and isCanceled marks that the
     * screen is being left. The running timer cancels itself on its next tick when either one is
     * true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. It stays 0 until the first tick, and the continue
     * control restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes what the lifecycle
     * stopped but never a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it also scales the progress value on each tick.
     */
    private int duration;

    @Override
    protected void onStart() {
        super.onStart();
        // gifImageView is assigned in onCreate, which always runs before the first onStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a tap on the continue control, so the restart goes through the
            // same path as a user tap, including the animation and the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here stops the timer at once instead of waiting up to 100 ms for the next
        // tick to see isPaused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it pauses the countdown and
     * asks through the dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //TITULOS = INICIO
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";
        ejercicioNext= getResources().getString(R.string.barra_m7_12);

        //IMAGEN ACTIVITY
        ImageView background = findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_04);
        //TITULO ACTIVITY
        TextView textEjerTitulo = findViewById(R.id.titulo);
        textEjerTitulo.setText(ejercicioName);
        //GIF ACTIVITY
        gifImageView = findViewById(R.id.gifImageView);
        final String MY_GIF = ejercicioGif;

        try {
            // Reads the whole asset into memory before handing it to the view. If the asset can't
            // be opened, the exception is ignored and the screen continues with no bytes set.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(MY_GIF));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //TITULOS = FINAL

        //MANDAR DATOS AL ACTIVITY INFO EJERCICIOS
        final Context ctx = MainActivity9.this;
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //IMAGEN EJERCICIO
        final ImageView info_ejer = findViewById(R.id.ejer9);
        info_ejer.setImageResource(R.drawable.ic_tool_8);

        //VENTANA DE LA INFORMACION DEL EJERCICIO
        final LinearLayout btn_material = findViewById(R.id.info);
        // Opening the detail screen sets isPaused first, so the onStop that follows does not set
        // resumeOnStart. On return the countdown stays paused until continue is tapped.
        btn_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(ctx, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //TIEMPO DE ESPERA
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The fixed string parses to 35, so the countdown runs for 35 × 1000 = 35000 ms.
        String time = "35";
        final int i = Integer.parseInt(time);
        duration = i;

        //VENTANA DEL MENU DE SELECCION
        final ImageView btn_info = findViewById(R.id.buttonInfoClases);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider info = new DialogInfoWeider(MainActivity9.this);
            }

        });

        //ANUNCIOS TODO=INICIO
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested checks set the same GONE state again; when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            //monthly is already subscribed.
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                //semester is already subscribed.
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    //Annual is already subscribed.
                }
            }
        }else{
            setUpBottomBanner();
        }
        //ANUNCIOS TODO=FINAL

        //BOTON CONTINUAR
        final ImageView btn_bt2 = findViewById(R.id.continuar);
        // Continue clears both flags and cancels any timer still alive, so two timers never update
        // the views at once. It then starts a new timer from timeRemaining with 100 ms ticks.
        btn_bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Setting isPaused or isCanceled makes the timer cancel itself on its next
                        // tick, within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same scaling as the first timer, so the ring keeps
                            // shrinking from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //VOZ DE NOMBRE CONTINUAR
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    String finalTexto = (texto);
                    ttsManager.initQueue(finalTexto);
                }
            }
        });

        //BOTON PAUSAR
        final ImageView btn_bt1 = findViewById(R.id.pausa);
        // Pause only sets the flag. The running timer cancels itself on its next tick, and
        // timeRemaining keeps the value from the last tick for continue.
        btn_bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //SI EL NOMBRE (voz) SE ENCUENTRA ACTIVADO
                if (sharedPref.getBoolean("voz", true)) {
                    //SE MANDA A LLAMAR EL NOMBRE
                    String texto = getResources().getString(R.string.sn_pause);
                    String finalTexto = (texto);
                    //LEE EN VOZ Y MANDA A LLAMAR LA FUNCION initQueue
                    ttsManager.initQueue(finalTexto);
                }
                isPaused = true;
            }
        });

        //BOTON ANTERIOR
        final ImageView btn_back = findViewById(R.id.left);
        // Both flags are set before leaving, so the timer still running stops on its next tick
        // instead of counting on behind the next screen.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //VOZ DEL NOMBRE DE LA PAUSA
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The spoken cue is the pause string followed directly by the current exercise
                    // name, with no separator added here.
                    String finalTexto = (texto + ejercicio);
                    ttsManager.initQueue(finalTexto);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Passing 0 and 0 turns off the transition animation, and finish() keeps this
                // screen off the back stack.
                overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });

        //BOTON SIGUIENTE
        final ImageView btn_next = findViewById(R.id.right);
        // Next works like previous, but it speaks ejercicioNext and opens Pause_10, the same
        // target the countdown reaches when it ends.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String finalTexto = (texto + ejercicio);
                    ttsManager.initQueue(finalTexto);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });

        //BOTON CERRAR
        final ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // Shows the same pause-and-confirm flow as the back button.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR *SACA MENUS PARA COMPARTIR LA APP
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown, and as with the detail screen it stays paused on return
        // until continue is tapped.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        //PROGRESO CIRCULAR DE CUENTA ATRAS
        progressBar = findViewById(R.id.progressBar);
        // Rotates the ring 180 degrees, so its fill is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts. The button handlers above use it only when
        // tapped, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product 35 × 1000 is widened to long for the timer constructor.
        final long totalDuration = duration * 1000;
        // First run of the countdown, from the full duration; the continue control later replaces
        // it with a timer that starts from timeRemaining.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 17500 ms left the label shows 17500 / 1000 = 17 and the
                    // progress is 17500 / (35 × 10) = 50; at the start it is 35000 / 350 = 100,
                    // and it falls toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //INTERTIAL ADS BANNER
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close keeps an ad ready for the next time the leave button shows
        // one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.

                requestNewInterstitial();

            }


        });


        // First load. It is requested whatever the subscription flags say, but only the leave
        // button shows it, and only to users whose monthly flag is false.
        requestNewInterstitial();


    }

    /**
     * A confirmation dialog built and shown from its constructor; callers create it only for this
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            //Ventana sin titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Se puede cancelar con el boton atras o tocando fuera
            dialog.setCancelable(true);
            //Transparencia del fondo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Maquetado del layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //Path donde se busca el Id
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //Path donde se busca el Id
            Button buttonSaltar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; isPaused stays true, so the
                    // countdown resumes only through the continue control.
                    dialog.dismiss();
                }
            });

            // Leave opens the level screen, shows the interstitial when the monthly flag is false,
            // and sets isCanceled so the timer stops on its next tick. It then dismisses the
            // dialog before finish(), so the dialog window does not outlive the activity.
            buttonSaltar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase4ActivityNivel_1.class);
                    startActivity(intent);
                    //###CODIGO PARA LA SUSCRIPCION###
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        //monthly is already subscribed.
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            //semester is already subscribed.
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                //Annual is already subscribed.
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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

            //Mostrar el dialogo en la pantalla
            dialog.show();
        }
    }

    /**
     * Runs when the timer reaches its end. It empties the ring, plays the whistle if "pito" is on,
     * and speaks the pause cue with ejercicioNext if "voz" is on; both default to true when unset.
     * It then replaces this screen with Pause_10 without a transition.
     */
    private void onCountdownFinish() {

        //SET REST TIME
        progressBar.setProgress(0);

        //SI PITO ESTA PRENDIDO
        if (sharedPref.getBoolean("pito", true)) {
            //SE EJECUTA EL PITO
            SoundPool.playWhistle(getApplicationContext());
        }
        //SI LA VOZ ESTA ENCENDIDA SE DIGA
        //NOMBRE DE ACTIVITY + NEXT EJERCICIO
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String finalTexto = (texto + ejercicio);
            ttsManager.initQueue(finalTexto);
        }
        //DETECTA EL SIGUIENTE ACTIVITY A MOSTRAR CUANDO EL TIEMPO SE ACABE
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        //INICIA LA SIGUIENTE ACTIVITY
        startActivity(intent);
        //SIN ANIMACION DE TRANSICION
        overridePendingTransition(0, 0);
        //CIERRA LA ACTIVITY
        MainActivity9.this.finish();
    }

    //INTERSTICIAL ADVERTISING
    // request a new ad
    private void requestNewInterstitial() {
        // Each request carries the test device ID, and the loaded ad is held by mInterstitialAd
        // until the leave button shows it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}

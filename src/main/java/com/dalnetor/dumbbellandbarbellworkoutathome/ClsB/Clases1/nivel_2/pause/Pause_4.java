package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Ten-second "get ready" screen shown before MainActivity4. Pause, info, share, close and back
 * stop the countdown. Only the continuar button starts it again. Left opens MainActivity3, right
 * skips to MainActivity4, and the countdown's end also opens MainActivity4.
 */
public class Pause_4 extends AppCompatActivity {
    /**
     * Used only as the test device ID in ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE. The file name matches PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        //il s'agit de l'objet qui contient le fichier MyPrfDB
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        //editeur qui nous permet de modifier le contenue des sharedpreferences
        return pref.edit();
    }

    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Returns false when the item was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Item) {
        return getPreferenceObject().getBoolean(Item, false);
    }

    public void saveSubscribeItemValueToPref(String Item, boolean value) {
        // commit() writes synchronously. Its boolean result is not checked.
        getPreferenceEditObject().putBoolean(Item, value).commit();
    }

    private TTSManager ttsManager = null;
    private boolean isPaused = false; //cuando se cierra un dialogo se reanuda el ejercicio con el Gif
    private boolean isCanceled = false; //cuando cerramos la rutina con el Dialog Cerrar Rutina
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    //vista que reproduce el gif
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity with a second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Spoken when moving left to MainActivity3.
        ejercicio0Name = getResources().getString(R.string.man_m1_2);

        ejercicioName = getResources().getString(R.string.barra_m1_1);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_1);

        //nombre del archivo GIF
        ejercicioGif = "barra_m1_1.gif";

        //Asignar el video de youtube
        ejercicioVideo = "0O0t3Ajkv4A";

        // ---- foco titulo ----
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // ---- fin foco titulo ----

        //inicializar imageview que va a contener el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //importamos el gif
        InputStream inputStream = null;
        // If the asset can't be read, the exception is ignored and the screen runs without the
        // animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ---- foco imagen ejercicio ----
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer4);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // ---- fin foco imagen ejercicio ----

        // ---- imagen ----
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_01);
        // ---- fin imagen ----

        //---- foco información ejercicio ----
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                //detenemos el gif
                gifImageView.stopAnimation();
                //detenemos el cronometro cambiando el estado del Boolean "isPaused"
                isPaused = true;
                //iniciamos la actividad para mostrar información del ejercicio
                Intent detail = new Intent(Pause_4.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });
        //---- fin de foco información ejercicio ----

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //comprobar si el usuario tiene permiso - true, no anuncios si false, mostrar anuncios
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //make ads visible
            setUpBottomBanner();
        }


        //---- tiempo ----
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // This is the default preferences file. It is separate from MyPrfDB, where the
        // subscription flags are kept.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always 10 seconds.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped so the bar empties from the opposite side as the count falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For 10 this is 10000 ms. The product is computed as int before widening to long.
        long totalTime = duration * 1000;
        //---- fin de tiempo ----

        //---- información ----
        ImageView informacion = (ImageView) findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detenemos el gif
                gifImageView.stopAnimation();
                //detenemos el cronometro cambiando el estado del Boolean "isPaused"
                isPaused = true;
                //mostrar información del superset
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_4.this);
            }
        });
        //---- fin da información ----

        //inicializar el cronometro, recibe duración total en milisegundo y duración del intervalo en milisegundo
        countDownTimer = new CountDownTimer(totalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The flags are read on every 100 ms tick, so a pause takes effect at the next
                // tick. The timer then cancels itself, onFinish never runs, and this timer is not
                // used again.
                if (!isPaused && !isCanceled) {
                    //si isPaused es false llegamos a esta parte del código  y se
                    //ejecuta el codigo dentro de {}.
                    //si isPaused es true llegamos a esta parte del código  y se ejecuta la
                    //sentencia cancel().

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to a 0..100 progress value for a 10 s duration.
                    // The divisor is duration*10 = 100, so 10000 ms gives 100 and 6400 ms gives
                    // 64.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Saved on each running tick so continuar can start a new timer from the point
                    // where this one stopped.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // "pito" and "voz" default to true, so whistle and voice play unless turned off.
                // They come from the default preferences, not from MyPrfDB.
                if (sharedPref.getBoolean("pito", true)) {
                    //Sonido
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String item = ejercicioName;
                    ttsManager.initQueue(item);
                }

                progressBar.setProgress(0);
                Intent time = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(time);

                // Called right after startActivity so the switch to the next screen runs without
                // the default animation.
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it with the same affinity in the task.
                // Back from MainActivity4 then does not return to this screen or the earlier ones.
                finishAffinity();
            }
        }.start();

        //---- cerrar ----
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //mostrar el dialogo cerrar rutina
                DialogCerrarRutina  dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                //detenemos el gif
                gifImageView.stopAnimation();
                //detenemos el cronometro cambiando el estado del Boolean "isPaused"
                isPaused = true;
            }
        });
        //---- fin cerrar ----

        //---- compartir ----
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detenemos el gif
                gifImageView.stopAnimation();
                //detenemos el cronometro cambiando el estado del Boolean "isPaused"
                isPaused = true;
                //enlace de la app en google play
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });
        //---- fin compartir ----

        //---- continuar ----
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Leer el archivo de audio en Strings.xml según el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String item = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(item);
                }

                //iniciamos el gif
                gifImageView.startAnimation();

                //reanudamos el cronometro con el tiempo restante
                isPaused = false;
                // Cleared as well, since the dialog's Salir button may have set it.
                isCanceled = false;
                // Holds the value from the last running tick. For example, 6400 ms restarts the
                // count at "6" with the bar at 64.
                long totalTime = timeRemaining;

                // A fresh timer is created on every resume. The old one ends itself through
                // cancel() rather than being restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            //si isPaused es false llegamos a esta parte del código  y se
                            //ejecuta el codigo dentro de {}.
                            //si isPaused es true llegamos a esta parte del código  y se ejecuta la
                            //sentencia cancel().
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            //Sonido
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String item = ejercicioName;
                            ttsManager.initQueue(item);
                        }
                        progressBar.setProgress(0);
                        Intent time = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(time);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //---- fin continuar ----

        //---- pausa ----
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detenemos el gif
                gifImageView.stopAnimation();
                //detenemos el cronometro cambiando el estado del Boolean "isPaused"
                isPaused = true;

                //Leer el archivo de audio en Strings.xml según el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String item = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(item);
                }
            }
        });
        //---- fin pausa ----


        //---- eje izq ----
        ImageView ejercicio0 = (ImageView) findViewById(R.id.left);
        ejercicio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detenemos el cronometro cambiando el estado del Boolean "isPaused" a true.
                isPaused = true;
                //cancelamos el cronometro cambiando el estado del Boolean "isCanceled" a true.
                isCanceled = true;

                //Leer el archivo de audio en Strings.xml según el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String item = ejercicio0Name;

                    ttsManager.initQueue(item);
                }
                Intent time = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(time);

                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the countdown's end, which uses
                // finishAffinity().
                finish();
            }
        });
        //---- fin eje izq ----

        //---- eje der ----
        ImageView ejercicio1 = (ImageView) findViewById(R.id.right);
        ejercicio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detenemos el cronometro cambiando el estado del Boolean "isPaused" a true.
                isPaused = true;
                //cancelamos el cronometro cambiando el estado del Boolean "isCanceled" a true.
                isCanceled = true;

                //Leer el archivo de audio en Strings.xml según el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String item = ejercicioName;

                    ttsManager.initQueue(item);
                }
                //lunch next time
                Intent time = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(time);

                overridePendingTransition(0, 0);
                finish();
            }
        });
        //---- fin eje der ----

        //---- anuncio ----
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads another ad after one is closed, so a later show() has a fresh one.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        //---- fin anuncio ----
    } //Main

    @Override
    protected void onStart() {
        super.onStart();
        //iniciamos el gif
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    } //fin onStart

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //apaga el gif
        gifImageView.stopAnimation();
    } //fin onStop

    /**
     * Back never leaves directly. It pauses and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {
        //mostrar dialogo para cerrar la rutina
        DialogCerrarRutina  dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        //apagamos el gif
        gifImageView.stopAnimation();
        //detenemos el cronometro cambiando el estado del Boolean "isPaused" a true.
        isPaused = true;
    } //fin onBackPressed

    // ---- Dialogo cerrar rutina ----
    private class DialogCerrarRutina {

        /**
         * Building an instance shows the dialog. The instance itself is not kept.
         */
        private DialogCerrarRutina(Context context) {

                final Dialog dialog = new Dialog(context);
                // quitamos el border
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back or an outside tap dismisses the dialog. isPaused stays true, so the
                // countdown remains stopped until continuar.
                dialog.setCancelable(true);
                // Transparent so only the dialog layout's own shape is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

                Button salir = (Button) dialog.findViewById(R.id.buttonSalir);

                Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                //salir del dialogo
                cerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //cierra el dialogo
                        dialog.dismiss();//cerrar [X]
                    }
                });

                //Salir
                salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Regrese a la rutina que ha solicitido
                        startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));

                        //comprobar si el usuario tiene permiso - true, no anuncios si false, mostrar anuncios
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        } else {
                            //mostrar anuncios
                            mInterstitialAd.show();
                        }
                        //Detenemos el cronometro
                        isCanceled = true;
                        dialog.dismiss();
                        finish();
                    }
                });

                //Continuar
                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //cierra el dialogo
                        dialog.dismiss();//cerrar [X]
                    }
                });
                dialog.show();
        }
    } //fin de close

    // ---- cuando cierre de anuncio ----
    private void requestNewInterstitial() {
        // Requests from the device with this ID receive test ads.
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest2);
    }

    // ---- espacio Anuncio ----
    private void setUpBottomBanner() {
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
    // ---- fin anuncio ----

    @Override
    public void onResume() {
        // The banner follows the activity lifecycle even when it is hidden for subscribers.
        super.onResume();// Always call the superclass method first
        if (mBottomBanner != null ){
            mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();// Always call the superclass method first
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();// Always call the superclass method first
        if (mBottomBanner != null){
            mBottomBanner.destroy();}
    }

    // ---- fin Main ----
}

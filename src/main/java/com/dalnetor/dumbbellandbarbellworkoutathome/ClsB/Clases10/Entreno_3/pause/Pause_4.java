package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {


    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;


    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    // Variable para almacenar el tiempo restante
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;


    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB"; //This is just a name for our shared preferences DB
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return sp.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemKey) {
        SharedPreferences prefs = getPreferenceObject();
        // A missing key reads as false, so a user with no stored purchase is treated as
        // unsubscribed.
        return prefs.getBoolean(itemKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean itemValue) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(itemKey, itemValue);
        // commit writes synchronously, so the value can be read back as soon as this returns.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        //region SetGif

        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        // The title, spoken cue and detail screen all use these values. ejercicio0Name is the name
        // spoken when moving back.
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the exception is swallowed and the screen continues
        // without the animation.
        try {
            // Abre el archivo GIF como un InputStream
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Lee los bytes del InputStream en un array de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // Establece los bytes del GIF en el GifImageView
            gifImageView.setBytes(bytes);

            // Inicia la animación del GIF
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //endregion

        ImageView imageView = findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_16);

        // Asignamos variables para pasar al info_ejercicios
        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;

        String video = ejercicioVideo;

        // Cuando se aprete el botón de info se llevara al la DetailActCls
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown while the detail screen is open. The user
                // resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                // These extra keys must match the names the receiving activity reads.
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner. When it is true the banner is hidden whatever
        // the nested checks find, and when it is false the ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        } else {

            // setUpBanner created to perform the adRequest of the banner being used
            setUpBottomBanner();
        }


        //region SavePreferences
        // Get the TextView and set its text via a resource
        TextView txtView = (TextView) findViewById(R.id.textPausa);
        txtView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds. The progress formula and countDownMillis both derive from it.
        duration = Integer.parseInt("60");

        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        // Rotating 180° flips the bar, so it empties from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s × 1000 = 60000 ms. The timer ticks every 100 ms.
        long countDownMillis = (duration * 1000);
        //endregion

        //region Cuando se presione el botón de info se abrirá el cuadro de diálogo
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown before showing the info dialog.
                isPaused = true;
                DialogInfoClase16 DialogInfoClase16 = new DialogInfoClase16(Pause_4.this);
            }
        });
        //endregion


        //region CountDowntimer
        countDownTimer = new CountDownTimer(countDownMillis, 100) {
            @Override
            public void onTick(long l) {
                // Verifica si el temporizador está en pausa o no
                if (isPaused || isCanceled) {
                    // Si está en pausa, cancela el temporizador
                    cancel();
                } else {
                    // Si no está en pausa, actualiza el crono y el progreso
                    textView.setText(String.valueOf(l / 1000));
                    // Scales remaining milliseconds to a 0–100 progress value: with duration 60
                    // the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                    // gives 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    // Kept on every live tick so the continue button can restart from here. Once
                    // paused, the last tick's value stays and later ticks no longer overwrite it.
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // "pito" and "voz" default to true, so the whistle and spoken cues are on until
                // the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Leemos el nombre del siguiente ejercicio
                    final String sn_dirt = ejercicioName;
                    ttsManager.initQueue(sn_dirt);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task, so Back
                // from the next exercise cannot return to this pause screen.
                finishAffinity();

            }
        }.start();
        //endregion

        //region Cuando se pulse el botón de cerrar se abrirá el cuadro de diálogo DialogCerrarRutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogBorrarCafe = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion

        //region Cuando se presione el botón de compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stays paused while the share chooser is open.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String contenido = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, contenido);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //endregion



        //region Si se presiona en el botón continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Leamos "Sigue el rítmo"
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Restarts from the last value stored by the cancelled timer's final live tick, so
                // the count continues instead of starting again at 60 seconds.
                long countDownMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDownMillis, 100) {
                    @Override
                    public void onTick(long l) {
                        // Verifica si el temporizador está en pausa o no
                        if (isPaused || isCanceled) {
                            // Si está en pausa, cancela el temporizador
                            cancel();
                        } else {
                            // Si no está en pausa, actualiza el crono y el progreso
                            textView.setText(String.valueOf(l / 1000));
                            // Same scaling as the first timer. Progress is measured against the
                            // full duration, not against the resumed span.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Leemos el nombre del siguiente ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String sn_dirt = ejercicioName;
                            ttsManager.initQueue(sn_dirt);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        //endregion


        //region Si apretamos el botón de pausa, se detiene el crono y la animación
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown halts on its next tick and timeRemaining keeps the value for
                // resuming.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        // Si queremos saltar para el ejercicio de la izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the running countdown on its next tick. Without it, onFinish
                // could still fire and open the next exercise a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Leemos el nombre del ejercicio anterior
                    final String sn_dirt = ejercicio0Name;
                    ttsManager.initQueue(sn_dirt);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        // Si queremos saltar para el ejercicio de la derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Leemos el nombre del siguiente ejercicio
                    final String sn_dirt = ejercicioName;
                    ttsManager.initQueue(sn_dirt);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion

        //region Interstitial Ad
        // setup interstitial ad settings
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        
        
        //Request new interstitial through setListener
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a fresh ad as soon as one is closed, so a later show has one ready.
            public void onAdClosed() {

                requestNewInterstitial();

            }
        });

        // request intersitial ad
        requestNewInterstitial();
        //endregion
    }

    //region Cuando el activity sea visible
    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility: it starts here and stops in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    //endregion

    //region Cuando el activity deje de ser visible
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
    //endregion

    //region Cuando se pulse el botón de atrás
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the confirmation dialog and pauses the countdown.
        DialogCerrarRutina dialogBorrarCafe = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //endregion

    //region Cuadro de diálogo para preguntar si se cierra o no la rutina
    private class DialogCerrarRutina {
        /**
         * Building this object shows the dialog, so callers only construct it and keep no
         * reference.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means Back or an outside tap just dismisses it, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
                    // As with the banner, only the monthly flag matters: every subscriber skips
                    // the interstitial and everyone else is shown it.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }

                        }
                    } else {
                        // Shows the interstitial that requestNewInterstitial loaded earlier.
                        mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick so it cannot open the next exercise
                    // after the user has chosen to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // if button is clicked, close the dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //endregion

    //region AdRequest
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //endregion

    //region Banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has dismissed any
                // overlays caused by tapping on the ad.
            }
        });
    }
    //endregion

    //region onResume
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner. The null check covers a layout
            // without the banner view.
            mBottomBanner.resume();
        }
    }
    //endregion

    //region Cuando la actividad pasa a segundo plano
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //endregion

    //region Cuando se cierra la aplicación y se destruye quitamos el banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion


}

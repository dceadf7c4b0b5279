/*
 * Runs a 70-second "get ready" countdown before the next giant-set exercise, shown with the
 * exercise's GIF, title and a draining progress bar. When the countdown ends, it plays a whistle
 * and speaks the exercise name, each only if its setting is on, then opens MainActivity4. Pause,
 * info, share and the close dialog all stop the timer by setting isPaused, which the next 100 ms
 * tick checks. Pressing continuar builds a fresh timer from timeRemaining. The left and right
 * arrows cancel the countdown and jump to MainActivity3 or MainActivity4. Non-subscribers get a
 * bottom banner and an interstitial that is shown when they leave the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

        /**
         * Name of the private preferences file that holds the subscription flags; the other
         * settings ("pito", "voz") come from the default preferences instead.
         */
        public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the subscription id was never stored, so a user with no saved flag counts
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        final SharedPreferences perfs = getPreferenceObject();
        return perfs.getBoolean(subscribeId, false);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeId, value).commit();
    }
    /**
     * Countdown length in seconds; it also sets the divisor that turns the remaining milliseconds
     * into progress.
     */
    private int duration;

    //TEXTO GIF IMAGEN
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the previous exercise, spoken when the user goes back with the left arrow.
     */
    String ejercicio0Name;

//RELOJ
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    //DECLARAR VOZ
    private TTSManager ttsManager = null;

    //REINICIAR ANIMACION DE UN GIF
    private GifImageView gifImageView;

    //DISENO CUENTA ATRAS
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; continuar restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;


    /**
     * Registered through addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //NOMBRE DEL EJERCICIO
        //ejercicio0 = nombre del ejercicio anterior

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Spoken by the left-arrow handler before it returns to MainActivity3.
        ejercicio0Name = getResources().getString(R.string.man_m3_22);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        // Asset file name, used both for the GIF on this screen and as the "gif" extra for the
        // detail screen.
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        TextView textViewT = (TextView) findViewById(R.id.titulo);
        textViewT.setText(ejercicioName);

        //IMAGEN GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole asset is read into memory because GifImageView takes raw bytes; if opening or
        // reading fails, the screen carries on without an animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ///CATEGORIA DEL EJERCICIO
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ImageView b = (ImageView) findViewById(R.id.ejer4);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        b.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //FOTO DEL EJERCICIO
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        //DETALLES DEL EJERCICIO (info, titulo, desc, gif, video)
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //DETALLES DEL EJERCICIO
        //info-> Si apretamos sobre el boton de info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Pauses the GIF and countdown before opening the detail screen. Because isPaused is
        // already true, onStop will not set resumeOnStart, so the countdown stays paused on return
        // until continuar is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }});

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Sin banner para suscriptores
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }
        else {
            setUpBottomBanner();
        }


        //TEXTO PAUSA
        ///Texto en el reloj
        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //CUENTA ATRAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "70";
        // 70 seconds; for example, mTime below becomes 70 * 1000 = 70000 ms.
        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as the remaining time shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //inicializar la voz
        ttsManager = new TTSManager();
        // Spoken cues below ("voz" setting) all go through this one manager.
        ttsManager.init(this);

        //Hacer la cuenta atras del tiempo que dure el ejercicio
        long mTime = (duration * 1000);


        //CUADRO DE DIALOGO INFO

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and countdown before handing this activity to the giant-set info dialog.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet window2 = new DialogInfoGiantSet(Pause_4.this);


            }
        });

        // Iniciamos el Reloj

        countDownTimer = new CountDownTimer(mTime, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works through the flags: every 100 ms tick checks them and stops the
                // timer. A pause therefore takes effect at the next tick, and timeRemaining keeps
                // the value from the last tick that ran.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining milliseconds to a 0–100 scale: with duration 70 the
                    // divisor is 700, so 70000 ms gives 100, 35000 gives 50 and 699 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }


            // Reached only if no tick saw isPaused or isCanceled before the time ran out.
            public void onFinish() {




                // Both cues default to on when the user has never changed the setting.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());}

                if (sharedPref.getBoolean("voz", true))
                {
                  String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);}

                progressBar.setProgress(0);
                Intent intentt = new Intent(Pause_4.this, MainActivity4.class);

                startActivity(intentt);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity4 does not return to this countdown.
                finishAffinity();
            }

        }.start();



        //CERRAR ACTIVITY
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The close button and the Back key lead to the same confirmation dialog, and both pause
        // the countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina window2 = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //COMPARTIR APP
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses first, because the chooser covers the screen and the user has to press continuar
        // to resume.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Resumes a paused countdown by replacing the timer, since a cancelled one is not
        // restarted here.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true))
                {             String comienza = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(comienza);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // If continuar is pressed while the timer is running, the old timer is cancelled
                // and a new one starts from the last tick's value, so at most about 100 ms is
                // repeated.
                long mTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so changes to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(mTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override

                    public void onFinish() {
                        String ejercicio = ejercicioName;
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true))
                            ttsManager.initQueue(ejercicio);

                        progressBar.setProgress(0);
                        Intent intentt = new Intent(Pause_4.this, MainActivity4.class);

                        startActivity(intentt);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();


            }
        });

        //////ventana de pausa/////////
        ImageView b2 = (ImageView) findViewById(R.id.pausa);
        // Pauses without cancelling, so continuar can pick up from timeRemaining.
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {             String pausado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausado);}}
        });

        // Setting both flags makes the running timer cancel on its next tick instead of starting
        // MainActivity4 after this screen is gone.
        ImageView buttonL = (ImageView) findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {                       String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);}
                // Goes back to the previous exercise; plain finish() leaves the rest of the task
                // in place.
                Intent intentt = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intentt);
                overridePendingTransition(0,0);
                finish();}
        });

        // Skips the rest of the countdown and goes straight to the exercise the timer would have
        // opened.
        ImageView buttonR = (ImageView) findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {                                   String ejercicio0 = ejercicioName;
                    ttsManager.initQueue(ejercicio0);}
                Intent intentt = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intentt);
                overridePendingTransition(0,0);
                finish();}
        });



        // Loaded now so an ad is ready when the user leaves the routine through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(mInterstitialAd.isLoaded()){}
        // Reloads after each close, because an interstitial can be shown only once per load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts when the screen becomes visible again, and a countdown onStop
        // paused resumes. A countdown the user stopped stays stopped until continuar is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate before onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        DialogCerrarRutina window2 = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    //DIALOGO CERRAR ACTIVITY
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once; the instance is not used after
         * construction.
         */
        private DialogCerrarRutina(Context context) {

            //PERSONALIZAR TODOS LOS CUADROS DE DIALOGOS (INFO - CERRAR)
            final Dialog infoDialog = new Dialog(context);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitar el titulo
            infoDialog.setCancelable(true); // Permitir cerrar el dialogo con atras o tocando fuera
            infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Hacer el fondo transparente
            infoDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // Cargar el layout principal del dialogo

            //DECLARAR LOS OBJETOS QUE VAN DENTROS DEL CUADRO DE DIALOGO
            ImageView close = (ImageView) infoDialog.findViewById(R.id.buttonCerrar); //Cargar la imagen de cerrar si se presiona el dialogo
            Button ir = (Button) infoDialog.findViewById(R.id.buttonSalir); //Si se presiona llevar al activity
            Button continuar = (Button) infoDialog.findViewById(R.id.buttonContinuar); //Si se presiona cerrar el dialogo

//Cerrar el dialogo clickeando sobre la imagen close
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused, so the user has to press continuar
                    // on the main screen.
                    infoDialog.dismiss();
                }
            });



            // Leaves the routine: it opens Clase8ActivityEntreno3, shows the interstitial only
            // when the monthly flag is false, then closes this activity.
            ir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //ACTIVITY A LLEVAR
                    startActivity(new Intent(getApplicationContext() , Clase8ActivityEntreno3.class));

                    // Anuncio solo para quien no esta suscrito
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }
                        }
                    }
                    else {mInterstitialAd.show();}



                    // This flag stops the countdown so it cannot start MainActivity4 after the user
                    // has left.
                    isCanceled = true;


                    infoDialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; as with close, the countdown stays paused until continuar is
            // pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoDialog.dismiss();
                }
            });

            infoDialog.show(); //Mostrar el dialogo
        } }

    private void requestNewInterstitial() {
        // Each load needs a new request; the builder also marks the listed test device.
        AdRequest adRequest=new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).
                        build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are left empty, so loading success or closing triggers nothing extra.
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
        // The banner is forwarded the activity's lifecycle so it can resume, pause and release its
        // work along with the screen.
        super.onResume();
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner's resources when the activity is destroyed.
        if(mBottomBanner!=null)
            mBottomBanner.destroy();    }



}

/*
 * Runs a ten-second rest countdown before the next superset exercise. It shows that exercise's
 * title and an animated GIF loaded from the app's assets, then opens MainActivity6 when the count
 * ends. The helper CountDownTimer is stopped through the shared isPaused and isCanceled flags:
 * each tick checks them and cancels itself, and timeRemaining keeps the last value shown. The
 * continue handler builds a fresh timer from timeRemaining, and onStop and onStart reuse that path
 * to resume after the screen comes back. Subscription flags in the MyPrfDB preferences decide
 * whether ads appear, and the "pito" and "voz" default preferences gate the whistle and the spoken
 * cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    /**
     * Every tick reads these two flags, and if either is true the running timer cancels itself.
     * isCanceled marks that the user left through navigation or the exit dialog, so onStop will
     * not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran unpaused. It is the starting length
     * of the timer built by the continue handler, and stays 0 until a first tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;



    //Cuando una aplicación se instala por primera vez en un dispositivo móvil, el valor se inicializará como false o 0.
    // Cuando la aplicación pasa a tener una suscripción activa, el valor se puede establecer como verdadero.

    //para guardar valores
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in an app-private file
        // shared by these helpers.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Any item id that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    //add device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //codigo shared preferences
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before inflating the layout.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //datos ejer 0
        ejercicio0Name = getResources().getString(R.string.man_m3_2);

        //datos ejer 1
        ejercicioName = getResources().getString(R.string.man_m3_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_3);
        // An asset file name, read below and also passed as the "gif" extra to the detail screen.
        ejercicioGif = "man_m3_3.gif";
        // Used here only as the "video" extra for DetailActCls.
        ejercicioVideo = "rPsBQRtNnH4";


        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = findViewById (R.id.gifImageView);
        // Reads the whole asset into a byte array for GifImageView. If opening or reading fails,
        // the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets ().open (ejercicioGif);
            byte[] bytes = IOUtils.toByteArray (inputStream);
            gifImageView.setBytes (bytes);
            gifImageView.startAnimation ();}
        catch (
                IOException ex)
             {
        }

        //icono
        ImageView ejer6 = findViewById(R.id.ejer6);
        // SRC_IN keeps the icon's shape (alpha) and replaces its colours with the red resource
        // colour.
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);



        //imagen pausa ejercicio
        ImageView imageView = findViewById(R.id.image);
        int pausaEjer = R.drawable.clases_b_03;
        imageView.setImageResource(pausaEjer);


        // Final locals captured by the info click listener below, holding the exercise data set
        // above.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        gifImageView.stopAnimation();
                                        // Setting isPaused makes the timer cancel on its next
                                        // tick. Because onStop only schedules a resume when
                                        // isPaused is false, coming back from the detail screen
                                        // leaves the rest paused until continue is pressed.
                                        isPaused = true;

                                        Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                                        intent.putExtra("titulo", titulo1);
                                        intent.putExtra("desc", desc);
                                        intent.putExtra("gif", gif);
                                        intent.putExtra("video", video);

                                        startActivity(intent);

                                    }

                                }
        );


        // Botton banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //ocultar el banner para el usuario suscrito
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // When the monthly flag is true the banner is hidden, and the inner checks set the
            // same GONE value. When it is false, the banner is loaded whatever the other two flags
            // hold.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //mostrar banner de publicidad para el usuario no suscrito
            setUpBottomBanner();
        }


        //textos
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. It is used only as the divisor base in the progress formula,
        // where duration*10 equals 100.
        duration = Integer.parseInt("10");

        //rotate my progress bar
        progressBar= findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees reverses the direction in which it drains as progress
        // falls.
        progressBar.setRotation(180);
        textView=findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //contador descanso
        int restTime = 10;
        // 10 * 1000 = 10,000 ms for the first timer, created with a 100 ms interval argument.
        long mTimeRest = restTime * 1000;

        // onclick info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the GIF stop and the pause flag happen here, and no reference to the dialog
                // is kept. Resuming the rest needs the continue button.
                DialogInfoSuperSet infoDialog = new DialogInfoSuperSet(Pause_6.this);
            }
        });


        countDownTimer = new CountDownTimer(mTimeRest, 100){

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 9,950 ms shows "9" and the last partial
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (10*10) = millis / 100. So 10,000 ms gives 100, 7,350 ms gives 73,
                    // and each 100 ms step lowers the value by one.
                    int progress = (int) (millisUntilFinished /(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else{
                    // The cancel happens from inside the callback, so timeRemaining keeps the
                    // value from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                //comprobar si el pitido esta activado
                boolean pitido = sharedPref.getBoolean("pito", true);
                // The whistle plays unless "pito" was saved as false; a missing key defaults to
                // on.
                if(pitido){
                    SoundPool.playWhistle(getApplicationContext());}

                //comprobar si la voz esta activado
                boolean hablar = sharedPref.getBoolean("voz", true);
                if (hablar) {
                    String text = ejercicioName;
                    // Hands the upcoming exercise name to TTSManager so the next screen is
                    // announced.
                    ttsManager.initQueue(text);
                }

                // resets progress bar
                progressBar.setProgress(0);

                // finishAffinity() finishes this activity and the ones below it in the task with
                // the same affinity, so back from MainActivity6 does not return to this rest
                // screen.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                //fecha actividad
                finishAffinity();
            }
        }.start();


        // onclick cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog class shows itself in its constructor, so creating it is enough.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // onclick share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a plain-text link to the app's store page through the system chooser, with
                // the countdown paused first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // onclick continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Chequear si la voz esta activada
                boolean hablar = sharedPref.getBoolean("voz", true);
                if (hablar) {
                    // Announces the resume phrase before the timer restarts.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //reanudar desde el tiempo restante
                long remainingTime = timeRemaining;

                // Cancelling the old timer before replacing it keeps two timers from ticking at
                // once. Two live timers could each reach onFinish and start MainActivity6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer's total is only the remaining time, but the progress formula still
                // divides by 100. A resume at 6,400 ms continues the bar from 64 instead of
                // refilling it.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished /(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    // Same end sequence as the first timer: whistle, announcement, bar reset, then
                    // hand-off to MainActivity6.
                    @Override
                    public void onFinish() {

                        //comprobar si la voz esta activado
                        boolean pitido = sharedPref.getBoolean("pito", true);
                        if(pitido){
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // resets progress bar
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        //fecha actividad
                        finishAffinity();
                    }
                }.start();

            }
        });

        // onclick pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              gifImageView.stopAnimation();
              // Only pauses and announces; the timer and timeRemaining are left as they are so
              // continue can pick up from there.
              isPaused = true;

              //Chequear si la voz esta activada
              boolean hablar = sharedPref.getBoolean("voz", true);
              if (hablar) {
                  String text = getResources().getString(R.string.sn_pause);
                  ttsManager.initQueue(text);
              }


          }
        });

        // onclick regresar
        ImageView leftqueue = findViewById(R.id.left);
        leftqueue.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

              // Setting both flags stops the running timer on its next tick and keeps onStop from
              // scheduling a resume while the previous exercise screen opens.
              isPaused = true;
              isCanceled = true;

              //comprobar si la voz esta activado
              boolean hablar = sharedPref.getBoolean("voz", true);
              if (hablar) {
                  String text = ejercicio0Name;
                  ttsManager.initQueue(text);
              }

              // Goes back to the previous exercise screen, MainActivity5. Only finish() is used
              // here, unlike the timer's finishAffinity().
              Intent intent = new Intent(Pause_6.this, MainActivity5.class);
              startActivity(intent);
              overridePendingTransition(0, 0);
              //fecha actividad
              finish();
          }
        });

        // onclick adelante
        ImageView rightue = findViewById(R.id.right);
        rightue.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

              // Skips the rest: the timer is stopped through the flags and MainActivity6 opens at
              // once, announced with the same name the timer would speak.
              isPaused = true;
              isCanceled = true;

              //comprobar si la voz esta activado
              boolean hablar = sharedPref.getBoolean("voz", true);
              if (hablar) {
                  String text = ejercicioName;
                  ttsManager.initQueue(text);
              }

              Intent intent = new Intent(Pause_6.this, MainActivity6.class);
              startActivity(intent);
              overridePendingTransition(0, 0);
              //fecha actividad
              finish();
          }
        });


        //agregamos publicidad
        //configuramos la publicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is prepared at creation so it can be loaded before the user exits
        // through the close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isAdLoaded = mInterstitialAd.isLoaded();
        // After an interstitial closes, another is requested so a later show has fresh content.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {  // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load request. Without it the listener above would never trigger a load, since it
        // only runs after a close.
        requestNewInterstitial();


    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation ();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener. It rebuilds the timer from timeRemaining
            // and, if voice is on, speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is marked for resume. A rest paused by the user stays
        // paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, instead of waiting for the next tick to see isPaused, stops the
            // timer right away while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation ();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog and pauses instead of calling super, so the back key alone
        // never leaves this screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void requestNewInterstitial() {
        // Builds a request with a registered test device, used for every interstitial load.
        AdRequest adRequest = new AdRequest.Builder()
                // Request and register a test ad.
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //creamos el método para poner el banner de abajo
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                // Request and register a test ad.
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both callbacks only call super.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // The banner is paused, resumed and destroyed along with the activity. The null checks
            // cover lifecycle calls made when the view was not found.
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
     * Builds and shows the exit-confirmation dialog entirely in its constructor, so callers just
     * create an instance and drop it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog without restarting the timer, so the
            // rest stays paused until continue.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Dismisses only; the countdown remains paused.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Exits to Clase3ActivityNivel_2. The interstitial is shown only when the
                    // monthly flag is false. isCanceled keeps onStop from scheduling a resume as
                    // this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                    // Like the close icon, this only dismisses. The rest timer restarts only
                    // through the continue button on the main screen.
                    dialog.dismiss();
                }
            });

            // The dialog is shown last, once all three buttons have their listeners.
            dialog.show();

        }
    }



}

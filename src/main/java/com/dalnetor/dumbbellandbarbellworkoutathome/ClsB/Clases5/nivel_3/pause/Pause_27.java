/*
 * Shows a ten-second countdown ahead of one exercise in a giant-set routine, with the exercise
 * title, an animated asset image and a link to its detail page, then opens MainActivity27 when the
 * count runs out. The countdown is a CountDownTimer whose onTick cancels it once isPaused or
 * isCanceled is set, so the pause, info, share and close actions set a flag rather than touching
 * the timer. The continue handler builds a fresh timer from timeRemaining, which every unpaused
 * tick updates. onStop and onStart use resumeOnStart to stop and restart that timer when the
 * screen is hidden and shown. A whistle and spoken names follow the "pito" and "voz" default
 * preferences, and a banner ad is shown unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {

  //VARIABLES DATOS EJERCICIO ACTUAL
  String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

  //bottom banner ad
  private AdView mBottomBanner;
  /**
   * Passed to the ad request builder as a test device id in setUpBottomBanner; no other member of
   * this class reads it.
   */
  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
  //gifImageView
  private GifImageView gifImageView;

  //VARIABLES TEMPORIZADOR
  private ProgressBar progressBar;
  private TextView textView;
  private SharedPreferences sharedPref;
  private int duration;
  private TTSManager ttsManager = null;

  /**
   * Set by the pause, info, share, close and back actions; the next tick of the running timer sees
   * it and cancels the timer, so the stop can lag by up to one 100 ms tick.
   */
  private boolean isPaused = false;
  /**
   * Set when leaving through the left or right arrows or the exit dialog; only the continue
   * handler clears it again.
   */
  private boolean isCanceled = false;
  /**
   * Milliseconds left as of the last tick that ran unpaused; the continue handler restarts the
   * countdown from this value.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop when it stops a countdown that was still running, so that onStart can resume it
   * by clicking the continue button.
   */
  private boolean resumeOnStart = false;

  /**
   * Private preference file holding one boolean per subscription SKU id, kept apart from the
   * default preferences read for sound and voice.
   */
  public static final String PREF_FILE = "MyPrfDB";


  private SharedPreferences getPreferenceObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
  }

  private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    return pref.edit();
  }

  /**
   * Returns false when the SKU key has never been stored.
   */
  public boolean getSubscribeItemValueFromPref(String skuSubscriptionItem) {
    SharedPreferences pref = getPreferenceObject();
    return pref.getBoolean(skuSubscriptionItem, false);
  }

  /**
   * commit() writes synchronously on the calling thread, so the flag is on disk when this returns.
   */
  public void saveSubscribeItemValueToPref(String skuSubscriptionItem, boolean isSubs) {
    SharedPreferences.Editor editor = getPreferenceEditObject();
    editor.putBoolean(skuSubscriptionItem, isSubs).commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //ORIENTACION
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.activity_clase_ejercicio_giantset);

    //VOLVER A EJERCICIO ANTERIOR (nombre)
    ejercicio0Name = getResources().getString(R.string.man_m8_8);

    //DATOS EJERCICIO ACTUAL (nombre, descripción, imagen)
    ejercicioName = getResources().getString(R.string.man_m8_5);
    ejercicioDesc = getResources().getString(R.string.Desc_man_m8_5);
    // The asset name is both read below to animate the image and handed to the detail screen as
    // the "gif" extra.
    ejercicioGif = "man_m8_5.gif";
    ejercicioVideo = "LqnD4MgXw-s";
    // Final copies so the anonymous click listener below can capture them.
    final String titulo = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;

    //TITULO
    TextView txtTitulo = (TextView)findViewById(R.id.titulo);
    txtTitulo.setText(ejercicioName);

    //IMAGE GIF
    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    // A failed read leaves the image view without bytes, and the rest of the setup still runs.
    try {
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException e) {

    }

    //ICON MUSCLE GROUP
    final ImageView ejer27 = (ImageView)findViewById(R.id.ejer27);
    ejer27.setImageResource(R.drawable.ic_ejercicios);
    ejer27.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    //IMAGEN
    final ImageView image = (ImageView) findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_b_05);

    //SELECCION CUADRO INFORMACION VIDEO
    LinearLayout info = findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //DETENER GIF
        gifImageView.stopAnimation();
        //PAUSAR TEMPORIZADOR TODO
        isPaused = true;
        // The flag set above stops the timer on its next tick, and onStop will not mark it for
        // resuming, so after returning from the detail screen the countdown waits for continue.
        Intent subActivity = new Intent(Pause_27.this,
                DetailActCls.class);
        subActivity.putExtra("titulo",titulo);
        subActivity.putExtra("desc",desc);
        subActivity.putExtra("gif",gif);
        subActivity.putExtra("video", video);
        startActivity(subActivity);
      }
    });

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

    // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
    // flags hold; an ad is requested only when the monthly flag is false.
    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
      mBottomBanner.setVisibility(View.GONE);
      if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
        mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
          mBottomBanner.setVisibility(View.GONE);
        }
      }

    } else {
      setUpBottomBanner();
    }

    //NOMBRE DE EJERCICIO A MOSTRAR MIENTRAS TEMPORIZADOR
    TextView text = findViewById(R.id.textPausa);
    text.setText(R.string.preparate);

    //TEMPORIZADOR PAUSA
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Pause length in seconds; both the timer length and the progress scale are derived from it.
    duration = Integer.parseInt("10");

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    progressBar.setRotation(180);

    textView = (TextView) findViewById(R.id.timer);

    ttsManager = new TTSManager();
    // Initialised before any timer callback or button can queue speech through it.
    ttsManager.init(this);

    // 10 seconds becomes 10000 ms.
    long duracion = duration * 1000;


    //BUTTON INFORMACION NIVELES
    ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
    buttonInfoClases.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //DETENER GIF
        gifImageView.stopAnimation();
        //PAUSAR TEMPORIZADOR TODO
        isPaused = true;
        // Constructing the dialog is the only call made here; the object is not stored.
        DialogInfoGiantSet mostrarInfo = new DialogInfoGiantSet(Pause_27.this);
      }
    });


    //TEMPORIZADOR
    countDownTimer = new CountDownTimer(duracion, 100){

      @Override
      public void onTick(long millisUntilFinished) {
        if(!isPaused && !isCanceled){
          // Whole seconds, truncated: 9950 ms shows 9.
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // duration * 10 is the number of milliseconds per percent: with 10 s, 10000 / 100 = 100
          // and 4500 / 100 = 45, so progress runs from 100 down to 0.
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished;
        }else{
          // Cancelling from inside the tick is how a pause takes effect; timeRemaining keeps the
          // value from the last unpaused tick.
          cancel();
        }
      }

      @Override
      public void onFinish() {
        //PITO
        boolean sound = sharedPref.getBoolean("pito", true);
        if(sound){
          SoundPool.playWhistle(getApplicationContext());
        }//SOUND

        //VOZ
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz){
          final String nameTTS = ejercicioName;
          ttsManager.initQueue(nameTTS);
        }//VOZ

        progressBar.setProgress(0);

        //EJECUTAR SIGUIENTE EJERCICIO
        Intent subActivity = new Intent(Pause_27.this,
                MainActivity27.class);
        startActivity(subActivity);
        overridePendingTransition(0, 0);
        // finishAffinity closes this activity and the ones beneath it in the task that share its
        // affinity, so going back from the next exercise does not return to this pause.
        finishAffinity();

      }//ON FINISH TIMER
    }.start();


    //BUTTON CERRAR
    ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Same behaviour as the back key: the exit dialog shows and the countdown stops on its
        // next tick.
        DialogCerrarRutina mostrarCerrar = new DialogCerrarRutina(Pause_27.this);
        //DETENER GIF
        gifImageView.stopAnimation();
        //PAUSAR TEMPORIZADOR TODO
        isPaused = true;
      }
    });//SELECT BUTTON CERRAR

    //BUTTON SHARE
    ImageView buttonShare =  findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //DETENER GIF
        gifImageView.stopAnimation();
        //PAUSAR TEMPORIZADOR TODO
        isPaused = true;
        // The countdown stays paused after the chooser returns until continue is tapped.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
      }
    });//SELECT BUTTON SHARE

    //SELECT BUTTON CONTINUAR
    ImageView buttonCountinuar = (ImageView)findViewById(R.id.continuar);
    buttonCountinuar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //VOZ
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz){
          String nameTTS = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(nameTTS);
        }//VOZ
        //INICIAR GIF
        gifImageView.startAnimation();
        //REANUDAR TEMPORIZADOR
        isPaused = false;
        // Both flags are cleared so the new timer's ticks are not cancelled at once.
        isCanceled = false;

        //TEMPORIZADOR
        long duracion = timeRemaining;
        if (countDownTimer != null) {
            // The old timer may still be running, for example when continue is tapped without a
            // pause; cancelling it leaves only the new timer driving the views.
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duracion, 100){

          @Override
          public void onTick(long millisUntilFinished) {
            if(!isPaused && !isCanceled){
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // Progress is still scaled by the full duration, so a resumed 4500 ms timer starts
              // the bar at 45, not at 100.
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished;
            }else{
              cancel();
            }
          }

          @Override
          public void onFinish() {

            //VOZ
            boolean sound = sharedPref.getBoolean("pito", true);
            if(sound){
              SoundPool.playWhistle(getApplicationContext());
            }
            // Finishes the same way as the first timer: whistle, exercise name, then the next
            // exercise with the back stack cleared.
            if (sharedPref.getBoolean("voz", true)) {
                final String nameTTS = ejercicioName;
                ttsManager.initQueue(nameTTS);
            }
            progressBar.setProgress(0);

            //EJECUTAR SIGUIENTE EJERCICIO
            Intent subActivity = new Intent(Pause_27.this,
                    MainActivity27.class);
            startActivity(subActivity);
            overridePendingTransition(0, 0);

            finishAffinity();

          }//ON FINISH TIMER
        }.start();

      }

    });//SELECT BUTTON CONTINUAR

    //BOTON PAUSA
    ImageView pause = findViewById(R.id.pausa);
    pause.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //DETENER GIF
        gifImageView.stopAnimation();
        //PAUSAR TEMPORIZADOR TODO
        isPaused = true;

        //VOZ
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz){
          String nameTTS = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(nameTTS);
        }//VOZ
      }
    });//SELECT PAUSA


    //EJECUTAR EJERCICIO ANTERIOR
    ImageView left = findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Both flags are set so a tick still pending on the running timer cancels it instead of
        // letting it count down to onFinish.
        isPaused = true;
        isCanceled = true;

        //VOZ
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz){
          // Announces the previous exercise being returned to, not the one this pause leads into.
          final String nameTTS = ejercicio0Name;
          ttsManager.initQueue(nameTTS);
        }//VOZ

        //EJECUTAR EJERCICIO ANTERIOR
        Intent subActivity = new Intent(Pause_27.this, MainActivity26.class);
        startActivity(subActivity);
        overridePendingTransition(0, 0);


        // finish, not finishAffinity, so the activities below this one stay in the task.
        finish();
      }//FIN EJECUTAR EJERCICIO ANTERIOR
    });//BUTTON LEFT


    //EJECUTAR SIGUIENTE EJERCICIO
    ImageView right = findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Skips the rest of the pause: the pending timer is cancelled through the flags and the
        // next exercise opens at once.
        isPaused = true;
        isCanceled = true;

        //VOZ
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz){
          final String nameTTS = ejercicioName;
          ttsManager.initQueue(nameTTS);
        }//VOZ

        //EJECUTAR SIGUIENTE EJERCICIO
        Intent subActivity = new Intent(Pause_27.this, MainActivity27.class);
        startActivity(subActivity);
        overridePendingTransition(0, 0);


        finish();
      }//FIN EJECUTAR SIGUIENTE EJERCICIO
    });//BUTTON RIGHT


  }//FIN ON CREATE


  @Override
  protected void onStart() {
    super.onStart();
    //INICIAR ANIMACION GIF
    gifImageView.startAnimation();

    // Set only by onStop, so the first start after onCreate does not trigger a resume.
    if (resumeOnStart) {
        resumeOnStart = false;
        // performClick runs the continue handler, which also speaks its resume phrase when voice
        // is on.
        findViewById(R.id.continuar).performClick();
    }
  }//END onStart


  @Override
  protected void onStop() {
    super.onStop();
    // Only a countdown still running is recorded for resuming; one the user had already paused
    // stays paused after returning.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        // Cancelled directly instead of waiting for the next tick.
        countDownTimer.cancel();
    }
    //DETENER GIF
    gifImageView.stopAnimation();
  }//END onStop

  @Override
  public void onBackPressed() {
    // Back shows the exit dialog instead of leaving; the superclass handler is not called.
    DialogCerrarRutina mostrarCerrar = new DialogCerrarRutina(Pause_27.this);
    //DETENER GIF
    gifImageView.stopAnimation();
    //PAUSAR TEMPORIZADOR TODO
    isPaused = true;

  }//BACK PRESSED


  //########################## BOTTOM AD ##########################
  private void setUpBottomBanner() {
    // The test device id is added to every request made here.
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();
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
    // Passes the activity's resume, pause and destroy on to the ad view; the null check guards the
    // banner field.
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

  //################## CUADRO DIALODO CERRAR RUTINA ###################

  private class DialogCerrarRutina {

    /**
     * Builds the exit dialog and shows it from the constructor, so creating an instance is enough
     * to display it.
     */
    private DialogCerrarRutina(final Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Back or an outside tap also dismisses it, leaving the countdown stopped.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
      ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir =(Button) dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar =(Button) dialog.findViewById(R.id.buttonContinuar);

      cerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          //CERRAR
          isCanceled = true;
          // isCanceled makes any pending tick cancel the timer so it cannot reach onFinish after
          // this activity has closed and the level screen has opened.
          finish();
          startActivity(new Intent(getApplicationContext(),
                  Clase5ActivityNivel_3.class));
        }
      });

      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Dismissing does not resume; the countdown stays stopped until the continue button is
          // tapped.
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }//CUADRO DIALOGO CERRRAR RUTINA
}

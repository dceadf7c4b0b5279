/*
 * Runs one timed exercise screen in a class workout. It shows the exercise name and an animated
 * GIF loaded from assets, then counts down 40 seconds with a reversed progress bar. Pause, info,
 * dialog, share, close and back all set isPaused; the running timer cancels itself on its next
 * tick, and timeRemaining keeps the last ticked value. Continuar builds a fresh timer from
 * timeRemaining. When a timer finishes, or the right arrow is tapped, the screen moves on to M7;
 * the left arrow goes to M6, and onStop/onStart pause and resume a running countdown across the
 * activity being hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Exercise indicator icons; ejer11 to ejer15 are hidden in onCreate, and ejer8 to ejer10 are
     * declared but never looked up here.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private ProgressBar progressBar;
    private int duration ;
    private TextView textView ;
    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate; the timers and button handlers queue speech through it.
     */
    private TTSManager ttsManager = null;

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref ;

    /**
     * isPaused stops the running timer at its next tick and is the only state in which Continuar
     * acts. isCanceled also stops the timer and marks that the screen is being left, so onStop
     * does not arrange an automatic resume.
     */
    private boolean isPaused = false ;
    private boolean isCanceled = false ;
    /**
     * Milliseconds left at the last tick that was not paused; the resumed timer starts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed by onStart to resume it
     * once.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private access to the "MyPrfDB" file, which holds the subscription flags
     * separately from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    //TODO: Main
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //TODO: Strings
        ejercicio0Name = getResources().getString(R.string.z32);
        // ejercicio0Name is spoken when moving back to M6; ejercicioName is the title, the detail
        // text, and what is spoken when moving on to M7.
        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";

        ejer11=(ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12=(ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13=(ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14=(ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15=(ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //TODO: Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //TODO: GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened the
        // exception is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        // The ejer7 indicator is tinted red with SRC_IN, which recolours only the icon's opaque
        // pixels.
        ImageView ejercicios= (ImageView)findViewById(R.id.ejer7);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_10);

        //TODO: Detail Activity
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for the detail screen pauses the countdown; since isPaused is already
                // true when onStop runs, the timer stays paused on return until Continuar is
                // tapped.
                gifImageView.stopAnimation();
                isPaused = true ;
                Intent detailActivity = new Intent(P7.this,DetailActCls.class);
                detailActivity.putExtra("titulo", titulo0);
                detailActivity.putExtra("desc", desc);
                detailActivity.putExtra("gif",gif);
                detailActivity.putExtra("video",video);
                startActivity(detailActivity);
            }
        });

        //TODO: Dialog
        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true ;
                // TODO: Dialog
                DialogInfoClases10NoEquip dialog = new DialogInfoClases10NoEquip(P7.this);
            }
        });

        //TODO: Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether ads load; when it is true the banner is hidden,
        // and the nested biyearly and yearly checks hide it again.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }else{
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        //TODO: Pause Connect
        final TextView textPause = (TextView)findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        //TODO: Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds; the same value scales the progress calculation in both timers.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn flipped as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TODO: Parlamos
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //TODO: CountDownTimer
        final long duration2 = duration * 1000;
        // Ticks every 100 ms over 40 000 ms and is started right away; pausing takes effect at the
        // first tick that sees a flag, not at the moment of the tap.
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si el contador está en pausa o cancelado
                if (isPaused || isCanceled) {
                    cancel(); // Si está en pausa o cancelado, cancelar el contador
                } else {
                    // Whole seconds left, truncated: 39 999 ms shows "39", and the last second
                    // shows "0".
                    String currentText = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(currentText);

                    // Calcular el progreso actual como un porcentaje
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante justo después de la última actualización
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                //TODO Pito
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TODO: Voz
                if(sharedPref.getBoolean("voz",true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                progressBar.setProgress(0);

                // finishAffinity also closes the activities beneath this one in the task, so M7 is
                // left as the only screen.
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //TODO: Close
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; choosing to stay leaves the countdown
                // paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true ;
            }
        });

        //TODO: Share
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true ;
                // Share Application
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        //TODO: Continuar
        ImageView seguir = (ImageView)findViewById(R.id.continuar);
        seguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Solo se reanuda si el contador está en pausa
                if (!isPaused) {
                    return;
                }

                // Verificar si la configuración de voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                gifImageView.startAnimation();

                isPaused = false ;
                isCanceled = false ;

                // Crear un nuevo contador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, starting from timeRemaining
                // instead of the full duration; progress still divides by duration * 10, so the
                // bar resumes where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String currentText = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(currentText);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante justo después de la última actualización
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Código a ejecutar cuando el contador llegue a cero
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //TODO: Pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true ;
                if(sharedPref.getBoolean("voz",true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        //TODO: Left - Right
        ImageView izq = (ImageView)findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the old timer on its next tick; isCanceled also keeps onStop
                // from scheduling a resume as this screen closes.
                isPaused = true ;
                isCanceled = true ;

                if(sharedPref.getBoolean("voz",true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, so screens below it stay in the
                // task.
                finish();
            }
        });

        ImageView der = (ImageView)findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true ;
                isCanceled = true ;

                if(sharedPref.getBoolean("voz",true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    //TODO: On GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after pauses where the
        // timer stays stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continuar handler; it proceeds because onStop set isPaused to true
            // together with resumeOnStart.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here, so a user pause or a departure is not turned
        // into an automatic resume. countDownTimer is set in onCreate before the activity can
        // stop.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // DialogCerrarRutina clase
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //TODO: Cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //TODO: Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as being left so onStop does not set resumeOnStart and any
                    // timer still running stops itself, then opens Cl10Act.
                    isCanceled = true ;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Cl10Act.class));
                }
            });

            //TODO: Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true ;
    }

    //TODO: Setup Bottom Banner
    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner; the listener callbacks are empty.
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
    public void onResume(){
        super.onResume();
        // Forwards lifecycle calls to the banner; the null checks cover the case where the view
        // was not found.
        if(null != mBottomBanner) mBottomBanner.resume();
    }
    @Override
    public void onPause(){
        super.onPause();
        if(null != mBottomBanner)  mBottomBanner.pause();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(null != mBottomBanner) mBottomBanner.destroy();
    }
}

/*
 * Runs a 60-second rest countdown before one exercise, showing its title, animated GIF and a
 * progress bar, and then moves on to the next workout screen. When the countdown ends it may play
 * a whistle and speak the exercise name, depending on the "pito" and "voz" preferences, then opens
 * MainActivity16 and calls finishAffinity. The pause, info, share, close and back actions only set
 * the shared isPaused or isCanceled flags. Each timer tick checks those flags and cancels its own
 * timer when either is set, so the continue button resumes by building a new timer from
 * timeRemaining. onStop and onStart pause a running countdown and resume it through resumeOnStart.
 * A banner ad is loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Named preference file holding the subscription flags. It is separate from the default
     * SharedPreferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB" ;
    //For SharedPreference data of product subscription
    private SharedPreferences.Editor getPreferenceEditObject(){
        // Each call returns a new editor on the same private file, so a write is finished by
        // whoever calls commit.
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE).edit();
    }

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String purchaseKey, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(purchaseKey, value);
        editor.commit();
    }
    /**
     * A key that was never written reads as false, so with no stored purchase the banner branch in
     * onCreate loads ads.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseKey){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(purchaseKey, false);
    }

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name spoken when the left arrow returns to the previous exercise screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the divisor that scales the progress bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Each tick reads these flags. Setting isPaused stops the current timer at its next tick.
     * isCanceled also marks that the screen is being left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran unpaused. The continue handler starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m8_1);
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        // Passed unchanged to DetailActCls under the "video" extra.
        ejercicioVideo = "BcYNMC6P5To";

        // Setting the text
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. On an IOException the view is left
        // without an animation and the screen still works.
        try{
            AssetManager assManager = getAssets();
            InputStream is = assManager.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        // Img
        ImageView imgIcon = findViewById(R.id.ejer16);
        imgIcon.setImageResource(R.drawable.ic_ejercicios);
        imgIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_14);

        // Info Clase
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        // Opening details pauses the countdown at its next tick. Returning from DetailActCls does
        // not restart it: onStop sees isPaused already set, so resumeOnStart stays false and the
        // user must press continue.
        LinearLayout butonInfo = findViewById(R.id.info);
        butonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true. The nested biyearly and yearly
        // checks run only in that case and set the same GONE state, so in effect only monthlyId
        // decides whether setUpBottomBanner runs.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Timer y pausa
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The delay is fixed at "60", so duration is 60 seconds.
        String delay = "60";
        duration = Integer.parseInt(delay);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws its fill from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed as an int and then widened, so 60 gives 60000 ms.
        long milliseconds = duration * 1000;

        // Info clases
        ImageView infoAyuda = findViewById(R.id.buttonInfoClases);
        infoAyuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_16.this);
            }
        });
        // Ticks every 100 ms; pausing is done by the tick cancelling its own timer.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long milliseconds) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59900 ms shows 59 and the display reaches 0
                    // during the last second.
                    textView.setText(String.valueOf(milliseconds / 1000));
                    // Scales remaining time to 0–100 for a 60 s duration. For example, 30000 / (60
                    // * 10) = 50, and the first tick near 60000 gives 100.
                    int progress = (int) (milliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milliseconds;
                } else this.cancel();
            }
            public void onFinish() {
                // Both preferences default to true, so with nothing stored the whistle plays and
                // the name is spoken.
                if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from MainActivity16 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // Cerrar rutina
        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor. The countdown pauses behind it at the
                // next tick.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir rutina
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text send intent wrapped in a chooser. Sharing also pauses the countdown,
                // which waits for the continue button.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continuar temporizador
        ImageView imageViewContinue = findViewById(R.id.continuar);
        imageViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming cancels the earlier timer and starts a fresh one from
                // timeRemaining.
                if(sharedPref.getBoolean("voz", true)){
                    // Speaks the resume cue when voice is enabled, before the timer restarts.
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The restart begins from the last recorded tick. For example, pausing at 42300 ms
                // makes the new timer count 42300 ms and first show 42.
                long milliseconds = timeRemaining;
                // The earlier timer may still be running, for example when continue is pressed
                // without a pause. Cancelling it keeps two timers from both updating the views and
                // both running onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long milliseconds) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(milliseconds / 1000));
                            // Uses the full duration as the scale, so a resumed countdown
                            // continues the same 0–100 bar instead of refilling it.
                            int progress = (int) (milliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milliseconds;
                        } else this.cancel();
                    }
                    // Same ending as the first timer: optional whistle and spoken name, then
                    // MainActivity16 with finishAffinity.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausar el temporizador
        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing only sets the flag. The timer notices it on its next tick, within about
                // 100 ms, and cancels itself. timeRemaining keeps the last unpaused value.
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Ejercicio anterior
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the ticks and tells onStop not to schedule a resume
                // while this screen finishes. Unlike onFinish, this path calls finish instead of
                // finishAffinity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ejercicio posterior
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same MainActivity16 that onFinish
                // opens, with no whistle. It calls finish rather than finishAffinity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which may speak the resume cue and then starts a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets resumeOnStart. A countdown the user paused stays
        // paused after the app returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the close-routine dialog in its constructor. Its buttons act on this
     * activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it. The countdown
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not mark a resume. The
                    // routine's overview screen, Clase10ActivityEntreno2, is then opened.
                    isCanceled = true;
                    finish(); //para cerrar tu actividad actual.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno2.class));
                }
            });

            // This only closes the dialog. The countdown stays paused until the continue icon on
            // the screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close dialog and pauses the countdown, and
        // the dialog's exit button performs the actual leaving.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Banner aplication
    private void setUpBottomBanner() {
        // Building the ad request

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loading the ad to the Ad view
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty, so ad events
        // change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These overrides forward the activity lifecycle to the AdView. The null check covers a
        // banner that was never assigned.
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
        // Releases the AdView when the activity is destroyed, whether or not an ad was loaded.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

/*
 * Runs a ten-second rest countdown before the exercise whose title comes from R.string.man_m1_4,
 * showing its looping GIF, a seconds label and a progress bar. The timer is a CountDownTimer from
 * the app's own helper package. Pausing sets isPaused, and the next tick then cancels the timer.
 * Resuming starts a new timer from the saved timeRemaining. When the countdown finishes,
 * MainActivity14 opens. The arrow buttons jump to MainActivity13 or MainActivity14, and the close
 * or back action opens DialogCerrarRutina. The bottom banner and interstitial ads are skipped when
 * the monthlyId flag is true in the PREF_FILE preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags keyed by the SubsActivity
     * SKU ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * File name of an asset in the assets folder, read whole into bytes for the GifImageView and
     * also forwarded to DetailActCls.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. It sets the timer length and is the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Checked by every onTick. Once true, the running timer cancels itself on its next tick, so
     * the countdown stops without a direct cancel call.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through an arrow or the exit dialog, so any later tick cancels
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It is the starting length of the timer
     * that the continuar button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running. onStart then clicks continuar to restart
     * it, while a pause the user made stays paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file can be read only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A SKU with no stored value counts as not subscribed (false).
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU){
        return getPreferenceObject().getBoolean(itemSKU, false);
    }

    /**
     * commit writes synchronously rather than queuing the write the way apply would.
     */
    public void saveSubscribeItemValueToPref(String itemSKU, boolean value){
        getPreferenceEditObject().putBoolean(itemSKU, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name = getResources().getString(R.string.barra_m1_2);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the entire GIF asset into memory before animating. If the asset can't be opened,
        // the exception is swallowed and the view stays blank.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icon=(ImageView) findViewById(R.id.ejer14);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img=(ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_01);

        // Final copies, so the anonymous info listener can capture the current texts for the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen after stopping the GIF and pausing the countdown.
        // Returning does not restart the timer, because resumeOnStart stays false when isPaused is
        // already true in onStop.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_14.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                Pause_14.this.startActivity(myIntent);

            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // A true monthlyId flag hides the banner. Otherwise the else branch requests a banner ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else
            setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 10 seconds, so millisInFuture below is 10 × 1000 = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so its fill shrinks from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed as an int product and then widened to long, which fits easily for 10 seconds.
        final long millisInFuture = duration * 1000;

        ImageView buttonInfo=(ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_14.this);
            }
        });

        // Ticks every 100 ms. A pause flag makes the timer cancel itself rather than update the
        // views.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7300 ms left shows "7".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Scales the remaining time to hundredths of the total. With duration 10 the
                    // divisor is 100, so 7300 ms gives 73 and 10000 ms gives 100.
                    int currentstate = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentstate);
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel();
            }

            // Plays the SoundPool whistle if the "pito" preference is on (default true). Speaks
            // the exercise name if "voz" is on. Then it moves to MainActivity14 without an
            // animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_14.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this,MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so back from MainActivity14 won't return here.
                finishAffinity();
                }
        }.start();

        ImageView buttonClose=(ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows while the flag stops the countdown on its next tick. Choosing
                // to continue in the dialog only dismisses it, and the user must press continuar
                // to resume.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare=(ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text body through the system chooser. The countdown is
                // paused first and stays paused on return.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar=(ImageView) findViewById(R.id.continuar);
        // Resumes by replacing the timer. It clears both flags, cancels any existing timer, and
        // starts a new one from timeRemaining. If no tick has run yet, timeRemaining is 0 and the
        // new timer starts with no time left.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture1 = timeRemaining;
                // Cancels the old instance so that two timers never tick against the same views
                // and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Only the starting length differs.
                countDownTimer = new CountDownTimer(millisInFuture1, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused  && !isCanceled ) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // The divisor still uses the full duration, so progress keeps its
                            // place on the same 0–100 scale after resuming.
                            int currentstate = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentstate);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                            cancel();
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_14.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this,MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa=(ImageView) findViewById(R.id.pausa);
        // Pauses the countdown and the GIF, and announces R.string.sn_pause when "voz" is on. Only
        // continuar restarts the countdown.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

        ImageView left=(ImageView) findViewById(R.id.left);
        // Goes back to MainActivity13 and announces the previous exercise name from
        // ejercicio0Name. Both flags are set first so a tick that fires before finish cancels
        // instead of finishing into MainActivity14.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_14.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_14.this,MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right=(ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // Skips the rest and opens MainActivity14 straight away. Unlike the timer finish, it
            // uses finish, so activities below stay on the back stack.
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_14.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_14.this,MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Built from the application context and loaded once here. The onAdClosed listener reloads
        // it after each display.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override/*ciclo de vida de la activity para detener la animacion cuando cambiamos de activity*/
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar click handler, so an automatic resume also speaks
            // R.string.sn_weiter when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resuming. The timer is cancelled
        // directly, because no tick may arrive while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override/*Para que cuando estemos en el gif y presionemos el boton atras, nos lleve a la pregunta si salir o no de la rutina*/
    public void onBackPressed() {
        // Same as the close button: it asks before leaving the routine and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A transparent, untitled, cancelable dialog with three actions: close, exit the routine, or
     * keep going. It acts on the outer activity's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                }//Cerrar el cuadro de dialogo
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the routine screen before showing the interstitial, so the ad appears
                    // on top of the new screen. The show call is skipped when monthlyId is true.
                    final Intent myintent = new Intent(getApplicationContext(),Clase13ActivityEntreno1.class);
                    startActivity(myintent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }

                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Stops any pending tick from running the countdown's finish path after this
                    // activity has been told to finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }//Salimos de la rutina y volvemos a Clase13ActivityEntreno1
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }//Cerrar el cuadro de dialogo y volver a la rutina
            });

            dialog.show();
        }//Fin DialogCerrarRutina

    }//Fin class DialogCerrarRutina

    /*Inicio del  interstitial*/
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()/*el building debe estar antes del addTestDevice*/
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /*Fin del interstitial*/

      //Inicio del bottom  banner
    private void setUpBottomBanner( ) {
        AdRequest bottomBannerAdRequest;
            bottomBannerAdRequest = new AdRequest.Builder()/*el building debe estar antes del addTestDevice*/
                    .addTestDevice(DEVICE_ID)
                    .build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });



    }
    /*Fin del buttom banner*/

    @Override
    public void onResume() {
        // The AdView is paused and resumed along with the activity, and it is null-checked in case
        // the view can't be found.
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
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Builds a workout screen listing four exercises, each with an animated preview and a fixed
 * seconds label, then runs a spoken countdown before handing off to the workout sequence in
 * MainActivity1. onCreate wires every view and button. start() creates the countdown timer, whose
 * tick callback reads the shared isPaused and isCanceled flags and records timeRemaining, so a
 * later start() continues from the last tick. onStop and onStart work together through
 * resumeOnStart to halt a running countdown while the screen is hidden and restart it on return. A
 * bottom banner ad is shown unless the monthly subscription flag is stored, and the ad view
 * follows the activity's onResume, onPause and onDestroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase6ActivityNivel_1 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView, textView2;
    private TTSManager ttsManager = null;
    /**
     * start() clears both flags. While either is true, onTick cancels the timer and onStop leaves
     * resumeOnStart unset.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10 seconds and is overwritten on every
     * running tick, so start() after a pause continues from the last recorded value instead of
     * resetting.
     */
    private long timeRemaining =10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and consumed once by onStart to restart it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Private preferences file holding subscription flags, separate from the default preferences
     * that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the handle is not tied
     * to this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return  pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a device with no stored purchase counts
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }
    /**
     * commit() writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String value, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(value, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//orientación por defecto de pantalla
        setContentView(R.layout.activity_clase_weider);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.TipoRutina1);
        TextView desc  = findViewById(R.id.desc);
        desc.setText(R.string.Desc_TipoRutina1);
        TextView t1 = findViewById(R.id.text01);
        t1.setText(R.string.barra_m9_5);
        TextView t2 = findViewById(R.id.text02);
        t2.setText(R.string.man_m9_4);
        TextView t3 = findViewById(R.id.text03);
        t3.setText(R.string.barra_m9_8);
        TextView t4 = findViewById(R.id.text04);
        t4.setText(R.string.man_m9_8);
        //loading an gif from assets
        final GifImageView gifImageView1 = findViewById(R.id.gif01);
        // Each preview reads its whole asset into memory and hands the bytes to the view. An
        // IOException is swallowed, leaving that preview blank while the rest of the screen still
        // loads.
        try {
            InputStream inputStream1 = getAssets().open("barra_m9_5.gif");
            byte[] bytes1 = IOUtils.toByteArray(inputStream1);
            gifImageView1.setBytes(bytes1);
            gifImageView1.startAnimation();
        } catch (IOException ex) {}
        final GifImageView gifImageView2 = findViewById(R.id.gif02);
        try {
            InputStream inputStream2 = getAssets().open("man_m9_4.gif");
            byte[] bytes2 = IOUtils.toByteArray(inputStream2);
            gifImageView2.setBytes(bytes2);
            gifImageView2.startAnimation();
        } catch (IOException ex) {}
        final GifImageView gifImageView3 = findViewById(R.id.gif03);
        try {
            InputStream inputStream3 = getAssets().open("barra_m9_8.gif");
            byte[] bytes3 = IOUtils.toByteArray(inputStream3);
            gifImageView3.setBytes(bytes3);
            gifImageView3.startAnimation();
        } catch (IOException ex) {}
        final GifImageView gifImageView4 = findViewById(R.id.gif04);
        try {
            InputStream inputStream4 = getAssets().open("man_m9_8.gif");
            byte[] bytes4 = IOUtils.toByteArray(inputStream4);
            gifImageView4.setBytes(bytes4);
            gifImageView4.startAnimation();
        } catch (IOException ex) {}
        final TextView a1 = findViewById(R.id.secs01);
        // These seconds labels are fixed text; the countdown started by the buttons below runs on
        // timeRemaining, not on these values.
        a1.setText("35");
        final TextView a2 = findViewById(R.id.secs02);
        a2.setText("35");
        final TextView a3 = findViewById(R.id.secs03);
        a3.setText("35");
        final TextView a4 = findViewById(R.id.secs04);
        a4.setText("35");
        //Ejercicio 1
        final LinearLayout layout1 = findViewById(R.id.layoutEjer01);
        //Ejercicio 2
        final LinearLayout layout2 = findViewById(R.id.layoutEjer02);
        //Ejercicio 3
        final LinearLayout layout3 = findViewById(R.id.layoutEjer03);
        //Ejercicio 4
        final LinearLayout layout4 = findViewById(R.id.layoutEjer04);
        /////////////////////////////////////////////////////////////////////
        final String titu01 = getString(R.string.barra_m9_5);
        final String des01 = getString(R.string.Desc_barra_m9_5);
        final String titu02 = getString(R.string.man_m9_4);
        final String des02 = getString(R.string.Desc_man_m9_4);
        final String titu03 = getString(R.string.barra_m9_8);
        final String des03 = getString(R.string.Desc_barra_m9_8);
        final String titu04 = getString(R.string.man_m9_8);
        final String des04 = getString(R.string.Desc_man_m9_8);
        ////////////////////////////////////////////////////////////////////
        layout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops a running countdown on its next tick and keeps onStop
                // from scheduling a resume, so after the detail screen the timer stays stopped
                // until the start button is pressed; the other three exercise rows do the same.
                isPaused = true;
                isCanceled = true;
                // The detail screen receives the title, description, asset file name and a video
                // identifier as string extras.
                Intent intent = new Intent(Clase6ActivityNivel_1.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "barra_m9_5.gif");
                intent.putExtra("video", "pSS4m5o-L2o");
                startActivity(intent);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6ActivityNivel_1.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "man_m9_4.gif");
                intent.putExtra("video", "nLvdUg9yqpo");
                startActivity(intent);
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6ActivityNivel_1.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "barra_m9_8.gif");
                intent.putExtra("video", "ZKWJK4TNk4k");
                startActivity(intent);
            }
        });
        layout4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6ActivityNivel_1.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "man_m9_8.gif");
                intent.putExtra("video", "mHP-xpV4-7M");
                startActivity(intent);
            }
        });
        /////////////////////////////////////////////////////////////////////
        //Mobile Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. If it is stored true, the banner is hidden;
        // the biyearly and yearly flags are read only inside that branch and hide it as well. Any
        // other state loads an ad through setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        ///////////////////////////////////////////////////////////////////////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties from the opposite end as progress
        // falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        //TTS object
        ttsManager = new TTSManager();
        // The TTS manager is created here, before any button listener can queue speech on it.
        ttsManager.init(this);
        //Botón cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isCanceled is set before leaving so that onStop, which follows finish(), does
                // not mark the countdown for resumption.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });
        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only isPaused is set. A running countdown stops on its next tick, and when the
                // chooser hides this screen onStop does not schedule a resume, so the user
                // restarts it by hand.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //Menú
        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept.
                new DialogMenu(Clase6ActivityNivel_1.this);
            }
        });
        //Editar
        ImageView edit = findViewById(R.id.buttonEditar);
        edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        //shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Botón cronómetro
        ImageView buttonSC = findViewById(R.id.continuar);
        buttonSC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                start();
            }
        });
        //Botón pausar cronómetro
        ImageView buttonPC = findViewById(R.id.pausa);
        buttonPC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The announcement is queued before the flag is set. The countdown itself stops on
                // the next tick that sees isPaused.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }
    /*****************************************************************************************
     * Metodo que inicializa los Contadores de Cuenta regresiva
     *****************************************************************************************/
    private void start() {
        // Clearing both flags first lets the new timer's ticks run. Leaving either one set would
        // cancel the timer on its first tick.
        isPaused = false;
        isCanceled = false;
        // Captured once, so this timer's duration is whatever the previous run left. For example,
        // a pause at 6.3 seconds gives a new run of 6300 ms.
        final long timeCountInMilliSeconds = timeRemaining;
        // Cancelling the previous instance keeps two timers from updating the same views when
        // start is pressed twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks are requested every 100 ms, which matches the tenths-of-a-second progress scale
        // below.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms shows 9 and the final 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress counts tenths of a second: 10000 ms gives 100 and 4550 ms gives 45.
                    int progress = (int) (millisUntilFinished/100);
                    progressBar.setProgress(progress);
                    // Recorded only on running ticks, so a tick that cancels leaves the last shown
                    // time as the resume point.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice each follow their own switch, and both are on by
                // default.
                if (sharedPref.getBoolean("pito", true)) {
                    //play sound
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.barra_m9_5);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Hands off to the workout sequence with no transition animation. finishAffinity
                // then closes this activity together with those below it in the task, so pressing
                // back from MainActivity1 does not return here.
                Intent i = new Intent(Clase6ActivityNivel_1.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        };
        // The start announcement is queued after the timer begins, so speech does not hold up the
        // countdown.
        countDownTimer.start();
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The flag is reset before the click, so a later stop and start resumes only if onStop
        // sets it again. The click goes through the start button's listener, which calls start()
        // with the saved timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and marked here. One the user
        // already paused or cancelled stays stopped on return.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////
    //Botón volver
    @Override
    public void onBackPressed() {
        // Same exit as the close button: setting isCanceled first keeps onStop from scheduling a
        // resume.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    /*****************************************************************************************
     *Clases dialogo menu
     ******************************************************************************************/
    public class DialogMenu {
        /**
         * An inner, non-static class, so its listeners can call this activity's preference helpers
         * and startActivity. The constructor builds, wires and shows the dialog in one step, and
         * setCancelable lets back or an outside tap dismiss it.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            //Botón cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            //Botón pro
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            //Botón otras apps
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);
            //Salir
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v1) {
                    dialog.dismiss();
                }
            });
            //Ir a subcripción
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
                // The Pro button is hidden when the monthly flag is stored. Otherwise it stays
                // visible and opens the subscription screen.
                buttonPro.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                    buttonPro.setVisibility(View.GONE);
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                        buttonPro.setVisibility(View.GONE);
                    }
                }
            }
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });
            //Ir a otras apps
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens the developer's store listing through whichever app handles
                    // ACTION_VIEW for that URI.
                    browserIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(browserIntent);
                }
            });
            dialog.show();
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //Mobile ads
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device, so that device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called only from onCreate when the monthly flag is not set. The listener callbacks are
     * empty, so a load or a close changes nothing on this screen.
     */
    private void setUpBottomBanner() {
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
        // The null check guards against a layout without the ad view. onCreate assigns the field
        // before any of these lifecycle calls.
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
        // Destroying the ad view here stops its work when the activity goes away.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}

/*
 * Shows the first-level routine of the seventh class: four exercise rows with looping GIFs and
 * fixed 35-second labels, a ten-second countdown, and buttons for sharing, a menu, settings and
 * closing. The continue button calls start(), which builds a timer from timeRemaining. Each tick
 * of that timer updates the seconds text and progress bar and saves what is left, and a tick that
 * sees isPaused or isCanceled cancels the timer. When the countdown ends it plays a whistle and
 * speaks as the default preferences allow, then launches MainActivity1 and closes the task's
 * activities. onStop and onStart share resumeOnStart to halt a running countdown while the screen
 * is hidden and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * State is shared among the click listeners, the timer callbacks and the lifecycle methods through
 * the isPaused, isCanceled, timeRemaining and resumeOnStart fields.
 */
public class Clase7ActivityNivel_1 extends AppCompatActivity {
    /**
     * Registered as a test device on the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private TextView textView, textView2;

    /**
     * Private preferences file (mode 0) holding one boolean per subscription id. It is separate
     * from the default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Both helpers look the file up again on each call rather than keeping a reference.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences( PREF_FILE, 0 );
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences( PREF_FILE, 0 );
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a user with no stored subscription sees the
     * banner and the Pro button.
     */
    public boolean getSubscribeItemValueFromPref( String key )
    {
        return getPreferenceObject().getBoolean( key, false );
    }
    /**
     * commit() writes on the calling thread before returning, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref( String key, boolean value )
    {
        getPreferenceEditObject().putBoolean( key, value ).commit();
    }

    private ProgressBar progressBar;
    /**
     * Default app preferences. "voz" gates every spoken message and "pito" gates the end whistle,
     * and both count as on when absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager  = null;
    /**
     * Either flag makes a running countdown cancel itself at its next tick, and start() clears
     * both.
     */
    private boolean isPaused = false ,isCanceled = false ;
    /**
     * Starts at 10000 ms for a full countdown. Each running tick overwrites it, so a later start()
     * resumes from where the timer stopped rather than from ten seconds.
     */
    private long timeRemaining = 10000; // Tiempo restante en milisegundos
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and read and cleared by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Configura la orientación en vertical
        setContentView(R.layout.activity_clase_weider);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(R.string.TipoRutina1);

        TextView passedDescriptionTextView = findViewById(R.id.desc);
        passedDescriptionTextView.setText(R.string.Desc_TipoRutina1);

        TextView title01 = findViewById(R.id.text01);
        title01.setText(R.string.barra_m6_8);
        TextView title02 = findViewById(R.id.text02);
        title02.setText(R.string.man_m6_4);
        TextView title03 = findViewById(R.id.text03);
        title03.setText(R.string.barra_m6_3);
        TextView title04 = findViewById(R.id.text04);
        title04.setText(R.string.man_m6_8);

        // Load and play the GIFs from the assets.
        GifImageView img01 = findViewById(R.id.gif01);
        // The whole GIF asset is read into memory and handed to the view. An IOException is
        // swallowed, which leaves that row without animation while the other rows still load.
        try {
            InputStream inputStream = getAssets().open("barra_m6_8.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            img01.setBytes(bytes);
            img01.startAnimation();
        } catch (IOException ex){
        }

        GifImageView img02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("man_m6_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            img02.setBytes(bytes);
            img02.startAnimation();
        } catch (IOException ex){
        }

        GifImageView img03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("barra_m6_3.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            img03.setBytes(bytes);
            img03.startAnimation();
        } catch (IOException ex){
        }

        GifImageView img04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("man_m6_8.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            img04.setBytes(bytes);
            img04.startAnimation();
        } catch (IOException ex){
        }

        TextView secs01 = findViewById(R.id.secs01);
        // The 35-second labels are fixed text. They do not drive the countdown, which runs from
        // timeRemaining.
        secs01.setText("35");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");

        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);

        // The strings are resolved once here, so the click listeners below capture them as final
        // locals.
        final String titu01 = getString(R.string.barra_m6_8);
        final String des01 = getString(R.string.Desc_barra_m6_8);
        final String titu02 = getString(R.string.man_m6_4);
        final String des02 = getString(R.string.Desc_man_m6_4);
        final String titu03 = getString(R.string.barra_m6_3);
        final String des03 = getString(R.string.Desc_barra_m6_3);
        final String titu04 = getString(R.string.man_m6_8);
        final String des04 = getString(R.string.Desc_man_m6_8);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes a running countdown cancel itself at its next tick.
                // Because isPaused is then true, onStop will not set resumeOnStart, so after
                // returning the user must press continue again.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);

                intent.putExtra("desc", des01);

                // Besides title and description, the detail screen receives the GIF asset name and
                // a video id as extras.
                intent.putExtra("gif", "barra_m6_8.gif");
                intent.putExtra("video", "w8tq3-9aLWc");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);

                intent.putExtra("desc", des02);

                intent.putExtra("gif", "man_m6_4.gif");
                intent.putExtra("video", "U-Hzliwoxcs");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);

                intent.putExtra("desc", des03);

                intent.putExtra("gif", "barra_m6_3.gif");
                intent.putExtra("video", "oqsJHWUQLtI");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);

                intent.putExtra("desc", des04);

                intent.putExtra("gif", "man_m6_8.gif");
                intent.putExtra("video", "YarHC7Evw_U");
                startActivity(intent);

            }
        });
        //Setup the bottom banner
        mBottomBanner  = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome here. When it is set the banner is hidden and
        // no ad is requested; otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the progress taken from the remaining time is drawn
        // from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first running tick clears it.
        textView2.setText(R.string.start);

        ttsManager  = new TTSManager();
        // The manager is initialised with this activity before any listener can queue speech
        // through it.
        ttsManager .init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marking the countdown canceled stops it at its next tick even though finish()
                // has already been called. MainActivity is then started explicitly.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(),
                        MainActivity.class));
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, which stops the countdown. onStop will therefore not
                // schedule an automatic resume while the share chooser is shown.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));


            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogMenu(Clase7ActivityNivel_1.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        // Apart from onStart's simulated click, this is the only path into start().
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pause message is spoken only when "voz" is on, but the pause flag is set
                // either way.
                if (sharedPref.getBoolean("voz", true)) {
                    String msj = getResources().getString(R.string.sn_pause);
                    ttsManager .initQueue(msj);
                }

                isPaused = true;


            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Begins or resumes the countdown from timeRemaining. It clears both flags, cancels any
     * earlier timer so that two never tick at once, then starts a new timer ticking every 100 ms
     * and queues the start message.
     */
    private void start(){
        // Reiniciar el temporizador con el tiempo restante
        isPaused = false;
        isCanceled = false;
        long millisInFuture = timeRemaining;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Example: at millisUntilFinished 7350 the text reads "7" and the progress is 73, while a
        // full 10000 ms gives a progress of 100.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si el temporizador no está pausado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    // A paused or canceled timer is stopped from inside its own tick, which leaves
                    // timeRemaining at the last running value.
                    cancel();
                }
            }

            // End sequence: an optional whistle and the spoken exercise title, the progress
            // cleared, then MainActivity1 is started with no transition animation.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String msj = getResources().getString(R.string.barra_m6_8);
                    ttsManager .initQueue(msj);
                }

                progressBar.setProgress(0);

                // Si no se ha presionado el botón de pausa, pasa a la siguiente actividad
                Intent intent = new Intent(Clase7ActivityNivel_1.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity1 does not return here.
                finishAffinity(); // Cierra todas las otras actividades
            }
        }.start();

        // Spoken on every start(), including a resume triggered from onStart.
        if (sharedPref .getBoolean("voz", true)) {
            String msj = getResources().getString(R.string.start2);
            ttsManager .initQueue(msj);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // performClick goes through the continue button's listener, so an automatic resume runs
        // the same start() path as a user tap.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown, with neither flag set, is stopped and marked for resumption. A
        // paused one stays paused when the activity returns.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }


    /**
     * Inner class, so it can read the subscription preferences and start activities through the
     * enclosing activity. Constructing it shows the menu dialog at once.
     */
    public class DialogMenu {
        DialogMenu(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The Pro button is hidden only when the monthly flag is set. In every other case it
            // stays visible and opens SubsActivity.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                buttonPro.setVisibility(View.GONE);
            }else if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
            }
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });

            // Mostrar el diálogo
            dialog.show();

        }

    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, loads it into the bottom
     * banner and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner(){
        // Create an ad request. Check logcat output for the hashed device ID
        // to get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){

            }
        });
    }

    /**
     * The ad view follows the activity lifecycle: it is resumed here, paused in onPause and
     * destroyed in onDestroy. The null checks cover a layout that lacks the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}

/*
 * Shows one workout day as a list of eight exercises, each with a title, a looping GIF read from
 * the app assets and a tap target that opens a detail screen, and runs a ten-second countdown that
 * hands over to MainActivity1 when it ends. The fields isPaused, isCanceled, timeRemaining and
 * resumeOnStart are shared between the countdown, the buttons and the lifecycle callbacks, so the
 * timer can stop on its next tick and restart from where it was. Voice and whistle settings come
 * from the default preferences. Subscription flags come from PREF_FILE and decide whether the
 * bottom banner and the Pro button in the menu dialog are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.ClaseB_11Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase11ActivityEntreno5 extends AppCompatActivity {
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Checked on every tick; once true, the running timer cancels itself within about 100 ms.
     * start clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for good or opening an exercise detail, so onStop does not plan an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count. Each tick overwrites it, so a later start continues from the
     * last tick instead of from ten seconds.
     */
    private long timeRemaining = 10000L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, and read by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    /**
     * Default app preferences holding the "voz" and "pito" switches, which are separate from the
     * PREF_FILE subscription store.
     */
    private SharedPreferences sharedPref;

    /**
     * Name of the preference file holding subscription flags, opened with mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call returns a new editor on PREF_FILE, so a value must be put and committed on the
     * same editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences (PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a user with no stored subscription is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, which writes synchronously, so a later read in this process sees the new value.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Restarts the countdown by simulating a tap on the continue button when onStop interrupted
     * it, which sends control through the same start path as a user tap.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown counts as running only if it exists and is neither paused nor canceled. It is
     * then paused and canceled and marked for resume. A timer the user paused or canceled stays
     * stopped when the screen comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    //al darle atras lleva al activity anterior
    @Override
    public void onBackPressed() {
        // Marks the timer canceled before finishing, so a pending tick stops it and onStop does
        // not schedule a resume. It then reopens ClaseB_11Activity.
        isCanceled = true;
        finish();
        Intent abrirprincipal = new Intent (this, ClaseB_11Activity.class);
        startActivity(abrirprincipal);
    }

    /**
     * Locks portrait so rotation does not recreate the screen and reset timeRemaining. It then
     * fills the exercise list, wires every button, prepares the timer views and speech engine, and
     * finishes by passing its own launch intent to the inherited onNewIntent handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //bloquear posicion horizontal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_varios_musculos);

        //imagen-titulo-desc
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia6);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_14);
        //titulos ejercicios
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.man_m1_1);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.barra_m3_1);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.man_m6_3);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_14);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.man_m3_6);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_4);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.man_m2_1);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.man_m8_1);
        //gif's
        GifImageView gif01 = findViewById(R.id.gif01);
        // Reads the whole asset into memory and hands the bytes to the GIF view. If the asset
        // cannot be opened, the exception is swallowed and that view stays empty while the rest of
        // the screen still loads.
        try {
            byte[] bytes  = IOUtils.toByteArray(getAssets().open("man_m1_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes  = IOUtils.toByteArray(getAssets().open("barra_m3_1.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes  = IOUtils.toByteArray(getAssets().open("man_m6_3.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes  = IOUtils.toByteArray(getAssets().open("barra_m7_14.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes  = IOUtils.toByteArray(getAssets().open("man_m3_6.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes  = IOUtils.toByteArray(getAssets().open("barra_m9_4.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes  = IOUtils.toByteArray(getAssets().open("man_m2_1.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes  = IOUtils.toByteArray(getAssets().open("man_m8_1.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) { }
        //tiempos o repeticiones
        TextView secs01 = findViewById(R.id.secs01);
        // Fixed display values for each exercise; the countdown does not read them and always runs
        // from timeRemaining.
        secs01.setText("35");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");
        //variables de cada linear de cada ejercicio
        final LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        //titulos de nombres de cada ejercicio para su linear
        final String titu01 = getString(R.string.man_m1_1);
        final String des01 = getString(R.string.Desc_man_m1_1);
        final String titu02 = getString(R.string.barra_m3_1);
        final String des02 = getString(R.string.Desc_barra_m3_1);
        final String titu03 = getString(R.string.man_m6_3);
        final String des03 = getString(R.string.Desc_man_m6_3);
        final String titu04 = getString(R.string.barra_m7_14);
        final String des04 = getString(R.string.Desc_barra_m7_14);
        final String titu05 = getString(R.string.man_m3_6);
        final String des05 = getString(R.string.Desc_man_m3_6);
        final String titu06 = getString(R.string.barra_m9_4);
        final String des06 = getString(R.string.Desc_barra_m9_4);
        final String titu07 = getString(R.string.man_m2_1);
        final String des07 = getString(R.string.Desc_man_m2_1);
        final String titu08 = getString(R.string.man_m8_1);
        final String des08 = getString(R.string.Desc_man_m8_1);
        //onclick de cada ejercicio
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening a detail screen sets both flags, so the countdown stops on its next tick
                // and is not restarted automatically when the user returns; the continue button
                // must be tapped. The extras carry the title, description, GIF asset name and a
                // video id.
                isPaused = true;
                isCanceled = true;
                Intent abrirDetalleEjercicio = new Intent(Clase11ActivityEntreno5.this, DetailActCls.class);
                abrirDetalleEjercicio.putExtra("titulo", titu01);
                abrirDetalleEjercicio.putExtra("desc", des01);
                abrirDetalleEjercicio.putExtra("gif", "man_m1_1.gif");
                abrirDetalleEjercicio.putExtra("video", "aVGlkS5OG_o");
                startActivity(abrirDetalleEjercicio);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent abrirDetalleEjercicio = new Intent(Clase11ActivityEntreno5.this, DetailActCls.class);
                abrirDetalleEjercicio.putExtra("titulo", titu02);
                abrirDetalleEjercicio.putExtra("desc", des02);
                abrirDetalleEjercicio.putExtra("gif", "barra_m3_1.gif");
                abrirDetalleEjercicio.putExtra("video", "UXKtMxFOe6M");
                startActivity(abrirDetalleEjercicio);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent abrirDetalleEjercicio = new Intent(Clase11ActivityEntreno5.this, DetailActCls.class);
                abrirDetalleEjercicio.putExtra("titulo", titu03);
                abrirDetalleEjercicio.putExtra("desc", des03);
                abrirDetalleEjercicio.putExtra("gif", "man_m6_3.gif");
                abrirDetalleEjercicio.putExtra("video", "OARzmxR_B08");
                startActivity(abrirDetalleEjercicio);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent abrirDetalleEjercicio = new Intent(Clase11ActivityEntreno5.this, DetailActCls.class);
                abrirDetalleEjercicio.putExtra("titulo", titu04);
                abrirDetalleEjercicio.putExtra("desc", des04);
                abrirDetalleEjercicio.putExtra("gif", "barra_m7_14.gif");
                abrirDetalleEjercicio.putExtra("video", "kP3lsV51r_w");
                startActivity(abrirDetalleEjercicio);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent abrirDetalleEjercicio = new Intent(Clase11ActivityEntreno5.this, DetailActCls.class);
                abrirDetalleEjercicio.putExtra("titulo", titu05);
                abrirDetalleEjercicio.putExtra("desc", des05);
                abrirDetalleEjercicio.putExtra("gif", "man_m3_6.gif");
                abrirDetalleEjercicio.putExtra("video", "L47_4VQyXho");
                startActivity(abrirDetalleEjercicio);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent abrirDetalleEjercicio = new Intent(Clase11ActivityEntreno5.this, DetailActCls.class);
                abrirDetalleEjercicio.putExtra("titulo", titu06);
                abrirDetalleEjercicio.putExtra("desc", des06);
                abrirDetalleEjercicio.putExtra("gif", "barra_m9_4.gif");
                abrirDetalleEjercicio.putExtra("video", "qIvyeeHmMRQ");
                startActivity(abrirDetalleEjercicio);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent abrirDetalleEjercicio = new Intent(Clase11ActivityEntreno5.this, DetailActCls.class);
                abrirDetalleEjercicio.putExtra("titulo", titu07);
                abrirDetalleEjercicio.putExtra("desc", des07);
                abrirDetalleEjercicio.putExtra("gif", "man_m2_1.gif");
                abrirDetalleEjercicio.putExtra("video", "EsdA3JnQwq8");
                startActivity(abrirDetalleEjercicio);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled = true;
                Intent abrirDetalleEjercicio = new Intent(Clase11ActivityEntreno5.this, DetailActCls.class);
                abrirDetalleEjercicio.putExtra("titulo", titu08);
                abrirDetalleEjercicio.putExtra("desc", des08);
                abrirDetalleEjercicio.putExtra("gif", "man_m8_1.gif");
                abrirDetalleEjercicio.putExtra("video", "pepNEunDZx4");
                startActivity(abrirDetalleEjercicio);
            }
        });

        //-----------------------------banner------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If the monthly flag is stored as true, the banner is hidden and no ad is requested;
        // otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner(); //Set up banner
        }
        //-----------------------------banner------------------------------

        //----------------timer---------------------------------------------
        //animacion progres bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so as progress falls the filled part shrinks
        // from the opposite side.
        progressBar.setRotation(180.0F);
        //texto del tiempo
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        //iniciar lector
        ttsManager = new TTSManager();
        // Initialised before any button can speak, because the pause button, start and onFinish
        // all queue text on this manager.
        ttsManager.init(this);
        //----------------timer---------------------------------------------

        //boton cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit as the back key: cancel first so the timer and onStop leave no resume
                // behind.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_11Activity.class));
            }
        });
        //Boton compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses, so the countdown stops on its next tick; onStop then sees isPaused
                // and does not schedule an automatic resume.
                isPaused=true;
                Intent enviar = new Intent(Intent.ACTION_SEND);
                enviar.setType("text/plain");
                enviar.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(enviar, "Share with"));
            }
        });
        //Boton Menu
        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the instance needs no
                // further use.
                DialogMenu dialogMenu = new DialogMenu(Clase11ActivityEntreno5.this);
            }
        });
        //menu Editar
        ImageView editar = findViewById(R.id.buttonEditar);
        editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Must be assigned before any timer or pause callback runs, since they read the voice and
        // whistle switches from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //continuar timer
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the user's tap and onStart's performClick come through here.
                start();
            }
        });
        //poner pausa al timer
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the pause phrase when voice is enabled (on by default). Setting isPaused
                // only marks the pause; the timer stops itself at its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
                isPaused = true;
            }
        });
        // This class does not override onNewIntent, so the launch intent goes to the inherited
        // handler.
        onNewIntent(getIntent());
    }

    /**
     * Starts a countdown from timeRemaining. Each 100 ms tick updates the seconds text and the
     * progress bar until the time runs out, and then opens MainActivity1.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long millisecondsPerSecond = 1000;

        // Cancels any earlier timer so two countdowns never update the views or launch the next
        // screen twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer cancels itself here instead of being cancelled from
                // outside, so the tick that notices the flag leaves timeRemaining unchanged.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds by integer division: 7450 ms shows "7", and anything under
                    // 1000 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / millisecondsPerSecond));
                    textView2.setText(""); //Clear "Start"
                    int dividerToGetInt = 100;
                    int progress;
                    // Maps milliseconds to hundredths of the full 10-second run: 7450 ms gives 74
                    // and 10000 ms gives 100.
                    progress = (int) (millisUntilFinished / dividerToGetInt);
                    progressBar.setProgress(progress);
                    // Saved on every tick, so after a pause a new start resumes from at most about
                    // 100 ms before the pause was noticed.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Plays the whistle and speaks the first exercise name when those switches are on
            // (both default to on). It then empties the bar and moves to MainActivity1.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String sonido = getResources().getString(R.string.man_m1_1);
                    ttsManager.initQueue(sonido);
                }
                progressBar.setProgress(0);
                // Starts the next screen with no transition animation.
                Intent abrirsiguiente = new Intent(Clase11ActivityEntreno5.this, MainActivity1.class);
                startActivity(abrirsiguiente);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task, so back from the next
                // screen does not return here.
                finishAffinity();
            }
        }.start();
        // Announces the start after the timer is created, so the speech overlaps the first ticks.
        if (sharedPref.getBoolean("voz", true)){
            final String sonido = getResources().getString(R.string.start2);
            ttsManager.initQueue(sonido);
        }
    }
    //iniciar banner
    private void setUpBottomBanner() {
        // Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                //Give yourself some device
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    /**
     * Forwards the resume to the banner. The null check guards against the lookup in onCreate
     * finding no view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Forwards the pause to the banner. The countdown is not stopped here; onStop handles it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //cuadro de dialogo menu
    public class DialogMenu {
        /**
         * Builds, wires and shows a title-less, cancelable menu dialog with a transparent
         * background, using the given context.
         */
        DialogMenu(Context MainActivity) {
            final Dialog dialog = new Dialog(MainActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //no title
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonotrasapps = dialog.findViewById(R.id.buttonOtherApps);
            //boton cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //boton Pro
            if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    }
                }
            }else {
                // The Pro button is hidden only when the monthly flag is true; in every other case
                // it stays visible and opens SubsActivity.
                buttonPro.setVisibility(View.GONE);
            }
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));

                }
            });

            //Boton otras apps
            buttonotrasapps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the store's developer page in whatever app handles the view intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });
            // Shown last, after all listeners are attached, so every button works from the first
            // frame.
            dialog.show();
        }
    }
}

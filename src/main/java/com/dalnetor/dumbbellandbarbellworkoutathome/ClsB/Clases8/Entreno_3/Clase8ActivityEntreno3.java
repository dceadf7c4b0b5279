/*
 * Shows one workout day of nine exercises with a rest countdown that, when it runs out, announces
 * the first exercise, opens MainActivity1 and closes this task's activities. onCreate fills the
 * labels and GIF views from resources and assets, links each exercise row to DetailActCls, loads a
 * banner ad unless the monthly subscription flag is stored, and binds the start, pause, close,
 * share, menu and settings buttons. The countdown state is shared through isPaused, isCanceled and
 * timeRemaining: the pause, share, close and exercise-row handlers set a flag, the next tick
 * cancels the timer, and start() rebuilds it from timeRemaining. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.ClaseB_8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase8ActivityEntreno3 extends AppCompatActivity {



    /**
     * Bar filled from the remaining time in tenths of a second, so a full 10000 ms countdown maps
     * to 100.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private TTSManager ttsManager = null;

    /**
     * Either flag being true makes the running timer cancel itself on its next tick, so a pause
     * takes effect within one 100 ms step rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count; starts at 10000 (10 s), is overwritten on every running tick
     * and becomes the new total in start(), which is how a resume continues where the countdown
     * stopped.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a countdown that was actually running; onStart
     * consumes and clears it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) toggles; both are
     * read with a default of true, so they are on until the user saves otherwise.
     */
    private SharedPreferences sharedPref;

    /**
     * Separate private file that holds the subscription flags, kept apart from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_code) {
        return getPreferenceObject().getBoolean(pref_code, false);
    }
    /**
     * commit() writes synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String pref_code, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(pref_code, isSubscribed).commit();
    }



    /**
     * Builds the whole screen; everything the timer needs (views, ttsManager, sharedPref) is
     * assigned here before any button can call start().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // vertical
        setContentView(R.layout.activity_clase_giantset);


        //#########################################################################################
        ImageView imagen = (ImageView)findViewById(R.id.image);
        // Header image, day title and muscle-group description for this workout.
        imagen.setImageResource(R.drawable.clases_b_08);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(R.string.dia3);

        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(R.string.musculo_12);


        // Row N of the layout is filled consistently: textN, gifN, secsN and layoutEjerN all refer
        // to the same exercise, so adding or reordering an exercise means changing all four lists
        // together.
        TextView man_m3_1 = (TextView)findViewById(R.id.text01);
        man_m3_1.setText(R.string.man_m3_1);
        TextView man_m3_7 = (TextView)findViewById(R.id.text02);
        man_m3_7.setText(R.string.man_m3_7);
        TextView man_m3_22 = (TextView)findViewById(R.id.text03);
        man_m3_22.setText(R.string.man_m3_22);

        TextView barra_m3_1 = (TextView)findViewById(R.id.text04);
        barra_m3_1.setText(R.string.barra_m3_1);
        TextView barra_m3_6 = (TextView)findViewById(R.id.text05);
        barra_m3_6.setText(R.string.barra_m3_6);
        TextView barra_m3_21 = (TextView)findViewById(R.id.text06);
        barra_m3_21.setText(R.string.barra_m3_21);

        TextView man_m3_16 = (TextView)findViewById(R.id.text07);
        man_m3_16.setText(R.string.man_m3_16);
        TextView man_m3_21 = (TextView)findViewById(R.id.text08);
        man_m3_21.setText(R.string.man_m3_21);
        TextView man_m3_5 = (TextView)findViewById(R.id.text09);
        man_m3_5.setText(R.string.man_m3_5);



        //#########################################################################################
        GifImageView gIfImageView01 = (GifImageView)findViewById(R.id.gif01);
        // Reads the whole GIF asset into memory and hands the bytes to the view before starting
        // it; if the asset cannot be opened or read, the IOException is swallowed and that row
        // just shows no animation.
        try{InputStream buffer = getAssets().open("man_m3_1.gif");
            gIfImageView01.setBytes(IOUtils.toByteArray(buffer));
            gIfImageView01.startAnimation();
        }catch(IOException iOException){};

        GifImageView gIfImageView02 = (GifImageView)findViewById(R.id.gif02);
        try{InputStream buffer = getAssets().open("man_m3_7.gif");
            gIfImageView02.setBytes(IOUtils.toByteArray(buffer));
            gIfImageView02.startAnimation();
        }catch(IOException iOException){};

        GifImageView gIfImageView03 = (GifImageView)findViewById(R.id.gif03);
        try{InputStream buffer = getAssets().open("man_m3_22.gif");
            gIfImageView03.setBytes(IOUtils.toByteArray(buffer));
            gIfImageView03.startAnimation();
        }catch(IOException iOException){};

        GifImageView gIfImageView04 = (GifImageView)findViewById(R.id.gif04);
        try{InputStream buffer = getAssets().open("barra_m3_1.gif");
            gIfImageView04.setBytes(IOUtils.toByteArray(buffer));
            gIfImageView04.startAnimation();
        }catch(IOException iOException){};

        GifImageView gIfImageView05 = (GifImageView)findViewById(R.id.gif05);
        try{InputStream buffer = getAssets().open("barra_m3_6.gif");
            gIfImageView05.setBytes(IOUtils.toByteArray(buffer));
            gIfImageView05.startAnimation();
        }catch(IOException iOException){};

        GifImageView gIfImageView06 = (GifImageView)findViewById(R.id.gif06);
        try{InputStream buffer = getAssets().open("barra_m3_21.gif");
            gIfImageView06.setBytes(IOUtils.toByteArray(buffer));
            gIfImageView06.startAnimation();
        }catch(IOException iOException){};

        GifImageView gIfImageView07 = (GifImageView)findViewById(R.id.gif07);
        try{InputStream buffer = getAssets().open("man_m3_16.gif");
            gIfImageView07.setBytes(IOUtils.toByteArray(buffer));
            gIfImageView07.startAnimation();
        }catch(IOException iOException){};

        GifImageView gIfImageView08 = (GifImageView)findViewById(R.id.gif08);
        try{InputStream buffer = getAssets().open("man_m3_21.gif");
            gIfImageView08.setBytes(IOUtils.toByteArray(buffer));
            gIfImageView08.startAnimation();
        }catch(IOException iOException){};

        GifImageView gIfImageView09 = (GifImageView)findViewById(R.id.gif09);
        try{InputStream buffer = getAssets().open("man_m3_5.gif");
            gIfImageView09.setBytes(IOUtils.toByteArray(buffer));
            gIfImageView09.startAnimation();
        }catch(IOException iOException){};


        TextView ttextView = (TextView)findViewById(R.id.secs01);
        // Every one of the nine seconds labels shows the same fixed text "35"; the value is not
        // tied to the rest countdown, which uses timeRemaining.
        ttextView.setText("35");

        TextView ttextView2 = (TextView)findViewById(R.id.secs02);
        ttextView2.setText("35");

        TextView ttextView3 = (TextView)findViewById(R.id.secs03);
        ttextView3.setText("35");

        TextView ttextView4 = (TextView)findViewById(R.id.secs04);
        ttextView4.setText("35");

        TextView ttextView5 = (TextView)findViewById(R.id.secs05);
        ttextView5.setText("35");

        TextView ttextView6 = (TextView)findViewById(R.id.secs06);
        ttextView6.setText("35");

        TextView ttextView7= (TextView)findViewById(R.id.secs07);
        ttextView7.setText("35");

        TextView ttextView8= (TextView)findViewById(R.id.secs08);
        ttextView8.setText("35");

        TextView ttextView9= (TextView)findViewById(R.id.secs09);
        ttextView9.setText("35");


        //##################################################################################################

        LinearLayout layoutEjer01 = (LinearLayout)findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout)findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout)findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout)findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout)findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout)findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout)findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout)findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout)findViewById(R.id.layoutEjer09);




        // Titles and descriptions are resolved once into final locals so the anonymous click
        // listeners below can capture them.
        final String titu01 = getString(R.string.man_m3_1);
        final String des01 = getString(R.string.Desc_man_m3_1);
        final String titu02 = getString(R.string.man_m3_7);
        final String des02 = getString(R.string.Desc_man_m3_7);
        final String titu03 = getString(R.string.man_m3_22);
        final String des03 = getString(R.string.Desc_man_m3_22);

        final String titu04 = getString(R.string.barra_m3_1);
        final String des04 = getString(R.string.Desc_barra_m3_1);
        final String titu05 = getString(R.string.barra_m3_6);
        final String des05 = getString(R.string.Desc_barra_m3_6);
        final String titu06 = getString(R.string.barra_m3_21);
        final String des06 = getString(R.string.Desc_barra_m3_21);

        final String titu07 = getString(R.string.man_m3_16);
        final String des07 = getString(R.string.Desc_man_m3_16);
        final String titu08 = getString(R.string.man_m3_21);
        final String des08 = getString(R.string.Desc_man_m3_21);
        final String titu09 = getString(R.string.man_m3_5);
        final String des09 = getString(R.string.Desc_man_m3_5);






        // Opening an exercise's detail page sets both flags: the countdown cancels on its next
        // tick, and because isPaused is already true onStop will not arm resumeOnStart, so after
        // returning the user must press start again.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "man_m3_1.gif");
                // The title, description, GIF asset name and video key are the four extras
                // DetailActCls receives for each row.
                intent.putExtra("video", "HApp2x3oACg");
                startActivity(intent);
            }});

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "man_m3_7.gif");
                intent.putExtra("video", "W3dWc1p_JFs");
                startActivity(intent);
            }});

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m3_22.gif");
                intent.putExtra("video", "N2RsY3175lM");
                startActivity(intent);
            }});

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m3_1.gif");
                intent.putExtra("video", "UXKtMxFOe6M");
                startActivity(intent);
            }});

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "barra_m3_6.gif");
                intent.putExtra("video", "NIODZmelDQI");
                startActivity(intent);
            }});

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m3_21.gif");
                intent.putExtra("video", "c92QRrBHM30");
                startActivity(intent);
            }});

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m3_16.gif");
                intent.putExtra("video", "Uh-FSTBcqJU");
                startActivity(intent);
            }});

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "man_m3_21.gif");
                intent.putExtra("video", "v7aAWNSzuS8");
                startActivity(intent);
            }});

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno3.this, DetailActCls.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "man_m3_5.gif");
                intent.putExtra("video", "i4hJLPsjNgU");
                startActivity(intent);
            }});


        //##################################################################################################
        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the stored monthly flag is true; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // Only reached when the monthly flag is false, so ads are loaded and shown in that
            // case.
            setUpBottomBanner();
        }
        //################################################################################################

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar so it drains from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Prompt shown until the first running tick replaces it with an empty string.
        textView2.setText(R.string.start);



        // init the text to speech manager and tell it to use this activity as the
        // context.
        ttsManager = new TTSManager();
        // The TTS helper is bound to this activity before any handler can ask it to speak.
        ttsManager.init(Clase8ActivityEntreno3.this);

        ImageView buttonSalir = (ImageView)findViewById(R.id.buttonClose);
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled stops any running countdown at its next tick and keeps onStop
                // from scheduling a restart, so leaving for ClaseB_8Activity does not let the
                // timer fire onFinish in the background.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_8Activity.class));}});//<<< al salir vuelve a la clase

        ImageView buttonCompartir = (ImageView)findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so the countdown stops and stays paused after the chooser
                // closes; onStop will not arm resumeOnStart because isPaused is already true.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }});

        ImageView button1 = (ImageView)findViewById(R.id.buttonMenu);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogMenu builds and shows the dialog itself; the instance is not
                // kept.
                Clase8ActivityEntreno3.DialogMenu cdd=new Clase8ActivityEntreno3.DialogMenu(Clase8ActivityEntreno3.this);
            }});

        ImageView button2 = (ImageView)findViewById(R.id.buttonEditar);
        // Opening settings sets no flag, so a running countdown is stopped by onStop with
        // resumeOnStart armed and restarts automatically when the user comes back.
        button2.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { startActivity(new Intent(getApplication(), UserSettingsActivity.class)); }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase8ActivityEntreno3.this);

        ImageView buttonStart = (ImageView)findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            // Also used by onStart through performClick, so an automatic resume goes through the
            // same path as a manual start.
            @Override
            public void onClick(View view) {start();}});

        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause cue is spoken only if "voz" is enabled (default on); the timer itself
                // stops on its next tick, leaving timeRemaining at the last ticked value.
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }});
        // Passes the launching intent to onNewIntent once setup is complete.
        onNewIntent(getIntent());

    }//fin onCreate



    /**
     * Starts or resumes the countdown from timeRemaining; clearing both flags first is required,
     * since a tick seeing either flag still set would cancel the new timer immediately.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long totalTime = timeRemaining;//<<<<<<<<< segundos descanso
        // Cancelling the previous timer first prevents two timers from ticking at once and both
        // reaching onFinish, which would open MainActivity1 twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms, matching the tenths-of-a-second scale used for the progress bar.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(long millisUntilFinished) {
                if ((!isPaused) && (!isCanceled)) {
                    // Shows whole seconds by truncation: at 6420 ms the label reads "6" and the
                    // bar gets 64; resuming from there builds a new 6420 ms timer.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);

                    // Saving the remaining time on every running tick is what lets pause and
                    // onStop resume without losing progress.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled flag is only acted on here, so the timer ends itself
                    // from inside its own tick.
                    cancel();
                }
            }
            // Runs only if no tick saw a flag set; the whistle and voice cues each depend on their
            // own preference.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    // Announces the name of the first exercise, the one shown in row 1.
                    String man_m3_1 = getResources().getString(R.string.man_m3_1);
                    ttsManager.initQueue(man_m3_1);//<<< nombre ejerc
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase8ActivityEntreno3.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, so back
                // from MainActivity1 does not return here; overridePendingTransition(0, 0) removes
                // the switch animation.
                finishAffinity();
            }
        }.start();


        // Spoken after the timer starts, so the start cue plays on every call, including automatic
        // resumes from onStart.
        if (sharedPref.getBoolean("voz",true)) {
            String start2 = getResources().getString(R.string.start2);
            ttsManager.initQueue(start2);
        }
    }//<<< fin de inicio del temporizador.

    /**
     * Restarts a countdown that onStop interrupted; the flag is cleared before the click so a
     * later onStart cannot resume twice.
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
     * Stops only a countdown that is really running (not paused, not cancelled, timer built),
     * cancelling it directly and marking it for resume; a paused countdown stays paused when the
     * screen returns.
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


    /**
     * Same exit as the close button: cancels the countdown and opens ClaseB_8Activity instead of
     * relying on the back stack.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_8Activity.class));//<<<<< clase pagina grupos musculares
    }


    /**
     * Builds the ad request with DEVICE_ID as a test device and loads it into the bottom banner.
     */
    private void setUpBottomBanner(){ // Ads **********************
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks only defer to the default behaviour.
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

    /**
     * mBottomBanner is assigned in onCreate; the null check guards the lifecycle forwarding to the
     * ad view in onResume, onPause and onDestroy.
     */
    @Override
    public void onResume() {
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
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Menu dialog built and shown in its constructor, with no title bar and a transparent window
     * background so only the custom layout is visible.
     */
    public class DialogMenu
    {
        DialogMenu(Context context)
        {
            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch also dismisses it, in addition to the close
            // icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonPro = (Button)dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button)dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The upgrade button is hidden when the monthly subscription flag is stored.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                buttonPro.setVisibility(View.GONE);
            }else
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

            }else
            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            }

            // Opens the subscription screen; the dialog stays open underneath.
            buttonPro.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            // Opens a fixed developer page through ACTION_VIEW, letting the system pick the app
            // that handles it.
            buttonOtherApps.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(intent);
                }
            });
            // Shown as the last step, after all views and listeners are wired.
            dialog.show();
        }
    }


}

/*
 * Shows one workout class screen: a header, eight exercise rows with animated previews and a fixed
 * count of 35 each, and a ten-second countdown that leads into the workout. Tapping a row stops
 * the countdown and opens a detail screen with that exercise's texts, animation asset and video
 * key. The countdown runs through start(), which rebuilds the timer from timeRemaining. The shared
 * flags isPaused and isCanceled make the running timer cancel itself on its next tick. onStop and
 * onStart use resumeOnStart to stop a running countdown when the screen leaves view and restart it
 * on return, while subscription flags stored in PREF_FILE decide whether the banner ad loads and
 * whether the menu offers the Pro button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Its fields are shared by the click listeners, the timer callbacks and the lifecycle methods, so
 * a change to one flag's meaning touches all three.
 */
public class ClaseB_15Activity extends AppCompatActivity {

    /**
     * Opens PREF_FILE in mode 0, the private mode, so subscription flags live apart from the
     * default preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens the file again and returns a fresh editor; nothing is written until the
     * caller commits it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag keyed by the SKU id; an SKU that was never saved reads as false,
     * so a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeSku) {
        return getPreferenceObject().getBoolean(subscribeSku, false);
    }

    /**
     * Stores the flag under the SKU id; commit writes the file synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeSku, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeSku, value).commit();
    }

    //Nombre de mi preferencia
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Hidden for monthly subscribers, otherwise loaded in setUpBottomBanner and paused, resumed
     * and destroyed by the lifecycle methods below.
     */
    private AdView mBottomBanner;
    /**
     * Default preferences, read for the "voz" switch that gates speech and the "pito" switch that
     * gates the whistle; both count as on when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Rotated 180 degrees in onCreate; each tick sets it to the remaining time in tenths of a
     * second.
     */
    private ProgressBar progressBar;

    /**
     * Shows the whole seconds left; the label below shows the start text until the first tick
     * clears it.
     */
    private TextView textView;
    private TextView textView2;

    /**
     * Speaks the pause, start and first-exercise texts when "voz" is on; it is created and
     * initialised once in onCreate and reused for every message.
     */
    private TTSManager ttsManager = null;
    /**
     * Either flag makes the running timer cancel itself on its next tick, and only start() clears
     * them. Listeners that leave for another screen set isCanceled too, and onStop arranges a
     * resume only when neither flag is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    //10 seconds main timer
    private long timeRemaining = 10 * 1000;
    /**
     * Replaced on each start(). timeRemaining, 10000 ms at first, keeps the last ticked value, so
     * a new timer picks up where the old one stopped.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and consumed by onStart to restart it.
     */
    private boolean resumeOnStart = false;

    //Mi ID Prueba
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds the whole screen once: fixed texts and images, the eight exercise rows, the banner,
     * the timer views, the speech manager and every button listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_varios_musculos);

        //Mi imagen de la clase
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        //Mi titulo de la clase
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.clases_b_15);

        //Mi descripcion de la clase
        final TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_15);

        //Titulo del ejercicio
        final TextView text01 = (TextView) findViewById(R.id.text01);
        // The same string resources are read again below as the titles passed to the detail
        // screen, so each row and its detail screen show one title.
        text01.setText(R.string.man_m3_1);

        final TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.man_m3_6);

        final TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.barra_m3_11);

        final TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.man_m3_5);

        final TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.barra_m3_4);

        final TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_17);

        final TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.man_m3_21);

        final TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.man_m3_15);

        //Mi animacion del ejercicio
        GifImageView gifImageView = (GifImageView)findViewById(R.id.gif01);
        // Each preview reads the whole asset into memory and hands the bytes to the GIF view. If
        // opening or reading fails, the catch leaves that view without an animation and setup
        // moves on to the next row.
        try{
            InputStream inputStream = getAssets().open("barra_m3_27.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException e){

        }

        // Rows two to eight repeat the same load, each with its own asset name.
        GifImageView gifImageView2 = (GifImageView)findViewById(R.id.gif02);
        try{
            InputStream inputStream = getAssets().open("man_m3_6.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        }catch(IOException e){

        }

        GifImageView gifImageView3 = (GifImageView)findViewById(R.id.gif03);
        try{
            InputStream inputStream = getAssets().open("barra_m3_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        }catch(IOException e){

        }

        GifImageView gifImageView4 = (GifImageView)findViewById(R.id.gif04);
        try{
            InputStream inputStream = getAssets().open("man_m3_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        }catch(IOException e){

        }

        GifImageView gifImageView5 = (GifImageView)findViewById(R.id.gif05);
        try{
            InputStream inputStream = getAssets().open("barra_m3_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        }catch(IOException e){

        }

        GifImageView gifImageView6 = (GifImageView)findViewById(R.id.gif06);
        try{
            InputStream inputStream = getAssets().open("barra_m3_17.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        }catch(IOException e){

        }

        GifImageView gifImageView7 = (GifImageView)findViewById(R.id.gif07);
        try{
            InputStream inputStream = getAssets().open("man_m3_21.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        }catch(IOException e){

        }

        GifImageView gifImageView8 = (GifImageView)findViewById(R.id.gif08);
        try{
            InputStream inputStream = getAssets().open("man_m3_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        }catch(IOException e){

        }

        //Mis repeticiones del ejercicio
        final TextView secs01 = (TextView) findViewById(R.id.secs01);
        // Every row shows the same fixed value of 35, set as literal text rather than from a
        // resource.
        secs01.setText("35");

        final TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("35");

        final TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("35");

        final TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("35");

        final TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("35");

        final TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("35");

        final TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("35");

        final TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("35");

        //Aqui ubico mi detalle de ejercicio
        final LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        // The whole row layout is the tap target that opens that exercise's detail screen.
        final LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        //Titulo para pasar con DetailActCls
        final String titu01 = getString(R.string.man_m3_1);
        // Captured as finals so the anonymous row listeners below can put each title and
        // description into their intents.
        final String des01 = getString(R.string.Desc_man_m3_1);

        final String titu02 = getString(R.string.man_m3_6);
        final String des02 = getString(R.string.Desc_man_m3_6);

        final String titu03 = getString(R.string.barra_m3_11);
        final String des03 = getString(R.string.Desc_barra_m3_11);

        final String titu04 = getString(R.string.man_m3_5);
        final String des04 = getString(R.string.Desc_man_m3_5);

        final String titu05 = getString(R.string.barra_m3_4);
        final String des05 = getString(R.string.Desc_barra_m3_4);

        final String titu06 = getString(R.string.barra_m3_17);
        final String des06 = getString(R.string.Desc_barra_m3_17);

        final String titu07 = getString(R.string.man_m3_21);
        final String des07 = getString(R.string.Desc_man_m3_21);

        final String titu08 = getString(R.string.man_m3_15);
        final String des08 = getString(R.string.Desc_man_m3_15);

        //Parte para cuando toque un ejercicio me aparezca el detalle del ejercicio
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            // Setting both flags makes an active countdown cancel itself on its next tick. Because
            // isCanceled is set, onStop will not schedule an automatic resume while the detail
            // screen covers this one.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(ClaseB_15Activity.this, DetailActCls.class);
                // The detail screen receives four extras under the keys titulo, desc, gif and
                // video; the gif value is an asset file name of the kind loaded above.
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "barra_m3_27.gif");
                intent.putExtra("video", "tNc-twBO45w");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(ClaseB_15Activity.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "man_m3_6.gif");
                intent.putExtra("video", "L47_4VQyXho");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(ClaseB_15Activity.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "barra_m3_11.gif");
                intent.putExtra("video", "zaeHcX6VDFU");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(ClaseB_15Activity.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "man_m3_5.gif");
                intent.putExtra("video", "i4hJLPsjNgU");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(ClaseB_15Activity.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "barra_m3_4.gif");
                intent.putExtra("video", "QTMg2_gVyXU");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(ClaseB_15Activity.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m3_17.gif");
                intent.putExtra("video", "Ty7tQLXEha4");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(ClaseB_15Activity.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m3_21.gif");
                intent.putExtra("video", "v7aAWNSzuS8");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(ClaseB_15Activity.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "man_m3_15.gif");
                intent.putExtra("video", "Fw7hQr0gPs0");
                startActivity(intent);
            }

        });

        //Parte de los anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set the banner is hidden; when it is not, setUpBottomBanner
        // requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Contador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain in the opposite direction.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);
        textView2 = (TextView)findViewById(R.id.timer2);
        // Until the first tick this label shows the start text; each tick then empties it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // init receives this activity as its context.
        ttsManager.init(this);

        //Mi boton para cerrar la actividad
        ImageView mButtonClose = findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled keeps onStop from scheduling a resume; this screen is finished and
                // the main screen is started afresh.
                isCanceled = true;
                finish();

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        //Mi boton para compartir mi aplicacion
        ImageView mButtonShare = findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only isPaused is set, so the countdown stops at its next tick and stays stopped
                // after returning from the chooser, since onStop skips the resume when isPaused is
                // true.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Mi dialogo del menu de eleccion
        ImageView mButtonMenu = findViewById(R.id.buttonMenu);
        mButtonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so no reference to it is
                // kept.
                new DialogMenu(ClaseB_15Activity.this);
            }
        });

        //Aqui mis opciones en mi pestaña configuracion
        ImageView mButtonEditar = findViewById(R.id.buttonEditar);
        mButtonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Settings are read from sharedPref at each use, so changes made on that screen
                // apply as soon as the user returns.
                startActivity (new Intent(getApplication (), UserSettingsActivity.class));
            }
        });

        // Assigned after the listeners are created but before any of them can run, since clicks
        // are handled only after onCreate returns.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Click inicio
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the countdown, or resumes it from timeRemaining after a pause.
                start();
            }
        });

        //Click pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue is queued before the flag is set; the timer stops on its next
                // tick, and timeRemaining keeps the last value it showed.
                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Intent Handling
        onNewIntent(getIntent());
    }

    //The timer
    private void start(){
        // Clearing both flags lets the new timer's ticks update the views; any listener above sets
        // one of them again to stop it.
        isPaused = false;
        isCanceled = false;

        // Cancelling the previous timer first keeps two timers from updating the same views when
        // continuar is tapped twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Built from timeRemaining with 100 as its interval argument; after a pause at 6300 ms,
        // for example, it counts down from 6300 rather than 10000.
        countDownTimer = new CountDownTimer(timeRemaining, 100){

            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are polled here rather than cancelling from the listeners, so a pause
                // takes effect at the next tick and that tick's value is discarded.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 9950 ms shows 9, and 999 ms shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    // Progress is in tenths of a second: 10000 ms gives 100 and 4500 ms gives 45.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved on each tick so a later start() resumes from here.
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }

            }

            @Override
            //Mi arranque de actividad
            public void onFinish() {
                // The whistle and the spoken first-exercise title each follow their own setting,
                // which counts as on when unset.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.man_m3_1);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Moves on to the workout screen with no transition animation; finishAffinity then
                // finishes this activity and those below it in the task that share its affinity.
                Intent intent = new Intent(ClaseB_15Activity.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        // Queued just after the timer starts, so the start cue plays as the countdown begins.
        if (sharedPref.getBoolean("voz",true)){
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only a countdown interrupted by onStop restarts. The flag is cleared first so a later
        // onStart does not restart it again, and the click runs start(), which resumes from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one paused by the user, or
        // cancelled by leaving through a row or button, stays stopped on return.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the close button. super is not called, so this explicit finish and the fresh
        // main screen take the place of the default back behaviour.
        isCanceled = true;
        finish();

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * A non-static inner class, so its listeners can use the activity's preferences and
     * startActivity; all its work happens in the constructor, which builds and shows the dialog.
     */
    public class DialogMenu {
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background made transparent, so only the
            // layout's own content is drawn.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also closes it besides the close image.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView mButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button comprar2 = dialog.findViewById(R.id.buttonPro);
            Button comprar3 = dialog.findViewById(R.id.buttonOtherApps);

            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Parte del Pro
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                // Monthly subscribers do not see the Pro button; for everyone else it keeps its
                // layout visibility.
                comprar2.setVisibility(View.GONE);
            }else{
                if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            }

            comprar2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the subscription screen without dismissing the dialog.
                    Intent i = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(i);
                }
            });

            //Parte de mas aplicaciones
            comprar3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // ACTION_VIEW with a web address lets the system choose an app that can open
                    // the developer page.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });

            dialog.show();

        }
    }

    /**
     * Called only when the monthly flag is not set; the request registers DEVICE_ID as a test
     * device, so that device receives test ads.
     */
    private void setUpBottomBanner() {

        // Mira los dispositivos prueba
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener adds nothing beyond the load itself.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Called when an ad is closed.
            }

            @Override
            public void onAdLoaded() {//Called when an ad is loaded.
            }
        });
    }

    @Override
    public void onResume() {
        // Forwards resume to the banner; onPause and onDestroy below forward the matching pause
        // and destroy calls.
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
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}

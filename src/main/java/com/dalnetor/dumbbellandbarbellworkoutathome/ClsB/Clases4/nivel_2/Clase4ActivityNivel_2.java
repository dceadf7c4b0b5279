/*
 * Shows one workout routine screen with eight exercises, each with a title, a looping GIF read
 * from assets and a fixed seconds label, plus a circular countdown that leads on to the next
 * screen. The countdown is built by start() from timeRemaining. Pausing never stops the timer
 * directly: it sets isPaused or isCanceled, the next tick sees the flag and cancels, and
 * timeRemaining keeps the last shown value so a later start() resumes from there. onStop and
 * onStart use resumeOnStart to halt a running countdown while the screen is hidden and restart it
 * when the screen is shown again. Subscription flags in the PREF_FILE store decide whether the ad
 * banner loads and whether the menu offers the Pro button, while the voice and whistle cues read
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2;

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
import android.widget.AdapterView;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase4ActivityNivel_2 extends AppCompatActivity {

    /**
     * Name of the private preferences store that holds the subscription flags, read by
     * getSubscribeItemValueFromPref and written by saveSubscribeItemValueToPref; it is a different
     * store from sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //enter the device id of your android device which is being used for testing.
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private TTSManager ttsManager = null;
    /**
     * Set by the exercise, share, pause and stop paths; the running timer checks it on every tick
     * and cancels itself when it is true, so setting it is how the countdown gets paused.
     */
    private boolean isPaused = false;
    /**
     * Works with isPaused in onTick to stop the countdown; onStop also checks it, so after a
     * cancel the screen is not resumed automatically.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the countdown, starting at 10000; onTick overwrites it on each unpaused
     * tick, so start() always restarts from the last value shown rather than from the beginning.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart before it
     * restarts the countdown, so the restart happens once per stop.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences, read for the "voz" and "pito" switches; both default to true when the
     * key is absent.
     */
    private SharedPreferences sharedPref;


    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used so the same store is read
     * whatever activity calls this.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so an absent subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit() writes synchronously and blocks until the value is stored, so a read made right
     * after this call already sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the whole screen in one pass: labels, GIFs, exercise click handlers, the banner,
        // the timer views, the toolbar buttons and the pause and continue icons. The countdown is
        // not started here; it starts only through start().
        super.onCreate(savedInstanceState);
        // Forzar orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Select the XML layout for this activity
        //se pasa la variable que se creo en el activity id del layout que uno escoja para la activity
        setContentView(R.layout.activity_clase_superset);

        ImageView mimagenfondo = (ImageView)this.findViewById(R.id.image); //se iguala el id del imageview a una variable
        mimagenfondo.setImageResource(R.drawable.clases_b_04); //se asigna una imagen grabada localmente

        final TextView textView1 = (TextView) findViewById(R.id.titulo);
        textView1.setText(R.string.TipoRutina2);
        final TextView textDesc = (TextView) findViewById(R.id.desc);
        textDesc.setText(R.string.Desc_TipoRutina2);

        TextView mtext1 = (TextView) findViewById(R.id.text01);
        mtext1.setText(R.string.barra_m7_4);

        TextView mtext2 = (TextView) findViewById(R.id.text02);
        mtext2.setText(R.string.barra_m7_19);

        TextView mtext3 = (TextView) findViewById(R.id.text03);
        mtext3.setText(R.string.man_m7_18);

        TextView mtext4 = (TextView) findViewById(R.id.text04);
        mtext4.setText(R.string.man_m7_15);

        TextView mtext5 = (TextView) findViewById(R.id.text05);
        mtext5.setText(R.string.barra_m7_18);

        TextView mtext6 = (TextView) findViewById(R.id.text06);
        mtext6.setText(R.string.barra_m7_21);

        TextView mtext7 = (TextView) findViewById(R.id.text07);
        mtext7.setText(R.string.man_m7_10);

        TextView mtext8 = (TextView) findViewById(R.id.text08);
        mtext8.setText(R.string.man_m7_20);

        GifImageView gifImageView1 = (GifImageView) findViewById(R.id.gif01);
        // Each GIF is read whole into memory and handed to its view; an IOException is swallowed,
        // so a missing asset leaves only that view blank and the remaining GIFs still load.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m7_4.gif")); //gif que se carga en en .gifImageView
            gifImageView1.setBytes(bytes);
            gifImageView1.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView2 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m7_19.gif")); //gif que se carga en en .gifImageView
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView3 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m7_18.gif")); //gif que se carga en en .gifImageView
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView4 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m7_15.gif")); //gif que se carga en en .gifImageView
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView5 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m7_18.gif")); //gif que se carga en en .gifImageView
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView6 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m7_21.gif")); //gif que se carga en en .gifImageView
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView7 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m7_10.gif")); //gif que se carga en en .gifImageView
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView8 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m7_20.gif")); //gif que se carga en en .gifImageView
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ignored) {
        }

        // These labels are display text only; the countdown length comes from timeRemaining, not
        // from these values.
        TextView txtsec1 = (TextView) findViewById(R.id.secs01);
        txtsec1.setText("35"); //esto es para mostrar en pantalla
        TextView txtsec2 = (TextView) findViewById(R.id.secs02);
        txtsec2.setText("35"); //esto es para mostrar en pantalla
        TextView txtsec3 = (TextView) findViewById(R.id.secs03);
        txtsec3.setText("35"); //esto es para mostrar en pantalla
        TextView txtsec4 = (TextView) findViewById(R.id.secs04);
        txtsec4.setText("35"); //esto es para mostrar en pantalla
        TextView txtsec5 = (TextView) findViewById(R.id.secs05);
        txtsec5.setText("35"); //esto es para mostrar en pantalla
        TextView txtsec6 = (TextView) findViewById(R.id.secs06);
        txtsec6.setText("35"); //esto es para mostrar en pantalla
        TextView txtsec7 = (TextView) findViewById(R.id.secs07);
        txtsec7.setText("35"); //esto es para mostrar en pantalla
        TextView txtsec8 = (TextView) findViewById(R.id.secs08);
        txtsec8.setText("35"); //esto es para mostrar en pantalla


        final LinearLayout btnA1 = (LinearLayout) this.findViewById(R.id.layoutEjer01);
        final LinearLayout btnA2 = (LinearLayout) this.findViewById(R.id.layoutEjer02);
        final LinearLayout btnA3 = (LinearLayout) this.findViewById(R.id.layoutEjer03);
        final LinearLayout btnA4 = (LinearLayout) this.findViewById(R.id.layoutEjer04);
        final LinearLayout btnA5 = (LinearLayout) this.findViewById(R.id.layoutEjer05);
        final LinearLayout btnA6 = (LinearLayout) this.findViewById(R.id.layoutEjer06);
        final LinearLayout btnA7 = (LinearLayout) this.findViewById(R.id.layoutEjer07);
        final LinearLayout btnA8 = (LinearLayout) this.findViewById(R.id.layoutEjer08);


        // Title and description strings are resolved once here and captured by the click handlers
        // below, so each handler passes the exact text shown in its row.
        final String titu01 = getString(R.string.barra_m7_4);
        final String des01 = getString(R.string.Desc_barra_m7_4);

        final String titu02 = getString(R.string.barra_m7_19);
        final String des02 = getString(R.string.Desc_barra_m7_19);

        final String titu03 = getString(R.string.man_m7_18);
        final String des03 = getString(R.string.Desc_man_m7_18);

        final String titu04 = getString(R.string.man_m7_15);
        final String des04 = getString(R.string.Desc_man_m7_15);

        final String titu05 = getString(R.string.barra_m7_18);
        final String des05 = getString(R.string.Desc_barra_m7_18);

        final String titu06 = getString(R.string.barra_m7_21);
        final String des06 = getString(R.string.Desc_barra_m7_21);

        final String titu07 = getString(R.string.man_m7_10);
        final String des07 = getString(R.string.Desc_man_m7_10);

        final String titu08 = getString(R.string.man_m7_20);
        final String des08 = getString(R.string.Desc_man_m7_20);

        // Each exercise row sets both flags before opening the detail screen, so a running
        // countdown cancels on its next tick. Because isPaused is then already true, onStop will
        // not set resumeOnStart, and the countdown stays stopped on return until continue is
        // pressed. The extras "titulo", "desc", "gif" and "video" are what DetailActCls receives.
        btnA1.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //isPaused manda al ciclo cuando se detiene
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "barra_m7_4.gif");
                intent.putExtra("video", "Cav2_2N9-d8");
                startActivity(intent);//se llama al nuevo activity que va servir segun sea el caso
            }
        });
        btnA2.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //isPaused manda al ciclo cuando se detiene
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "barra_m7_19.gif");
                intent.putExtra("video", "-oDea5RXQwg");
                startActivity(intent);//se llama al nuevo activity que va servir segun sea el caso
            }
        });
        btnA3.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //isPaused manda al ciclo cuando se detiene
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m7_18.gif");
                intent.putExtra("video", "msdFFXKj_Sw");
                startActivity(intent);//se llama al nuevo activity que va servir segun sea el caso
            }
        });
        btnA4.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //isPaused manda al ciclo cuando se detiene
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "man_m7_15.gif");
                intent.putExtra("video", "WjL79fO2YF4");
                startActivity(intent);//se llama al nuevo activity que va servir segun sea el caso
            }
        });
        btnA5.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //isPaused manda al ciclo cuando se detiene
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "barra_m7_18.gif");
                intent.putExtra("video", "HM6dOVRtag4");
                startActivity(intent);//se llama al nuevo activity que va servir segun sea el caso
            }
        });
        btnA6.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //isPaused manda al ciclo cuando se detiene
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m7_21.gif");
                intent.putExtra("video", "-0gfNtSHQhA");
                startActivity(intent);//se llama al nuevo activity que va servir segun sea el caso
            }
        });
        btnA7.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //isPaused manda al ciclo cuando se detiene
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m7_10.gif");
                intent.putExtra("video", "O3RNgQlnXtc");
                startActivity(intent);//se llama al nuevo activity que va servir segun sea el caso
            }
        });
        btnA8.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //isPaused manda al ciclo cuando se detiene
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "man_m7_20.gif");
                intent.putExtra("video", "lFpFnrBpZWw");
                startActivity(intent);//se llama al nuevo activity que va servir segun sea el caso
            }
        });

        // anuncion
        // Get the UI reference of the XML Ad Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Check for Subscription then hide the Ad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is true; the biyearly and yearly
            // checks run only inside this branch and set the same GONE state, so a false monthly
            // flag loads the banner whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
            // if not subscribed, load the banner
        } else {
            // Only unsubscribed users reach this call, so a subscribed user never triggers an ad
            // request.
            setUpBottomBanner();
        }
        // termina publicación


        // Timer
        progressBar = findViewById(R.id.progressBar); //progressBar es el medidor de tiempo circular
        // Rotating the progress view by 180 degrees flips the direction in which the circular
        // meter fills.
        progressBar.setRotation(180); //su posición
        textView = findViewById(R.id.timer); //es el texto del tiempo que sale debajo del circulo
        textView2 = findViewById(R.id.timer2); //es el texto debajo del tiempo en el circulo
        textView2.setText(R.string.start); //esto es para mostrar en pantalla
        // The speech engine is set up here, before any button can call start(), because the pause,
        // start and finish paths all hand text to this manager.
        ttsManager = new TTSManager(); //la voz text to speech
        ttsManager.init(this); //la voz text to speech

        // Cerrar
        ImageView buttonMenu = (ImageView) this.findViewById(R.id.buttonClose);
        buttonMenu.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled before finishing makes any running countdown cancel on its
                // next tick, so it cannot reach onFinish and open the next screen after
                // MainActivity is shown.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }

        });
        // Compartir aplicación
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only isPaused is set, so the countdown stops while the share chooser is open and
                // does not resume on return, because onStop skips the resume step when isPaused is
                // already true.
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Menu
        ImageView buttonPlus = (ImageView) this.findViewById(R.id.buttonMenu);
        buttonPlus.setOnClickListener(new AdapterView.OnClickListener() {

            public void onClick(View view) {
                // Constructing DialogMenu builds and shows the dialog; no reference is kept.
                new DialogMenu(Clase4ActivityNivel_2.this);
            }

        });
        // Editar peso y horario
        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the settings screen without touching the countdown flags. If the countdown
                // is running, onStop pauses it and onStart restarts it on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Read here, after the click handlers are created; they use it only when tapped, and
        // start() cannot run before this line.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView iconContinue = findViewById(R.id.continuar);
        iconContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Continue always goes through start(), which rebuilds the timer from
                // timeRemaining; pressing it while already running cancels the old timer, so two
                // timers never tick at once.
                start();

            }
        });
        ImageView iconPause = findViewById(R.id.pausa);
        iconPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken cue is queued before the flag is set; the timer itself stops only on
                // its next tick, up to 100 ms later.
                if (sharedPref.getBoolean("voz", true)) {
                    String to = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(to);

                }
                isPaused = true;
            }
        });
        // Hands the launching intent to onNewIntent once during creation.
        onNewIntent(getIntent());
    }


    /**
     * Clearing both flags first is required, because the new timer's onTick would otherwise cancel
     * it at once. The previous timer is cancelled so only one instance ever updates the views.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms. Example: with timeRemaining 10000, a tick at 4550 ms shows "4" and
        // sets progress to 45.
        countDownTimer = new CountDownTimer(timeRemaining, 100) { //100 es el intervalo del medidor
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer is stopped from inside its own tick rather than by the button
                // handlers, so every pause or cancel path only has to set a flag.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so the label shows whole seconds rounded down,
                    // and the text under the circle is cleared once counting starts.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // One progress step equals 100 ms, matching the tick interval, so 10000 ms
                    // maps to 100 steps.
                    int i = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(i);
                    // Saved only on unpaused ticks, so after a pause it holds the last displayed
                    // value and start() resumes from there.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice are separate switches, each defaulting to on when
                // unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text at the end of the countdown is the barra_m7_4 string
                    // resource.
                    String to = getResources().getString(R.string.barra_m7_4);
                    ttsManager.initQueue(to);
                }

                progressBar.setProgress(0);
                // The next screen is started before finishAffinity, and
                // overridePendingTransition(0, 0) suppresses the animation between the two
                // screens.
                Intent intent = new Intent(Clase4ActivityNivel_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the activities below it in the task that share its
                // affinity, so back from MainActivity1 does not return here.
                finishAffinity();
            }
        }.start();
        // The start cue is spoken after the timer begins, so speech and countdown run together.
        if (sharedPref.getBoolean("voz", true)) {
            String to = getResources().getString(R.string.start2);
            ttsManager.initQueue(to);
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the click so a later onStart without a new stop does not
        // restart the countdown a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue icon's handler, so resuming goes through start() exactly as a
            // user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one
        // already paused or cancelled stays as it is.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        // Overrides the default back behaviour without calling super: it cancels any countdown,
        // finishes this screen and opens MainActivity.
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase4ActivityNivel_2.this, MainActivity.class));
    }


    /**
     * Inner class, so it reads the subscription flags and starts activities through the enclosing
     * activity. All of its work happens in the constructor, which ends by showing the dialog.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a back press or an outside tap dismisses the dialog, in addition to
            // the close icon.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new AdapterView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Check for Subscription then hide the Pro button
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                // Same nesting as the banner check: only the monthly flag decides whether the Pro
                // button is hidden.
                buttonPro.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    buttonPro.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        buttonPro.setVisibility(View.GONE);
                    }
                }
            }


            buttonPro.setOnClickListener(new AdapterView.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the subscription screen; the dialog stays open underneath.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));

                }
            });


            buttonOtherApps.setOnClickListener(new AdapterView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store's developer page in whatever app handles ACTION_VIEW for
                    // this address.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);

                }
            });
            // Shown last, after every button has its listener, so no tap can reach a button
            // without a handler.
            dialog.show();


        }

    }


    // publicidad
    private void setUpBottomBanner() {
        // Each call builds a new request with the test device registered and loads it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so load and close events change nothing on this
        // screen.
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
        // The banner is resumed, paused and destroyed along with the activity even when a
        // subscription hid it and no ad was loaded; the null check covers a banner view not found
        // in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner here stops ad activity while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner here ends its work when the activity goes away.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    } // termina la publicidad
}

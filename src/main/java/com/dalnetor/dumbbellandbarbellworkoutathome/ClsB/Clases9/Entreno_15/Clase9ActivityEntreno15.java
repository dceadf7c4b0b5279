/*
 * Shows the exercise list for one workout and runs a short start countdown that leads into the
 * workout screen. onCreate fills eight exercise rows, each with a title, a looping GIF read from
 * assets and a fixed seconds label, and links each row to a detail screen. It also wires the
 * close, share, menu, settings, continue and pause buttons. A CountDownTimer is rebuilt by start()
 * from timeRemaining and is stopped through the isPaused and isCanceled flags, which its tick
 * handler checks, so resuming continues from the last saved tick. Subscription flags in a private
 * preferences file decide whether a bottom banner ad is loaded and whether the menu shows the Pro
 * button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.ClaseB_9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

/**
 * Countdown state lives in fields so that click listeners, lifecycle callbacks and the timer's
 * anonymous subclass all read and write the same values.
 */
public class Clase9ActivityEntreno15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    /**
     * Created and initialised in onCreate, then used for the spoken prompts in start(), the pause
     * button and onFinish.
     */
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown at its next tick. isCanceled does the same, and it also keeps
     * onStop from scheduling an automatic resume. Only start() clears either flag.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Default preferences, read only for the "voz" (spoken prompts) and "pito" (whistle) switches,
     * both treated as on when unset. This is a different store from PREF_FILE, which holds the
     * subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left in the countdown, starting at 10000 (10 s). Each tick overwrites it, so a
     * restarted timer continues from the last tick rather than from 10 s.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown; onStart consumes it to resume.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, so a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        boolean value = getPreferenceObject().getBoolean(item, false);
        return value;
    }

    /**
     * commit() writes to disk synchronously before returning; its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Passed to addTestDevice when setUpBottomBanner builds an ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_weider_dos_musculos);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // The header and the eight exercise rows below use the shared layout
        // activity_clase_weider_dos_musculos, filled here with this workout's strings.
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia20);
        TextView des = (TextView) findViewById(R.id.desc);
        des.setText(R.string.musculo_19);
        TextView musculo01 = (TextView) findViewById(R.id.musculo_1);
        musculo01.setText(R.string.musculo_1);
        TextView musculo02 = (TextView) findViewById(R.id.musculo_2);
        musculo02.setText(R.string.musculo_8);

        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.barra_m1_4);
        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.barra_m1_7);
        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.man_m1_16);
        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.man_m1_20);
        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.man_m8_1);
        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.man_m8_14);
        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.barra_m8_5);
        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.barra_m8_2);

        // Each GIF asset is read fully into memory, handed to the GifImageView and started. If an
        // asset can't be opened, the IOException is caught and that view stays without an
        // animation.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open("barra_m1_4.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open("barra_m1_7.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open("man_m1_16.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open("man_m1_20.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open("man_m8_1.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open("man_m8_14.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open("barra_m8_5.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open("barra_m8_2.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Every row shows the fixed text "35". The countdown on this screen uses timeRemaining,
        // not these labels.
        TextView seg01 = (TextView) findViewById(R.id.secs01);
        seg01.setText("35");
        TextView seg02 = (TextView) findViewById(R.id.secs02);
        seg02.setText("35");
        TextView seg03 = (TextView) findViewById(R.id.secs03);
        seg03.setText("35");
        TextView seg04 = (TextView) findViewById(R.id.secs04);
        seg04.setText("35");
        TextView seg05 = (TextView) findViewById(R.id.secs05);
        seg05.setText("35");
        TextView seg06 = (TextView) findViewById(R.id.secs06);
        seg06.setText("35");
        TextView seg07 = (TextView) findViewById(R.id.secs07);
        seg07.setText("35");
        TextView seg08 = (TextView) findViewById(R.id.secs08);
        seg08.setText("35");

        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        // Titles and descriptions are read once into final locals so the anonymous click listeners
        // below can capture them.
        final String titu01 = getString(R.string.barra_m1_4);
        final String des01 = getString(R.string.Desc_barra_m1_4);
        final String titu02 = getString(R.string.barra_m1_7);
        final String des02 = getString(R.string.Desc_barra_m1_7);
        final String titu03 = getString(R.string.man_m1_16);
        final String des03 = getString(R.string.Desc_man_m1_16);
        final String titu04 = getString(R.string.man_m1_20);
        final String des04 = getString(R.string.Desc_man_m1_20);
        final String titu05 = getString(R.string.man_m8_1);
        final String des05 = getString(R.string.Desc_man_m8_1);
        final String titu06 = getString(R.string.man_m8_14);
        final String des06 = getString(R.string.Desc_man_m8_14);
        final String titu07 = getString(R.string.barra_m8_5);
        final String des07 = getString(R.string.Desc_barra_m8_5);
        final String titu08 = getString(R.string.barra_m8_2);
        final String des08 = getString(R.string.Desc_barra_m8_2);

        // Each row click sets both isPaused and isCanceled before opening DetailActCls. A running
        // countdown therefore cancels on its next tick, and onStop won't flag it for auto-resume,
        // so after returning the user must press continue. The extras pass the title, the
        // description, the GIF asset name and a "video" identifier.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno15.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "barra_m1_4.gif");
                intent.putExtra("video", "8MSIKTs9b24");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno15.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "barra_m1_7.gif");
                intent.putExtra("video", "ECw9noQZVXE");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno15.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m1_16.gif");
                intent.putExtra("video", "9JRRe3zgWZE");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno15.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "man_m1_20.gif");
                intent.putExtra("video", "P_jkzJaUPWI");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno15.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "man_m8_1.gif");
                intent.putExtra("video", "pepNEunDZx4");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno15.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "man_m8_14.gif");
                intent.putExtra("video", "srnTNb93xU4");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno15.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "barra_m8_5.gif");
                intent.putExtra("video", "1mcKbZd7SlA");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase9ActivityEntreno15.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "barra_m8_2.gif");
                intent.putExtra("video", "ePEQpEVbALU");
                startActivity(intent);
            }
        });

        /** Banner ads **/

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, and in that case no ad is
        // requested. When the monthly flag is unset, setUpBottomBanner loads an ad, regardless of
        // the biyearly and yearly flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored. The timer sets its progress to
        // millisUntilFinished / 100.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // Before the first tick, the timer label shows the "start" text; onTick then clears it.
        textView2.setText(R.string.start);

        // init receives this activity as its context before any prompt can be queued.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Setting isCanceled stops any running countdown and keeps onStop from arranging a resume.
        // The activity then finishes and opens ClaseB_9Activity.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(),ClaseB_9Activity.class));
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Only isPaused is set here. The countdown stops on its next tick, and because isPaused is
        // already true, onStop won't set resumeOnStart.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain" );
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        // The DialogMenu constructor builds and shows the dialog itself, so the new object is not
        // kept.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogMenu(Clase9ActivityEntreno15.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        // Opens settings without touching the flags. If the countdown is running, onStop pauses it
        // and onStart resumes it on return.
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v ) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned before the continue and pause listeners can fire, since start() and the pause
        // handler both read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // The continue button is also clicked programmatically by onStart to resume after the
        // screen was hidden.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Speaks the pause prompt when voice is enabled, then sets isPaused. The timer is not
        // cancelled here; its next tick, at most 100 ms later, does that, and timeRemaining keeps
        // the value from the last completed tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Starts or resumes the countdown. It clears both flags, replaces any existing timer with a
     * new one for timeRemaining at a 100 ms interval, and queues the "start2" prompt.
     */
    private void start () {
        isPaused = false;
        isCanceled = false;
        // Cancelling the previous timer first keeps two timers from ticking at once and both
        // updating timeRemaining.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                // The flags are checked on every tick, so pausing from anywhere takes effect here.
                // timeRemaining is not updated on this path.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: at 9950 ms left the label shows "9", and at 7350
                    // ms it shows "7".
                    textView.setText((millisUntilFinished / 1000) + "");
                    textView2.setText("");

                    // One progress unit is 100 ms, so 7350 ms gives progress 73 and the initial
                    // 10000 gives 100.
                    int progress = (int) (millisUntilFinished /100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs when the countdown ends. It whistles if "pito" is on, speaks the first
            // exercise's name if "voz" is on, empties the bar, then opens MainActivity1 with no
            // transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.barra_m1_4);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase9ActivityEntreno15.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task that
                // share its affinity, so back navigation does not return to this screen.
                finishAffinity();
            }
        }.start();

        // The start prompt is queued after the timer has already started.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    /**
     * If onStop interrupted a running countdown, this clears the flag and clicks continue, which
     * calls start() and resumes from the saved timeRemaining.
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
     * Pauses only a countdown that is actually running, meaning neither flag is set and a timer
     * exists. Screens opened through the row, share or close buttons set a flag first, so they are
     * not auto-resumed.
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
     * Same effect as the close button: it cancels the countdown, finishes this activity and opens
     * ClaseB_9Activity.
     */
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_9Activity.class));
    }

    /**
     * An inner, non-static class, so it can call the outer activity's preference helpers and
     * startActivity.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            // The dialog uses no title bar and a transparent window background, so only
            // cuadro_dialogo_menu's own drawing is visible; it can be dismissed by back or by
            // tapping outside.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonPro  = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // buttonPro is hidden only when the monthly flag is set. The biyearly and yearly
            // checks leave it visible.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                buttonPro.setVisibility(View.GONE);
            } else {
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                } else {
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    }
                }
            }

            // Opens SubsActivity from the application context; the dialog stays open behind it.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(),SubsActivity.class));
                }
            });

            // Opens the hard-coded store URI with ACTION_VIEW, which lets the system choose the
            // app that handles it.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            // Showing the dialog is the constructor's last step, after every listener is attached.
            dialog.show();
        }
    }

    /**
     * Sets up the BottomBanner AdView
     */
    private void setUpBottomBanner() {
        // Request an ad and set an AdListener
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // loadAd starts the request. The listener attached next has empty onAdLoaded and
        // onAdClosed callbacks.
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

        // mBottomBanner is looked up in onCreate. The null check guards the case where the layout
        // has no view with that id.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing the AdView while the activity is not in the foreground mirrors the resume call
        // in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroys the AdView after the activity's own teardown, and only if the view was found.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
